/*
 * Holds a monitor's comma-separated key=value measurement buffer and its enabled switch. Every
 * reset empties the buffer. When the debug property is set, each reset starts the buffer with a
 * debug flag pair. The append methods add pairs, inserting commas only between them.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.Dump;

public abstract class AppMon
{
    public static final String COLLECTOR_ID             = "EXXBRKCOLLECTORS";
    public static final String APPMONDC_CONFIG_CHANGE   = "APPMONCHANGCONFS";
    public static final String APPMONDC_CLOSE_FILE      = "APPMONCLOSEFILES";

    StringBuilder measurementBuffer = new StringBuilder(256);
    private boolean enabled = true;
    private static boolean debugFlagOn;

    static
    {
        try
        {
            // The property is read once, when the class loads. Only "y" or "Y" turns the flag on,
            // and a SecurityException leaves it off.
            debugFlagOn = System.getProperty("entirex.appmon.debug", "").toLowerCase().equals("y");
        }
        catch (SecurityException ignore)
        {
            debugFlagOn = false;
        }
    }

    public final void appendMeasurementPointsToMeasurementBuffer(String key, String value)
    {
        // A null value adds neither the key nor a comma.
        if (value != null)
        {
            // A comma goes in only after existing content, so the buffer never starts with one;
            // for example, the two appends give "A=1,B=2".
            if (measurementBuffer.length() > 0)
            {
                measurementBuffer.append(',');
            }
            measurementBuffer.append(key).append('=').append(value);
        }
    }

    public final void appendMeasurementPointsToMeasurementBuffer(String key, long lvalue)
    {
        if (measurementBuffer.length() > 0)
        {
            measurementBuffer.append(',');
        }
        measurementBuffer.append(key).append('=').append(lvalue);
    }

    public final String getMeasurementBuffer()
    {
        return measurementBuffer.toString();
    }

    public final boolean isMeasurementBufferEmpty()
    {
        return measurementBuffer.length() == 0;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void resetMeasurementBuffer()
    {
        measurementBuffer.setLength(0);
        if (debugFlagOn)
        {
            measurementBuffer.append("APPMONDEBUGFLAGS=YES");
        }
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Replaces the content with the received data. With the debug flag on, the result is
     * "APPMONDEBUGFLAGS=YES," followed by the data. Null or empty input leaves only the reset
     * content and is logged at level 2.
     */
    public final void setMeasurementBuffer(String extendedReceiveData)
    {
        resetMeasurementBuffer();
        if (extendedReceiveData != null && extendedReceiveData.length() > 0)
        {
            if (measurementBuffer.length() > 0)
            {
                measurementBuffer.append(',');
            }
            measurementBuffer.append(extendedReceiveData);
        }
        else
        {
            Dump.log("Extension Record is empty", 2);
        }
    }
}
