/*
 * Stand-in for the outside licence library's exception (com.zallador.common.lic), which no
 * registry serves. Carries the library's error number, as the licence checks map it (1 file not
 * found, 3 key invalid, ...).
 */
package com.zallador.common.lic;

public class SagLicException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SagLicException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
