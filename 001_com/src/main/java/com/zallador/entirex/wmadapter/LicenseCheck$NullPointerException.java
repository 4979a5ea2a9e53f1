/*
 * Unchecked exception that adds no members to RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class LicenseCheck$NullPointerException extends java.lang.RuntimeException {
}
