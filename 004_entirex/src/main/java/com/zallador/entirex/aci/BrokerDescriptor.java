package com.zallador.entirex.aci;

import com.zallador.entirex.base.PasswordEncrypt;

import java.security.GeneralSecurityException;

/**
 * A broker ID as found in a configuration file. A plain key password in its SSL parameters
 * ("key_passwd=...") is replaced by its encrypted form ("key_passwd_e=..."), which the SSL
 * transport reads; isModifiedBrokerId() then tells the caller to write the file back.
 */
public class BrokerDescriptor {

  private static final String KEY_PASSWD = "key_passwd=";

  private String brokerID;
  private boolean modified;

  public BrokerDescriptor(String brokerID) {
    this.brokerID = brokerID;
    int index = brokerID == null ? -1 : brokerID.indexOf(KEY_PASSWD);
    while (index >= 0) {
      int start = index + KEY_PASSWD.length();
      int end = brokerID.indexOf('&', start);
      if (end < 0) {
        end = brokerID.length();
      }
      try {
        String encrypted = PasswordEncrypt.encrypt(brokerID.substring(start, end));
        this.brokerID = brokerID.substring(0, start - 1) + "_e=" + encrypted + brokerID.substring(end);
        brokerID = this.brokerID;
        modified = true;
      } catch (GeneralSecurityException e) {
        Dump.log("Encrypting the key password of " + brokerID.substring(0, index) + " failed: " + e);
        return;
      }
      index = brokerID.indexOf(KEY_PASSWD, start);
    }
  }

  public String getBrokerID() {
    return brokerID;
  }

  public boolean isModifiedBrokerId() {
    return modified;
  }
}
