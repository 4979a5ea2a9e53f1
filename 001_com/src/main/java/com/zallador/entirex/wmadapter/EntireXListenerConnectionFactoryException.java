/*
 * Unchecked exception with no members; the listener factory's accessors catch it.
 */
package com.zallador.entirex.wmadapter;

public class EntireXListenerConnectionFactoryException extends RuntimeException { }
