/*
 * Unchecked exception with no members, caught by DirectListenerWorkerFactory.createWorker.
 */
package com.zallador.entirex.wmadapter;

public class DirectListenerWorkerFactoryException extends RuntimeException {

}
