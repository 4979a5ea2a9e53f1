package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;

/**
 * Provides static utility methods (XML runtime) for the generated XML classes.
 **/
public final class XMLRuntimeMethods {

  /**
   * This is used as the charset when callers do not pass one.
   */
  private static String  sFileEncoding;
  private static boolean isWindows;

  static final char BLANK = ' ';

  static {
    // A SecurityException while reading the property falls back to "UTF8", and isWindows then
    // stays false.
    try {

      sFileEncoding = System.getProperty("file.encoding");
      // A backslash separator marks Windows. This selects the %NNN% syntax in replaceEnvvars.
      isWindows = ('\\' == File.separatorChar);
    }
    catch (SecurityException exception) {
      sFileEncoding = "UTF8";
    }
  }

  private XMLRuntimeMethods() {
  }

  /**
   * This method is a helper function to convert a string to XML content.
   * Date, date/time and time values are reformatted first.
   * The special characters '&lt;', '&gt;', '&amp;', ''' and '"' are masked.
   * @param sValue   the original value
   * @param iInternalDataType   the internal XML data type of this element
   * @param sInternalDataFormat   the internal XML data format of this element
   * @param sInternalLocale   the internal XML locale of this element
   * @param bCharRef   whether non-ASCII bytes are written as character references
   * @param sCharset   the charset used for the conversion
   * @return   the converted XML value
   **/
  static String convertValueToXml(String sValue, int iInternalDataType, String sInternalDataFormat, String sInternalLocale,
                                  boolean bCharRef, String sCharset) {
    Locale locale;

    // Types 4, 5 and 6 are date, date/time and time. They are rebuilt from their internal form
    // into the element's format before escaping.
    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      locale = LocaleUtils.getLocaleFromString(sInternalLocale);
      if (locale == null) {
        locale = Locale.getDefault();
      }

      if (sValue != null && sValue.length() > 0) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        Date myDate;

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATETIME) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "yyyy-MM-dd'T'HH:mm:ss";
          }

          // The internal form holds date and time digits. Only the fields in the target format
          // appear in the output.
          simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);
          myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));

          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);
          sValue = simpleDateFormat.format(myDate);
        }

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATE) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "yyyy-MM-dd";
          }

          simpleDateFormat = new SimpleDateFormat("yyyyMMdd", locale);
          myDate = simpleDateFormat.parse(sValue.length() > 8 ? sValue.substring(0, 8) : sValue, new ParsePosition(0));

          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);
          sValue = simpleDateFormat.format(myDate);
        }

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_TIME) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "HH:mm:ss";
          }

          simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);
          myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));

          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);
          sValue = simpleDateFormat.format(myDate);
        }
      } else {
        // An empty or null date value becomes an empty string, so the escaping below always has
        // text to work on.
        sValue = "";
      }
    }

    String result = null;
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    int iCount = sValue.length();
    byte[] bytes;
    int iBytes;

    try {
      EncodedConstant encodedConstant = EncodedConstants.getInstance(sCharset);

      for (int index = 0; index < iCount; index++) {
        String sChar = sValue.substring(index, (index + 1));
        bytes = sChar.getBytes(sCharset);
        iBytes = bytes.length;

        // Only a single byte below 0x80 is checked for markup characters. A byte at or above 0x80
        // is negative as a Java byte, so it goes to the else branch along with multibyte
        // characters.
        if (iBytes == 1 && bytes[0] >= 0) {
          switch (bytes[0]) {
            case '<' :
              byteArray.write(encodedConstant.bLessThan);
              break;

            case '>' :
              byteArray.write(encodedConstant.bMoreThan);
              break;

            case '&' :
              byteArray.write(encodedConstant.bAmpersand);
              break;

            case '\'' :
              byteArray.write(encodedConstant.bSingleQuote);
              break;

            case '"' :
              byteArray.write(encodedConstant.bDoubleQuote);
              break;

            default :
              // The byte is written unsigned, as a single byte in the output.
              byteArray.write(0xff & bytes[0]);
              break;
          }
        } else {
          for (int i = 0; i < iBytes; i++) {
            // Without character references, the raw bytes are copied as they are. They are decoded
            // again with the same charset when the result string is built.
            if (!bCharRef) {
              byteArray.write(0xff & bytes[i]);
            } else {
              // each byte is written as a hexadecimal character reference
              byteArray.write(("&#x" + Integer.toHexString(0xff & bytes[i]) + ";").getBytes(sCharset));
            }
          }
        }
      }
      // The collected bytes are decoded with the same charset they were encoded in.
      result = new String(byteArray.toByteArray(), sCharset);

    } catch (UnsupportedEncodingException e) {
    } catch (IOException e) {
    }
    return result;
  }

  /**
   * This method is a helper function to convert the value of an <tt>XMLValueElement</tt> to XML content.
   * The special characters '&lt;', '&gt;', '&amp;', ''' and '"' are masked.
   * The file encoding of the JVM is used.
   * @param xmlValueElement   the original value
   * @return   the converted XML value
   **/
  static String convertValueToXml(XMLValueElement xmlValueElement) {
    return convertValueToXml(xmlValueElement, false, sFileEncoding);
  }

  /**
   * This method is a helper function to convert the value of an <tt>AttributeValue</tt> to XML content.
   * The special characters '&lt;', '&gt;', '&amp;', ''' and '"' are masked.
   * The file encoding of the JVM is used.
   * @param attribute   the original value
   * @return   the converted XML value
   **/
  static String convertValueToXml(AttributeValue attribute) {
    return convertValueToXml(attribute, false, sFileEncoding);
  }

  static String convertValueToXml(XMLValueElement xmlValueElement, boolean bCharRef, String sCharsetName) {
    XMLTypeElement baseType = xmlValueElement.getType();
    String sValue = xmlValueElement.getOriginalValue();
    int iInternalDataType = baseType.getInternalDataType();
    String sInternalDataFormat = baseType.getInternalDataFormat();
    String sInternalLocale = baseType.getInternalLocale();
    return convertValueToXml(sValue, iInternalDataType, sInternalDataFormat, sInternalLocale, bCharRef, sCharsetName);
  }

  static String convertValueToXml(AttributeValue attribute, boolean bCharRef, String sCharsetName) {
    Attribute baseType = attribute.getType();
    String sValue = attribute.getValue();
    int iInternalDataType = baseType.getInternalDataType();
    String sInternalDataFormat = baseType.getInternalDataFormat();
    String sInternalLocale = baseType.getInternalLocale();
    return convertValueToXml(sValue, iInternalDataType, sInternalDataFormat, sInternalLocale, bCharRef, sCharsetName);
  }



  /**
   * Helper function to convert a XML date/time value to the internal format <tt>yyyyMMddHHmmssS</tt>.
   * Boolean values are normalized to "true" or "false".
   *
   * @param sValue   the original value (ASCII)
   * @param iInternalDataType   the internal XML data type of this element
   * @param sInternalDataFormat   the internal XML data format of this element
   * @return   reformatted ASCII value
   * @exception XMLException thrown if a date/time value cannot be parsed
   **/
  static String convertValueFromXml(String sValue, int iInternalDataType, String sInternalDataFormat) throws XMLException {
    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {

      if (sValue != null && sValue.length() > 0) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        Date myDate;

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATETIME) {

          // With no format, three patterns are tried in this order and the first that parses wins.
          // Parsing from ParsePosition(0) needs only a matching prefix, so any trailing text is
          // ignored.
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "yyyy-MM-dd'T'HH:mm:ss";
            simpleDateFormat.applyPattern(sInternalDataFormat);
            myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
            if (myDate == null) {
              sInternalDataFormat = "yyyy-MM-dd HH:mm:ss";
              simpleDateFormat.applyPattern(sInternalDataFormat);
              myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
              if (myDate == null) {
                sInternalDataFormat = "HH:mm:ss";
                simpleDateFormat.applyPattern(sInternalDataFormat);
                myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
              }
            }
          } else {
            simpleDateFormat.applyPattern(sInternalDataFormat);
            myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));

            if (myDate == null) {
              // A trailing 'Z' in the pattern expects a numeric zone offset. If the first parse
              // failed and the value ends in N, A, Z, Y or M, that letter is replaced by the
              // offset shown before the retry. Any other last letter leaves the value unchanged.
              if (sInternalDataFormat.endsWith("Z")) {

                // replace a trailing zone letter by a numeric offset
                int sValueLen = sValue.length();
                char lastChar = sValue.charAt(sValueLen - 1);
                switch (lastChar) {
                  case 'N' :
                    sValue = sValue.substring(0, sValueLen - 1) + "+0100";
                    break;
                  case 'A' :
                    sValue = sValue.substring(0, sValueLen - 1) + "-0100";
                    break;
                  case 'Z' :
                    sValue = sValue.substring(0, sValueLen - 1) + "+0000";
                    break;
                  case 'Y' :
                    sValue = sValue.substring(0, sValueLen - 1) + "+1200";
                    break;
                  case 'M' :
                    sValue = sValue.substring(0, sValueLen - 1) + "-1200";
                    break;
                }
              }
            }
            // The parse runs again even when the first attempt succeeded. An unchanged value gives
            // the same result in that case.
            myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
          }

          if (myDate == null) {
            throw new XMLException(89);
          }

          // Every date, date/time and time value is stored in the single internal form
          // yyyyMMddHHmmssS, whatever pattern was used to parse it.
          simpleDateFormat.applyPattern("yyyyMMddHHmmssS");
          sValue = simpleDateFormat.format(myDate);
        } else {

          if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATE) {

            if (sInternalDataFormat == null) {
              sInternalDataFormat = "yyyy-MM-dd";
            }
            simpleDateFormat.applyPattern(sInternalDataFormat);
            myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));

            if (myDate == null) {
              throw new XMLException(89);
            }

            simpleDateFormat.applyPattern("yyyyMMddHHmmssS");
            sValue = simpleDateFormat.format(myDate);
          } else {

            if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_TIME) {
              myDate = null;

              if (sInternalDataFormat == null) {
                sInternalDataFormat = "HH:mm:ss";
                simpleDateFormat.applyPattern(sInternalDataFormat);
                myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
                if (myDate == null) {
                  // Both full date/time forms are tried in order, and the first that parses wins.
                  sInternalDataFormat = "yyyy-MM-dd'T'HH:mm:ss";
                  simpleDateFormat.applyPattern(sInternalDataFormat);
                  myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));

                  if (myDate == null) {
                    sInternalDataFormat = "yyyy-MM-dd HH:mm:ss";
                    simpleDateFormat.applyPattern(sInternalDataFormat);
                    myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
                  }

                }

              } else {
                simpleDateFormat.applyPattern(sInternalDataFormat);
                myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
              }

              if (myDate == null) {
                throw new XMLException(89);
              }

              simpleDateFormat.applyPattern("yyyyMMddHHmmssS");
              sValue = simpleDateFormat.format(myDate);
            }
          }
        }
      } else {
        // An empty or null date value becomes null here, while the conversion to XML turns it into
        // "".
        sValue = null;
      }
    } else {
      if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_BOOLEAN) {

        if (sValue != null && sValue.length() > 0) {

          // Only "true"/"1" and "false"/"0" are normalized, ignoring case. Any other boolean text
          // passes through unchanged.
          if (sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("1")) {
            sValue = "true";
          } else {

            if (sValue.equalsIgnoreCase("false") || sValue.equalsIgnoreCase("0")) {
              sValue = "false";
            }
          }
        } else {
          // A missing or empty boolean value counts as false.
          sValue = "false";
        }
      }
    }

    return sValue;
  }



  /**
   * Helper function to check whether the value of the element is a null value
   * and whether this null value has to be suppressed.
   *
   * @param xmlValueElement the xml member
   * @return true if the value is a null value to be suppressed
   **/
  static boolean isNullValue(XMLValueElement xmlValueElement) {

    boolean bNullValue = false;

    // Null detection only runs when suppression is switched on for the type. Otherwise the value
    // is never reported as null.
    if (xmlValueElement.getType().getNullValueSuppression() != 0) {
      XMLTypeElement xmlTypeElement = xmlValueElement.getType();
      int iInternalDT = xmlTypeElement.getInternalDataType();
      String sNullValue = xmlTypeElement.getNullValue();
      String sValue = xmlValueElement.getOriginalValue();
      bNullValue = isNullValue(iInternalDT, sValue, sNullValue, xmlTypeElement.getInternalDataFormat());
    }

    return bNullValue;
  }
  /**
   * Helper function to check whether the value of the attribute is a null value
   * and whether this null value has to be suppressed.
   *
   * @param valueAttribute the xml attribute value
   * @return true if the value is a null value to be suppressed
   **/
  static boolean isNullValue(AttributeValue valueAttribute) {

    boolean bNullValue = false;

    Attribute typeAttribute = valueAttribute.getType();

    // Only optional attributes can be suppressed. A required attribute is always written.
    if (!typeAttribute.isRequired()) {
      String sValue = valueAttribute.getValue();
      int iInternalDT = typeAttribute.getInternalDataType();
      String sNullValue = typeAttribute.getNullValue();
      bNullValue = isNullValue(iInternalDT, sValue, sNullValue, typeAttribute.getInternalDataFormat());
    }

    return bNullValue;
  }


  static boolean isNullValue(int iInternalDT, String sValue, String sNullValue, String format) {

    boolean bNullValue = false;

    // A null value always counts as a null value, whatever the type.
    if (sValue == null)
      bNullValue = true;
    else {
      // An empty configured null value falls back to the per-type default, so iInternalDT must be
      // a valid index into NULLVALUES.
      if (sNullValue == null || sNullValue.length() == 0)
        sNullValue = XMLRuntimeConstants.NULLVALUES[iInternalDT];
      if (iInternalDT == XMLRuntimeConstants.INTERNAL_DT_STRING) {
        if (sValue.equals(sNullValue))/*
        * sValue with trailing or leading spaces is no null value
        */{
          bNullValue = true;
        }
      } else {
        // For every type except 0, text made only of whitespace counts as null.
        if (sValue.trim().length() == 0)/*
         * a string consisting only of spaces is always a NULL value
         */{
          bNullValue = true;
        } else {

          switch (iInternalDT) {
            case XMLRuntimeConstants.INTERNAL_DT_INTEGER :
              // The comparison is numeric, so "007" matches a null value of "7".
              if (Integer.parseInt(sValue) == Integer.parseInt(sNullValue))
                bNullValue = true;
              break;
            case XMLRuntimeConstants.INTERNAL_DT_FLOAT :
            case XMLRuntimeConstants.INTERNAL_DT_NUMBER :
              try {
                // The comparison is numeric, so "1.0" matches "1". If either side does not parse,
                // only a lone "." with optional blanks counts as null.
                if (Double.parseDouble(sValue) == Double.parseDouble(sNullValue))
                  bNullValue = true;
              } catch (NumberFormatException nfe) {
                if (sValue.trim().equals("."))
                  bNullValue = true;
              }
              break;
            case XMLRuntimeConstants.INTERNAL_DT_DATE :
              // The value is first brought into the null-value representation for its format, and
              // only then compared as text.
              String convertedValue = XMLRuntimeConstants.convertNullValue(sValue, iInternalDT, format);
              if (convertedValue.equals(sNullValue))
                bNullValue = true;
              break;
            case XMLRuntimeConstants.INTERNAL_DT_DATETIME :
            case XMLRuntimeConstants.INTERNAL_DT_TIME :
              convertedValue = XMLRuntimeConstants.convertNullValue(sValue, iInternalDT, format);
              if (convertedValue.equals(sNullValue))
                bNullValue = true;
              break;
            case XMLRuntimeConstants.INTERNAL_DT_BOOLEAN :
              if (sValue.equals(sNullValue))
                bNullValue = true;
              break;
            case XMLRuntimeConstants.INTERNAL_DT_BINARY :
              if (sValue.equals(sNullValue))
                bNullValue = true;
            default :
          }
        }
      }
    }

    return bNullValue;
  }




  /**
   * Helper function to check whether the value of the element is a null value,
   * regardless of the null value suppression setting.
   *
   * @param xmlValueElement the xml member
   * @return true if the value is a null value
   **/
  static boolean isNullValue2(XMLValueElement xmlValueElement) {

    // This is the same check as isNullValue(XMLValueElement), but without the suppression setting.
    boolean bNullValue = false;

    XMLTypeElement xmlTypeElement = xmlValueElement.getType();
    int iInternalDT = xmlTypeElement.getInternalDataType();
    String sNullValue = xmlTypeElement.getNullValue();
    String sValue = xmlValueElement.getOriginalValue();
    bNullValue = isNullValue(iInternalDT, sValue, sNullValue, xmlTypeElement.getInternalDataFormat());

    return bNullValue;
  }

  /**
   * Helper function to check whether the text of {@code omElement} is a null value
   * of the given type.
   *
   * @param xmlTypeElement the type of the xml member
   * @param omElement the element holding the value
   * @return true if the value is a null value
   **/
  static boolean isNullValue3(XMLTypeElement xmlTypeElement, OMElement omElement) {

    boolean bNullValue = false;
    int iInternalDT = xmlTypeElement.getInternalDataType();
    String sNullValue = xmlTypeElement.getNullValue();
    String sValue = omElement.getText();
    bNullValue = isNullValue(iInternalDT, sValue, sNullValue, xmlTypeElement.getInternalDataFormat());
    return bNullValue;
  }

  static boolean isNullValue3(Attribute attribute, OMAttribute omAttribute) {

    boolean bNullValue = false;
    int iInternalDT = attribute.getInternalDataType();
    String sNullValue = attribute.getNullValue();
    String sValue = omAttribute.getAttributeValue();
    bNullValue = isNullValue(iInternalDT, sValue, sNullValue, attribute.getInternalDataFormat());
    return bNullValue;
  }

  /**
   * Unifies a given library and program name: both are joined by '_', special characters
   * are replaced and the result is upper-cased.
   *
   * @param library
   * @param program
   * @return unified name
   */
  static String unifiedName(String library, String program) {
    // Locale.US keeps the upper-casing independent of the default locale. A null library or
    // program is appended as the text "null".
    String sId =
        XMLRuntimeConstants.replaceSpecialChars(new StringBuilder().append(library).append('_').append(program)
            .toString()).toUpperCase(Locale.US);
    return sId;
  }



  /**
   * Only date, date/time and time values are reformatted. Other types keep their original value
   * and get no escaping.
   */
  static String formatValueToXml(XMLValueElement element) {
    String result = element.getOriginalValue();
    XMLTypeElement type = element.getType();
    int iInternalDataType = type.getInternalDataType();

    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      result =
          formatValueToXml(result, iInternalDataType, type.getInternalDataFormat(), type.getInternalLocale());
    }
    return result;

  }

  static String formatValueToXml(XMLTypeElement type, String result) {
    int iInternalDataType = type.getInternalDataType();

    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      result =
          formatValueToXml(result, iInternalDataType, type.getInternalDataFormat(), type.getInternalLocale());
    }
    return result;

  }

  static String formatValueToXml(AttributeValue attribute) {
    String result = attribute.getValue();
    Attribute type = attribute.getType();
    int iInternalDataType = type.getInternalDataType();

    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      result =
          formatValueToXml(result, iInternalDataType, type.getInternalDataFormat(), type.getInternalLocale());
    }
    return result;

  }

  static String formatValueToXml(Attribute type, String result) {
    int iInternalDataType = type.getInternalDataType();

    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      result =
          formatValueToXml(result, iInternalDataType, type.getInternalDataFormat(), type.getInternalLocale());
    }
    return result;

  }

  /**
   * Helper function to convert an internal date/time value to the XML data format of the element.
   *
   * @param sValue the internal value
   * @param iInternalDataType the internal XML data type
   * @param sInternalDataFormat the XML data format, or null for the default format
   * @param sInternalLocale the locale used for formatting
   * @return the formatted value
   */
  private static String formatValueToXml(String sValue, int iInternalDataType,
      String sInternalDataFormat, String sInternalLocale) {
    // This does the same date reformatting as convertValueToXml, but without masking markup
    // characters.
    Locale locale;
    if (iInternalDataType >= XMLRuntimeConstants.INTERNAL_DT_DATE
        && iInternalDataType <= XMLRuntimeConstants.INTERNAL_DT_TIME) {
      locale = LocaleUtils.getLocaleFromString(sInternalLocale);
      if (locale == null) {
        locale = Locale.getDefault();
      }

      if (sValue != null && sValue.length() > 0) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        Date myDate;

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATETIME) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "yyyy-MM-dd'T'HH:mm:ss";
          }

          simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);

          myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);

          sValue = simpleDateFormat.format(myDate);
        }

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_DATE) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "yyyy-MM-dd";
          }
          simpleDateFormat = new SimpleDateFormat("yyyyMMdd", locale);

          myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);
          sValue = simpleDateFormat.format(myDate);

        }

        if (iInternalDataType == XMLRuntimeConstants.INTERNAL_DT_TIME) {
          if (sInternalDataFormat == null) {
            sInternalDataFormat = "HH:mm:ss";
          }
          simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);

          myDate = simpleDateFormat.parse(sValue, new ParsePosition(0));
          simpleDateFormat = new SimpleDateFormat(sInternalDataFormat, locale);

          sValue = simpleDateFormat.format(myDate);

        }
      } else {
        sValue = "";
      }

    }

    return sValue;
  }




  /**
   * Removes the surrounding quotes (' or ") from the given String
   *
   * @param in
   *          the String from which the quotes should get removed.
   * @return the given String without the surrounding quotes.
   */
  static String removeQuotes(String in) {
    // Null or empty input returns null.
    String result = null;
    if (in != null && in.length() > 0) {
      char firstChar = in.charAt(0);
      // Only the first character is tested, and the last character is always dropped. "'abc'"
      // gives "abc", and a lone quote gives "".
      if (firstChar == '\'' || firstChar == '"') {
        result = in.substring(1, in.length() - 1);
      } else {
        result = in;
      }
    }
    return result;
  }



  static String transformValue(String value, boolean preserveSpaces) {
    char c;
    int len;
    if (preserveSpaces) {
      len = value.length();
      StringBuffer stringBuffer = new StringBuffer();

      for (int i = 0; i < len; i++) {
        c = value.charAt(i);
        // With spaces preserved, "a\tb\r\n" becomes "a b\n". CR and other control characters are
        // removed, and nothing is trimmed.
        if (c < 0x20) { /* remove all control characters except newline; TAB becomes a blank */
          if (c == 0x9) {
            stringBuffer.append(' ');
          } else if (c == 0xA) {
            stringBuffer.append(c);
          }
        } else {
          stringBuffer.append(c);
        }
      }
      return stringBuffer.toString();
    } else {
      len = value.length();
      StringBuffer stringBuffer = new StringBuffer();

      for (int i = 0; i < len; i++) {
        c = value.charAt(i);
        // Without preserving spaces, TAB is removed as well and the result is trimmed. The same
        // input "a\tb\r\n" gives "ab", because trim also drops the trailing newline.
        if (c < 0x20) {/* remove all control characters except newline */
          if (c == 0xA) {
            stringBuffer.append(c);
          }
        } else {
          stringBuffer.append(c);
        }
      }
      return stringBuffer.toString().trim();
    }
  }

  /**
   * Checks whether a string is null or consists only of BLANKS.
   *
   * @param s
   * @return true if the string is null or only consists of blanks
   */
  public static final boolean isEmptyOrNullString(String s) {
    boolean isEmpty = true;
    if (s != null) {
      int size = s.length();

      // Only the BLANK character counts, so a string containing a tab is not empty. An empty
      // string is reported as empty.
      for (int i = 0; i < size; i++)
        if (s.charAt(i) != BLANK) {
          isEmpty = false;
          break;
        }
    }
    return isEmpty;
  }





  public static boolean getBoolean(final String value) {
    boolean result = false;
    // The check ignores case. Null and any unlisted text give false.
    if ((value != null) &&
        ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value) ||
            "enable".equalsIgnoreCase(value))) {
      result = true;
    }
    return result;
  }

  /**
   * Replaces any environment variables which are formatted as %NNN% on Windows, or as ${NNN}, $(NNN)
   * or $NNN (terminated by '/' or the end of the string) elsewhere, where 'NNN' is the name of the variable.
   * <p>
   * Variables that cannot be resolved are kept as they are.
   *
   * @param filepath
   *          the original string which contains the variable(s).
   * @return the string with the resolved variables replaced by their values.
   */
  public static String replaceEnvvars(String filepath) {
    StringBuilder target = new StringBuilder();
    if (filepath != null) {
      String nameEnvVar = null;
      char startChar;
      if (isWindows) {
        startChar = '%';
      } else {
        startChar = '$';
      }
      int start = 0;
      int index = filepath.indexOf(startChar, start);
      // A string without the start character is returned as the same instance.
      if (index <= -1) {
        return filepath;
      }
      int end = 0;
      int endOffset = 0;
      // Each pass copies the literal text before the next start character, then either the
      // resolved value or the unchanged reference. Scanning resumes at start.
      for (; index != -1; index = filepath.indexOf(startChar, start)) {
        target.append(filepath.substring(start, index));
        int offset = 0;
        endOffset = 0;
        end = -1;
        if (isWindows) {
          end = filepath.indexOf(startChar, index + 1);
        } else if (filepath.length() > index + 1) {
          if (filepath.charAt(index + 1) == '(') {
            end = filepath.indexOf(')', index + 1);
            offset = 1;
          } else if (filepath.charAt(index + 1) == '{') {
            end = filepath.indexOf('}', index + 1);
            offset = 1;
          } else {
            // $NNN ends before the next '/' or at the end of the string
            end = filepath.indexOf('/', index + 1);
            // With endOffset -1 the terminating '/' is not consumed, so it is copied as literal
            // text later. For "$HOME/x" with HOME set to "/h": end is 5, the name is "HOME",
            // scanning resumes at 5, and the result is "/h/x".
            endOffset = -1;
            if (end == -1) {
              end = filepath.length();
            }
          }
        }
        // End stays -1 on Windows when there is no closing '%'. It also stays -1 elsewhere when
        // '$' is the last character, or when a "$(" or "${" is never closed.
        if (end > -1) {
          nameEnvVar = filepath.substring(index + 1 + offset, end);
          String replaceString = getEnvironmentVariableValue(nameEnvVar);
          if (replaceString == null) {
            // An unresolved reference is copied including its closing ')', '}' or '%'. The bare
            // $NNN form stops before the '/'.
            target.append(filepath.substring(index, end + 1 + endOffset));
          } else {
            target.append(replaceString);
          }
        } else {
          // unterminated variable reference: keep the rest unchanged
          target.append(filepath.substring(index));
          return target.toString();
        }
        // Start moves past the closing character. For the bare form it lands on the '/', or on the
        // string length.
        start = end + 1 + endOffset;
      }
      // This copies any text after the last reference. When the bare form ran to the end of the
      // string, end + 1 + endOffset equals the length, so nothing is appended.
      if (end + 1 + endOffset < filepath.length()) {
        target.append(filepath.substring(end + 1 + endOffset));
      }
    }
    return target.toString();
  }

  public static String getEnvironmentVariableValue(String name) {
    // An environment variable takes precedence over a system property of the same name.
    String value = System.getenv(name);
    if (value == null) {
      value = System.getProperty(name);
    }
    if (value != null) {
      // Backslashes become '/' so that the substituted values fit into '/'-separated paths.
      value = value.replace('\\', '/');
    }
    if (XMLRuntimeTrace.bTraceOn)
      Trace.checkpoint(Trace.CP2, 5,
          57, 122, "Replacing variable (" + name + "): " + value);
    return value;
  }
}
