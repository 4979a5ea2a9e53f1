/*
 * Checked exception whose message joins the given text and location behind a fixed prefix.
 */
package com.zallador.entirex.dynamicrpc;

public class FormatBufferException extends Exception {

    private static final long serialVersionUID = 5580207741239456877L;

    public FormatBufferException(String location, String text) {
        super("FormatBufferException: " + text + " (" + location + ")");
    }
}
