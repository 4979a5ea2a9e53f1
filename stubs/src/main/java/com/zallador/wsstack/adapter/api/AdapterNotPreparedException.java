/*
 * Stand-in for the web-services stack's exception for an adapter run before it is prepared
 * (com.zallador.wsstack.adapter.api), which no registry serves.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterNotPreparedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdapterNotPreparedException(String message) {
        super(message);
    }
}
