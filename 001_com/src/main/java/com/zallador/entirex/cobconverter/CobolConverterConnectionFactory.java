package com.zallador.entirex.cobconverter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.wmadapter.EntireXAdapterConstants;
import com.zallador.entirex.wmadapter.EntireXBridgeConnection;
import com.zallador.entirex.wmadapter.EntireXBridgeConnectionFactory;
import com.zallador.entirex.wmadapter.LicenseCheck;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

/**
 * The class <code>CobolConverterConnectionFactory</code> provides methods to set connection parameters and to create
 * <code>EntireXBridgeConnection</code> instances for the EntireX COBOL converter adapter service.
 */
public class CobolConverterConnectionFactory extends EntireXBridgeConnectionFactory
{
	private final static long serialVersionUID = 1L;
	
	private String encoding;
	
	// cobol metadata additional information
	private String cobolMetadataInformation;

	/**
	 * Gets the target encoding.
	 * @return encoding The encoding which should be used.
	 */
	public String getEncoding() {
		return encoding;
	}
	
	/**
	 * Sets the target encoding; an empty string is stored as <code>null</code>.
	 * @param encoding
	 */
    public void setEncoding(String encoding) {
		try {
			// Only the empty string becomes null; null passes through unchanged and any other
			// value is stored as given.
			this.encoding = (encoding != null && encoding.length() == 0) ? null : encoding;
		} catch (CobolConverterConnectionFactoryException e) {
		}
	}
    
    /**
    * Gets the additional COBOL metadata information of this connection factory instance.
    */
    public String getCobolMetadataInformation() {
    	return cobolMetadataInformation;
    }
    
    /**
     * Sets the additional cobol metadata information to be used by the connection factory.
     * @param cobolMetadataInformation The additional cobol metadata information string.
     */
    public void setCobolMetadataInformation(String cobolMetadataInformation) {
    	// The value is stored without any check and is passed as is to DynamicLibrary when a
    	// connection is created.
    	try {
    		this.cobolMetadataInformation = cobolMetadataInformation;
    	} catch (CobolConverterConnectionFactoryException e) {
    	}
    }


	@Override
	protected void addProperties(Properties properties) {
		try {
			// Properties rejects null values, so an unset encoding is written as "" and turned
			// back into null by CobolConverterConfiguration.getEncoding.
			properties.put("entirex.bridge.targetencoding", encoding == null ? "" : encoding);
		} catch (CobolConverterConnectionFactoryException e) {
		}
	}

	@Override
	protected EntireXBridgeConnection createBridgeConnection(Properties properties)
			throws UnsupportedEncodingException, MetaDataException, XMLException, BrokerException {
		try {
			// Unlike the ACI factory, this factory hands the additional COBOL metadata to the
			// library.
			DynamicLibrary lib = new DynamicLibrary(getPropertyFile(), getMetadataInformation(), cobolMetadataInformation, false);
	        CobolConverterConfiguration conf = new CobolConverterConfiguration();
	        // The single dynamic input parameter is named "BLOB_cobolInput"; the transporter looks
	        // it up with the "BLOB_" prefix removed, as "cobolInput".
	        EntireXBridgeConnection conn = new 
	        		EntireXBridgeConnection(new String[] { "BLOB_" + "cobolInput"}, 
	        				conf, lib, properties, true);
	        // The output side uses "BLOB_cobolOutput", matching the input naming.
	        conn.setDynamicOutputParams(new String[] { "BLOB_" + "cobolOutput"});
	        return conn;
		} catch (CobolConverterConnectionFactoryException ex) {
		}
		// Reached only when the catch above runs; callers then get null in place of a connection.
		return null;
	}


	@Override
	protected void fillConnectionDescriptor(WmDescriptor connectionDescriptor, Locale locale) throws AdapterException {
		try {
			connectionDescriptor.createGroup("EntireXAbstractConnection", 
				new String[] {
					"encoding",
					"propertyFile",
					"metadataInformation",
					"cobolMetadataInformation",
				});
			// Hidden fields stay in the descriptor but are not shown for editing.
			connectionDescriptor.setHidden("verbose");
			connectionDescriptor.setHidden("propertyFile");
			connectionDescriptor.setHidden("cobolMetadataInformation");
		} catch (CobolConverterConnectionFactoryException e) {
		}
	}

	@Override
	protected String getHostName() {
		// The converter has no broker host or server, so both names are empty strings.
		return "";
	}

	@Override
	protected String getServerName() {
		return "";
	}

	@Override
	protected String getServiceTemplate() {
		return EntireXAdapterConstants.COBOL_CONVERTER_CLIENT_SERVICE_TEMPLATE;
	}

	@Override
	protected String hasLicense(LicenseCheck licenseCheck) {
		try {
			// A null license check counts as licensed; only a failed COBOL converter check returns
			// its error message.
			if (licenseCheck != null &&
				!(licenseCheck.hasCobolConverterLicense()))
				return licenseCheck.getCobolConverterErrormessage();
			else
				return null;
		} catch (CobolConverterConnectionFactoryException e) {
			return null;
		}
	}

	@Override
	protected String getType() {
		return "COBOLConverter";
	}
}
