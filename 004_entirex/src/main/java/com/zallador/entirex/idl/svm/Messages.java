package com.zallador.entirex.idl.svm;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class encapsulating the internationalized messages of the SVM classes.
 */
public final class Messages {
	/**
	 * Property resource file name.
	 */
	private static final String BUNDLE_NAME = "com.zallador.entirex.idl.svm.messages"; //$NON-NLS-1$

	/**
	 * Property resource bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

	/**
	 * Private constructor for supressing instantiation of this class.
	 */
	private Messages() {
	}

	/**
	 * Retrieves a string in the properties file with its parameters replaced.
	 * @param key the key identifying the string to retrieve.
	 * @param args the arguments that replace {0}, {1}, ... in the string.
	 * @return the string, or the key wrapped in exclamation marks if it is missing.
	 */
	public static String getString(String key, String... args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), (Object[]) args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
