package com.zallador.entirex.wmadapter;

/**
 * Runtime exception caught and ignored by the guarded methods of
 * EntireXBridgeConnectionFactory.
 */
public class BridgeConnectionFactoryGuardException extends RuntimeException {

}
