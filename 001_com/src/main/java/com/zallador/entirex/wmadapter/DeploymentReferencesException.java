/*
 * Unchecked exception with no members or constructors of its own.
 */
package com.zallador.entirex.wmadapter;

public class DeploymentReferencesException extends RuntimeException {
}
