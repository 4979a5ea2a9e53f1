/*
 * Validates the adapter's license key file through SagLic and records which features it grants.
 * checkLicense finds the file path with getLicenseFileName, checks the operating system, reads and
 * checks the expiration date and accepts the product code. It then reads the IMS-Connect, CICS and
 * DirectRPC flags. Each failure becomes a message through mapError, which maps a numeric code to a
 * four-digit key, and reportError, which adds the message class. The has and get methods only
 * report what the last checkLicense call stored, so until it runs they return the field defaults.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.LicenseMessages;
import com.wm.app.b2b.server.ServerAPI;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LicenseCheck {

	
	/**
	 * Feature flags stay false unless checkLicense accepts the product code; the three component
	 * flags also need the file's value for that component to equal YES, ignoring case.
	 */
	private boolean IMSLicense = false;
	private boolean CICSLicense = false;
	private boolean directRpcLicense = false;
	private boolean cobolConverterLicense = false;
	private boolean brokerLicense = false;
	/**
	 * Empty until checkLicense fails; the per-component error getters fall back to it when their
	 * own message is null.
	 */
	private String errorMesssage = "";
	/**
	 * Holds "-" until checkLicense reads the ExpirationDate parameter.
	 */
	private String expirationDate = "-";
	/**
	 * Each stays null unless checkLicense finds that component unlicensed, and then holds the
	 * formatted message.
	 */
	private String cobolConverterError;
	private String imsError;
	private String cicsError;
	private String directRpcError;
	/**
	 * Path given by the caller; null or empty lets getLicenseFileName fall back to the system
	 * property or the server config directory.
	 */
	private final String licenseFilename;
	private static final String CICS = "CICS";
	private static final String DIRECT_RPC = "DirectRPC";
    private static final String IMS_Connect = "IMS-Connect";
    
    // SAG licence component tag
    private static final String EXXLIC_PRODINFO			=	"ProductInfo";
    private static final String EXXLIC_PRODUCTCODE		=	"ProductCode";
	private static final String EXXLIC_COMPONENT		=	"EntireXZeroFootprint";
	private static final String EXXLIC_DIRECT_RPC_COMPONENT		=	"EntireXDirectRPC";
	private static final String EXXDE = "EXXDE";
	/**
	 * Product codes that checkProductCode accepts; EXXDE passes but withholds the broker and COBOL
	 * converter licenses.
	 */
	private static final List<String> PRODUCT_CODES = Arrays.asList(
			"EXX", EXXDE, "EXXLI", "EXXSI");
    
    // SAG license error code
	private static final int EXXLICI_COMPONENTNOTLICENSED = 80;
	private static final int EXXLICI_COMPONENT_IMS_NOT_LICENSED = 81;
	private static final int EXXLICI_COMPONENT_CICS_NOT_LICENSED = 82;
	private static final int EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED = 83;
	private static final int EXXLICI_COMPONENT_COBOL_CONVERTER_NOT_LICENSED = 84;
	
	// adapter license tag
	private static final String CLASS_LICENSE_MESSAGES = "1008";
	/**
	 * Four-digit message keys produced by mapError; reportError passes the token to the message
	 * lookup only for the first two.
	 */
	private static final String EXXLIC_FILENOTFOUND = "0001";
	private static final String EXXLIC_EXPIRED = "0002";
	private static final String EXXLIC_INVALIDOS = "0003";
	private static final String EXXLIC_NOKEY = "0004";
	private static final String EXXLIC_KEYINVALID = "0005";
	private static final String EXXLIC_INTERNAL = "0006";
	private static final String EXXLIC_COMPONENTNOTFOUND = "0007";
	private static final String EXXLIC_COMPONENTNOTLICENSED = "0008";
	
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private static final String LICENSE_FILE_NAME = "exx99.xml";
	
	// property tag
	private static final String ENTIREX_LICENSE_FILE = "entirex.adapter.licensefile";
	
	/**
	 * Expected component flag value, compared after upper-casing the file's value.
	 */
	private static final String YES = "YES";
	private static final String COLON = ": ";
	private static final String BLANK = " ";
	
	public LicenseCheck(String licenseFilename) {
		this.licenseFilename = licenseFilename;
	}
	
	
	/**
	 * Never lets a RuntimeException escape: it is caught at the end and stored as internal error
	 * "0006" with the exception text, so callers learn of failures only through the getters.
	 */
	public void checkLicense() {

		try {
			int errorCode = 0;
			SagLic lic = new SagLic();
			String licenseFileName = getLicenseFileName();
			// Returns with every flag false; the getters then report this text.
			if (licenseFileName == null || licenseFileName.length() == 0) {
				errorMesssage = "License file name missing.";
				return;
			}

			try {
				// The OS check is tried first under the EntireXZeroFootprint tag. If SagLic
				// rejects it, the ProductInfo tag is tried, and a second failure goes to the outer
				// SagLicException handler.
				try {
					lic.LICcheckOS(licenseFileName, EXXLIC_COMPONENT);
				} catch (SagLicException licex) {
					// try again with other component tag for old licenses
					lic.LICcheckOS(licenseFileName, EXXLIC_PRODINFO);
				}

				// The date is read before the expiration check, so getExpirationDate shows it even
				// when the check then throws for an expired key.
				expirationDate = lic.LICreadParameter(licenseFileName,
						EXXLIC_PRODINFO, "ExpirationDate");
				lic.LICcheckExpiration(licenseFileName, EXXLIC_PRODINFO);
				// Everything fine, expiration date in future or no expiration date
				
				String productCode = null;
				// A missing ProductCode under the component tag is ignored here; a null or empty
				// result falls through to the ProductInfo tag.
				try {
					productCode = lic.LICreadParameter(licenseFileName,
							EXXLIC_COMPONENT, EXXLIC_PRODUCTCODE);
				} catch (SagLicException licex) {
					// we will try the product info component
				}
				// query the product code from the old property
				if (productCode == null || productCode.isEmpty()) { 
					productCode = lic.LICreadParameter(licenseFileName,
							EXXLIC_PRODINFO, EXXLIC_PRODUCTCODE);
				}
				// Returns 0 or 80; on 80 the feature reads are skipped and the message is set
				// after this try.
				errorCode = checkProductCode(productCode);
				
				if (errorCode == 0) {
					// EXXDE keys get neither the broker nor the COBOL converter license; every
					// other accepted code gets both.
					brokerLicense = !EXXDE.equals(productCode);
					cobolConverterLicense = !EXXDE.equals(productCode);
					if (!cobolConverterLicense) {
						cobolConverterError = reportError(mapError(EXXLICI_COMPONENT_COBOL_CONVERTER_NOT_LICENSED), "");
					}

					String param = lic.LICreadParameter(licenseFileName,
							EXXLIC_COMPONENT, IMS_Connect);

					// The comparison ignores case, so "yes" also grants the feature. A null value
					// would throw NullPointerException, which the outer handler reports as the
					// internal error.
					if (param.toUpperCase().equals(YES)) {
						IMSLicense = true;
					} else {
						imsError = reportError(mapError(EXXLICI_COMPONENT_IMS_NOT_LICENSED), "");
					}
	
					param = lic.LICreadParameter(licenseFileName, EXXLIC_COMPONENT,
							CICS);
	
					if (param.toUpperCase().equals(YES)) {
						CICSLicense = true;
					} else {
						cicsError = reportError(mapError(EXXLICI_COMPONENT_CICS_NOT_LICENSED), "");
					}
	
					// DirectRPC is read under its own component tag, not EntireXZeroFootprint.
					param = lic.LICreadParameter(licenseFileName, EXXLIC_DIRECT_RPC_COMPONENT,
						DIRECT_RPC);

					if (param.toUpperCase().equals(YES)) {
						directRpcLicense = true;
					} else {
						directRpcError = reportError(mapError(EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED), "");
					}
				}
			} catch (SagLicException licex ) {

				// Can be licence file not found, expiration, format issues or product version
				
				// there are different tags in the exception msg you can evaluate for a more specific exceptions

				String token = null;	// token contains the name of the file in the exception msg
				String msgText = licex.getMessage();
				token = msgText;
				// For code 1 the file name is cut from after the "File not found:  " marker up to
				// the next newline, so "File not found:  /cfg/exx99.xml\n" gives "/cfg/exx99.xml".
				// Without the marker, or without a later newline, the whole message is kept.
				if (1 == licex.getErrorCode()) { // we should inform the user where we search his license
					String startTag = "File not found:  ";
					int posLicenseFileName = msgText.indexOf(startTag);
					// Format file name
					if (posLicenseFileName > -1) {
						int posLf = msgText.indexOf("\n", posLicenseFileName);
						if (posLf > posLicenseFileName) {
							token = msgText.substring(
									posLicenseFileName + startTag.length(), posLf);
						}
					}
				
					Dump.log("The EntireX Adapter license key file " + licenseFileName + " could not be found."); // dump in Adapter log file
					errorMesssage = reportError(mapError(licex.getErrorCode()), token);
				} else if (8 == licex.getErrorCode()) {
					// Date of Expiration
					String startTag = "DATE:";
					// For code 8 the parameter runs from "DATE:" to the end of the message, or is
					// the whole message if the marker is absent.
					int posDateExp = msgText.indexOf(startTag);
					if (posDateExp > -1) {
						token = msgText.substring(posDateExp);
					}
					errorMesssage = reportError(mapError(licex.getErrorCode()), token);
				}
				else if (3 == licex.getErrorCode()) {
					// Code 3 maps to "0005" and gets no parameter suffix.
					errorMesssage = reportError(mapError(licex.getErrorCode()), null);
				}
				else {
					// error reporting to errorMesssage 
					errorMesssage = reportError(mapError(licex.getErrorCode()), licex.toString());
				}
			}

			// Only checkProductCode sets errorCode, and a nonzero value skips every later read. So
			// this line only replaces the message for a rejected product code: 80 becomes "1008
			// 0008: " plus the text.
			if (errorCode != 0) {
				errorMesssage = reportError(mapError(errorCode), null);
			}
		} catch (RuntimeException e) {
			errorMesssage = reportError(EXXLIC_INTERNAL, e.toString());
		}

	}

	/**
	 * Null, or any code outside PRODUCT_CODES, yields 80, since the list holds no null.
	 */
	private int checkProductCode(String productCode) {
		int errorCode;
		if (PRODUCT_CODES.contains(productCode)) {
			errorCode = 0;
		} else {
			errorCode = EXXLICI_COMPONENTNOTLICENSED;
		}
		return errorCode;
	}

	/**
	 * Finds the key file in priority order: the constructor path, then the
	 * entirex.adapter.licensefile system property, then exx99.xml in the server config directory.
	 * The path is made canonical, or kept unchanged if that throws IOException. A property set to
	 * an empty string is returned as is, and checkLicense then reports a missing file name.
	 */
	public String getLicenseFileName() {
		String filename = LICENSE_FILE_NAME;
		if (licenseFilename != null && licenseFilename.length() > 0) {
			filename = licenseFilename;
			File f = new File(filename);
			try {
				filename = f.getCanonicalPath();
				} 
			catch (IOException iox) {
			}
		}
		else {
			filename = System.getProperty(ENTIREX_LICENSE_FILE);
			if (filename == null) {
				filename = ServerAPI.getServerConfigDir() + FILE_SEPARATOR + LICENSE_FILE_NAME;
			}
			if (filename != null &&  filename.length() > 0) {
				File f = new File(filename);
				try {
					filename = f.getCanonicalPath();
				} catch (IOException iox) {
					// retain filename unchanged
				}
			}
		}
		return filename;
	}
	
	/**
	 * Builds "1008 ", the code left-padded with zeros to four digits, ": " and the looked-up text;
	 * "81" becomes "1008 0081: " plus the text, and codes of four or more characters are not
	 * padded. Only keys "0001" and "0002" pass param into the lookup; for other keys a non-empty
	 * param is appended as " (param)".
	 */
	private String reportError(String errorCode, String param) {
        try {
        	String code;
        	switch (errorCode.length()) {
				case 1:
					code = "000";
			        break;
				case 2:
	        		code = "00";
		       		break;
				case 3:
		       		code = "0";
			       	break;
				case 0:
		       		code = "0000";
			       	break;
				default:
	        		code = "";
		        	break;
            }
			String msg = 
        		EXXLIC_FILENOTFOUND.equals(errorCode) || EXXLIC_EXPIRED.equals(errorCode) ?  
			    CLASS_LICENSE_MESSAGES+BLANK+code + errorCode + COLON + LicenseMessages.getString(errorCode, param)
			    :
        		CLASS_LICENSE_MESSAGES+ BLANK+ code +errorCode + COLON + LicenseMessages.getString(errorCode);
			if  (EXXLIC_FILENOTFOUND.equals(errorCode)  || EXXLIC_EXPIRED.equals(errorCode)) {
				// done
			} else {
				if (param != null && param.length() > 0) {
					msg += " ("+param+")"; 	// info
				}
			}
			return msg;
		} catch (LicenseCheck$NullPointerException e) {
		}
        return null;
	}

    /**
     * Maps SagLic codes 1 to 6, 8 and 9, and the adapter code 80, to four-digit message keys, with
     * 4 and 80 both giving "0008"; any other number comes back as its decimal string.
     */
    private String mapError(int errorCode) {
        String errSag;
        
    	switch ( errorCode ){
    		case 1:
    			errSag = EXXLIC_FILENOTFOUND;
    			break;
    		case EXXLICI_COMPONENTNOTLICENSED:
    		case 4:
    			errSag = EXXLIC_COMPONENTNOTLICENSED;
    			break;
	    	case 2:
    			errSag = EXXLIC_NOKEY;
    			break;
	    	case 3:
    			errSag = EXXLIC_KEYINVALID;
    			break;
	    	case 6:
    			errSag = EXXLIC_INTERNAL;
    			break;
	    	case 5:
	    		errSag = EXXLIC_COMPONENTNOTFOUND;
	    		break;
	    	case 8:
	    		errSag = EXXLIC_EXPIRED;
	    		break;
	    	case 9: 
	    		errSag = EXXLIC_INVALIDOS;
		    	break;
	    	default:
        		errSag = Integer.toString(errorCode);
		    	break;
    	};
        return errSag;
    }
    
    
    /**
     * Reports the flag stored by the last checkLicense call; false before it runs.
     */
    public boolean hasCICSLicense() {
        return CICSLicense;
    }

    public boolean hasIMSLicense() {
        return IMSLicense;
    }
    
    public String getLicenseFileErrormessage() {
    	return errorMesssage;
    }
    
    public String getExpirationDate() {
        return expirationDate;
    }


	public boolean hasCobolConverterLicense() {
		return cobolConverterLicense;
	}


	public boolean hasDirectRpcLicense() {
		return directRpcLicense;
	}


	public boolean hasBrokerLicense() {
		return brokerLicense;
	}
	
	
	/**
	 * Returns the IMS message when IMS was found unlicensed, otherwise the general message, which
	 * is empty after a successful check; with a missing file name it returns "License file name
	 * missing.". The CICS, COBOL converter and DirectRPC getters follow the same fallback.
	 */
	public String getIMSErrormessage() {
		try {
			if (imsError != null) {
				return imsError;
			}
		} catch (LicenseCheck$NullPointerException e) {
			return null;
		}
		return errorMesssage;
	}
	
	
	public String getCICSErrormessage() {
		try {
			if (cicsError != null) {
				return cicsError;
			}
		} catch (LicenseCheck$NullPointerException e) {
			return null;
		}
		return errorMesssage;
	}


	public String getCobolConverterErrormessage() {
		try {
			if (cobolConverterError != null) {
				return cobolConverterError;
			}
		} catch (LicenseCheck$NullPointerException e) {
			return null;
		}
		return errorMesssage;
	}
	

	public String getDirectRpcErrormessage() {
		return directRpcError != null ? directRpcError : errorMesssage;
	}

}
