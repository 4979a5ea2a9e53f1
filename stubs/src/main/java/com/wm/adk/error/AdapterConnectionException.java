/*
 * Stand-in for the integration-server host's connection error
 * (com.wm.adk.error.AdapterConnectionException). A fatal one makes the host drop the connection;
 * a non-fatal one lets it retry.
 */
package com.wm.adk.error;

public class AdapterConnectionException extends AdapterException {

    private static final long serialVersionUID = 1L;
    private boolean fatal = true;

    public AdapterConnectionException(String message, String errorCode) {
        super(message, errorCode);
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
