package com.zallador.entirex.xml.rt;

import javax.xml.namespace.QName;

/*==============================================================

The class {@code Attribute} is a meta attribute for one XML attribute.
It describes the XML attribute on the program side as well as the XML side.

==============================================================*/

public class Attribute {

	/**
	 * XMLNamespace Object for handling XML namespace.
	 */
	private final XMLNamespaceName xmlNamespaceName;

	private final String sDefaultValue;

	/**
	 * Stored trimmed by setValue(); an empty value falls back to the default in getValue().
	 */
	private String sValue;

	private QName qname;

	private int iProgramMapping;

	/**
	 * Starts at 1, so suppression is on by default; only 0 makes the attribute required, see
	 * isRequired().
	 */
	private int iNullValueSuppression = 1;

	private String sNullValue;

	private String sInternalDataFormat;
	private String sInternalLocale;
	private int iInternalDataType = 0;
	private String sXmlSchemaType;
	private String sDefValNamespace;
	private boolean bNullValue;

	/**
	 * Without prefix and uri the namespace parts are null, and the null value suppression flag
	 * defaults to 1.
	 */
	Attribute(String name, String value) {
		this(null, null, name, value, 1);
	}
	Attribute(String name, String value, int iNvs) {
		this(null, null, name, value, iNvs);
	}
	Attribute(String prefix, String uri, String localname, String value) {
		this(prefix, uri, localname, value, 1);
	}
	/**
	 * The given value becomes the fixed default, not the current value; sValue stays null until
	 * setValue() is called.
	 */
	Attribute(String prefix, String uri, String localname, String value, int iNvs) {
		xmlNamespaceName = new XMLNamespaceName(uri, prefix, localname);
		iNullValueSuppression = iNvs;
		sDefaultValue = value;
	}

	/**
	 * Creates a AttributeValue Object Containing this Object as Type definition.
	 */
	AttributeValue createValueNode() {
		return new AttributeValue(this);
	}

	/**
	 * Creates a AttributeValue Object Containing this Object as Type definition
	 * and the given string as Value.
	 */
	AttributeValue createValueNode(String value) {
		return new AttributeValue(this, value);
	}

	/**
	 * Returns the default value (an empty string if no default value is set).
	 * @return the default value
	 */
	String getDefaultValue() {
		// Never returns null, so callers can compare or concatenate the result directly.
		return (sDefaultValue==null) ? "" : sDefaultValue;
	}

	/**
	 * Gets the internal name used for indexing an attribute which is allowed to
	 * containe same name attibutes in depth of one =>&gt; case generic parsing!
	 * 
	 * @return for the one dimensional HasHMap used internal name
	 */
	String getInternalName() {
		// Built from uri and local name only, so two attributes differing only in prefix map to
		// the same key in the containers.
		return XMLNamespaceName.makeInternalName(
				xmlNamespaceName.getUri(), xmlNamespaceName.getLocalName());
	}

	/**
	 * Gets the localname from local-table. Local name is the colon free last
	 * part of a name.
	 */
	String getLocalname() {
		return xmlNamespaceName.getLocalName();
	}

	String getNullValue() {
		return sNullValue;
	}

	/**
	 * Gets the NullValueSuppresion Flag.
	 */
	int getNullValueSuppression() {
		return iNullValueSuppression;
	}

	void setNullValueSuppression(int iNvs) {
		iNullValueSuppression = iNvs;
	}

	/** 
	 * Gets the prefix with colon. Use with care (better getPrefixName()).
	 */
	String getPrefix() {
		return xmlNamespaceName.getPrefix();
	}

	/**
	 * Gets the prefix without colon (but namespace colon free).
	 */
	String getPrefixName() {
		return xmlNamespaceName.getPrefixName();
	}

	/**
	 * Gets the qName containing the namespace-uri and local name.
	 * 
	 * @return a qName object
	 */
	QName getQName() {
		// Built lazily and cached, so later namespace changes would not reach an already created
		// QName.
		if (qname == null) {
			// An empty uri gives a QName with no namespace rather than one with an empty namespace
			// uri.
			if (xmlNamespaceName.getUri().isEmpty()) {
				qname = new QName(xmlNamespaceName.getLocalName());
			} else {
				qname = new QName(xmlNamespaceName.getUri(),
						xmlNamespaceName.getLocalName());
			}

		}
		return qname;
	}

	String getUri() {
		return xmlNamespaceName.getUri();
	}

	/**
	 * Returns the value of this attribute as {@code String}.
	 * Depending on the parsing operation, this might be the default value
	 */
	String getValue() {
		String v = sValue;
		// Both null and empty count as unset, so an explicitly empty value still yields the
		// default.
		if (v==null || v.isEmpty()) {
			v =  getDefaultValue();
		}
		return v;
	}

	/**
	 * Return whether this attribute has been "required" in the binding.
	 *
	 * @return "required" in binding
	 */
	boolean isRequired() {
		return iNullValueSuppression == 0;
	}

	/**
	 * Sets the value.
	 */
	void setValue(String value) {
		// Null is stored as empty, which getValue() then replaces by the default value.
		if (value==null) {
			sValue = "";
		} else {
			sValue = value.trim();
		}
	}


	String getInternalDataFormat() {
		return sInternalDataFormat;
	}

	String getInternalLocale() {
		return sInternalLocale;
	}

	int getInternalDataType() {
		return iInternalDataType;
	}

	int getProgramMapping() {
		return iProgramMapping;
	}

	String getXmlSchemaType() {
		return sXmlSchemaType;
	}

	void setXmlSchemaType(String xmlSchemaType) {
		this.sXmlSchemaType = xmlSchemaType;
	}

	void setInternalDataFormat(String sDataFormat) {
		sInternalDataFormat = sDataFormat;
	}

	void setInternalLocale(String sLocale) {
		sInternalLocale = sLocale;
	}

	/**
	 * Must run before setNullValue(), which converts the null value using the current data type
	 * and format.
	 */
	void setInternalDataType(String sDataType) {
		iInternalDataType = XMLRuntimeConstants.convertInternalDataType(sDataType);
	}

	/**
	 * Depends on iInternalDataType and sInternalDataFormat, so set data type and format first.
	 */
	void setNullValue(String nullValue) {
		sNullValue = XMLRuntimeConstants.convertNullValue(
				nullValue, iInternalDataType, sInternalDataFormat);
	}

	void setProgramMapping(int programMapping) {
		iProgramMapping = programMapping;
	}


	boolean suppressable() {
		return bNullValue;
	}

	void suppressable(boolean suppressable) {
		bNullValue = suppressable;
	}

	/**
	 * Returns the namespace of the default value of the attribute
	 */
	String getDefaultValueNamespace() {
		return sDefValNamespace;
	}

	/**
	 * Sets the namespace of the default value of the attribute
	 */
	void setDefaultValueNamespace(String defValNamespace) {
		this.sDefValNamespace = defValNamespace;
	}



}
