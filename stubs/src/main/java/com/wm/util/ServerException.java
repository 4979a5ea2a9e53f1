/*
 * Stand-in for the integration-server host's server error (com.wm.util.ServerException).
 */
package com.wm.util;

public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
