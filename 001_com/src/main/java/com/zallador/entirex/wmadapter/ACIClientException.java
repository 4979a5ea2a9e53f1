/*
 * Unchecked exception that declares no fields, constructors or methods.
 */
package com.zallador.entirex.wmadapter;

public class ACIClientException extends RuntimeException {
}
