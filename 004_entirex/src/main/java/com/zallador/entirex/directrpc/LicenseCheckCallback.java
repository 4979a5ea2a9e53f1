/*
 * Lets the host supply a license check result and its error text.
 */
package com.zallador.entirex.directrpc;

public interface LicenseCheckCallback {
    boolean checkDirectRPCLicense();

    String getDirectRPCLicenseError();
}
