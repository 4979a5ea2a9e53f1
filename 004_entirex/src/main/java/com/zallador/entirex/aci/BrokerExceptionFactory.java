/*
 * Static helpers that either build a BrokerException from a message, error class, error number and
 * cause, or hand an error code and its parameters, with or without a cause, to
 * BrokerException.error to raise.
 */
package com.zallador.entirex.aci;

/**
 *  Creates and throws {@link BrokerException} instances.
 */

public class BrokerExceptionFactory {

    public static BrokerException createBrokerException(String message, String errorClass, String errorNumber, Exception cause) {
        // The message goes third in the constructor, after class and number, and the two slots
        // before the cause stay null.
        return new BrokerException(errorClass, errorNumber, message, null, null, cause);
    }

    public static void throwJACIBrokerException(String errorcode, String[] params) throws BrokerException {
        BrokerException.error(errorcode, params);
    }

    public static void throwJACIBrokerException(String errorcode, String[] params, Exception e) throws BrokerException {
        BrokerException.error(errorcode, params, e);
    }
}
