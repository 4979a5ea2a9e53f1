/*
 * Sends an XML or SOAP request over HTTP through a web-services client stack and returns the
 * response element. A static initializer runs once at class load: it reads JVM system properties
 * for keep-alive and connection limits, forces empty SOAP headers to be serialized unless that is
 * switched off, and creates one client factory that every instance shares. sendReceive checks the
 * transport properties and may load a WSDL, which is cached in a static map by URL. It then picks
 * the endpoint, builds a client and an operation client, and fills in the options: encoding,
 * authentication, proxy, SOAPAction, headers and timeout. It wraps the request in an envelope,
 * lets an optional user exit add HTTP headers, executes the call and extracts the response.
 * setContextInfo must be called before sendReceive, and raw-XML calls change and then reset the
 * shared ContextInfo.
 */
package com.zallador.entirex.xml.rt;

import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12AddressImpl;
import com.zallador.builders.RawXMLMessageBuilder;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.PasswordEncrypt;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;
import com.zallador.formatters.RawXMLFormatter;
import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.AdapterContextImpl;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterContextException;
import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSOperationClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientConstants;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.WSEndpointReferenceFactory;
import com.zallador.wsstack.client.impl.WSConfigurableClientFactory;
import com.zallador.wsstack.client.impl.WSStaxClientImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpTransportImpl implements Transport
{
	/**
	 * Shared factory used by setUsernameToken to build the OM elements of the security parameter.
	 */
	private static OMFactory omFactory = OMAbstractFactory.getOMFactory();

	/**
	 * Dereferenced without a null check in sendReceive, so it must be set before any call; it
	 * supplies the SOAP version, the wrapped-XML flag and the user ID, and raw-XML calls write to
	 * it.
	 */
	private ContextInfo		contextInfo	= null;
	/**
	 * setOptions sends this as the User-Agent header on every request.
	 */
	private static final String USER_AGENT = "Software AG EntireX/" + EntireXVersion.getProductVersion();

	/**
	 * Name of a system property; the static initializer sets it to "true" unless it is already
	 * "false", compared case-insensitively.
	 */
	static final String	SYS_PROP_KEEP_EMPTY_SOAPHEADER	= "com.zallador.wsstack.serializeEmptySoapHeader";

	/**
	 * WSDL cache keyed by the URL string and shared by all instances; only successful reads are
	 * stored, so a URL that fails to load is read again on each call.
	 */
	static HashMap<String, Definition> wsdlDefinitions = new HashMap<String, Definition>();

	/**
	 * Becomes false only when http.keepAlive is "false"; it then disables connection reuse in the
	 * factory and stops setOptions from passing connection limits.
	 */
	static boolean				httpPersistence = true;
	/**
	 * Per-host connection limit taken from http.maxConnections, default 5; a value that does not
	 * parse keeps the default.
	 */
	static Integer				maxHostConnection = 5;
	/**
	 * Total connection limit taken from http.maxTotalConnections, default 20; the static
	 * initializer raises it to at least the per-host limit.
	 */
	static Integer				maxTotalConnection = 20;

	/**
	 * Created once in the static initializer; if creation throws, it stays null and the failure is
	 * only traced.
	 */
	private static AbstractClientFactory		cf = null;
	/**
	 * When true, setOptions keeps only the text after the last '/' of the SOAPAction.
	 */
	static boolean				ignoreSoapactionNS = false;

	/**
	 * Looked up again on every sendReceive from the "httpTransportUserExit" property; it is used
	 * both for extra headers and for deciding whether to retry after an HTTP 401.
	 */
	private IHttpTransportUserExit	userExit;

	/**
	 * Runs once at class load, so changes to these system properties made later have no effect on
	 * the limits or the persistence flag.
	 */
	static
	{
		String value = System.getProperty("http.keepAlive");
		if ("false".equalsIgnoreCase(value))
		{
			// disable connection reuse
			System.setProperty("com.zallador.wss.http.client.reuse", "false");
			httpPersistence = false;
		}
		value = System.getProperty("http.maxConnections");
		if (value != null)
		{
			try
			{
				// Integer.valueOf accepts zero and negative numbers; only a NumberFormatException
				// leaves the default in place.
				maxHostConnection = Integer.valueOf(value);
			}
			catch (NumberFormatException e)
			{
			}
		}
		value = System.getProperty("http.maxTotalConnections");
		if (value != null)
		{
			try
			{
				maxTotalConnection = Integer.valueOf(value);
			}
			catch (NumberFormatException e)
			{
			}
		}
		// For example, http.maxConnections=30 with the default total of 20 raises the total to 30,
		// so the total is never below the per-host limit.
		if (maxTotalConnection.compareTo(maxHostConnection) < 0)
		{
			maxTotalConnection = maxHostConnection;
		}

		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.checkpoint(Trace.CP2, 5, 34, 100, "keepEmptySOAPHeader = "+System.getProperty(SYS_PROP_KEEP_EMPTY_SOAPHEADER));
		    Trace.checkpoint(Trace.CP2, 5, 34, 100, "keepAlive = "+System.getProperty("http.keepAlive"));
		    Trace.checkpoint(Trace.CP2, 5, 34, 100, "max. connections per host = "+maxHostConnection);
		    Trace.checkpoint(Trace.CP2, 5, 34, 100, "max. total connections = "+maxTotalConnection);
		}
		//force always the empty SOAP header
		value = System.getProperty(SYS_PROP_KEEP_EMPTY_SOAPHEADER);
		// An absent property, or any value other than "false", ends up as "true".
		if (value == null || !value.equalsIgnoreCase("false"))
		{
			System.setProperty(SYS_PROP_KEEP_EMPTY_SOAPHEADER, "true");
		}
		try
		{
			// The factory is configured to reuse configuration contexts and to cache several
			// repositories; HTTP connection reuse follows httpPersistence.
			cf = AbstractClientFactory.getFactory();
			cf.getProperties().put("reuse.config.context", Boolean.TRUE);
			cf.getProperties().put("multi.cache.repositories", Boolean.TRUE);
			cf.getProperties().put("reuse.http.connections", Boolean.valueOf(httpPersistence));
		}
		catch (WSClientException e)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
	        	Trace.checkpoint(Trace.CP1, 5, 34, 25, "Factory creation fails: Exception: "+e.toString());
			}
		}
	}


    /**
     * Package-private; the new instance needs setContextInfo before sendReceive can run.
     */
    HttpTransportImpl()
    {
    }


    /**
     * Sets the context info
     *
     */
    void setContextInfo(ContextInfo contextInfo)
    {
    	this.contextInfo = contextInfo;
    }

    /**
     * Loads the WSDL definition and caches it by URL
     *
     */
    synchronized Definition getWSDLDefinition(String wsdlURL)
    {
		// Returns the cached definition when there is one; otherwise it reads the WSDL with
		// verbose output off and caches it. On a WSDLException it traces the stack trace and
		// returns null, and sendReceive then takes the path without a WSDL. The lock is this
		// instance's monitor.
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.checkpoint(Trace.CP3, 5, 34, 25, "GetWSDL: "+wsdlURL);
		}
    	Definition wsdlDefinition = wsdlDefinitions.get(wsdlURL);
		if (wsdlDefinition == null)
		{
			try
    		{
    			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        		reader.setFeature("javax.wsdl.verbose", false);
        		wsdlDefinition = reader.readWSDL(wsdlURL);
        		// Stored only after a successful read, so a null result is never cached.
        		wsdlDefinitions.put(wsdlURL, wsdlDefinition);
				if (XMLRuntimeTrace.bTraceOn)
				{
					Trace.checkpoint(Trace.CP3, 5, 34, 25, "Load WSDL: "+wsdlDefinition.toString());
				}
    		}
    		catch (WSDLException e)
    		{
    			XMLException excpt = new XMLException(79, e);
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			e.printStackTrace(new PrintStream(baos));
    			if (baos.size() > 0)
				{
					String stackTrace = new String(baos.toByteArray());
					excpt.setStackTrace1(stackTrace);
					if (XMLRuntimeTrace.bTraceOn)
					{
			        	Trace.checkpoint(Trace.CP1, 5, 34, 25, "Loading WSDL fails: "+e.toString());
			        	Trace.checkpoint(Trace.CP1, 5, 34, 25, "Loading WSDL fails: "+stackTrace);
					}
				}
    			else if (XMLRuntimeTrace.bTraceOn)
				{
	        		Trace.checkpoint(Trace.CP1, 5, 34, 25, "Loading WSDL fails: "+e.toString());
				}
    			// wsdlDefinition stays null
    		}
		}

		if (XMLRuntimeTrace.bTraceOn)
		{
			if (wsdlDefinition == null)
				Trace.checkpoint(Trace.CP3, 5, 34, 25, "Loaded WSDL: null");
			else
				Trace.checkpoint(Trace.CP3, 5, 34, 25, "Loaded WSDL: "+wsdlDefinition.toString());
		}
        return wsdlDefinition;
    }

    /**
     * Provides a synchronous call interface to the server
     *
     * @param request the request XML in <code>OMElement</code> format
     * @return the response XML in <code>OMElement</code> format
     * @throws XMLException
     */
    @Override
    public OMElement sendReceive(OMElement request, Properties properties) throws XMLException
    {
    	// These locals collect the service QName, the port and the repository for the WSDL path;
    	// wsdlDefinition stays null when the anonymous client path is used.
    	IWSOptions options;
        QName servicename = null;
        String portname = null;
        String repository = null;
        Definition wsdlDefinition = null;
        MessageContext messageContext;
        OMElement response;

		// Missing properties fail with code 79 before any client is built.
		if (properties == null)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 34, 100, "Internal error: Transport properties were not set.");
			}
			XMLException xmlexception = new XMLException(79);
			xmlexception.addInformation("Reason", "Internal error: Transport properties were not set.");
			throw xmlexception;
		}

		//get endpoint
        String host = (String) properties.get("url");
        // The "url" property must be non-blank; for RPC-style WSDLs it can later be replaced by
        // the port's soap:address.
        if (EntireXStringUtil.isNonBlankString(host) == false)
        {
			String msg = "Target host was not set.";
        	if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 34, 100, msg);
			}
			throw (new XMLException(79, msg));
        }

		//get document encoding
		String sEncoding = (String) properties.get("encoding");
		// The "encoding" property must be non-blank; setOptions uses it as the character set
		// encoding and as the charset in Content-Type.
		if (EntireXStringUtil.isNonBlankString(sEncoding) == false)
		{
			String msg = "Document encoding was not set.";
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 34, 100, msg);
			}
			throw (new XMLException(79, msg));
		}

        String wsdlURL = (String) properties.get("wsdl");
        // Without a "wsdl" property, or when the load fails, wsdlDefinition stays null and the
        // call goes to "url" on the anonymous path.
        if (wsdlURL != null)
        {
        	//load WSDL of service
        	wsdlDefinition = getWSDLDefinition(wsdlURL);
        	if (wsdlDefinition != null)
        	{
        		// "wsdlStyle" must be present as an Integer whenever a WSDL loads, because
        		// intValue is called on it below; the value 1 selects the RPC branch.
        		Integer wsdlBinding = (Integer) properties.get("wsdlStyle");
				String wsdlTargetNamespace = wsdlDefinition.getTargetNamespace();
        		String service = (String) properties.get("service");
        		if (service != null)
        		{
					// When the WSDL has no target namespace, the service name is a QName with a
					// local part only.
					if (wsdlTargetNamespace == null)
					{
						servicename = new QName(service);
					}
					else
					{
            			servicename = new QName(wsdlDefinition.getTargetNamespace(), service);
					}
        		}
				portname = (String) properties.get("port");
        		// For any style other than 1, the WSDL is kept and the configured repository is
        		// used; for style 1 the WSDL only supplies the endpoint address and is dropped
        		// afterwards.
        		if (wsdlBinding.intValue() != 1)
        		{
					repository = (String)properties.get("wssRepository");
        		}
        		else
        		{
    				//for RPC style (WS-I) bindings the endpoint is defined as
    				//wsdl:service/wsdl:port/soap:address@location
    				if (servicename != null && portname != null)
    				{
    					// Both the service and the port property are needed to find the address;
    					// if either is missing, or the service or port is not found, host stays
    					// the "url" property.
    					Service wsdlService = wsdlDefinition.getService(servicename);
    					if (wsdlService != null)
    					{
    						Port port = wsdlService.getPort(portname);
    						if (port != null)
    						{
    							List<ExtensibilityElement> list = port.getExtensibilityElements();
    							String uri = null;
    							ListIterator<ExtensibilityElement> listIter = list.listIterator();
    							// The first SOAP 1.1 or SOAP 1.2 address element wins; all other
    							// extensibility elements are skipped.
    							while (listIter.hasNext())
    							{
    								ExtensibilityElement ee = listIter.next();
    								uri = null;
    							    if (ee.getElementType().equals(WSDLUtil.WSDL_SOAP11_ADDRESS))
    							    {
    							    	// soap 1.1
    									uri = ((SOAPAddressImpl) ee).getLocationURI();
    							    }
    							    else if (ee.getElementType().equals(WSDLUtil.WSDL_SOAP12_ADDRESS))
    							    {
    							    	// soap 1.2
    									uri = ((SOAP12AddressImpl) ee).getLocationURI();
    							    }
    							    if (uri != null)
    							    {
    							    	host = uri;
    							    	break;
    							    }
    							}
    						}
    					}
    				}
        			// Setting this to null sends RPC-style calls down the anonymous path, with the
        			// resolved address as the target.
        			wsdlDefinition = null;
        		}
        	}
        }

		//get doc format
		int soapVersion = contextInfo.getSoapVersion();
		WSStaxClientImpl client = null;
		IWSOperationClient opClient = null;

		options = null;
		messageContext = null;
		// Starts as failed; only a successful 401 retry, or a reliablerpc response that is not a
		// fault, clears it.
		boolean reliableCallFailed = true;
		try
		{
			if (wsdlDefinition == null)
			{
				// stub is not defined as wsdl, we need to load the rt with default repository
				repository = (String)properties.get("wssRepository");
				// The anonymous client gets no WSDL, only the repository from "wssRepository",
				// which may be null.
				client = (WSStaxClientImpl)cf.newClient("com.zallador.wsstack.client.impl.WSStaxClientImpl",
		                null, repository);
    			// Raw builders are always registered for all three content types, so responses are
    			// read as raw XML envelopes.
    			client.addMessageBuilder("text/xml", RawXMLMessageBuilder.class);
    			client.addMessageBuilder("application/xml", RawXMLMessageBuilder.class);
    			client.addMessageBuilder("application/soap+xml", RawXMLMessageBuilder.class);
                // Raw formatters are added only for raw-XML requests, meaning wrapped or version
                // 0; SOAP requests keep the default formatters.
                if (contextInfo.isWrappedXml() || contextInfo.getSoapVersion() == 0)
                {
                	client.addMessageFormatter("text/xml", RawXMLFormatter.class);
                	client.addMessageFormatter("application/xml", RawXMLFormatter.class);
                	client.addMessageFormatter("application/soap+xml", RawXMLFormatter.class);
                }
			}
			else
			{
				//need synchronization to guarantee single thread configuration context creation for a parallel transport caches
				synchronized(WSConfigurableClientFactory.class)
				{
					// The client is created from the WSDL service and port, and registers the same
					// raw message builders as the anonymous path.
					client = (WSStaxClientImpl)cf.newClient("com.zallador.wsstack.client.impl.WSStaxClientImpl",
							wsdlDefinition, servicename, portname, repository);
	    			client.addMessageBuilder("text/xml", RawXMLMessageBuilder.class);
	    			client.addMessageBuilder("application/xml", RawXMLMessageBuilder.class);
	    			client.addMessageBuilder("application/soap+xml", RawXMLMessageBuilder.class);
				}
			}
			// determine client operation
			if (wsdlDefinition == null)
			{
				// Without a WSDL there is no named operation, so the generic anonymous out-in
				// operation is used.
				opClient = client.createClient(WSClientConstants.ANON_OUT_IN_OP);
			}
			else
			{
				// Looks the operation up by idlprogram, then idlalias, then operation name.
				opClient = getOperationClient(properties, client);
			}
			// Options belong to the operation client, so they can only be set after it exists.
			options = setOptions(opClient, properties, repository, wsdlDefinition, host, sEncoding, soapVersion);

			if (XMLRuntimeTrace.bTraceOn)
			{
				 Trace.checkpoint(Trace.CP2, 5, 34, 25, "Request: "+request.toString());
			}

			setUsernameToken(properties, options);
			messageContext = new MessageContext();
			// Puts the request into the message context's envelope; for raw XML it also switches
			// contextInfo to wrapped SOAP 1.1.
			AdapterContext adapterContext = createAdapterContext(messageContext, request);

			String userExitClassname = (String) properties.get("httpTransportUserExit");
	        userExit = HttpTransportUserExitFactory.getInstance(userExitClassname);

			// Runs after setOptions, so the exit's headers are set after the standard
			// Content-Type, Accept and User-Agent headers.
			callUserExitForHttpHeader(host, options);

			// The adapter context holding the request must be attached before execute.
			opClient.addAdapterContext(adapterContext);
			opClient.execute(true);
		}
		catch (AxisFault e)
		{
			// An AxisFault is never retried; the client is cleaned up and the error is rethrown
			// with code 79.
			XMLException excpt = wrapAndLogException(e);
			cleanupWSStaxClient(client);
			opClient = null;
			throw excpt;
		}
		catch (WSClientException e)
		{
			// A retry happens only when the message contains "401", an exit is configured and the
			// exit agrees. It builds a fresh operation client, options, headers and message
			// context on the same client.
			if (e.getMessage() != null && e.getMessage().contains("401") && userExit != null)
			{
				if (userExit.retryOnAuthenticationError())
				{
					// re-send request
					try {
						//determine client operation
						if (wsdlDefinition == null)
						{
							opClient = client.createClient(WSClientConstants.ANON_OUT_IN_OP);
						}
						else
						{
							opClient = getOperationClient(properties, client);
						}
						options = setOptions(opClient, properties, repository, wsdlDefinition, host, sEncoding, soapVersion);
						callUserExitForHttpHeader(host, options);

						if (XMLRuntimeTrace.bTraceOn)
						{
							Trace.checkpoint(Trace.CP2, 5, 34, 25, "Request: "+request.toString());
						}
						setUsernameToken(properties, options);
						messageContext = new MessageContext();
						AdapterContext adapterContext = createAdapterContext(messageContext, request);

						opClient.addAdapterContext(adapterContext);
						opClient.execute(true);
						// Only a retry that completes without an exception clears the flag; a
						// failed retry is traced, and the first exception is the one reported.
						reliableCallFailed = false;
					}
					catch (WSClientException | GeneralSecurityException | AdapterContextException | AxisFault e1) {
						if (XMLRuntimeTrace.bTraceOn)
						{
							Trace.checkpoint(Trace.CP2, 5, 34, 25, "User exit/call reports: "+e1.getMessage());
						}
					}
				}
			}

			// With "reliablerpc" set, a reply on the "In" context that is not a fault counts as
			// success despite the exception, and it is then read below like a normal response.
			if (properties.getProperty("reliablerpc") != null)
			{
				try
				{
					AdapterContextImpl responseAdapterContext = (AdapterContextImpl)opClient.getAdapterContext("In");
					reliableCallFailed = responseAdapterContext.getInternalMessageContext().isFault();
				}
				catch (WSClientException e1)
				{
					//we swallow this exception here
				}
			}
			// Still failed: release the sender for the current message context, if one exists, and
			// the client, then throw the first exception wrapped with code 79.
			if (reliableCallFailed)
			{
				XMLException excpt = wrapAndLogException(e);

				try
				{
					// messageContext may still be null here if the exception occurred before it
					// was created, in which case the sender cleanup is skipped.
					if (messageContext != null)
						messageContext.getTransportOut().getSender().cleanup(messageContext);
				}
				catch (AxisFault e1)
				{
					e1.printStackTrace();
					if (XMLRuntimeTrace.bTraceOn)
					{
						Trace.checkpoint(Trace.CP1, 5, 34, 25, "CleanUp(1) Exception: "+e1.toString());
					}
				}
				cleanupWSStaxClient(client);
				opClient = null;
				throw excpt;
			}
		}
		catch (Exception e)
		{
			// This also covers a GeneralSecurityException from password decryption and an
			// AdapterContextException from building the request envelope.
			XMLException excpt = wrapAndLogException(e);
			cleanupWSStaxClient(client);
			opClient = null;
			throw excpt;
		}

		boolean faultResponse = false;
		response = null;
		try
		{
			// The fault flag only chooses the trace level; a SOAP fault envelope is returned like
			// any other response, because setOptions turns off exceptions on SOAP faults.
			AdapterContextImpl responseAdapterContext = (AdapterContextImpl)opClient.getAdapterContext("In");
			faultResponse = responseAdapterContext.getInternalMessageContext().isFault();
			response = responseAdapterContext.getInternalMessageContext().getEnvelope();
			if (response != null)
			{
				// Builds the whole tree now, so the response no longer depends on the transport
				// that the finally block cleans up.
				response.build();
			}
			else
			{
				if (XMLRuntimeTrace.bTraceOn)
				{
					Trace.checkpoint(Trace.CP2, 5, 34, 25, "Empty Response");
				}
			}
		}
		catch (Exception e)
		{
			XMLException excpt = wrapAndLogException(e);
			throw excpt;
		}
		finally
		{
			try
			{
				// The sender and the client are released on both success and failure of reading
				// the response.
				messageContext.getTransportOut().getSender().cleanup(messageContext);
			}
			catch (AxisFault e)
			{
				if (XMLRuntimeTrace.bTraceOn)
				{
					Trace.checkpoint(Trace.CP1, 5, 34, 25, "CleanUp(1) Exception: "+e.toString());
				}
			}
			cleanupWSStaxClient(client);
			opClient = null;
		}

		// For a raw request, the payload is the first element inside the SOAP 1.1 Body, or null if
		// there is no body or no child. contextInfo is then put back to raw settings: version 0
		// and not wrapped.
		if (contextInfo.isWrappedXml() || contextInfo.getSoapVersion() == 0)
		{
            //raw xml response, skip soap envelope
			OMElement payload = null;
			if (response != null)
			{
				payload = response.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_1_BODY);
				if (payload != null)
				{
					payload = payload.getFirstElement();
				}
			}
			response = payload;
			contextInfo.setWrappedXml(false);
			contextInfo.setSoapVersion(0);
		}
		if (XMLRuntimeTrace.bTraceOn)
		{
			if (faultResponse)
				Trace.checkpoint(Trace.CP1, 5, 34, 25, "Response: "+(response == null ? "null" : response.toString()));
			else
				Trace.checkpoint(Trace.CP2, 5, 34, 25, "Response: "+(response == null ? "null" : response.toString()));
		}

		return response;
    }

	private AdapterContext createAdapterContext(MessageContext messageContext, OMElement request) throws AdapterContextException,
																		AxisFault
	{
		// A SOAP request must already be a SOAPEnvelope, since it is cast. Version 2 marks SOAP
		// 1.2 and any other non-zero version marks SOAP 1.1.
		AdapterContext adapterContext = AdapterContextFactory.newContext(messageContext);
		if (contextInfo.isWrappedXml() == false && contextInfo.getSoapVersion() != 0)
    	{
    		//SOAP case - set up adapterContext
            if (contextInfo.getSoapVersion() == 2)
            {
    			adapterContext.setProperty("isSOAP11", Boolean.FALSE);
            }
            else
            {
    			adapterContext.setProperty("isSOAP11", Boolean.TRUE);
            }
			messageContext.setEnvelope((SOAPEnvelope) request);
    	}
    	else
    	{
    		// raw XML payload - wrap into SOAP envelope for correct transport
            contextInfo.setSoapVersion(1);
            contextInfo.setWrappedXml(true);
    		// The raw payload is sent as text/xml inside a new SOAP 1.1 envelope's body; the raw
    		// formatter registered in sendReceive handles it on output.
    		adapterContext.setProperty("isRawXML", Boolean.TRUE);
			adapterContext.setProperty("isSOAP11", Boolean.TRUE);
			adapterContext.setProperty("messageType","text/xml");
			SOAPFactory soapFfactory = OMAbstractFactory.getSOAP11Factory();
			SOAPEnvelope e = soapFfactory.createSOAPEnvelope();
			SOAPBody body = soapFfactory.createSOAPBody(e);
			body.addChild(request);
			messageContext.setEnvelope(e);
    	}
		return adapterContext;
	}

	private IWSOptions setOptions(IWSOperationClient opClient, Properties properties, String repository, Definition wsdlDefinition, String host, String sEncoding, int soapVersion) throws GeneralSecurityException
	{
		// SOAP faults come back as response messages instead of exceptions, which lets sendReceive
		// read the fault envelope.
		IWSOptions		options = opClient.getOptions();
		options.setExceptionToBeThrownOnSOAPFault(false);

		// With a WSDL, the endpoint comes from the WSDL port, so an explicit To address is set
		// only on the anonymous path.
		if (wsdlDefinition == null) options.setTo(WSEndpointReferenceFactory.newEndpointReference(host));

		options.setProperty("CHARACTER_SET_ENCODING", sEncoding);

		// Can throw GeneralSecurityException when the password cannot be decrypted; sendReceive
		// wraps that with code 79.
		setBasicAuthentication(properties, options);

		setProxy(host, options, properties);

		// Chunked transfer is switched off whenever no repository is configured.
		if (repository == null)
		{
			options.setProperty("__CHUNKED__", Boolean.FALSE);
		}

        String action = null;
		if (XMLRuntimeTrace.bTraceOn)
		{
		    Trace.checkpoint(Trace.CP3, 5, 34, 25, "doc format: "+ (soapVersion == 0 ? "XML" : "SOAP 1."+Integer.toString(soapVersion)));
		}
		// Raw XML (version 0) sends no SOAPAction. A missing action becomes the two-character
		// string of double quotes. With ignoreSoapactionNS, "urn:svc/doIt" becomes "doIt".
		if (soapVersion > 0)
    	{
   			action = properties.getProperty("soapAction");
   			if (action == null)
   			{
   				action = "\"\"";
   			}
   			else if (ignoreSoapactionNS)
   			{
   				int lastSlash = action.lastIndexOf('/');
   				if (lastSlash != -1)
   				{
   					action = action.substring(lastSlash + 1);
   				}
   			}
         	options.setAction(action);
    		if (XMLRuntimeTrace.bTraceOn)
    		{
    		    Trace.checkpoint(Trace.CP3, 5, 34, 25, "SOAPAction: "+action);
    		}
    	}

		String sContentType = "text/xml";
		String sAccept = "text/xml";
		// Example: SOAP 1.2 with action "doIt" and UTF-8 gives
		// "application/soap+xml;charset=UTF-8;action=doIt". SOAP 1.1 and raw XML give
		// "text/xml;charset=UTF-8". A missing 1.2 action is the quoted string, which is not empty,
		// so it is appended as well.
		if (soapVersion == 2)
		{
			sContentType = "application/soap+xml";
			sAccept = "application/soap+xml";
		}

		if (soapVersion < 2)
		{
			sContentType = sContentType+";charset="+sEncoding;
		}
		else
		{
			if (action != null && !action.equals(""))
			{
				sContentType = sContentType+";charset="+sEncoding+";action="+action;
			}
			else
			{
				sContentType = sContentType+";charset="+sEncoding;
			}
		}
		//set contenttype
		options.setHttpHeader("Content-Type", sContentType);
		//set accept header
		if (sAccept != null)
		{
			options.setHttpHeader("Accept", sAccept);
		}
		options.setHttpHeader("User-Agent", USER_AGENT);

		// For reliable RPC, a header named HTTP_HEADERS with the value AUTO-COMMIT is added.
		if (properties.getProperty("reliablerpc") != null)
		{
			//set commit option
			options.setHttpHeader("HTTP_HEADERS", "AUTO-COMMIT");
		}

		// Connection limits are passed only while keep-alive is enabled.
		if (httpPersistence)
		{
			//set max connection options
			options.setMaxTotalConnections(maxTotalConnection.intValue());
			options.setMaxHostConnections(maxHostConnection.intValue());
		}


		// Must be stored as an Integer object because of the cast; it is in seconds, so 30 becomes
		// 30000 ms.
		Integer httpConnectionTimeout = (Integer)properties.get("httpConnectionTimeout");
		if (httpConnectionTimeout != null)
		{
			options.setTimeoutMs(httpConnectionTimeout.intValue()*1000);
		}

		// Asks the HTTP client to put all cookies in one Cookie header.
		HttpMethodParams params = new HttpMethodParams();
		params.setBooleanParameter("http.protocol.single-cookie-header",true);
		options.setProperty("HTTP_METHOD_PARAMS", params);

		if (XMLRuntimeTrace.bTraceOn)
		{
		    Trace.checkpoint(Trace.CP2, 5, 34, 25, "Target: "+host);
		    Trace.checkpoint(Trace.CP2, 5, 34, 25, "Timeout(ms): "+options.getTimeoutMs());
		}
		return options;
	}

	//the operation is looked up by (a) the idlprogram, then (b) the idlalias and
	//(c) if neither is available the operation name with optional operation namespace
	private IWSOperationClient getOperationClient(Properties properties, WSStaxClientImpl client) throws WSClientException
	{
		// If idlprogram is null, the QName constructor throws IllegalArgumentException, which
		// moves the lookup on to idlalias just like an unknown operation does.
		IWSOperationClient opClient;
		try
		{
			String idlprogram = (String)properties.get("idlprogram");
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP2, 5, 34, 25, "create client with operation: "+idlprogram);
			}
			QName qnameOperation = new QName(idlprogram);
			opClient = client.createClient(qnameOperation);
		}
		catch (WSClientException | IllegalArgumentException e) {
			opClient = null;
			String idlalias = (String)properties.get("idlalias");
			if (idlalias != null)
			{
				try
				{
					if (XMLRuntimeTrace.bTraceOn)
					{
						Trace.checkpoint(Trace.CP2, 5, 34, 25, "create client with operation: "+idlalias);
					}
					QName qnameOperation = new QName(idlalias);
					opClient = client.createClient(qnameOperation);
				} catch (WSClientException e1) {
					opClient = null;
				}
			}
		}

		if (opClient == null)
		{
			// Last fallback: "operation" must be set, because a null local part makes the QName
			// constructor throw; a WSClientException from this lookup reaches the caller.
			String operation = (String) properties.get("operation");
			String operationNS = (String) properties.get("operationNS");
			QName qnameOperation;
			if (EntireXStringUtil.isNonBlankString(operationNS))
				qnameOperation = new QName(operationNS, operation);
			else
				qnameOperation = new QName(operation);
			if (XMLRuntimeTrace.bTraceOn)
			{
			    Trace.checkpoint(Trace.CP2, 5, 34, 25, "create client with operation: "+qnameOperation.toString());
			}
			opClient = client.createClient(qnameOperation);
		}

		return opClient;
	}

	private void setProxy(String host, IWSOptions options, Properties props)
	{
		// Check Proxy settings and use it if set
		String proxyName = null;
		String proxyPort = null;
		String nonProxy = null;
		String proxyUser = null;
		String proxyPassword = null;

		// The prefix test is case-sensitive, so only a lowercase "https" target uses the
		// https.proxy settings. For each value, the user settings win over system properties.
		if (host.startsWith("https"))
		{
			proxyName = UserSettings.getUserProperty("https.proxy.host");
			if (proxyName == null)
		        proxyName = System.getProperty("https.proxy.host");
			proxyPort = UserSettings.getUserProperty("https.proxy.port");
			if (proxyPort == null)
		        proxyPort = System.getProperty("https.proxy.port");

			proxyUser = UserSettings.getUserProperty("https.proxy.user");
			if (proxyUser == null)
				proxyUser = System.getProperty("https.proxy.user");
			proxyPassword = UserSettings.getUserProperty("https.proxy.password.e");
			if (proxyPassword == null)
				proxyPassword = System.getProperty("https.proxy.password");
			else
			{
				try
				{
					// Only the ".e" user setting is decrypted; if decryption fails, the stored
					// string is kept as the password and the error is traced.
					proxyPassword = PasswordEncrypt.decrypt(proxyPassword);
				}
				catch (GeneralSecurityException e)
				{
					if (XMLRuntimeTrace.bTraceOn)
					{
						Trace.checkpoint(Trace.CP1, 5, 34, 25, "invalid password format: "+e.toString());
					}
				}
			}
		}
		else
		{
			proxyName = UserSettings.getUserProperty("http.proxy.host");
			if (proxyName == null)
		        proxyName = System.getProperty("http.proxy.host");
			proxyPort = UserSettings.getUserProperty("http.proxy.port");
			if (proxyPort == null)
		        proxyPort = System.getProperty("http.proxy.port");
			proxyUser = UserSettings.getUserProperty("http.proxy.user");
			if (proxyUser == null)
				proxyUser = System.getProperty("http.proxy.user");
			proxyPassword = UserSettings.getUserProperty("http.proxy.password.e");
			if (proxyPassword == null)
				proxyPassword = System.getProperty("http.proxy.password");
			else
			{
				try
				{
					proxyPassword = PasswordEncrypt.decrypt(proxyPassword);
				}
				catch (GeneralSecurityException e)
				{
					if (XMLRuntimeTrace.bTraceOn)
					{
						Trace.checkpoint(Trace.CP1, 5, 34, 25, "invalid password format: "+e.toString());
					}
				}
			}
		}
		// The same nonProxyHosts list applies to both http and https targets.
		nonProxy = UserSettings.getUserProperty("http.nonProxyHosts");
		if (nonProxy == null)
			nonProxy = System.getProperty("http.nonProxyHosts");

        // A proxy is used only when both host and port are known.
        if(proxyName != null && proxyPort != null)
        {
        	// The target's host is looked up in the list; a listed target is reached without proxy.
        	if (nonProxy != null)
        	{
        		try
        		{
        			// A target URL that cannot be parsed keeps the proxy.
        			if (checkNonProxySetting(new URL(host).getHost(), nonProxy) == null)
        				proxyName = null;
        		}
        		catch (MalformedURLException e)
        		{
        			// no host to look up; sending to such a target fails anyway
        		}
        	}
        	if (proxyName != null)
        	{
        		options.setProxy(proxyName, proxyPort, null, proxyUser, proxyPassword);
        		// Going through a proxy forces HTTP/1.0 and turns off chunking, whatever the
        		// repository setting was.
        		options.setProperty("__HTTP_PROTOCOL_VERSION__", "HTTP/1.0");
        		options.setProperty("__CHUNKED__", Boolean.FALSE);
        	}
        }
	}


	private void setBasicAuthentication(Properties properties, IWSOptions options) throws GeneralSecurityException
	{
		// Basic authentication is set up only when both user and password are given; the
		// encryption setting tells decryptPassword how to turn the stored value into the plain
		// password.
		String user = properties.getProperty("auth-user");
		String password = properties.getProperty("auth-password");
		String passwordenc = properties.getProperty("auth-password-encryption");
		if (user != null && password != null)
		{
			//configure basic authentication
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP2, 5, 34, 100, "active basic authentication: user = "+user);
			}
			//decrypt the password according to its encryption setting
			password = XMLPasswordEncrypt.decryptPassword(password, passwordenc);
			options.setBasicAuthenticator(user, password, true);
		}
	}

	//configures a WS-Security UsernameToken for the outgoing request;
	//the password is supplied by a callback handler
	private void setUsernameToken(Properties properties, IWSOptions options)
	{
    	// With a user set, this builds a Parameter of the form action containing
    	// items=UsernameToken, the user and passwordType. passwordType is filled only for
    	// PasswordText or PasswordDigest, matched case-insensitively; otherwise it stays empty.
    	// The callback handler supplies the password.
    	String utUser = properties.getProperty("usernametoken-user");
		if (utUser != null)
		{
    		String utPassword = properties.getProperty("usernametoken-password");
    		String usernamePasswordType = properties.getProperty("username-passwordType");

    		if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP2, 5, 34, 100, "active username token: user = "+utUser);
			}
    		UsernameCallbackHandler callback = new UsernameCallbackHandler();
    		callback.setUTPassword(utPassword);
    		Parameter root = new Parameter();

	        OMElement omRoot = omFactory.createOMElement(new QName("Parameter"));
	        root.setParameterElement(omRoot);

	        OMElement omAction = omFactory.createOMElement(new QName("action"));
	        OMElement omItems = omFactory.createOMElement(new QName("items"));
	        OMElement omUser = omFactory.createOMElement(new QName("user"));
	        OMElement omPasswordType = omFactory.createOMElement(new QName("passwordType"));
		    if ("PasswordText".equalsIgnoreCase(usernamePasswordType)) {
			    omPasswordType.setText("PasswordText");
		    }
		    else if ("PasswordDigest".equalsIgnoreCase(usernamePasswordType)) {
			    omPasswordType.setText("PasswordDigest");
		    }
		    omItems.setText("UsernameToken");
	        omUser.setText(utUser);

	        omAction.addChild(omItems);
	        omAction.addChild(omUser);
	        omAction.addChild(omPasswordType);

	        omRoot.addChild(omAction);

	        options.setProperty("OutflowSecurity", root);
	        options.setProperty("passwordCallbackRef", callback);
		}
	}

	private void callUserExitForHttpHeader(String host, IWSOptions options)
	{
		// The exit receives the endpoint and the RPC user ID when they are present. Every entry it
		// adds becomes an HTTP header, so its keys and values must be Strings.
		if (userExit != null)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP2, 5, 34, 25, "Enter user exit ");
			}
			Properties settings = new Properties();
			if (host != null)
			{
				settings.setProperty("endpoint", host);
			}
			String rpcUser = contextInfo.getUserID();
			if (rpcUser != null)
			{
				settings.setProperty("user", rpcUser);
			}

			Properties httpHeaderToAdd = new Properties();

			userExit.addHttpHeaders(settings, httpHeaderToAdd);
			if (!httpHeaderToAdd.isEmpty())
			{
				Iterator<Map.Entry<Object, Object>> iterator = httpHeaderToAdd.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<Object,Object> next = iterator.next();
					options.setHttpHeader((String)next.getKey(), (String)next.getValue());
				}
			}
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP2, 5, 34, 25, "Leave user exit ");
			}
		}
	}

	private XMLException wrapAndLogException(Exception e)
	{
		if (XMLRuntimeTrace.bTraceOn)
		{
		    Trace.checkpoint(Trace.CP1, 5, 34, 25, "SendReceive Exception: "+e.toString());
		}
		// Every error from this class is reported as code 79, with the printed stack trace
		// attached.
		XMLException excpt = new XMLException(79, e);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(baos));
		if (baos.size() > 0)
		{
			String stackTrace = new String(baos.toByteArray());
			excpt.setStackTrace1(stackTrace);

			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 34, 25, "SendReceive Exception: " + stackTrace);
			}
		}
		return excpt;
	}

	private void cleanupWSStaxClient(WSStaxClientImpl client)
	{
		try
		{
			// Each cleanup step has its own try, so a failure in transport cleanup does not stop
			// client cleanup.
			if (client != null) client.cleanupTransport();
		}
		catch (WSClientException e1)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
		        Trace.checkpoint(Trace.CP1, 5, 34, 25, "CleanUpTransport Exception: "+e1.toString());
			}
		}
		try
		{
			if (client != null) client.cleanup();
		}
		catch (WSClientException e1)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
		        Trace.checkpoint(Trace.CP1, 5, 34, 25, "CleanUp Exception: "+e1.toString());
			}
		}
		client = null;
	}

	/**
	 * Returns null when the given host (setProxy passes the target's host) is listed in
	 * nonProxyHosts (or is localhost), which makes setProxy skip proxy configuration entirely;
	 * otherwise returns the host name unchanged.
	 */
	private String checkNonProxySetting(String proxyName, String nonProxy) {
		// A localhost target always bypasses the proxy, even when nonProxyHosts does not list it.
		if (proxyName.equalsIgnoreCase("localhost")) {
			return null;
		}
		// First tries an exact, case-insensitive match of the whole host name.
		if (checkNonProxySetting(proxyName, nonProxy, 0)) {
			return null;
		}
		// Fallback to a domain wildcard: for target "ws.example.org" the lookup string is
		// "*.example.org", the form of a domain entry in nonProxyHosts.
		int dotIx = proxyName.indexOf('.');
		if (dotIx != -1) {
			String searchName = "*" + proxyName.substring(dotIx);
			if (checkNonProxySetting(searchName, nonProxy, 0)) {
				return null;
			}
		}
		// Not listed, so the host comes back and setProxy keeps the proxy.
		return proxyName;
	}

	/**
	 * Splits the list on '|' and compares each entry as a whole, case-insensitively. Only one
	 * wildcard form matches: for host "a.b.example.org" the lookup is "*.b.example.org", so an
	 * entry "*.example.org" does not match it.
	 */
	private boolean checkNonProxySetting(String searchName, String nonProxy, int startIndex) {
		boolean found = false;
		StringTokenizer tokenizer = new StringTokenizer(nonProxy, "|");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase(searchName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * A static flag, so it applies to every instance and every later call.
	 */
	public static boolean isIgnoreSoapactionNS() {
		return ignoreSoapactionNS;
	}

	/**
	 * Takes effect on the next setOptions of any instance.
	 */
	public static void setIgnoreSoapactionNS(boolean ignoreSoapaction) {
		ignoreSoapactionNS = ignoreSoapaction;
	}
}
