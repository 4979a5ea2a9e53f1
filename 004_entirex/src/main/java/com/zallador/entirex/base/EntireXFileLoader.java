package com.zallador.entirex.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a named file: from the file system, else as a resource from the class path.
 */
public class EntireXFileLoader {

  protected final String fileName;

  public EntireXFileLoader(String fileName) {
    this.fileName = fileName;
  }

  /**
   * @return the file's content
   * @throws IOException if neither a file nor a class path resource of this name exists
   */
  public InputStream getFileAsInputStream() throws IOException {
    if (fileName == null) {
      throw new FileNotFoundException("no file name");
    }
    File file = new File(fileName);
    if (file.isFile()) {
      return new FileInputStream(file);
    }
    InputStream is = null;
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl != null) {
      is = cl.getResourceAsStream(fileName);
    }
    if (is == null) {
      is = EntireXFileLoader.class.getClassLoader().getResourceAsStream(fileName);
    }
    if (is == null) {
      throw new FileNotFoundException(fileName);
    }
    return is;
  }
}
