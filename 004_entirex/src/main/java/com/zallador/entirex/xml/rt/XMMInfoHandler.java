package com.zallador.entirex.xml.rt;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads only the EntireXBrokerInfo part of a mapping file (broker, server
 * address and the exx-... attributes) into the service descriptor of the repository.
 */
class XMMInfoHandler extends DefaultHandler implements XMMReaderConstants
{
	private final XMLRuntimeRepository repository;
	private boolean inBrokerInfo = false;
	private final StringBuilder text = new StringBuilder();

	XMMInfoHandler(XMLRuntimeRepository repository)
	{
		this.repository = repository;
		if (repository.getExxServiceDescriptor() == null)
		{
			repository.setExxServiceDescriptor(new EXXServiceDescriptor());
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		String name = XMLNamespaceName.makeInternalName(uri, localName.length() > 0 ? localName : qName);
		text.setLength(0);
		if (name.equals(XMM_E_BROKERINFO))
		{
			inBrokerInfo = true;
			EXXServiceDescriptor sd = repository.getExxServiceDescriptor();
			for (int i = 0; i < atts.getLength(); i++)
			{
				String attribute = atts.getLocalName(i).length() > 0 ? atts.getLocalName(i) : atts.getQName(i);
				String value = atts.getValue(i);
				if (attribute.equals(XMM_A_USERID)) sd.setUserID(value);
				else if (attribute.equals(XMM_A_PASSWORD)) sd.setPassword(value);
				else if (attribute.equals(XMM_A_PASSWORDENCRYPTION)) sd.setPasswordEncryption(value);
				else if (attribute.equals(XMM_A_RPCUSERID)) sd.setRpcUserID(value);
				else if (attribute.equals(XMM_A_RPCPASSWORD)) sd.setRpcPassword(value);
				else if (attribute.equals(XMM_A_USESECURITY)) sd.setUseSecurity(value);
				else if (attribute.equals(XMM_A_ENCRYPTIONLEVEL)) sd.setEncryptionLevel(value);
				else if (attribute.equals(XMM_A_COMPRESSION)) sd.setCompression(value);
				else if (attribute.equals(XMM_A_COMPRESSLEVEL)) sd.setCompressionLevel(value);
				else if (attribute.equals(XMM_A_NATURALLIBRARY)) sd.setNaturalLibrary(value);
				else if (attribute.equals(XMM_A_NATURALSECURITY)) sd.setNaturalSecurity(value);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (inBrokerInfo)
		{
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = XMLNamespaceName.makeInternalName(uri, localName.length() > 0 ? localName : qName);
		if (inBrokerInfo)
		{
			EXXServiceDescriptor sd = repository.getExxServiceDescriptor();
			if (name.equals(XMM_E_BROKERID))
				sd.setBrokerID(text.toString().trim());
			else if (name.equals(XMM_E_SERVERADDRESS))
				sd.setServerAddress(text.toString().trim());
			else if (name.equals(XMM_E_BROKERINFO))
				inBrokerInfo = false;
		}
		text.setLength(0);
	}
}
