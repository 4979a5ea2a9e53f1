package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DumpTest {

  @AfterEach
  void reset() {
    Dump.setTrace(0, new PrintWriter(System.out, true));
  }

  @Test
  void traceLevelDecidesWhatIsWritten() {
    StringWriter sw = new StringWriter();
    Dump.setTrace(0, new PrintWriter(sw, true));
    assertFalse(Dump.logging);
    Dump.log("log at 0");
    Dump.log("level 0 entry", 0);
    Dump.loga("always");
    Dump.dumpBytes("dump ", "AB".getBytes(StandardCharsets.US_ASCII), 2, StandardCharsets.US_ASCII);

    Dump.setTrace(2, new PrintWriter(sw, true));
    assertTrue(Dump.logging);
    Dump.log("log at 2");
    Dump.log("level 3 entry", 3);
    Dump.dumpBytes("dump ", "AB".getBytes(StandardCharsets.US_ASCII), 2, StandardCharsets.US_ASCII);

    String s = sw.toString();
    assertFalse(s.contains("log at 0"), s);
    assertTrue(s.contains("level 0 entry") && s.contains("always") && s.contains("log at 2"), s);
    assertFalse(s.contains("level 3 entry"), s);
    assertTrue(s.contains("dump 2 bytes") && s.contains("4142") && s.indexOf("dump 2 bytes") == s.lastIndexOf("dump 2 bytes"), s);
  }
}
