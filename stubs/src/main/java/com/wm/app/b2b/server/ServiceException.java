/*
 * Stand-in for the integration-server host's service error (com.wm.app.b2b.server.ServiceException).
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;
    private IData errorDetails;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public void setErrorDetails(IData errorDetails) {
        this.errorDetails = errorDetails;
    }

    public IData getErrorDetails() {
        return errorDetails;
    }
}
