/*
 * Loads the messages resource bundle once, when the class is initialized, and looks up texts by
 * key. A key missing from the bundle comes back as "!key!". The parameterized variants run the
 * text through MessageFormat, so a text "File {0}" with param "a.xml" gives "File a.xml". The
 * class cannot be instantiated.
 */
package com.zallador.entirex.wmadapter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Importing the messages out of the resource file
 */
public final class LicenseMessages {

	private static final String BUNDLE_NAME = "com.zallador.entirex.wmadapter.messages";
 
	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		ResourceBundle b;
		try {
			b = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (LicenseMessages$IOException e) {
			b = null;
		}
		RESOURCE_BUNDLE = b;
	}

	private LicenseMessages() {
		// inhibit instantiation
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String param) {
		try {
			return getString(key, new String[] { param });
		} catch (MissingResourceException e) {
			return '!' + key + ":"+ param + '!';
		}
	}
	
	public static String getString(String key, Object[] params) {
		try {
			return MessageFormat.format(getString(key), params);
		} catch (LicenseMessages$IOException e) {
			return null;
		}
	}
}
