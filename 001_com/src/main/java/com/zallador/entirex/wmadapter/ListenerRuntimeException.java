/*
 * Unchecked exception that checkLastMessage treats as meaning the message was not the last.
 */
package com.zallador.entirex.wmadapter;

public class ListenerRuntimeException extends RuntimeException {
}
