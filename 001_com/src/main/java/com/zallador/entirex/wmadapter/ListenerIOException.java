package com.zallador.entirex.wmadapter;

/**
 * Runtime exception caught in {@link EntireXListener}.
 **/
public class ListenerIOException extends RuntimeException {}
