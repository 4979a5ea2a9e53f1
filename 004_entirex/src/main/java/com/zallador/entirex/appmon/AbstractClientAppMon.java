/*
 * Times one client interaction and reports it as a comma-separated key=value measurement string.
 * clientStart resets the per-call state and stamps the leave time. The caller may then record an
 * error, a correlation ID or a message ID. clientStop stamps the enter time, lets the subclass
 * append its measurement points and hands the buffer to BrokerSender.sendData. The handleNormal
 * and handleError flags decide whether clientStart(true), clientStopNormal and clientStopError act
 * or return without doing anything.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.BrokerException;

public abstract class AbstractClientAppMon extends AppMon implements Cloneable
{
    static final String EXXCLIERRORCODES = "EXXCLIERRORCODES";

    /**
     * When true, clientStart(true) returns at once and clientStopNormal does not stop. The
     * no-argument constructor sets both flags to true.
     */
    private boolean handleNormal;
    private boolean handleError;
    protected long clientApplicationLeaveTimeStamp;
    protected long clientApplicationEnterTimeStamp;
    protected boolean errorInfo;
    protected String errorMessage;
    protected String errorCode;
    protected String correlationID;
    protected String messageID;

    public AbstractClientAppMon()
    {
        this(true, true);
    }

    public AbstractClientAppMon(boolean handleNormal, boolean handleError)
    {
        this.handleNormal = handleNormal;
        this.handleError = handleError;
    }

    @Override
    public AbstractClientAppMon clone()
    {
        try
        {
            // The clone gets a copy of the measurement buffer, so the two measure apart.
            AbstractClientAppMon clone = (AbstractClientAppMon) super.clone();
            clone.measurementBuffer = new StringBuilder(measurementBuffer);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so the inherited clone does not throw here; the
            // catch exists only for the checked exception.
            return null;
        }
    }
    public void clientStart()
    {
        clientStart(false);
    }

    public void clientStart(boolean checkHandleNormal)
    {
        if ((checkHandleNormal != false) && (handleNormal != false))
        {
            return;
        }
        // Resetting before the stamp keeps errors and IDs from a previous call on a reused
        // instance out of this measurement.
        reset();
        clientApplicationLeaveTimeStamp = System.nanoTime();
    }

    protected void reset()
    {
        resetMeasurementBuffer();
        errorInfo = false;
        errorMessage = null;
        errorCode = null;
        clientApplicationEnterTimeStamp = 0;
        correlationID = null;
        messageID = null;
    }

    protected abstract void appendMeasurementPoints();

    public void clientStopError()
    {
        if (handleError == false)
        {
            clientStop();
        }
    }

    public void clientStopNormal()
    {
        if (handleNormal == false)
        {
            clientStop();
        }
    }

    public void clientStop()
    {
        // When disabled, nothing is stamped or sent.
        if (isEnabled())
        {
            clientApplicationEnterTimeStamp = System.nanoTime();
            appendMeasurementPoints();
            BrokerSender.sendData(getMeasurementBuffer());
        }
    }

    protected long getClientResponseTime()
    {
        // Integer division turns nanoseconds into microseconds; for example, leave 1,000,000 and
        // enter 3,500,000 give 2,500.
        return (clientApplicationEnterTimeStamp - clientApplicationLeaveTimeStamp) / 1000;
    }

    public void error(BrokerException bEx)
    {
        // The code is the error class string followed directly by the error code string, with no
        // separator.
        error(bEx.getErrorClassString() + bEx.getErrorCodeString(), bEx.getErrorDetail());
    }


    public void error(String code, String message)
    {
        errorInfo = true;
        // Commas become spaces because the buffer uses commas to separate pairs; for example,
        // "a,b" is stored as "a b". A null message is stored as an empty string.
        errorMessage = message == null ? "" : message.replace(',', ' ');
        errorCode = code;
    }


    public void setCorrelationID(String correlationID)
    {
        this.correlationID = correlationID;
    }


    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }
}
