package com.zallador.entirex.brokerlog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/** Miscellaneous static methods */
class Misc {

    private static final String CP_EBCDIC = "cp037";
    private static final String CP_ASCII = "US-ASCII";
    /**
     * Cache of converted PUIDs; it grows with every distinct PUID until init clears it.
     */
    private static Map<String,String> nicePuids = new HashMap<>();

    /** Initialize common data */
    static void init() {
        nicePuids.clear();
    } //init

    /** value=..., return "..." or search for key+value. */
    static String find(String value, String key, boolean tolower) {
        if (value == null) return "";
        int index = value.indexOf(key);
        if (index < 0) return "";
        index += key.length();
        int commaIndex = value.indexOf(',',index);
        String s;
        if (commaIndex < 0) {
            // With no comma the value runs to the end of the string; a key at the very end gives
            // "".
            if (index >= value.length()) return "";
            s = value.substring(index,value.length());
        } else {
            s = value.substring(index,commaIndex);
        }
        if (s.isEmpty()) return s;
        // remove trailing )
        if (s.charAt(s.length()-1) == ')') s = s.substring(0,s.length()-1);
        return tolower ? s.trim().toLowerCase() : s.trim();
    } //find

    /** Search in valueRpl or valueReq of the given entry. */
    static String find(Entry entry, String key, boolean tolower) {
        String value = find(entry.valueRpl, key, tolower);
        if (!value.isEmpty()) return value;
        return find(entry.valueReq, key, tolower);
    } //find

    /** Translate the puid value to a shorter more readable form */
    static String nicePuid(String puid, boolean ebcdic) {
        String o = nicePuids.get(puid);
        if (o != null) return o;
        String s = nicePuid2(puid, ebcdic);
        nicePuids.put(puid, s);
        return s;
    } //nicePuid

    /** Translate the puid value to a shorter more readable form */
    private static String nicePuid2(String puid, boolean ebcdic) {
        // A PUID made only of '0' characters, including an empty one, maps to "0", which getUser
        // treats as missing.
        if (checkNulls(puid)) return "0";
        // Only 56 hex digits (28 bytes) are converted; any other length is returned unchanged.
        if (puid.length() != 56) return puid;
        String codepage1;
        String codepage2;
        if (ebcdic) {
            codepage1 = CP_EBCDIC;
            codepage2 = CP_ASCII;
        } else {
            codepage1 = CP_ASCII;
            codepage2 = CP_EBCDIC;
        }
        byte[] bytes = stringToBytes(puid);
        try {
            String s = new String(bytes, codepage1);
            // Dashes at characters 8 and 9 mark a form that is kept as decoded if every byte is
            // readable, otherwise rebuilt as three 8-byte fields at offsets 0, 10 and 20.
            if (s.substring(8,10).equals("--")) {
                if (!isAlpha(bytes, codepage1)) {
                    // puid string has ----: convert hex it to alpha
                    s = alphaOrHex(bytes, 0, puid, 8, codepage1, codepage2);
                    s += "--";
                    s += alphaOrHex(bytes, 10, puid, 8, codepage1, codepage2);
                    s += "--";
                    s += alphaOrHex(bytes, 20, puid, 8, codepage1, codepage2);
                }
                return s.trim();
            }
            if (s.startsWith("----")) {
                // puid string has ----------: convert to short form
                s = alphaOrHex(bytes, 4, puid, 8, codepage1, codepage2);
                s += "--";
                s += alphaOrHex(bytes, 16, puid, 4, codepage1, codepage2);
                s += "--";
                s += alphaOrHex(bytes, 20, puid, 4, codepage1, codepage2);
                s += "--";
                s += alphaOrHex(bytes, 24, puid, 4, codepage1, codepage2);
                return s.trim();
            }
            if (s.charAt(7) == '-' && s.charAt(14) == '-') return s;
            // assume first user field starts with a decimal number
            s = puid.substring(0,16);
            s += '-';
            s += alphaOrHex(bytes, 8, puid, 8, codepage1, codepage2);
            s += '-';
            s += alphaOrHex(bytes, 16, puid, 4, codepage1, codepage2);
            s += '-';
            s += alphaOrHex(bytes, 20, puid, 8, codepage1, codepage2);
            return s;
        } catch (UnsupportedEncodingException e) {
            Error.error(Error.ERROR_MESSAGE, e.toString(), 0);
            // Decodes with the platform default charset once the named code page cannot be used.
            return new String(bytes).replace(',',' ').trim();
        }
    } //nicePuid2

    /** Check if puid includes only nulls */
    static boolean checkNulls(String puid) {
        for (int i=0; i<puid.length(); i++) {
            if (puid.charAt(i) != '0') return false;
        }
        return true;
    } //checkNulls

    /** Convert the given string in hexadecimal notation into a byte array */
    static byte[] stringToBytes(String value) {
        if (value == null || value.isEmpty()) return null;
        // hexadecimal string length must be even
        final int len = value.length()/2;
        StringBuilder b = new StringBuilder(3);
        b.append('#');
        byte[] bytes = new byte[len];
        for (int i=0; i<len; i++) {
            // throw NumberFormatException for invalid strings
            b.append(value.charAt(i*2));
            b.append(value.charAt(i*2+1));
            // The '#' prefix makes Integer.decode read the two digits as hex, so "FF" gives 255,
            // which is stored as -1.
            int v = Integer.decode(b.toString());
            if (v <= Byte.MAX_VALUE) {
                bytes[i] = (byte) (v);
            } else {
                bytes[i] = (byte) (v-256);
            }
            b.setLength(1);
        }
        return bytes;
    } //stringToBytes

    /** If value is null, or has one character, or all characters are the same,
     * return true if it starts with 0x00 or 0x40 or 0x20, else return false.
     */
    static boolean nullOrBlanks(byte[] value) {
        if (value == null || value.length < 1) return true;
        byte b = value[0];
        // 0, 64 and 32 are the byte values of NUL, the EBCDIC blank and the ASCII blank.
        if (b != 0 && b != 64 && b != 32) return false;
        for (int i=1; i<value.length; i++) {
            if (value[i] != b) return false;
        }
        return true;
    } //nullOrBlanks

    /** Check if all bytes are readable characters in the given codepage */
    static boolean isAlpha(byte[] b, String codepage) throws UnsupportedEncodingException {
        for (int i=0; i<b.length; i++) {
            if (!isAlpha(b[i], codepage)) return false;
        }
        return true;
    } //isAlpha

    /** Check if the byte is a blank, letter, digit, '-' or '#' in the given codepage */
    static boolean isAlpha(byte b, String codepage) throws UnsupportedEncodingException {
        byte[] ba = new byte[1];
        ba[0] = b;
        String s = new String(ba,codepage);
        char c = s.charAt(0);
        return
        c == ' ' || Character.isLetterOrDigit(c) || c == '-' || c == '#';
    } //isAlpha

    /** Try codepage 1 and codepage 2 and check if the full string can
     * be converted to alpha or numeric strings using the given codepages.
     * Return the hexadecimal part of the puid if neither can be converted.
     * @return non-null
     */
    static String alphaOrHex(byte[] bytes, int index, String puid, int len, String codepage1, String codepage2) throws UnsupportedEncodingException
    {
        boolean useCodepage1 = true;
        for (int i=index; i<index+len; i++) {
            if (!isAlpha(bytes[i], codepage1)) {
                useCodepage1 = false;
                break;
            }
        }
        if (useCodepage1) {
            // Fields are trimmed, so padding blanks in either code page disappear.
            return new String(bytes, index, len, codepage1).trim();
        } else {
            for (int i=index; i<index+len; i++) {
                if (!isAlpha(bytes[i], codepage2))
                    return puid.substring(index*2,(index+len)*2);
            }
            return new String(bytes, index, len, codepage2).trim();
        }
    } //alphaOrHex

    /** Get the service key from the given entry:
     * value "SERVICE=CALC", or "SC=/SN=/SV=" joined into a "/" string separated service key,
     * or "TOP=CALC/BROKERID-1/CLASS/SERVER/1" Selftest value.
     * @return non-null
     */
    static String findService(Entry entry, boolean tolower) {
        String s = find(entry, "SERVICE=", tolower);
        if (!s.isEmpty()) return s;
        s = find(entry, "SC=", tolower);
        // Without SC= the selftest TOP= value is used; SN= and SV= are only read when SC= is
        // present.
        if (s.isEmpty()) return find(entry, "TOP=", tolower);
        StringBuilder sb = new StringBuilder(s);
        sb.append('/');
        sb.append(find(entry, "SN=", tolower));
        sb.append('/');
        sb.append(find(entry, "SV=", tolower));
        return sb.toString();
    } //findService

    /** Get the conversation id from the given entry: return "CID=..." or "PUBLID=..." if empty */
    static String findConvid(Entry entry) {
        String convId = find(entry, "CID=", false);
        if (convId.isEmpty()) convId = find(entry, "PUBLID=", false);
        return convId;
    } //findConvid

    /** Get the service key from the given entry:
     * name "CALC" or "CALC/v1" or "CALC/BROKERID-1/CLASS/SERVER/1"
     * @return non-null
     */
    static String findService(Entry entry) {
        return findService(entry, true);
    } //findService

    /** time1 = "hh:mm:ss" */
    static String diff(String time1, String time2) {
        // Times are "hh:mm:ss" with an optional ".mmm"; time2 is taken as the later one.
        if (time1 == null || time1.isEmpty() || time2 == null || time2.isEmpty()) return "";
        try {
            int h1 = Integer.parseInt(time1.substring(0,2));
            int h2 = Integer.parseInt(time2.substring(0,2));
            int m1 = Integer.parseInt(time1.substring(3,5));
            int m2 = Integer.parseInt(time2.substring(3,5));
            int s1 = Integer.parseInt(time1.substring(6,8));
            int s2 = Integer.parseInt(time2.substring(6,8));
            int h = h2-h1;
            int m = m2-m1;
            int s = s2-s1;
            String millis = "";
            // Milliseconds are compared only when time1 has them; a shorter time2 then ends in
            // StringIndexOutOfBoundsException and gives "".
            if (time1.length() >= "hh:mm:ss.mmm".length()) {
                int mil1 = Integer.parseInt(time1.substring(9,12));
                int mil2 = Integer.parseInt(time2.substring(9,12));
                int mil = mil2-mil1;
                if (mil < 0) { s--; mil += 1000; }
                millis = "."+dig3(mil);
            }
            if (s < 0) { m--; s += 60; }
            if (m < 0) { h--; m += 60; }
            // A negative hour count means the interval crossed midnight; 23:59:50 to 00:00:10
            // gives "20".
            if (h < 0) { h += 24; }
            // Leading zero units are dropped: a one minute five second gap gives "01:05", not
            // "00:01:05".
            if (h > 0)
                return dig2(h)+":"+dig2(m)+":"+dig2(s)+millis;
            else
            if (m > 0)
                return dig2(m)+":"+dig2(s)+millis;
            else
                return dig2(s)+millis;
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    } //diff

    private static String dig2(int i) { return (i >= 0 && i < 10) ? "0"+i : Integer.toString(i); }
    private static String dig3(int i) { return (i >= 0 && i < 10) ? "00"+i : (i >= 0 && i < 100) ? "0"+i : Integer.toString(i); }

    /** Split the string at colons and remove all blanks from the parts */
    static String[] splitString(String ns) {
        String[] sa = null;
        if (ns != null) {
            StringTokenizer st = new StringTokenizer(ns,":");
            StringBuilder sb = new StringBuilder();
            sa = new String[st.countTokens()];
            for (int i=0; i<sa.length; i++) {
                String s = st.nextToken();
                sb.setLength(0);
                for (int j=0; j<s.length(); j++) {
                    // Only blanks are removed; tabs and other whitespace stay in the parts.
                    if (s.charAt(j) != ' ') sb.append(s.charAt(j));
                }
                sa[i] = sb.toString();
            }
        }
        return sa;
    } //splitString

 //class Misc
}
