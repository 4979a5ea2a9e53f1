package com.zallador.entirex.base;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the encoding of an XML document from its byte order mark and its XML declaration
 * (<code>&lt;?xml version="1.0" encoding="..."?&gt;</code>). The stream or reader is left at its
 * start; the byte order mark, see {@link #getBOMCount()}, is not skipped.
 */
public class XMLFileEncoding {

  /** How much of the document's start is examined. */
  private static final int LOOKAHEAD = 1024;

  private static final Pattern DECLARATION = Pattern.compile("^\\s*<\\?xml\\s[^>]*\\?>");
  private static final Pattern VERSION = Pattern.compile("version\\s*=\\s*[\"']([^\"']*)[\"']");
  private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']*)[\"']");

  /** Encoding as named in the document (or implied by the byte order mark). */
  protected String sEncoding;
  /** Java name of the encoding; null if Java does not know it. */
  protected String sJavaEncoding;
  /** XML version from the declaration, "1.0" without one. */
  protected String sXmlVersion = "1.0";

  private int bomCount;
  private boolean xmlDeclaration;

  public XMLFileEncoding() {
  }

  /**
   * Reads the encoding information from the start of the stream and resets the stream.
   *
   * @param in the document, must support mark and reset
   * @throws IOException if the stream cannot be read
   */
  public void getXMLDeclaration(BufferedInputStream in) throws IOException {
    in.mark(LOOKAHEAD);
    byte[] b = new byte[LOOKAHEAD];
    int len = 0;
    int n;
    while (len < b.length && (n = in.read(b, len, b.length - len)) > 0) {
      len += n;
    }
    in.reset();

    Charset base = StandardCharsets.UTF_8;
    String implied = null;
    bomCount = 0;
    if (startsWith(b, len, 0xEF, 0xBB, 0xBF)) {
      bomCount = 3;
      implied = "UTF-8";
    } else if (startsWith(b, len, 0xFE, 0xFF)) {
      bomCount = 2;
      implied = "UTF-16BE";
      base = StandardCharsets.UTF_16BE;
    } else if (startsWith(b, len, 0xFF, 0xFE)) {
      bomCount = 2;
      implied = "UTF-16LE";
      base = StandardCharsets.UTF_16LE;
    } else if (startsWith(b, len, 0x00, 0x3C, 0x00, 0x3F)) {
      implied = "UTF-16BE";
      base = StandardCharsets.UTF_16BE;
    } else if (startsWith(b, len, 0x3C, 0x00, 0x3F, 0x00)) {
      implied = "UTF-16LE";
      base = StandardCharsets.UTF_16LE;
    } else if (startsWith(b, len, 0x4C, 0x6F, 0xA7, 0x94)) {
      // "<?xm" in EBCDIC
      implied = "Cp037";
      base = Charset.forName("Cp037");
    }
    String text = new String(b, bomCount, Math.max(0, len - bomCount), base);
    analyse(text, implied);
  }

  /**
   * Reads the encoding information from the start of the reader and resets the reader.
   *
   * @param in the document, must support mark and reset
   * @throws IOException if the reader cannot be read
   */
  public void getXMLDeclaration(BufferedReader in) throws IOException {
    in.mark(LOOKAHEAD);
    char[] c = new char[LOOKAHEAD];
    int len = 0;
    int n;
    while (len < c.length && (n = in.read(c, len, c.length - len)) > 0) {
      len += n;
    }
    in.reset();
    bomCount = 0;
    String text = new String(c, 0, len);
    if (text.startsWith("\uFEFF")) {
      text = text.substring(1);
    }
    analyse(text, null);
  }

  private void analyse(String text, String implied) {
    Matcher m = DECLARATION.matcher(text);
    xmlDeclaration = m.find();
    String declared = null;
    sXmlVersion = "1.0";
    if (xmlDeclaration) {
      String decl = m.group();
      Matcher v = VERSION.matcher(decl);
      if (v.find()) {
        sXmlVersion = v.group(1);
      }
      Matcher e = ENCODING.matcher(decl);
      if (e.find()) {
        declared = e.group(1);
      }
    }
    sEncoding = declared != null ? declared : (implied != null ? implied : "UTF-8");
    sJavaEncoding = lookUpEncoding(sEncoding);
    if (implied != null && "UTF-16".equals(sJavaEncoding)) {
      // the byte order of "UTF-16" comes from the byte order mark or the first characters
      sJavaEncoding = implied;
    }
    setContextInformation();
  }

  private static boolean startsWith(byte[] b, int len, int... prefix) {
    if (len < prefix.length) {
      return false;
    }
    for (int i = 0; i < prefix.length; i++) {
      if ((b[i] & 0xFF) != prefix[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Called after each {@link #getXMLDeclaration}; subclasses take the results from here.
   */
  protected void setContextInformation() {
  }

  /**
   * @return the length of the byte order mark found, 0 if none
   */
  public int getBOMCount() {
    return bomCount;
  }

  /**
   * @return the Java name of the document's encoding, null if Java does not know it
   */
  public String getJavaEncoding() {
    return sJavaEncoding;
  }

  /**
   * @return true if the document starts with an XML declaration
   */
  public boolean hasXmlDeclaration() {
    return xmlDeclaration;
  }

  /**
   * Maps an encoding name as used in XML (e.g. "utf-8", "ISO-8859-1", "ibm-037") to its Java name.
   *
   * @param encoding name of the encoding
   * @return the Java name, null if unknown
   */
  public static String lookUpEncoding(String encoding) {
    if (encoding == null) {
      return null;
    }
    try {
      return Charset.forName(encoding.trim()).name();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
