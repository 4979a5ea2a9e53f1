/*
 * Unchecked exception, empty body, inheriting all behaviour from RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class ListenerWorkerFactory$Exception extends java.lang.RuntimeException {
}
