package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.namespace.QName;

/**
	Class for internal Runtime constants
*/
public class XMLRuntimeConstants {

	/** Empty string constant */
	static final String EMPTY_STRING = "";
	/* "\"\"" */
	static final String QUOTED_EMPTY_STRING = "\"\"";
	/** transport modes */
	static final String TRANSPORT_HTTP = "http";
	static final String TRANSPORT_HTTPS = "https";
	static final String TRANSPORT_CALLBACK = "xmlrpcServerClass";

	/** serialization mode */
	static final boolean SERVER_READING = true;
	static final boolean CLIENT_READING = false;

	/** compression mode */
	static final boolean COMPRESSION_YES = true;
	static final boolean COMPRESSION_NO = false;

	/** direction for convertDataValue */
	static final boolean CONVERT_VALUE_TOXML = true;
	static final boolean CONVERT_VALUE_FROMXML = false;

	/** predefined TRUE/FALSE strings */
	static final String BOOLEAN_TRUE = "true";
	static final String BOOLEAN_FALSE = "false";

	/** Default-values for major parameters */
	static final String BROKER_ID = "localhost:1971";

	static final String SERVICE = "RPC/SRV1/CALLNAT";
	static final String LIBRARY = EMPTY_STRING;
	static final String USER_ID = "xmluser";
	static final String RPC_USER_ID = "xmlrpcuser";
	static final String USE_SECURITY = "false";
	static final String ENCRYPTION_LEVEL = "0";
	static final String NATURAL_SECURITY = "false";

	/** Fault-nodes in case of SOAP-fault */
	static final String FAULT_ACTOR = "faultactor";
	static final String FAULT_CODE = "faultcode";
	static final String FAULT_STRING = "faultstring";
	static final String FAULT_DETAIL = "detail";

	// SOAP 1.1

	static final String SOAP_1_1_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	static final String SOAP_1_1_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SOAP_1_1_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	// SOAP envelope nodes
	
	static final String SOAP_1_1_ENVELOPE = "{" + SOAP_1_1_ENV + "}" + "Envelope";
	/**
	 * The "{ns}local" strings have the form QName.toString() produces, so each string equals the
	 * toString() of the QName next to it.
	 */
	static final QName	QN_SOAP_1_1_ENVELOPE = 
		new QName(SOAP_1_1_ENV, "Envelope");
	static final String SOAP_1_1_HEADER = "{" + SOAP_1_1_ENV + "}" + "Header";
	static final QName	QN_SOAP_1_1_HEADER = 
		new QName(SOAP_1_1_ENV, "Header");
	static final String SOAP_1_1_SOAPACTION = "SOAPAction";
	static final String SOAP_1_1_BODY = "{" + SOAP_1_1_ENV + "}" + "Body";
	static final QName	QN_SOAP_1_1_BODY = 
		new QName(SOAP_1_1_ENV, "Body");
	static final String SOAP_1_1_FAULT = "{" + SOAP_1_1_ENV + "}" + "Fault";
	static final QName	QN_SOAP_1_1_FAULT = 
		new QName(SOAP_1_1_ENV, "Fault");	
	
	// Encoded arrays
	
	static final String SOAP_1_1_ENC_ARRAYTYPE = "{" + SOAP_1_1_ENC + "}" + "arrayType";
	static final QName	QN_SOAP_1_1_ARRAYTYPE = 
		new QName(SOAP_1_1_ENC, "arrayType");
	static final String SOAP_1_1_XSI_TYPE = "{" + SOAP_1_1_XSI + "}" + "type";
	static final String SOAP_1_1_OFFSET = "offset";
	static final QName	QN_SOAP_1_1_OFFSET = 
		new QName(SOAP_1_1_ENC, SOAP_1_1_OFFSET);
	static final String SOAP_1_1_ARRAYTYPE = "arrayType";
	static final String SOAP_1_1_ARRAYOF = "ArrayOf";
	static final QName	QN_SOAP_1_1_ARRAYOF = 
		new QName(SOAP_1_1_ENC, SOAP_1_1_ARRAYOF);
	static final String SOAP_1_1_POSITION = "position";
	static final QName	QN_SOAP_1_1_POSITION = 
		new QName(SOAP_1_1_ENC, SOAP_1_1_POSITION);

	// XML value processing nodes
	
	static final String SOAP_1_1_NIL = "nil";
	static final String SOAP_1_1_REF = "href";
	/**
	 * No namespace: SOAP 1.1 href and id are matched as unqualified attributes. The SOAP 1.2 ref
	 * and id below are in the SOAP 1.2 encoding namespace.
	 */
	static final QName	QN_SOAP_1_1_HREF = new QName(SOAP_1_1_REF);
	static final String SOAP_1_1_ID = "id";
	static final QName	QN_SOAP_1_1_ID = new QName(SOAP_1_1_ID);

	/* SOAP 1.2 namespaces */
	static final String SOAP_1_2_ENV = "http://www.w3.org/2003/05/soap-envelope";
	static final String SOAP_1_2_ENC = "http://www.w3.org/2003/05/soap-encoding";

	/* SOAP 1.2 attributes */
	static final String SOAP_1_2_ROLE = "{" + SOAP_1_2_ENV + "}" + "role";
	static final String SOAP_1_2_MUSTUNDERSTAND = "{" + SOAP_1_2_ENV + "}"
			+ "mustUnderstand";

	// SOAP envelope nodes
	
	static final String SOAP_1_2_ENVELOPE = "{" + SOAP_1_2_ENV + "}" + "Envelope";
	static final QName	QN_SOAP_1_2_ENVELOPE = 
		new QName(SOAP_1_2_ENV, "Envelope");
	static final String SOAP_1_2_HEADER = "{" + SOAP_1_2_ENV + "}" + "Header";
	static final QName	QN_SOAP_1_2_HEADER = 
		new QName(SOAP_1_2_ENV, "Header");
	static final String SOAP_1_2_BODY = "{" + SOAP_1_2_ENV + "}" + "Body";
	static final QName	QN_SOAP_1_2_BODY = 
		new QName(SOAP_1_2_ENV, "Body");
	static final String SOAP_1_2_FAULT = "{" + SOAP_1_2_ENV + "}" + "Fault";
	static final QName	QN_SOAP_1_2_FAULT = 
		new QName(SOAP_1_2_ENV, "Fault");	

	// Encoded arrays
	
	/* SOAP 1.2 arrays */
	static final String SOAP_1_2_ARRAYTYPE = "itemType";
	static final QName	QN_SOAP_1_2_ARRAYTYPE = 
		new QName(SOAP_1_2_ENC, SOAP_1_2_ARRAYTYPE);
	static final String SOAP_1_2_ARRAYSIZE = "arraySize";

	/* SOAP 1.2 Data model */
	static final String SOAP_1_2_NODETYPE = "nodeType ";

	// XML value processing nodes

	static final String SOAP_1_2_REF = "ref";
	static final QName	QN_SOAP_1_2_REF = 
		new QName(SOAP_1_2_ENC, SOAP_1_2_REF);
	static final String SOAP_1_2_ID = "id";
	static final QName	QN_SOAP_1_2_ID = 
		new QName(SOAP_1_2_ENC, SOAP_1_2_ID);

	
	/** encoding specific data */
	static final String FORMAT_DATE = "yyyy-MM-dd";
	static final String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";
	/* proprietary extension */
	static final String FORMAT_DATETIME_1 = "yyyy-MM-dd HH:mm:ss";
	static final String FORMAT_TIME = "HH:mm:ss";
	static final String FORMAT_INTERNAL_DATE = "yyyyMMdd";
	/**
	 * The single S prints milliseconds with as few digits as needed, so formatted values are 15 to
	 * 17 characters long. The 15-character default has one millisecond digit.
	 */
	static final String FORMAT_INTERNAL_DATETIME = "yyyyMMddHHmmssS";
	static final String FORMAT_DEFAULT_DATE = "20000101";
	static final String FORMAT_DEFAULT_DATETIME = "200001010000000";

	/** internal data types */
	static final int INTERNAL_DT_DEFAULT = 0;
	/**
	 * Shares the value 0 with INTERNAL_DT_DEFAULT, so unknown or missing type names end up as
	 * string. These numbers index NULLVALUES, so reordering or adding a type means changing that
	 * array too.
	 */
	static final int INTERNAL_DT_STRING = 0;
	static final int INTERNAL_DT_INTEGER = 1;
	static final int INTERNAL_DT_FLOAT = 2;
	static final int INTERNAL_DT_NUMBER = 3;
	/**
	 * convertNullValue picks date/time types by numeric range from DATE through TIME, so these
	 * three values must stay consecutive.
	 */
	static final int INTERNAL_DT_DATE = 4;
	static final int INTERNAL_DT_DATETIME = 5;
	static final int INTERNAL_DT_TIME = 6;
	static final int INTERNAL_DT_BOOLEAN = 7;
	static final int INTERNAL_DT_BINARY = 8;
	
	/** null values, indexed by the internal data types above */
	/* String, Integer, Float, Number, Date, DateTime, Time, Boolean, Binary */
	static final String[] NULLVALUES = {"", "0", "0.0", "0.0", "", "", "", BOOLEAN_FALSE, ""};

	/** program node kinds */
	static final int PROGRAM_NO = 0;
	static final int PROGRAM_ELEMENT = 1;
	static final int PROGRAM_ATTRIBUTE = 2;
	static final int PROGRAM_ELEMENTVALUE = 3;
	static final int PROGRAM_ATTRIBUTEVALUE = 4;

	/** whitespace handling */
	static final int WH_IGNORE = 0;
	static final int WH_DEFAULT = 1;
	static final int WH_PRESERVE = 2;
	static final int WH_PARENT = 3;

	/** namespaces */
	static final String NAMESPACE_XML = "http://www.w3.org/XML/1998/namespace";
	static final String NAMESPACE_XML_SPACE = "{http://www.w3.org/XML/1998/namespace}space";
	/**
	 * Both SOAP 1.1 envelope URIs are kept, one without the trailing slash, so either form is
	 * recognized by getDocumentProtocol.
	 */
	static final String NAMESPACE_SOAP_1_1A = "http://schemas.xmlsoap.org/soap/envelope";
	static final String NAMESPACE_SOAP_1_1B = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NAMESPACE_SOAP_1_2 = "http://www.w3.org/2003/05/soap-envelope";

	/** xml:space attribute */
	static final String C_XML_SPACE = "xml:space";
	static final String C_SPACE = "space";
	static final String C_XML_PRESERVE = "preserve";
	static final QName	QN_XMLSPACE = 
		new QName(NAMESPACE_XML, C_SPACE);

	/** media types */
	static final int MEDIATYPE_UNDEF = 0;
	static final int MEDIATYPE_XML_BASED = 1;

	/** UTF-8 byte order mark */
	static final byte[] BOM_UTF8 = {-17, -69, -65};

	/** maps a data type name to its internal data type */
	static protected int convertInternalDataType(/* IN */ String sDataType) {

		/* default is string */
		int iDT = INTERNAL_DT_DEFAULT;
		// Null or empty names keep the string default. Matching is case-sensitive, so "Float" is
		// treated as string. Any name whose first character is 'i' counts as integer before the
		// exact comparisons run, so a new type name starting with 'i' would be caught here.
		if ((sDataType != null) && (sDataType.length() > 0)) {
			if (sDataType.charAt(0) == 'i') {
				/* integer */
				iDT = INTERNAL_DT_INTEGER;
			} else if (sDataType.equals("float")) {
				iDT = INTERNAL_DT_FLOAT;
			} else if (sDataType.equals("number")) {
				iDT = INTERNAL_DT_NUMBER;
			} else if (sDataType.equals("string")) {
				/* string is value 0 */
				iDT = INTERNAL_DT_STRING;
			} else if (sDataType.equals("date")) {
				iDT = INTERNAL_DT_DATE;
			} else if (sDataType.equals("dateTime")) {
				iDT = INTERNAL_DT_DATETIME;
			} else if (sDataType.equals("time")) {
				iDT = INTERNAL_DT_TIME;
			} else if (sDataType.equals("binary")) {
				iDT = INTERNAL_DT_BINARY;
			} else if (sDataType.equals("boolean")) {
				iDT = INTERNAL_DT_BOOLEAN;
			}
		}
		return iDT;
	}

	/** convert date/time to mainframe format */
	static protected String convertNullValue(
		/* IN */ String sNullValue,
		/* IN */ int iInternalDataType,
		/* IN */ String sInternalDataFormat) {

		/* only applies to date/time fields */
		if ((sNullValue != null) && (sNullValue.length() != 0) &&
			(iInternalDataType >= INTERNAL_DT_DATE) &&
			(iInternalDataType <= INTERNAL_DT_TIME)) {
			// Only non-empty values of the date, dateTime and time types get here. Everything
			// else, including null, is returned unchanged.
			try {
				/* normalize date/time to mainframe format on server-side */
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

				/* first we parse date/time */
				if (iInternalDataType == INTERNAL_DT_DATE) {
					/* default if not defined */
					if (sInternalDataFormat == null) {
						// With no format given, the input is expected as yyyy-MM-dd.
						sInternalDataFormat = FORMAT_DATE;
					}

					/* apply source pattern */
					simpleDateFormat.applyPattern(sInternalDataFormat);
					// This parse overload returns null on failure instead of throwing. It stops at
					// the first character it cannot use, so trailing text after a valid date is
					// ignored.
					Date myDate = simpleDateFormat.parse(
						sNullValue, new ParsePosition(0));

					/* if any problems */
					if (myDate == null) {
						// Caught below, where it is only traced, so the caller gets back the
						// original, unconverted value.
						throw new XMLException(89);
					}

					/* convert with mainframe format (from mainframe to client
					 * direction) */
					simpleDateFormat.applyPattern(FORMAT_INTERNAL_DATE);
					// A ten-character yyyy-MM-dd value comes back as eight digits in yyyyMMdd
					// form, with the dashes dropped.
					sNullValue = simpleDateFormat.format(myDate);
				} else {
					/* other date/time types are converted by the runtime
					 * methods; on errors the original value is kept */
					sNullValue =
						XMLRuntimeMethods.convertValueFromXml(
							sNullValue,
							iInternalDataType,
							sInternalDataFormat);
				}
			} catch (XMLException e) {
				/* TRACE */
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(
						Trace.M1,
						5,
						55,
						50,
						e.toString());
				}
			}
		}
		return sNullValue;
	}

	/**
		replace special characters
	*/
	static protected String replaceSpecialChars(/* INOUT */ String sName) {

		if (sName != null) {
			// Each listed character becomes '_', then the name is uppercased, so "my-name#1" gives
			// "MY_NAME_1". Different inputs can give the same result, such as "a-b" and "A_B".
			// Null is returned as null.
			sName = sName.replace('-', '_');
			sName = sName.replace('$', '_');
			sName = sName.replace('#', '_');
			sName = sName.replace('&', '_');
			sName = sName.replace('@', '_');
			sName = sName.replace('+', '_');
			sName = sName.replace('/', '_');

			// Locale.US keeps uppercasing independent of the default locale, which could otherwise
			// map letters such as 'i' differently.
			sName = sName.toUpperCase(Locale.US);
		}
		return sName;
	}
	/**
	Standard mapped namespaces. Maps an envelope namespace to its protocol id.
	*/
	protected final static HashMap<String, Integer> STANDARD_DOCHANDLER =
			new HashMap<String, Integer>();
	
	static {
		// Must stay after the STANDARD_DOCHANDLER declaration, because static initializers run in
		// textual order. Both SOAP 1.1 spellings, with and without the trailing slash, map to 11.
		// SOAP 1.2 maps to 12.
		Integer i = Integer.valueOf(11);
		STANDARD_DOCHANDLER.put(NAMESPACE_SOAP_1_1A, i);
		STANDARD_DOCHANDLER.put(SOAP_1_1_ENV, i);
		i = Integer.valueOf(12);
		STANDARD_DOCHANDLER.put(SOAP_1_2_ENV, i);
	}

	/**
	  Determine the protocol from the namespace uri.
	  
	  Just a mapping to SOAP 1.1 or SOAP 1.2.
	  
	  @param uri namespace uri
	  @return zero if not recognized, otherwise a protocol id.
	*/
	protected static int getDocumentProtocol(String uri) {
		int protocol = 0;
		// The lookup is an exact string match. Null, empty or unknown URIs give 0.
		if (uri != null && uri.length() > 0) {
			Integer find = STANDARD_DOCHANDLER.get(uri);
			if (find != null) {
				protocol = find.intValue();
			}
		}
		return protocol;
	}

	static final String JAXP_XMLPARSER_VALIDATION = "entirex.sdk.xml.runtime.xmlparser.validation";
	static final String JAXP_XMLPARSER_DYNAMIC_VALIDATION = "entirex.sdk.xml.runtime.xmlparser.dynamicvalidation";
	static final String JAXP_XMLPARSER_NAMESPACE = "entirex.sdk.xml.runtime.xmlparser.namespace";
	static final String JAXP_XMLPARSER_NAMESPACE_PREFIX = "entirex.sdk.xml.runtime.xmlparser.namespaceprefix";
	static final String JAXP_XMLPARSER_SCHEMA_SUPPORT = "entirex.sdk.xml.runtime.xmlparser.schemasupport";
	static final String JAXP_XMLPARSER_ALLOW_JAVAENCODING = "entirex.sdk.xml.runtime.xmlparser.allowjavaencoding";
	static final String JAXP_DOCUMENTBUILDER_VALIDATION = "entirex.sdk.xml.runtime.documentbuilder.validation";
	static final String JAXP_DOCUMENTBUILDER_IGNORING_COMMENTS = "entirex.sdk.xml.runtime.documentbuilder.ignorecomments";
	static final String JAXP_DOCUMENTBUILDER_NAMESPACE_AWARE = "entirex.sdk.xml.runtime.documentbuilder.namespaceaware";
	static final String JAXP_DOCUMENTBUILDER_IGNORING_ELEMENT_CONTENT_WHITESPACE = "entirex.sdk.xml.runtime.documentbuilder.ignoringelementcontentwhitespaces";
	static final String JAXP_DOCUMENTBUILDER_EXPAND_ENTITY_REFERENCES = "entirex.sdk.xml.runtime.documentbuilder.expandentitiesreferences";
	static final String JAXP_DOCUMENTBUILDER_COALESCING = "entirex.sdk.xml.runtime.documentbuilder.coalescing";
	
	/**
	  Default encoding of the platform.
	*/
	static String sDefEncoding = null;
	
	static { 
		// sDefEncoding is assigned null above this block, and static initializers run top to
		// bottom. Moving that declaration below this block would reset the result. On exception
		// the field stays null.
		try {
			// A reader built without a charset uses the platform default, so its encoding name is
			// the default encoding. The single byte is never read.
			byte[] b = { 1 };
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(b));
			
			// getEncoding returns the historical name of the encoding, which can differ from the
			// canonical charset name.
			sDefEncoding = isr.getEncoding();
			if (sDefEncoding == null) {
				/* fall back to the file.encoding property */
				sDefEncoding = System.getProperty("file.encoding");
			}
		} catch (Exception e) {
			/* TRACE */
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.checkpoint(
					Trace.M1,
					5,
					55,
					50,
					e.toString());
			}
			// there was an exception don't set value
		}
	}

	// Target namespace of EntireX Header element
	static final String EXX_HEADER = "{urn:com.zallador.entirex.xml.rt}EntireX";
	static final QName	QN_EXX_HEADER = 
		new QName("urn:com.zallador.entirex.xml.rt", "EntireX");

	// Connection status
	
	// Flags conversation active and inactive
	static final int EXX_CONNECTION_STATUS_NULL = 0;
	static final int EXX_CONNECTION_STATUS_LOCKED = 1;
	static final int EXX_CONNECTION_STATUS_CONV = 2;
	
	// If time is not defined (example idle time of a connection)
	static final long NON_DEFINED_TIME = -1L;
	
	// Defined Call types
	static final String EXX_CONV_START = "open";
	static final String EXX_CONV_COMMIT = "commit";
	static final String EXX_CONV_ABORT = "backout";

	// Default value to setup the connection pool
	
	static final int DEFAULT_POOL_SIZE = 	10;
	static final String DEFAULT_BROKERID =  "localhost:1971";
	static final String DEFAULT_SERVICE =   "RPC/SRV1/CALLNAT";
	static final String DEFAULT_USER = 		"xmlUser";
	static final String DEFAULT_WAIT_TIMEOUT = "60s";
	static final int DEFAULT_SWEEP_TIMEOUT = 600;
	
	// Constants for conversion of strings in XML 
	
	
	static final String S_SINGLE_QUOTE =  "&apos;";
	static final String S_DOUBLE_QUOTE =  "&quot;";
	static final String S_LESS_THAN =     "&lt;";
	static final String S_MORE_THAN =     "&gt;";
	static final String S_AMPERSAND =     "&amp;";
	
	// Explain when release was done
	static final int RELEASE_REASON_SUCCESSFUL =   0;
	static final int RELEASE_REASON_ERROR =        1;
	static final int RELEASE_REASON_CONTEXT_SWITCH = 2;
	static final int RELEASE_REASON_TIMEOUT =      5;
	// Connection modes
	
	static final int EXX_MEP_DEFAULT = -1;
	// Call, then logoff
	static final int EXX_MEP_NC_LOGOFF = 0;
	static final String S_EXX_MEP_NC_LOGOFF = "nonConv-with-logoff";
	// Call, don't logoff
	static final int EXX_MEP_NC_NOLOGOFF = 1;
	static final String S_EXX_MEP_NC_NOLOGOFF = "nonConv-without-logoff";
	
    // Set default Non-conversational mode (default: logoff after single call)
	static final int EXX_MEP_NC_DEFAULT = EXX_MEP_NC_LOGOFF;
	
	// XML Version numerical values
	static final int XML_VERSION_10 = 0;
	static final String XML_VERSIONSTRING_10 = "1.0";
	static final int XML_VERSION_11 = 1;
	static final String XML_VERSIONSTRING_11 = "1.1";
	
	//
	// Constants for Encryption types
	//
	static final String PWD_ENCRYT_TEXT = "plaintext";
	static final String PWD_ENCRYT_BASE64 = "base64";
	static final String PWD_ENCRYT_AES_BASE64 = "encrypt";
	
}
