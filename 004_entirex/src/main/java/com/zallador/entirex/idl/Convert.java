package com.zallador.entirex.idl;

/**
 * Conversion of IDL names into Java identifiers.
 */
public final class Convert {

	/**
	 * Private constructor for supressing instantiation of this class.
	 */
	private Convert() {
	}

	/**
	 * Returns the Java name of an IDL node.
	 *
	 * @param node the IDL node
	 * @param firstUpper true for a class name (first letter upper case), false for a member name
	 * @return the Java name
	 * @see #javaName(String, boolean)
	 */
	public static String javaName(IDLNode node, boolean firstUpper) {
		return javaName(node.getIdlName(), firstUpper);
	}

	/**
	 * Turns an IDL name into a Java identifier. Letters, digits and '_' are kept; any other
	 * character ('-', '#', '@', '$', blank) is dropped and the letter after it is written in upper
	 * case, e.g. "CUSTOMER-NAME" gives "CustomerName" or "customerName". A name written in upper
	 * case only is taken word by word with the rest of each word in lower case; a name with lower
	 * case letters keeps its case.
	 *
	 * @param name the IDL name
	 * @param firstUpper true for a class name (first letter upper case), false for a member name
	 * @return the Java name, "" for null
	 */
	public static String javaName(String name, boolean firstUpper) {
		if (name == null) {
			return "";
		}
		boolean upperOnly = name.equals(name.toUpperCase());
		StringBuilder sb = new StringBuilder();
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				if (sb.length() == 0) {
					sb.append(firstUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
				} else if (wordStart) {
					sb.append(Character.toUpperCase(c));
				} else {
					sb.append(upperOnly ? Character.toLowerCase(c) : c);
				}
				wordStart = false;
			} else {
				wordStart = true;
			}
		}
		return sb.toString();
	}
}
