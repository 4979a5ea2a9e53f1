package com.zallador.entirex.aci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error reported by the broker or by the EntireX Java classes themselves. It carries the error
 * class and the error number, each four digits, as the broker returns them in
 * <code>EC=ccccnnnn</code>, and the error text.
 * <p>
 * Errors found locally have the class 0013; their texts come from the table
 * <code>com/zallador/entirex/aci/BrokerErrors.properties</code>, keyed by the error number, with
 * the parameters filled in with java.text.MessageFormat.
 */
public class BrokerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Error class of the errors found in the EntireX Java classes.
     */
    private static final String LOCAL_ERROR_CLASS = "0013";

    private static final String BUNDLE_NAME = "com.zallador.entirex.aci.BrokerErrors"; //$NON-NLS-1$
    private static ResourceBundle resourceBundle;

    private final String errorClass;
    private final String errorCode;
    private final String errorText;
    private final String[] params;
    private final String errorDetail;

    /**
     * Creates a BrokerException.
     *
     * @param errorClass the error class, four digits
     * @param errorCode the error number, four digits
     * @param errorText the error text
     * @param params the parameters filled into the text, may be null
     * @param errorDetail further detail, may be null
     * @param linkedException the cause, may be null
     */
    public BrokerException(String errorClass, String errorCode, String errorText, String[] params, String errorDetail,
            Exception linkedException) {
        super(errorText, linkedException);
        this.errorClass = errorClass;
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.params = params;
        this.errorDetail = errorDetail;
    }

    /**
     * Throws the local error (class 0013) with the given number.
     *
     * @param code error number, four digits
     * @param params parameters of the error text, may be null
     * @throws BrokerException always
     */
    public static void error(String code, String[] params) throws BrokerException {
        error(code, params, null);
    }

    /**
     * Throws the local error (class 0013) with the given number and cause.
     *
     * @param code error number, four digits
     * @param params parameters of the error text, may be null
     * @param cause the exception that led to the error, may be null
     * @throws BrokerException always
     */
    public static void error(String code, String[] params, Exception cause) throws BrokerException {
        throw new BrokerException(LOCAL_ERROR_CLASS, code, getText(code, params), params, null, cause);
    }

    /**
     * Returns the text of a local error.
     *
     * @param code error number, four digits
     * @param params parameters of the text, may be null
     * @return the text from the table, or a text naming the number if the table has none
     */
    static synchronized String getText(String code, String[] params) {
        String text = null;
        try {
            if (resourceBundle == null) {
                resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME,
                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            }
            text = resourceBundle.getString(code);
        } catch (MissingResourceException e) {
            // no text for this number
        }
        if (text == null) {
            StringBuilder sb = new StringBuilder("No text for error ").append(LOCAL_ERROR_CLASS).append(code);
            if (params != null && params.length > 0) {
                sb.append(": ").append(String.join(", ", params));
            }
            return sb.toString();
        }
        return params == null ? text : MessageFormat.format(text, (Object[]) params);
    }

    public int getErrorClass() {
        return toInt(errorClass);
    }

    public String getErrorClassString() {
        return errorClass;
    }

    public int getErrorCode() {
        return toInt(errorCode);
    }

    public String getErrorCodeString() {
        return errorCode;
    }

    /**
     * @return the error text
     */
    public String getErrorInfo() {
        return errorText;
    }

    /**
     * @return the detail given on creation, otherwise the error text
     */
    public String getErrorDetail() {
        return errorDetail != null ? errorDetail : errorText;
    }

    public String[] getParams() {
        return params;
    }

    /**
     * @return "Broker Error cccc nnnn: text"
     */
    @Override
    public String toString() {
        return "Broker Error " + errorClass + ' ' + errorCode + ": " + errorText;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
