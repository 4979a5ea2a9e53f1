/*
 * Unchecked exception type adding no fields or methods to RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class ListenerReplyer$IOException extends java.lang.RuntimeException {
}
