package com.zallador.entirex.wmadapter;

import com.zallador.entirex.dynamicrpc.DynamicMarshaller;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * The class <code>Admin</code> provides methods to administrate the EntireX adapter service.
 */
public final class Admin
{

    static final Admin _instance = new Admin();

    /**
     * Holds the running adapter, or null while it is stopped; every service below checks this and
     * does nothing when it is null.
     */
    static EntireXAdapter instance = null;

    static Admin _newInstance()
    {
        try
        {
            // Builds a new Admin separate from _instance; returns null only if the constructor
            // throws AdminException.
            return new Admin();
        }
        catch (AdminException ex)
        {
            return null;
        }
    }

    static Admin _cast(Object o)
    {
        return (Admin) o;
    }

    // *****************************************************************************
    // * service definitions
    // *****************************************************************************

    // -----------------------------------------------------------------------------
    /**
     * Shuts down the adapter.
     * <p>
     * {IDATA pipeline}
     */
    public static void shutDown(IData pipeline) throws ServiceException
    {
        if (instance != null)
        {
            // The adapter is stopped before the field is cleared, and a second shutdown does
            // nothing.
            instance.stop();
            instance = null;
        }
    }

    // -----------------------------------------------------------------------------
    /**
     * Starts up the adapter.
     * <p>
     * {IDATA pipeline}
     */
    public static void startUp(IData pipeline) throws ServiceException
    {
        try
        {
            // Replaces any existing instance without stopping it, so shutDown should be called
            // before restarting.
            instance = EntireXAdapter.createInstance();
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {
            throw new ServiceException("Unable to start EntireX adapter: " + e);
        }
    }

    // -----------------------------------------------------------------------------
    /**
     * Gets the properties for the EntireX Adapter. 
     * Returns the properties:<br>
     * <ul>
     * <li>traceLevel: The trace level for the Adapter</li>
     * <li>tracefileLoc: A string value describing the trace file name for the Adapter</li>
     * <li>dateFormat: The date format pattern</li>
     * <li>timeFormat: The time format pattern</li>
     * <li>locale: A string value describing the locale for the Adapter</li>
     * </ul>
     * <p>
     * {IDATA pipeline}
     */
    public static void getProperties(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            // The cursor writes directly into the caller's pipeline, so these keys become the
            // service output.
            IDataCursor cursor = pipeline.getCursor();
            IDataUtil.put(cursor, "traceLevel", instance.getTraceLevel());
            IDataUtil.put(cursor, "tracefileLoc", instance.getTraceFileLocation());
            IDataUtil.put(cursor, "dateFormat", DynamicMarshaller.getDateFormat().toPattern());
            IDataUtil.put(cursor, "timeFormat", DynamicMarshaller.getTimeFormat().toPattern());
            IDataUtil.put(cursor, "locale", instance.getLocale());
            // The cursor is released only on the normal path.
            cursor.destroy();
            
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
        
    }

    // -----------------------------------------------------------------------------
    /**
     * Set the properties for the EntireX Adapter.
     * Expects the properties:<br>
     * <ul>
     * <li>traceLevel: The new trace level for the Adapter</li>
     * <li>tracefileLoc: The new trace file name for the Adapter</li>
     * <li>dateFormat: The new date format pattern</li>
     * <li>timeFormat: The new time format pattern</li>
     * <li>locale: The new locale for the Adapter</li>
     * <li>action: If this string has the value 'Save', the given properties are set</li>
     * </ul>
     * <p>
     * {IDATA pipeline}
     */
    public static void setProperties(IData pipeline) throws com.wm.app.b2b.server.ServiceException
    {
        if (instance == null)
        {
        	// if the adapter is stopped return without doing anything
        	return;
        }
        IDataCursor cursor = pipeline.getCursor();
       
        // Values are applied only when action equals "Save" exactly; any other value, or none,
        // leaves the settings unchanged.
        if("Save".equals(IDataUtil.getString(cursor, "action"))){
        	
	        String locale = IDataUtil.getString(cursor, "locale");
            try {
    	        // Date and time formats are set first so that an invalid pattern stops the save
    	        // before any other setting changes.
    	        instance.updateDateTimeFormat(
    	            IDataUtil.getString(cursor, "dateFormat"),
    	            IDataUtil.getString(cursor, "timeFormat"),
    	            locale
    	        );
            } catch (final IllegalArgumentException ex)
            {
            	// The cursor is released before the exception is thrown, because the destroy below
            	// is skipped on this path.
            	cursor.destroy();
            	throw new ServiceException("Illegal pattern for DateTimeFormat: " + ex);
            }
	        instance.setTraceLevel(IDataUtil.getString(cursor, "traceLevel"));
	        // A missing tracefileLoc makes trim throw NullPointerException.
	        instance.updateTraceFileLocation(IDataUtil.getString(cursor, "tracefileLoc").trim());
	        instance.setLocale(locale);
	        // Written only after all settings are applied, so the stored configuration matches the
	        // live adapter.
	        instance.writeAdapterConfiguration();
        }
        cursor.destroy();
        
    }

    // -----------------------------------------------------------------------------
    /**
     * Returns a list of statistics data for the EntireX Adapter service monitor.
     * <p>
     * {IDATA pipeline}
     */
    public static void getServiceStatistics(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            Monitor.getServiceStatistics(pipeline);
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
    }

    // -----------------------------------------------------------------------------
    /**
     * Resets all counters for the EntireX Adapter service monitor.
     * <p>
     * {IDATA pipeline}
     */
    public static void resetServiceStatistics(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            Monitor.resetServiceStatistics(pipeline);
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
    }

    // -----------------------------------------------------------------------------
    /**
     * Returns a list of statistics data for all EntireX Adapter listeners.
     * <p>
     * {IDATA pipeline}
     */
    public static void getListenerStatistics(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            Monitor.getListenerStatistics(pipeline);
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
    }

    // -----------------------------------------------------------------------------
    /**
     * Resets all counters for all EntireX Adapter listeners.
     * <p>
     * {IDATA pipeline}
     */
    public static void resetListenerStatistics(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            Monitor.resetListenerStatistics(pipeline);
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
    }

    // -----------------------------------------------------------------------------
    /**
     * Returns a list of all active EntireX Adapter connections.
     * <p>
     * {IDATA pipeline}
     */
    public static void getConnectionStatistics(IData pipeline)
    {
        try
        {
            if (instance == null)
            {
            	// if the adapter is stopped return without doing anything
            	return;
            }
            ConnectionMonitor.getConnectionStatistics(pipeline);
        }
        catch (com.zallador.entirex.wmadapter.AdminException e)
        {}
    }

}
