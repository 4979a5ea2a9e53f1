package com.zallador.entirex.cics;

/**
 * Parses function management header 7.
 * <br><br>
 * <b>Note: This class is an internal class.
 * Not for public use!</b>
 */
class FunctionManagementHeader7 {

  /**
   * Fixed header length
   */
  private static final byte LENGTH = 0x07;

  /**
   * Header type
   */
  private static final byte TYPE = 0x07;

  /**
   * Mark for: An error log is present.
   */
  private static final byte ERROR_LOG_PRESENT = (byte) 0x80;

  /**
   * Sense data, 4 bytes (unsigned).
   */
  private byte[] senseData = new byte[4];

  /**
   * Flag to indicate that an error log is present.
   */
  private boolean errorLog = false;

  /**
   * Constructor.
   * @param header Header to be parsed.
   */
  FunctionManagementHeader7(byte[] header) {
    // The array must be exactly seven bytes, and its own length byte must agree.
    if (header.length != LENGTH)
      throw new IllegalArgumentException("Illegal header "
        + "length, expected:" + LENGTH + ", actual: " + header.length);
    if (header[0] != LENGTH)
      throw new IllegalArgumentException("Illegal header "
        + "length byte, expected:" + LENGTH + ", actual: " + header[0]);
    if (header[1] != TYPE)
      throw new IllegalArgumentException("Illegal header "
        + "type, expected:" + TYPE + ", actual: " + header[1]);
    // Sense data is copied, so later changes to the given array are not seen.
    System.arraycopy(header, 2, senseData, 0, 4);
    // Only exactly 0x80 counts; any other value, including ones with other bits set, reads as no
    // error log. getHeader writes back only 0x80 or 0.
    errorLog = (header[6] == ERROR_LOG_PRESENT);
  }

  /**
   * Return header.
   */
  byte[] getHeader() {
    byte[] header = new byte[LENGTH];
    header[0] = LENGTH;
    header[1] = TYPE;
    System.arraycopy(senseData, 0, header, 2, senseData.length);
    header[6] = errorLog ? ERROR_LOG_PRESENT : 0;
    return header;
  }

  /**
   * Get sense data.
   * @return Sense data.
   */
  int getSenseData() {
    // Big-endian; masking stops sign extension. Bytes 08 4C 00 00 give 0x084C0000; a first byte of
    // 0x80 or more gives a negative value.
    return ((senseData[0] & 0xff) << 24)
            + ((senseData[1] & 0xff) << 16)
            + ((senseData[2] & 0xff) << 8)
            + (senseData[3] & 0xff);
  }

  /**
   * Set sense data.
   * @param senseData Sense data.
   */
  void setSenseData(byte[] senseData) {
    // Stored without copying. It must hold exactly four bytes: getSenseData reads four and
    // getHeader copies the whole array into four slots.
    this.senseData = senseData;
  }

  /**
   * Is error log present?
   * @return True if error log is present.
   */
  boolean isErrorLog() {
    return errorLog;
  }

  /**
   * Set error log flag.
   * @param errorLog True if error log is present.
   */
  void setErrorLog(boolean errorLog) {
    this.errorLog = errorLog;
  }

  /**
   * Get a message describing the sense data value.
   */
  String getSenseDataMessage() {
    int value = getSenseData();

    switch (value) {

      case 0x084C0000:
        return "084C0000 ALLOCATION_ERROR -- TP_NOT_AVAIL_NO_RETRY";

      case 0x08240001:
        return "08240001 BACKED_OUT (resync in progress)";

      case 0x08240000:
        return "08240000 BACKED_OUT (resync not in progress)";

      case 0x08640000:
        return "08640000 DEALLOCATE_ABEND_PROG";

      case 0x08640002:
        return "08640002 DEALLOCATE_ABEND_TIMER";

      case 0x08640001:
        return "08640001 DEALLOCATE_ABEND_SVC";

      case 0x08890000:
        return "08890000 PROG_ERROR_NO_TRUNC OR PROG_ERROR_PURGING";

      case 0x08890001:
        return "08890001 PROG_ERROR_TRUNC";

      case 0x08890100:
        return "08890100 SVC_ERROR_NO_TRUNC OR SVC_ERROR_PURGING";

      case 0x08890101:
        return "08890101 SVC_ERROR_TRUNC";

      case 0x1008600B:
        return "1008600B RESOURCE_FAILURE_NO_RETRY";

      case 0x084B6031:
        return "084B6031 ALLOCATION_ERROR -- TP_NOT_AVAIL_RETRY";

      case 0x080F6051:
        return "080F6051 ALLOCATION_ERROR -- SECURITY_NOT_VALID";

      case 0x080F0983:
        return "080F0983 ALLOCATION_ERROR -- ACCESS_DENIED";

      case 0x10086021:
        return "10086021 ALLOCATION_ERROR -- TPN_NOT_RECOGNIZED";

      case 0x10086034:
        return "10086034 ALLOCATION_ERROR -- CONVERSATION_TYPE_MISMATCH";

      case 0x10086031:
        return "10086031 ALLOCATION_ERROR -- PIP_NOT_ALLOWED";

      case 0x10086032:
        return "10086032 ALLOCATION_ERROR -- PIP_NOT_SPECIFIED_CORRECTLY";

      case 0x10086041:
        return "10086041 ALLOCATION_ERROR -- SYNC_LEVEL_NOT_SUPPORTED_BY_PGM";

      default:
        // The two ranges together cover 0x080F8000 to 0x080F81FF.
        if (0x080F8000 <= value && value <= 0x080F80FF ||
          0x080F8100 <= value && value <= 0x080F81FF)
          return "" + Integer.toHexString(value)
            + " ALLOCATION_ERROR -- SECURITY_NOT_VALID";
        return "Unknown sense data: 0x" + Integer.toHexString(value)
          + ", no detail message";
    }
  }
}
