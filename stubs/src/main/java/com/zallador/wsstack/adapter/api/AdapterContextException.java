/*
 * Stand-in for the web-services stack's adapter context exception
 * (com.zallador.wsstack.adapter.api), which no registry serves.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterContextException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdapterContextException(String message) {
        super(message);
    }

    public AdapterContextException(Exception cause) {
        super(cause);
    }
}
