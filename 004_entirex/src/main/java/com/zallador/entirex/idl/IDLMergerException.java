package com.zallador.entirex.idl;

/**
 * Exception thrown when interface definitions cannot be merged.
 *
 */
public class IDLMergerException extends Exception {
	/**
	 * Exception classes are serializable, so a fixed version id is declared.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception without a message.
	 */
	public IDLMergerException() {
		super();
	}

	/**
	 * The message is normally text from IDLMessages.
	 */
	public IDLMergerException(String message) {
        super(message);
    }

}
