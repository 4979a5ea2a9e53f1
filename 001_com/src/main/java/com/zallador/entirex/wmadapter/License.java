/*
 * Static service helpers for the adapter's license settings. getProperties builds a fresh
 * LicenseCheck from the license file name held by the EntireXAdapter singleton, runs checkLicense,
 * then writes Yes/No flags, the expiry and any error message into the caller's IData.
 * setProperties stores a new license file name on the same singleton.
 */
package com.zallador.entirex.wmadapter;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A utility class to save and provide the license properties
 */
public class License {

    /**
     * Get all the properties. 
     *
     * @param data IData object
     */
    public static final void getProperties(IData data) {
        EntireXAdapter ea = EntireXAdapter.getInstance();
        String licenseFilename = ea.getLicenseFilename();
        LicenseCheck lc = new LicenseCheck(licenseFilename);
        // checkLicense runs before any query, so every flag written below reflects the file as it
        // is read on this call.
        lc.checkLicense();
        IDataCursor c = data.getCursor();
        String expirationDate = lc.getExpirationDate();
        IDataUtil.put(c, "imsLicense", (lc.hasIMSLicense() ? "Yes" : "No"));

        IDataUtil.put(c, "cicsLicense", (lc.hasCICSLicense() ? "Yes" : "No"));
        IDataUtil.put(c, "cobolConverterLicense", (lc.hasCobolConverterLicense() ? "Yes" : "No"));
        IDataUtil.put(c, "directRpcLicense", (lc.hasDirectRpcLicense() ? "Yes" : "No"));
        // Unlike the other flags, a missing broker license yields a support advisory message
        // instead of "No".
        IDataUtil.put(c, "brokerRpcLicense", (lc.hasBrokerLicense() ? "Yes" : "Possible mismatch with license coverage. Please contact Acme Vendor support."));
        IDataUtil.put(c, "expires", expirationDate);
        IDataUtil.put(c, "licenseErrormessage", lc.getLicenseFileErrormessage());
        c.destroy();
    }

    /**
     * Save all the properties.
     *
     * @param data IData object
     */
    public static final void setProperties(IData data) {
        IDataCursor c = data.getCursor();
        String action = IDataUtil.getString(c, "action");
        // The file name is saved only when action is exactly "Save" (case-sensitive), and it is
        // trimmed so surrounding spaces are dropped; any other action only releases the cursor.
        if (action != null && action.equals("Save")) {
            EntireXAdapter ea = EntireXAdapter.getInstance();
            ea.setLicenseFilename(IDataUtil.getString(c, "licenseFilename").trim());
        }
        c.destroy();
    }
}
