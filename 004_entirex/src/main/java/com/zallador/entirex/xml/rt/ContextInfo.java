/*
 * Carries the state of a single XML or SOAP RPC exchange: library and program names, encodings,
 * error and fault details, credentials, conversation and reliable-messaging status, and
 * per-request features. The RPCMessage constructor copies the message fields, keeps the raw names
 * alongside versions passed through replaceSpecialChars, looks up the ProgramContext by the raw
 * names, and derives the SOAP version and encoding defaults from it. getEncoding then chooses the
 * incoming encoding, the default encoding or UTF-8, in that order. reset() clears a subset of
 * fields so one instance can serve another request. getStringBufferProperties needs setService to
 * have been called first, because it reads the RPC version from that service.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.NatSecurity;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLFileEncoding;

import java.util.Properties;

@SuppressWarnings("deprecation")
public final class ContextInfo
{
	private boolean usesHTTPParameter = false;
	private boolean usesDocumentParameter = false;
	private boolean isWrappedXml = false;
	private String reliableMessageId = null;
	/**
	 * 0 for a message that is not reliable; the RPCMessage constructor sets 1 when the message
	 * status is "LAST" and 2 for any other status.
	 */
	private int reliableRpc = 0;
	private ProgramContext programContext = null;

	private FaultContext faultContext = null;

	/**
	 * Stays 2 unless the RPCMessage constructor or setCompression overwrites it.
	 */
	private int iCompression = 2;
	private int iZipCompression = 0;
	private String sConvID = null;
	private String sLibraryName = null;
	private String sProgramName = null;
	private String sLibraryOriginalName = null;
	private boolean bError = false;
	private boolean bFaultDocument = false;
	private String sFaultDescription = null;
	private int iErrorClass = 0;
	private int iErrorNumber = 0;
	private String sErrorText = null;
	private String sProgramOriginalName = null;
	private String sNaturalLibraryName      = null;
	private ServerDescriptor serverDescriptor = null;

	// Encoding
	private boolean bUseEncodingOfIncomingDocument = false;
	/**
	 * The incoming encoding is consulted by getEncoding only while bUseEncodingOfIncomingDocument
	 * is true.
	 */
	private String sEncodingOfIncomingDocument = null;
	private String sDefaultEncoding            = null;
	private String sJavaEncodingOfIncomingDocument = null;

	private boolean      useCodePage = false;

	private String exxEncoding       = null;

	private String xmlEncoding       = null;
	private int exxRpcVersion        = 0;
	private int xmlVersion          = 0;
	/**
	 * -1 until something sets it; the RPCMessage constructor sets 0, 1 or 2 only when a
	 * ProgramContext is found.
	 */
	private int soapVersion         = -1;
	private String faultId          = null;

	private int iMediaType = 1;

    /**
     * If a message comes from the broker, the MessageID is available in this field.<br>
     * It is allowed to set this field for an outgoing message.
     */
    private String messageIdOfRequest;

    /**
     * If a message comes from the broker, the CorrelationId is available in this field.<br>
     * It is allowed to set this field.
     */
    private String correlationId;

    /**
     * Per-request string features. getFeature casts whatever get returns to String and returns
     * null for a missing key.
     */
    private Properties           htFeatures = new Properties();

    private String sSOAPAction = null;


	// Encoding means the encoding, which is present in the incoming file from xml
	// or what is the given/available encoding.
	String getEncodingOfIncomingDocument()
	{
	    return sEncodingOfIncomingDocument;
	}

	String getProgramName()
	{
		return sProgramName;
	}

	/**
	 * Keeps the raw name as the original and stores the sanitized form, so getProgramName and
	 * getProgramOriginalName can return different strings.
	 */
	void setProgramName(String sProgramName)
	{
		sProgramOriginalName = sProgramName;
		this.sProgramName = XMLRuntimeConstants.replaceSpecialChars(sProgramName);
	}

	String getFaultDescription()
	{
		// Returns "" instead of null, so callers can append the result directly.
		return sFaultDescription == null ? "" : sFaultDescription;
	}

	/**
	 * Joins the fault fields set through setInfo into one line, skipping null ones. bWritten keeps
	 * the ", " separator from appearing before the first field. For example, a code of "Client"
	 * and a string of "bad" give "Faultcode:Client, Faultstring:bad"; if all four fields are null
	 * the result is "".
	 */
	String getErrorStringFromFaultDocument()
	{
		StringBuilder sb = new StringBuilder();
		boolean bWritten = false;
		if (sFaultCode != null)
		{
			sb.append("Faultcode:").append(sFaultCode);
			bWritten = true;
		}
		if (sFaultString!=null)
		{
			if (bWritten)
				sb.append(", ");
			sb.append("Faultstring:").append(sFaultString);
			bWritten = true;
		}
		if (sFaultDetail!=null)
		{
			if (bWritten)
				sb.append(", ");
			sb.append("Details:").append(sFaultDetail);
			bWritten = true;
		}
		if (sFaultActor!=null)
		{
			if (bWritten)
				sb.append(", ");
			// bWritten is not updated here because no field follows the actor.
			sb.append("Faultactor:").append(sFaultActor);
		}
		return sb.toString();
	}

	String getJavaEncodingOfIncomingDocument()
	{
	    return sJavaEncodingOfIncomingDocument;
	}

	/**
	 * Sets bError, which only reset() clears again.
	 */
	void setError(int iErrorClass,int iErrorNumber,String sErrorText)
	{
	    this.iErrorClass = iErrorClass;
	    this.iErrorNumber = iErrorNumber;
	    this.sErrorText = sErrorText;
	    bError = true;
	}

	// should be set by caller
	void setUseEncodingOfIncomingDocument(boolean bUsage)
	{
	    this.bUseEncodingOfIncomingDocument = bUsage;
	}

	/**
	 * Left-pads with zeros to at least four characters, so class 7 gives "0007"; a value of four
	 * or more digits is returned unchanged.
	 */
	String getErrorClassAsString()
	{
        String s = Integer.toString(iErrorClass);
        while (s.length() < 4)
            s = "0" + s;
        return s;
	}

	/**
	 * Falls back to the ProgramContext name only when no raw name has been stored; returns null
	 * when neither is available.
	 */
	String getProgramOriginalName()
    {
        String result = null;
        if (sProgramOriginalName == null)
        {
            if (programContext != null)
            {
                result = programContext.getProgramName();
            }
        }
        else {
                result = sProgramOriginalName;
            }
        return result;
    }

	String getErrorNumberAsString()
	{
		// The same four-digit padding as the class. getInfo("errornumber") concatenates the two,
		// so class 10 with number 2 gives "00100002".
		String s = "" + iErrorNumber;
		while (s.length() < 4)
			s = "0" + s;
		return s;
	}

	int getZipCompression()
	{
		return iZipCompression;
	}

	boolean getErrorFlag()
	{
		return bError;
	}

	// this string should be WITHOUT trailing white spaces !
	void setEncodingOfIncomingDocument(String encoding)
	{
	    sEncodingOfIncomingDocument = encoding;
	}

	String getFeature(String key)
	{
	    return (String)htFeatures.get(key);
	}
	
	// this string should be WITHOUT trailing white spaces !
	void setJavaEncodingOfIncomingDocument(String encoding)
	{
		sJavaEncodingOfIncomingDocument = encoding;
	}
	
	/** Resets this ContextInfo instance to a 'blank' state where it can be re-used.
	 *  Avoids the need to create new instances of even more objects when already one is available. */
	void reset()
	{
		// NOTE: Be careful when re-factoring code that uses this method, it currently only resets fields it uses
		//       Java will automatically set object references to null upon instance creation
		sEncodingOfIncomingDocument = null;
		sJavaEncodingOfIncomingDocument = null;
		exxEncoding = null;
		xmlEncoding = null;
		sProgramName = null;
		sProgramOriginalName = null;
		sLibraryName = null;
		sLibraryOriginalName = null;
		sSOAPAction = null;
		bError = false;
		bFaultDocument = false;
		sFaultDescription = null;
    	iErrorClass = 0;
    	iErrorNumber = 0;
    	sErrorText = null;
    	sFaultString = null;
    	sFaultCode = null;
    	sFaultDetail = null;
    	sFaultActor = null;
    	programContext = null;
    	sRpcUser = null;
    	sRpcPassword = null;
    	reliableMessageId = null;
    	reliableRpc = 0;
    	xmlException = null;
	}
	
	boolean getUseEncodingOfIncomingDocument()
	{
		return bUseEncodingOfIncomingDocument;
	}
	
	void setDefaultEncoding(String encoding)
	{
		sDefaultEncoding = encoding;
	}
	
	String getDefaultEncoding()
	{
		return sDefaultEncoding;
	}

	void isFaultDocument(boolean b)
	{
		bFaultDocument = b;
	}

	void setZipCompression(int iZipCompression)
	{
		this.iZipCompression = iZipCompression;
	}

	public ContextInfo()
	{

	}


    /**
     * Returns Encoding that must be used. This depends on options
     * which can be set via ProgramContext.
     *
     * Note that when there are many implements of getEncoding
     * a general algorithm must be established which is used
     * by all method calls (secondly we should think about where
     * to save the encoding, such as in the ContextInfo).
     *
     * @see ProgramContext#setUseIncomingEncoding        
     * @see ProgramContext#setDefaultEncoding
     * @return the encoding which should be used
     */
    String getEncoding()
    {
    	// Trace: with the flag false the incoming encoding is ignored. A null or empty candidate
    	// falls through to sDefaultEncoding. If that also fails
    	// EntireXStringUtil.isNonBlankString, the result is "UTF-8". For example, flag true,
    	// incoming "" and a null default give "UTF-8".
    	String sEncoding = null;
    	if (bUseEncodingOfIncomingDocument)
    	    sEncoding = sEncodingOfIncomingDocument;
    	if (sEncoding==null || sEncoding.isEmpty())
    	    sEncoding = sDefaultEncoding;
    	if (!EntireXStringUtil.isNonBlankString(sEncoding))
    	    sEncoding = "UTF-8";
    	return sEncoding;
    }

	public ContextInfo(RPCMessage rpcmessage,XMLRuntimeRepository xmlruntimerepository)
	{
		this.exxRpcVersion = rpcmessage.getRPCVersion();
		iCompression = rpcmessage.getCompression();
		sLibraryOriginalName = rpcmessage.getLibraryName();
		sProgramOriginalName = rpcmessage.getProgramName();
		// Names are sanitized for internal use, but the repository lookup below uses the raw
		// names.
		sLibraryName = XMLRuntimeConstants.replaceSpecialChars(sLibraryOriginalName);
		sProgramName = XMLRuntimeConstants.replaceSpecialChars(sProgramOriginalName);
		// May return null. In that case the switch and the encoding defaults below are skipped,
		// soapVersion stays -1 and both encoding settings keep their field defaults.
		programContext = xmlruntimerepository.getProgramContext(sLibraryOriginalName,sProgramOriginalName);
		sRpcUser = rpcmessage.getUserID();
		sRpcPassword = rpcmessage.getPassword();
		exxEncoding = rpcmessage.getEncoding();
		if (rpcmessage.isReliable())
		{
			// getMessageStatus must be non-null for a reliable message, because equals is called
			// on it.
			if (rpcmessage.getMessageStatus().equals("LAST"))
			{
				this.setReliableRpc(1);
			} else {
				this.setReliableRpc(2);
			}
		}
		if (programContext != null)
		{
			// Protocol 11 maps to soapVersion 1 and 12 to soapVersion 2, and both clear the
			// wrapped-XML flag. Any other value gives soapVersion 0 and leaves the wrapped flag as
			// it is.
			final int protocol = programContext.getDocumentProtocol(1);
			switch (protocol)
			{
				case 11:
					soapVersion = 1;
					setWrappedXml(false);
					break;
				case 12:
					soapVersion = 2;
					setWrappedXml(false);
					break;
				default:
					soapVersion = 0;
					break;
			}
			sDefaultEncoding = programContext.getDefaultEncoding();
			// The context reports this setting as an int, where only 1 means true.
			bUseEncodingOfIncomingDocument = (programContext.isUseIncomingEncoding() == 1);
		}
	}

	boolean isFaultDocument()
	{
		return bFaultDocument;
	}

	void setExxRpcVersion(int exxRpcVersion)
	{
		this.exxRpcVersion = exxRpcVersion;
	}

	void setFaultDescription(String sFaultDescription)
	{
		this.sFaultDescription = sFaultDescription;
	}

	int getExxRpcVersion()
	{
		return exxRpcVersion;
	}

	int getErrorClass()
	{
		return iErrorClass;
	}

	int getCompression()
	{
		return iCompression;
	}

	int getErrorNumber()
	{
		return iErrorNumber;
	}

	void setCompression(int iCompression)
	{
		this.iCompression = iCompression;
	}

	String getErrorText()
	{
		// Returns "" instead of null, as getFaultDescription does.
		return sErrorText == null ? "" : sErrorText;
	}

	String getConversationID()
	{
		return sConvID;
	}

	void setFeature(String key,String value)
	{
	    // Properties is a Hashtable, so a null key or value throws NullPointerException.
	    htFeatures.setProperty(key,value);
	}

	void setConversationID(String sConvID)
	{
		this.sConvID = sConvID;
	}

	Properties getFeatures()
	{
		return htFeatures;
	}

	String getLibraryName()
	{
		return sLibraryName;
	}

	void setLibraryName(String sLibraryName)
	{
		sLibraryOriginalName = sLibraryName;
		// Same split as setProgramName: the raw name is kept and the sanitized copy is stored.
		this.sLibraryName = XMLRuntimeConstants.replaceSpecialChars(sLibraryName);
	}

	void setInternalLibraryName(String sLibraryName)
	{
		// Replaces only the internal name and leaves the original untouched, so the two can stop
		// matching.
		this.sLibraryName = sLibraryName;
	}
	
	void setInternalProgramName(String sProgramName)
	{
		this.sProgramName = sProgramName;
	}
    
    String getLibraryOriginalName()
    {
    	String result = null;
        if (sLibraryOriginalName == null)
        {
            if (programContext != null)
            {
                result = programContext.getLibraryName();
            }
        }
        else {
                result = sLibraryOriginalName;
            }
        return result;
    }

	@SuppressWarnings("deprecation")
	Properties getStringBufferProperties() throws BrokerException
    {
		// Builds the LB, PM and PT entries and then adds Natural Security entries. A stored
		// Natural library name takes precedence over the original library name. LB and PM must be
		// non-null, because Properties rejects null values.
		Properties properties = new Properties();
		String sLibrary = null;
    	if (sNaturalLibraryName != null)
    	{
    		sLibrary = sNaturalLibraryName;
    	} else {
    			sLibrary = getLibraryOriginalName();
    		}
		properties.put("LB", sLibrary);
		properties.put("PM", getProgramOriginalName());
		properties.put("PT", EntireXVersion.getVersionString("XML Runtime"));
		String sUserID = sRpcUser;
		// UID is added only when a user is known; otherwise NatSecurity receives "" as the user
		// ID.
		if (sUserID != null)
		{
			properties.put("UID",sUserID);
		} else {
				sUserID = "";
			}
		// Requires myService to be non-null. The reliable flag passed here is true for any
		// reliableRpc other than 0.
		NatSecurity.addNaturalSecurity(myService, myService.getRPCVersion(), reliableRpc != 0,properties,sLibrary,sUserID,sRpcPassword);
		return properties;
    }


    String getNaturalLibraryName()
    {
    	return sNaturalLibraryName;
    }

    void setNaturalLibraryName(String sNaturalLibraryName)
    {
    	this.sNaturalLibraryName = sNaturalLibraryName;
    }

    void useCodePage(boolean b)
    {
    	useCodePage = b;
    }

    boolean useCodePage()
    {
    	return useCodePage;
    }

    String getPassword()
    {
    	return sRpcPassword;
    }

    String getUserID()
    {
    	return sRpcUser;
    }

    private String sFaultString = null;
    private String sFaultCode = null;
    private String sFaultDetail = null;
    private String sFaultActor = null;
    private String sRpcUser = null;
    private String sRpcPassword = null;
	/**
	 * Conversation states 0 to 4 held in iConvStatus.
	 */
	static final int NO_CONV            = 0;
	static final int CONV_START         = 1;
	static final int CONV_RUN           = 2;
    static final int CONV_COMMIT        = 3;
    static final int CONV_BACKOUT       = 4;

    /**
     * Keys are matched case-sensitively. "user" and "rpcuser" are aliases for the same field, as
     * are "password" and "rpcpassword". Unknown keys are silently ignored, and a null key throws
     * NullPointerException.
     */
    void setInfo(String sKey,String sValue)
    {
        if (sKey.equals("faultstring"))
            sFaultString = sValue;
        else
        if (sKey.equals("faultcode"))
            sFaultCode = sValue;
        else
        if (sKey.equals("detail"))
            sFaultDetail = sValue;
        else
        if (sKey.equals("faultactor"))
            sFaultActor = sValue;
        else
        if (sKey.equals("user"))
            sRpcUser = sValue;
        else
        if (sKey.equals("rpcuser"))
            sRpcUser = sValue;
        else
        if (sKey.equals("password"))
            sRpcPassword = sValue;
        else
        if (sKey.equals("rpcpassword"))
            sRpcPassword = sValue;
    }

    /**
     * Returns null for unknown keys; user and password cannot be read through this method. For
     * "errortext", the text after the first colon is trimmed, so "XML: bad value " gives "bad
     * value"; text without a colon is returned as is.
     */
    String getInfo(String sKey)
    {
        String sResult = null;
        if (sKey.equals("faultstring"))
            sResult = sFaultString;
        else
        if (sKey.equals("faultcode"))
            sResult = sFaultCode;
        else
        if (sKey.equals("faultactor"))
            sResult = sFaultActor;
        else
        if (sKey.equals("detail"))
            sResult = sFaultDetail;
        else
		if (sKey.equals("errornumber"))
			sResult = getErrorClassAsString() + getErrorNumberAsString();
		else
		if (sKey.equals("errortext"))
		{
			if (sErrorText != null)
			{
				int iPos = sErrorText.indexOf(':');
				if (iPos >= 0)
				{
					sResult = sErrorText.substring(iPos+1).trim();
				} else {
						sResult = sErrorText;
					}
			}
		}
        return sResult;
    }

    void setMediaType(int mediaType)
    {
        iMediaType = mediaType;
    }

    int getMediaType()
    {
        return iMediaType;
    }

	/**
	 * A non-empty value loses at most one leading and one trailing double quote, so "\"urn:x\""
	 * becomes "urn:x". A null or empty value is stored unchanged.
	 */
	void setSOAPAction(String soapAction)
	{
		if (soapAction != null && soapAction.length() > 0)
		{
			// We must strip of double quotes
			int iStart = 0;
			int iEnd = soapAction.length();

			if (soapAction.charAt(0) == '"')
				iStart = 1;

			if (soapAction.charAt(iEnd-1) == '"')
				iEnd--;

			sSOAPAction = soapAction.substring(iStart,iEnd);
		} else {
			sSOAPAction = soapAction;
		}
	}

	String getSOAPAction()
	{
		return sSOAPAction;
	}

	/**
	 * Holds one of NO_CONV through CONV_BACKOUT.
	 */
	private int iConvStatus = NO_CONV;

    int getConvStatus()
    {
        return iConvStatus;
    }

    void setConvStatus(int iStatus)
    {
        this.iConvStatus = iStatus;
    }

    void setRPCUserID(String sUser)
    {
    	this.sRpcUser = sUser;
    }

    void setRPCPassword(String pwd)
    {
    	sRpcPassword = pwd;
    }

	ProgramContext getProgramContext()
	{
		return programContext;
	}

	/**
	 * Unlike the RPCMessage constructor, this replaces a null or empty default encoding with
	 * "utf-8". A null context leaves both encoding settings as they were.
	 */
	void setProgramContext(ProgramContext pc)
	{
		this.programContext = pc;
		if (pc != null)
		{
			bUseEncodingOfIncomingDocument = (pc.isUseIncomingEncoding() == 1);
		    sDefaultEncoding = pc.getDefaultEncoding();
		    if (sDefaultEncoding == null || sDefaultEncoding.length() == 0)
		    	sDefaultEncoding = "utf-8";
		}
	}
	
	ServerDescriptor getServerDescriptor()
	{  
		return serverDescriptor;
	}
	
	void setServerDescriptor(ServerDescriptor serverDescriptor )
	{  
		this.serverDescriptor = serverDescriptor ;
	}
	
	String getExxEncoding()
	{
		return exxEncoding;
	}
	
	/**
	 * Stores the encoding mapped by XMLFileEncoding.lookUpEncoding when a mapping exists, and the
	 * given name otherwise. The RPCMessage constructor assigns the raw value without this mapping.
	 */
	void setExxEncoding(String exxEncoding)
	{
		String jEncoding = XMLFileEncoding.lookUpEncoding(exxEncoding);
		if (jEncoding == null)
			this.exxEncoding = exxEncoding;
		else
			this.exxEncoding = jEncoding;
	}
	
	String getXmlEncoding()
	{
		return xmlEncoding;
	}
	
	void setXmlEncoding(String xmlEncoding)
	{
		this.xmlEncoding = xmlEncoding;
	}
	
	int getXmlVersion()
	{
		return xmlVersion;
	}
	
	void setXmlVersion(int xmlVersion)
	{
		this.xmlVersion = xmlVersion;
	}
	
	boolean bAsynchron = false;
	XICallback xiCallback = null;

	boolean isAsynchron()
	{
		return bAsynchron;
	}

	void setAsynchron(boolean asynchron)
	{
		this.bAsynchron = asynchron;
	}
	
	XICallback getXICallback()
	{
		return xiCallback;
	}
	
	void setXICallback(XICallback callback )
	{  
		this.xiCallback = callback;
	}
	
	boolean bFault = false;
	
	boolean getFaultFlag()
	{
		return bFault;
	}
	
	void setFaultFlag(boolean b)
	{
		bFault = b;
	}
	
	int getSoapVersion()
	{
		return soapVersion;
	}
	
	void setSoapVersion(int soapVersion)
	{
		this.soapVersion = soapVersion;
	}
	
	String getFaultId()
	{
		return faultId;
	}
	
	void setFaultId(String faultId)
	{
		this.faultId = faultId;
	}
	
	FaultContext getFaultContext()
	{  
		return faultContext;
	}

	/**
	 * Lazily resolves the fault context from the program's first fault ID and caches it. While
	 * nothing is found it stays null, and every later call looks it up again.
	 */
	FaultContext getFaultContext(XMLRuntimeRepository repository)
	{  
		if (faultContext == null)
		{
			if (programContext != null)
			{
				String faultID = programContext.getFirstFaultID();
				if (faultID != null)
					faultContext = repository.getFaultContext(faultID);
			}
		}
		return faultContext;
	}
	
	void setFaultContext(FaultContext faultContext )
	{  
		this.faultContext = faultContext;
	}
	
	boolean isWrappedXml()
	{
		return isWrappedXml;
	}
	
	void setWrappedXml(boolean isWrappedXml)
	{
		this.isWrappedXml = isWrappedXml;
	}

	XMLRPCService myService = null;

	XMLRPCService getService()
	{
		return myService;
	}
	
	void setService(XMLRPCService myService)
	{
		this.myService = myService;
	}
	
	static final int CT_NON_CONVERSATIONAL = 0;
	static final int CT_CONVERSATIONAL = 1;
	/**
	 * CT_RELIABLE_COMMIT has the same value, 0, as CT_NON_CONVERSATIONAL.
	 */
	static final int CT_RELIABLE_COMMIT = 0;

	String getReliableMessageId()
	{
		return reliableMessageId;
	}

	void setReliableMessageId(String exxUowMessageId)
	{
		this.reliableMessageId = exxUowMessageId;
	}

	boolean isUsesHTTPParameter()
	{
		return usesHTTPParameter;
	}

	void setUsesHTTPParameter(boolean usesHTTPParameter)
	{
		this.usesHTTPParameter = usesHTTPParameter;
	}

	boolean isUsesDocumentParameter()
	{
		return usesDocumentParameter;
	}

	void setUsesDocumentParameter(boolean usesDocumentParameter)
	{
		this.usesDocumentParameter = usesDocumentParameter;
	}

	int getReliableRpc()
	{
		return reliableRpc;
	}

	void setReliableRpc(int reliableRpc)
	{
		this.reliableRpc = reliableRpc;
	}

	/**
	 * Starts as non-conversational until setCommunicationType changes it.
	 */
	int communicationType = CT_NON_CONVERSATIONAL;
	
	int getCommunicationType()
	{
		return communicationType;
	}
	
	void setCommunicationType(int communicationType)
	{
		this.communicationType = communicationType;
	}
	
	XMLException xmlException = null;
	
	XMLException getException()
	{
		return xmlException;
	}

	void setException(XMLException exception)
	{
		this.xmlException = exception;
	}
	
    public String getMessageIdOfRequest()
    {
        return messageIdOfRequest;
    }

    public void setMessageIdOfRequest(String messageIdOfRequest)
    {
        this.messageIdOfRequest = messageIdOfRequest;
    }

    public String getCorrelationId()
    {
        return correlationId;
    }

    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }
}
