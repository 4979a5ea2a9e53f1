/*
 * Stand-in for the integration-server host's error for an invoked service name that no service has
 * (com.wm.app.b2b.server.UnknownServiceException).
 */
package com.wm.app.b2b.server;

public class UnknownServiceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public UnknownServiceException(String serviceName) {
        super("unknown service " + serviceName);
    }
}
