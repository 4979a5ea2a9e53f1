/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class RPCListenerWorkerFactory$ParseException extends RuntimeException {
}
