package com.zallador.entirex.tools;

/**
 * The Class ExxTraceException.
 */
public class ExxTraceException extends Exception
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The Constant errorPrefix. */
    private final static String errorPrefix = "EntireXTrace Error: ";

    /** The error number. */
    private int errorNumber = 0;

    /** The error text. */
    private String errorText = null;
    
    /** The Constant E_NO_ACCESS_TO_SYSTEM. */
    // List of errors 
    public  final static int E_NO_ACCESS_TO_SYSTEM = 1;
    
    /** The Constant E_CANT_SAVE_RESULT. */
    public  final static int E_CANT_SAVE_RESULT    = 2;
    
    /** The Constant E_CANT_LOAD_DLL. */
    public  final static int E_CANT_LOAD_DLL       = 3;
    
    /** The Constant E_WRONG_DLL_LOADED. */
    public  final static int E_WRONG_DLL_LOADED    = 4;

    /**
     * Instantiates a new EntireXTrace exception.
     * 
     * @param s the s
     */
    // Constructs the class
    public ExxTraceException(String s)
    {
        // Only this constructor passes a message to super; the numbered ones store theirs in
        // errorText, which getMessage returns.
        super(errorPrefix + s);
    }

    /**
     * Instantiates a new EntireXTrace exception.
     * 
     * @param errornumber The error number
     */
    // Constructs the class
    public ExxTraceException(int errornumber)
    {
        this(errornumber, null);
    }

    /**
     * Instantiates a new EntireXTrace exception.
     * 
     * @param errornumber The error number
     * @param moreInfo More information
     */
    // Constructs the class
    public ExxTraceException(int errornumber, String moreInfo)
    {
        errorNumber = errornumber;
        // Numbers outside the errorMessages range, and slots holding null, give the text "null"
        // after the prefix.
        errorText = errorPrefix + resolveErrorNumber(errorNumber);
        if (moreInfo != null)
            errorText += ": " + moreInfo;
    }

    /**
     * Resolve error number.
     * 
     * @param number The number 
     * @return The error text
     */
    private String resolveErrorNumber(int number)
    {
        String errortext = null;
        // Index 0 and the last three slots are null, so only numbers 1 to 4 have a message.
        if ((number >= 0) && (number < errorMessages.length))
            errortext = errorMessages[number];
        return errortext;
    }

    /**
     * Gets the error message.
     * 
     * @return The message
     */
    @Override
    public String getMessage()
    {
        return (errorText != null) ? errorText : super.getMessage();
    }

    /**
     * Casts a EntireXTrace exception to a string.
     *
     * @return String The string 
     */
    @Override
    public String toString()
    {
        return this.getMessage();
    }

    /** The Constant errorMessages. */
    private final static String[] errorMessages = { 
        null, 
        "No access to system. ", 
        "Can't save the result, so must diplayed on STDOUT. ", 
        "Can't load System library. ", 
        "No access to System library, please reinstall !", 
        null, 
        null, 
        null };
}
