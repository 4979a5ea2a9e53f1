/*
 * Unchecked exception without members; FileCreator's methods catch it and return null or false.
 */
package com.zallador.entirex.wmadapter;

public class FileCreatorException extends RuntimeException {
}
