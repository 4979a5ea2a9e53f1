/*
 * Holds the five predefined XML entity references, each encoded once into bytes of the charset
 * given to the constructor, so callers can write them as raw bytes without encoding them again.
 */
package com.zallador.entirex.xml.rt;

import java.io.IOException;

public class EncodedConstant {

    // String constants
    private static final String SINGLE_QUOTE    = "&apos;";
    private static final String DOUBLE_QUOTE    = "&quot;";
    private static final String LESS_THAN       = "&lt;";
    private static final String MORE_THAN       = "&gt;";
    private static final String AMPERSAND       = "&amp;";
    // Constants in bytes
    protected byte[] bSingleQuote = null;
    protected byte[] bDoubleQuote = null;
    protected byte[] bLessThan = null;
    protected byte[] bMoreThan = null;
    protected byte[] bAmpersand = null;
    // The constructor
    EncodedConstant(String sCharset) {
        // An unknown charset name makes the first getBytes throw UnsupportedEncodingException, an
        // IOException, which is ignored, so all five fields stay null.
        try {
            bSingleQuote = SINGLE_QUOTE.getBytes(sCharset);
            bDoubleQuote = DOUBLE_QUOTE.getBytes(sCharset);
            bLessThan = LESS_THAN.getBytes(sCharset);
            bMoreThan = MORE_THAN.getBytes(sCharset);
            bAmpersand = AMPERSAND.getBytes(sCharset);
        } catch (IOException e) {
            ;
        }
    }
}
