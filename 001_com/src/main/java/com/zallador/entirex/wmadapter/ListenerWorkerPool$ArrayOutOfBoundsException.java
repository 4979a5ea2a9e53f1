/*
 * Unchecked exception class declaring no members of its own.
 */
package com.zallador.entirex.wmadapter;

public class ListenerWorkerPool$ArrayOutOfBoundsException extends java.lang.RuntimeException {

}
