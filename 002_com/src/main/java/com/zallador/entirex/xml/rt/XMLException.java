/*
 * Carries a mapping failure message plus an integer kind code; toString appends the kind's label
 * in parentheses, so kind E_INTERNAL with message m prints the usual exception text followed by "
 * (INTERNAL)".
 */
package com.zallador.entirex.xml.rt;

/**
 * XMLException is thrown when the mapping process fails.
 * Invalid mappings are a possible source of runtime failures.
 */
public class XMLException extends Exception {
  private int kindE;

  static final int E_UNCLASSIFIED = 0;
  static final int E_INTERNAL = 1;
  static final int E_MEMORY = 2;
  static final int E_XML_INVALID = 3;
  static final int E_MAPPING_INVALID = 4;
  static final int E_ADAPTER = 5;

  /**
   * Indexed directly by the E_ constants, so their values must stay 0 to 5 in this order; the null
   * at E_UNCLASSIFIED means no suffix.
   */
  private static final String[] kindStrings = {
                                        null, "INTERNAL",
                                        "MEMORY", "XML",
                                        "MAPPING", "ADAPTER" };

  XMLException(int kind, String info) {
    super(info);
    kindE = kind;
  }

  XMLException(String info) {
    this(E_UNCLASSIFIED, info);
  }

  private static String kindInfo(int kind) {
    String info;
    // Kinds outside the table give an empty suffix instead of an array index exception.
    if (kind < 0 || kind >= kindStrings.length)
      info = "";
    else
    if (kindStrings[kind] != null)
      info = " (" + kindStrings[kind] + ")";
    else
      info = "";
    return info;
  }

  public String toString() {
    return super.toString() + kindInfo(kindE);
  }
}
