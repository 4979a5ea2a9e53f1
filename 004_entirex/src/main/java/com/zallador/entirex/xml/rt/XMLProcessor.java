package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCController;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.EntireXFileLoader;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The XMLProcessor is the interface class to the XML Converter component of the
 * EntireX Runtime API. It can be used to do the transformation between RPC and
 * XML requests and responses, both for server and client mode.
 * */

public class XMLProcessor {
	private boolean bServer = true;
	private XMLRuntimeRepository xmlRuntimeRepository = new XMLRuntimeRepository();
	private String lastLibrary = null;
	private String lastProgram = null;
	private ContextInfo contextInfo;
	private XMLNode requestXmlTree;

public XMLProcessor(String urn) throws XMLException {
		this(urn, true);
		
	}

public XMLProcessor(String urn, boolean isserver) throws XMLException {
		XMLRuntimeTrace.traceOn(this);
		bServer = isserver;
		readXmmFile(urn);
	}
public XMLProcessor(String[] urns) throws XMLException {
	   this(urns, true);
}

/**
 * Each file adds its programs to the same repository, in array order.
 */
public XMLProcessor(String[] urns, boolean isserver) throws XMLException {

	    XMLRuntimeTrace.traceOn(this);
		bServer = isserver;
		int max = urns.length;
		for(int i=0;i< max;i++) 
		{
		 	readXmmFile(urns[i]);
		}
}
  
	/**
	 * Converts an RPC request into an XML document. This method is used for
	 * server mode of the XML Converter.
	 * 
	 * @param rpcRequest
	 *            RPC request to be converted
	 * @param sEncoding
	 *            the encoding to be used for the XML document. If the encoding
	 *            is set to null, the encoding of the RPC request is used.
	 * @param xmlDocument
	 *            outputsteam of the XML document
	 * @throws XMLException
	 *             in case of any error
	 **/

	public final void RPCToXMLRequest(RPCMessage rpcRequest, String sEncoding,
			OutputStream xmlDocument) throws XMLException {

		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M1, 5, 49, 54);
		}

		RPCValueNode rpcValueTree = null;
		XMLValueElement xmlValueTree = null;
		EXXMessageHandler exxMessageHandler = null;

		// build contextInfo
		ContextInfo info = new ContextInfo(rpcRequest, xmlRuntimeRepository);
		// Remembered so that a later RPCToXMLResponse can resolve the same program context.
		lastLibrary = info.getLibraryOriginalName();
		lastProgram = info.getProgramOriginalName();
		info.setExxEncoding(rpcRequest.getEncoding());

		if (sEncoding == null) {
			sEncoding = rpcRequest.getEncoding();
		}

		try {
			// check packetType
			int iPacketType = rpcRequest.getPacketType();

			if (iPacketType == 1) {
				byte[] formatBuffer = rpcRequest.getRPCFormatbuffer();
				if (formatBuffer == null || formatBuffer.length <= 1) {
					XMLException xmlexception = new XMLException(87);
					xmlexception
							.addInformation("Reason",
									"Cannot process openConnversation call without payload.");
					throw xmlexception;
				}
			}

			if (iPacketType == 7) {
				XMLException xmlexception = new XMLException(87);
				xmlexception.addInformation("Reason",
						"Cannot process inquire call.");
				throw xmlexception;
			}

			if (iPacketType == 6) {
				XMLException xmlexception = new XMLException(87);
				xmlexception.addInformation("Reason",
						"Cannot process ping call.");
				throw xmlexception;
			}

			DocumentHandler documentHandler = new DocumentHandler(
					xmlRuntimeRepository);

			documentHandler.setInputStream(null);
			documentHandler.setOutputStream(xmlDocument);
			documentHandler.setContextInfo(info);
			RPCController controller = new RPCController();

			try {
				// check error
				controller.checkRPCErrors(rpcRequest.getRPCMessage(), "", "",
						rpcRequest.getEncodingConstants());

				if (iPacketType == 5
						|| iPacketType == 2
						|| iPacketType == 1) {
					// everything is fine
				} else {
					XMLException xmlexception = new XMLException(87);
					xmlexception.addInformation("Reason",
							"Get unknown packet type");
					xmlexception.addInformation("Type", Integer
							.toString(iPacketType));
					throw xmlexception;
				}

				info.setExxEncoding(rpcRequest.getEncoding());
				// convert to RPCValueNode tree
				exxMessageHandler = new EXXMessageHandler(xmlRuntimeRepository,
						info, rpcRequest);
				exxMessageHandler.setCaller(true);
				rpcValueTree = exxMessageHandler.convertValueBufferToValueTree();

				// convert RPCValueNode to XMLValueNode
				Mapping mapping = MappingFactory.getInstance(
						xmlRuntimeRepository, info);

				xmlValueTree = mapping
						.mapToInternalDataStructure(rpcValueTree);
				if (sEncoding != null) {
					info.setDefaultEncoding(sEncoding);
					info.setXmlEncoding(sEncoding);
				}
				info.setUseEncodingOfIncomingDocument(false);
				// write as xml Document
				documentHandler.write(xmlValueTree);
			}

			catch (BrokerException be) {
				info.setError(be.getErrorClass(), be.getErrorCode(), be
						.getErrorInfo());
				info.isFaultDocument(true);

				// When the request carries no library or program, placeholder names select the
				// fault layout; "1" is used only when the default fault format property is "soap".
				if (info.getLibraryName() == null
						|| info.getProgramName() == null) {
					// set library and program name
					info.setLibraryName("0");
					if (UserSettings.getUserProperty(
							"entirex.sdk.xml.runtime.defaultFaultDocumentFormat")
							.equals("soap"))
						info.setProgramName("1");
					else
						info.setProgramName("0");
				}

				info.setInfo("faultcode", "Client");
				info.setInfo("faultstring", be.toString());

				// create empty xml Document
				Mapping mapping = MappingFactory.getInstance(
						xmlRuntimeRepository, info);
				XMLValueElement xve = mapping.mapToInternalDataStructure(null);

				if (sEncoding != null) {
					info.setDefaultEncoding(sEncoding);
					info.setXmlEncoding(sEncoding);
				}
				info.setUseEncodingOfIncomingDocument(false);
				// write as xml Document
				documentHandler.write(xve);
			}
		}

		catch (XMLException e) {
			throw e;
		}

		finally {
			if (XMLRuntimeTrace.bTraceOn) {
				Trace
						.leaveMethod(Trace.M1, 5, 49, 54);
			}
		}
	}
	
	
	/**
	 * Returns an RPC response based on an XML document. This method is used for
	 * server mode of the EntireX XML Converter
	 * 
	 * @param rpcRequest
	 *            RPC request for which the response is to be created
	 * @param xmlDocument
	 *            response (XML format) to be converted
	 * @return XMLDocument as RPCMessage
	 * @throws XMLException
	 *             in case of any error
	 **/

	public final RPCMessage XMLToRPCResponse(RPCMessage rpcRequest,
			InputStream xmlDocument) throws XMLException {

		RPCMessage rpcResponse = null;

		// Build context info with rpcRequest
		ContextInfo info = new ContextInfo(rpcRequest, xmlRuntimeRepository);
		info.setXmlEncoding(rpcRequest.getEncoding());
		info.setExxEncoding(rpcRequest.getEncoding());

		String sLibraryName = rpcRequest.getLibraryName();
		String sProgramName = rpcRequest.getProgramName();
		if (null == sLibraryName || null == sProgramName) {
			XMLException xmlexception = new XMLException(7);
			xmlexception
					.addInformation("Reason",
							"RPC Request must define library and program name");
			throw xmlexception;
		}

		info.setLibraryName(sLibraryName);
		info.setProgramName(sProgramName);

		// A version of 0 is rejected because it is used as the upper bound for the required
		// protocol check and for encoding the response.
		int iMaxVersion = rpcRequest.getRPCVersion();
		if (iMaxVersion == 0) {
			XMLException xmlexception = new XMLException(7);
			xmlexception.addInformation("Reason",
					"RPC Request must define a legal version");
			throw xmlexception;

		}

		// Read XML Document
		DocumentHandler documentHandler = new DocumentHandler(
				xmlRuntimeRepository);

		documentHandler.setInputStream(xmlDocument);
		documentHandler.setOutputStream(null);
		documentHandler.setContextInfo(info);

		// read the xml document
		XMLNode xmlTree = documentHandler.read();
		// A fault document from the server becomes an RPC server error message instead of a value
		// buffer; library and program are copied so the reply stays addressed.
		if (info.isFaultDocument())// fault document
		{
			Mapping mapping = MappingFactory.getInstance(xmlRuntimeRepository,
					info);
			mapping.setProtocolVersion(iMaxVersion);
			mapping.mapFromInternalDataStructure(xmlTree);
			rpcResponse = RPCMessage.createRPCServerErrorMessage("2000",
							"0086", info.getErrorStringFromFaultDocument(),
							iMaxVersion, rpcRequest.getEncodingConstants());
			try {
				rpcResponse.setLibraryName(sLibraryName);
				rpcResponse.setProgramName(sProgramName);
			} catch (RPCMessageException rme) {
				throw new XMLException(rme);
			}
		} else {
			// get requiredProtocol for program
			RPCType rpcType = info.getProgramContext().getRpcTree();
			// Assumes the library and program exist in the repository tree; an unknown name gives
			// null and fails at the cast or field access.
			rpcType = (RPCType) rpcType.getChild(info.getLibraryName());
			rpcType = (RPCType) rpcType.getChild(info.getProgramName());
			int iRequiredVersion = ((RPCTypeProgram) rpcType).headerRequiredProtocol;

			// The program's required protocol must not exceed the request version, e.g. required
			// 3000 against request 2000 fails with error 72.
			if (iRequiredVersion > iMaxVersion) {
				XMLException xmlexception = new XMLException(72);
				xmlexception.addInformation("Reason", "Wrong RPC version");
				xmlexception.addInformation("CurrentVersion", Integer
						.toString(iMaxVersion));
				xmlexception.addInformation("RequiredVersion", Integer
						.toString(iRequiredVersion));
				throw xmlexception;
			}
			info.setExxRpcVersion(iRequiredVersion);

			// convert XML Value Tree to RPCValueTree

			Mapping mapping = MappingFactory.getInstance(xmlRuntimeRepository,
					info);
			RPCValueNode rpcValueTree = mapping
					.mapFromInternalDataStructure(xmlTree);

			// convert to valueBuffer
			EXXMessageHandler exxMessageHandler = new EXXMessageHandler(
					xmlRuntimeRepository, info, iMaxVersion);
			exxMessageHandler.setCaller(true);

			byte[] valueBuffer = exxMessageHandler
					.convertValueTreeToValueBuffer(rpcValueTree);
			rpcResponse = rpcRequest.createResponse(valueBuffer);
		}
		return rpcResponse;

	}

	/**
	 * Extracts the library name from the XML document. The request remains in
	 * the XML Converter and can be accessed using XMLToRPCRequest.
	 * 
	 * @param xmlDocument
	 *            the inputstream to read the XML Document from
	 * @return returns the library name of the RPC Server
	 * @throws XMLException
	 *             in case of any error
	 **/
	public final String prepareXMLToRPCRequest(InputStream xmlDocument)
			throws XMLException {
		// State is kept in fields between prepareXMLToRPCRequest and XMLToRPCRequest, so the two
		// calls must be paired and this object is not suited to concurrent requests.
		contextInfo = new ContextInfo();
		DocumentHandler documentHandler = new DocumentHandler(
				xmlRuntimeRepository);
		documentHandler.setInputStream(xmlDocument);
		documentHandler.setContextInfo(contextInfo);
		requestXmlTree = documentHandler.read();
		if (contextInfo.isFaultDocument())// fault document
		{
			XMLException e = new XMLException(86);
			contextInfo.setError(e.getErrorClass(), e.getErrorCode(), e
					.getErrorText());
			throw e;
		}
		return contextInfo.getLibraryOriginalName();
	}

	/**
	 * Creates an RPC request based on a previously invoked prepareXMLToRPCRequest.
	 * 
	 * @param maxVersion
	 *            if set to 0 the minimun required versionNumber for this RPC
	 *            Server Program is used (at least 2000). Otherwise the given
	 *            value is used.
	 * @return RPCMessage built from the format and value buffer of the request.
	 * @throws XMLException
	 *             in case of any error
	 **/
	public final RPCMessage XMLToRPCRequest(int maxVersion, String encoding, boolean fAsynchron ,boolean fReliable)
			throws XMLException {
		// Fails when prepareXMLToRPCRequest was not called or its result was already consumed.
		if (requestXmlTree == null) {
			XMLException xmlexception = new XMLException(7);
			xmlexception.addInformation("Reason", "Empty request");
			throw xmlexception;
		}
		try {
			lastLibrary = contextInfo.getLibraryOriginalName();
			lastProgram = contextInfo.getProgramOriginalName();

			// try to get exxRpcVersion from rpcTree
			ProgramContext localPc = contextInfo.getProgramContext();
			RPCType rpcType = localPc.getRpcTree();
			rpcType = (RPCType) rpcType.getChild(contextInfo.getLibraryName());
			rpcType = (RPCType) rpcType.getChild(contextInfo.getProgramName());
			
			// Asynchronous calls cannot return data, so programs with OUT parameters are rejected.
			if (fAsynchron)
			{
				// only calls with IN parameters only are allowed in asynch mode
				if (!localPc.hasOnlyInRpcParameter())
				{
					throw new XMLException(250);
				}
			}
			
		    contextInfo.setExxRpcVersion(((RPCTypeProgram) rpcType).headerRequiredProtocol);

			// Zero means use the program's required version, raised to at least 2000; a nonzero
			// value lower than the required version fails with error 72.
			if (maxVersion == 0) {
				maxVersion = contextInfo.getExxRpcVersion();
				if (maxVersion < 2000) {
					// raise to the minimum version 2000
					maxVersion = 2000;
					contextInfo.setExxRpcVersion(maxVersion);
				}
			}

			if (maxVersion < contextInfo.getExxRpcVersion()) {
				throw new XMLException(72);
			}
			contextInfo.setExxEncoding(encoding);
			// Convert to rpcValueNodeTree
			Mapping mapping = MappingFactory.getInstance(
					xmlRuntimeRepository, contextInfo);
			mapping.setProtocolVersion(maxVersion);

			RPCValueNode rpcValueTree = mapping
					.mapFromInternalDataStructure(requestXmlTree);

			// convert to valueBuffer

			EXXMessageHandler exxMessageHandler = new EXXMessageHandler(
					xmlRuntimeRepository, contextInfo, maxVersion);
			// The handler may adjust the version, and the adjusted value is the one put into the
			// message.
			maxVersion = exxMessageHandler.getVersion();
			exxMessageHandler.setCaller(false);

			byte[] valueBuffer = exxMessageHandler
					.convertValueTreeToValueBuffer(rpcValueTree);
			byte[] formatBuffer = exxMessageHandler.getFormatBuffer();
			RPCMessage rpcRequest = null;
			
			try {
				Properties props = new Properties();
				props.put("LB", contextInfo.getLibraryOriginalName());
				props.put("PM", contextInfo.getProgramOriginalName());
				rpcRequest = new RPCMessage(formatBuffer, valueBuffer, props, 
						maxVersion, ByteConstants.getInstance(contextInfo.getExxEncoding()));

			} catch (RPCMessageException e) {
			throw new XMLException(e);
			}

			rpcRequest.setNumberParameter(exxMessageHandler
					.getNumberOfParameters());
			rpcRequest.setCompression(contextInfo.getCompression());
			return rpcRequest;
		} catch (XMLException e) {
			throw e;
		} catch (Exception e) {
			throw new XMLException(e);
		}
		finally {
			contextInfo = null;
			requestXmlTree = null;
		}

	}

	
	/**
	 * Converts an RPC Response into an XML document. This method is used for
	 * client mode of the EntireX XML Converter
	 * 
	 * @param rpcResponse
	 *            the RPC Response to be converted
	 * @param sEncoding
	 *            the encoding to be used for the XML document. If the encoding
	 *            is set to null, the encoding of the RPC response is used.
	 * @param xmlDocument
	 *            outputstream of the XML document
	 * @throws XMLException
	 *             in case of any error
	 **/

	public final void RPCToXMLResponse(RPCMessage rpcResponse,
			String sEncoding, OutputStream xmlDocument) throws XMLException {

		RPCValueNode rpcValueTree = null;
		XMLValueElement xmlValueTree = null;
		EXXMessageHandler exxMessageHandler = null;

		// The response carries no program identity of its own, so the library and program of the
		// last request are used; they must have been set by a prior call or by the setters.
		ContextInfo info = new ContextInfo(rpcResponse, xmlRuntimeRepository);
		info.setLibraryName(lastLibrary);
		info.setProgramName(lastProgram);
		info.setProgramContext(xmlRuntimeRepository.getProgramContext(
				lastLibrary, lastProgram));
		info.setExxEncoding(rpcResponse.getEncoding());

		if (sEncoding == null) {
			sEncoding = rpcResponse.getEncoding();
		}

		try {
			int iPacketType = rpcResponse.getPacketType();

			if (iPacketType == 1) {
				byte[] formatBuffer = rpcResponse.getRPCFormatbuffer();
				if (formatBuffer == null || formatBuffer.length <= 1) {
					XMLException xmlexception = new XMLException(87);
					xmlexception.addInformation("Reason",
							"Cannot process openConnversation call without payload");
					throw xmlexception;
				}
			}

			if (iPacketType == 7) {
				XMLException xmlexception = new XMLException(87);
				xmlexception.addInformation("Reason",
						"Cannot process inquire call");
				throw xmlexception;
			}

			if (iPacketType == 6) {
				XMLException xmlexception = new XMLException(87);
				xmlexception.addInformation("Reason", "Cannot process ping call");
				throw xmlexception;
			}

			DocumentHandler documentHandler = new DocumentHandler(
					xmlRuntimeRepository);
			documentHandler.setInputStream(null);
			documentHandler.setOutputStream(xmlDocument);
			documentHandler.setContextInfo(info);
			RPCController controller = new RPCController();
			try {
				controller.checkRPCErrors(rpcResponse.getRPCMessage(), "", "",
						rpcResponse.getEncodingConstants());

				if (iPacketType == 5
						|| iPacketType == 2
						|| iPacketType == 1) {
					// everything is fine
				} else {
					XMLException xmlexception = new XMLException(87);
					xmlexception.addInformation("Reason",
							"Get unknown packet type");
					xmlexception.addInformation("Type", Integer
							.toString(iPacketType));
					throw xmlexception;
				}

				info.setExxEncoding(rpcResponse.getEncoding());

				// convert to RPCValueNode tree

				exxMessageHandler = new EXXMessageHandler(xmlRuntimeRepository,
						info, rpcResponse);
				exxMessageHandler.setCaller(false);

				rpcValueTree = exxMessageHandler.convertValueBufferToValueTree();
				// convert RPCValueNode to XMLValueNode
				Mapping mapping = MappingFactory.getInstance(
						xmlRuntimeRepository, info);

				xmlValueTree = mapping
						.mapToInternalDataStructure(rpcValueTree);
				if (sEncoding != null) {
					info.setDefaultEncoding(sEncoding);
					info.setXmlEncoding(sEncoding);
				}
				info.setUseEncodingOfIncomingDocument(false);
				// write as xml Document
				documentHandler.write(xmlValueTree);

			}

			catch (BrokerException be) {
				throw new XMLException(be);
			}
		}

		catch (XMLException e) {
			throw e;
		}

		finally {
			if (XMLRuntimeTrace.bTraceOn) {
				Trace
						.leaveMethod(Trace.M1, 5, 49, 54);
			}
		}
	}

	/**
	 * Returns true if an RPC has only IN format.
	 * 
	 * @param libraryname
	 *            the library name
	 * @param programname
	 *            the program name
	 * @return true if an RPC has only IN format
	 **/
	
	public final boolean hasOnlyInParams(String libraryname, String programname) 
	{
		boolean result = false;
		
		ProgramContext pc =
		xmlRuntimeRepository.getProgramContext(libraryname, programname);
		if (pc != null) {
			// The result depends on server or client mode, because the parameter direction is seen
			// from the opposite side.
			result = pc.hasOnlyInRpcParameter(bServer);
			return result;
		}
		// Unknown programs raise an exception instead of returning false, so false always means a
		// known program that has OUT parameters.
		throw new IllegalArgumentException("Unknown RPC Program");
	}
	

	/**
	 * Reads the XMM File. 
	 * 
	 * @throws IllegalArgumentException
	 *             in case of any error
	 **/
	private void readXmmFile(String sXmmFile) throws XMLException {
		XMMReader xmmReader = null;

		InputStream inputStream = null;

		try {
			EntireXFileLoader entirexFileLoader = new EntireXFileLoader(sXmmFile);
			inputStream = entirexFileLoader.getFileAsInputStream();
			xmmReader = new XMMReader(sXmmFile, xmlRuntimeRepository, bServer);
			xmmReader.parse(inputStream, sXmmFile);
		}

		catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}

		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Sets a user property of the XML settings.
	 * 
	 * @param key
	 *            the settings name
	 * @param value
	 *            the new settings value
	 **/
	public final void setUserProperty(String key, String value) {
		UserSettings.setUserProperty(key, value);
	}

	/**
	 * Gets a List of all RPC programs available for this XMM File.
	 * @return array programs: dim one is number of programs, 
	 * column 0. library name, column 1. program name 
	 *  
	 **/
	public final String[][] getKnownRpcPrograms()
	{
		return xmlRuntimeRepository.getKnownRpcPrograms();	
	}
	
	/**
	 * Returns the SOAP Action of a program
	 * @param library and program 
	 * @return String SOAP Action
	 **/
	public final String getSOAPAction(String library, String program) 
	{
		String soapAction = null;

		ProgramContext pc =
			xmlRuntimeRepository.getProgramContext(library, program,false);
		if (pc != null)
		{
			soapAction = pc.getSoapAction();
		}
		return soapAction;
	}

	/**
	 * Returns the Program Name of the last processed request
	 * @return String Program Name
	 **/
	public String getProgramName() {
		return lastProgram;
	}

	/**
	 * Sets the Program Name 
	 * This method is needed if the RPC Request was not created with the method XMLToRPCRequest 
	 * @param programName Program Name
	 **/
	public void setProgramName(String programName) {
		lastProgram = programName;
	}


	/**
	 * Sets the Library Name 
	 * This method is needed if the RPC Request was not created with the method XMLToRPCRequest 
	 * @param libraryName Library Name
	 **/
	public void setLibraryName(String  libraryName) {
		lastLibrary =  libraryName;
	}



	
}
