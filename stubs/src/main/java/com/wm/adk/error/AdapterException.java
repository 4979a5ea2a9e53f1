/*
 * Stand-in for the integration-server host's adapter error (com.wm.adk.error.AdapterException):
 * a JCA ResourceException carrying the adapter's message number.
 */
package com.wm.adk.error;

import javax.resource.ResourceException;

public class AdapterException extends ResourceException {

    private static final long serialVersionUID = 1L;

    public AdapterException(String message, String errorCode) {
        super(message, errorCode);
    }
}
