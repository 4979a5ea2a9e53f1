package com.zallador.entirex.base;

public class ParseByte {

  private static final ByteConstants DEFAULT_ENCODING = ByteConstants.getInstance();

  /**
   * Returns the integer (32-bit int only) that is represented by the specified buffer of bytes. The length is determined
   * from the buffer's size. It is assumed that data contains no separators etc. only a continuous sequence of
   * digits represents the characters of the data. The digits are not validated.
   * Negative integers are not handled within this method.
   *
   * @param data          the data to be parsed
   * @param encodingConst the encoding characteristics of the digits
   * @return the integer represented by the data
   */
  public static int parseUnsignedInteger(byte[] data, ByteConstants encodingConst) {
    return parseUnsignedInteger(data, 0, data.length, encodingConst);
  }

  /**
   * Returns the integer (32-bit int only) that is represented by the specified buffer of bytes. Position and length
   * are used to determine the sequence of digit bytes which should be parsed.
   * It is assumed that data contains no separators etc. only a continuous sequence of
   * digits represents the characters of the data. The digits are not validated.
   * Negative integers are not handled within this method.
   *
   * @param data          the data to be parsed
   * @param offset        the offset of the first byte
   * @param length        amount of the digits
   * @param encodingConst the encoding characteristics of the digits
   * @return the integer represented by the data
   */
  public static int parseUnsignedInteger(byte[] data, int offset, int length, ByteConstants encodingConst) {
    // Each byte minus digit0 is taken as a digit, so the encoding's digits must be contiguous from
    // digit0. Example: digit bytes for 1, 2, 3 give ((1*10)+2)*10+3 = 123. Length 0 gives 0. More
    // than ten digits, or values past int range, wrap silently.
    int theValue = 0;
    final int last = offset + length;
    final int zero = encodingConst.digit0;

    for (int i = offset; i < last; i++) {
      theValue = (theValue * 10) + (data[i] - zero);
    }

    return theValue;
  }

  /**
   * Returns the integer (32-bit int only) that is represented by the specified buffer of bytes. The first byte
   * at offset is the sign; the value is negative if it is a minus in the given encoding.
   * The digits are not validated.
   *
   * @param data      the data to be parsed
   * @param offset    the offset of the sign byte
   * @param length    amount of bytes including the sign
   * @param encodingC the encoding characteristics of the digits and the sign
   * @return the integer represented by the data
   */
  public static int parseInteger(byte[] data, int offset, int length, ByteConstants encodingC) {
    int theValue = 0;
    final int last = offset + length;
    final int zero = encodingC.digit0;

    // start with 1, to omit leading sign.
    for (int i = offset + 1; i < last; i++) {
      theValue = (theValue * 10) + (data[i] - zero);
    }

    // Only the minus byte negates; any other sign byte gives a positive value. Length 1 gives 0.
    return data[offset] == encodingC.minus ? -theValue : theValue;
  }

  /**
   * The representation in bytes for a non-negative number.
   * This method will return a representation according to the default encoding provided by the class ByteConstants.
   *
   * @param number the number
   * @return the byte[] representing the assigned number
   */
  public static byte[] byteUnsignedInteger(int number) {
    return byteUnsignedInteger(number, DEFAULT_ENCODING);
  }

  /**
   * The representation in bytes for a non-negative number.
   * This method will return a representation according to the encoding provided.
   *
   * @param number   the number
   * @param encoding the encoding characteristics of the digits
   * @return the byte[] representing the assigned number
   * @see ByteConstants
   */
  public static byte[] byteUnsignedInteger(int number, ByteConstants encoding) {
    // Negative numbers index digits with a negative value and throw
    // ArrayIndexOutOfBoundsException.
    if (number <= 9) {
      return new byte[]{encoding.digits[number]};
    } else {
      String valueStr = Integer.toString(number);
      byte[] bResult = new byte[valueStr.length()];

      for (int i = 0; i < bResult.length; i++) {
        // Each decimal character maps to digit0 plus its value: 42 gives digit0+4, digit0+2.
        bResult[i] = (byte) (encoding.digit0 + (valueStr.charAt(i) - '0'));
      }

      return bResult;
    }
  }
}
