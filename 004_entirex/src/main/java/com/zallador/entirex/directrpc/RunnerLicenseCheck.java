package com.zallador.entirex.directrpc;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;
import com.zallador.entirex.aci.LicenseMessages;
import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.logger.LoggerImplementation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Checks the SagLic license file for a Direct RPC license.
 */
class RunnerLicenseCheck implements LicenseCheckCallback {

    
    /** Abbreviation for Yes */
    private static final String YES = "YES";

    /**
     * System properties key identifies the name of the license file.
     * <p>
     * If no filename is given, the default licence filename is "license.xml".
     * The filename can be absolute or it can specify a name from the current
     * directory.
     */
    public static final String EXXLIC_LOCATION = "entirex.license.location";

    /**
     * Error numbers reported for license problems.
     */
    private static final String
    /** The license file was not found. */
    EXXLIC_FILENOTFOUND = "0001",
    /** The key has expired. */
    EXXLIC_EXPIRED = "0002",
    /** The operating system is not licensed. */
    EXXLIC_INVALIDOS = "0003",
    /** No license key in the file. */
    EXXLIC_NOKEY = "0004",
    /** License key is invalid. */
    EXXLIC_KEYINVALID = "0005",
    /** An internal license error occured. */
    EXXLIC_INTERNAL = "0006",
    /** The component was not found. */
    EXXLIC_COMPONENTNOTFOUND = "0007",
    /** The component is not licensed. */
    EXXLIC_COMPONENTNOTLICENSED = "0008",
    /** The license file property is not set. */
    EXXLIC_LICENSEPROPERTYNOTSET = "0043";

    /** The component is not licensed. */
    private static final int EXXLICI_COMPONENTNOTLICENSED = 80;
    /**
     * SagLic codes 40 and 43 are mapped to the messages 0004 and 0043 by mapError.
     */
    private static final int EXXLICI_COMPONENTNOTVALID = 40;
    private static final int EXXLICI_LICENSEPROPERTYNOTSET = 43;
    /**
     * Set by the Direct RPC, Broker and key checks; checkLicense then returns early with a fixed
     * message and never passes this code to mapError.
     */
    private static final int EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED = 83;
    
    /** the attribute list in the Product Info section */
    private static final String
    EXXLIC_PRODINFO = "ProductInfo",
    EXXLIC_PRODUCTCODE = "ProductCode",
    /**
     * the key in the section which indicates whether DirectRPC is enabled
     * or not
     */
    EXXLIC_DIRECT_RPC_COMPONENT = "EntireXDirectRPC",
    /**
     * the value in the section which indicates whether DirectRPC is enabled
     * or not
     */
    DIRECT_RPC = "DirectRPC",
    /**
     * the key in the section which indicates whether Broker is enabled or
     * not
     */
    EXXLIC_BROKER_COMPONENT = "EntireXBroker",
    /**
     * the value in the section which indicates whether Broker is enabled or
     * not
     */
    BROKER = "Broker";

    /** The product codes that are accepted */
    private static final List<String> PRODUCT_CODES;
    static {
        String[] array = {
            "EXX",
            "EXXDE",
            "EXXLI",
            "EXXSI",
        };
        // The list is fixed-size, and contains(null) is false, so a missing product code fails
        // checkProductCode.
        PRODUCT_CODES = Arrays.asList(array);
    }

    /**
     * The license file name (whether the default or a user-supplied one
     * found in the executing process s system properties)
     */
    private String licenseFilename;
    /** the error message of the last license check */
    private String errorMesssage;
    /** Initialize new SagLic. */
    private final SagLic saglic = new SagLic();

    /**
     * Creates a new license check object. Reads the license file name from
     * the system properties. If none is specified, "license.xml" is used.
     */
    RunnerLicenseCheck() {
        // An empty property value is kept as it is; checkLicense treats an empty name the same as
        // a missing one.
        this.licenseFilename = System.getProperty(EXXLIC_LOCATION, "license.xml");
    }

    /**
     * Gets the license file name in the system properties.
     * 
     * @return license filename
     */
    protected String getLicenseFilename() {
        return this.licenseFilename;
    }

    /**
     * Prints all available license information to the log file.
     */
    void printLicense(Logger logger) {
        try {
            ByteArrayOutputStream licStream = new ByteArrayOutputStream();
            // Uses the log file charset for writing and again for decoding, so the text reaches
            // the log unchanged.
            this.saglic
                    .printLicInfo(this.licenseFilename, new PrintStream(
                            licStream, false,
                            LoggerImplementation.LOGGER_FILE_CHARSET_NAME));
            logger.log(licStream.toString(LoggerImplementation.LOGGER_FILE_CHARSET_NAME));
        } catch (SagLicException e) {
            // ignored; license errors are reported by checkLicense
        } catch (UnsupportedEncodingException e) {
            // ignored
        }
    }

    /**
     * Prints the days until the license will expire (if configured) onto
     * the logger.
     *
     * @param logger
     *            logger to print out the days until the license expires
     */
    void printDaysUntilExpirationDate(Logger logger, int days) {
        // A new formatter on each call, so no formatter state is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Calendar expirationDate1 = this.saglic.getExpirationDate(
                    this.licenseFilename, EXXLIC_PRODINFO);
            Date date = expirationDate1.getTime();
            String dateString = sdf.format(date);
            int expirationDays = this.saglic.getDaysUntilExpirationDate(
                    this.licenseFilename, EXXLIC_PRODINFO);
            // A days value of 0 logs the date whenever the license is still valid. Otherwise it
            // logs only inside the window: with days 30, 12 remaining days is logged and 45 is
            // not. A negative count (already expired) is never logged.
            if ((expirationDays <= days || days == 0) && expirationDays >= 0) {
                logger.log("License expiration date is " + dateString
                        + ". License will expire in " + expirationDays
                        + " days.");
            }
        } catch (SagLicException e) {
            // nothing
        }
    }

    /**
     * Check the license.
     *
     * @return true if check is successful
     */
    private boolean checkLicense() {

        int iErr;
        String productCode;
        String s;
        boolean result;
        // Reset on every call, so a failed check never leaves an old message behind. Success is
        // decided only by this string staying empty.
        this.errorMesssage = "";
        try {
            iErr = 0;
            productCode = null;
            // The reads below still run. If they throw, the property-not-set message set after the
            // catch replaces the SagLic one.
            if (this.licenseFilename == null || this.licenseFilename.isEmpty()) {
                // The file name for the license file is not set
                iErr = EXXLICI_LICENSEPROPERTYNOTSET;
            }
            try {
                productCode = this.saglic.LICreadParameter(this.licenseFilename,
                        EXXLIC_PRODINFO, EXXLIC_PRODUCTCODE);
                this.saglic.LICcheckExpiration(this.licenseFilename, EXXLIC_PRODINFO);
                s = this.saglic.LICreadParameter(this.licenseFilename,
                        EXXLIC_PRODINFO, "OS");
                // The OS check is skipped for a z/OS license running on z/OS.
                if (!"zOS".equals(s) || !"z/OS".equals(System.getProperty("os.name"))) {
                    this.saglic.LICcheckOS(this.licenseFilename, EXXLIC_PRODINFO);
                }
                // Overwrites any earlier iErr, including the empty-filename code. An unknown
                // product code (80) does not stop the checks below; it is reported after the catch
                // as message 0008, with the product code as detail.
                iErr = checkProductCode(productCode);
                // --- allow further tests that license allows Direct RPC.
                s = this.saglic.LICreadParameter(this.licenseFilename,
                                         EXXLIC_DIRECT_RPC_COMPONENT, DIRECT_RPC);
                // A null parameter value throws NullPointerException here, which the outer catch
                // reports as internal error 0006. The comparison ignores case.
                if (!YES.equals(s.toUpperCase())) {
                    iErr = EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED;
                }
                s = this.saglic.LICreadParameter(this.licenseFilename, EXXLIC_BROKER_COMPONENT, BROKER);
                if (!YES.equals(s.toUpperCase())) {
                    iErr = EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED;
                }
                // ------------------------------
                // checking license key, i.e. to prevent file manipulation
                s = this.saglic.LICreadParameter(this.licenseFilename, "SalesInfo", "LicenseKey");
                // The key must match one of two accepted values, ignoring case; any other key
                // counts as no Direct RPC license.
                if (!"62FD54607FAC4D07AC0D7A37132B079B".equals(s.toUpperCase()))
                  if (!"F880241AEB10DEE0A59C152E739678C1".equals(s.toUpperCase()))
                    iErr = EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED;
                // ------------------------------
                if (iErr == EXXLICI_COMPONENT_DIRECT_RPC_NOT_LICENSED) {
                    this.errorMesssage = "The license key file does not contain a license for Direct RPC.";
                    return false;
                }
                // ---
                } catch (SagLicException licEx) {
                // The detail chosen here is only shown for messages 0001 and 0008, because
                // reportError drops it for every other number.
                String message = licEx.getMessage();
                String detail = message;
                if (1 == licEx.getErrorCode()) {
                    // reports the name of the file that could not be read
                    detail = this.licenseFilename;
                    this.errorMesssage = reportError(mapError(licEx.getErrorCode()), detail);
                } else if (8 == licEx.getErrorCode()) {
                    // reports the date of expiration from the message
                    String pattern1 = "DATE:";
                    int pos1 = message.indexOf(pattern1);
                    // Without a DATE: marker the whole exception message is used as the detail.
                    if (pos1 > -1) {
                        detail = message.substring(pos1);
                    }
                    this.errorMesssage = reportError(mapError(licEx.getErrorCode()), detail);
                } else if (3 == licEx.getErrorCode()) {
                    this.errorMesssage = reportError(mapError(licEx.getErrorCode()), null);
                } else {
                    // reports the text of the SagLic exception itself
                    this.errorMesssage = reportError(mapError(licEx.getErrorCode()), licEx.toString());
                }
            }
            // A nonzero iErr wins over a SagLic message set in the catch above, because it
            // replaces errorMesssage.
            if (iErr != 0) {
                this.errorMesssage = reportError(mapError(iErr), productCode);
            }
        } catch (RuntimeException e) {
            // Any runtime failure during the check, such as a NullPointerException, becomes the
            // internal license error.
            this.errorMesssage = reportError(EXXLIC_INTERNAL, e.toString());
        }
        result = this.errorMesssage.isEmpty();

        return result;
    }

    /**
     * Checks the license product code, returns 80 if not found
     * 
     * @param productCode
     *            product code of the license
     * @return integer value representing the status. 0 = license is okay, 80 = not okay
     */
    private int checkProductCode(String productCode) {
        // Returns only 0 or 80; 80 maps to message 0008 in mapError.
        return (PRODUCT_CODES.contains(productCode) ? 0 : EXXLICI_COMPONENTNOTLICENSED);
    }

    /**
     * Outputs the text corresponding to an error with (sometimes optionally)
     * additional information.
     * 
     * @param errorNumber
     *            corresponding to a license error.
     * @param details
     *            supplying further information about problems.
     * @return the error message
     */
    private String reportError(String errorNumber, String details) {

        // Only 0008 and 0001 get the details text; all other numbers use the bare message.
        if (EXXLIC_COMPONENTNOTLICENSED.equals(errorNumber)) {
            return LicenseMessages.getString(errorNumber, details);
        }
        if (EXXLIC_FILENOTFOUND.equals(errorNumber)) {
            return LicenseMessages.getString(errorNumber, details);
        }
        return LicenseMessages.getString(errorNumber);
    }

    /**
     * Maps the SagLic errors to EXXLIC errors.
     * 
     * @param iError
     *            Number of error
     * @return the mapped error number, or the number itself if it is unknown
     */
    private String mapError(int iError) {
        // Unknown codes fall through to the default branch, which returns their decimal text: code
        // 7 gives "7".
        String sMapped = EXXLIC_INTERNAL;

        switch (iError) {
        case 1:
            sMapped = EXXLIC_FILENOTFOUND;
            break;

        case 2:
            sMapped = EXXLIC_NOKEY;
            break;

        case 3:
            sMapped = EXXLIC_KEYINVALID;
            break;

        case 4:
        // The SagLic code 4 and the local code 80 both report as component not licensed.
        case EXXLICI_COMPONENTNOTLICENSED:
            sMapped = EXXLIC_COMPONENTNOTLICENSED;
            break;

        case 5:
            sMapped = EXXLIC_COMPONENTNOTFOUND;
            break;

        case 6:
            sMapped = EXXLIC_INTERNAL;
            break;

        case 8:
            sMapped = EXXLIC_EXPIRED;
            break;

        case 9:
            sMapped = EXXLIC_INVALIDOS;
            break;

        case EXXLICI_COMPONENTNOTVALID:
            sMapped = EXXLIC_NOKEY;
            break;

        case EXXLICI_LICENSEPROPERTYNOTSET:
            sMapped = EXXLIC_LICENSEPROPERTYNOTSET;
            break;

        default:
            sMapped = Integer.toString(iError);
            break;
        }
        return sMapped;
    }

    @Override
    public boolean checkDirectRPCLicense() {
        // Each call runs the full check again and overwrites the previous error message.
        return checkLicense();
    }

    @Override
    public String getDirectRPCLicenseError() {
        // Null until checkDirectRPCLicense has run once; afterwards empty on success.
        return errorMesssage;
    }
}
