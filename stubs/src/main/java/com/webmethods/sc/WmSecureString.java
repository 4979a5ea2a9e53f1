/*
 * Stand-in for the integration-server host's secret string (com.webmethods.sc.WmSecureString).
 */
package com.webmethods.sc;

public class WmSecureString {

    private final char[] chars;

    public WmSecureString(char[] chars) {
        this.chars = chars.clone();
    }

    public char[] getChars() {
        return chars.clone();
    }
}
