package com.zallador.entirex.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumericalConverterTest {

  /** Zeros fill the fraction up to lAfter digits after a decimal point; sign and digits alone pack as they are. */
  @Test
  void packedKeepsTheDecimalPoint() {
    assertEquals("00150C", NumericalConverter.bytesToHex(NumericalConverter.getPacked("1.5", 3, 2)));
    assertEquals("01250D", NumericalConverter.bytesToHex(NumericalConverter.getPacked("-12.50", 3, 2)));
    assertEquals("00150C", NumericalConverter.bytesToHex(NumericalConverter.getPacked("+00150", 3, 2)));
  }
}
