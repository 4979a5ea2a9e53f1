/*
 * Defines the names used to read an EntireX mapping document, for the parser that validates it.
 * Element names are built by XMLNamespaceName.makeInternalName from XMM_NAMESPACE and a local
 * name. XMMValidation compares them with the same kind of name it builds from each start tag's
 * namespace URI and local name, so an element matches only when both parts agree. Attribute names
 * are plain unqualified strings. The int constants are small codes kept in the validator's state
 * and chosen by comparing names.
 */
package com.zallador.entirex.xml.rt;

/**
 ************************************************************************************************
 * Contains definitions to read an EntireX Mapping File that is representing a description of EntireX server methods.
 * 
 ************************************************************************************************
 */
public interface XMMReaderConstants
{
	/**
	 * Passed as the namespace URI to XMLStreamReader.getAttributeValue; with StAX a null URI means
	 * the attribute's namespace is not checked, so only the local name has to match.
	 */
	static final String XMM_PREFIX = null;

	/**
	 * Every element constant below is derived from this URI, so a tag in any other namespace or in
	 * no namespace matches none of them.
	 */
	static final String			XMM_NAMESPACE		= "http://namespace.zallador.com/entirex/xml/mapping";

	// Tags of EntireX Mapping File
	static final String XMM_E_ENTIREXMAPDEF		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "EntireXMapDef");
	
	/**
	 * Must be the only child at level 1 of the root; a second Description or any other tag there
	 * fails with error 78.
	 */
	static final String XMM_E_DESCRIPTION		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Description");
	/**
	 * These five names are the only ones accepted at level 2, each mapped to one TAG_ code; any
	 * other tag fails with error 100.
	 */
	static final String XMM_E_BROKERINFO		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "EntireXBrokerInfo");
	static final String XMM_E_ENTIREXIDL		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "EntireXIdl");
	static final String XMM_E_ENTIREXXML		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "EntireXXml");
	static final String XMM_E_MAPPING			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Mapping");
	
	/**
	 * Required directly under EntireXIdl; its name attribute becomes the library half of the
	 * unified program name.
	 */
	static final String XMM_E_IDLLIBRARY		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "IdlLibrary");
	/**
	 * Start tags inside an IdlStructure are not checked until the structure ends again at level 5.
	 */
	static final String XMM_E_IDLSTRUCTURE		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "IdlStructure");
	/**
	 * Its name plus the current library must be new both to the runtime repository and to this
	 * document, otherwise a DeploymentException is raised; a present svmMetaData attribute fails
	 * with error 104.
	 */
	static final String XMM_E_IDLPROGRAM		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "IdlProgram");
	/**
	 * Checked at any depth below a program: both direction and type must be present and valid,
	 * because a missing one raises an exception that the validator reports as error 101.
	 */
	static final String XMM_E_IDLPARAMETER		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "IdlParameter");
	
	static final String XMM_E_BROKERID			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "BrokerId");
	static final String XMM_E_SERVERADDRESS		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "ServerAddress");
	static final String XMM_E_OPTIONS			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Options");

	static final String XMM_E_TOXML				= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "ToXml");;
	static final String XMM_E_FROMXML			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "FromXml");;
	static final String XMM_E_METHOD			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Method");
	static final String XMM_E_XMLNODE			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE,"XmlNode");
	static final String XMM_E_FAULT				= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Fault");
	static final String XMM_E_XMLATTRIBUTE		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "XmlAttribute");
	static final String XMM_E_MAPNODE			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "MapNode");
	
	static final String XMM_E_NAMESPACEDEF		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "XmlNamespaceDef");
	static final String XMM_E_COMMENT			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Comment");
	static final String XMM_E_DOCTYPEINC		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "DocTypeInclude");
	static final String XMM_E_STYLESHEET		= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "StyleSheet");
	static final String XMM_E_PROCESSINSTRUCTION= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "ProcessingInstruction");
	
	static final String XMM_E_DEFAULT			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Default");
	static final String XMM_E_ENCODING			= XMLNamespaceName.makeInternalName(XMM_NAMESPACE, "Encoding");
	
	// Attributes of EntireX Mapping File
	static final String XMM_A_ADAPTERVERSION	= "xmmVersion";
	static final String XMM_A_ARRAYDIM			= "arrayDim";
	
    static final String XMM_A_COMPRESSION       = "exx-compression";
    static final String XMM_A_COMPRESSLEVEL     = "exx-compresslevel";
    static final String XMM_A_DEFAULT			= "default";
	static final String XMM_A_DEFAULTENCODING	= "defaultEncoding";
	static final String XMM_A_DIMENSIONS		= "dimensions";
	/**
	 * Validation accepts only the exact values INOUT, OUT and IN.
	 */
	static final String XMM_A_DIRECTION			= "direction";
	static final String XMM_A_ENCODING			= "encoding";
	static final String XMM_A_ENCRYPTIONLEVEL	= "exx-encryption-level";
	static final String XMM_A_FORMAT			= "format";
	static final String XMM_A_LOCALE			= "locale";
	static final String XMM_A_FORMATSTRING		= "formatString";
	static final String XMM_A_IN				= "in";
	static final String XMM_A_INOUT				= "inout";
	static final String XMM_A_LENGTH			= "length";
	static final String XMM_A_MAPPINGSTYLE		= "mappingStyle";
	static final String XMM_A_MAXOCCUR			= "max";
	static final String XMM_A_MINOCCUR			= "min";
	static final String XMM_A_MINPROTOCOL		= "protocol";
	/**
	 * Only its presence on IdlProgram is tested; any value, even empty, is rejected.
	 */
	static final String XMM_A_SVM_METADATA		= "svmMetaData";
	static final String XMM_A_SVM_STRINGAREA	= "svmStringArea";
	static final String XMM_A_SVM_VALUEAREA		= "svmValueArea";
	static final String XMM_A_NAME				= "name";
	static final String XMM_A_ALIAS				= "alias";
	static final String XMM_A_NAMESPACEPREFIX	= "namespacePrefix";
	static final String XMM_A_NATURALSECURITY	= "exx-natural-security";
	static final String XMM_A_NATURALLIBRARY	= "exx-natural-library";
	static final String XMM_A_NILLABLE			= "nillable";
	static final String XMM_A_NPARMS			= "nparms";
	static final String XMM_A_NVSUPPRESSION		= "nullSuppression";
	static final String XMM_A_NULLVALUE			= "nullValue";
	static final String XMM_A_OPTIONS			= "options";
	static final String XMM_A_OUT				= "out";
	static final String XMM_A_PREFIX			= "prefix";
	static final String XMM_A_PROGRAMNODE		= "programNode";
	static final String XMM_A_RELATEDIDLLIBRARY	= "relatedIdlLibrary";
	static final String XMM_A_RELATEDIDLPROGRAM	= "relatedIdlProgram";
	static final String XMM_A_RPCPATH			= "rpcPath";
    static final String XMM_A_RPCUSERID         = "exx-rpc-userID";
    static final String XMM_A_RPCPASSWORD       = "exx-rpc-password";
	static final String XMM_A_TRIM				= "trim";
	/**
	 * For IdlParameter the accepted values are a fixed list of one- and two-letter codes, plus any
	 * value whose first character is S; for example S10 passes and an empty value fails.
	 */
	static final String XMM_A_TYPE				= "type";
	static final String XMM_A_URI		        = "uri";
	static final String XMM_A_USEINCOMINGENCODING = "useIncomingEncoding";
    static final String XMM_A_USERID            = "exx-userID";
    static final String XMM_A_PASSWORD          = "exx-password";
    static final String XMM_A_PASSWORDENCRYPTION= "exx-password-encryption";
    static final String XMM_A_USESECURITY       = "exx-use-security";
	static final String XMM_A_VERSION			= "entireXVersion";
	static final String XMM_A_XMLPATH			= "xmlPath";
	
	/**
	 * Held as the current level-2 part; zero means no part is open, and a start tag below level 2
	 * with no part open fails with error 101.
	 */
	final static int TAG_NONE			= 0;
	final static int TAG_ENTIREX_IDL	= 1;
	final static int TAG_ENTIREX_XML	= 2;
	final static int TAG_ENTIREX_MAP	= 3;
	final static int TAG_ENTIREX_BI		= 4;
	final static int TAG_ENTIREX_DEFAULT= 5;
	
	final static int XML_DIR_TOXML		= 1;
	final static int XML_DIR_FROMXML	= 2;
}
