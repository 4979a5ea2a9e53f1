/*
 * Exception whose message combines the rejected text, the parameter's name and IDL type, and the
 * cause.
 */
package com.zallador.entirex.dynamicrpc;

public class IllegalValueException extends DynamicRPCException {

	private static final long serialVersionUID = 1L;

	public IllegalValueException(String error, FormatBufferEntry fp, String s) {
		super( "Illegal value \"" + s + "\" for parameter " + fp.getName() + " (" + fp.getIDLType() + "), exception: " + error);
	}

}
