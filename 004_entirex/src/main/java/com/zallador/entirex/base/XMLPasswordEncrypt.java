package com.zallador.entirex.base;

import com.zallador.entirex.aci.Base64;

import java.security.GeneralSecurityException;

/**
 * Allows to encrypt password in XML format.
 */
public class XMLPasswordEncrypt extends PasswordEncrypt {

    /** A constant for the pwd_enc parameter :
     * 
    The pwd parameter is used as a user password plain text.
     */
    public static final String PWD_ENC_NO = "plaintext";
    /** A constant for the pwd_enc parameter :
     * 
    The pwd parameter is base64 encoded.
     */
    public static final String PWD_ENC_BASE64 = "base64";
    /** A constant for the pwd_enc parameter :
     * 
    The pwd parameter is encrypted.
     */
    public static final String PWD_ENC_AES_BASE64 = "encrypt";

    /**
     * Encrypts an unencrypted user password for the XML representation of an ACI control block.
     * <p>
     * This method supports reading the <b>pwd_enc</b> attribute in order to identify an existing password encoding. Both
     * attribute and password string are passed to the method via parameters.
     * <p>
     * If the <b>pwd_enc</b> parameter has the value <tt>encrypt</tt> the password is returned unchanged. With
     * <tt>base64</tt> the password is base64 decoded and then encrypted. In all other cases, including a missing
     * parameter, the password is encrypted.
     * </p>
     * 
     * @param pw The password in clear text.
     * @param pwe A parameter indicating the password encoding.
     * @return String
     * @throws GeneralSecurityException Security exception.
     */
    public static final String encryptPassword(String pw, String pwe) throws GeneralSecurityException {
        String encrypt = null;
        // Null and empty passwords are returned as they are, whatever the encoding parameter says.
        if (pw == null || pw.length() == 0) {
            encrypt = pw;
        } else {
            if (pwe != null) {
                // A value already marked as encrypted is passed through, so encrypting it again
                // has no effect.
                if (pwe.equalsIgnoreCase(PWD_ENC_AES_BASE64)) {
                    encrypt = pw;
                } else if (pwe.equalsIgnoreCase(PWD_ENC_BASE64)) {
                    // Cuts the value at the first '=' padding before decoding; an '=' at position
                    // 0 is left in place.
                    int posEq = pw.indexOf('=');
                    if (posEq > 0) {
                        pw = pw.substring(0, posEq);
                    }
                    // The decoded bytes become a String in the platform default charset before
                    // encryption.
                    String textPw = new String(Base64.decode(pw));
                    encrypt = PasswordEncrypt.encrypt(textPw);
                } else {
                    // Any unknown encoding name is treated like plain text and encrypted.
                    encrypt = PasswordEncrypt.encrypt(pw);
                }
            } else {
                encrypt = PasswordEncrypt.encrypt(pw);
            }
        }
        return encrypt;
    }

    /**
     * Decrypts a proprietary encoded user password for the XML representation of an ACI control block.
     * <p>
     * This method supports reading the <b>pwd_enc</b> attribute in order to identify an existing password encoding. Both
     * attribute and password string are passed to the method via parameters.
     * <p>
     * If the <b>pwd_enc</b> parameter has the value <tt>encrypt</tt> the password is decrypted. A
     * <tt>base64</tt> parameter is expected to decode a base64 string. In all other cases, including a missing
     * parameter, the password is returned unchanged.
     * </p>
     * 
     * @param pw An encrypted password.
     * @param pwe A parameter indicating the password encoding.
     * @return String Decoded password string.
     * @throws GeneralSecurityException Security exception.
     */
    public static final String decryptPassword(String pw, String pwe) throws GeneralSecurityException {
        String decrypt = null;
        // Null and empty passwords are returned as they are, whatever the encoding parameter says.
        if (pw == null || pw.length() == 0) {
            decrypt = pw;
        } else {
            if (pwe != null) {
                if (pwe.equalsIgnoreCase(PWD_ENC_AES_BASE64)) {
                    decrypt = PasswordEncrypt.decrypt(pw);
                } else if (pwe.equalsIgnoreCase(PWD_ENC_BASE64)) {
                    // Same '=' truncation as in encryptPassword, so both directions decode base64
                    // input alike.
                    int posEq = pw.indexOf('=');
                    if (posEq > 0) {
                        pw = pw.substring(0, posEq);
                    }
                    decrypt = new String(Base64.decode(pw));
                } else {
                    // Plain text and unknown encoding names are returned unchanged.
                    decrypt = pw;
                }
            } else {
                decrypt = pw;
            }
        }
        return decrypt;
    }

}
