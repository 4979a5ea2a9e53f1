package com.zallador.entirex.xml.rt;

/**
 * PoolException.
 * this exception will not be published to the public API
 * (XMLException will).
 */
final class PoolException {
    Exception exception;

    PoolException(Exception exc) {
		exception = exc;
    }
    Exception getException() {
		return exception;
    }
}
