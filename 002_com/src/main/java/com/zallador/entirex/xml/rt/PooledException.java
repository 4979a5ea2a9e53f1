/*
 * Carries a failure out of a pool callback so that the caller can rethrow it with its original
 * type.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;

//
// Class: PooledException
//

final class PooledException extends java.lang.Exception {

    Exception exception;

    PooledException(Exception exception) {
        this.exception = exception;
    }

    Exception getException() {
        return exception;
    }

    /**
     * A BrokerException or XMLException is rethrown unchanged, any other cause becomes an
     * XMLException holding its toString text, and a null cause makes this return normally.
     */
    void throwException() throws XMLException, BrokerException {
        if (exception != null) {
            if (exception instanceof BrokerException) {
                throw (BrokerException) exception;
            } else if (exception instanceof XMLException) {
                throw (XMLException) exception;
            } else {
                throw new XMLException(exception.toString());
            }
        }
    }
}
