package com.zallador.entirex.xml.rt;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.axiom.om.OMElement;

/**
 * Server side of the XML runtime: sends the XML or SOAP document mapped from an RPC request to
 * its target and maps the answer back. The target is the Java callback registered at the
 * repository, otherwise the web service of the mapping file (HTTP).
 */
class MessageHandler
{
	private final XMLRuntimeRepository xmlRuntimeRepository;

	MessageHandler(XMLRuntimeRepository repository)
	{
		xmlRuntimeRepository = repository;
	}

	/**
	 * @param rpcValueTree the values of the RPC request
	 * @param contextInfo the context of the request; it reports a fault document of the target
	 * @param appMon application monitoring, may be null
	 * @return the values of the reply
	 */
	RPCValueNode processRPCMessage(RPCValueNode rpcValueTree, ContextInfo contextInfo, AppMon appMon) throws XMLException
	{
		if (XMLRuntimeTrace.bTraceOn)
			Trace.enterMethod(Trace.M1, 5, 29, 55);
		RPCValueNode result;
		Properties properties = getTransportProperties(contextInfo);
		XMLRPCServerInterface callback = xmlRuntimeRepository.getCallback();
		if (callback != null)
		{
			/* document as byte stream to the Java callback */
			JavaCallbackTransportImpl transport = new JavaCallbackTransportImpl();
			transport.setCallback(callback);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			DocumentHandler requestHandler = new DocumentHandler(xmlRuntimeRepository);
			requestHandler.setContextInfo(contextInfo);
			requestHandler.setOutputStream(request);
			XMLValueElement requestTree = MappingFactory.getInstance(xmlRuntimeRepository, contextInfo)
					.mapToInternalDataStructure(rpcValueTree);
			requestHandler.write(requestTree);
			InputStream response = transport.sendReceive(request, properties);
			if (response == null)
				return rpcValueTree;
			DocumentHandler responseHandler = new DocumentHandler(xmlRuntimeRepository);
			responseHandler.setContextInfo(contextInfo);
			responseHandler.setInputStream(response);
			XMLNode responseTree = responseHandler.read();
			Mapping mapping = MappingFactory.getInstance(xmlRuntimeRepository, contextInfo);
			mapping.setProtocolVersion(contextInfo.getExxRpcVersion());
			result = mapping.mapFromInternalDataStructure(responseTree);
		}
		else
		{
			/* AXIOM document to the web service */
			Mapping mapping = MappingFactory.getAxiomInstance(xmlRuntimeRepository, contextInfo);
			mapping.initRoot();
			OMElement request = mapping.mapToInternalDataStructureOM(rpcValueTree);
			HttpTransportImpl transport = new HttpTransportImpl();
			transport.setContextInfo(contextInfo);
			OMElement response = transport.sendReceive(request, properties);
			if (response == null)
				return rpcValueTree;
			DocumentHandler responseHandler = new DocumentHandler(xmlRuntimeRepository);
			responseHandler.setContextInfo(contextInfo);
			responseHandler.setXMLAXIOM(response);
			OMElement payload = responseHandler.serverReadAXIOM();
			Mapping responseMapping = MappingFactory.getAxiomInstance(xmlRuntimeRepository, contextInfo);
			responseMapping.setProtocolVersion(contextInfo.getExxRpcVersion());
			result = responseMapping.mapFromInternalDataStructure(payload);
		}
		if (XMLRuntimeTrace.bTraceOn)
			Trace.leaveMethod(Trace.M1, 5, 29, 55);
		return result;
	}

	/**
	 * The settings of the target (URL, credentials, timeout) and of the call (encoding, SOAP
	 * action, operation) for the transport.
	 */
	private Properties getTransportProperties(ContextInfo contextInfo)
	{
		Properties properties = new Properties();
		properties.put("encoding", contextInfo.getEncoding());
		ProgramContext pc = contextInfo.getProgramContext();
		if (pc != null)
		{
			putIfSet(properties, "soapAction", pc.getSoapAction());
			putIfSet(properties, "operation", pc.getOperationName());
			putIfSet(properties, "operationNS", pc.getOperationNamespace());
			putIfSet(properties, "idlprogram", pc.getProgramName());
			putIfSet(properties, "idlalias", pc.getProgramAlias());
			MappingFileInfo mfi = pc.getMappingFileInfo();
			if (mfi != null)
			{
				putIfSet(properties, "wsdl", mfi.getWsdlLocation());
				putIfSet(properties, "service", mfi.getWsdlService());
				putIfSet(properties, "port", mfi.getWsdlPortname());
				putIfSet(properties, "wssRepository", mfi.getWssRepository());
				properties.put("wsdlStyle", Integer.valueOf(pc.getWsdlBinding()));
			}
		}
		if (contextInfo.getReliableRpc() != 0)
			properties.put("reliablerpc", "true");
		String xmmName = xmlRuntimeRepository.getLibraryNameToXmlAdapter(contextInfo.getLibraryName(),
				contextInfo.getProgramName());
		ServerDescriptor sd = xmmName == null ? null : xmlRuntimeRepository.getXmlAdapterToServerDescriptor(xmmName);
		if (sd != null)
		{
			putIfSet(properties, "url", sd.getURL());
			putIfSet(properties, "auth-user", sd.getHTTPUser());
			putIfSet(properties, "auth-password", sd.getHTTPPassword());
			putIfSet(properties, "auth-password-encryption", sd.getDefaultPasswordEncryption());
			putIfSet(properties, "httpTransportUserExit", sd.getHttpTransportUserExit());
			if (sd.getHTTPConnectionTimeout() > 0)
				properties.put("httpConnectionTimeout", Integer.valueOf(sd.getHTTPConnectionTimeout()));
		}
		return properties;
	}

	private static void putIfSet(Properties properties, String key, String value)
	{
		if (value != null)
			properties.put(key, value);
	}
}
