package com.zallador.entirex.directrpc;

/**
 * Exception thrown in case of encoding or decoding problems.
 *
 */
public class EncodeDecodeException extends DirectRPCException {

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct the Exception.
	 * 
	 * @param param Detail information for the exception
	 */
	public EncodeDecodeException(String param) {
		// Every encoding error is reported under WRONG_CHARSET, whose text is just the given
		// message.
		super(Errors.WRONG_CHARSET, new String[]{param});
	}

	
}
