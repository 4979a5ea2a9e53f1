/*
 * A checked exception that carries an error class and an error number next to its text. The
 * `String[]` constructors take all three from an error entry through `Errors`, filling in
 * parameters when they are given. `getMessage` and `toString` put class and number before the
 * text: class "A", number "1" and text "m" give "A1 m".
 */
package com.zallador.entirex.directrpc;

/**
 * Exception carrying an error class and an error number in addition
 * to the error message.
 */
public class DirectRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errorClass;
	private String errorNumber;

	public DirectRPCException(String errorClass, String errorNumber, String message) {
		super(message);
		this.errorClass = errorClass;
		this.errorNumber = errorNumber;
	}

	public DirectRPCException(String[] error) {
		super(Errors.getErrorText(error, null));
		this.errorClass = Errors.getErrorClass(error);
		this.errorNumber = Errors.getErrorNumber(error);
	}
	
	public DirectRPCException(String[] error, String[] params) {
		super(Errors.getErrorText(error, params));
		this.errorClass = Errors.getErrorClass(error);
		this.errorNumber = Errors.getErrorNumber(error);
	}
	
	public String getMessage() {
		return toString();
	}

	public String toString() {
		return errorClass+errorNumber+" "+super.getMessage();
	}
	
	/**
	 * Returns the text without the class and number prefix that `getMessage` adds.
	 */
	public String getErrorMessage() { return super.getMessage(); }
	
	public String getErrorClass(){ return errorClass; }
	public String getErrorNumber(){ return errorNumber; }
}
