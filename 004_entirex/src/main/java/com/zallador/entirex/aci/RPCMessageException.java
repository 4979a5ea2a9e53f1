package com.zallador.entirex.aci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Another exception class, parallel to ACIException.
 * Normally does not really occur in the API unless there is really serious
 * trouble with the RPC part of the ACI message.
 */
public class RPCMessageException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int rpcProtocolError;  /* ACI/RPC error code package */
    private final int rpcUserError;      /* ACI/RPC error code user */
    /**
     * Always zero: the getter is static and no Natural error line is stored per instance.
     */
    private static final int NATURAL_ERROR_LINE=0;
    private String naturalErrorStatus;
    private String naturalErrorProgramName;
    private String naturalErrorSubroutineLevel;
    private String naturalErrorObjectType;
    private String naturalErrorText;

    private String errorMessage       = "";        /* General error message */
    /**
     * Defaults to empty so the two shorter constructors, which never set the detail, make toString
     * append nothing instead of the text "null".
     */
    private String errorMessageDetail = "";        /* Detail error message */

    /**
     * Error class indicating an RPC protocol error.
     */
    public static final String ERROR_CLASS_RPC_PROTOCOL = "1001";
    /**
     * Error code for an internal error. 
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 7;
    /**
     * Error code for an invalid string buffer. 
     */
    public static final int ERROR_CODE_INVALID_STRING_BUFFER = 26;
    /**
     * Error code for the situation that a change password request is not supported.
     */
    public static final int ERROR_CODE_CHANGE_PASSWORD_NOT_SUPPORTED = 43;

    private static final String ERROR_CODE = "0000";
    private static final String BUNDLE_NAME = "com.zallador.entirex.aci.RPCErrors"; //$NON-NLS-1$
    private static ResourceBundle resourceBundle;

    /**
     * Constructs an RPCMessageException with the specified error code and general error message.
     * @param rpcProtocolError the error code, see RPCErrors
     * @param errorMessage the general error message as a string 
     */
    public RPCMessageException(int rpcProtocolError, String errorMessage) {
        // A protocol error built this way reports zero from getRPCUserError.
        this(rpcProtocolError, 0, errorMessage);
    }

    /**
     * Constructs an RPCMessageException with the specified error code and general error message.
     * @param rpcProtocolError the error code, see RPCErrors
     * @param rpcUserError the error code from RPC protocol
     * @param errorMessage add'l error message
     */
    public RPCMessageException(int rpcProtocolError, int rpcUserError, String errorMessage) {
        // Only the general message becomes getMessage(); the detail is reachable only through
        // getErrorMessageDetail and toString.
        super(errorMessage);
        this.rpcProtocolError = rpcProtocolError;
        this.rpcUserError = rpcUserError;
        this.errorMessage = errorMessage;
    }



    /**
     * Constructs an RPCMessageException with the specified error code and general error message. 
     * @param rpcProtocolError the error code, see RPCErrors
     * @param rpcUserError the error code from RPC protocol
     * @param errorMessage the general error message as a string 
     * @param errorMessageDetail the error message from RPC protocol
     */
    public RPCMessageException(int rpcProtocolError,
                               int rpcUserError,
                               String errorMessage,
                               String errorMessageDetail) {
        // Delegates with no cause, so getCause() returns null.
        this(rpcProtocolError, rpcUserError, errorMessage, errorMessageDetail, null);
    }



    /**
     * Constructs an RPCMessageException with the specified error code and general error message.
     * @param rpcProtocolError The error code, see RPCErrors
     * @param rpcUserError The error code from RPC protocol
     * @param errorMessage The general error message as a string 
     * @param errorMessageDetail The error message from RPC protocol
     * @param cause Cause for this RPCMessageException
     */
    public RPCMessageException(int rpcProtocolError,
                               int rpcUserError,
                               String errorMessage,
                               String errorMessageDetail,
                               Exception cause) {
        super(errorMessage, cause);
        this.rpcProtocolError = rpcProtocolError;
        this.rpcUserError = rpcUserError;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
    }


    /**
     * Returns a string representation of an <code>RPCMessageException</code>,
     * containing the error code and error detail message.
     * @return the string representation of this exception
     */
    @Override
    public String toString() {
        String s="RPC protocol error ";
        // Code zero prints only the detail and drops the general message, e.g. detail "timeout"
        // gives "RPC protocol error timeout".
        if (rpcProtocolError == 0) {
            s += errorMessageDetail;
        } else {
            if (errorMessage == null) {
                s += rpcProtocolError+": "+errorMessageDetail;
            } else {
                // Message and detail are joined with no separator, so any spacing must come from
                // the detail: code 7, "Internal error" and " in parser" give "RPC protocol error
                // 7: Internal error in parser".
                s += rpcProtocolError+": "+errorMessage+errorMessageDetail;
            }
        }
        return s;
    }

    /**
     * Returns the error number of an RPC Exception
     * @return int RPC error number
     */
    public int getRPCProtocolError() {
        return rpcProtocolError;
    }
    /**
     * Returns RPC error user code.
     * @return RPC user error code
     */
    public int getRPCUserError(){
       return rpcUserError;
    }
    /**
     * Returns Natural error line
     * @return Integer Natural error line
     */
    public static int getNaturalErrorLine(){
       return NATURAL_ERROR_LINE;
    }
    /**
     * Returns Natural error status
     * @return String Natural error status
     */
    public String getNaturalErrorStatus(){
       return naturalErrorStatus;
    }
    /**
     * Returns Natural error program name
     * @return String Natural error program name
     */
    public String getNaturalErrorProgramName(){
       return naturalErrorProgramName;
    }
    /**
     * Returns Natural error sub routine level
     * @return String Natural error sub routine level
     */
    public String getNaturalErrorSubroutineLevel(){
       return naturalErrorSubroutineLevel;
    }
    /**
     * Returns Natural error object type
     * @return String Natural error object type
     */
    public String getNaturalErrorObjectType(){
       return naturalErrorObjectType;
    }
    /**
     * Returns Natural dynamic error text
     * @return String Natural error text
     */
    public String getNaturalErrorText(){
       return naturalErrorText;
    }
    /**
     * Returns ACI error message which corresponds to the error class. 
     * @return international error message
     */
    public String getErrorMessage(){
       return errorMessage;
    }
    /**
     * Returns human readable detail message.
     * @return detail message
     */
    public String getErrorMessageDetail(){
       return errorMessageDetail;
    }
    /**
     * Returns the error class of an RPC Exception
     * @return String RPC protocol error class
     */
    public static String getErrorClass(){
       return ERROR_CLASS_RPC_PROTOCOL;
    }
    /**
     * Returns RPC error codes and error subcodes.
     * @return error code and error subcodes
     */
    public String getErrorCode() {
        // Left-pads to four digits by prefixing four zeros and keeping the last four characters: 7
        // gives "0007", 43 gives "0043". Codes above 9999 lose their leading digits, e.g. 12345
        // gives "2345".
        String s = ERROR_CODE + rpcProtocolError;
        return s.substring(s.length() - 4);
    }

    /**
     * Returns the localized message string associated with a specific protocol error code.
     * @param errorNumber the RPC protocol error code 
     * @return String the protocol error text
     */
    public static String getString(int errorNumber) {
        // Same lookup without a MessageFormat pass, so braces and quotes in the bundle text come
        // back unchanged.
        return getString(errorNumber, null);
    }

    /**
     * Returns the localized message string associated with a specific protocol error code,
     * with additional message arguments.
     * @param errorNumber the RPC error code
     * @param messageArguments additional arguments for formatting the message text using
     *        java.text.MessageFormat
     * @return String the protocol error text
     */
    public static String getString(int errorNumber, String[] messageArguments) {
        String sMessage;

        try {
            // The bundle is loaded on first use and cached in a static field for every later call.
            // The FORMAT_PROPERTIES control limits the search to .properties files, so a
            // class-based bundle of the same name is ignored.
            if (RPCMessageException.resourceBundle == null) {
                RPCMessageException.resourceBundle = ResourceBundle.getBundle(RPCMessageException.BUNDLE_NAME,
                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            }
        } catch (MissingResourceException mrEx) {
            sMessage = "RPCMessageException, error code " + errorNumber;
        }
        try {
           // A failed load leaves the field null, so this branch supplies the fallback text and
           // the next call tries loading again.
           if (RPCMessageException.resourceBundle != null) {
                // Keys are the plain decimal code, e.g. "26" for ERROR_CODE_INVALID_STRING_BUFFER.
                sMessage = RPCMessageException.resourceBundle.getString(Integer.toString(errorNumber));
               if (messageArguments != null) {
                   // Arguments fill {0}, {1} and so on in order; surplus arguments are ignored and
                   // a placeholder without an argument stays as written.
                   sMessage = MessageFormat.format(sMessage, (Object[]) messageArguments);
               }
           } else {
               sMessage = "RPCMessageException, error code " + errorNumber;
           }
        } catch (MissingResourceException mrEx) {
           // A loaded bundle without this code yields "Unknown error code N" rather than an
           // exception.
           sMessage = "Unknown error code " + errorNumber;
        }
        return sMessage;
    }
}
