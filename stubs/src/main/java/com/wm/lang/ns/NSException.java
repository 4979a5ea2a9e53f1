/*
 * Stand-in for the integration-server host's namespace error (com.wm.lang.ns.NSException).
 */
package com.wm.lang.ns;

public class NSException extends Exception {

    private static final long serialVersionUID = 1L;

    public NSException(String message) {
        super(message);
    }
}
