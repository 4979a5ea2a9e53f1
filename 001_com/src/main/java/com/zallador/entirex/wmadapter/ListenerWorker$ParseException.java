/*
 * Unchecked exception type that declares nothing beyond RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class ListenerWorker$ParseException extends java.lang.RuntimeException {

}
