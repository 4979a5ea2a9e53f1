/*
 * Parses the xml-init document through stream callbacks and builds a ClientConfiguration of
 * mapping details, each with its own service descriptor. Elements are tracked by depth:
 * EntireXXMLInit holds global settings, its xmms child holds settings for all mappings, and each
 * exx-xmm below that names one mapping file in its text. Settings cascade, because each level's
 * descriptor is built from the one above and then overlaid with its own attributes. A mapping's
 * descriptor is also overlaid with external settings. After parsing, getClientConfiguration
 * returns the result, and setGlobalSettings pushes the pool, message pattern and authentication
 * choices onto a runtime instance.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;

class ClientConfigurationReader extends AbstractStreamParser implements
		IInitParameters {

	private static final String FALSE = "false";
	private static final String TRUE = "true";
	private static final String NO = "no";
	private static final String YES = "yes";
	/**
	 * Depth of the current element, counted for every element, including those seen before
	 * EntireXXMLInit. startElement raises it after handling the element and endElement lowers it
	 * afterwards.
	 */
	private int level = 0;
	private boolean foundInitTag = false;
	private final ClientConfiguration clientCfg = new ClientConfiguration();
	/**
	 * The mapping being built between an exx-xmm start tag and its end tag. It is cleared at every
	 * end tag, so text of later elements is not taken as a file name.
	 */
	private MappingDetails mappingDetails = null;

	// Service Descriptor for global parameters
	private EXXServiceDescriptor esd0;

	// Service Descriptor for global parameters for one mapping file (call type
	// attributes)
	private EXXServiceDescriptor esd1;

	/**
	 * These fields keep values from the global element for setGlobalSettings, which runs after
	 * parsing.
	 */
	private String defaultWaitTime = null;
	private String useCharRef = null;
	private String minPoolSize = null;
	private String locTraceProps = null;
	private String exxMessagePattern = null;
	private boolean secBasicAuth  = false;
	private boolean secUsernameToken = true;
	private Properties externalSettings = null;

	void setExternalSettings(Properties externalSettings) {
		this.externalSettings = externalSettings;
	}
	
	/**
	 * Runs after a mapping's own attributes, so external values override both inherited and
	 * per-mapping settings. Passwords go through the same credential handling as attributes.
	 */
	private void overwriteWithExternalSettings(EXXServiceDescriptor esd){
		if (externalSettings!=null && !externalSettings.isEmpty()){
			CredentialContainer credits = new CredentialContainer();
			Iterator<Map.Entry<Object, Object>> extSettings = externalSettings.entrySet().iterator();
			while (extSettings.hasNext()){
				Map.Entry<Object, Object> entryItem = extSettings.next();
				String key   =(String)entryItem.getKey();
				String value =(String)entryItem.getValue();
				setSettingValue(esd, credits, key, value);
			}
			credits.setCredentials(esd);
		}
	}
	
	@Override
	public void startElement(XMLStreamReader parser) throws XMLException {
		if (!foundInitTag) {
			if (parser
					.getName()
					.toString()
					.equals(
							"{http://namespaces.zallador.com/entirex/xml/rt}EntireXXMLInit")) {
				foundInitTag = true;
			}
		}
		// Elements nested deeper than exx-xmm fall through the switch and only change the depth.
		if (foundInitTag) {
			switch (level) {
			case 0:
				if (!parser
						.getName()
						.toString()
						.equals(
								"{http://namespaces.zallador.com/entirex/xml/rt}EntireXXMLInit")) {
					throw new XMLException(
							110,
							"Unexpected tag ("
									+ parser.getName().toString()
									+ ") in xml-init.xml in AAR. Expected tag:"
									+ "{http://namespaces.zallador.com/entirex/xml/rt}EntireXXMLInit");
				}
				esd0 = new EXXServiceDescriptor();
				readGlobalSettings(parser, esd0);
				break;
			case 1:
				if (!parser
						.getName()
						.toString()
						.equals(
								"{http://namespaces.zallador.com/entirex/xml/rt}xmms")) {
					throw new XMLException(
							110,
							"Unexpected tag ("
									+ parser.getName().toString()
									+ ") in xml-init.xml in AAR. Expected tag:"
									+ "{http://namespaces.zallador.com/entirex/xml/rt}xmms");
				}
				// Built from esd0, so xmms attributes override only the global values they name.
				esd1 = new EXXServiceDescriptor(esd0);
				readAttributes(esd1, parser);
				break;
			case 2:
				if (!parser
						.getName()
						.toString()
						.equals(
								"{http://namespaces.zallador.com/entirex/xml/rt}exx-xmm")) {
					throw new XMLException(
							110,
							"Unexpected tag ("
									+ parser.getName().toString()
									+ ") in xml-init.xml in AAR. Expected tag:"
									+ "{http://namespaces.zallador.com/entirex/xml/rt}exx-xmm");
				}
				mappingDetails = new MappingDetails();
				// A new descriptor per mapping, built from esd1, receives this mapping's
				// attributes, so esd1 is not written to by these calls.
				mappingDetails.configuration = new EXXServiceDescriptor(esd1);
				readAttributes(mappingDetails.configuration, parser);
				overwriteWithExternalSettings(mappingDetails.configuration);
				break;
			}
		}
		level++;
	}

	private void readGlobalSettings(XMLStreamReader parser,
			EXXServiceDescriptor esd) {
		// Only attributes without a namespace and with a value are read. Names match
		// case-insensitively, and unknown names are ignored.
		int attCount = parser.getAttributeCount();

		for (int i = 0; i < attCount; i++) {
			String value = parser.getAttributeValue(i);
			String namespace = parser.getAttributeNamespace(i);
			if ((null != value)
					&& ((namespace == null) || (namespace.equals("")))) {
				String localname = parser.getAttributeLocalName(i);
				if (localname.equalsIgnoreCase("exx-default-waittime")) {
					defaultWaitTime = value;
					esd.setWaitTime(value);
				} else if (localname.equalsIgnoreCase("exx-sweeptime")) {
				} else if (localname.equalsIgnoreCase("exx-pool-min-size")) {
					minPoolSize = value;
				} else if (localname.equalsIgnoreCase("exx-use-characterreference")) {
					// enable, true or yes, in any case, turn character references on through the
					// user property; any other value turns them off.
					useCharRef=value;
					if ((useCharRef.equalsIgnoreCase("enable"))
							|| (useCharRef.equalsIgnoreCase(TRUE))
							|| (useCharRef.equalsIgnoreCase(YES))) {
						UserSettings.setUserProperty("entirex.sdk.xml.runtime.useCharacterReference", YES);
					} else {
						UserSettings.setUserProperty("entirex.sdk.xml.runtime.useCharacterReference", NO);
					}
				}
					else if (localname.equalsIgnoreCase("exx-trace-propertiesfile")) {
					locTraceProps = value;
					try {
						// The file name is stored as a system property and then tracing is
						// switched on. Any exception here is only reported as a checkpoint, and
						// parsing continues.
						Properties prop = System.getProperties();
						if (prop != null) {
							prop.put(
									"entirex.sdk.default.trace.propertiesfile",
									locTraceProps);
							System.setProperties(prop);
							XMLRuntimeTrace.traceOn();
						}
					} catch (Exception e) {
						Trace.checkpoint(
								Trace.CP1,
								5,
								25,
								42,
								"Setting trace properties file failed ("
										+ locTraceProps + ").");
					}
				} else if (localname.equalsIgnoreCase("exx-mep")) {
					exxMessagePattern = value;	
				} else if (localname.equalsIgnoreCase("exx-basic-authentication")) {
					// Both flags are converted with XMLRuntimeMethods.getBoolean. Without the
					// attribute, basic authentication stays off and username token stays on.
					secBasicAuth = XMLRuntimeMethods.getBoolean(value);	
				} else if (localname.equalsIgnoreCase("exx-user-name-token")) {
					secUsernameToken = XMLRuntimeMethods.getBoolean(value);	
				}
			}
		}
	}

	@Override
	public void comment(XMLStreamReader parser) {
	}

	@Override
	public void endElement(XMLStreamReader parser) {
		if (foundInitTag) {
			// At an exx-xmm end tag the depth has not yet been lowered, so it still reads 3. The
			// mapping is then added under the file name taken from its text.
			if ((level == 3) && (mappingDetails != null)) {
				clientCfg.add(mappingDetails);
			} else {
				if (parser
						.getName()
						.toString()
						.equals(
								"{http://namespaces.zallador.com/entirex/xml/rt}EntireXXMLInit")) {
					// Closing the init element stops the depth switch from acting on later
					// elements.
					foundInitTag = false;
				}
			}
		}
		mappingDetails = null;
		level--;
	}

	ClientConfiguration getClientConfiguration() {
		return clientCfg;
	}

	private void readAttributes(EXXServiceDescriptor esd, XMLStreamReader parser) {
		String value;
		String namespace;
		String localname;
		// Passwords are gathered first and applied after the loop, so the encryption attribute
		// takes effect whatever its position among the attributes.
		CredentialContainer credits = new CredentialContainer();
		int attCount = parser.getAttributeCount();

		for (int i = 0; i < attCount; i++) {
			value = parser.getAttributeValue(i);
			namespace = parser.getAttributeNamespace(i);
			if ((null != value)
					&& ((namespace == null) || (namespace.equals("")))) {
				localname = parser.getAttributeLocalName(i);
				setSettingValue(esd, credits, localname, value);
			}
		}
		credits.setCredentials(esd);
	}
	
	void setGlobalSettings(XMLRuntimeInstance xmlrtInstance){
		XMLRuntimeConnectionPool pool = xmlrtInstance.getConnectionPool();
		// The wait time is passed even when the attribute was absent and the field is still null.
		pool.setWaitTime(defaultWaitTime);
		// A blank size is skipped and a non-numeric one is only traced; in both cases no minimum
		// is set on the pool.
		if ((minPoolSize != null) && (minPoolSize.trim().length() > 0)) {
			try {
				int minSize = Integer.parseInt(minPoolSize);
				pool.setMinimumFreeServices(minSize);
			} catch (NumberFormatException e) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5, 25,
							93, "Reading minimum pool size:"
									+ e.toString());
				}
			}
		}
		int exxmep = 0;
		// For example, exx-mep nonConv-without-logoff in any case gives 1, while
		// nonConv-with-logoff, any other value or no attribute gives 0.
		if (exxMessagePattern!=null && exxMessagePattern.length()>0){
			if (exxMessagePattern.equalsIgnoreCase("nonConv-without-logoff")){
				exxmep = 1;
			} else if (exxMessagePattern.equalsIgnoreCase("nonConv-with-logoff")){
				exxmep = 0;
			}
		}
		xmlrtInstance.getXmlRuntimeRepository().setExxMep(exxmep);
		xmlrtInstance.setUseBasicAuthentication(secBasicAuth);
		xmlrtInstance.setUseUsernameToken(secUsernameToken);
	}

	@Override
	public void character(XMLStreamReader parser) {
		// Text is taken only directly inside an exx-xmm, where the depth is 3 after its start tag.
		if ((level == 3) && (mappingDetails != null)) {
			mappingDetails.mappingFile = parser.getText().trim();
		}
	}

	@Override
	public void documentStart() {
	}

	@Override
	public void documentEnd() {
	}
	
	/**
	 * Shared by attribute reading and external settings. Keys match case-insensitively and unknown
	 * keys change nothing. Password-related keys only fill the credential container.
	 */
	private void setSettingValue(EXXServiceDescriptor esd, CredentialContainer credits , String key , String value){
		
		if ("exx-brokerID".equalsIgnoreCase(key)) {
			esd.setBrokerID(value);
		} else if ("exx-service".equalsIgnoreCase(key)) {
			esd.setServerAddress(value);
		} else if (key.equalsIgnoreCase("exx-userID")) {
			esd.setUserID(value);
		} else if (key.equalsIgnoreCase("exx-password")) {
			credits.setPassword(value);
		} else if (key.equalsIgnoreCase("exx-new-password")) { 
			credits.setNewPassword(value);
		} else if (key.equalsIgnoreCase("exx-rpc-userID")) { 
			esd.setRpcUserID(value);
		} else if (key.equalsIgnoreCase("exx-rpc-password")) {
			credits.setRpcPassword(value);
		} else if (key.equalsIgnoreCase("exx-password-encryption")) {
			credits.setPasswordEnc(value);
		} else if (key.equalsIgnoreCase("exx-use-security")) {
			esd.setUseSecurity(value);
		} else if (key.equalsIgnoreCase("exx-encryption-level")) {
			esd.setEncryptionLevel(value);
		} else if (key.equalsIgnoreCase("exx-natural-security")) {
			// An empty or null value leaves the descriptor's natural security as it was.
			if (XMLRuntimeMethods.isEmptyOrNullString(value)) {
			} else {
				esd.setNaturalSecurity(value);
			}
		} else if (key.equalsIgnoreCase("exx-natural-library")) {
			esd.setNaturalLibrary(value);
		} else if (key.equalsIgnoreCase("exx-use-codepage")) {
			// For example, true or yes sets the flag as given, and false or no also clears the
			// character encoding. Any other value, such as UTF-8, is taken as the encoding name
			// and switches use codepage to yes.
			if ((value.equalsIgnoreCase(TRUE))
					|| (value.equalsIgnoreCase(YES))) {
				esd.setUseCodePage(value);
			} else if ((value.equalsIgnoreCase(FALSE))
					|| (value.equalsIgnoreCase(NO))) {
				esd.setUseCodePage(value);
				esd.setCharacterEncoding(null);
			} else {
				esd.setCharacterEncoding(value); // explicit! use codepage is true
				esd.setUseCodePage(YES);
			}
		} else if (key
				.equalsIgnoreCase("exx-character-encoding")) {
			esd.setCharacterEncoding(value);
			esd.setUseCodePage(YES);
		} else if (key.equalsIgnoreCase("exx-compression")) {
			esd.setCompression(value);
		} else if (key.equalsIgnoreCase("exx-compresslevel")) {
			esd.setCompressionLevel(value);
		}
	}

	/**
	 * Holds the password settings from one element or property set until all are read, then writes
	 * them onto a descriptor in converted form.
	 */
	class CredentialContainer {

		private String password = null;
		private String rpcPassword = null;
		private String newPassword = null;
		private String passwordEnc = null;

		CredentialContainer() {
			
		}

		void setPassword(String password) {
			this.password = password;
		}

		void setRpcPassword(String rpcPassword) {
			this.rpcPassword = rpcPassword;
		}

		void setNewPassword(String newPassword) {
			this.newPassword = newPassword;
		}

		void setPasswordEnc(String passwordEnc) {
			this.passwordEnc = passwordEnc;
		}

		void setCredentials(EXXServiceDescriptor esd) {
			// The descriptor is marked for encryption only when at least one password is present.
			// Each present password is converted with the same passwordEnc, which may be null.
			if (password != null || rpcPassword != null || newPassword != null) {
				esd.setPasswordEncryption("encrypt");
				if (password != null) {
					password = convertPassword(password, passwordEnc);
					esd.setPassword(password);
				}
				if (rpcPassword != null) {
					rpcPassword = convertPassword(rpcPassword, passwordEnc);
					esd.setRpcPassword(rpcPassword);
				}
				if (newPassword != null) {
					newPassword = convertPassword(newPassword, passwordEnc);
					esd.setNewPassword(newPassword);
				}
			}
		}

		/**
		 * Method does a conversion if needed for a provided password
		 * 
		 * @param pwd
		 *            password to check
		 * @param pwdEnc
		 *            encryption method
		 */
		private String convertPassword(String pwd, String pwdEnc) {

			String convertedString = pwd;
			try {
				convertedString = XMLPasswordEncrypt.encryptPassword(pwd, pwdEnc);
			} catch (GeneralSecurityException e) {// Password cannot be encrypted, use password as is.
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.M1, 5, 25, 93, e.toString());
				}
			}
			return convertedString;
		}
	}

}
