/*
 * An unchecked exception with no members, caught by ConnectionMonitor's status helpers.
 */
package com.zallador.entirex.wmadapter;

public class ConnectionMonitor$NullPointerException extends RuntimeException
{
}
