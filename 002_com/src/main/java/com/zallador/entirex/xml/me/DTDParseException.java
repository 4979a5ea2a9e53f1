package com.zallador.entirex.xml.me;

import java.text.ParseException;

/**
 * DTD parse exceptions (informational).
 * They occur when the parser encounters syntax errors.
 */
public class DTDParseException extends ParseException {
	public DTDParseException(String name) {
		// An exception created without an offset reports an error offset of 0.
		this(name, 0);
	}

	public DTDParseException(String name, int errorOffset) {
		super(name, errorOffset);
	}
}
