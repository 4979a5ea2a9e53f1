/*
 * Bridges an adapter call to an XML runtime instance looked up by service name. execute gathers
 * request properties from the adapter context, the servlet request, the query string and the
 * transport headers, and derives credentials. It then invokes the instance and copies the
 * encoding, extra HTTP headers and selected properties into the out context. A fault response,
 * flagged by a property key, gets an HTTP 500 status and either the raw response envelope or a
 * SOAP fault whose detail carries error class, number, text, extra info and the wrapped cause.
 * With tracing on, request and response documents and properties are traced with password values
 * masked.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;
import com.zallador.wsstack.adapter.AdapterContextImpl;
import com.zallador.wsstack.adapter.api.AbstractAdapter;
import com.zallador.wsstack.adapter.api.Adapter;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterContextException;
import com.zallador.wsstack.adapter.api.AdapterNotPreparedException;
import com.zallador.wsstack.adapter.api.AdapterRuntimeException;
import com.zallador.wsstack.commons.security.CommonSecurityCredentials;
import com.zallador.wsstack.commons.security.SecurityUtils;

import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.TransportHeaders;
import org.apache.commons.httpclient.Header;

public class EntireXAdapter extends AbstractAdapter implements Adapter {
    /**
     * Forty asterisks, used as the mask for traced password values; dumpMessageProperties never
     * takes more than 32 of them.
     */
    private static final String STARLINE = "****************************************";
	/**
	 * Property keys for fault data; processFaultMessage and setSoapFaultActor read the exception,
	 * fault string and actor under these keys from the same props object passed to invokeService.
	 */
	static final String EXX_ERRORTEXT    = "entirex.errortext";
	static final String EXX_ERRORNUMBER  = "entirex.errornumber";
	static final String EXX_ERRORCLASS   = "entirex.errorclass";
	static final String EXX_XMLEXCEPTION = "entirex.xmlexception";
	static final String EXX_FAULTACTOR	 = "entirex.faultactor";
	static final String EXX_SOAPVERSION  = "entirex.soapversion";
	static final String EXX_FAULTSTRING  = "entirex.faultstring";
	/**
	 * Its mere presence as a key in props, whatever its value, switches execute to fault handling.
	 */
	static final String ENTIREX_IS_FAULT_DOCUMENT = "entirex.isFaultDocument";

    static final String ENTIREX_ADAPTER_CLASS = "com.zallador.entirex.xml.rt.EntireXAdapter";

    /**
     * Context property name whose value, once copied into props, is read back as a
     * TransportHeaders map by resolveTransportHeaders.
     */
    static final String TRANSPORT_HEADERS = "TRANSPORT_HEADERS";

    /**
     * Message context property that receives the chosen response encoding.
     */
    static final String CHARACTER_SET_ENCODING = "CHARACTER_SET_ENCODING";
    /*
     * Execute the adapter method.
     */
    @Override
    public final void execute(AdapterContext inCtx, AdapterContext outCtx) {
        // Both guards run before the monitor starts, so an unknown or missing service fails
        // without a client start being recorded.
        String serviceName = inCtx.getServiceName();
        if (serviceName == null) {
            throw new AdapterRuntimeException("EntireXAdapter: Service name is not defined.");
        }
        // If no instance of XMLRuntimeInstance has been found we need to
        // throw an exception
        if (!XMLRuntimeInstanceFactory.containsInstance(serviceName)) {
            throw new AdapterRuntimeException("EntireXAdapter does not "
                + "find service instance for service " + serviceName);
        }
		// The monitor is started before the call and handed to invokeService.
		RPCClientAppMon appMon = new RPCClientAppMon();
		appMon.clientStart();
        // Invoke the service:
		XMLRuntimeInstance xmlRuntimeInstance = XMLRuntimeInstanceFactory.getInstance(serviceName);
		boolean isDoingRest = false;
		boolean isWrappedXML = false;
		boolean isSOAP11 = true;
		try {
			// The three flags are read inside the try so that context errors also surface as
			// AdapterRuntimeException.
			isDoingRest = inCtx.isDoingREST();
			isSOAP11 = inCtx.isSOAP11();
			Properties propsQueryString = null;
			if (!isDoingRest) {
			// Query parameters are parsed only for non-REST calls; for REST, propsQueryString
			// stays null when passed to invokeService.
			HttpServletRequest servletRequest = (HttpServletRequest)((AdapterContextImpl)inCtx).getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			String queryString = servletRequest.getQueryString();
			if (EntireXStringUtil.isNonBlankString(queryString)) {
				propsQueryString = new Properties();
				StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					// Each token is split at its first '='; tokens without '=' are dropped, the
					// name is lower-cased but not decoded, the value is URL-decoded, and a
					// repeated name keeps its last value. Example: "Foo=a%20b&x&foo=c" gives
					// foo=c.
					int ix = token.indexOf('=');
					if (ix != -1) {
						String value = token.substring(ix + 1);
						value = URLDecoder.decode(value, "US-ASCII");
						propsQueryString.put(token.substring(0,ix).toLowerCase(Locale.US), value);
					}
				}
			}
			}
			Properties props = getInContextProperties(inCtx);
			// Any value of isRawXML, even "false", marks the message as wrapped XML here.
			isWrappedXML = props.getProperty("isRawXML") != null;
			// This request trace runs before the REST override below, so it uses the wrapped flag
			// as read from the properties.
			if (XMLRuntimeTrace.bTraceOn) {
				OMElement omRequest=((AdapterContextImpl) inCtx).getInternalMessageContext().getEnvelope();
    			String message = getOMMessage(omRequest, isWrappedXML);
				Trace.checkpoint(Trace.CP1, 5, 52, 25, "Request Document:", message);
				dumpMessageProperties(props, "Request");
			}
			HashMap<String,Object> outparms = new HashMap<String,Object>();
			// REST calls are always treated as raw XML, both for the runtime and for tracing and
			// fault handling below.
			if (isDoingRest) {
				props.setProperty("isRawXML", "true");
				isWrappedXML = true;
			}
		    MessageContext messageContextIn = ((AdapterContextImpl) inCtx).getInternalMessageContext();
			Properties credentials = getCredentials(xmlRuntimeInstance, messageContextIn);
		    // outparms and props are both passed in, and both are read afterwards: outparms for
		    // extra HTTP headers, props for encoding and fault data.
		    OMElement resp=xmlRuntimeInstance.invokeService(messageContextIn.getEnvelope(), propsQueryString, props, credentials, outparms, appMon);
		    if (XMLRuntimeTrace.bTraceOn) {
    			String message = getOMMessage(resp, isWrappedXML);
                Trace.checkpoint(Trace.CP1, 5, 52, 25, "Response Document:", message);
    			dumpMessageProperties(props, "Response");
		    }
    		setOutContextProperties(outCtx, props);
    		// A missing or empty response encoding falls back to utf-8, and the result is set both
    		// on the message context and as an adapter property.
    		String encoding = props.getProperty("EntireXResponseEncoding");
    		if (encoding == null || encoding.length() == 0) {
    			encoding = "utf-8";
    		}
    		((AdapterContextImpl) outCtx).getInternalMessageContext().setProperty(CHARACTER_SET_ENCODING, encoding);
			outCtx.setProperty("EntireXResponseEncoding", encoding);
			setHttpHeaderLines(outCtx, outparms);
			boolean faultDocument = props.containsKey(ENTIREX_IS_FAULT_DOCUMENT);
			if (faultDocument) {
			    processFaultMessage(inCtx, outCtx, isWrappedXML, isSOAP11, props, resp);
			} else {
				((AdapterContextImpl) outCtx).getInternalMessageContext().setEnvelope((SOAPEnvelope)resp);
			}
		} catch (XMLException xmlE) {
            throw new AdapterRuntimeException(xmlE);
        } catch (Exception e) {
            throw new AdapterRuntimeException(e);
		}
    }

    // The httpHeaders list holds name/value pairs in consecutive entries.
    private void setHttpHeaderLines(AdapterContext outCtx, HashMap<String, Object> outparms) throws AdapterContextException {
		// Entries are read as name/value pairs at indexes i and i+1, so the list needs an even
		// length. Example: [A, 1, B, 2] adds headers A:1 and B:2. They are appended to any
		// HTTP_HEADERS already on the out context rather than replacing them.
		List<String> httpHeaders = (List)outparms.get("httpHeaders");
		if (httpHeaders != null && !httpHeaders.isEmpty() ) {
	    	List<Header> headers = (List)outCtx.getProperty("HTTP_HEADERS");
	    	if (headers == null) {
	    		headers = new ArrayList<Header>();
	    	}
	    	for (int i=0; i<httpHeaders.size(); i+=2) {
	    		String name = httpHeaders.get(i);
	    		String value = httpHeaders.get(i+1);
	    		Header oneHeader = new Header(name, value);
	    		headers.add(oneHeader);
	    	}
			outCtx.setProperty("HTTP_HEADERS", headers);
		}
    }

	/**
	 * Sets the HTTP status to 500 and then either passes the response envelope through (wrapped
	 * XML) or builds a SOAP fault from the XMLException in props.
	 */
	private void processFaultMessage(AdapterContext inCtx,
			AdapterContext outCtx, boolean isWrappedXML, boolean isSOAP11, Properties props, OMElement resp)
			throws AdapterContextException, AxisFault {
		XMLException xmlException = (XMLException)props.get(EXX_XMLEXCEPTION);
		// For error class 2000, number 87, the wrapped XMLException, if there is one, replaces the
		// outer one, so the fault reports the inner error.
		if (xmlException.getErrorClass() == 2000 &&
		    xmlException.getErrorNumber() == 87) {
		    Exception wrappedException = xmlException.getException();
		    if (wrappedException instanceof XMLException) {
			    xmlException = (XMLException)wrappedException;
		    }
		}
		// The fault string, or "Server Error" when it is missing or empty, becomes the HTTP status
		// message only; the SOAP fault reason is then replaced by the exception's error text.
		String faultmessage = props.getProperty(EXX_FAULTSTRING);
		if (faultmessage==null || faultmessage.length()==0) {
			faultmessage = "Server Error";
		}
		HttpServletResponse servletResponse = (HttpServletResponse)((AdapterContextImpl) inCtx).getProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE);
		servletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, faultmessage);
		faultmessage = xmlException.getEntireXErrorText();
		// Wrapped XML gets no generated fault: the runtime's own response envelope is used, with
		// the SOAP version set explicitly.
		if (isWrappedXML) {
			((AdapterContextImpl) outCtx).getInternalMessageContext().setEnvelope((SOAPEnvelope)resp);
		    ((AdapterContextImpl) outCtx).getInternalMessageContext().setIsSOAP11Explicit(isSOAP11);
		} else {
			SOAPFactory soapFactory;
			if (isSOAP11) {
				soapFactory = OMAbstractFactory.getSOAP11Factory();
			} else {
				soapFactory = OMAbstractFactory.getSOAP12Factory();
			}
	
			// The returned value becomes the local part of the fault code, qualified by the SOAP
			// version URI of the chosen factory.
			String actor = setSoapFaultActor(isSOAP11, props);

			SOAPFaultDetail soapFaultDetails = soapFactory.createSOAPFaultDetail();
			// All detail elements hang under this exx-prefixed element; it is the detail's first
			// element, whose string form is what addFault receives.
			OMElement omEntireX = soapFactory.createOMElement(new QName("com.zallador.entirex.xml.rt", "EntireX", "exx"), soapFaultDetails);
			OMElement omErrorClass = soapFactory.createOMElement(new QName("ErrorClass"), omEntireX);
			omErrorClass.setText(xmlException.getErrorClassAsString());
	
			OMElement omErrorNumber = soapFactory.createOMElement(new QName("ErrorNumber"), omEntireX);
			omErrorNumber.setText(xmlException.getErrorNumberAsString());
	
			OMElement omErrorText = soapFactory.createOMElement(new QName("ErrorText"), omEntireX);
			omErrorText.setText(xmlException.getErrorText1());

			// Each row is a name/value pair: column 0 becomes the element name and column 1 its
			// text.
			String[][] additionalInfo = xmlException.getAdditionalInfo();
			if (additionalInfo != null)
			{
				int i;
				int size = additionalInfo.length;
				OMElement omKeyElement = null;
	
				for (i = 0; i < size; i++)
				{
					omKeyElement = soapFactory.createOMElement(new QName(additionalInfo[i][0]), omEntireX);
					omKeyElement.setText(additionalInfo[i][1]);
				}
			}
	
			String stackTrace = xmlException.getStackTrace1();
			if (stackTrace != null)
			{
				OMElement omKeyElement = soapFactory.createOMElement(new QName("StackTrace"), omEntireX);
				omKeyElement.setText(stackTrace);
			}
	
			// Appends the CausedBy element, if any, before the detail is turned into a string
			// below.
			generateDetailsFromWrappedException(xmlException, soapFactory, omEntireX);
	
			outCtx.addFault(
				new QName( soapFactory.getSoapVersionURI(),actor ),
				faultmessage, soapFaultDetails
				.getFirstElement().toString());
		}
	}

	private void generateDetailsFromWrappedException(
			XMLException xmlException, SOAPFactory soapFactory,
			OMElement omEntireX) {
		OMElement omOrigExpt;
		OMElement omOrigExptMessage;
		// Without a wrapped exception no CausedBy element is written at all.
		Exception wrappedException = xmlException.getException();
		if (wrappedException != null)
		{
			omOrigExpt = soapFactory.createOMElement(new QName("CausedBy"), omEntireX);
			// Only these two exception types add ErrorClass and ErrorNumber; any other wrapped
			// type yields a CausedBy with just ErrorText and any extra info and stack trace.
			if (wrappedException instanceof com.zallador.entirex.aci.BrokerException) {
				OMElement omOrigExptClass = soapFactory.createOMElement(new QName("ErrorClass"), omOrigExpt);
				omOrigExptClass.setText(((com.zallador.entirex.aci.BrokerException)wrappedException).getErrorClassString());
				OMElement omOrigExptNumber = soapFactory.createOMElement(new QName("ErrorNumber"), omOrigExpt);
				omOrigExptNumber.setText(((com.zallador.entirex.aci.BrokerException)wrappedException).getErrorCodeString());
			}
			if (wrappedException instanceof com.zallador.entirex.aci.RPCMessageException) {
				OMElement omOrigExptClass = soapFactory.createOMElement(new QName("ErrorClass"), omOrigExpt);
				// For RPCMessageException the class text comes from a static getter, not from the
				// instance.
				omOrigExptClass.setText(com.zallador.entirex.aci.RPCMessageException.getErrorClass());
				OMElement omOrigExptNumber = soapFactory.createOMElement(new QName("ErrorNumber"), omOrigExpt);
				omOrigExptNumber.setText(((com.zallador.entirex.aci.RPCMessageException)wrappedException).getErrorCode());
			}
	
			omOrigExptMessage = soapFactory.createOMElement(new QName("ErrorText"), omOrigExpt);
			// The text, extra info and stack trace come from the XMLException's second set of
			// getters, not from the wrapped exception itself.
			omOrigExptMessage.setText(xmlException.getErrorText2());
	
			String[][] wrappedAdditionalInfo = xmlException.getAdditionalInfo2();
			if (wrappedAdditionalInfo != null)
			{
				int i;
				int size = wrappedAdditionalInfo.length;
	
				for (i = 0; i < size; i++)
				{
					OMElement omKeyElement = soapFactory.createOMElement(new QName(wrappedAdditionalInfo[i][0]), omOrigExpt);
					omKeyElement.setText(wrappedAdditionalInfo[i][1]);
				}
			}
	
			String wrappedStackTrace = xmlException.getStackTrace2();
			if (wrappedStackTrace != null)
			{
				OMElement omKeyElement = soapFactory.createOMElement(new QName("StackTrace"), omOrigExpt);
				omKeyElement.setText(wrappedStackTrace);
			}
		}
	}

	/**
	 * SOAP 1.1 keeps the configured actor and defaults to "Server". SOAP 1.2 maps a null actor or
	 * "Server" to "Receiver", and any other value to "Sender".
	 */
	private String setSoapFaultActor(boolean isSOAP11, Properties props) {
		// Example: with SOAP 1.2, a configured "Client" becomes "Sender" and an unset actor
		// becomes "Receiver"; with SOAP 1.1, "Client" is kept as is.
		String actor = props.getProperty(EXX_FAULTACTOR);
		if (isSOAP11) {
			if (actor == null) {
				actor = "Server";
			}
		} else {
			if (actor!= null && !actor.equals("Server")) {
				actor = "Sender";
			} else {
				actor = "Receiver";
			}
		}
		return actor;
	}

	/**
	 * Builds the credentials from the username token or basic authentication of the request,
	 * or returns null if none apply.
	 */
	private Properties getCredentials(XMLRuntimeInstance xmlRuntimeInstance, MessageContext messageContextIn) throws GeneralSecurityException {
		Properties credentials = null;
		// Credentials are only looked at when the instance enables at least one of the two
		// schemes.
		if (xmlRuntimeInstance.isUseBasicAuthentication() || xmlRuntimeInstance.isUseUsernameToken()) {
			Vector<?> results = null;
			CommonSecurityCredentials commonCredentials = new CommonSecurityCredentials();
			SecurityUtils.extractCredentials(messageContextIn, results, commonCredentials);
			String basicAuthUser = commonCredentials.getBasicAuthUser();
			String basicAuthPassword = commonCredentials.getBasicAuthPassword();
			String usernameTokenUser = commonCredentials.getUsernameTokenUser();
			String usernameTokenPassword = commonCredentials.getUsernameTokenPassword();
			// A username token wins over basic authentication when both are present and enabled.
			// Both fill the same exx-wssUser and exx-wssPassword keys, the password encrypted, and
			// a user without a password yields only the user entry.
			if (usernameTokenUser != null && xmlRuntimeInstance.isUseUsernameToken()) {
				credentials = new Properties();
			    credentials.put("exx-wssUser", usernameTokenUser);
			    if (usernameTokenPassword != null) {
			        credentials.put("exx-wssPassword", XMLPasswordEncrypt.encryptPassword(usernameTokenPassword, null));
			    }
			} else if (basicAuthUser != null && xmlRuntimeInstance.isUseBasicAuthentication()) {
				credentials = new Properties();
			    credentials.put("exx-wssUser", basicAuthUser);
			    if (basicAuthPassword != null) {
			        credentials.put("exx-wssPassword", XMLPasswordEncrypt.encryptPassword(basicAuthPassword, null));
			    }
			}
		}
		return credentials;
	}

	/**
	 * Traces all properties, masking password values.
	 */
	private void dumpMessageProperties(Properties props, String which) {
		// Password-like keys are matched case-insensitively, and the mask is as long as the value,
		// capped at 32. Example: "secret" is traced as "******".
		Enumeration<Object> propertiesNames = props.keys();
		int valueLength;
		while (propertiesNames.hasMoreElements()) {
			String propertyName = (String)propertiesNames.nextElement();
			// Properties.getProperty returns null for a non-String value, so such entries are
			// traced with a null value and masked entries get an empty mask.
			String propertyValue = props.getProperty(propertyName);
			if (propertyName.equalsIgnoreCase("exx-password") || propertyName.equalsIgnoreCase("exx-rpc-password") || propertyName.equalsIgnoreCase("exx-new-password")
					|| propertyName.equalsIgnoreCase("authorization")) {
				if (propertyValue==null){
					valueLength = 0;
				} else {
					valueLength = propertyValue.length(); if (valueLength>32) {
						valueLength = 32;
					}
				}
				Trace.checkpoint(Trace.CP1, 5, 52, 25, which+" Property:"+propertyName, STARLINE.substring(0, valueLength));
			} else {
				Trace.checkpoint(Trace.CP1, 5, 52, 25, which+" Property:"+propertyName, propertyValue);
			}
		}
	}

	/**
	 * Returns the message as text for tracing, with passwords in the EntireX header masked.
	 */
	String getOMMessage(OMElement omRequest, boolean isWrappedXml) {
		String message;
		// The document is rebuilt by hand only when the exx header holds a password; otherwise its
		// plain string form is used. Anything that is not a SOAPEnvelope, including null, is
		// traced as " *null*".
		if (omRequest instanceof SOAPEnvelope) {
			if (hasPasswordInDocument((SOAPEnvelope)omRequest, isWrappedXml)) {
    			StringBuilder openingTags = new StringBuilder();
    			StringBuilder closingTags = new StringBuilder();
    			String xmlVersion = omRequest.getBuilder().getDocument().getXMLVersion();
    			String xmlEncoding = omRequest.getBuilder().getDocument().getXMLEncoding();
    			// The XML declaration is rebuilt from the version and encoding recorded by the
    			// document's builder.
    			openingTags.append("<?xml version='").append(xmlVersion).append("' encoding='").append(xmlEncoding).append("'?>");
    			// Wrapped XML: start tags of envelope, body and root element, then the root's
    			// children with the exx header masked, then the collected end tags.
    			if (isWrappedXml) {
        			SOAPBody soapBody = ((SOAPEnvelope)omRequest).getBody();
    				OMElement rootElement = soapBody.getFirstElement();
        			writeSingleOMElement(omRequest, openingTags, closingTags);
        			writeSingleOMElement(soapBody, openingTags, closingTags);
        			writeSingleOMElement(rootElement, openingTags, closingTags);
        			processExxHeaderAndSiblings(openingTags, rootElement);
    			} else {
        			// SOAP: the header's end tag is kept apart so it can be written right after
        			// the masked header children, before the unmodified body and the envelope's
        			// end tag.
        			SOAPHeader soapHeader = ((SOAPEnvelope)omRequest).getHeader();
        			writeSingleOMElement(omRequest, openingTags, closingTags);
        			StringBuilder closingHeaderTag = new StringBuilder();
        			writeSingleOMElement(soapHeader, openingTags, closingHeaderTag);
            		processExxHeaderAndSiblings(openingTags, soapHeader);
            		openingTags.append(closingHeaderTag);
        			SOAPBody soapBody = ((SOAPEnvelope)omRequest).getBody();
        			openingTags.append(soapBody.toString());
    			}
    			
    			openingTags.append(closingTags);
    			message = openingTags.toString();
			} else {
				message = omRequest.toString();
			}
		} else {
			message = " *null*";
		}
		
		return message;
	}

	/**
	 * Appends all children of rootElement, with the passwords of the EntireX header masked.
	 */
	private void processExxHeaderAndSiblings(StringBuilder openingTags,
			OMElement rootElement) {
		// Every child is appended in order; only an element matching the exx header QName is
		// cloned and masked.
		Iterator<OMElement> childElements = rootElement.getChildElements();
			  while(childElements.hasNext()) {
				  OMElement childElement = childElements.next();
				  if (childElement.getQName().equals(XMLRuntimeConstants.QN_EXX_HEADER)) {
					  // The clone is masked so the live document that is passed to the runtime
					  // keeps its real passwords.
					  OMElement clonedExxHeader = childElement.cloneOMElement();
					  // Only exx-password and exx-rpc-password without a namespace are masked
					  // here, and each is replaced by eight asterisks whatever its length.
					  OMElement omPW = clonedExxHeader.getFirstChildWithName(new QName("exx-password"));
					  OMElement omRPW = clonedExxHeader.getFirstChildWithName(new QName("exx-rpc-password"));
					  if (omPW != null) {
						  omPW.setText("********");
					  }
					  if (omRPW != null) {
						  omRPW.setText("********");
					  }
					  openingTags.append(clonedExxHeader.toString());
				  } else {
					  openingTags.append(childElement.toString());  
				  }
			  }
	}

	/**
	 * Appends only the start tag of the element to openingTags and prepends its end tag to closingTags.
	 */	
	private void writeSingleOMElement(OMElement omElement, StringBuilder openingTags, StringBuilder closingTags) {
		// The tag name uses the prefix only when it is non-blank, and the same string is reused to
		// build the end tag.
		StringBuilder tagName = new StringBuilder();
		if (EntireXStringUtil.isNonBlankString(omElement.getPrefix())) {
			tagName.append(omElement.getPrefix()).append(':').append(omElement.getLocalName());
		} else {
			tagName.append(omElement.getLocalName());
		}
		openingTags.append('<').append(tagName);
		Iterator<OMAttribute> allAttributes = omElement.getAllAttributes();
		while (allAttributes.hasNext()) {
			OMAttribute attribute = allAttributes.next();
			if (EntireXStringUtil.isNonBlankString(attribute.getPrefix())) {
				openingTags.append(" xmlns:").append(attribute.getPrefix());
			} else {
				openingTags.append(" xmlns");
			}
			openingTags.append("=\"").append(attribute.getAttributeValue()).append('"');
		}
		Iterator<OMNamespace> allDeclaredNamespaces = omElement.getAllDeclaredNamespaces();
		while (allDeclaredNamespaces.hasNext()) {
			OMNamespace namespace = allDeclaredNamespaces.next();
			if (EntireXStringUtil.isNonBlankString(namespace.getPrefix())) {
				openingTags.append(" xmlns:").append(namespace.getPrefix());
			} else {
				openingTags.append(" xmlns");
			}
			openingTags.append("=\"").append(namespace.getNamespaceURI()).append('"');
		}
		openingTags.append('>');
		// The end tag is prepended so that end tags come out innermost first. Example: after
		// envelope then body, closingTags is "</soapenv:Body></soapenv:Envelope>".
		tagName.insert(0, "</").append('>');
		closingTags.insert(0, tagName);
	}

	/**
	 * Looks for the exx header under the first body element for wrapped XML, or under the SOAP
	 * header otherwise; a missing header or exx element gives false.
	 */
	boolean hasPasswordInDocument(SOAPEnvelope soapEnvelope, boolean isWrappedXml) {
		OMElement elemExx = null;
		if (isWrappedXml) {
			SOAPBody body = soapEnvelope.getBody();
			OMElement rootElement = body.getFirstElement();
			elemExx = rootElement.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
		} else {
			SOAPHeader header = soapEnvelope.getHeader();
			if (header != null) {
				elemExx = header.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
			} 
		}
		return elemExx != null &&
		      (elemExx.getFirstChildWithName(new QName("exx-password")) != null ||
	           elemExx.getFirstChildWithName(new QName("exx-rpc-password")) != null);
	}

	/*
     * Not supported; use execute(inCtx, outCtx).
     */
    public final void execute() throws AdapterNotPreparedException {
        // The no-argument form always throws, since execution needs both contexts.
        throw new AdapterNotPreparedException(new UnsupportedOperationException().toString());
    }
    
    
    /**
     * Sources are added in a fixed order, so a later one overwrites an earlier one with the same
     * key: names and SOAP action, HTTP headers, parameters, context properties, flags, and finally
     * transport headers.
     */
    private Properties getInContextProperties(AdapterContext inContext) throws Exception {
        Properties  props;
        Object      o=null;

        props = new Properties();

        if (inContext.getServiceName() != null) {
            o = inContext.getServiceName();

            props.put("servicename", o);
        }

        try
        {
            // A missing operation name, SOAP action or servlet request is optional: the
            // AdapterContextException is only traced and the property left out.
            if (inContext.getOperationName() != null) {
                o = inContext.getOperationName();

                props.put("operation", o);
            }
        }
        catch (AdapterContextException e)
        {
			if (XMLRuntimeTrace.bTraceOn) {
	        	Trace.checkpoint(Trace.CP3, 5, 52, 25, "Info: No Operation Name found." );
			}
        }

        try
        {
        	if (inContext.getSOAPAction() != null) {
        		o = inContext.getSOAPAction();
				props.put("soapaction", o); 
			}
        }
        catch (AdapterContextException e)
        {
			if (XMLRuntimeTrace.bTraceOn) {
	        	Trace.checkpoint(Trace.CP3, 5, 52, 25, "Info: No SOAPAction found" );
			}
        }
        
        try
        {
			HttpServletRequest request = (HttpServletRequest) inContext.getProperty(org.apache.axis2.transport.http.HTTPConstants.MC_HTTP_SERVLETREQUEST);
        	if (request != null) {
    	        // Header names are stored as the servlet container returns them, without changing
    	        // their case.
    	        Enumeration<String> headerNames = request.getHeaderNames();
    	        while (headerNames.hasMoreElements()) {
    	        	String name =  headerNames.nextElement();
    	        	o = request.getHeader(name);
        			props.put(name, o);
    	        }
        	}
        }
        catch (AdapterContextException e)
        {
			if (XMLRuntimeTrace.bTraceOn) {
	        	Trace.checkpoint(Trace.CP3, 5, 52, 25, "Info: No HTTP servlet request properties found" );
			}
        }
        
        // Get parameters from incoming context

        readContextPropertiesAndParameters(inContext, props);
        
        // These flags are set only when true, so execute and setOutContextProperties test them by
        // key presence.
        if (inContext.getProperty("isRawXML") != null) {
            props.setProperty("isRawXML","true");
        }

        if (inContext.isSOAP11()) {
            props.setProperty("isSOAP11","true");
        }
        
		if (inContext.isDoingREST()) {
			props.setProperty("isDoingRest","true");
        }

        // Copy the transport headers into the properties.
        resolveTransportHeaders(props);
        
        return props;
    }

    private void readContextPropertiesAndParameters(AdapterContext inContext, Properties props) {
        Map<String, Object>    map;
        Iterator<Map.Entry<String, Object>>         entryIter;
        Map.Entry<String, Object>                     next;
        String      key;
        Object      oValue;

        // Get parameters from incoming context

        map = inContext.getParameters();
        // Parameters go in first; context properties copied next win on equal keys, and context
        // entries with a null key or value are skipped.
        entryIter = map.entrySet().iterator();
        while (entryIter.hasNext()) {
            next = entryIter.next();
            props.put(next.getKey(), next.getValue());
        }

        map = inContext.getProperties();
        entryIter = map.entrySet().iterator();
        
        while (entryIter.hasNext()) {
            next = (Map.Entry)entryIter.next();
            key = next.getKey();
            oValue = next.getValue();
            if (key != null && oValue != null) {
            	props.put(key, oValue);
            }
        }
    }

    private void resolveTransportHeaders(Properties props)  {
        Map.Entry<String, Object>                     next;
        // The TRANSPORT_HEADERS entry here is the one copied from the context properties; if none
        // was copied, nothing happens. Otherwise each non-null header overwrites any property of
        // the same name.
        TransportHeaders th = (TransportHeaders)props.get(TRANSPORT_HEADERS);

        if (th != null) {
            Iterator<Map.Entry<String, Object>> thi = th.entrySet().iterator();

            while (thi.hasNext()) {
                next = thi.next();

                String key = next.getKey();
                Object oValue = next.getValue();
                if (key != null && oValue != null) {
                    props.put(key, oValue);
                }
            }
        }
    }

    /**
     * Copies service and operation names back to the out context, and sets isRawXML to
     * Boolean.TRUE only when its value is "true" in any case.
     */
    private boolean setOutContextProperties(AdapterContext outContext, Properties props) throws AdapterContextException {
    	if (props.containsKey("servicename")) {
    		outContext.setProperty("servicename", props.get("servicename"));
    	}
    	if (props.containsKey("operation")) {
    		outContext.setProperty("operation", props.get("operation"));
    	}

		boolean soap11=false;
    	// The return is true whenever isRawXML is present, whatever its value; otherwise it is
    	// true only when isSOAP11 is set.
    	if (props.containsKey("isRawXML")) {
    		if (props.getProperty("isRawXML").equalsIgnoreCase("true")) {
				outContext.setProperty("isRawXML", Boolean.TRUE);
			}

			soap11=true;
    	} else {
    		soap11 = props.containsKey("isSOAP11");
    	}
        return soap11;
    }
}
