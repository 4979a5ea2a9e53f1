package com.zallador.entirex.wmadapter;

/**
 * Runtime exception caught while building the resource bundle contents.
 */
public class EntireXAdapterResourceBundle$ArrayOutOfBoundsException extends RuntimeException {

}
