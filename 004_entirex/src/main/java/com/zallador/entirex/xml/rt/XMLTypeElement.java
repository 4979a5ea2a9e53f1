package com.zallador.entirex.xml.rt;

import javax.xml.namespace.QName;

/**
 * One node of the XML type tree built from the mapping file: the element name with its
 * namespace, occurrences, null value handling, default value, attributes, the namespace
 * definitions declared on it and, for the node that identifies a program, its program mapping.
 * The node is stored in its parent under the internal name ({uri}localname).
 */
class XMLTypeElement
	extends BaseNodeImpl
{
	AttributeContainer attributeContainer = null;
	XMLNamespaceName xmlNamespaceName;

	private final XMLNamespaceContainer namespaceContainer = new XMLNamespaceContainer();
	private XMLProgramInfo xmlProgramInfo = null;

	private int minOccur = 1;
	private int maxOccur = 1;
	private boolean nillable = false;
	private int nullValueSuppression = 0;
	private int nvsForGroupElements = 0;
	private int nodeType = 0;
	private String defaultValue = null;
	private String nullValue = "";

	private int internalDataType = 0;
	private String internalDataFormat = null;
	private String internalLocale = null;

	/**
	 * Creates an element without namespace.
	 */
	XMLTypeElement(String name)
	{
		this(new XMLNamespaceName(null, "", name));
	}

	XMLTypeElement(QName qname)
	{
		this(new XMLNamespaceName(qname.getNamespaceURI(), qname.getPrefix(), qname.getLocalPart()));
	}

	XMLTypeElement(XMLNamespaceName name)
	{
		super(name.getInternalName());
		xmlNamespaceName = name;
	}

	/**
	 * Creates an element and adds it as child of parent.
	 */
	static XMLTypeElement register(XMLTypeElement parent, String prefix, String uri, String localName,
			int minOccur, int maxOccur)
	{
		XMLTypeElement element = new XMLTypeElement(new XMLNamespaceName(uri, prefix, localName));
		element.minOccur = minOccur;
		element.maxOccur = maxOccur;
		if (parent != null)
		{
			parent.addChild(element);
		}
		return element;
	}

	XMLValueElement createValueNode()
	{
		return new XMLValueElement(this);
	}

	/* names */

	String getInternalName()
	{
		return xmlNamespaceName.getInternalName();
	}

	String getLocalname()
	{
		return xmlNamespaceName.getLocalName();
	}

	String getPrefix()
	{
		return xmlNamespaceName.getPrefix();
	}

	void setPrefix(String prefix)
	{
		xmlNamespaceName = new XMLNamespaceName(xmlNamespaceName.getUri(), prefix, xmlNamespaceName.getLocalName());
	}

	/**
	 * Qualified name, prefix:localname.
	 */
	String getPrefixName()
	{
		return xmlNamespaceName.getPrefixName();
	}

	String getUri()
	{
		return xmlNamespaceName.getUri();
	}

	QName getQNameWithPrefix()
	{
		return new QName(getUri(), getLocalname(), getPrefix());
	}

	QName getSearchQName()
	{
		return new QName(getUri(), getLocalname());
	}

	/**
	 * True for an element in the default namespace (a namespace without prefix).
	 */
	boolean isGlobalNamespace()
	{
		return getUri().length() > 0 && getPrefix().length() == 0;
	}

	/* namespaces and attributes */

	void addNameSpaceDefinition(String prefix, String uri)
	{
		namespaceContainer.add(prefix == null ? "" : prefix, uri);
	}

	XMLNamespaceContainer getNamespaceContainer()
	{
		return namespaceContainer;
	}

	void addAttribute(String prefix, String uri, String name, String value, int nullValueSuppression)
	{
		addAttribute(new Attribute(prefix, uri, name, value, nullValueSuppression));
	}

	void addAttribute(Attribute attribute)
	{
		if (attributeContainer == null)
		{
			attributeContainer = new AttributeContainer();
		}
		attributeContainer.addAttribute(attribute);
	}

	AttributeContainer getAttributes()
	{
		return attributeContainer;
	}

	/* program mapping */

	/**
	 * Marks this element as the one that identifies the RPC program of a document.
	 * @param kind "en" (element name), "ev" (element value)
	 * @param library RPC library
	 * @param program RPC program
	 * @param value the element value that selects the program ("ev")
	 */
	void addProgramMapping(String kind, String library, String program, String value)
	{
		if (xmlProgramInfo == null)
		{
			xmlProgramInfo = new XMLProgramInfo(kind, library, program, value);
		}
		else
		{
			try
			{
				xmlProgramInfo.setProgramMapping(kind, library, program, value);
			}
			catch (XMLException e)
			{
				throw new IllegalArgumentException(e.toString());
			}
		}
	}

	XMLProgramInfo getXmlProgramInfo()
	{
		return xmlProgramInfo;
	}

	/* occurrences and values */

	int getMinOccur()
	{
		return minOccur;
	}

	int getMaxOccur()
	{
		return maxOccur;
	}

	void setOccurrences(int min, int max)
	{
		minOccur = min;
		maxOccur = max;
	}

	boolean isNillable()
	{
		return nillable;
	}

	void setNillable(boolean nillable)
	{
		this.nillable = nillable;
	}

	int getNullValueSuppression()
	{
		return nullValueSuppression;
	}

	void setNullValueSuppression(int nvs)
	{
		nullValueSuppression = nvs;
	}

	int getNVSForGroupElements()
	{
		return nvsForGroupElements;
	}

	int getNodeType()
	{
		return nodeType;
	}

	String getDefaultValue()
	{
		return defaultValue;
	}

	void setDefaultValue(String value)
	{
		defaultValue = value;
	}

	String getNonNullDefaultValue()
	{
		return defaultValue == null ? "" : defaultValue;
	}

	String getNullValue()
	{
		return nullValue;
	}

	/**
	 * Set data type and format first: date and time null values are normalized with them.
	 */
	void setNullValue(String value)
	{
		String converted = XMLRuntimeConstants.convertNullValue(value, internalDataType, internalDataFormat);
		nullValue = converted == null ? "" : converted;
	}

	int getInternalDataType()
	{
		return internalDataType;
	}

	void setInternalDataType(String dataType)
	{
		internalDataType = XMLRuntimeConstants.convertInternalDataType(dataType);
	}

	String getInternalDataFormat()
	{
		return internalDataFormat;
	}

	void setInternalDataFormat(String format)
	{
		internalDataFormat = format;
	}

	String getInternalLocale()
	{
		return internalLocale;
	}

	void setInternalLocale(String locale)
	{
		internalLocale = locale;
	}
}
