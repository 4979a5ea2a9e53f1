package com.zallador.entirex.wmadapter;

/**
 * Unchecked and carries no message, so it can pass through methods without a throws clause.
 */
public class DirectRPCAdmin$ParseException extends RuntimeException {
    public DirectRPCAdmin$ParseException() { }
}//public class DirectRPCAdmin$ParseException extends RuntimeException
