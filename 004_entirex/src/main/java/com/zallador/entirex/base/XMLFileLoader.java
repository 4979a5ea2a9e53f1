package com.zallador.entirex.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an XML file as {@link EntireXFileLoader} does, also as a whole.
 */
public class XMLFileLoader extends EntireXFileLoader {

  public XMLFileLoader(String fileName) {
    super(fileName);
  }

  /**
   * @return the file's content
   * @throws IOException if the file cannot be found or read
   */
  public byte[] getFileAsbyteArray() throws IOException {
    try (InputStream is = getFileAsInputStream()) {
      return is.readAllBytes();
    }
  }
}
