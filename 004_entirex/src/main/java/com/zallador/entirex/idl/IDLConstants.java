/*
 * Holds string codes for IDL options and separators, plus the platform line separator; the private
 * constructor prevents instances.
 */
package com.zallador.entirex.idl;

public final class IDLConstants {

	public static final String NEW_LINE;

	public static final String OPTION_VARIABLE = "V";
	public static final String OPTION_UNSIGNED = "P";
	public static final String OPTION_ARRAY_UNBOUNDED = "U";
	public static final String OPTION_ALIGNED = "A";
	public static final String OPTION_STRUCTURE = "S";
	/**
	 * The redefine codes are whole option, equals and value pairs, unlike the single-letter flags
	 * above.
	 */
	public static final String OPTION_REDEFINE_ACTIVE = "R=Y";
	public static final String OPTION_REDEFINE_INACTIVE = "R=N";
	public static final String OPTION_REDEFINE_BASE = "F";
	public static final String OPTION_HIDE = "H";
	public static final String OPTION_CONSTANT = "C";
	public static final String OPTION_INDEX = "I";
	public static final String OPTION_NAME = "N=";
	public static final String OPTION_PLUS = "+";
	public static final String OPTION_INDEX_NAME_1 = "1=";
	public static final String OPTION_INDEX_NAME_2 = "2=";
	public static final String OPTION_INDEX_NAME_3 = "3=";
	/**
	 * Each sign code is OPTION_PLUS, then EQUALS, then a letter code, as in "+=LS".
	 */
	public static final String OPTION_LEADING = "+=L";
	public static final String OPTION_LEADING_SEPARATE = "+=LS";
	public static final String OPTION_TRAILING = "+=T";
	public static final String OPTION_TRAILING_SEPARATE = "+=TS";
	public static final String OPTION_POINTER = "M";
	public static final String OPTION_IMS = "M=";
	
	public static final String OPTION_COMP5 = "E=N";
	public static final String OPTION_BIG_ENDIAN = "E=B";

	public static final String EQUALS = "=";
	public static final String COMMA = ",";
	
	static {
		// NEW_LINE is final, so it is assigned once, after the lookup; a SecurityException from
		// reading the property falls back to "\n".
		String newLine = null;
		try {
			newLine = System.getProperty("line.separator");
		} catch (SecurityException e) {
			newLine = "\n";
		}
		NEW_LINE = newLine;
	}

	/**
	 * Hidden constructor.
	 */
	private IDLConstants() {}
}
