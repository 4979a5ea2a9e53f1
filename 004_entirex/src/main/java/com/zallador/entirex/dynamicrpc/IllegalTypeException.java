/*
 * Exception naming the actual and expected type of a value, with array types spelled out
 * recursively.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.Dump;

public class IllegalTypeException extends DynamicRPCException {

	private static final long serialVersionUID = 1L;

	public IllegalTypeException(Class<? extends Object> actualType, String expectedType) {
		super("Illegal type " + typeOf(actualType) + ", expected: " + expectedType);
	}
	
	public IllegalTypeException(Class<? extends Object> actualType, String expectedType, Object value) {
		this(actualType, expectedType);
		// Also logs the offending value through Dump.loga.
		Dump.loga("Object with wrong type: " + value.toString());
	}
	
	/**
	 * Example: an int[][] class yields "array of array of int".
	 */
	private static String typeOf(Class<? extends Object> type) {
		if (type.isArray()) {
			return "array of " + typeOf(type.getComponentType());
		}
		return type.getName();
	}
}
