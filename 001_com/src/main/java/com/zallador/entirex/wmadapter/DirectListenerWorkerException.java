/*
 * Unchecked exception with no members, caught and absorbed throughout DirectListenerWorker.
 */
package com.zallador.entirex.wmadapter;

public class DirectListenerWorkerException extends RuntimeException {
}
