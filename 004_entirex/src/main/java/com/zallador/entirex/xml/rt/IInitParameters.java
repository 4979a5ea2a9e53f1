package com.zallador.entirex.xml.rt;

/**
 * 
 * This interface class defines the keys which are allowed during initialization
 * of a service implementation. The parameters are passed as entries in Java
 * Properties.
 * 
 */

interface IInitParameters {

	/*
	 * constants and variables
	 */

	/* constant for the EntireXXMLInit definition */
	String QN_E_ENTIREXXMLINIT = "{http://namespaces.zallador.com/entirex/xml/rt}EntireXXMLInit";
	/* constants for the standard elements xmms and exx-xmm */
	String QN_E_XMMS = "{http://namespaces.zallador.com/entirex/xml/rt}xmms";
	/**
	 * Names use the {namespace}local form.
	 */
	String QN_E_XMM = "{http://namespaces.zallador.com/entirex/xml/rt}exx-xmm";

	// Special value keys:
	String LOG_KEY = "log";
	String INIT_KEY = "exx-xml-init";
	/**
	 * Keys are matched as literal strings, so renaming a value breaks existing configuration
	 * entries.
	 */
	String SWEEP_KEY = "exx-sweeptime";
	String CONV_SWEEP_KEY = "exx-conv-sweeptime";
	String WAITTIME_KEY = "exx-default-waittime";
	String TRACE_PROPERTIES_FILE_KEY = "exx-trace-propertiesfile";
	String POOL_MIN_SIZE_KEY = "exx-pool-min-size";
	/**
	 * CALL_BEHAVIOUR and MESSAGE_PATTERN hold the same key.
	 */
	String CALL_BEHAVIOUR = "exx-mep";

	// values for RunTimePropertiesTable:
	String BROKERID_KEY = "exx-brokerID";
	String SERVICE_KEY = "exx-service";
	String SESSION_KEY = "exx-xml-sessionID";
	String USERID_KEY = "exx-userID";
	String PASSWORD_KEY = "exx-password";
	String NEWPASSWORD_KEY = "exx-new-password";
	String RPCUSERID_KEY = "exx-rpc-userID";
	String RPCPASSWORD_KEY = "exx-rpc-password";
	String PASSWORD_ENCRYPTION_KEY = "exx-password-encryption";
	String INFO_KEY = "exx-xml-info";
	String ERROR_KEY = "exx-xml-error";
	String CONV_KEY = "exx-conv";
	String BUDDY_KEY = "exx-xml-buddy";
	String SECURITY_KEY = "exx-use-security";
	String NATURALSECURITY_KEY = "exx-natural-security";
	String ENCRYPTION_KEY = "exx-encryption-level";
	String CODEPAGE_KEY = "exx-use-codepage";
	String USE_DOCUMENT_ENCODING = "exx-use-document-encoding";
	String CHARACTER_ENCODING = "exx-character-encoding";
	String COMPRESSION_LEVEL_KEY = "exx-compresslevel";
	String NATURAL_LIBRARY = "exx-natural-library";
	String TRACE_KEY = "exx-trace";
	String TRACE_LEVEL_KEY = "exx-trace-level";
	String COMPRESSION_KEY = "exx-compression";
	String USE_CHARACTER_REF = "exx-use-characterreference";
	/**
	 * Same key as TRACE_PROPERTIES_FILE_KEY.
	 */
	String LOCATION_TRACECONFIG = "exx-trace-propertiesfile";
	String RESTRICTED_INFOPAGE = "exx-restricted-infopage";
	String RELIABLE_MESSAGE_KEY = "exx-reliable";

	/* 
	 * SOAPAction definition for SOAP 1.1 and SOAP 1.2.
	 * 
	 * SOAP 1.1 uses the SOAPAction ...
	 */
	String SOAPACTION11 = "SOAPAction";
	/*
	 * ... and SOAP 1.2 an equal parameter named "action".
	 */
	String SOAPACTION12 = "action";
	
	// Parameter only used internal:
	Object INCOMING_CHARSET = initIncomingCharset();
	/**
	 * Built through a method call rather than a literal, so the constant is not inlined into
	 * compiled callers.
	 */
	static Object initIncomingCharset() {
		return "incoming_charset";
	}

	/*
	 * Message exchange pattern of a service call.
	 */
	String MESSAGE_PATTERN = "exx-mep";

	// constants and values for policies
	String SEC_BASIC_AUTHENTICATION = "exx-basic-authentication";
	String SEC_USERNAME_TOKEN = "exx-user-name-token";
	String S_WS_USERNAMETOKEN = "Username Token";
	String S_WS_BASICAUTH = "Basic Authentication";
	/**
	 * Resolves to "Username Token, Basic Authentication".
	 */
	String S_WS_USERNAME_BASICAUTH = S_WS_USERNAMETOKEN + ", " + S_WS_BASICAUTH;
	String WS_SEC_USER = "exx-wssUser";
	String WS_SEC_PASSWORD = "exx-wssPassword";
}
