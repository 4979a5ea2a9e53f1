/*
 * Turns broker, RPC and other failures into a checked exception that carries an error code and a
 * message, and then into adapter-framework exceptions. The code is either the broker's class
 * string followed by its code string, or "0800" followed by a number padded to at least four
 * digits. createAdapterException swaps an EntireXException for the broker exception it holds, then
 * uses canRetry to choose between a non-fatal connection exception and a plain adapter exception.
 * Both are built through the static adapter set by setInstance, so setInstance must run first.
 * Static predicates sort broker class/code pairs into logon-required and connection errors.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;

class EntireXException
    extends Exception
    implements EntireXAdapterConstants
{
    /**
     * createAdapterException calls methods on this shared adapter, so it must be set before any
     * conversion happens.
     */
    static void setInstance(EntireXAdapter adapter)
    {
        instance = adapter;
    }

    private static EntireXAdapter instance;

    private final String errorCode;
    private final String errorMessage;
    /**
     * Stays null unless the exception was built from a BrokerException, or from a
     * DynamicRPCException that holds one; createAdapterException and the error predicates read it.
     */
    private BrokerException brokerException     = null;

    /**
     * The code is classCode followed directly by codeSuffix, for example "0800" and "0012" give
     * "08000012". The Throwable message stays null, so the text is available only through
     * getErrorMessage.
     */
    EntireXException(String errorMessage, String classCode, String codeSuffix, Exception e)
    {
        super();

        initCause(e);
        errorCode    = classCode + codeSuffix;
        this.errorMessage = errorMessage;

        Dump.printStackTrace(e);
    }

    EntireXException(BrokerException e)
    {
        super();
        brokerException = e;
        initCause(e);
        // The class and code strings are joined with no separator, so both parts must already have
        // their final width.
        errorCode =     e.getErrorClassString()
                  + e.getErrorCodeString();
        errorMessage = e.getMessage();
        Dump.printStackTrace(e);
    }

    /**
     * A nested broker exception wins and supplies the cause, code and message; otherwise the code
     * comes from number. In both cases the outer RPC exception's stack trace is dumped.
     */
    EntireXException(int number, DynamicRPCException e)
    {
        super();
        brokerException = e.getBrokerException();
        if (brokerException != null)
        {
            initCause(brokerException);
            errorCode =     brokerException.getErrorClassString()
                      + brokerException.getErrorCodeString();
            errorMessage = brokerException.getMessage();
            Dump.printStackTrace(e);
        }
        else
        {
            initCause(e);
            errorCode    = makeErrorCode(number);
            errorMessage = e.getMessage();
            Dump.printStackTrace(e);
        }
    }

    EntireXException(int number, String[] args)
    {
        // This is the only constructor that sets the Throwable message, as "code: text". The text
        // is looked up by the decimal string of number and filled in from args, and it is computed
        // again below because super must come first.
        super(makeErrorCode(number) + ": " + EntireXAdapter.getString(Integer.toString(number), args));

        errorCode    = makeErrorCode(number);
        errorMessage = EntireXAdapter.getString(Integer.toString(number), args);
    }

    static AdapterException createAdapterException(int number, Exception e)
    {
        // Other EntireXExceptions are not dumped in this method because their constructors have
        // already dumped the cause.
        if (e instanceof AdapterException)
        {
            // return immediately if this is already an AdapterException
            return (AdapterException) e;
        }
        else if (e instanceof EntireXException)
        {
            BrokerException be = ((EntireXException)e).getBrokerException();
            if (be != null)
            {
                e = be;
            }
        }
        else
        {
            Dump.printStackTrace(e);
        }

        AdapterException ae;
        // A retryable error becomes a connection exception marked non-fatal, and the cast assumes
        // createAdapterConnectionException returned that type.
        if (canRetry(e))
        {
            ae = instance.createAdapterConnectionException(number,
                                      new String[] { createExceptionText(e) });
            ((AdapterConnectionException)ae).setFatal(false);
        }
        else
        {
            ae = instance.createAdapterException(number,
                                      new String[] { createExceptionText(e) });
        }
        return ae;
    }

    String getErrorCode()
    {
        return errorCode;
    }

    String getErrorMessage()
    {
        return errorMessage;
    }

    BrokerException getBrokerException()
    {
        return brokerException;
    }

    // Prefixes the zero-padded number with "0800".
    static String makeErrorCode(int number)
    {
        try
        {
            // For example 12 is padded to "0012" and gives "08000012", while 12345 is not padded
            // and gives "080012345".
            return "0800" + getNumberAsString(number);
        }
        catch (EntireXException$Exception e)
        {
            return null;
        }
    }

    static String makeErrorCode(String errid)
    {
        try
        {
            // Left-pads the string id with zeros to four characters, so "7" becomes "0007" and the
            // result is "08000007".
            while (errid.length() < 4)
            {
                errid = "0" + errid;
            }

            return "0800" + errid;
        }
        catch (EntireXException$Exception e)
        {
            return null;
        }
    }

    static String getNumberAsString(int number)
    {
        try
        {
            StringBuilder sb = new StringBuilder(Integer.toString(number));
            while (sb.length() < 4)
            {
                sb.insert(0, "0");
            }
            return sb.toString();
        }
        catch (EntireXException$Exception e)
        {
            return null;
        }
    }

    // Broker error class/code combinations that allow the call to be retried
    private static boolean canRetry(Exception e)
    {
        if (e instanceof BrokerException)
        {
            BrokerException be = (BrokerException) e;
            int eClass = be.getErrorClass();
            int errNumber = be.getErrorCode();
            // A broker error can be retried for class 13 with codes 302 to 399 except 314, or for
            // class 21 with code 18 or 43. For example 13/313 is retryable and 13/400 is not.
            return (eClass == 13
                    && errNumber >= 302
                    && errNumber !=  314
                    && errNumber < 400)
                ||
                (eClass == 21
                        && errNumber == 43)
                ||
                (eClass == 21
                        && errNumber == 18);
        }
        else
        if (e instanceof DirectRPCException)
        {

                // A DirectRPC error can be retried only when its error number is "0008".
                String errNo = ((DirectRPCException)e).getErrorNumber();
                return errNo.equals("0008");

        }
        else
        {
            return false;
        }
    }

    static boolean isLogonRequiredError(Exception e)
    {
        boolean res=false;
        BrokerException be = null;
        if (e instanceof BrokerException)
        {
            be = (BrokerException) e;
        }
        else
        if (e instanceof EntireXException)
        {
            be = ((EntireXException)e).getBrokerException();
        }
        if (be != null)
        {
            // True only for broker class 20 code 134, whether the broker exception is passed
            // directly or held inside an EntireXException.
            res = (be.getErrorClass()==20
                    && be.getErrorCode()==134);
        }
        return res;
    }

    static boolean isConnectionError(Exception e)
    {
        try
        {
            boolean res = false;
            BrokerException be = null;
            if (e instanceof BrokerException)
            {
                be = (BrokerException) e;
            }
            else if (e instanceof EntireXException)
            {
                be = ((EntireXException)e).getBrokerException();
            }
            if (be != null)
            {
                // Class 13 code 313 lies inside the retryable range that canRetry checks.
                res = (be.getErrorClass()==13
                        && be.getErrorCode()==313);
            }
            return res;
        }
        catch (EntireXException$Exception eexc)
        {
            return false;
        }
    }

    static String createExceptionText(Exception e)
    {
        String errMess;

        // Broker errors read "class code message" separated by spaces. Because the left operand is
        // already a String, ' ' is appended as a character rather than added as a number.
        if ( e instanceof BrokerException )
        {
            errMess =              ((BrokerException)e).getErrorClassString()
                       + ' '
                   + ((BrokerException)e).getErrorCodeString()
                       + ' '
                       + e.getMessage();

        }
        else
        if ( e instanceof EntireXException )
        {
            // For example code "08000012" gives "08000012 " followed by the stored message.
            errMess = ((EntireXException) e).getErrorCode()
                       + ' '
                   + ((EntireXException) e).getErrorMessage();
        }
        else if (e instanceof IllegalArgumentException)
        {
            errMess = e.getMessage();
        }
        else
        {
            // toString includes the exception's class name ahead of its message.
            errMess =   e.toString();
        }

        return errMess;
    }

    private static final long serialVersionUID = -4629795500834556587L;

}
