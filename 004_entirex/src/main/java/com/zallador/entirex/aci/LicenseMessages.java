package com.zallador.entirex.aci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the license check messages (keys 0001-0008, 0043) and of the adapter's extractor, from
 * the bundle com/zallador/entirex/aci/licensemessages.properties.
 */
public final class LicenseMessages {

	/**
	 * The bundle is loaded once. A null bundle makes every lookup fall back to the key.
	 */
	private static final String BUNDLE_NAME = "com.zallador.entirex.aci.licensemessages";

	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		ResourceBundle b;
		try {
			b = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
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
		} catch (MissingResourceException | NullPointerException e) {
			// A missing key yields the key wrapped in '!' instead of throwing.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String param) {
		return getString(key, new String[] { param });
	}

	/**
	 * Fills {0}-style placeholders in the looked-up text using MessageFormat.
	 */
	public static String getString(String key, Object[] params) {
		return MessageFormat.format(getString(key), params);
	}
}
