package com.zallador.entirex.as400bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading the members of a source file from a host that is not there. */
class ReadFilesRemotelyTest {

  @Test
  void hostNotThereGivesTheErrorAndNoFile(@TempDir Path dir) {
    String[] out = ReadFilesRemotely.readFiles("nohost.invalid", "RPCUSER", "secret", "QGPL", "QCBLSRC", dir.toString());

    assertArrayEquals(new String[] { "Error: java.net.UnknownHostException: nohost.invalid" }, out);
    assertEquals(0, new File(dir.toString()).list().length);
  }
}
