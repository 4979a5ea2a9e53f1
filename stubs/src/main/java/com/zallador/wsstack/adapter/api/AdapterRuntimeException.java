/*
 * Stand-in for the web-services stack's exception an adapter throws when a request fails
 * (com.zallador.wsstack.adapter.api), which no registry serves.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AdapterRuntimeException(String message) {
        super(message);
    }

    public AdapterRuntimeException(Exception cause) {
        super(cause);
    }
}
