package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EntireXVersionTest {

  @Test
  void printsTheVersionAndDateTheBuildWroteIntoTheManifest() {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      EntireXVersion.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    String line = out.toString().trim();
    assertTrue(line.matches("EntireX Java Package, Version: [0-9][^ ,]*, Date: \\d{4}-\\d{2}-\\d{2}"), line);
  }
}
