package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

/**
 * Thrown by the XML wrapper classes. Instances of this class encapsulate SAX,
 * Broker and other exceptions.
 */
public class XMLException extends Exception {
    /**
     * This is an internal serial version UID, it makes sure that the serialized
     * nodes are read back without an exception.
     */
    private static final long serialVersionUID = 1;

    /** Exception class of the XML runtime */
    public static final int XMLRUNTIME_CLASS = 2000;

    /** Bundle that holds the error messages */
    private static ResourceBundle bundle = null;

    /** Original error number/exception class number. */
    private int errorNumber = 0;

    /** Error class (default: XML runtime) */
    private int errorClass = XMLRUNTIME_CLASS;

    /** Message text that belongs to the message id. */
    private String errorText = null;

    /** Original exception or JBroker exception */
    private Exception wrappedException = null;

    /** Additional information as key/value pairs. */
    private HashMap<String, String> parameterList1 = null;

    /** Stack trace of the first wrapped exception as string. */
    private String printStackTrace1 = null;

    /** Additional information of the cause as key/value pairs. */
    private HashMap<String, String> parameterList2 = null;

    /** Stack trace of the second wrapped exception as string. */
    private String printStackTrace2 = null;

    /** Connect to Broker failed */
    protected static final int E_EXTERNAL_BROKER_EXCEPTION = 1;

    /** The XML Parser Xerces thrown an Exception. */
    protected static final int E_EXTERNAL_PARSER_EXCEPTION = 3;

    /** An IO Exception was thrown, see wrapped Exception */
    protected static final int E_JAVA_IO_EXCEPTION = 4;

    /** An unknown exception was thrown, see wrapped Exception */
    protected static final int E_UNKNOWN_EXCEPTION = 5;

    /** The SOAP root elements does not exist. */
    protected static final int E_INVALID_SOAP_DOC = 6;

    /** XML-Document is invalid, see wrapped Exception */
    protected static final int E_INVALID_XML_DOC = 7;

    /** Parser can not be found. */
    protected static final int E_PARSER_NOT_FOUND = 21;

    /** Invalid path specification */
    protected static final int E_MAPPING_INVALID_PATH = 25;

    /** Error at mapping item */
    protected static final int E_MAPPING_ITEM_FAILED = 26;

    /** Error while parsing path item. */
    protected static final int E_MAPPING_PATH_ERROR = 27;

    /** Value type conversion failed */
    protected static final int E_VALUE_MAPPING_FAILED = 31;

    /** XML configuration file is invalid. */
    protected static final int E_INVALID_CONFIG_FILE = 43;

    /** No parser loaded in the servlet. */
    protected static final int E_SERVLET_NO_PARSER_LOADED = 45;

    /** Invalid base64 format. */
    protected static final int E_INVALID_BASE64_FORMAT = 60;

    /** Parser factory can not be found. */
    protected static final int E_PARSERFACTORY_NOT_FOUND = 62;

    /**
     * Number of items in the array are not that large as announced before
     */
    protected static final int E_MARSHAL_NUMBER_OF_ARRAYITEMS = 64;

    /** Inconsitency Error of repository data */
    protected static final int E_REPOSITORY_INCONSISTENCE_DATA = 70;

    /** The SOAP version of sender and message does not match. */
    protected static final int E_VERSION_MISMATCH = 72;

    /** A parameter was not initialized before */
    protected static final int E_PARAMETER_NOT_SET = 75;

    /** The document does not belongs to the mapping. */
    protected static final int E_UNKNOWN_DOCUMENT = 77;

    /** Wrapper file is invalid. */
    protected static final int E_INVALID_XMMFILE = 78;

    /** Sending the message failed */
    protected static final int E_TRANSPORT_FAILED = 79;

    /** Creating of XML document failed. */
    protected static final int E_DOCUMENT_WRITER = 80;

    /** Transport medium not supported. */
    protected static final int E_UNSUPPORTED_TRANSPORT_MEDIUM = 81;

    /** Mapping for program does not exist. */
    protected static final int E_UNKNOWN_PROGRAM = 82;

    /** Mapping for data type does not exist. */
    protected static final int E_UNKNOWN_DATATYPE = 84;

    /** CreateFaultMessage failed. */
    protected static final int E_GET_FAULT_DOCUMENT = 86;

    /** Internal error */
    protected static final int E_INTERNAL_ERROR = 87;

    /** Illegal value for datatype */
    protected static final int E_ILLEGAL_DATA_VALUE = 88;

    /** Wrong datatype part. */
    protected static final int E_DATETIME_FORMAT = 89;

    /** The syntax of the mapping file is not correct */
    protected static final int E_MAPPINGFILE_SYNTAX = 100;

    /** One of the elements in the mapping file does not exist. */
    protected static final int E_MAPPINGFILE_INVALID = 101;

    /** The mapping file is from an other XML wrapper version. */
    protected static final int E_MAPPINGFILE_VERSION = 102;

    /**
     * The name of the class and literal begins with the same characters, but
     * are not identical, one of the names of the elements in the corresponding
     * XML statement differs in upper or lower case.
     */
    protected static final int E_MAPPINGFILE_CONFLICT = 103;

    /**
     * The mapping file contains a coded value table. The current XML wrapper
     * implementation does not support Java proxy classes for XML with coded
     * value mappings.
     */
    protected static final int E_MAPPINGFILE_FOUND_CVM = 104;

    /** Error in configuration */
    protected static final int E_CONFIGURATION = 110;

    /** SOAP specification error version 1.1 */
    protected static final int E_SOAP11_SPECIFICATION = 120;

    /** SOAP specification error version 1.2 */
    protected static final int E_SOAP12_SPECIFICATION = 130;

    /** An user exception has been sent from server. */
    protected static final int E_USER_SERVER_EXCEPTION = 200;

    /** Synchron call expected, but document was asynchron. */
    protected static final int E_XI_ASYNCHRON = 250;

    /** Invalid HTTP header for gateway mode */
    protected static final int E_INVALID_HTTP_MESSAGE = 140;

    /** Invalid message for gateway call. */
    protected static final int E_INVALID_MESSAGE = 141;

    /**
     * Constructs an XMLException with a message.
     * 
     * @param errormessage
     */
    protected XMLException(String errormessage) {
        super(errormessage);
    }

    /**
     * Constructs an XMLException with an exception parameter.
     * 
     * @param original
     *            Original exception to wrap in an XMLException.
     */
    protected XMLException(Exception original) {
        // The cause is passed to super, so getCause returns it as well as getException.
        super(original);
        // Order matters only if one exception type extends another; the first matching branch
        // picks the error number, and anything unmatched becomes an internal error.
        if (original instanceof IOException) {
            errorNumber = E_JAVA_IO_EXCEPTION;
            errorClass = XMLRUNTIME_CLASS;
        } else if (original instanceof SAXException
                || original instanceof XMLStreamException) {
            // A reader's own XMLException reaches here inside a SAXException: the document does
            // not belong to the mapping. Any other is a parser error.
            errorNumber = original.getCause() instanceof XMLException ? E_UNKNOWN_DOCUMENT : E_INVALID_XML_DOC;
            errorClass = XMLRUNTIME_CLASS;
        } else if (original instanceof BrokerException
                || original instanceof RPCMessageException) {
            errorNumber = E_EXTERNAL_BROKER_EXCEPTION;
            errorClass = XMLRUNTIME_CLASS;
        } else {
            errorNumber = E_INTERNAL_ERROR;
            errorClass = XMLRUNTIME_CLASS;
        }
        wrappedException = original;
    }

    /**
     * Constructs an XMLException with an exception parameter.
     * 
     * @param errornumber
     *            Error Number
     * @param original
     *            Original exception to wrap in an XMLException.
     */
    XMLException(int errornumber, Exception original) {
        // Unlike the other wrapping constructor, nothing is passed to super, so getCause stays
        // null; the wrapped exception is reachable only through getException.
        this.errorNumber = errornumber;
        this.errorClass = XMLRUNTIME_CLASS;
        wrappedException = original;
    }

    /**
     * Constructs an XMLException with an exception parameter.
     * 
     * @param errornumber
     *            Error Number
     * @param original
     *            Original exception to wrap in an XMLException.
     */
    XMLException(int errornumber, FactoryConfigurationError original) {
        this.errorClass = XMLRUNTIME_CLASS;
        this.errorNumber = errornumber;
        // Only the exception nested inside the error is kept; if the error carries none,
        // wrappedException is null and toString prints no "Caused by" part.
        wrappedException = original.getException();
    }

    /**
     * Constructs an XMLException with an error id.
     * 
     * @param errornumber
     *            Error number to identify the error entry in the properties
     *            file.
     */
    protected XMLException(int errornumber) {
        // The cast picks the String overload, which resolves the text eagerly and adds no "Reason"
        // entry for null.
        this(errornumber, (String) null);
    }

    /**
     * Constructs an XMLException with an error id. The parameterlist is inserted
     * into the message text.
     * 
     * @param errornumber
     *            Error number to identify the error entry in the properties
     *            file.
     * @param parameterList
     *            Additional information
     */
    protected XMLException(int errornumber, String parameterList[]) {
        // The bundle is loaded lazily and shared by all instances; it stays null if loading
        // failed.
        if (bundle == null) {
            loadBundle();
        }
        this.errorClass = XMLRUNTIME_CLASS;
        errorNumber = errornumber;
        String err = getErrorNumberAsString();
        // Null parameters are shown as "<null>" so MessageFormat prints a marker instead of the
        // word null; a null array leaves the placeholders unfilled.
        String noNullParams[] = null;
        if (parameterList != null) {
            noNullParams = new String[parameterList.length];
            for (int i = 0; i < parameterList.length; i++) {
                if (parameterList[i] == null) {
                    noNullParams[i] = "<null>";
                } else {
                    noNullParams[i] = parameterList[i];
                }
            }
        }
        try {
            // The error number is padded to four digits, so error 7 is looked up under key "0007".
            errorText = MessageFormat.format(bundle.getString(err),
                    (Object[]) noNullParams);
        } catch (MissingResourceException e) {
            errorText = "Error " + err + " not defined in resource XMLWrapperErrors";
        } catch (NullPointerException e) {
            errorText = "Error " + err;
        }
    }

    /**
     * Constructs an XMLException with an error id. The parameter is handled as only parameter
     * in addInformation method. Intercepts null values.
     * 
     * @param errornumber Error Id from this class.
     * @param info Additional information
     */
    protected XMLException(int errornumber, String info) {
        this.errorClass = XMLRUNTIME_CLASS;
        this.errorNumber = errornumber;
        // This throws MissingResourceException if the bundle has no entry for the number, since no
        // fallback is caught here.
        resolveErrorNumber();
        if (info != null) {
            addInformation("Reason", info);
        }
    }

    /**
     * Constructs an XMLException with error class and number.
     * @param eclass Error class
     * @param code Error code
     * @param message Message
     * @param cause Original exception
     */
    protected XMLException(String eclass, String code, String message, Throwable cause) {
        super(message, cause);
        // The text is fixed here, so getErrorText never consults the bundle for these instances.
        this.errorText = "Error " + eclass + ' ' + code + ": " + message;
        try {
            // A non-numeric class or code keeps the default (XMLRUNTIME_CLASS or 0) while the text
            // still shows the original string.
            this.errorClass = Integer.parseInt(eclass);
        } catch (NumberFormatException e) {
        }
        try {
            this.errorNumber = Integer.parseInt(code);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Identifies the contained error code and resolves it to a message.
     */
    private void resolveErrorNumber() {
        if (bundle == null) {
            loadBundle();
        }
        if (bundle != null) {
            errorText = bundle.getString(getErrorNumberAsString());
        }
    }

    /**
     * Resolves an error number to an error text. If a error text can not be found, an empty
     * string is returned.
     * 
     * @return Error text.
     */
    public String getErrorText() {
        // Falls back to a bundle lookup when no text was resolved in the constructor, for example
        // for wrapping constructors.
        return (errorText == null) ? getErrorText1() : errorText;
    }

    /**
     * @return is the error text of the buffer
     */
    String getErrorText1() {
        String errortext = null;
        if (bundle == null) {
            loadBundle();
        }

        if (bundle != null) {
            // A missing key throws MissingResourceException rather than returning null, so the
            // empty-string fallback covers only an unloaded bundle.
            errortext = bundle.getString(getErrorNumberAsString());
        }
        return (errortext == null) ? "" : errortext;
    }

    /**
     * Returns the
     * <UL>
     * <li>toString()</li>
     * <li>wrappedBrokerException.toString()</li>
     * </UL>
     * 
     * @return Error text
     */
    final String getEntireXErrorText() {
        String errortext = null;

        // Wrapped exceptions of other types fall back to this exception's own text, unlike
        // getEntireXErrorClass and getEntireXErrorCode, which then return null.
        if (wrappedException == null) {
            errortext = toString();
        } else if (wrappedException instanceof BrokerException) {
            errortext = ((BrokerException) wrappedException).toString();
        } else if (wrappedException instanceof XMLException) {
            errortext = ((XMLException) wrappedException).toString();
        } else {
            errortext = toString();
        }

        return errortext;
    }

    /**
     * @return error class as string, null for other wrapped exceptions
     */
    final String getEntireXErrorClass() {
        String errorclass = null;

        if (wrappedException == null) {
            errorclass = getErrorClassAsString();
        } else if (wrappedException instanceof BrokerException) { 
            errorclass = ((BrokerException) wrappedException).getErrorClassString();
        } else if (wrappedException instanceof XMLException) {
            errorclass = ((XMLException) wrappedException).getErrorClassAsString();
        }

        return errorclass;
    }

    /**
     * @return error code as string, null for other wrapped exceptions
     */
    final String getEntireXErrorCode() {
        String errorcode = null;

        if (wrappedException == null) {
            errorcode = getErrorNumberAsString();
        } else if (wrappedException instanceof BrokerException) {
            errorcode = ((BrokerException) wrappedException).getErrorCodeString();
        } else if (wrappedException instanceof XMLException) {
            errorcode = ((XMLException) wrappedException).getErrorNumberAsString();
        }
        return errorcode;
    }

    /**
     * @return is the error text of the buffer
     */
    String getErrorText2() {
        String errortext = null;
        if (bundle == null) {
            loadBundle();
        }

        if (bundle != null && wrappedException != null) {
            if (wrappedException instanceof BrokerException) {
                // Broker exceptions contribute their message, other XML exceptions their resolved
                // text, and all remaining types their full toString.
                errortext = wrappedException.getMessage();
            } else if (wrappedException instanceof XMLException) {
                errortext = ((XMLException) wrappedException).getErrorText();
            } else {
                errortext = wrappedException.toString();
            }
        }
        return (errortext == null) ? "" : errortext;
    }

    /**
     * Returns the message id.
     * 
     * @return Message id
     */
    public int getErrorCode() {
        return errorNumber;
    }

    /**
     * @return Message id
     */
    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * @return Error number as string with leading zeros.
     */
    final String getErrorNumberAsString() {
        String s = Integer.toString(errorNumber);
        // Pads to at least four digits: 87 becomes "0087", while 2000 is left unchanged.
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Returns the error class number.
     * 
     * @return Error class
     */
    public int getErrorClass() {
        return errorClass;
    }

    /**
     * Returns the error class as a string.
     * 
     * @return Error class number as string with leading zeros
     */
    final String getErrorClassAsString() {
        String s = Integer.toString(errorClass);
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Returns the exception message.
     * 
     * @return Error message string
     */
    @Override
    public String getMessage() {
        // getMessage is routed through toString, so it includes the prefix, class, number,
        // parameters and cause.
        return toString();
    }

    /**
     * Returns the exception which is encapsulated within this XMLException.
     * 
     * @return Wrapped Exception.
     */
    public Exception getException() {
        return wrappedException;
    }

    /**
     * Returns the entire exception as string.
     * 
     * @return Error message string
     */
    @Override
    public String toString() {
        StringBuffer errorMessage = new StringBuffer();

        if (bundle == null) {
            loadBundle();
        }

        if (bundle != null) {
            // Key "0000" holds the prefix that starts every message; it is written only when the
            // bundle is loaded.
            errorMessage.append(bundle.getString("0000"));
            errorMessage.append(' ');
        } else {
            Dump.log("XMLException: Loading error messages failed.");
        }

        // Class and number appear only for the XML runtime class; other classes rely on the error
        // text, which already names them.
        if (errorClass == XMLRUNTIME_CLASS) {
            errorMessage.append(getErrorClassAsString());
            errorMessage.append(' ');
            errorMessage.append(getErrorNumberAsString());
            errorMessage.append(' ');
        }
        errorMessage.append(getErrorText());

        if (parameterList1 != null && !parameterList1.isEmpty()) {
            errorMessage.append(" (");
            // HashMap gives no fixed order, so the order of the parameters in the message can
            // vary.
            Iterator<Map.Entry<String, String>> parms = parameterList1.entrySet().iterator();
            boolean firstParameter = true;
            while (parms.hasNext()) {
                if (!firstParameter) {
                    errorMessage.append(',');
                }
                Map.Entry<String, String> entry = parms.next();
                errorMessage.append(entry.getKey());
                errorMessage.append(':');
                errorMessage.append(entry.getValue());
                if (firstParameter) {
                    firstParameter = false;
                }
            }
            errorMessage.append(')');
        }

        if (wrappedException != null) {
            errorMessage.append(" Caused by:");
            // Only parameterList2 details the cause; it is printed only when a wrapped exception
            // exists.
            errorMessage.append(getErrorText2());

            if (parameterList2 != null && !parameterList2.isEmpty()) {
                errorMessage.append(" (");
                Iterator<Map.Entry<String, String>> parms = parameterList2.entrySet().iterator();
                boolean firstParameter = true;
                while (parms.hasNext()) {
                    if (!firstParameter) {
                        errorMessage.append(',');
                    }
                    Map.Entry<String, String> entry = parms.next();
                    errorMessage.append(entry.getKey());
                    errorMessage.append(':');
                    errorMessage.append(entry.getValue());
                    if (firstParameter) {
                        firstParameter = false;
                    }
                }
                errorMessage.append(')');
            }
        }
        return errorMessage.toString();
    }

    /**
     * Returns all information about the exception as a string.
     * 
     * @return the entire information about this exception as a String
     */
    protected String getInfo() {
        StringBuffer s = new StringBuffer();

        if (parameterList1 != null && !parameterList1.isEmpty()) {
            s.append(" (");
            Iterator<Map.Entry<String, String>> parms = parameterList1.entrySet().iterator();
            while (parms.hasNext()) {
                Map.Entry<String, String> entry = parms.next();
                s.append(entry.getKey());
                s.append(':');
                s.append(entry.getValue());
                // Each pair is followed by a comma, including the last, unlike the format used in
                // toString.
                s.append(',');
            }
            s.append(')');
        }

        if (wrappedException != null) {
            // Calling getMessage on a wrapped XMLException gives its full toString, so nested
            // causes appear inline.
            String wrappedInfo = wrappedException.getMessage();
            if (wrappedInfo != null) {
                s.append(" Caused by:");
                s.append(wrappedInfo);
            }
        }
        return s.toString();
    }

    /**
     * Loads the bundle XMLWrapperErrors.properties.
     */
    private static synchronized void loadBundle() {
        // Load messages
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle(
                                    "com.zallador.entirex.xml.rt.XMLWrapperErrors");
            } catch (MissingResourceException e) {
                // A failed load is only traced; later calls retry because bundle stays null.
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(Trace.CP2, 5, 26, 8, "Can not load bundle 'XMLWrapperErrors'.");
                }
            }
        }
    }

    /**
     * @return Field and value of additional information as string.
     */
    String[][] getAdditionalInfo() {
        String[][] result = null;

        if (parameterList1 != null && parameterList1.size() > 0) {
            int size = parameterList1.size();
            // Returns null rather than an empty array when no information was added.
            result = new String[size][2];
            int index = 0;
            Iterator<String> iter = parameterList1.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = parameterList1.get(key);
                result[index][0] = key;
                result[index][1] = value;
                index++;
            }
        }
        return result;
    }

    /**
     * Adds a pair key and value to the additional information field.
     *
     * @param key Name of field.
     * @param value Value of field.
     */
    final void addInformation(String key, String value) {
        if (parameterList1 == null) {
            parameterList1 = new HashMap<String, String>();
        }
        // A repeated key overwrites the earlier value.
        parameterList1.put(key, value);
    }

    /**
     * @return Field and value of additional information as string.
     */
    String[][] getAdditionalInfo2() {
        String[][] result = null;

        // Returns null rather than an empty array when there is no cause information.
        if (parameterList2 != null && !parameterList2.isEmpty()) {
            int size = parameterList2.size();
            result = new String[size][2];
            int index = 0;
            Iterator<Map.Entry<String, String>> parms = parameterList2.entrySet().iterator();
            while (parms.hasNext()) {
                Map.Entry<String, String> entry = parms.next();
                result[index][0] = entry.getKey();
                result[index][1] = entry.getValue();
                index++;
            }
        }

        return result;
    }

    /**
     * Adds a pair key and value to the additional information field.
     *
     * @param key Name of field.
     * @param value Value of field.
     */
    void addInformation2(String key, String value) {
        if (parameterList2 == null) {
            parameterList2 = new HashMap<String, String>();
        }

        parameterList2.put(key, value);
    }

    /**
     * Gets the stack trace of the wrapped first exception.
     * 
     * @return Returns the trace as string.
     */
    String getStackTrace1() {
        return printStackTrace1;
    }

    /**
     * Gets the stack trace of the wrapped second exception.
     * 
     * @return Returns the trace as string.
     */
    String getStackTrace2() {
        return printStackTrace2;
    }

    /**
     * Sets the stack trace of an exception.
     * 
     * @param string
     *            Stack trace
     */
    void setStackTrace1(String string) {
        printStackTrace1 = string;
    }

    /**
     * Sets the stack trace of an exception.
     * 
     * @param string
     *            Stack trace
     */
    void setStackTrace2(String string) {
        printStackTrace2 = string;
    }
}
