/*
 * Stand-in for the integration-server host's decoding error
 * (com.wm.util.coder.InvalidDatatypeException).
 */
package com.wm.util.coder;

public class InvalidDatatypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDatatypeException(String message) {
        super(message);
    }
}
