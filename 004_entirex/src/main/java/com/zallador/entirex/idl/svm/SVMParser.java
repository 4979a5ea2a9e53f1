package com.zallador.entirex.idl.svm;

/**
 * Allow access to the char coded fields of a SVM (Service Mapping Entry).
 *
 * @see SVMRequiredCheck
 */
public class SVMParser {

    /**
     * Specifies which mapping value to return.
     * @see #getMapping(int)
     */
    public static final int WITHOUT_KEY = 0;

    /**
     * Specifies which mapping value to return.
     * @see #getMapping(int)
     */
    public static final int COMPLETE = 1;

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    // First character is source type
    private static final int LIBRARY_OFFSET = 1;
    private static final int LIBRARY_LENGTH = 127;

    /**
     * Program name field follows the 127-character library field directly, at 1 + 127 = 128.
     */
    private static final int PROGRAM_OFFSET = 128;
    private static final int PROGRAM_LENGTH = 127;

    // End of key part
    private static final int RECORD_VERSION_OFFSET = 255;
    private static final int RECORD_VERSION_LENGTH = 2;

    private static final int EYECATCHER_LENGTH = 5;

    // Target program name
    private static final int TARGET_PROGRAM_OFFSET = RECORD_VERSION_OFFSET + RECORD_VERSION_LENGTH + EYECATCHER_LENGTH;
    private static final int TARGET_PROGRAM_LENGTH = 8;

    private static final int TARGET_LANGUAGE_OFFSET = TARGET_PROGRAM_OFFSET + TARGET_PROGRAM_LENGTH;
    private static final int TARGET_LANGUAGE_LENGTH = 1;

    private static final int TARGET_LANGUAGE_FLAVOUR_OFFSET = TARGET_LANGUAGE_OFFSET + TARGET_LANGUAGE_LENGTH;
    private static final int TARGET_LANGUAGE_FLAVOUR_LENGTH = 1;

    private static final int INTERFACE_TYPE_OFFSET = TARGET_LANGUAGE_FLAVOUR_OFFSET + TARGET_LANGUAGE_FLAVOUR_LENGTH;
    private static final int INTERFACE_TYPE_LENGTH = 1;

    private static final int BUFFER_TYPE_OFFSET = INTERFACE_TYPE_OFFSET + INTERFACE_TYPE_LENGTH;
    private static final int BUFFER_TYPE_LENGTH = 1;

    private static final int DEPLOY_METHOD_OFFSET = BUFFER_TYPE_OFFSET + BUFFER_TYPE_LENGTH;
    private static final int DEPLOY_METHOD_LENGTH = 1;

    private static final int CREATING_COMPONENT_OFFSET = DEPLOY_METHOD_OFFSET + DEPLOY_METHOD_LENGTH;
    private static final int CREATING_COMPONENT_LENGTH = 1;

    // Timestamp
    private static final int TIMESTAMP_OFFSET = CREATING_COMPONENT_OFFSET + CREATING_COMPONENT_LENGTH;
    private static final int TIMESTAMP_LENGTH = 15;

    private static final int FILLER2_LENGTH = 17;

    // Length of data
    private static final int DATA_LENGTH_LENGTH = 8;

    /**
     * Offset digits start after timestamp, filler and the data length field: with timestamp at
     * 276, 276 + 15 + 17 + 8 = 316.
     */
    private static final int FORMAT_AREA_OFFSET_OFFSET = TIMESTAMP_OFFSET + TIMESTAMP_LENGTH + FILLER2_LENGTH
            + DATA_LENGTH_LENGTH;
    private static final int FORMAT_AREA_OFFSET_DIGITS = 8;

    private static final int FORMAT_AREA_LENGTH_OFFSET = FORMAT_AREA_OFFSET_OFFSET + FORMAT_AREA_OFFSET_DIGITS;
    private static final int FORMAT_AREA_LENGTH_DIGITS = 8;

    private static final int VALUE_AREA_OFFSET_OFFSET = FORMAT_AREA_LENGTH_OFFSET + FORMAT_AREA_LENGTH_DIGITS;
    private static final int VALUE_AREA_OFFSET_DIGITS = 8;

    private static final int VALUE_AREA_LENGTH_OFFSET = VALUE_AREA_OFFSET_OFFSET + VALUE_AREA_OFFSET_DIGITS;
    private static final int VALUE_AREA_LENGTH_DIGITS = 8;

    private static final int STRING_AREA_OFFSET_OFFSET = VALUE_AREA_LENGTH_OFFSET + VALUE_AREA_LENGTH_DIGITS;
    private static final int STRING_AREA_OFFSET_DIGITS = 8;

    private static final int STRING_AREA_LENGTH_OFFSET = STRING_AREA_OFFSET_OFFSET + STRING_AREA_OFFSET_DIGITS;
    private static final int STRING_AREA_LENGTH_DIGITS = 8;

    private static final int RPC_PROTOCOL_VERSION_OFFSET = STRING_AREA_LENGTH_OFFSET + STRING_AREA_LENGTH_DIGITS;
    private static final int RPC_PROTOCOL_VERSION_LENGTH = 4;

    private static final int SERVER_MAPPING_VERSION_OFFSET = RPC_PROTOCOL_VERSION_OFFSET + RPC_PROTOCOL_VERSION_LENGTH;
    private static final int SERVER_MAPPING_VERSION_LENGTH = 4;

    private static final int ENTIREX_VERSION_OFFSET = SERVER_MAPPING_VERSION_OFFSET + SERVER_MAPPING_VERSION_LENGTH;
    private static final int ENTIREX_VERSION_LENGTH = 28;

    /**
     * Area offsets read from the header are relative to the end of this fixed header, not to the
     * start of the string.
     */
    private static final int FIXED_HEADER_LENGTH = 400;

    private final String mapping;

    /**
     * Constructor.
     * @param serverMapping a server mapping (SVM)
     * @throws IllegalArgumentException if mapping type is not M or P, or if SVM version is not a valid
     * version of a server mapping.
     */
    public SVMParser(String serverMapping) throws IllegalArgumentException {
        mapping = serverMapping;

        // charAt(0) throws StringIndexOutOfBoundsException for an empty mapping and a null mapping
        // throws NullPointerException, so neither reaches the IllegalArgumentException.
        if ((mapping.charAt(0) != 'M') && (mapping.charAt(0) != 'P')) {
            throw new IllegalArgumentException("First character is invalid: " + mapping.charAt(0) + //$NON-NLS-1$
                    ", valid is 'M' or 'P'."); //$NON-NLS-1$
        }

        // Reading the version needs the string to reach at least offset 352 + 4; a shorter mapping
        // fails with StringIndexOutOfBoundsException here.
        String serverMappingVersion = getServerMappingVersion();

        if (!checkServerMappingVersion(serverMappingVersion)) {
            throw new IllegalArgumentException("Version mismatch: unsupported version " + serverMappingVersion + //$NON-NLS-1$
                    " found in the server mapping for program " + getProgramName() //$NON-NLS-1$
                    + " (library " + getLibraryName() + ")");//$NON-NLS-1$//$NON-NLS-2$
        }
    }

    /**
     * Is this a supported server mapping version ?
     *
     * @param version the version of SVM to check.
     * @return true if it is a valid SVM version, false otherwise.
     */
    public static boolean checkServerMappingVersion(String version) {
        return SVMConstants.SVM_VERSIONS_LIST.contains(version);
    }

    /**
     * Returns the vital part of the SVM.
     *
     * @param mode WITHOUT_KEY or COMPLETE.
     * @return the specified part of the SVM.
     * @exception IllegalArgumentException If the <code>mode</code> is invalid, i.e. it is not COMPLETE or
     * WITHOUT_KEY.
     */
    public String getMapping(int mode) {
        if (mode == WITHOUT_KEY) {
            // Drops the 255-character key, so the result starts with the record version.
            return mapping.substring(RECORD_VERSION_OFFSET, mapping.length());
        } else if (mode == COMPLETE) {
            return mapping;
        } else {
            throw new IllegalArgumentException("Use WITHOUT_KEY or COMPLETE"); //$NON-NLS-1$
        }
    }

    /**
     * Get name of Library.
     */
    public String getLibraryName() {
        return mapping.substring(LIBRARY_OFFSET, LIBRARY_OFFSET + LIBRARY_LENGTH).trim();
    }

    /**
     * Get name of IDL Program.
     */
    public String getProgramName() {
        return mapping.substring(PROGRAM_OFFSET, PROGRAM_OFFSET + PROGRAM_LENGTH).trim();
    }

    /**
     * Get name of COBOL Program.
     */
    public String getCobolProgramName() {
        return mapping.substring(TARGET_PROGRAM_OFFSET, TARGET_PROGRAM_OFFSET + TARGET_PROGRAM_LENGTH).trim();
    }

    /**
     * Get target Language.
     */
    public char getTargetLanguage() {
        return mapping.charAt(TARGET_LANGUAGE_OFFSET);
    }

    /**
     * Get target Language Flavour.
     */
    public char getTargetLanguageFlavour() {
        return mapping.charAt(TARGET_LANGUAGE_FLAVOUR_OFFSET);
    }

    /**
     * Get String for Source Type.
     */
    public char getSourceType() {
        return mapping.charAt(INTERFACE_TYPE_OFFSET);
    }

    /**
     * Get Buffer Type.
     */
    public char getBufferType() {
        return mapping.charAt(BUFFER_TYPE_OFFSET);
    }

    /**
     * Get Deploy Method.
     */
    public String getDeployMethod() {
        return mapping.substring(DEPLOY_METHOD_OFFSET, DEPLOY_METHOD_OFFSET + DEPLOY_METHOD_LENGTH).trim();
    }

    /**
     * Get RPC protocol version.
     */
    public String getRpcProtocolVersion() {
        return mapping.substring(RPC_PROTOCOL_VERSION_OFFSET,
                RPC_PROTOCOL_VERSION_OFFSET + RPC_PROTOCOL_VERSION_LENGTH).trim();
    }

    /**
     * Get Server Mapping Version (SVM).
     */
    public String getServerMappingVersion() {
        return mapping.substring(SERVER_MAPPING_VERSION_OFFSET,
                SERVER_MAPPING_VERSION_OFFSET + SERVER_MAPPING_VERSION_LENGTH).trim();
    }

    /**
     * Get the CICS Channel name from the StringAreaBuffer Property Handling. Format is CN=n,text where n is the length
     * of text.
     * @return Channel name
     */
    public String getChannelName() {
        // More than one CN= occurrence, or none, gives a split length other than 2 and yields the
        // empty string.
        String[] s = getStringAreaBuffer().split("CN="); //$NON-NLS-1$
        if (s.length != 2) {
            return EMPTY_STRING;
        }
        s = s[1].split(","); //$NON-NLS-1$
        // Text after the length is cut to that length; a text shorter than the length, a
        // non-numeric length or a missing comma throws.
        return s[1].substring(0, Integer.parseInt(s[0]));
    }

    /**
     * Get whole FormatAreaBuffer (FA) length and offset taken into account.
     */
    public String getFormatAreaBuffer() {
        // Unparseable or blank digit fields count as 0, so a missing length makes the area read as
        // empty.
        int offset = getInt(mapping.substring(FORMAT_AREA_OFFSET_OFFSET, FORMAT_AREA_OFFSET_OFFSET
                + FORMAT_AREA_OFFSET_DIGITS), 0);
        int length = getInt(mapping.substring(FORMAT_AREA_LENGTH_OFFSET, FORMAT_AREA_LENGTH_OFFSET
                + FORMAT_AREA_LENGTH_DIGITS), 0);

        // An area that would run past the end of the mapping is reported as empty instead of
        // throwing.
        if ((length > 0) && ((length + FIXED_HEADER_LENGTH + offset) <= mapping.length())) {
            // Only the format area is trimmed; the string and value areas keep their padding.
            return mapping.substring(FIXED_HEADER_LENGTH + offset, FIXED_HEADER_LENGTH + offset + length).trim();
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * Get meta data part.
     */
    public String getMetaDataPart() {
        // Sum of the fixed-width fields from record version up to and including the timestamp: 2 +
        // 5 + 8 + 1 + 1 + 1 + 1 + 1 + 1 + 15 = 36.
        int length = RECORD_VERSION_LENGTH + EYECATCHER_LENGTH + TARGET_PROGRAM_LENGTH
                + TARGET_LANGUAGE_FLAVOUR_LENGTH + TARGET_LANGUAGE_LENGTH + INTERFACE_TYPE_LENGTH
                + BUFFER_TYPE_LENGTH + DEPLOY_METHOD_LENGTH + CREATING_COMPONENT_LENGTH + TIMESTAMP_LENGTH;

        return mapping.substring(RECORD_VERSION_OFFSET, RECORD_VERSION_OFFSET + length).trim();
    }

    /**
     * Get whole StringAreaBuffer (SA) length and offset taken into account.
     */
    public String getStringAreaBuffer() {
        int offset = getInt(mapping.substring(STRING_AREA_OFFSET_OFFSET, STRING_AREA_OFFSET_OFFSET
                + STRING_AREA_OFFSET_DIGITS), 0);
        int length = getInt(mapping.substring(STRING_AREA_LENGTH_OFFSET, STRING_AREA_LENGTH_OFFSET
                + STRING_AREA_LENGTH_DIGITS), 0);

        if ((length > 0) && ((length + FIXED_HEADER_LENGTH + offset) <= mapping.length())) {
            return mapping.substring(FIXED_HEADER_LENGTH + offset, FIXED_HEADER_LENGTH + offset + length);
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * Get whole ValueAreaBuffer (VA) length and offset taken into account.
     */
    public String getValueAreaBuffer() {
        int offset = getInt(mapping.substring(VALUE_AREA_OFFSET_OFFSET, VALUE_AREA_OFFSET_OFFSET
                + VALUE_AREA_OFFSET_DIGITS), 0);
        int length = getInt(mapping.substring(VALUE_AREA_LENGTH_OFFSET, VALUE_AREA_LENGTH_OFFSET
                + VALUE_AREA_LENGTH_DIGITS), 0);

        if ((length > 0) && ((length + FIXED_HEADER_LENGTH + offset) <= mapping.length())) {
            return mapping.substring(FIXED_HEADER_LENGTH + offset, FIXED_HEADER_LENGTH + offset + length);
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * Parses a numeric field, returning defInt for null or non-numeric text, including
     * space-padded digits.
     */
    private int getInt(String s, int defInt) {
        int value;
        if (s != null) {
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                value = defInt;
            }
        } else {
            value = defInt;
        }
        return value;
    }
}
