/*
 * Unchecked exception with no members; Deployment's initializer catches it and leaves the instance
 * null.
 */
package com.zallador.entirex.wmadapter;

public class DeploymentInitException extends RuntimeException {
}
