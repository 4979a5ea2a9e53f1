/*
 * An unchecked exception type that declares no members of its own.
 */
package com.zallador.entirex.wmadapter;

public class EntireXConnectionFactory$ParseException extends RuntimeException {

}
