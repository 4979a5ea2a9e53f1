/*
 * Checked exception that carries only a text message, raised by baUtil's loading and lookup
 * routines.
 */
package com.zallador.entirex.ba;

public class 
baException extends Exception {
    public baException(String msg) {
	super(msg);
    } // baException()
} // baException
