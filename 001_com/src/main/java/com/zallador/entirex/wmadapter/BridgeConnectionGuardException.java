package com.zallador.entirex.wmadapter;

/**
 * Runtime exception caught and ignored by the guarded methods of
 * EntireXBridgeConnection.
 */
public class BridgeConnectionGuardException extends RuntimeException {

}
