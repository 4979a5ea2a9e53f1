package com.zallador.entirex.cics;

import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.cics.bridge.CicsTransporter;

import java.util.Locale;

/**
 * Assemble function management header 5.
 * <br><br>
 * <b>Note: This class is an internal class.
 * Not for public use!</b>
 */
class FunctionManagementHeader5 {

  //
  // Start of class specific constants.
  // -----------------------------------------------------------------

  private static final byte TYPE = 0x05;

  /**
   * Attach command.
   */
  private static final byte[] COMMAND_ATTACH = {0x02, (byte) 0xff};

  /**
   * Written at byte 4 and again inside FIXED_LENGTH_PARAMETER, so both places change together.
   */
  private static final byte SECURITY_INDICATOR = 0x00;

  /**
   * Resource type.
   */
  private static final byte RESOURCE_TYPE = (byte) 0xd1;

  /**
   * Synchronization level.
   */
  private static final byte SYNCHRONIZATION_LEVEL = (byte) 0x40;

  /**
   * The leading 3 equals the number of bytes that follow it.
   */
  private static final byte[] FIXED_LENGTH_PARAMETER =
    {3, RESOURCE_TYPE, SECURITY_INDICATOR, SYNCHRONIZATION_LEVEL};

  private static final byte CICS_PASSWORD_HEADER = 1;

  private static final byte CICS_USER_HEADER = 2;

  /**
   * Fixed header length excluding length field.
   */
  private static final int FIXED_HEADER_LENGTH =
    FIXED_LENGTH_PARAMETER.length + 4;

  /**
   * Offset onto transaction name.
   */
  private static final int TRANSACTION_NAME_OFFSET = 9;

  /**
   * Length of password field.
   */
  private static final int PASSWORD_BYTES_LENGTH = 10;

  //
  // End of class specific constants.
  //

  /**
   * Transaction name.
   */
  private String transactionNameString;

  /**
   * User name.
   */
  private String userNameString;

  /**
   * Password.
   */
  private String passwordString;

  /**
   * Transaction name.
   */
  private byte[] transactionName;

  /**
   * User name.
   */
  private byte[] userName;

  /**
   * Password.
   */
  private byte[] password;

  /**
   * Byte array holding this header.
   */
  private byte[] header;

  /**
   * Constructor.
   * @param transaction Transaction name.
   * @param user User name.
   * @param password Password.
   */
  FunctionManagementHeader5(String transaction, String user,
    String password) {
    // Only null is rejected here; an empty user name is allowed and leaves out both user and
    // password.
    if (transaction == null)
      throw new IllegalArgumentException("Invalid transaction name, "
        + "is null.");
    if (user == null)
      throw new IllegalArgumentException("Invalid user name, is null.");
    if (password == null)
      throw new IllegalArgumentException("Invalid password, is null.");

    this.transactionNameString = transaction;
    this.userNameString = user;
    this.passwordString = password;
    createHeader();
  }

  /**
   * Return header.
   */
  byte[] getHeader() {
    return header;
  }

  /**
   * Create byte array representing the header.
   */
  private void createHeader() {
    // The length limits apply to encoded bytes, not characters.
    transactionName = transactionNameString.getBytes(
      CicsTransporter.ECI_PROTOCOL_PAGE);
    if (transactionName.length < 1 || transactionName.length > 4)
      throw new IllegalArgumentException("Invalid transaction name "
        + "\"" + transactionNameString + "\","
        + " length is " + transactionName.length
        + ", maximum length is 4.");
    int uidPwdLength;
    if (!userNameString.isEmpty()) {
      byte[] userNameBytes =
          userNameString.getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
      if (userNameBytes.length > PASSWORD_BYTES_LENGTH)
        throw new IllegalArgumentException("Invalid user name "
          + "\"" + userNameString + "\", length is " + userNameBytes.length
          + ", maximum length is " + PASSWORD_BYTES_LENGTH + ".");
      // fix length of user name to 10
      userName = ("          ").
          getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
      // Names shorter than ten bytes keep the trailing spaces as padding.
      System.arraycopy(userNameBytes, 0, userName, 0, userNameBytes.length);

      // encrypt password
      encrypt();
    } else {
      userName = new byte[0];
      password = new byte[0];
    }
    // User and password each add a length byte and a type byte, e.g. 10 + 2 + 10 + 2 = 24.
    uidPwdLength = (userName.length == 0) ? 0 :
            userName.length + 2 + password.length + 2;

    // assemble function management header 5

    int length = 1 + FIXED_HEADER_LENGTH
            + 1 + transactionName.length + 1
            + uidPwdLength;
    // With a 4-byte name and the 24 above: 11 + 4 + 24 = 39, which fits in the length byte.
    header = new byte[length];

    // The length byte counts itself, unlike FIXED_HEADER_LENGTH.
    header[0] = (byte) length;
    header[1] = TYPE;

    // fixed length
    header[2] = COMMAND_ATTACH[0];
    header[3] = COMMAND_ATTACH[1];
    header[4] = SECURITY_INDICATOR;
    System.arraycopy(FIXED_LENGTH_PARAMETER, 0,
      header, 5, FIXED_LENGTH_PARAMETER.length);

    // transaction
    header[TRANSACTION_NAME_OFFSET] = (byte) transactionName.length;
    System.arraycopy(transactionName, 0,
      header, TRANSACTION_NAME_OFFSET + 1, transactionName.length);

    // user name and password
    int offset = TRANSACTION_NAME_OFFSET + 1 + transactionName.length + 1;
    if (userName.length == 0) {
      header[offset-1] = 0;
    } else {
      // Covers both subfields including their length and type bytes, the 24 of the example.
      header[offset-1] = (byte) (userName.length
              + password.length + 4);
      // A subfield length counts the type byte and data but not itself: 10 bytes of name give 11.
      header[offset]  = (byte) (userName.length + 1);
      header[offset+1] = CICS_USER_HEADER;
      System.arraycopy(userName, 0, header, offset + 2, userName.length);
      offset += userName.length + 2;
      header[offset] = (byte) (password.length + 1);
      header[offset+1] = CICS_PASSWORD_HEADER;
      System.arraycopy(password, 0, header, offset + 2, password.length);
    }

  }

  /**
   * Return length of this header.
   */
  int getLength() {
    return header == null ? 0 : header.length;
  }

  /**
   * Encrypt password: each byte is XORed with the preceding plain byte,
   * the first one with 0xff.
   */
  private void encrypt() {
    password = new byte[PASSWORD_BYTES_LENGTH];

    // check for mode with passwords in their original case
    String pwd =  ExtendedSettings.IS_CICS_ECI_MIXEDCASE_PASSWORD ?
            passwordString :
            passwordString.toUpperCase(Locale.ENGLISH);

    byte[] passwordBytes =
      pwd.getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
    if (passwordBytes.length > PASSWORD_BYTES_LENGTH)
      throw new IllegalArgumentException("Invalid password, "
        + "length is " + passwordBytes.length + ", maximum length is "
        + PASSWORD_BYTES_LENGTH + ".");
    // At most nine bytes are copied, so index length below stays inside the array.
    int length = Math.min(passwordBytes.length, PASSWORD_BYTES_LENGTH - 1);
    System.arraycopy(passwordBytes, 0, password, 0, length);
    byte phrase = (byte) 0xff;
    for (int i = 0 ; i < password.length ; i++) {
      // The previous plain byte is saved before being overwritten, so the chain uses plain bytes,
      // not results. Padding zeros come out nonzero: the loop turns plain 41 42 00 into be 03 42.
      byte temp = phrase;
      phrase = password[i];
      password[i] ^= temp;
    }
    // Clears bit 0x40 only in the byte just after the copied password, e.g. 42 becomes 02.
    password[length] &= 0xbf;
  }

}
