/*
 * Shared constants for the XML runtime: markup fragments, protocol and version codes, property and
 * header names, security modes, RPC version numbers and buffer sizes. Nearly all are
 * package-private, so only the NVS_ and SECURITY_ codes can be read outside this package. The
 * class holds no state and cannot be instantiated.
 */
package com.zallador.entirex.xml.rt;

// contains for XML Runtime all constants
// if new constants are needed please check if one is already defined in this class
public final class Constants
{
	/**
	 * Fragments of XML markup: attribute assignment with an opening quote, closing quote, space,
	 * start-tag opener, end-tag opener, tag closer, empty-element closer, an empty string and the
	 * namespace prefix colon.
	 */
	static final String C1 = "=\"";
	static final String C2 = "\"";
	static final String C3 = " ";
	static final String C4 = "<";
	static final String C5 = "</";
	static final String C6 = ">";
	static final String C7 = "/>";
	static final String C8 = "";
	static final String C9 = ":";

	/**
	 * Names for the two values of a boolean reading-side flag, so call sites read as client or
	 * server instead of a bare false or true.
	 */
	static final boolean CLIENT_READING              = false;
	static final boolean SERVER_READING              = true;
	
	static final String S_XML_CONTENT_TYPE           = "text/xml";
	/**
	 * SOAP 1.1 uses the same content type as plain XML, so a request cannot be told apart from
	 * plain XML by this header alone; SOAP 1.2 has its own type.
	 */
	static final String S_SOAP11_CONTENT_TYPE        = "text/xml";
	static final String S_SOAP12_CONTENT_TYPE        = "application/soap+xml";
	
	/**
	 * Namespace prefix that is used for entirex, soap without/disable other namespaces.<br>
 	 */
	static final String S_NAMESPACE_XMLRT_SOAP = "*SOAP*";
	
	static final int VERSION_XML10                    = 0;
	static final int VERSION_XML11                    = 1;
	static final String VERSION_STRING_XML10          = "1.0";
	static final String VERSION_STRING_XML11          = "1.1";
	
	static final int PROTOCOL_UNDEF                   = 0;
	/**
	 * Each XML protocol code is its version index plus one (XML 1.0 gives 1, XML 1.1 gives 2), so
	 * neither can collide with PROTOCOL_UNDEF at 0; the SOAP codes 10 and 20 sit well above both.
	 */
	static final int PROTOCOL_XML_10                  = VERSION_XML10+1;
	static final int PROTOCOL_XML_11                  = VERSION_XML11+1;
	static final int PROTOCOL_SOAP_11                 = 10;
	static final int PROTOCOL_SOAP_12                 = 20;

	/**
	 * Three distinct states for a search, numbered 0 to 2.
	 */
	static final int SEARCH_STATUS_ACTIV              = 0;
	static final int SEARCH_STATUS_DEFERRED           = 1;
	static final int SEARCH_STATUS_FINISHED           = 2;
										

	/**
	 * Codes 0 to 7 are distinct, and NVS_NO_GROUP is -1, outside that range.
	 */
	public static final int NVS_NONE                  = 0;
	public static final int NVS_FIELD                 = 1;
	public static final int NVS_ARRAY_ALL             = 2;
	public static final int NVS_ARRAY_TRIM            = 3;
	public static final int NVS_ELEMENT_NULLVALUE     = 4;
	public static final int NVS_GROUP_ELEMENT         = 5;
	public static final int NVS_GROUP_ARRAY           = 6;
	public static final int NVS_GROUP_MIXED           = 7;
	public static final int NVS_NO_GROUP              = -1;
	
	static final char FAULT_SEPARATOR                 = '{';

	static final String WSSTACK_USERID                = "wsstack_userid";
	static final String WSSTACK_PASSWORD              = "wsstack_password";
	static final String C_IS_SOAP11                   = "isSOAP11";
	static final String C_IS_DOING_REST               = "isDoingRest";
	static final String C_OPERATION                   = "operation";
	static final String C_SERVICENAME                 = "servicename";
	static final String C_IS_RAW_XML                  = "isRawXML";
	static final String C_SOAPACTION                  = "soapaction";
	static final String C_RESPONSE_ENCODING           = "EntireXResponseEncoding";

	static final String S_EXX_XML_SESSIONID           = "exx-xml-sessionID";
	static final String S_EXX_XML_INFO                = "exx-xml-info";
	static final String S_EXX_XML_ERROR               = "exx-xml-error";
	static final String S_TRUE                        = "true";
	static final String S_FALSE                       = "false";
	
	public static final int SECURITY_NO               = 0;
	/**
	 * Chained from SECURITY_NO, so the three modes are 0, 1 and 2. The password-type codes below
	 * reuse 1 and 2, so a bare int cannot show which of the two groups it belongs to.
	 */
	public static final int SECURITY_CREDITS_FIX      = SECURITY_NO + 1;
	public static final int SECURITY_CREDITS_DYNAMIC  = SECURITY_CREDITS_FIX + 1;

	public static final int SECURITY_UT_PASSWORDTEXT  = 1;
	public static final int SECURITY_UT_PASSWORDDIGEST= 2;

	static final String SAG_EXCLUSIVE_LIBRARY_CRPW    = "SAGCRPW";     // Exclusive Library names
	static final String SAG_EXCLUSIVE_LIBRARY_CPW     = "SAGCPW";      // Converterpool library names
	static final String SAG_EXCLUSIVE_LIBRARY_XML     = "SAGXMLRPCServer";

	static final String PROP_RELIABLE                   = "reliablerpc";       // program property

	/**
	 * The RPC version numbers ascend in the order listed, so numeric comparison matches that
	 * order.
	 */
	static final int RPC_VERSION_1110                   = 1110;
	static final int RPC_VERSION_1120                   = 1120;
	static final int RPC_VERSION_1130                   = 1130;
	static final int RPC_VERSION_1140                   = 1140;
	static final int RPC_VERSION_2000                   = 2000;
	static final int RPC_VERSION_2010                   = 2010;
	static final int RPC_VERSION_2020                   = 2020;
	static final int RPC_VERSION_2030                   = 2030;
	static final int RPC_VERSION_2040                   = 2040;
	static final int RPC_VERSION_2050                   = 2050;


	static final int I1_BYTE_LEN                               = 1;
	static final int I2_BYTE_LEN                               = 2;
	static final int I4_BYTE_LEN                               = 4;
	/**
	 * Each integer value-buffer length equals the character count of that type's most negative
	 * decimal value: -128 has 4, -32768 has 6 and -2147483648 has 11.
	 */
	static final int I1_VALUEBUFFER_LEN                        = 4;
	static final int I2_VALUEBUFFER_LEN                        = 6;
	static final int I4_VALUEBUFFER_LEN                        = 11;
	static final int F4_BYTE_LEN                               = 4;
	static final int F8_BYTE_LEN                               = 8;
	static final int F4_VALUEBUFFER_LEN                        = 6;
	static final int F8_VALUEBUFFER_LEN                        = 15;
	static final int D_VALUEBUFFER_LEN                         = 8;
	static final int T_VALUEBUFFER_LEN                         = 15;
		

	// class may not be instanciated
	private Constants() 
	{
		
	}
}
