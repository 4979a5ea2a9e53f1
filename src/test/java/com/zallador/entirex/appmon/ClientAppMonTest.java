package com.zallador.entirex.appmon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClientAppMonTest {

  /** A clone measures into a buffer of its own: its start leaves the original's data alone. */
  @Test
  void cloneHasItsOwnMeasurementBuffer() {
    RPCClientAppMon original = new RPCClientAppMon();
    original.clientStart();
    original.appendMeasurementPointsToMeasurementBuffer("KEY", "VALUE");
    AbstractClientAppMon clone = original.clone();
    clone.clientStart();
    assertEquals("KEY=VALUE", original.getMeasurementBuffer());
  }
}
