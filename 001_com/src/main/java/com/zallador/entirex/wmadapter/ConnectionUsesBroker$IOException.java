/*
 * An unchecked exception type with no members, extending RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class ConnectionUsesBroker$IOException extends RuntimeException
{
}
