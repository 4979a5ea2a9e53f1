/*
 * Ties XML runtime configuration to the Axis2 service lifecycle. startUp scans the axis-wide
 * parameters and may switch tracing on and load external listener settings. It then creates or
 * updates the service's XMLRuntimeInstance from the EntireX/xml-init.xml resource on the service's
 * class loader, and shutDown removes that configuration and shuts the instance down. Both methods
 * lock the static registeredEXXServices list, which records started service names and drives
 * tracing: trace settings are applied only when the list is empty at a start, and tracing is
 * switched off when the last registered service shuts down. The trace and external-settings
 * loaders share resolveFilepath for locating their files.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.EntireXFileLoader;
import com.zallador.entirex.trace.Trace;
import com.zallador.entirex.trace.TraceConstants;
import com.zallador.wsstack.adapter.http.HTTPConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamReader;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.ServiceLifeCycle;

public class WSSServiceLifeCycle
implements ServiceLifeCycle
{
    /**
     * Resource name looked up on each service's own class loader in startUp; if the resource is
     * absent the resulting null stream is passed on to the configuration call as is.
     */
    static final String LOCATION_INITFILE = "EntireX/xml-init.xml";
    /**
     * Names of services that have been started, each kept once; the list is also the monitor both
     * lifecycle methods synchronize on, so starts, shutdowns and the empty-list trace checks of
     * different services never interleave.
     */
    static final List<String> registeredEXXServices = new ArrayList<String>();

    /* (non-Javadoc)
     * @see org.apache.axis2.engine.ServiceLifeCycle#shutDown(org.apache.axis2.context.ConfigurationContext, org.apache.axis2.description.AxisService)
     */
    public final void shutDown (ConfigurationContext cfgContext, AxisService axisService) {
        
        String serviceName = axisService.getName();
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.checkpoint (Trace.CP1, 5, 53, 120, "Service: " + serviceName);
        }
        // Lookup, shutdown and registry update run under the same lock as startUp, so the
        // emptiness check below sees a consistent list.
        synchronized (registeredEXXServices)
        {
            final XMLRuntimeInstance xmlRuntimeInstance = 
                    XMLRuntimeInstanceFactory.getInstance (serviceName);
            
            if (xmlRuntimeInstance != null)
            {
                xmlRuntimeInstance.removeConfiguration (serviceName);
                xmlRuntimeInstance.shutdown ();;
            }
             
            // serviceName is a String, so the remove(Object) overload is used and the entry is
            // removed by value, not by index.
            if (registeredEXXServices.contains (serviceName))
                registeredEXXServices.remove (serviceName);
            if (XMLRuntimeTrace.bTraceOn)
            {
                // Tracing stops only once no service remains; e.g. with services A and B started,
                // shutting down A keeps tracing on and shutting down B turns it off.
                if (registeredEXXServices.isEmpty ())
                {
                    Trace.checkpoint (Trace.CP1, 5, 53, 120, "Stop trace after shutdown of last service");
                    XMLRuntimeTrace.traceOff();
                }
            }
        }

    }

    /* (non-Javadoc)
     * @see org.apache.axis2.engine.ServiceLifeCycle#startUp(org.apache.axis2.context.ConfigurationContext, org.apache.axis2.description.AxisService)
     */
    public final void startUp (ConfigurationContext cfgContext, AxisService axisService)
    {
        int parameterCount;
        Parameter parameter = null;
        ClassLoader classLoader = null;
        String serviceName     = axisService.getName();
        String extCfgFile      = null;
        Properties props = null;
        Parameter xmlspaceParam = null;
                
        if (XMLRuntimeTrace.bTraceOn) {
        	Trace.checkpoint (Trace.CP1, 5, 53, 121, "Service: " + serviceName);
        }
        synchronized (registeredEXXServices)
        {
            Parameter parameterTrace     = null;
            Parameter parameterExtCfg    = null;
            // Only parameters of the whole axis configuration are scanned, not service-level ones;
            // names match case-insensitively and if a name occurs twice the later parameter wins.
            ArrayList paramsList = 
            cfgContext.getAxisConfiguration().getParameters();

            if (paramsList != null)
            {
                parameterCount = paramsList.size();
                for(int i = 0; i < parameterCount; i++)
                {
                    parameter = (Parameter)paramsList.get(i);
                    String name = parameter.getName();

                    if (name.equalsIgnoreCase ("exx-trace-propertiesfile"))
                    {
                        parameterTrace = parameter;
                    }
                    else if (name.equalsIgnoreCase ("EntireX-XML-Listener"))
                    {
                        parameterExtCfg = parameter;
                    }
                    else if (name.equalsIgnoreCase ("exx-xml-space"))
                    {
                        xmlspaceParam  = parameter;
                    }
                }

                // activate trace only when the first service starts
                if (parameterTrace != null)
                {
                    // Trace settings are global, so a trace parameter is ignored while any service
                    // is registered; after all services have shut down, the next start applies it
                    // again.
                    if (registeredEXXServices.isEmpty())
                    {
                        setTraceSetting (cfgContext, parameterTrace);
                    }
                }
                
                if (parameterExtCfg != null)
                {
                    // Returns the properties found for this service, or the incoming null props
                    // when nothing is found or loading fails.
                    props = readExternalConfiguration (cfgContext, extCfgFile, serviceName, props, parameterExtCfg);
                }
            }

            classLoader = axisService.getClassLoader();
            // Loading through the service's class loader lets each service supply its own init
            // file.
            InputStream ressourceStream = classLoader.getResourceAsStream (LOCATION_INITFILE);                

            // Read before getInstance so the flag shows whether an instance existed before this
            // call, which selects update versus new configuration below.
            boolean serviceExists = XMLRuntimeInstanceFactory.containsInstance(serviceName);
            final XMLRuntimeInstance xmlRuntimeInstance = 
                    XMLRuntimeInstanceFactory.getInstance (serviceName);

            if (xmlspaceParam != null)
            {
                String xmlSpacePrefix = (String) xmlspaceParam.getValue();
                if (XMLRuntimeTrace.bTraceOn) {
                	Trace.checkpoint (Trace.CP2, 5, 53, 121, "Value of exx-xml-space: " + xmlSpacePrefix);
                }
                // The prefix is stored on the instance's repository before the configuration call
                // below runs.
                xmlRuntimeInstance.getXmlRuntimeRepository ().setXmlSpaceValue (xmlSpacePrefix);
            }
            
            // A failed configuration is logged, and the service is still registered below and
            // counts for the trace on/off logic.
            try
            {
                if (serviceExists)
                {
                    xmlRuntimeInstance.updateConfiguration (serviceName,
                                                            classLoader,
                                                            ressourceStream,
                                                            props);
                }
                else
                {
                    xmlRuntimeInstance.newConfiguration (serviceName,
                                                         classLoader,
                                                         ressourceStream,
                                                         props);
                }
            }
            catch (XMLException e)
            {
                if (XMLRuntimeTrace.bTraceOn) {
                    Trace.checkpoint (Trace.CP1, 5, 53, 121, "Configuration of service " + serviceName
                        + " fails. Error: " + e.toString ());
                }
                Dump.log ("Configuration of service " + serviceName + " fails. Error: " + e.toString ());
            }
            // The contains check keeps each name once when a service is started again without an
            // intervening shutDown.
            if (!registeredEXXServices.contains (serviceName))
                registeredEXXServices.add (serviceName);
        }
    }

    /**
     * Parses the XML inside the EntireX-XML-Listener parameter to get the external settings
     * location and returns the properties ExternalSettingParser supplies for serviceName; on any
     * failure the error is logged and the incoming result is returned unchanged. sRealExtCfgFile
     * serves only as a working variable for the resolved path.
     */
    private Properties readExternalConfiguration (ConfigurationContext cfgContext, 
                                                  String sRealExtCfgFile, 
                                                  String serviceName, 
                                                  Properties result, 
                                                  Parameter parameterExtCfg) {
        String sExtCfg = parameterExtCfg.toString();
        Properties props = result;
        if (sExtCfg != null && sExtCfg.length() > 0)
        {
            AbstractStreamParser parser = new EntireXParameterParser();
            InputStream ressourceStream = null;

            try {
                // Drops any text before the first '<' so only the XML part of the parameter's
                // string form is parsed; without a '<', indexOf gives -1, substring throws, and
                // the catch below logs it.
                sExtCfg  = sExtCfg.substring (sExtCfg.indexOf ('<'));
                parser.parse(new ByteArrayInputStream( sExtCfg.getBytes("UTF8")),
                        "axis2.xml - EntireX Parameter");

                // parser was created as EntireXParameterParser just above, so the cast holds.
                String extCfgFile = ((EntireXParameterParser)parser).getExternalSettingsLocation ();
                if (extCfgFile != null)
                {
                    // see whether file already parsed and results cached in ExternalSettingParser object
                    if (!ExternalSettingParser.isLoaded (extCfgFile))
                    {
                        sRealExtCfgFile = resolveFilepath (extCfgFile, cfgContext);
                        if (XMLRuntimeTrace.bTraceOn) {
                        	Trace.checkpoint (Trace.CP1, 5, 53, 121, "Resolved path to external configuration:" + sRealExtCfgFile);
                        }
                        // resolveFilepath gives null when the web application has no real path or
                        // canonicalization fails; the file is then read as a servlet context
                        // resource under /WEB-INF/conf/ instead of from the file system.
                        if (sRealExtCfgFile == null)
                        {
                            sRealExtCfgFile = XMLRuntimeMethods.replaceEnvvars (extCfgFile);
                            ServletContext scx = (ServletContext) cfgContext.getProperty (HTTPConstants.MC_HTTP_SERVLETCONTEXT);
                            // Without a servlet context, or if env-var expansion yields null, the
                            // stream stays null.
                            if (sRealExtCfgFile != null && scx != null)
                            {
                                Trace.checkpoint (Trace.CP1, 5, 53, 121, "Resolved path to external configuration:" 
                                		+ "/WEB-INF/conf/" + sRealExtCfgFile);
                                ressourceStream = scx.getResourceAsStream ("/WEB-INF/conf/" + sRealExtCfgFile);
                            }
                        }
                        else
                        {
                            EntireXFileLoader exxFileLoader = new EntireXFileLoader (sRealExtCfgFile);
                            ressourceStream = exxFileLoader.getFileAsInputStream ();
                        }        
                    }
                    // Also reached when the file is already cached; then sRealExtCfgFile and
                    // ressourceStream are still null and extCfgFile acts as the lookup key.
                    props = ExternalSettingParser.getPropertiesForService (extCfgFile, sRealExtCfgFile, serviceName, ressourceStream);
                }
            }
            catch (Exception | FactoryConfigurationError e)
            {
                if (XMLRuntimeTrace.bTraceOn) {
                	Trace.checkpoint (Trace.CP1, 5, 53, 121, "Loading of external XML/SOAP Listener settings fails. Error: "
                		+ e.toString ());
                }
                Dump.log ("Loading of external XML/SOAP Listener settings fails. Error: " 
                    + e.toString ());
            }
            finally {
            	// The stream is closed whether or not parsing succeeded; a failure while closing
            	// is ignored.
            	if (ressourceStream != null) {
            		try {
						ressourceStream.close ();
					} catch (IOException e) {
					}
            	}
            }
        }
        return props;
	}

	/**
	 * Loads trace properties from the file named by the exx-trace-propertiesfile parameter, hands
	 * each key and value to TraceConstants under the xml.runtime scope, and only then switches
	 * tracing on. If no stream can be opened or loading fails, tracing stays off and a message
	 * goes to standard error.
	 */
	private void setTraceSetting (ConfigurationContext cfgContext,
                                  Parameter parameterTrace)
    {
        String sPathToTraceFile = (String) parameterTrace.getValue();
        String sRealPath = resolveFilepath (sPathToTraceFile, cfgContext);
        InputStream ressourceStream = null;
        try
        {
            // Same lookup order as the external settings: a resolved file-system path first,
            // otherwise a servlet resource under /WEB-INF/conf/.
            if (sRealPath != null)
            {
                EntireXFileLoader exxFileLoader = new EntireXFileLoader (sRealPath);
                ressourceStream = exxFileLoader.getFileAsInputStream ();
            }
            else
            {
                sRealPath = XMLRuntimeMethods.replaceEnvvars (sPathToTraceFile);
                ServletContext scx = (ServletContext) cfgContext.getProperty (HTTPConstants.MC_HTTP_SERVLETCONTEXT);
                if (sRealPath != null && scx != null)
                {
                    ressourceStream = scx.getResourceAsStream ("/WEB-INF/conf/" + sRealPath);
                }
            }

            if (ressourceStream != null)
            {
                Properties props = new Properties();
                props.load (ressourceStream);
                @SuppressWarnings ("unused")
                TraceConstants traceConst = new TraceConstants();
                Iterator<java.util.Map.Entry<Object, Object>> iterator = props.entrySet ().iterator ();
                while (iterator.hasNext ())
                {
                    Map.Entry<Object, Object> entry = iterator.next ();
                    // Keys and values come from a Properties file loaded from a stream, so both
                    // are Strings here.
                    TraceConstants.setProperties ("xml.runtime", (String) entry.getKey(), (String) entry.getValue());
                }
                
                // Switched on after every property is set, so tracing starts with the configured
                // settings.
                XMLRuntimeTrace.traceOn();
            }
            else
            {
                System.err.println ("Cannot load the trace.properties file (" + sPathToTraceFile + ")."); 
            }
        }
        catch (IOException e)
        {
            System.err.println ("Cannot load the trace.properties file (" + sPathToTraceFile + "). Error:" 
                + e.toString ());
        }
        finally {
        	if (ressourceStream != null) {
        		try {
					ressourceStream.close ();
				} catch (IOException e) {
				}
        	}
        }
    }

    /**
     * Expands environment variables in sPath, keeps absolute paths as they are and resolves
     * relative ones under the web application's WEB-INF/conf directory. Returns null when the
     * servlet context has no real path or canonicalization fails; without a servlet context a
     * relative path is returned unresolved.
     */
    private String resolveFilepath (String sPath, ConfigurationContext cfgContext)
    {
        String sRealPath = XMLRuntimeMethods.replaceEnvvars (sPath);
        boolean isURI = false;
        URI uri = null;
        try
        {
            uri = new URI (sRealPath);
            // Only an absolute URI, one with a scheme such as file:/opt/x.xml, counts; a string
            // that is not a valid URI leaves isURI false.
            isURI = uri.isAbsolute();
        }
        catch (URISyntaxException e)
        {}
        // Only where the platform separator is '/' does a leading '/' mark an absolute file path;
        // on other platforms such a path goes through the relative branch below.
        if (!isURI && '/' == File.separatorChar && sRealPath != null && sRealPath.length () > 0 && sRealPath.charAt (0) == '/')
        {
            isURI = true; // a path starting with '/' is absolute on Unix-like systems
        }

        if (!isURI)
        {
            ServletContext scx = (ServletContext) cfgContext.getProperty( HTTPConstants.MC_HTTP_SERVLETCONTEXT);
            String rp = null;
            if (scx != null)
            {
                // resolve the relative path against WEB-INF/conf of the web application
                rp = scx.getRealPath ("/");

                if (rp == null)
                    return null;
                
                // A leading '/' avoids a doubled separator; e.g. with real path /srv/app/, both
                // trace.properties and /trace.properties become
                // /srv/app/WEB-INF/conf/trace.properties.
                switch (sPath.charAt (0)) {
                    case '/':
                        rp = rp + "WEB-INF/conf" + sRealPath;
                        break;
                    default:
                        rp = rp + "WEB-INF/conf/" + sRealPath;
                }
                
                File file = new File (rp);
                try
                {
                    // Canonicalization folds '.' and '..' segments into a single absolute path.
                    sRealPath = file.getCanonicalPath ();
                }
                catch (IOException e)
                {
                    sRealPath = null;
                    System.err.println ("Access to the file (" + sPath + ") denied! " + e.toString ());
                }
            }
        }
        return sRealPath;
    }

    /**
     * StAX handler for the listener parameter: every event except element starts is ignored. Each
     * start element whose name attribute equals services in any case and has a non-empty location
     * attribute sets externalConfLocation, so the last such element wins and null means none was
     * found.
     */
    private class EntireXParameterParser
    extends AbstractStreamParser
    {
        String externalConfLocation = null;
        
        public EntireXParameterParser ()
        {}

        String getExternalSettingsLocation ()
        {
            return externalConfLocation;
        }

        public void character (XMLStreamReader parser)
        {
            return;
        }

        public void comment (XMLStreamReader parser)
        {
            return;
        }

        public void documentEnd ()
        {
            return;
        }

        public void documentStart ()
        {
            return;
        }

        public void endElement (XMLStreamReader parser)
        {
            return;
        }

        public void startElement (XMLStreamReader parser)
        {
            // Reads the element's name attribute without a namespace; the tag name itself is not
            // checked.
            String localname = parser.getAttributeValue (null,"name");
            if ("services".equalsIgnoreCase (localname))
            {
                String attValue = parser.getAttributeValue (null,"location");
                if (attValue != null && attValue.length () > 0)
                {
                    externalConfLocation = attValue;
                }
            }
        }
    }
}
