package com.zallador.entirex.cics.socketlistener;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message keys have the form NAME_number, for example INVALID_EYECATCHER_107, in the messages
 * property bundle.
 */
public enum CICSSocketListenerError {
	
	RECEIVE_ONLY_NOT_SUPPORTED(100),	
	INVALID_PROGRAM_NAME(101),
	RELIABLE_SEND_NOT_SUPPORTED(102),
	SEND_ONLY_NOT_SUPPORTED(103),
	INVALID_ENCODING(104),
	IOEXCEPTION_IN_CALL_TO_CICS(105),
	CREATE_PASSTICKET_ERROR(106),
	INVALID_EYECATCHER(107),
	INVALID_RESPONSE_LENGTH(108),
	NOT_ENOUGH_MEMORY_FOR_RESPONSE(109),
	INTERNAL_VERSION_MISMATCH(110),

	;

	private static final String BUNDLE_NAME = "com.zallador.entirex.cics.socketlistener.messages";

	private final int number;
	
	private CICSSocketListenerError(int number) {
		this.number = number;
	}

	/**
	 * Reads the message text from the properties, keyed by name and number.
	 */
	private String readMessageFromProperties() {
		try {
			String messagePropertiesKey = name() + "_" + number;
			
			// Only .properties files are considered when looking up the bundle, not class-based
			// bundles.
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME,
					ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			
			return bundle.getString(messagePropertiesKey);

		} catch (MissingResourceException e) {
			// When the key or the bundle is missing, the lookup's own message and the number are
			// returned instead of failing.
			return e.getMessage() + ':' + number;
		}
	}

	/**
	 * Build string representation of the message read in readMessageFromProperties().
	 * 
	 * @param params - optional list of parameters for the message building. Send null, if not needed.
	 * 
	 * @return The message text, formatted with the given parameters if there are any
	 */
	public String getMessage(Object... params) {

		// When params is null, the text is returned as it is, without applying MessageFormat
		// quoting rules.
		if (params != null)
			// Message with parameters
			return MessageFormat.format(readMessageFromProperties(), params);

		// Plain message
		return readMessageFromProperties();
	}

	public int getNumber() {
		return number;
	}

}
