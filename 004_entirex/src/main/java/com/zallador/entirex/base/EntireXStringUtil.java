package com.zallador.entirex.base;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Simple utility class for strings.
 */
public class EntireXStringUtil {


  /**
   * Simple string validator: check whether a string
   * is not empty; to have true result, the string
   * must contain at least one character which is not
   * a whitespace character.
   * 
   * @param input  string to validate (may be null)
   * 
   * @return  true if input is not empty; false otherwise
   */
           
  public static boolean isNonBlankString(String input) {
    // Null, empty and whitespace-only input all give false.
    boolean result = false;
    if (input != null) {
      int length = input.length();
      for (int pos = 0; pos < length; pos++) {
        if (!Character.isWhitespace(input.charAt(pos))) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Service to convert path strings into a valid
   * absolute URL.
   * 
   * @param path  the path string (nor relative or absolute)
   * 
   * @return the absolute URL
   */

  public static URL convertToUrl(String path) throws IOException {
    URL url;
    try {
      // A relative path has no scheme, so toURL throws IllegalArgumentException. Backslashes or
      // spaces cause URISyntaxException, and an unknown scheme causes MalformedURLException. Every
      // branch then tries the URL constructor and finally a file path.
      URI uri = new URI(path);
      url = uri.toURL();
    }
    catch (MalformedURLException e1) {
      try {
        url = new URL(path);
      }
      catch (MalformedURLException | IllegalArgumentException e2) {
        // File.toURI resolves against the working directory. On Windows, "C:\dir\x.jar" fails both
        // earlier parses and ends up as "file:/C:/dir/x.jar".
        URI uri = new File(path).toURI();
        url = uri.toURL();
      }
    }
    catch (URISyntaxException ex) {
      try {
        url = new URL(path);
      }
      catch (MalformedURLException | IllegalArgumentException e3) {
        URI uri = new File(path).toURI();
        url = uri.toURL();
      }
    }
    catch (IllegalArgumentException e4) {
      try {
        url = new URL(path);
      }
      catch (MalformedURLException | IllegalArgumentException e5) {
        URI uri = new File(path).toURI();
        url = uri.toURL();
      }
    }
    return url;
  }


  /**
   * Service to convert path strings into a valid
   * absolute URL string.
   * 
   * @param path  the path string (nor relative or absolute)
   * 
   * @return the absolute URL string (will use '/' as separator)
   * 
   * NOTE: Since the returned string usually is used as
   * string constructor for a URL, we do not support
   * query part strings, i.e. we do not search for the
   * start of the query part (using the '?' character)
   * in the given input string (assuming that the path
   * string does not contain the query part).
   */

  public static String convertToUrlString(String path) throws IOException {
    String result = null;
    if (path != null) {
      URL url = convertToUrl(path);
      // A URL built by the URL constructor can still contain backslashes, so they are turned into
      // '/'.
      result = url.toExternalForm().replace('\\','/');
    }
    return result;
  }

 
  /**
   * Utility method to convert a path and/or file name info string into a
   * file or URL correct string
   * 
   * This is basically to normalize separators.
   * Handle file URLs specially.
   * 
   * @param path  the path string to convert
   * 
   * @return  converted path string
   */

  public static String convertToFileOrUrlString(String path) throws IOException {
    String result = null;
    if (path != null) {
      URL url = convertToUrl(path);
      // Only file URLs are turned back into a plain absolute path; other protocols keep their URL
      // form.
      if ("file".equalsIgnoreCase(url.getProtocol())) {
        result = convertToFileString(path);
      }
      else {
        result = url.toExternalForm().replace('\\','/');
      }
    }
    return result;
  }

  /**
   * Utility method to convert a path and/or file name info string into a
   * file correct string.
   * 
   * This is basically to normalize separators.
   * 
   * @param path  the path string to convert
   * 
   * @return  converted path string
   */

  public static String convertToFileString(String path) throws IOException {
    String result = null;
    if (path != null) {
      URL url = convertToUrl(path);
      File file;
      try {
        // File(URI) needs a hierarchical file URI without authority, query or fragment, and throws
        // IllegalArgumentException otherwise.
        file = new File(url.toURI());
      }
      catch (URISyntaxException ex) {
        // Wrapped so that the method only declares IOException.
        throw new IOException(ex);
      }
      result = file.getAbsolutePath().replace('\\', '/');
    }
    return result;
  }
}
