package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BrokerExceptionTest {

  @Test
  void localErrorTextFromTheTableOrNamingTheNumber() {
    BrokerException known = assertThrows(BrokerException.class,
        () -> BrokerException.error("0315", new String[] { "localhost", "1971", "refused" }));
    assertEquals(13, known.getErrorClass());
    assertEquals(315, known.getErrorCode());
    assertEquals("Connection to localhost:1971 refused: refused", known.getMessage());
    assertEquals("Broker Error 0013 0315: Connection to localhost:1971 refused: refused", known.toString());

    BrokerException unknown = assertThrows(BrokerException.class,
        () -> BrokerException.error("0999", new String[] { "x" }));
    assertEquals("No text for error 00130999: x", unknown.getMessage());
    assertEquals("0999", unknown.getErrorCodeString());
  }
}
