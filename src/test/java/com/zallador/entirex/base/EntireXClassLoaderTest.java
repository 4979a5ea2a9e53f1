package com.zallador.entirex.base;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntireXClassLoaderTest {

  public static class Sample {
  }

  private static final String ENTRY = "com/zallador/entirex/base/EntireXClassLoaderTest$Sample.class";

  private static Path classFile() throws Exception {
    return Path.of(Sample.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(ENTRY);
  }

  @Test
  void aJarClassCanBeMadeTwice(@TempDir Path dir) throws Exception {
    File jar = dir.resolve("sample.jar").toFile();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry(ENTRY));
      out.write(Files.readAllBytes(classFile()));
    }
    EntireXClassLoader loader = new EntireXClassLoader(jar, ENTRY);
    Class<?> first = loader.getObject(null, null).getClass();
    assertSame(first, loader.getObject(null, null).getClass());
  }

  @Test
  void aPackagedClassFileWithoutJarIsNotFound() throws Exception {
    EntireXClassLoader loader = new EntireXClassLoader(classFile().toString());
    assertThrows(ClassNotFoundException.class, loader::getObject);
    assertThrows(ClassNotFoundException.class, () -> loader.getObject(null, null));
  }
}
