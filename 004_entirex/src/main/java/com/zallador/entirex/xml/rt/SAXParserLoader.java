package com.zallador.entirex.xml.rt;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Creates the XML parsers of the runtime. The SAX parser factory class can be named with the
 * setting entirex.sdk.xml.runtime.xmlparserfactory; validation and namespace handling follow the
 * entirex.sdk.xml.runtime.xmlparser.* settings (namespace aware by default).
 */
public final class SAXParserLoader
{
	private SAXParserLoader()
	{
	}

	/**
	 * @return a new SAX parser, or null if none can be created.
	 */
	public static SAXParser getSAXParser()
	{
		SAXParser parser = null;
		try
		{
			String factoryClass = UserSettings.getUserProperty(XMLRPCServerProperties.JAXP_XMLPARSERFACTORY);
			SAXParserFactory factory;
			if (factoryClass != null && factoryClass.length() > 0)
			{
				factory = SAXParserFactory.newInstance(factoryClass, SAXParserLoader.class.getClassLoader());
			}
			else
			{
				factory = SAXParserFactory.newInstance();
			}
			factory.setNamespaceAware(isSet(XMLRuntimeConstants.JAXP_XMLPARSER_NAMESPACE, true));
			factory.setValidating(isSet(XMLRuntimeConstants.JAXP_XMLPARSER_VALIDATION, false));
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes",
					isSet(XMLRuntimeConstants.JAXP_XMLPARSER_NAMESPACE_PREFIX, false));
			parser = factory.newSAXParser();
		}
		catch (Exception e)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
				com.zallador.entirex.trace.Trace.checkpoint(com.zallador.entirex.trace.Trace.CP1, 5, 31, 44, e.toString());
			}
		}
		return parser;
	}

	public static XMLInputFactory getXMLInputFactory()
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		return factory;
	}

	public static XMLOutputFactory getXMLOutputFactory()
	{
		return XMLOutputFactory.newInstance();
	}

	private static boolean isSet(String key, boolean defaultValue)
	{
		String value = UserSettings.getUserProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
