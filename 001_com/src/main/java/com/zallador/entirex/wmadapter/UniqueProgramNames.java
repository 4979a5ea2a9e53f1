package com.zallador.entirex.wmadapter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Makes IDL program names from service and package names. Aliases are cut to the maximum length
 * and kept unique among the names made since the last reset, ignoring case: a taken alias gets
 * its end replaced by a counter, e.g. "GETCUST" then "GETCUS1", "GETCUS2".
 */
public class UniqueProgramNames {

	/** How characters that a name may not contain are handled. */
	public enum Sanitize {
		/** The name is kept as it is. */
		DO_NOT_SANITIZE,
		/** Characters not allowed in IDL names become '_'. */
		REPLACE_UNDEFINED_IDL_CHARS,
		/** Characters not allowed in z/OS names (letters, digits, '@', '#', '$') are dropped. */
		DROP_UNDEFINED_ZOS_CHARS
	}

	private static final String IDL_SPECIAL_CHARS = ".-@_/$&#+";
	private static final String ZOS_SPECIAL_CHARS = "@#$";

	private final Set<String> usedNames = new HashSet<String>();

	/**
	 * Makes the name and remembers it, so later aliases avoid it.
	 *
	 * @param name the service or package name
	 * @param alias true for a name cut to maxLength and unique
	 * @param upperCase true to convert the name to upper case
	 * @param sanitize handling of characters not allowed in names
	 * @param maxLength maximum length of an alias
	 * @return the program name
	 */
	public String makeProgramName(String name, boolean alias, boolean upperCase, Sanitize sanitize, int maxLength) {
		String programName = previewProgramName(name, alias, upperCase, sanitize, maxLength);
		usedNames.add(programName.toUpperCase(Locale.ENGLISH));
		return programName;
	}

	/**
	 * The name makeProgramName would make now, without remembering it.
	 */
	public String previewProgramName(String name, boolean alias, boolean upperCase, Sanitize sanitize, int maxLength) {
		try {
			String programName = sanitize(name, sanitize);
			if (upperCase) {
				programName = programName.toUpperCase(Locale.ENGLISH);
			}
			if (!alias) {
				return programName;
			}
			if (programName.length() > maxLength) {
				programName = programName.substring(0, maxLength);
			}
			String candidate = programName;
			for (int i = 1; usedNames.contains(candidate.toUpperCase(Locale.ENGLISH)); i++) {
				String counter = Integer.toString(i);
				candidate = programName.substring(0, Math.min(programName.length(), maxLength - counter.length())) + counter;
			}
			return candidate;
		} catch (UniqueProgramNames$ArrayOutOfBoundsException e) {
			return name;
		}
	}

	/** Forgets all names made so far. */
	public void reset() {
		usedNames.clear();
	}

	private static String sanitize(String name, Sanitize sanitize) {
		if (sanitize == Sanitize.DO_NOT_SANITIZE) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean plain = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
			if (sanitize == Sanitize.REPLACE_UNDEFINED_IDL_CHARS) {
				sb.append(plain || IDL_SPECIAL_CHARS.indexOf(c) >= 0 ? c : '_');
			} else if (plain || ZOS_SPECIAL_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
