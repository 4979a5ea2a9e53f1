/*
 * Stand-in for the outside licence library (com.zallador.common.lic.SagLic, "SagLic JAR"), which
 * no registry serves. It always refuses: it cannot verify any key, so every call throws
 * SagLicException, error 1 (file not found) when the key file named does not exist, error 3 (key
 * invalid) otherwise. No key, file or setting makes it pass.
 */
package com.zallador.common.lic;

import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;

public class SagLic {

    public String LICreadParameter(String licenseFile, String section, String parameter) throws SagLicException {
        throw refuse(licenseFile);
    }

    public void LICcheckExpiration(String licenseFile, String section) throws SagLicException {
        throw refuse(licenseFile);
    }

    public void LICcheckOS(String licenseFile, String section) throws SagLicException {
        throw refuse(licenseFile);
    }

    public Calendar getExpirationDate(String licenseFile, String section) throws SagLicException {
        throw refuse(licenseFile);
    }

    public int getDaysUntilExpirationDate(String licenseFile, String section) throws SagLicException {
        throw refuse(licenseFile);
    }

    public void printLicInfo(String licenseFile, PrintStream out) throws SagLicException {
        throw refuse(licenseFile);
    }

    private static SagLicException refuse(String licenseFile) {
        if (licenseFile == null || !new File(licenseFile).isFile()) {
            return new SagLicException(1, "File not found:  " + licenseFile + "\n");
        }
        return new SagLicException(3, "License key in " + licenseFile + " cannot be verified");
    }
}
