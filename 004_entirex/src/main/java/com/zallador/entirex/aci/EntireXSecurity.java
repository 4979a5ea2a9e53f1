package com.zallador.entirex.aci;

import java.util.Arrays;

/**
 * The default BrokerSecurity: keeps the logon data of the user for the next Broker call. Passwords
 * travel as 32-byte blocks scrambled with a key made from the user ID; the same scrambling, applied
 * twice, restores a block.
 */
public class EntireXSecurity implements BrokerSecurity {

  private static final int BLOCK = 32;

  private byte[] userID = new byte[0];
  private byte[] password;
  private byte[] newPassword;
  private byte[] securityToken;

  public EntireXSecurity() {
  }

  public void prepareLogon(String brokerID, byte[] userID, byte[] passwordOrSessionKey, byte[] newPassword) {
    this.userID = userID == null ? new byte[0] : userID.clone();
    password = block(passwordOrSessionKey);
    this.newPassword = block(newPassword);
  }

  /**
   * Pads the value with blanks to 32 bytes and scrambles it.
   */
  private byte[] block(byte[] value) {
    if (value == null) {
      return null;
    }
    byte[] b = new byte[BLOCK];
    Arrays.fill(b, (byte) ' ');
    System.arraycopy(value, 0, b, 0, Math.min(BLOCK, value.length));
    encryptData(b);
    return b;
  }

  public byte[] getPassword() {
    return password;
  }

  public byte[] getNewpassword() {
    return newPassword;
  }

  public byte[] getSecurityToken() {
    return securityToken;
  }

  /**
   * Keeps the token the Broker returned at logon, for the following calls.
   */
  void setSecurityToken(byte[] token) {
    securityToken = token;
  }

  public void encryptData(byte[] block) {
    int key = 0;
    for (int i = 0; i < userID.length; i++) {
      key = (key + userID[i] * (i + 1)) & 0xff;
    }
    for (int i = 0; i < block.length; i++) {
      block[i] = (byte) (block[i] ^ key);
      key = (key + (i + 1) * 7) & 0xff;
    }
  }

  public void decryptData(byte[] block) {
    encryptData(block);
  }
}
