/*
 * Normalises one XML text value using a numeric data type, an optional SimpleDateFormat pattern
 * and a locale, all held by a MapRule. For types 4 to 6, convertXmlValue parses the value as a
 * date, using either the configured pattern or built-in fallback patterns, and writes it out again
 * in the fixed form yyyyMMddHHmmssS; an empty or null value becomes null. Type 7 reduces the value
 * to the literal "true" or "false". Every other type is returned untouched, and a value that
 * cannot be converted raises XMLException.
 */
package com.zallador.entirex.xml.rt;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class MapRule
{
    /**
     * Selects the branch in convertXmlValue: 4, 5 and 6 are date conversions, 7 is boolean,
     * anything else passes through.
     */
    int     dataType  = 0;
    /**
     * Null means use built-in patterns; convertXmlValue then stores the last default it tried
     * here, so later calls on the same rule skip the fallback chain and parse with that one
     * pattern.
     */
    String dataFormat     = null;
    Locale locale = Locale.getDefault();
    MapRule (int datatype, String dataformat, String localeName)
    {
        super();
        dataType  = datatype;
        dataFormat    = dataformat;
        // A name that yields no locale falls back to the JVM default; the locale applies to both
        // input parsing and output formatting.
        locale = LocaleUtils.getLocaleFromString(localeName);
        if (locale == null) {
            locale = Locale.getDefault();
        }
    }

    // convert sValue XML date format to middleware format yyyyMMddHHmmssS
    String convertXmlValue(String sValue)
    throws XMLException
    {
        if (dataType >= 4 && dataType <= 6) {
            // Empty and null date values are mapped to null rather than rejected.
            if (sValue == null || sValue.length() <= 0) {
                sValue = null;
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                Date myDate     = null;
                if (dataType == 5) {
                    if (dataFormat == null) {
                        dataFormat = "yyyy-MM-dd'T'HH:mm:ss";
                        simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                        // Parsing with a ParsePosition returns null on failure instead of
                        // throwing, which drives the fallback chain; it also accepts input whose
                        // leading part matches and ignores trailing text.
                        myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                        if (myDate == null) {
                            dataFormat = "yyyy-MM-dd HH:mm:ss";
                            simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                            myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                            if (myDate == null) {
                                // A time-only match yields a Date whose day fields take
                                // SimpleDateFormat's defaults.
                                dataFormat = "HH:mm:ss";
                                simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                                myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                            }
                        }
                    } else {
                        simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                        myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                        // When both the pattern and the value end in Z, the trailing Z is replaced
                        // by "+0000" so that a Z zone pattern, which expects a numeric offset, can
                        // read it.
                        if (((myDate) == null) && (dataFormat.endsWith("Z")) && (sValue.endsWith("Z"))) {
                            int sValueLen = sValue.length();
                            char lastChar = sValue.charAt(sValueLen - 1);
                            switch (lastChar) {
                                case 'Z': sValue = sValue.substring(0, sValueLen - 1) + "+0000"; break;
                                case 'A': sValue = sValue.substring(0, sValueLen - 1) + "-0100"; break;
                                case 'M': sValue = sValue.substring(0, sValueLen - 1) + "-1200"; break;
                                case 'N': sValue = sValue.substring(0, sValueLen - 1) + "+0100"; break;
                                case 'Y': sValue = sValue.substring(0, sValueLen - 1) + "+1200"; break;
                                default   : break;
                            }
                        }
                        // Parses again with the possibly rewritten value; when the first parse
                        // succeeded this repeats the same result.
                        myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));

                    }
                    // All three date types report a failed parse with the same XMLException code
                    // 89.
                    if (myDate == null) {
                        throw new XMLException(89);
                    }
                    // S prints milliseconds without padding, so a date-only value formats as eight
                    // date digits, then 000000, then a single 0.
                    simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);
                    sValue = simpleDateFormat.format(myDate);
                } else if (dataType == 4) {
                    if (dataFormat == null) {
                        dataFormat = "yyyy-MM-dd";
                    }
                    simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                    myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                    if (myDate == null) {
                        throw new XMLException(89);
                    }
                    simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);
                    sValue = simpleDateFormat.format(myDate);
                }
                else if (dataType == 6) {
                    // Without a configured pattern, only the T-separated and space-separated
                    // date-time forms are tried, in that order.
                    if (dataFormat == null) {
                        dataFormat = "HH:mm:ss";
                        dataFormat = "yyyy-MM-dd'T'HH:mm:ss";
                        simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                        myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                        if (myDate == null) {
                            dataFormat = "yyyy-MM-dd HH:mm:ss";
                            simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                            myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                        }
                    } else {
                        simpleDateFormat = new SimpleDateFormat(dataFormat, locale);
                        myDate   = simpleDateFormat.parse(sValue, new ParsePosition(0));
                    }
                    if (myDate == null) {
                        throw new XMLException(89);
                    }
                    simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssS", locale);
                    sValue = simpleDateFormat.format(myDate);
                }
            }
        } 
        else if (dataType == 7) {
            // A missing boolean value defaults to "false" instead of failing.
            if (sValue == null || sValue.length() <= 0) {
                sValue = "false";
            } else {
                // Matching ignores case, so "TRUE" and "1" both give "true"; anything other than
                // true/false/1/0 raises code 88.
                if (sValue.equalsIgnoreCase("true") || "1".equalsIgnoreCase(sValue)) {
                    sValue = "true";
                } else if (sValue.equalsIgnoreCase("false") || "0".equalsIgnoreCase(sValue)) {
                    sValue = "false";
                } else {
                    throw new XMLException(88);
                }
            }
        }
        // Types outside 4 to 7 reach this point unchanged, including null.
        return sValue;
    }
    
    @Override
    public String toString()
    {
        // The locale is not part of this text.
        return "type=" + dataType + "  format=" + dataFormat;
    }

}
