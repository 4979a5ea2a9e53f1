package com.zallador.entirex.aci;

/** Security hook for broker calls: prepares the logon data, supplies the
 * password, new password and security token, and encrypts or decrypts data blocks.
 */
public interface BrokerSecurity
{
  // Prepare the next broker call with the given logon data.
  //
  public void prepareLogon(String brokerID,
                           byte[] userID,
                           byte[] passwordOrSessionKey,
                           byte[] newPassword);

  // Return the latest new password.
  //
  public byte[] getNewpassword();

  // Return the latest password.
  //
  public byte[] getPassword();

  // Return the security token.
  //
  public byte[] getSecurityToken();

  /**
   * Results can only come back by changing the given array in place, since the method returns
   * nothing; the block length stays fixed.
   */
  public void encryptData(byte[] block);
  /**
   * Works in place on the block, the same as encryptData.
   */
  public void decryptData(byte[] block);    
}
