/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class ReliableRPCClient$NullPointerException extends RuntimeException {
}
