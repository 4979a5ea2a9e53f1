package com.zallador.entirex.appmondc;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the application monitoring data collector from the bundle
 * com.zallador.entirex.appmondc.messages.
 */
final class Messages {

	private static final String BUNDLE_NAME = "com.zallador.entirex.appmondc.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key the key of the text
	 * @param args the values of {0}, {1}, ... in the text
	 * @return the text, or the key wrapped in exclamation marks if it is missing
	 */
	static String getString(String key, String... args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), (Object[]) args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
