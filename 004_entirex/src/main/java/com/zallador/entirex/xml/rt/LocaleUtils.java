package com.zallador.entirex.xml.rt;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Utility to handle {@link Locale} and to create locale dependent data from
 * available languages.
 *
 *
 */
public class LocaleUtils {

	/**
	 * Value of Default Locale.
	 */
	public static final String DEFAULT_LOCALE = "-";

	/**
	 * A map of all available locales (languages). Key is the display language
	 * of the locale, or {@link #DEFAULT_LOCALE} for the default locale. Value is
	 * the {@link Locale}. Supported languages via
	 * {@link DateFormat#getAvailableLocales()}.
	 */
	public static final Map<String, Locale> LANGUAGES = getAvailableLanguages();

	/**
	 * Sorted list of all available languages; [][0] and [][1] both hold the
	 * language name.
	 */
	public static final String[][] LOCALES = getLanguages();

	/**
	 * Initialize map with all available languages with keys and locales.
	 * 
	 * @return a map which contains all available languages
	 */
	private static Map<String, Locale> getAvailableLanguages() {
		// The default locale is stored under "-", which no display language name uses.
		final Map<String, Locale> hashtable = new HashMap<String, Locale>();

		// Key for Default Locale
		hashtable.put(DEFAULT_LOCALE, Locale.getDefault());
		// get all available locales
		for (Locale locale : DateFormat.getAvailableLocales()) {
			// Names come from the JVM default locale, so keys change with that locale.
			final String lang = locale.getDisplayLanguage();

			// check, if it has a language
			if (!lang.isEmpty()) {
				// Several locales share one display language; the first one returned by the
				// platform wins.
				if (!hashtable.containsKey(lang)) {
					hashtable.put(lang, locale);
				}
			}
		}

		return hashtable;
	}

	/**
	 * Get all available languages, sorted by name.
	 * 
	 * @return A string Array with all available languages in [][0] and [][1]
	 */
	private static String[][] getLanguages() {
		// The array length equals the key count, including "-", which sorts before letters.
		final String[][] array = new String[LANGUAGES.keySet().size()][];

		final String[] langs = LANGUAGES.keySet().toArray(new String[0]);
		Arrays.sort(langs);
		for (int i = 0; i < langs.length; i++) {
			String lang = langs[i];
			array[i] = new String[] { lang, lang };
		}

		return array;
	}

	/**
	 * Retrieve a locale from a language name using the map {@link #LANGUAGES}.
	 * For null or an empty string the default locale is returned.
	 * 
	 * @param locale
	 *            String determining the locale
	 * @return locale, or null if the language is unknown
	 */
	public static Locale getLocaleFromString(final String locale) {
		if ((locale == null) || locale.isEmpty()) {
			return Locale.getDefault();
		}
		// An unknown name yields null, not the default locale.
		return LANGUAGES.get(locale);
	}
}
