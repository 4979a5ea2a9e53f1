package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

/**
 * The "Part" class is the base super class for every class that can be mapped.
 * Methods are provided for
 * <ul>
 * <li>Defining and Retrieving the format for a mapping source</li>
 * <li>Defining and Retrieving the length for a mapping source</li>
 * <li>Defining and Retrieving the default value for a mapping source</li>
 * <li>Setting a direction (In, Out or Inout)</li>
 * <li>Comparing a name to the mapping source name (for search functions)</li>
 * </ul>
 */
public class Part {

  /**
   * The XML element name for this Part.
   */
  private String sName;

  /**
   * Storing the reference to the RPC parameter this Part is mapped to.
   */
  protected RPCParam pIDLMapping = null;

  /**
   * Storing the reference to the RPC program loaded.
   */
  protected RPCProgram pIDLProgram = null;

  /**
   * The direction for this Part.
   */
  protected char cDirection;

  /**
   * The format for this Part.
   */
  protected String sFormat;

  /**
   * The length for this Part.
   */
  protected int iLength;

  /**
   * The default for this Part.
   */
  protected String sDefault;

  // According to the current view, the RPC program mapping is shown with
  // either full information like dimensions - or low information including
  // only the RPC parameter name.
  static boolean bDetailView = false;

  /**
   * <p>Constructor of a Part.</p>
   * @param sName Name which has to be a valid XML element name.
   * @param cDirection Direction as MappingConstants.cIn,
   * MappingConstants.cOut or MappingConstants.cInOut.
   * @param pIDLProgram RPCProgram reference for the program loaded.
   */
  public Part(String sName, char cDirection, RPCProgram pIDLProgram) {
    // Leaves the RPC parameter mapping null, so getNumberOfIDLElements returns 1 and
    // toIDLMappingString returns an empty string.
    this (sName, cDirection, pIDLProgram, null);
  }

  /**
   * <p>Constructor of a Part.</p>
   * @param sName Name which has to be a valid XML element name.
   * @param cDirection Direction as MappingConstants.cIn,
   * MappingConstants.cOut or MappingConstants.cInOut.
   * @param pIDLProgram RPCProgram reference for the program loaded.
   * @param pIDLMapping Reference to RPCParam which maps to this Part.
   */
  public Part(
               String sName,
               char cDirection,
               RPCProgram pIDLProgram,
               RPCParam pIDLMapping) {
    // Only name, direction, program and mapping are set here; format stays null until setFormat is
    // called, and isFormatString, isFormatVoid and getVariableValueErrors would throw on a null
    // format.
    setName(sName);
    setDirection(cDirection);
    setIDLProgram(pIDLProgram);
    setIDLMapping(pIDLMapping);
  }

  /**
   * Compute a default value string, depending on the type of the IDL parameter.
   * @param cType IDL type.
   */
  protected String computeDefault(char cType) {
    // Any type letter not listed below, integers included, gets the default "0".
    String sDefault = "0";
    switch (cType) {
      case 'A' :
      case 'B' :
      case 'G' :
      case 'K' :
      case 'a' :
      case 'b' :
      case 'g' :
      case 'k' :
        // Types A, B, G and K default to an empty string, which passes the length and "default
        // without format" checks.
        sDefault = "";
        break;
      case 'D' :
      case 'd' :
        sDefault = "2000-06-01";
        break;
      case 'F' :
      case 'N' :
      case 'P' :
      case 'f' :
      case 'n' :
      case 'p' :
        sDefault = "0.0";
        break;
      case 'L' :
      case 'l' :
        sDefault = "false";
        break;
      case 'T' :
      case 't' :
        sDefault = "00:00:00";
        break;
    }
    return sDefault;
  }

  /**
   * Compute a format according to the IDL type.
   * @param cType IDL type.
   * @param cLen1 IDL length.
   */
  protected String computeFormat(char cType, int cLen1) {
    // Any type letter not listed below, A and B included, maps to "string".
    String sFormat = "string";
    switch (cType) {
      case 'D' :
      case 'd' :
        sFormat = "date";
        break;
      case 'F' :
      case 'f' :
        sFormat = "float";
        break;
      case 'G' :
      case 'g' :
        // Groups get the void format "-", so getVariableValueErrors expects their length to be 0
        // and their default to be empty.
        sFormat = "-";
        break;
      case 'I' :
      case 'i' :
        // The integer format carries the byte length: I1 gives "i1", I2 "i2", I4 "i4";
        // isFormatValid accepts only i1, i2, i4 and i8.
        sFormat = "i" + cLen1;
        break;
      case 'L' :
      case 'l' :
        sFormat = "boolean";
        break;
      case 'N' :
      case 'P' :
      case 'n' :
      case 'p' :
        sFormat = "number";
        break;
      case 'T' :
      case 't' :
        sFormat = "time";
        break;
    }
    return sFormat;
  }

  /**
   * Compute a valid length according to the IDL type.
   * @param cType IDL type.
   * @param cLen1 IDL length.
   */
  protected int computeLength(char cType, int cLen1) {
    int iLength = cLen1;
    switch (cType) {
      case 'B' :
      case 'b' :
        // B lengths are rounded up to whole 3-byte groups, 4 characters per group: a length of 5
        // gives ((5 + 2) / 3) * 4 = 8.
        iLength = ((cLen1 + 2) / 3) * 4;
        break;
      case 'D' :
      case 'd' :
        iLength = 10;
        break;
      case 'F' :
      case 'f' :
        // F lengths are scaled by 8, so a length of 4 gives 32.
        iLength = cLen1 * 8;
        break;
      case 'I' :
      case 'i' :
        // 11 is the default for any other integer length; I1 gets 4 and I2 gets 6.
        iLength = 11;
        switch (cLen1) {
          case 1 :
            iLength = 4;
            break;
          case 2 :
            iLength = 6;
            break;
        }
        break;
      case 'L' :
      case 'l' :
        iLength = 1;
        break;
      case 'N' :
      case 'P' :
      case 'n' :
      case 'p' :
        // Two characters are added to the digit count, so N7 gives 9.
        iLength = cLen1 + 2;
        break;
      case 'T' :
      case 't' :
        iLength = 8;
        break;
    }
    return iLength;
  }

  /**
   * Get the default value (as a String).
   * @return Default
   */
  public String getDefault() {
    return sDefault;
  }

  /**
   * Get the direction for this Part. One of
   * <ul>
   * <li>MappingConstants.cIn: Map everything from XML to RPC request only</li>
   * <li>MappingConstants.cOut: Map everything from RPC reply to XML only</li>
   * <li>MappingConstants.cInOut: Map everything</li>
   * </ul>
   * @return char with one of the above values.
   */
  public char getDirection() {
    return cDirection;
  }

  /**
   * Get the format (as a String).
   * @return Format
   */
  public String getFormat() {
    return sFormat;
  }

  /**
   * Get the RPC parameter reference mapped to this Part.
   * @return RPCParam reference.
   */
  public RPCParam getIDLMapping() {
    return pIDLMapping;
  }

  /**
   * Get the RPC program reference mapped to this Part.
   * @return RPCProgram reference.
   */
  public RPCProgram getIDLProgram() {
    return pIDLProgram;
  }

  /**
   * Get the length
   */
  public int getLength() {
    return iLength;
  }

  /**
   * Get the XML element name for this Part.
   */
  public String getName() {
    return sName;
  }

  /**
   * Total number of IDL elements for this Part (product of all array
   * dimensions of the mapped parameter and its parents).
   */
  protected int getNumberOfIDLElements() {
    int iNumberOfElements = 1;
    RPCParam pParam = getIDLMapping();
    while (pParam != null) {
      int iNumberOfDimensions = pParam.getNumberOfDimensions();
      for (int i = 1; i <= iNumberOfDimensions; i++)
        iNumberOfElements = iNumberOfElements * pParam.getDim(i);
      // Walks up through the parents, so the dimensions of every enclosing group are multiplied in
      // too.
      pParam = pParam.parent;
    }
    return iNumberOfElements;
  }

  /**
   * Checks values of this Part and create error string.
   * @return String with error messages (empty string means no error).
   */
  protected String getVariableValueErrors() {
    // Each failed check appends a message that ends in "/"; only an empty result means the Part is
    // valid.
    String sErrors = "";

    // TAG
    if ((getName() == null) || (getName().length() < 1)) {
      sErrors = sErrors + "illegal tag/";
    }
    else if (hasSpecialChars(getName())) {
      sErrors = sErrors + "illegal chars in tag/";
    }

    // FORMAT
    if (!isFormatValid()) {
      sErrors = sErrors + "unknown format " + sFormat + "/";
    }

    // LENGTH
    if (iLength < 0) {
      sErrors = sErrors + "length < 0/";
    }
    else if (isFormatVoid() && (iLength != 0)) {
      sErrors = sErrors + "length without format/";
    }

    // DEFAULTS
    if (sDefault == null) {
      sErrors = sErrors + "default/";
    }
    else if (isFormatVoid() && (sDefault.length() > 0)) {
      sErrors = sErrors + "default without format/";
    }
    else if (isFormatString() && (iLength != 0) && (sDefault.length() > iLength)) {
      sErrors = sErrors + "default exceeds length/";
    }
    else if (sFormat.equals("i1") || sFormat.equals("i2") || sFormat.equals("i4")
             || sFormat.equals("i8") || sFormat.equals("int")) {
      if (!isValidInteger(sDefault)) {
        sErrors = sErrors + "illegal int default/";
      }
    }
    else if (sFormat.equals("float") || sFormat.equals("number")) {
      if (!isValidFloat(sDefault)) {
        sErrors = sErrors + "illegal number default/";
      }
    }
    else if (sFormat.equals("boolean")) {
      // The result is thrown away; isValidBoolean does its own upper-casing.
      sDefault.toUpperCase();
      if (!isValidBoolean(sDefault)) {
        sErrors = sErrors + "illegal boolean default/";
      }
    }
    else if (isFormatDate() || isFormatTime()) {
      // Date and time always count as an error, even with a well-formed default.
      sErrors = sErrors + "date and time not supported in current XML adapter version/";
    }

    // RPC PROGRAM
    if (getIDLProgram() == null) {
      sErrors = sErrors + "no RPC program ref/";
    }

    return sErrors;
  }

  /**
   * Check whether the XML element name contains illegal characters.
   * The first character must be a letter or '_', the following ones
   * letters, digits or .-_
   */
  protected boolean hasSpecialChars(String sElementName) {
    boolean bError = false;
    // The name must be non-empty here, because charAt(0) throws on an empty string.
    char cLast = sElementName.charAt(0);
    if (!Character.isLetter(cLast)) {
      if (!(cLast == '_')) {
        bError = true;
      }
    }
    for (int i = 1; i < sElementName.length(); i++) {
      char c = sElementName.charAt(i);
      // Keeps scanning after the first bad character, but the result is the same.
      if ((!Character.isLetterOrDigit(c)) && (!(c == '_')) && (!(c == '-'))
          && (!(c == '.'))) {
        bError = true;
      }
    }
    return (bError);
  }

  /**
   * Checks for date
   */
  public boolean isFormatDate() {
    return getFormat().equals("date");
  }

  /**
   * Checks for string
   */
  public boolean isFormatString() {
    return getFormat().equals("string");
  }

  /**
   * Checks for time
   */
  public boolean isFormatTime() {
    return getFormat().equals("time");
  }

  /**
   * Check whether a valid format had been set.
   */
  public boolean isFormatValid() {
    // Format names are compared exactly, so they rely on setFormat having stored them in lower
    // case.
    return (isFormatString() || isFormatVoid()
           || sFormat.equals("i1")
           || sFormat.equals("i2")
           || sFormat.equals("i4")
           || sFormat.equals("i8")
           || sFormat.equals("int") || isFormatDate()
           || isFormatTime() || sFormat.equals("float")
           || sFormat.equals("number") || sFormat.equals("boolean"));
  }

  /**
   * Checks for empty format
   */
  public boolean isFormatVoid() {
    return getFormat().equals("-");
  }

  /**
   * Checks for equal IDL name
   */
  public boolean isSameName(String sMappingName) {
    return (getName().equals(sMappingName));
  }

  /**
   * Checks value for valid Boolean
   */
  protected boolean isValidBoolean(String sDefault) {
    // Case-insensitive, so "True" and "FALSE" are both accepted.
    String sNewValue = sDefault.toUpperCase();
    return ((sNewValue.equals("TRUE")) || (sNewValue.equals("FALSE")));
  }

  /**
   * Checks value for valid float
   */
  protected boolean isValidFloat(String sDefault) {
    boolean bOK = true;

    // Checking for any non-number character
    for (int i = 0; i < sDefault.length(); i++) {
      char c = sDefault.charAt(i);
      if ((!Character.isDigit(c)) && (!(c == '+')) && (!(c == '-'))
          && (!(c == '.')) && (!(c == ',')))
        bOK = false;
    }

    return bOK;
  }

  /**
   * Checks value for valid integer
   */
  protected boolean isValidInteger(String sDefault) {
    boolean bOK = true;

    // Checking for any non-number character
    for (int i = 0; i < sDefault.length(); i++) {
      char c = sDefault.charAt(i);
      if ((!Character.isDigit(c)) && (!(c == '+')) && (!(c == '-')))
        bOK = false;
    }

    return bOK;

  }

  /**
   * Set the default for this Part.
   * @param sValue Default as a String.
   */
  public void setDefault(String sValue) {
    // sDefault is never null once this has run; null is stored as "".
    if (sValue == null)
      this.sDefault = "";
    else
      this.sDefault = sValue;
  }

  /**
   * A static flag, so it switches the toString output of every Part at once.
   */
  public static void setDetailView(boolean bFlag) {
    Part.bDetailView = bFlag;
  }

  /**
   * Set the direction for this Part. One of
   * <ul>
   * <li>MappingConstants.cIn: Map everything from XML to RPC request only</li>
   * <li>MappingConstants.cOut: Map everything from RPC reply to XML only</li>
   * <li>MappingConstants.cInOut: Map everything</li>
   * </ul>
   * @param cDirection char with one of the above values.
   */
  private void setDirection(char cDirection) {
    this.cDirection = cDirection;
  }

  /**
   * Set the format for this Part (stored in lower case, void if null).
   * @param value Format.
   */
  public void setFormat(String value) {
    // A null format becomes void ("-"), and other values are lower-cased, because every format
    // check compares against lower-case names.
    if (value != null)
      sFormat = value.toLowerCase();
    else
      sFormat = "-";
  }

  /**
   * Set the format to string value.
   */
  public void setFormatString() {
    setFormat("string");
  }

  /**
   * Set the format for this Part to void.
   */
  public void setFormatVoid() {
    // Length and default are reset as well, so the Part still passes the "without format" checks
    // in getVariableValueErrors.
    setFormat("-");
    setLength(0);
    setDefault("");
  }

  /**
   * Set the RPC parameter reference mapped to this Part.
   * @param value RPCParam reference.
   */
  public void setIDLMapping(RPCParam value) {
    pIDLMapping = value;
  }

  /**
   * Set the RPC program reference mapped to this Part.
   * @param value RPCProgram reference.
   */
  public void setIDLProgram(RPCProgram value) {
    pIDLProgram = value;
  }

  /**
   * Set the length for this Part.
   */
  public void setLength(int iLength) {
    this.iLength = iLength;
  }

  /**
   * Set the length for this Part.
   */
  public void setLength(String sLength) {
    try {
      setLength(Integer.parseInt(sLength));
    }
    catch (NumberFormatException ne) {
      // Both null and non-numeric text give a length of 0.
      setLength(0);
    }
  }

  /**
   * Set the XML element name for this Part.
   */
  public void setName(String sName) {
    this.sName = sName;
  }

  /**
   * Create a displayable string which shows the linked IDL parameter name(s).
   */
  protected String toIDLMappingString() {
    String sIDLMapping = "";
    if (pIDLMapping != null)
      sIDLMapping = "  [ idl:" + IDL.getFullPath(pIDLProgram, pIDLMapping, true)
                    + " ]";
    return sIDLMapping;
  }

  /**
   * Create a displayable string.
   */
  public String toString() {
    String sValue = getName();
    if (bDetailView) {
      if ((sFormat != null && sFormat.length() > 0)) {
        sValue = sValue + " (" + sFormat;
        // The length is shown only for string and number formats.
        if (isFormatString() || sFormat.equals("number")) {
          sValue = sValue + " " + iLength;
        }
        sValue = sValue + ")";
      }
      if ((sDefault != null) && (sDefault.length() > 0)) {
        sValue = sValue + " \"" + sDefault + "\"";
      }
    }
    return sValue + toIDLMappingString();
  }

}
