package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <h3>Service Deployment Exception</h3>
 * <p>
 * This Exception Class will be throw in the case of an error state while deploying a
 * service.
 * </p>
 */
public class DeploymentException extends Exception
{
    /**
     * Fixed serial version, so instances serialized with this layout stay readable after
     * compatible changes to the class.
     */
    private static final long    serialVersionUID = 1L;

    /**
     * Default classification written as the first four-digit group of toString, for example "2013
     * 0005: ...".
     */
    static final int             ERROR_CLASS      = 2013;
    private static final String  BLANK            = " ";
    private static final String  COLON            = ":";
    private static final String  COMMA            = ",";

    /**
     * Loaded once for the whole class and shared by all instances; it stays null while the
     * resource bundle cannot be found, and every user checks that.
     */
    private static ResourceBundle  bundle  = null;

    private int                    errorClass    = ERROR_CLASS;
    private int                    errorNumber;
    private String                 errorMessage;
    /**
     * Left null until setDetails is called; toString prints no details part while it is null or
     * empty.
     */
    private ArrayList<String>    details;
    /**
     * constant of 0
     */
    static final int             E_DEPLOY_NO_ERROR                  = 0;

    static final int             E_DEPLOY_UNKNOWN_OPERATION         = 1;

    static final int             E_DEPLOY_INVALID_CALL              = 2;

    static final int             E_DEPLOY_PROCESSING_OPERATION      = 3;

    static final int             E_DEPLOY_PERMISSION_DENIED         = 4;

    static final int             E_DEPLOY_NO_WRITE_ACCESS           = 5;

    static final int             E_DEPLOY_NO_READ_ACCESS            = 6;

    static final int             E_DEPLOY_NO_MODIFY_ACCESS          = 7;

    static final int             E_DEPLOY_DECRYPTION_FAILED         = 8;

    static final int             E_DEPLOY_MARSHAL_FAILED            = 9;

    static final int             E_DEPLOY_VALIDATION_FAILED         = 10;

    static final int             E_DEPLOY_NOT_ALLOW                 = 11;

    static final int             E_DEPLOY_XMM_NOT_FOUND             = 12;

    /**
     * No Parameters initializing a DeploymentException (number = 0): <br>
     *
     *
     */
    public DeploymentException()
    {
        // Only loads the bundle; errorNumber stays 0 and the message is looked up later by
        // getErrorMessage.
        if (bundle == null) {
            loadBundle();
        }
    }

    /**
     * @param errornumber 
     */
    public DeploymentException(int errornumber)
    {
        this.errorNumber = errornumber;

        if (bundle == null) {
            loadBundle();
        }
    }

    /**
     * @param errornumber
     * @param arg 
     */
    public DeploymentException(int errornumber, String arg)
    {
        this.errorNumber = errornumber;

        if (bundle == null) {
            loadBundle();
        }

        if (bundle != null) {
            // The bundle key is the error number padded to four digits, so number 5 looks up
            // "0005". getString throws MissingResourceException when that key is absent.
            String message = bundle.getString(getErrorNumberAsString());

            if (message != null) {
                // The single argument fills placeholder {0} of the message pattern.
                this.errorMessage = MessageFormat.format(message, arg);
            }
        }
    }

    /**
     * @param errornumber 
     * @param args 
     */
    public DeploymentException(int errornumber, String[] args)
    {
        this.errorNumber = errornumber;

        if (bundle == null) {
            loadBundle();
        }

        if (bundle != null) {
            String message = bundle.getString(getErrorNumberAsString());

            if (message != null) {
                // The cast passes the array as the varargs list, so args[0] fills {0}, args[1]
                // fills {1}, and so on.
                this.errorMessage = MessageFormat.format(message, (Object[]) args);
            }
        }
    }

    /**
     * Returns the error classification number
     *
     * @return Number of error classification
     * @see #setErrorClass(int)
     */
    public int getErrorClass()
    {
        return errorClass;
    }

    /**
     * Sets the error classification number, e.g. for a special exception
     *
     * @param errorClassValue Number of error classification
     * @see #getErrorClass
     */
    public void setErrorClass(int errorClassValue)
    {
        this.errorClass = errorClassValue;
    }

    /**
     * Returns the error classification as string
     *
     * @return Errorclass as string
     */
    protected String getErrorClassAsString()
    {
        String s = Integer.toString(errorClass);

        // Left-pads with zeros to four digits, for example 13 becomes "0013". Longer numbers are
        // kept whole and negative numbers keep their sign.
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Returns the number of this error
     *
     * @return Error number
     */
    public int getErrorNumber()
    {
        return errorNumber;
    }

    /**
     * Returns the number of this error as a string
     *
     * @return Error number se a string
     */
    protected final String getErrorNumberAsString()
    {
        String s = Integer.toString(errorNumber);

        while (s.length() < 4) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Sets the number of this error
     *
     * @param errorNumberValue Error number
     */
    public void setErrorNumber(int errorNumberValue)
    {
        this.errorNumber = errorNumberValue;
    }

    /**
     * The descripiton text that was send upon exception.
     *
     * @return String Beginning of description text.
     */
    public String getErrorMessage()
    {
        // A message set by a constructor or by setErrorMessage wins; otherwise the text is looked
        // up again on every call.
        if (errorMessage == null)
        {
            // Try to retrieve error text

            // First try to load the resource bundle
            String errortext = null;

            if (bundle == null) {
                loadBundle();
            }

            // If that worked, read the text for the current error number
            if (bundle != null) {
                errortext = bundle.getString(getErrorNumberAsString());
            }
            // Returns an empty string rather than null when the bundle could not be loaded.
            return (errortext == null ? "" : errortext);
        }
        else
        {
            return errorMessage;
        }
    }

    /**
     * Sets the error text
     *
     * @param errorMessageValue Text to be set.
     */
    public void setErrorMessage(String errorMessageValue)
    {
        this.errorMessage = errorMessageValue;
    }

    /**
     * This method returns, if an error occured, a message with detailed information 
     * for the deployment error 
     *
     * @return The ArrayList (String) containing multiple message.
     */
    public ArrayList<String> getDetails()
    {
        return details;
    }

    /**
     * Sets details information to the exception
     * @param value ArrayList of details message
     */
    public void setDetails(ArrayList<String> value)
    {
        details = value;
    }

    /**
     * Text to be used in the status line to identify this occurrence of the exception.
     * Format is ssss nnnn: Description
     *
     * @return String to display.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Unlike getErrorClassAsString, this drops the sign and cuts to the last four digits, so
        // 12345 is printed as "2345".
        sb.append(getFourDigitNumber(getErrorClass()));
        sb.append(BLANK).append(getFourDigitNumber(getErrorNumber()));
        sb.append(COLON).append(BLANK).append(getErrorMessage());

        StringBuffer sbTwo = new StringBuffer();
             
        if (details != null && details.size() > 0 ) {
            StringBuffer sbDetails = new StringBuffer();
            int length = details.size();

            for( int i=0; i<length; i++ )
            {
                // Details are joined with commas and no spaces, for example "a,b".
                if(i > 0) {
                    sbDetails.append(COMMA);
                }

                sbDetails.append(details.get(i));
            }
            
            sbTwo.append(Messages.getString("DeploymentException.details", sbDetails.toString ()));
        }
        
        // The details part is an empty string when there are no details, so the format pattern
        // always receives two arguments.
        return Messages.getString ("DeploymentException.error.text", new String [] {sb.toString (), sbTwo.toString ()});   
    }

    /**
     * This method get the positiv 4 digits number, ergo formats the class number to 4 digits
     * @param number
     * @return Number formated to 4 digits
     */
    private String getFourDigitNumber(int number)
    {
        String s;
        
        if (number < 0) {
            number = -number;
        }
        
        // Prefixing "000" before keeping the last four characters pads short numbers: 7 gives
        // "0007". For Integer.MIN_VALUE the negation stays negative, and the result then still
        // holds the minus sign.
        s = "000" + number;
        return s.substring(s.length() - 4);
    }

    /**
     * helper function to get error message
     */
    private static synchronized void loadBundle()
    {
        // Checked again inside the synchronized method, because the callers test bundle without
        // holding the lock and two threads can both get here.
        if (bundle == null)
        {
            try {
                  bundle = ResourceBundle.getBundle("com.zallador.entirex.xml.rt.DeploymentMessages");
            } catch (MissingResourceException mre) {   
                // A missing bundle is not an error: bundle stays null and messages fall back to an
                // empty string.
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint(Trace.CP2, 5, 26, 8, "Can not load bundle 'XMLWrapperErrors'.");
                }
            }
        }
    }
}
