package com.zallador.entirex.passticket;

/**
 * A PassTicket could not be generated, for example because the DES cipher is not available.
 */
public class PassTicketException extends Exception {

	private static final long serialVersionUID = 1L;

	public PassTicketException(String message, Throwable cause) {
		super(message, cause);
	}
}
