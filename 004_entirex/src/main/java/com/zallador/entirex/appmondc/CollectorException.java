/*
 * Checked exception whose message is looked up by error kind; error() lets callers tell kinds
 * apart, such as missing KPI input.
 */
package com.zallador.entirex.appmondc;

class CollectorException extends Exception {

    private static final long serialVersionUID = 1L;
    private Error error;

    enum Error {
        userExit, propertiesNotFound, mappingsNotFound, mBean, directRPC, missingKPI
    };

    public CollectorException(Error error, Exception cause) {
        super(Messages.getString("CollectorException." + error), cause);
        this.error = error;
    }

    public CollectorException(Error error, String message, Throwable e) {
        super(Messages.getString("CollectorException." + error, message), e);
        this.error = error;
    }

    Error error() {
        return error;
    }
}
