package com.zallador.entirex.idl;

/**
 * This class represents any kind of parsing problem.
 */

public class ParserException extends Exception {

    /**
     * Empty serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    // error class of the IDL parser
    static final int JAVAPARSER_CLASS = 2001;

    // fatal error, usually due to programming error
    static final int E_UNCLASSIFIED = 11;

    /**
     * the error number in the log file when SVM does not match with the IDL was found.
     *
     */
    public static final int E_SVM_DOES_NOT_MATCH_WITH_IDL = 49;

    // No library found in IDL
    static final int E_NO_LIBRARY = 20;

    // Only a comment to an IMS-library
    static final int E_LIBRARY_ONLY_IMS = 21;

    // Library without programs
    static final int E_LIBRARY_EMPTY = 22;

    // Multiple Libraries with same name
    static final int E_LIBRARY_CONFLICT = 23;

    // Procedure without parameter
    static final int E_PROGRAM_EMPTY = 24;

    // Multiple Programs with same name in a library
    static final int E_PROGRAM_CONFLICT = 25;

    // No definition of a type
    static final int E_STRUCTURE_UNDEFINED = 26;

    // Using name of a data type for another data type
    static final int E_STRUCTURE_CONFLICT = 27;

    // Using name of data type within this type definition
    static final int E_STRUCTURE_SELF_REFERENCING = 28;

    // Using same parameter multiple times
    static final int E_PARAMETER_CONFLICT = 29;

    // Parameter level does not match with lines before
    static final int E_PARAMETER_LEVEL = 30;

    // Group is empty
    static final int E_GROUP_EMPTY = 31;

    // token not legal in this context
    static final int E_TOKEN_ILLEGAL = 32;

    // token not expected in this context
    static final int E_TOKEN_UNEXPECTED = 33;

    // type not legal in this context
    static final int E_TYPE_ILLEGAL = 34;

    // type disallows a length specification
    static final int E_TYPE_LENGTH_DISALLOW = 35;

    // a decimal number is not allowed in this context
    static final int E_TYPE_DECIMAL = 36;

    // negative length not allowed
    static final int E_TYPE_LENGTH_NEGATIVE = 37;

    // problem with array dimensions
    static final int E_ARRAY_DIMENSIONS = 38;

    // unexpected token (should be a comma)
    static final int E_TYPE_DELIMITER = 39;

    // length specification required
    static final int E_TYPE_LENGTH_REQUIRED = 40;

    // length not covered by type
    static final int E_TYPE_LENGTH_INVALID = 41;

    // problem with structure reference
    static final int E_STRUCTURE_REFERENCE_INVALID = 42;

    // problem with type declaration
    static final int E_TYPE_DECLARATION_INVALID = 43;

    // parsing error
    static final int E_PARSING_ERROR = 44;

    // mixing of multiple array definition and OCCURS not allowed in a level
    static final int E_FOUND_MIXED_ARRAYS = 45;

    // format not supported by Java adapter
    static final int E_UNSUPPORTED_DATATYPE = 46;

    // level > 99 not allowed
    static final int E_MAXIMUM_LEVEL_99 = 47;

    // in case of UCS-2 the length must be an even number
    static final int E_LENGTH_MUST_BE_EVEN = 48;

    // parameters may not have any choice alternatives
    static final int E_CHOICE_UNEXPECTED = 50;

    // IO error reading file
    static final int E_IO_ERROR = 66;

    // messages indexed by error number
    private static final String[] errorMessages = {null, IDLMessages.getString("20010001"),
                                                   IDLMessages.getString("20010002"), IDLMessages.getString("20010003"),
                                                   IDLMessages.getString("20010004"), IDLMessages.getString("20010005"),
                                                   IDLMessages.getString("20010006"), IDLMessages.getString("20010007"),
                                                   IDLMessages.getString("20010008"), IDLMessages.getString("20010009"),
                                                   IDLMessages.getString("20010010"), IDLMessages.getString("20010011"),
                                                   IDLMessages.getString("20010012"), IDLMessages.getString("20010013"),
                                                   IDLMessages.getString("20010014"), IDLMessages.getString("20010015"),
                                                   IDLMessages.getString("20010016"),

    // 17
    null,

    // 18
    null,

    // 19
    null, IDLMessages.getString("20010020"), IDLMessages.getString("20010021"), IDLMessages.getString("20010022"),
                                                  IDLMessages.getString("20010023"), IDLMessages.getString("20010024"),
                                                  IDLMessages.getString("20010025"), IDLMessages.getString("20010026"),
                                                  IDLMessages.getString("20010027"), IDLMessages.getString("20010028"),
                                                  IDLMessages.getString("20010029"), IDLMessages.getString("20010030"),
                                                  IDLMessages.getString("20010031"), IDLMessages.getString("20010032"),
                                                  IDLMessages.getString("20010033"), IDLMessages.getString("20010034"),
                                                  IDLMessages.getString("20010035"), IDLMessages.getString("20010036"),
                                                  IDLMessages.getString("20010037"), IDLMessages.getString("20010038"),
                                                  IDLMessages.getString("20010039"), IDLMessages.getString("20010040"),
                                                  IDLMessages.getString("20010041"), IDLMessages.getString("20010042"),
                                                  IDLMessages.getString("20010043"), IDLMessages.getString("20010044"),
                                                  IDLMessages.getString("20010045"), IDLMessages.getString("20010046"),
                                                  IDLMessages.getString("20010047"), IDLMessages.getString("20010048"),
                                                  IDLMessages.getString("20010049"), IDLMessages.getString("20010050")};

    /**
     * -1 means no line number was given.
     */
    private int lineNumber = -1;
    private int errorNumber = 0;
    private int errorClass = JAVAPARSER_CLASS;
    private String errorText = null;
    /**
     * Always null, so toString always uses the class, number and text format.
     */
    private final Exception exception = null;
    private IDLNode idlNode;

    /**
     * ParserException with a plain message.
     *
     * @param s error-text
     */
    public ParserException(String s) {
        super(s);
        this.errorText = s;
    }

    /**
     * ParserException with errornumber only
     *
     * @param errornumber error number for the parser exception
     * @param lineno      linenumber where the exception occurred
     */
    public ParserException(int errornumber, int lineno) {
        // Uses the String-array constructor, so the text comes from the ".explanation" and
        // ".action" message keys, both looked up with null parameters.
        this(errornumber, null, null, null, lineno);
    }

    /**
     * Constructor with error number and more info.
     *
     * @param errornumber number of the exception
     * @param moreInfo    additional infoString
     * @param lineno      linenumber where the exception occurred
     */
    public ParserException(int errornumber, String moreInfo, int lineno) {
        // Defaults the error class to the parser class, 2001.
        this(JAVAPARSER_CLASS, errornumber, moreInfo, lineno);
    }

    /**
     * ParserException with text as parameter.
     *
     * @param errortext the error text to set
     * @param lineno    line number where the exception occurred
     */
    public ParserException(String errortext, int lineno) {
        // Leaves errorNumber at 0, so toString gives "2001 0000 " plus the text.
        this.lineNumber = lineno;
        this.errorText = errortext;
    }

    /**
     * ParserException with errorclass and error number.
     *
     * @param errorclass  the class of the exception
     * @param errornumber the number of the exception
     * @param lineno      the line number when exception occurred
     */
    ParserException(int errorclass, int errornumber, int lineno) {
        this(errorclass, errornumber, null, lineno);
    }

    /**
     * ParserException with error class, error number and more info-String.
     *
     * @param errorclass  the class of the exception
     * @param errornumber the number of the exception
     * @param moreInfo    additional info String
     * @param lineno      the line number where the exception occurred
     */
    public ParserException(int errorclass, int errornumber, String moreInfo, int lineno) {
        this.lineNumber = lineno;
        this.errorClass = errorclass;

        this.errorNumber = errornumber;
        // Numbers outside the message table, or at 0 or 17 to 19, give null text.
        this.errorText = resolveErrorNumber(errorNumber);

        if (moreInfo != null) {
            // moreInfo is appended with no separator.
            this.errorText += moreInfo;
        }
    }

    /**
     * Constructor which accepts a array of Strings as parameters for the message.
     * @param errorType
     * @param explanationParameters
     * @param actionParameters
     * @param example
     * @param lineNo
     */
    public ParserException(int errorType, String[] explanationParameters, String[] actionParameters, String example, int lineNo) {
        // Key built by concatenation. Two-digit numbers match the table keys, for example 32 gives
        // "20010032"; a one-digit number gives a seven-character key.
        String messageKey = "200100" + errorType;
        String explanation = IDLMessages.get(messageKey + ".explanation", explanationParameters);
        String action = IDLMessages.get(messageKey + ".action", actionParameters);

        this.lineNumber = lineNo;
        this.errorClass = JAVAPARSER_CLASS;
        this.errorNumber = errorType;
        // Three parts separated by newlines: base message, explanation and action; the example is
        // added as a fourth line when present.
        this.errorText = resolveErrorNumber(errorNumber) + "\n" + explanation + "\n" + action;
        if (example != null) {
            this.errorText += "\n" + example;
        }
    }

    private String resolveErrorNumber(int number) {

        String errortext = null;

        // The range check keeps out-of-range numbers from throwing ArrayIndexOutOfBoundsException.
        if ((number >= 0) && (number < errorMessages.length)) {
            errortext = errorMessages[number];
        }

        return errortext;
    }

    /**
     * Getter for the attribute line number.
     *
     * @return the line number
     */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
     * Getter for the attribute message.
     *
     * @return the exceptions message
     */
    @Override
    public String getMessage() {

        // Returns the same formatted text as toString, so any text passed to super is not part of
        // the message.
        return toString();
    }

    /**
     * Getter for the attribute error number.
     *
     * @return the exceptions number
     */
    public int getErrorNumber() {
        return this.errorNumber;
    }

    private String getErrorClassAsString() {

        StringBuffer result = new StringBuffer("" + this.errorClass);

        // Left-pads to four digits, for example 2001 stays "2001" and 49 becomes "0049". Longer
        // values are left as they are.
        while (result.length() < 4) {
            result.insert(0, "0");
        }

        return result.toString();
    }

    private String getErrorNumberAsString() {

        StringBuffer result = new StringBuffer("" + this.errorNumber);

        while (result.length() < 4) {
            result.insert(0, "0");
        }

        return result.toString();
    }

    @Override
    public String toString() {

        String errorMessage;

        if (exception != null) {
            errorMessage = exception.toString();
        } else {
            // Format "CCCC NNNN text", for example "2001 0049 " followed by the message.
            errorMessage = getErrorClassAsString() + " " + getErrorNumberAsString() + " " + errorText;
        }

        return errorMessage;
    }

    /**
     * @return the idlNode
     */
    public IDLNode getIdlNode() {
        return idlNode;
    }

    /**
     * @param idlNode the idlNode to set
     */
    protected void setIdlNode(IDLNode idlNode) {
        this.idlNode = idlNode;
    }

}

// class ParserException
