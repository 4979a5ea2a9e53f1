package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.trace.Trace;

import java.util.Properties;

import org.apache.axiom.om.OMElement;

/**
 * RPC client of the XML runtime: turns an XML or SOAP request into an RPC call of the program
 * the mapping files assign to it, sends the call through the broker and returns the reply as
 * XML or SOAP document.
 */
public class XMLRPCService extends com.zallador.entirex.aci.RPCService
{
	private static final String DEFAULT_SERVER_ADDRESS = "RPC/SRV1/CALLNAT";

	private final XMLRuntimeRepository xmlRuntimeRepository;
	private ContextInfo contextInfo = null;
	private EXXServiceDescriptor exxServiceDescriptor = null;
	private XMLRuntimeConnection xmlRuntimeConnection = null;
	private RPCClientAppMon appMon = null;

	/**
	 * Creates a service without broker; set it with setBroker and setServerAddress.
	 */
	public XMLRPCService(XMLRuntimeRepository repository)
	{
		super(null, DEFAULT_SERVER_ADDRESS, null, true);
		xmlRuntimeRepository = repository;
	}

	ContextInfo getContextInfo()
	{
		return contextInfo;
	}

	void setContextInfo(ContextInfo contextInfo)
	{
		this.contextInfo = contextInfo;
	}

	EXXServiceDescriptor getExxServiceDescriptor()
	{
		return exxServiceDescriptor;
	}

	void setExxServiceDescriptor(EXXServiceDescriptor descriptor)
	{
		exxServiceDescriptor = descriptor;
	}

	XMLRuntimeConnection getXmlRuntimeConnection()
	{
		return xmlRuntimeConnection;
	}

	void setXmlRuntimeConnection(XMLRuntimeConnection connection)
	{
		xmlRuntimeConnection = connection;
	}

	void setAppMon(RPCClientAppMon monitor)
	{
		appMon = monitor;
		setAppMon((com.zallador.entirex.appmon.AppMon) monitor);
	}

	/**
	 * Calls the RPC program of an XML document.
	 *
	 * @param request the XML document (for wrapped XML its SOAP envelope) or SOAP envelope
	 * @return the reply as XML document (wrapped XML: in a SOAP envelope) or SOAP envelope
	 * @throws XMLException if the document does not fit the mapping
	 * @throws BrokerException if the call fails
	 */
	OMElement invokeXML2(OMElement request) throws XMLException, BrokerException
	{
		if (XMLRuntimeTrace.bTraceOn)
			Trace.enterMethod(Trace.M1, 5, 0x36, 0x19);
		if (contextInfo == null)
			contextInfo = new ContextInfo();
		ContextInfo info = contextInfo;
		info.setService(this);

		/* read the request and find its program */
		DocumentHandler documentHandler = new DocumentHandler(xmlRuntimeRepository);
		documentHandler.setContextInfo(info);
		documentHandler.setXMLAXIOM(request);
		XMLNode requestTree = documentHandler.readAXIOM();
		if (info.getProgramContext() == null)
			info.setProgramContext(xmlRuntimeRepository.getProgramContext(info.getLibraryOriginalName(),
					info.getProgramOriginalName()));
		ProgramContext programContext = info.getProgramContext();
		if (programContext == null)
			throw new XMLException(77);
		applyServiceDescriptor(info);

		RPCType rpcType = (RPCType) programContext.getRpcTree().getChild(info.getLibraryName());
		rpcType = (RPCType) rpcType.getChild(info.getProgramName());
		int version = Math.max(((RPCTypeProgram) rpcType).headerRequiredProtocol, 2000);
		info.setExxRpcVersion(version);
		String encoding = getEncodingConstants().getCharacterEncoding();
		info.setExxEncoding(encoding);

		/* XML -> RPC request */
		Mapping mapping = MappingFactory.getInstance(xmlRuntimeRepository, info);
		mapping.setProtocolVersion(version);
		RPCValueNode rpcRequestTree = mapping.mapFromInternalDataStructure(requestTree);
		EXXMessageHandler requestHandler = new EXXMessageHandler(xmlRuntimeRepository, info, version);
		version = requestHandler.getVersion();
		requestHandler.setCaller(false);
		byte[] valueBuffer = requestHandler.convertValueTreeToValueBuffer(rpcRequestTree);
		byte[] formatBuffer = requestHandler.getFormatBuffer();

		RPCMessage reply;
		try
		{
			Properties properties = info.getStringBufferProperties();
			RPCMessage rpcRequest = new RPCMessage(formatBuffer, valueBuffer, properties, version, getEncodingConstants());
			rpcRequest.setNumberParameter(requestHandler.getNumberOfParameters());
			rpcRequest.setCompression(info.getCompression());
			rpcRequest.setReliable(getReliable() != 0);
			if (appMon != null)
				appMon.clientStart();

			/* call */
			BrokerMessage brokerReply = sendReceive(new BrokerMessage(rpcRequest.getRPCMessage()));
			if (brokerReply == null)
			{
				/* reliable RPC: no reply */
				return null;
			}
			getController().checkRPCErrors(brokerReply.getMessage(), info.getLibraryOriginalName(),
					info.getProgramOriginalName(), getEncodingConstants());
			reply = new RPCMessage(brokerReply.getMessage(), getEncodingConstants(), true);
		}
		catch (RPCMessageException e)
		{
			throw new XMLException(e);
		}

		/* RPC reply -> XML */
		EXXMessageHandler replyHandler = new EXXMessageHandler(xmlRuntimeRepository, info, reply);
		replyHandler.setCaller(false);
		RPCValueNode rpcReplyTree = replyHandler.convertValueBufferToValueTree();
		Mapping replyMapping = MappingFactory.getInstance(xmlRuntimeRepository, info);
		XMLValueElement replyTree = replyMapping.mapToInternalDataStructure(rpcReplyTree);
		documentHandler.writeAXIOM(replyTree);
		if (XMLRuntimeTrace.bTraceOn)
			Trace.leaveMethod(Trace.M1, 5, 0x36, 0x19);
		return documentHandler.envelope;
	}

	/**
	 * Takes the service settings of the program's mapping file (with its xml-init.xml settings),
	 * overridden by those of the request (exx-... headers and properties), for the call.
	 */
	private void applyServiceDescriptor(ContextInfo info) throws BrokerException
	{
		String xmm = xmlRuntimeRepository.getLibraryNameToXmlAdapter(info.getLibraryOriginalName(), info.getProgramOriginalName());
		EXXServiceDescriptor sd = (xmm == null) ? null : xmlRuntimeRepository.getXmlAdapterToExxServiceDescriptor(xmm);
		sd = (sd == null) ? exxServiceDescriptor : sd.merge(exxServiceDescriptor);
		if (sd == null)
			return;
		if (sd.getServerAddress() != null)
			setServerAddress(sd.getServerAddress());
		if (sd.getBrokerID() != null && getBroker() != null && !sd.getBrokerID().equals(getBroker().getBrokerID()))
			setBroker(new com.zallador.entirex.aci.Broker(sd.getBrokerID(),
					sd.getUserID() != null ? sd.getUserID() : getBroker().getUserID()));
		if (sd.getRpcUserID() != null)
			info.setRPCUserID(sd.getRpcUserID());
		if (sd.getRpcPassword() != null)
			info.setRPCPassword(sd.getRpcPassword());
		if (sd.getNaturalLibrary() != null)
			info.setNaturalLibraryName(sd.getNaturalLibrary());
	}

	/**
	 * Resets the call state of the service for its next use.
	 */
	@Override
	public void reset()
	{
		super.reset();
		if (contextInfo != null)
			contextInfo.reset();
	}
}
