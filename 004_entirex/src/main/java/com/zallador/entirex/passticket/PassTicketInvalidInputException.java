package com.zallador.entirex.passticket;

/**
 * The user ID, the application name or the secured signon key handed to the
 * {@link PassTicketGenerator} is not valid.
 */
public class PassTicketInvalidInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public PassTicketInvalidInputException(String message) {
		super(message);
	}
}
