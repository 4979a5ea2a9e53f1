package com.zallador.entirex.wmadapter;

/**
 * Runtime exception caught and ignored by the guarded methods of
 * EntireXConnection.
 */
public class ConnectionGuardException extends RuntimeException {

}
