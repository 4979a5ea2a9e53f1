package com.zallador.entirex.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;

/**
 * Loads a file of a web application: path/name as a resource of the servlet context, else from
 * the file system (path/name, then name), else from the class path.
 */
public class ServletFileLoader {

  private final String fileName;
  private final ServletContext context;
  private String successfullyName;
  private boolean fromContext;

  /**
   * Looks the file up.
   *
   * @param fileName name of the file
   * @param pathName folder of the file, may be null
   * @param context servlet context, may be null
   */
  public ServletFileLoader(String fileName, String pathName, ServletContext context) {
    this.fileName = fileName;
    this.context = context;
    String full = (pathName == null || pathName.isEmpty()) ? fileName
        : pathName + (pathName.endsWith("/") || pathName.endsWith(File.separator) ? "" : "/") + fileName;
    String contextName = full.startsWith("/") ? full : "/" + full;
    if (context != null && inContext(context, contextName)) {
      successfullyName = contextName;
      fromContext = true;
    } else if (new File(full).isFile()) {
      successfullyName = new File(full).getPath();
    } else if (fileName != null && new File(fileName).isFile()) {
      successfullyName = new File(fileName).getPath();
    } else {
      successfullyName = fileName;
    }
  }

  private static boolean inContext(ServletContext context, String name) {
    try {
      return context.getResource(name) != null;
    } catch (MalformedURLException e) {
      return false;
    }
  }

  /**
   * @return the name under which the file was found (the file name if it was not)
   */
  public String getSuccessfullyName() {
    return successfullyName;
  }

  /**
   * @return the file's content
   * @throws IOException if the file cannot be found
   */
  public InputStream getFileAsInputStream() throws IOException {
    if (fromContext) {
      InputStream is = context.getResourceAsStream(successfullyName);
      if (is != null) {
        return is;
      }
    }
    if (successfullyName != null && new File(successfullyName).isFile()) {
      return new FileInputStream(successfullyName);
    }
    return new EntireXFileLoader(fileName).getFileAsInputStream();
  }
}
