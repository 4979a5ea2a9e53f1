/*
 * Stand-in for the web-services stack's client exception (com.zallador.wsstack.client.api), which
 * no registry serves.
 */
package com.zallador.wsstack.client.api;

public class WSClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSClientException(String message) {
        super(message);
    }

    public WSClientException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
