package com.zallador.entirex.idl.svm;

import java.util.Arrays;
import java.util.List;

/**
 * Various constants used in Software AG EntireX Server Mapping parts
 * 
 */
@SuppressWarnings("unused")
public final class SVMConstants
{
	/**
	 * Holds only static constants, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private SVMConstants()
	{
	}

	/* Record types */

	/** Mapping Record */
	public static final char MAPPING_RECORD = 'M';
	/** Parameter Record */
	public static final char PARAMETER_RECORD = 'P';

	/** Server Mapping file record version */
	public static final String RECORD_VERSION = "01";
	/** Eye catcher of every record */
	public static final String EYE_CATCHER = "*BMF*";

	/* Target languages */
	public static final char TARGET_LANGUAGE_COBOL = 'O';
	public static final char TARGET_LANGUAGE_NATURAL = 'N';
	public static final char TARGET_LANGUAGE_PLI = 'P';
	public static final char TARGET_LANGUAGE_C = 'C';

	/* Misc characters */
	public static final char BLANK = ' ';
	public static final char COMMA = ',';

	/* Target flavours */
	public static final char TARGET_FLAVOUR_DEFAULT = BLANK;
	public static final char TARGET_FLAVOUR_MICROFOCUS = 'M';

	/* Interface type */
	public static final char INTERFACE_TYPE_BATCH = 'B';
	public static final char INTERFACE_TYPE_IMS_BMP = 'I';
	/**
	 * The IMS MPP code 'M' is the same letter as TARGET_FLAVOUR_MICROFOCUS and MAPPING_RECORD, so
	 * a character is only meaningful in its own field position.
	 */
	public static final char INTERFACE_TYPE_IMS_MPP = 'M';
	public static final char INTERFACE_TYPE_CICS = 'D';
	public static final char INTERFACE_TYPE_CICS_LARGE_BUFFER = 'W';
	/**
	 * 'C' is also TARGET_LANGUAGE_C, so which field the character was read from decides its
	 * meaning.
	 */
	public static final char INTERFACE_TYPE_CICS_CHANNEL_CONTAINER = 'C';
	public static final char INTERFACE_TYPE_COBOL_CONVERTER = 'V';

	/* Buffer Type */
	public static final char BUFFTYPE_SAME = 'S';
	public static final char BUFFTYPE_DIFFERENT = 'D';

	/* Deployed Via */
	public static final char DEPLOYED_FTP = 'F';
	public static final char DEPLOYED_RPC = 'R';

	/* Creating Component */
	public static final char CREATING_COMPONENT_EXTRACTOR = 'E';
	public static final char CREATING_COMPONENT_WRAPPER = 'W';

	/* Source areas - static values */
	public static final String SA_TARGET_PROGRAM = "TP=";
	public static final String SA_ENTIREX_VERSION = "EV=";
	public static final String SA_CICS_CHANNEL_NAME = "CN=";

	/* Identifiers for areas in mapping file */
	public static final String FORMAT_AREA = "*FA*";
	public static final String VALUE_AREA = "*VA*";
	public static final String STRING_AREA = "*SA*";

	/** Mapping version identifier. */
	public static final String MAPPING_VERSION = "MPV=";	

	/* Protocols versions */
	public static final String VERSION_01 = "SV01";
	public static final String VERSION_02 = "SV02";
	public static final String VERSION_03 = "SV03";
	public static final String VERSION_04 = "SV04";
	public static final String VERSION_05 = "SV05";

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws; new protocol versions must
	 * be added to this initializer.
	 */
	static final List<String> SVM_VERSIONS_LIST = Arrays.asList(new String[] {
			VERSION_01, VERSION_02, VERSION_03, VERSION_04, VERSION_05 });
}
