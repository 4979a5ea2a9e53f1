package com.zallador.entirex.directrpc;

/**
 * This interface queries user security by calling the registered application.
 */
public interface SecurityInterface {
    /**
     * This method queries an external security system as an interface to an application.
     *
     * @param encryptUserID             the user ID
     * @param encryptUserPassword       the user password
     * @return                          true if security check is passed, false if security check rejects.
     */
    boolean check(String encryptUserID, String encryptUserPassword);
}
