/*
 * Unchecked exception type with no constructors or fields of its own.
 */
package com.zallador.entirex.wmadapter;

@SuppressWarnings("serial")
public class EntireXAbstractListenerConnectionException extends RuntimeException {
}
