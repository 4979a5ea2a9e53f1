package com.zallador.entirex.aci;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Responsible for checking the EntireX license key file. Uses SagLic JAR as
 * backend.
 *
 */
public class LicenseCheck {

	/**
	 * Name of the Java System property entirex.license.location; <BR>
	 * The property holds the name of the EntireX license key file.
	 */
	public final static String EXXLIC_LOCATION = "entirex.license.location";
	/**
	 * Separates the padded message number from the message text in reportError.
	 */
	private final static char BLANK = ' ';
	
	/**
	 * Prefix for every message built by reportError, followed by a four-digit message number, e.g.
	 * "1008" + "0002".
	 */
	private static final String CLASS_LICENSE_MESSAGES = "1008";
	private static final String EXXLIC_FILENOTFOUND = "0001";
	private static final String EXXLIC_EXPIRED = "0002";
	private static final String EXXLIC_INVALIDOS = "0003";
	private static final String EXXLIC_NOKEY = "0004";
	private static final String EXXLIC_KEYINVALID = "0005";
	private static final String EXXLIC_INTERNAL = "0006";
	private static final String EXXLIC_COMPONENTNOTFOUND = "0007";
	private static final String EXXLIC_COMPONENTNOTLICENSED = "0008";
	private static final String EXXLIC_LICENSEPROPERTYNOTSET = "0043";

	/**
	 * Internal codes that share mapError with the SagLic error codes 1 to 9, so they must not
	 * collide with those.
	 */
	private static final int EXXLICI_COMPONENTNOTLICENSED = 80;
	private static final int EXXLICI_COMPONENTNOTVALID = 40;	
	private static final int EXXLICI_LICENSEPROPERTYNOTSET = 43;

	private static final String EXXLIC_PRODINFO = "ProductInfo";
	private static final String EXXLIC_PRODUCTCODE = "ProductCode";
	private static final String NATLIC_NATCODE = "NAT";

	// list of valid ProductCodes
	private static final List<String> PRODUCT_CODES = Arrays.asList(
				// EntireX Broker, Tools etc
				"EXX", 			// EntireX Communicator the "old" product code
				"EXXDE",		// EntireX Development
				"EXXLI",		// EntireX Server Feature of Life Cycle Management for Mainframe Applications
				"EXXSI",		// EntireX Integration
				"ONE"			// Universal License
		);

	/**
	 * Read once in the constructor; checkLicense reports null or empty as message 0043.
	 */
	private String licenseFilename;

	private String errorMesssage = "";
	private String expirationDate = "-";
	private boolean cobolConverterLicense = false;
	private final SagLic saglic;

	private String copyErrorMessage = "";

	public LicenseCheck() {
		this.saglic = new SagLic();
		licenseFilename = System.getProperty(EXXLIC_LOCATION);
	}

	/**
	 * Writes the license information to the log. Errors while reading the
	 * license are ignored.
	 */
	public void printLicense() {
		// Output is collected in memory so it reaches the log as one entry, starting on a new
		// line.
		try {
			// collect the license info and write it to the log
			ByteArrayOutputStream licStream = new ByteArrayOutputStream();
			saglic.printLicInfo(licenseFilename, new PrintStream(licStream));
			Dump.loga(System.lineSeparator() + licStream.toString());
		} catch (SagLicException ex) {
		}
	}

	/**
	 * Prints remaining days until license expiration. <BR>
	 * <BR>
	 * It is used to print the expiration date to the log when expiring soon.
	 *
	 * @param preWarnDays 0 notify always or how many days before expiration to notify
	 */
	public void printDaysUntilExpirationDate(int preWarnDays) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Calendar expirationDate = saglic.getExpirationDate(licenseFilename, EXXLIC_PRODINFO);
			Date date = expirationDate.getTime();
			String dateString = sdf.format(date);
			int expirationDays = saglic.getDaysUntilExpirationDate(licenseFilename, EXXLIC_PRODINFO);
			// With preWarnDays 0 every non-negative day count is logged; with 30, 12 days left is
			// logged and 45 is not. Negative counts are never logged.
			if ((expirationDays <= preWarnDays || preWarnDays == 0) && expirationDays >= 0) {
				Dump.loga("License expiration date is " + dateString + ". License will expire in " + expirationDays
						+ " days.");
			}
		} catch (SagLicException ex) {
		}
	}

	/**
	 * Check the license data. Possible errors are i.e. expired license or broker running
	 * on the wrong operating system.
	 *
	 * @return true if license is ok, false if an error occurred
	 */
	public boolean checkLicense() {
		// Cleared so a failure from an earlier call does not decide this call's result.
		errorMesssage = "";
		boolean status = true;
		try {

			int iErr = 0;
			String productCode = null;

			// Checking continues after this; because iErr is reported last, its message replaces
			// any message set by a SagLic failure below.
			if (licenseFilename == null || licenseFilename.isEmpty()) {
				// entirex.license.location SystemProperty not set or empty
				Dump.log("The Java system property " + EXXLIC_LOCATION + " is not set");
				iErr = EXXLICI_LICENSEPROPERTYNOTSET;
			}

			try {
				boolean natFlag = false;
				// Check ProductCode
				productCode = saglic.LICreadParameter(licenseFilename, EXXLIC_PRODINFO, EXXLIC_PRODUCTCODE);
				// A NAT key is accepted only on a Windows or Linux host, when the key's OS
				// parameter is not "win" and Devmode is empty.
				if (NATLIC_NATCODE.equals(productCode)) {
					// NAT license key
					natFlag = true;
					String osName = System.getProperty("os.name");
					// Code 9 maps to the invalid operating system message 0003.
					if (osName == null) {
						// reported as invalid operating system
						iErr = 9;
					} else {
						osName = osName.toLowerCase(Locale.ENGLISH);
						if (osName.contains("windows") || osName.contains("linux")) {
							if ("win".equals(saglic.LICreadParameter(licenseFilename, EXXLIC_PRODINFO, "OS"))) {
								iErr = EXXLICI_COMPONENTNOTVALID;
							} else {
								String devMode = saglic.LICreadParameter(licenseFilename, "DeveloperSettings", "Devmode");
								if (!"".equals(devMode)) {
									// license file is in development mode
									iErr = EXXLICI_COMPONENTNOTVALID;
								}
							}
						} else {
							iErr = EXXLICI_COMPONENTNOTVALID;
						}
					}
				}
				// expiration date is checked before all other checks
				expirationDate = saglic.LICreadParameter(licenseFilename, EXXLIC_PRODINFO, "ExpirationDate");
				saglic.LICcheckExpiration(licenseFilename, EXXLIC_PRODINFO);

				// The OS and product code checks run only for non-NAT keys with no error pending.
				if (iErr == 0 && !natFlag) {
					// Test operating system
					saglic.LICcheckOS(licenseFilename, EXXLIC_PRODINFO);
					// Check ProductCode
					iErr = checkProductCode(productCode);
				}

			} catch (SagLicException licEx) {
				// catch Error 1 - license file not found
				// catch Error 8 - license expired
				String message = licEx.getMessage();
				String detail = message;
				if (1 == licEx.getErrorCode()) {
					// the license file could not be read
					detail = licenseFilename;
					Dump.log("The EntireX license key file " + licenseFilename + " could not be found.");
					errorMesssage = reportError(mapError(licEx.getErrorCode()), detail);
				} else if (8 == licEx.getErrorCode()) {
					String pattern = "DATE:";
					// Keeps the text from "DATE:" on; without that marker the whole SagLic message
					// is the detail.
					int pos = message.indexOf(pattern);
					if (pos > -1) {
						// remove SagLic Prefix
						detail = message.substring(pos);
					}
					errorMesssage = reportError(mapError(licEx.getErrorCode()), detail);
				} else if (3 == licEx.getErrorCode()) {
					// the detailed message is not reported
					errorMesssage = reportError(mapError(licEx.getErrorCode()), null);
				} else {
					// report it
					errorMesssage = reportError(mapError(licEx.getErrorCode()), licEx.toString());
				}
			}

			// Runs after the SagLic handling, so this message wins. productCode is the detail, but
			// reportError uses it only for 0008.
			if (iErr != 0) {
				errorMesssage = reportError(mapError(iErr), productCode);
			}
		} catch (RuntimeException runEx) {
			errorMesssage = reportError(EXXLIC_INTERNAL, runEx.toString());
		}
		// Printed on every call, as an empty line when the check passed.
		System.out.println(errorMesssage);

		// The result depends only on whether a message was produced.
		if (!"".equals(errorMesssage)) {
			// license check has a real error
			status = false;
		}

		return status;
	}

	/**
	 * Checks the license file parameter ProductCode against the list of
	 * allowed product codes.
	 *
	 * @param  productCode the product code from the license file
	 * @return iErr 0 if everything is ok, otherwise 80 (component not licensed)
	 */
	private int checkProductCode(String productCode) {
		return PRODUCT_CODES.contains(productCode) ? 0 : EXXLICI_COMPONENTNOTLICENSED;
	}

	private String reportError(String errorNumber, String details) {
		String filler;
		// Left-pads the number to four digits: "8" gives "0008" and "43" gives "0043". Longer
		// numbers stay unchanged.
		switch (errorNumber.length()) {
			case 0:
				filler = "0000";
				break;
			case 1:
				filler = "000";
				break;
			case 2:
				filler = "00";
				break;
			case 3:
				filler = "0";
				break;
			default:
				filler = "";
				break;
		}

		String sError;
		// Only 0008 and 0001 pass details into the message text.
		if (EXXLIC_COMPONENTNOTLICENSED.equals(errorNumber) || EXXLIC_FILENOTFOUND.equals(errorNumber)) {
			sError =  CLASS_LICENSE_MESSAGES + filler + errorNumber + BLANK + LicenseMessages.getString(errorNumber, details);
		} else {
			sError = CLASS_LICENSE_MESSAGES + filler + errorNumber + BLANK + LicenseMessages.getString(errorNumber);
		}
		return sError;
	}

	/**
	 * Turns SagLic codes and EXXLICI codes into message numbers. Unlisted codes pass through as
	 * decimal, e.g. 12 becomes "12", later padded to "0012".
	 */
	private String mapError(int iError) {
		String sMapped = EXXLIC_INTERNAL;
		switch (iError) {
			case 1:
				sMapped = EXXLIC_FILENOTFOUND;
				break;
			case 2:
			// Code 40 shares message 0004 with SagLic code 2.
			case EXXLICI_COMPONENTNOTVALID: // Broker license not valid
				sMapped = EXXLIC_NOKEY;
				break;
			case 3:
				sMapped = EXXLIC_KEYINVALID;
				break;
			case 6:
				sMapped = EXXLIC_INTERNAL;
				break;
			case 8:
				sMapped = EXXLIC_EXPIRED;
				break;
			case 5:
				sMapped = EXXLIC_COMPONENTNOTFOUND;
				break;
			case EXXLICI_COMPONENTNOTLICENSED:
			case 4:
				sMapped = EXXLIC_COMPONENTNOTLICENSED; // Broker license not valid
				break;
			case 9:
				sMapped = EXXLIC_INVALIDOS;
				break;
			case EXXLICI_LICENSEPROPERTYNOTSET:
				sMapped = EXXLIC_LICENSEPROPERTYNOTSET;
				break;
			default:
				// unknown error: the number itself is used
				sMapped = Integer.toString(iError);
				break;
		}
		return sMapped;
	}

	/**
	 * Return the license file message as one message.
	 *
	 * @return license file error message
	 */
	public String getLicenseFileErrormessage() {
		return errorMesssage;
	}

	/**
	 * Return the last license file copy message as one message.
	 * When no message, return an empty string.
	 *
	 * @return license file copy error message
	 */
	public String getLicenseCopyErrormessage() {
		// Read and clear: a second call returns "" until a new copy message is set.
		String s = copyErrorMessage;
		copyErrorMessage = "";
		return s;
	}

	/**
	 * Returns license expiration date.
	 *
	 * @return  license expiration date as read from the license file,
	 *           otherwise a '-' is returned
	 */
	public String  getExpirationDate()  {
		return this.expirationDate;
	}

	public boolean hasCobolConverterLicense() {
		return cobolConverterLicense;
	}

}
