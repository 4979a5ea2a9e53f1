package com.zallador.entirex.cobol;

import com.zallador.entirex.dynamicrpc.AttributList;

import java.nio.charset.Charset;

/** Conversions between decimal strings and their zoned or packed
 * byte array representations.
 */

public class NumericalConverter {

  /** A utility method that allows the dumping of hex notation of
   * bytes. The alphabetical hex digits are upper case.
   * 
   * @param bytes the bytes to be represented as a hex string
   * @return the String representation of hex digits
   *          corresponding to the set byte values, two digits per byte.
   */
  public static String bytesToHex(byte[] bytes) {
    int byteslen = bytes.length;
    char[] chars = new char[bytes.length * 2];

    int j = 0;

    for (int i = 0; i < byteslen; i++) {
      byte b = bytes[i];
      chars[j++] = digits[(b & HIGH_NIBBLE_MASK) >>> 4];
      chars[j++] = digits[ b & LOW_NIBBLE_MASK];
    }
    return new String(chars);
  }

  /** Used to prepare numerics for conversion into communication format
   * on big or little endian machines. Use the methods described below,
   * if the byte arrays need to be passed into input buffers.
   * Use this method, only if the packed representations need to be kept
   * available.
   *
   * @param decimal 
   *    An optionally signed decimal string representation about to be packed.
   * @param lBefore
   *    The number of decimal digits to be kept left to the decimal point, even
   *    if they are expected to be 0. Such 0s will be added. This might be
   *    useful when 2 packed numerics that contain decimal fractions need
   *    to correspond to each other.
   * @param lAfter
   *    The number of decimal digits to be kept right to the decimal point, even
   *    if they are expected to be 0. Such 0s will be added.
   *    This might be useful, when 2 packed numerics that contain decimal 
   *    fractions need to correspond to each other.
   * @return
   *    a byte array of length <code>(lBefore + lAfter) / 2 + 1</code>
   *    in packed decimal representation
   * @throws IllegalArgumentException 
   *    An invalid decimal character found. 
   *
   * @see #packToString(byte[])
   */
  public static byte[] getPacked(String decimal, int lBefore, int lAfter)
    throws IllegalArgumentException {

    byte[] retBuf;
    byte[] buf;

    // After a decimal point the fraction is filled with zeros up to lAfter digits, e.g. "1.5" with
    // lAfter 2 packs as 150. A string without a point is taken as all digits already aligned.
    int point = decimal.lastIndexOf('.');
    if (point >= 0) {
      for (int k = decimal.substring(point + 1).replaceAll("[^0-9]", "").length(); k < lAfter; k++) {
        decimal += '0';
      }
    }

    retBuf = getPacked(decimal);
    
    int length = lBefore + lAfter;
    int buflen = (length / 2) + 1;
    
    buf = new byte[buflen];

    // The packed form is 16 bytes wide, so this keeps only its rightmost buflen bytes, which hold
    // the low digits and the sign nibble. For example lBefore 3 and lAfter 2 give 5 digits and 5 /
    // 2 + 1 = 3 bytes. A buflen above 16 makes the source offset negative and the copy throws.
    System.arraycopy(retBuf, retBuf.length - buf.length, buf, 0, buf.length);

    return buf;
  }

  /**
   * Converts a zoned decimal with trailing sign nibble into a signed
   * decimal string.
   *
   * @param decimalBytes A numeric in zoned format.
   * @param charset an usually locale defined charset, which most probably represents the decimal format.
   * @return a signed decimal string representing the zoned decimal.
   * @throws IllegalArgumentException incorrect nibble results when converting from bytes
   * 
   * @see #numericToString(byte[], Charset, AttributList.CobSign)
   */
  public static String numericToString(byte[] decimalBytes, Charset charset) {

    return numericToString(decimalBytes, charset, AttributList.CobSign.T);
  }

 
  /**
   * Converts a zoned decimal into a signed decimal string.
   *  
   * @param decimalBytes A numeric in zoned format.
   * @param charset this charset, which contains the decimal format.
   * @param cSign which represents the sign notation of the decimal.
   *
   * @return a signed decimal string representing the zoned decimal.
   * @throws IllegalArgumentException incorrect nibble results when converting from bytes
   * and the CobSign possibilities,  getting the nibbles or the leading/trailing sign
   * 
   */
  public static String numericToString(byte[] decimalBytes,
      Charset charset,
      AttributList.CobSign cSign)
      throws IllegalArgumentException {

    if (decimalBytes == null || decimalBytes.length == 0) {
      throw new IllegalArgumentException("decimal bytes null");
    }

    byte[] decimalBytes_;
    String string;

    if (isAsciiCodepage(charset)) {
      if ((cSign != AttributList.CobSign.L) && (cSign != AttributList.CobSign.T)) {

        // A trailing separate sign byte is rotated to the front, so the leading-sign check below
        // covers both leading and trailing separate signs.
        if ((cSign == AttributList.CobSign.TS) &&
            ((decimalBytes[decimalBytes.length - 1] == SIGN_PLUS_ASCII) || 
                (decimalBytes[decimalBytes.length - 1] == SIGN_MINUS_ASCII))) {
          decimalBytes_ = rotateRight(decimalBytes);
        } else {
          decimalBytes_ = decimalBytes;
        }

        if ((decimalBytes_[0] == SIGN_PLUS_ASCII) || (decimalBytes_[0] == SIGN_MINUS_ASCII)) {
          string = new String(decimalBytes_, charset);
        } else {
          StringBuilder zoned = new StringBuilder(32);
          zoned.append('+').append(new String(decimalBytes_, charset));
          string = zoned.toString();
        }
      } else {

        int signPosition = (cSign == AttributList.CobSign.T) ? decimalBytes.length - 1 : 0;

        // In ASCII zoned form the sign byte's high nibble is 7 for minus. In EBCDIC it is D or B
        // for minus and F for plus.
        int signByte = decimalBytes[signPosition] & HIGH_NIBBLE_MASK;

        if (signByte != BLANK_ASCII) {
          // The zone nibble of the sign byte is reset to the plain digit zone so the bytes decode
          // as digits. This changes the caller's array in place.
          decimalBytes[signPosition] = (byte) ((decimalBytes[signPosition] & LOW_NIBBLE_MASK) | ZERO_ASCII);
        }

        switch (signByte) {
          case 0x70:
            StringBuilder zoned = new StringBuilder(32);
            zoned.append('-').append(new String(decimalBytes, charset));
            string = zoned.toString();
          break;
          default:
            zoned = new StringBuilder(32);
            zoned.append('+').append(new String(decimalBytes, charset));
            string = zoned.toString();
        }
      }
    } 
    else {
      if ((cSign != AttributList.CobSign.L) && (cSign != AttributList.CobSign.T)) {
        
        if ((cSign == AttributList.CobSign.TS) && ((decimalBytes[decimalBytes.length - 1] == SIGN_PLUS) || (decimalBytes[decimalBytes.length - 1] == SIGN_MINUS))) {
          decimalBytes_ = rotateRight(decimalBytes);
        } else {
          decimalBytes_ = decimalBytes;
        }

        if ((decimalBytes_[0] == SIGN_PLUS) || (decimalBytes_[0] == SIGN_MINUS)) {
          string = new String(decimalBytes_, charset);
        } else {
          StringBuilder zoned = new StringBuilder(32);
          zoned.append('+').append(new String(decimalBytes_, charset));
          string = zoned.toString();
        }
      } 
      else {
        
        int signPosition = (cSign == AttributList.CobSign.T) ? decimalBytes.length - 1 : 0;

        int signByte = decimalBytes[signPosition] & HIGH_NIBBLE_MASK;

        if (signByte != BLANK_EBCDIC) {
          decimalBytes[signPosition] = (byte) ((decimalBytes[signPosition] & LOW_NIBBLE_MASK) | ZERO_EBCDIC);
        }

        switch (signByte) {
          case 0xD0:
          case 0xB0:
            StringBuilder zoned = new StringBuilder(32);
            zoned.append('-').append(new String(decimalBytes, charset));
            string = zoned.toString();
          break;
          default:
            zoned = new StringBuilder(32);
            zoned.append('+').append(new String(decimalBytes, charset));
            string = zoned.toString();
        }
      }
    }

    // The check starts at 1 because position 0 is always the sign. Any other character, including
    // a separate sign byte not moved to the front, is rejected.
    for (int i = 1; i < string.length(); i++) {
      char c = string.charAt(i);

      if ((c >= '0') && (c <= '9')) {
        continue;
      }
      throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT + c + " in " + string);
    }
    
    return string;
  }
 
  private static boolean isAsciiCodepage(Charset charset) {
    
    // The charset is treated as ASCII-like when a blank encodes to 0x20, and as EBCDIC otherwise.
    boolean result = (" ".getBytes(charset))[0] == BLANK_ASCII;
    
    return result;
  }

  /** Packed decimal to signed string.
   *
   * @param packedNumber Packed numerics whose last nibble is the sign nibble
   *                     (hex B or D for minus, any other value from A to F for plus).
   *
   * @return A signed string version of the input, or an empty string for an empty input.
   *
   * @throws IllegalArgumentException if a digit nibble is above 9 or the sign nibble is below hex A.
   */
  public static String packToString(byte[] packedNumber)
  throws IllegalArgumentException {
    int i;
    int nibble;
    int endloop;
    StringBuilder buffer = null;
    String result;

    // A null array is not checked and fails on length.
    if (packedNumber.length <= 0) {
      return "";
    }

    buffer = new StringBuilder(32);

    endloop = packedNumber.length - 1;

    // Every byte but the last holds two digits. The last byte holds one digit and the sign nibble.
    for (i = 0; i < (endloop); i++) {

      nibble = (packedNumber[i] & HIGH_NIBBLE_MASK) >>> 4;
      if (nibble > 9) {
        throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT + nibble + " in " + bytesToHex(packedNumber));
      }
      buffer.append(digits[nibble]);

      nibble = (packedNumber[i] & LOW_NIBBLE_MASK);
      if (nibble > 9) {
        throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT + nibble + " in " + bytesToHex(packedNumber));
      }
      buffer.append(digits[nibble]);
    }

    nibble = (packedNumber[i] & HIGH_NIBBLE_MASK) >>> 4;
    if (nibble > 9) {
      throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT + nibble + " in " +  bytesToHex(packedNumber));
    }
    buffer.append(digits[nibble]);

    nibble = packedNumber[i] & LOW_NIBBLE_MASK;
    // A sign nibble below hex A is rejected. B and D mean minus, and A, C, E and F mean plus.
    if (nibble < 10) {
      throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT +  bytesToHex(packedNumber));
    }
    
    if ((0x0B == nibble) || (0x0D == nibble)) {
      buffer.insert(0, '-');
    } 
    else {
      buffer.insert(0, '+');
    }

    result = buffer.toString();

    return result;
  }

  /**
   * Converts a String representation of an optionally
   * signed decimal number to a byte array zoned
   * decimal representation. The digits are padded with
   * leading zeros up to the given number of digits, and a
   * separate sign byte is added for leading or trailing
   * separate sign notation.
   *
   * @param decimalString
   *               The String representing the decimal value.
   *
   * @param charset
   *               This charset as mainframe code page dependent projection.
   *
   * @param sign
   *               Represents the CobSign setting.
   * 
   * @param numberOfDigits
   *               The minimum number of digits,
   *               when determining the byte size of the buffer.
   * 
   * @return A byte array filled with the zoned digits
   *                and, if required, the sign byte.
   *
   * @throws IllegalArgumentException An invalid decimal character found,
   *                                  a IllegalArgumentException gets thrown.
   */

  public static byte[] stringToZone(String decimalString, Charset charset,
        AttributList.CobSign sign, int numberOfDigits)
        throws IllegalArgumentException {

    if (decimalString == null || decimalString.length()==0) {
      throw new IllegalArgumentException("decimal string is null");
    }

    boolean minus;

    // The first character is not checked here, so a sign is allowed there. A non-sign, non-digit
    // first character is still encoded as is.
    for (int i = 1; i < decimalString.length(); i++) {
      if (Character.isDigit(decimalString.charAt(i))) {
        continue;
      }
      throw new IllegalArgumentException("Invalid Digit: "
          + decimalString.charAt(i)
          + " in "
          + decimalString
          + ", "
          + sign.toString());
    }

    char firstChar = decimalString.charAt(0);

    boolean hasSign = (firstChar == '+') || (firstChar == '-') ?
        true :
        false;
            
    minus = (firstChar == '-') ? true : false;

    String tempString;
    int tempNumberOfDigits = numberOfDigits;
    
    tempString = hasSign ?
        decimalString.substring(1) :
        decimalString;
        
    // Left-pads the digits with zeros to numberOfDigits. For example "-42" with 5 digits gives
    // "00042". A longer input is never truncated.
    if (tempString.length() < tempNumberOfDigits) {

      StringBuilder tempBuffer = new StringBuilder(tempNumberOfDigits);

      for (int i = 0; i < tempNumberOfDigits - tempString.length(); i++) {
        tempBuffer.append('0');
      }
      tempBuffer.append(tempString);
      tempString = tempBuffer.toString();
    }

    if (sign == AttributList.CobSign.LS) {
      tempString = minus ?
          '-' + tempString :
          '+' + tempString;
    } else if (sign == AttributList.CobSign.TS) {
      tempString = minus ?
      tempString + '-' :
      tempString + '+';
    }

    byte[] decimalBytes = tempString.getBytes(charset);

    if (((sign == AttributList.CobSign.T) || (sign == AttributList.CobSign.L)) && minus) {

      int positonSign = (sign == AttributList.CobSign.T) ? decimalBytes.length - 1 : 0;
      
      if (isAsciiCodepage(charset)) {
        // For overpunched signs, minus is shown by replacing the zone nibble of the sign position:
        // hex 7 in ASCII, hex D in EBCDIC. A plus value keeps its plain digit zone.
        decimalBytes[positonSign] = (byte) (0x70 | (decimalBytes[positonSign] & LOW_NIBBLE_MASK));
      } 
      else {
        decimalBytes[positonSign] = (byte) (0xD0 | (decimalBytes[positonSign] & LOW_NIBBLE_MASK));
      }
    }
    
    return decimalBytes;
  }

  /**
   * Converts a String representation of an optionally
   * signed decimal number to a byte array zoned
   * decimal representation with trailing sign nibble.
   * The byte buffer size is determined by the number of digits.
   * 
   * @param decimalString
   *               The String representing the decimal value.
   *
   * @param charset
   *               This charset as mainframe code page dependent projection.
   * 
   * @return A byte array filled with the counted number of
   *               zoned digits corresponding to the number of
   *               decimal digits in the decimal string.
   *                
   * @throws IllegalArgumentException An invalid decimal character found,
   *                                  an IllegalArgumentException gets thrown.
   */
  public static byte[] stringToZone(String decimalString,
      Charset charset)
      throws IllegalArgumentException {

    return stringToZone(decimalString, charset, AttributList.CobSign.T);
  }

  /**
   * Converts a String representation of an optionally
   * signed decimal number to a byte array zoned
   * decimal representation.
   * The number of digits is determined by the decimal string.
   * 
   * @param decimalString
   *            The String representing the decimal value.
   *          
   * @param charset is used to interpret the byte arrays.
   *            
   * @param sign
   *            Represents the CobSign setting.
   * 
   * @return A byte array which size is determined by the number of
   *               decimal digits in the string.
   *                
   * @throws IllegalArgumentException An invalid decimal character found,
   *            an IllegalArgumentException gets thrown.
   */
  public static byte[] stringToZone(String decimalString,
      Charset charset,
      AttributList.CobSign sign)
      throws IllegalArgumentException {

    if (decimalString == null || decimalString.length()==0) {
      throw new IllegalArgumentException("decimal string is null");
    }

    char firstChar = decimalString.charAt(0); 
    
    // The digit count excludes a leading sign, so no zero padding happens.
    int correction = (firstChar == '+') || (firstChar == '-') ? 1 : 0;

    return stringToZone(decimalString,
        charset,
        sign,
        decimalString.length() - correction);
  }
  
  /** Packs a decimal string into a 16 byte packed decimal buffer.
   * 
   * <p>The digits are filled in from the right, followed by the sign
   * nibble in the last byte. If you feel tempted to call
   * BigDecimal.toString() to generate the input string, better use
   * BigDecimal.unscaledValue().toString() instead.</p>
   *
   * @param decimal An optionally signed decimal string representation about to be packed.
   *
   * @return a 16 byte packed decimal representation
   *
   * @throws IllegalArgumentException Special characters, besides dollar, the comma, 
   *           the dot, the blank and the signs are rejected.
   *
   * @see #packToString(byte[])
   */
  private static byte[] getPacked(String decimal)
      throws IllegalArgumentException {

    int j = 15;
    int i;
    byte nibble;

    byte[] pknum = new byte[16];

    // The sign nibble starts as hex C (plus), and a '-' anywhere in the input later turns it into
    // hex D.
    pknum[j] =  0x0C;

    boolean lowerNibble = false;

    // This scans from the right. The first digit fills the high nibble of the sign byte, and each
    // later pair fills one byte to its left.
    for (i = decimal.length() - 1; i > -1;) {

      char ch = decimal.charAt(i);

      if (('0' <= ch) && ('9' >= ch)) {
        // j drops below 0 only after all 16 bytes are filled, so a 32nd digit is rejected here.
        if (j < 0) {
          throw new IllegalArgumentException("Number too large:" + decimal);
        }

        nibble = (byte) (ch - '0');

        if (lowerNibble) {
          pknum[j] |= nibble;
        } 
        else {
          pknum[j] |= (nibble << 4);
          j--;
        }
        lowerNibble = !lowerNibble;
        i--;

      } 
      else {
        switch (ch) {
          case '-':
            // The digit already in the high nibble is kept while the sign nibble is replaced.
            pknum[15] &= HIGH_NIBBLE_MASK;
            pknum[15] |= 0x0d; 
            i--;
          break;
          case ',':
          case '.':
          // Separators, blanks, '+' and '$' are skipped, so "1,234.50" packs the same as "123450"
          // and the decimal point position is lost.
          case ' ':
          case '+':
          case '$':
            i--;
          break;
          default:
            throw new IllegalArgumentException(INVALID_DECIMAL_DIGIT + ch + " from input: " +  decimal);
        }
      }
    }
    return pknum;
  }

  
  private static byte[] rotateRight(byte[] buf) {

    int length = buf.length;

    byte[] retBuf = new byte[length];

    // This moves every byte one place right and wraps the last byte to index 0. It is used to turn
    // a trailing sign byte into a leading one.
    for (int i = 1; i < (length); i++) {
      retBuf[i] = buf[i - 1];
    }

    retBuf[0] = buf[length - 1];

    return retBuf;
  }
  
  
  private static final char[] digits = {
    '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
  };

  private static final String INVALID_DECIMAL_DIGIT = "Invalid decimal digit: ";

  private static final byte ZERO_ASCII = 0x30;

  private static final byte ZERO_EBCDIC = (byte) 0xF0;

  private static final byte SIGN_MINUS = (byte) 0x60;

  private static final byte SIGN_MINUS_ASCII = (byte) 0x2D;

  private static final byte SIGN_PLUS_ASCII = (byte) 0x2B;

  private static final byte SIGN_PLUS = (byte) 0x4E;

  private static final int HIGH_NIBBLE_MASK = 0xF0;

  private static final int LOW_NIBBLE_MASK = 0x0F;

  private static final int BLANK_EBCDIC = 0x40;

  private static final int BLANK_ASCII = 0x20;
}
