package com.zallador.entirex.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VSTest {

  private static String run(String... args) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      VS.main(args);
    } finally {
      System.setOut(old);
    }
    return out.toString().trim();
  }

  @Test
  void checksOneValueAndTheValuesOfALogFile(@TempDir Path dir) throws Exception {
    VS vs = new VS();
    vs.add(5 * 1024 * 1024);
    String mst = vs.getStatistics(false); // "MST=<time>.5242880.<crc>", as the log writer writes it
    String value = mst.substring(4);
    String[] p = value.split("\\.");
    String runtime = "Runtime " + Long.parseLong(p[0]) / 1000 + "s (0h). Payload 5242880bytes (5MB). Throughput 0 MB/h";

    assertEquals(runtime, run(value));
    assertEquals("Checksum test failed", run(p[0] + "." + p[1] + "." + (Long.parseLong(p[2]) ^ 1)));

    Path log = dir.resolve("trace.log");
    Files.writeString(log, "2026-01-02 10:00:00.000/main-1 EntireX Java Package\n"
        + "2026-01-02 10:00:00.001/main-1 " + mst + "\n"
        + "2026-01-02 10:00:00.002/main-1 MST=" + p[0] + ".5242881." + p[2] + "\n");
    assertEquals("Checksum test failed" + System.lineSeparator() + runtime, run("-f", log.toString()));
  }
}
