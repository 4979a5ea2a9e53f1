package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Cursor over the value buffer of an RPC message. The add methods write a parameter at the
 * current index, the get methods read one from there; both move the index on.
 * <p>
 * Every value is text in the charset of the message:
 * <pre>
 * A n        n bytes, padded with blanks
 * AV, UV     length in bytes, comma, the bytes ("5,Hello")
 * B n, BV    length, comma, two hex digits per byte ("4,0AFF")
 * U n        length, comma, hex digits of the UTF-16 characters
 * I1/I2/I4   sign and 3, 5 or 10 digits ("+0000000042")
 * F4/F8      sign, digit, point, 6 or 15 digits, E, sign, 2 digits ("+4.200000E+01")
 * N/P b,a    sign and b+a digits, point implied ("-0012345" for -123.45 as N5.2)
 * D, T       YYYYMMDD and YYYYMMDDhhmmsst (tenth of a second), zeros for no date
 * L          X for true, blank for false
 * array      fixed arrays are their elements in turn; unbounded ones start with "count,"
 * </pre>
 */
public class Marshal {

    private static final String ZERO_DATE = "000000000000000";

    private final int rpcVersion;
    private ByteConstants encoding;
    private Charset charset;
    private byte[] buffer;
    private int index;
    /** The value buffer the get calls read, apart from the values the add calls write. */
    private byte[] input = new byte[0];
    private int inputIndex;

    /**
     * Creates a marshal for the default encoding and RPC version 2000.
     */
    public Marshal() {
        this(2000, ByteConstants.getInstance());
    }

    /**
     * Creates a marshal for the given RPC version and character encoding name.
     *
     * @param rpcVersion the RPC version of the message
     * @param encoding the name of the charset of the value buffer
     */
    public Marshal(int rpcVersion, String encoding) throws BrokerException {
        this(rpcVersion, ByteConstants.getInstance(encoding));
    }

    /**
     * Creates a marshal for the given RPC version and encoding constants.
     *
     * @param rpcVersion the RPC version of the message
     * @param constants the encoding constants of the value buffer
     */
    public Marshal(int rpcVersion, ByteConstants constants) {
        this.rpcVersion = rpcVersion;
        this.encoding = (constants == null) ? ByteConstants.getInstance() : constants;
        this.charset = this.encoding.getCharset();
        reset();
    }

    /**
     * Writes and reads the following values in the given encoding.
     */
    void setEncoding(ByteConstants constants) {
        encoding = constants;
        charset = constants.getCharset();
    }

    /**
     * Empties the buffer and sets the index to 0, ready for add calls.
     */
    public void reset() {
        buffer = new byte[256];
        index = 0;
    }

    /**
     * Uses the given buffer, starting at the given index, for the following get calls; the add
     * calls still write their own buffer (e.g. the reply to the request read).
     *
     * @param b the buffer
     * @param startIndex the index of the next value
     */
    public void setBuffer(byte[] b, int startIndex) {
        input = (b == null) ? new byte[0] : b;
        inputIndex = startIndex;
    }

    public int getIndex() {
        return inputIndex;
    }

    int getRPCVersion() {
        return rpcVersion;
    }

    /**
     * Skips the given number of bytes, e.g. a parameter the caller does not read.
     *
     * @param length the number of bytes
     */
    public void skipData(int length) {
        inputIndex += length;
    }

    /**
     * @return the bytes up to the current index, i.e. all values added since reset
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, index);
    }

    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(buffer, 0, index).slice();
    }

    // === writing =======================================================

    private void put(byte[] b, int off, int len) {
        if (index + len > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, index + len + 64));
        }
        System.arraycopy(b, off, buffer, index, len);
        index += len;
    }

    private void put(String text) {
        byte[] b = text.getBytes(charset);
        put(b, 0, b.length);
    }

    private void putLength(int length) {
        put(Integer.toString(length));
        put(new byte[] { encoding.comma }, 0, 1);
    }

    public void appendBytes(byte[] b) {
        if (b != null) {
            put(b, 0, b.length);
        }
    }

    public void appendBlanks(int length) {
        byte[] b = new byte[length];
        Arrays.fill(b, encoding.blank);
        put(b, 0, length);
    }

    public void appendString(String value, int length) {
        byte[] b = (value == null) ? new byte[0] : value.getBytes(charset);
        int n = Math.min(b.length, length);
        put(b, 0, n);
        appendBlanks(length - n);
    }

    public void addDataA(String value, int length) throws BrokerException {
        appendString(value, length);
    }

    public void addDataAV(String value) throws BrokerException {
        addDataAV(value, 0);
    }

    /**
     * @param value the text, null is sent as empty
     * @param maxLength the maximum length in bytes, 0 for no limit
     */
    public void addDataAV(String value, int maxLength) throws BrokerException {
        byte[] b = (value == null) ? new byte[0] : value.getBytes(charset);
        int n = (maxLength > 0) ? Math.min(b.length, maxLength) : b.length;
        putLength(n);
        put(b, 0, n);
    }

    private void putHex(byte[] b, int length) {
        byte[] hex = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            int v = (b != null && i < b.length) ? b[i] & 0xff : 0;
            hex[2 * i] = encoding.hexDigits[v >> 4];
            hex[2 * i + 1] = encoding.hexDigits[v & 0x0f];
        }
        putLength(hex.length);
        put(hex, 0, hex.length);
    }

    /**
     * Writes a fixed length binary value; a shorter value is filled up with zero bytes.
     */
    public void addDataB(byte[] value, int length) throws BrokerException {
        putHex(value, length);
    }

    public void addDataBV(byte[] value) throws BrokerException {
        putHex(value, (value == null) ? 0 : value.length);
    }

    public void addDataBV(byte[] value, int maxLength) throws BrokerException {
        int n = (value == null) ? 0 : value.length;
        putHex(value, (maxLength > 0) ? Math.min(n, maxLength) : n);
    }

    public void addDataU(String value, int length) throws BrokerException {
        StringBuilder sb = new StringBuilder((value == null) ? "" : value);
        sb.setLength(length);
        for (int i = 0; i < length; i++) {
            if (sb.charAt(i) == 0) {
                sb.setCharAt(i, ' ');
            }
        }
        putHex(sb.toString().getBytes(StandardCharsets.UTF_16BE), length * 2);
    }

    public void addDataUV(String value) throws BrokerException {
        addDataUV(value, 0);
    }

    public void addDataUV(String value, int maxLength) throws BrokerException {
        String s = (value == null) ? "" : value;
        if (maxLength > 0 && s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_16BE);
        putHex(b, b.length);
    }

    /**
     * Writes an integer of the given width, sign included: 4 for I1, 6 for I2, 11 for I4.
     */
    public void addDataI(String value, int width) throws BrokerException {
        long v = 0;
        if (value != null && !value.trim().isEmpty()) {
            String s = value.trim();
            v = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
        }
        put(signedDigits(BigDecimal.valueOf(v), width - 1, 0));
    }

    /**
     * Writes a float with the given number of digits after the point: 6 for F4, 15 for F8.
     */
    public void addDataF(String value, int digits) throws BrokerException {
        double v = 0;
        if (value != null && !value.trim().isEmpty()) {
            v = Double.parseDouble(value.trim());
        }
        String s = String.format(Locale.ROOT, "%." + digits + "E", v);
        put(s.startsWith("-") ? s : "+" + s);
    }

    /**
     * Writes a number with the given digits before and after the decimal point.
     */
    public void addDataN(BigDecimal value, int before, int after) throws BrokerException {
        put(signedDigits((value == null) ? BigDecimal.ZERO : value, before, after));
    }

    private static String signedDigits(BigDecimal value, int before, int after) {
        BigDecimal v = value.setScale(after, RoundingMode.HALF_UP);
        String digits = v.unscaledValue().abs().toString();
        if (digits.length() > before + after) {
            throw new NumberFormatException("Value " + value + " exceeds " + before + " digits before the point");
        }
        StringBuilder sb = new StringBuilder(before + after + 1);
        sb.append(v.signum() < 0 ? '-' : '+');
        for (int i = digits.length(); i < before + after; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /**
     * Writes a date (length 8) or a time (length 15). The text is a date as yyyy-MM-dd, a time as
     * yyyy-MM-ddTHH:mm:ss.S, or the digits themselves; null or blank sends no date.
     */
    public void addDataD(String value, int length) throws BrokerException {
        String digits = (value == null) ? "" : value.replaceAll("[^0-9]", "");
        if (digits.length() > length) {
            digits = digits.substring(0, length);
        }
        put(digits + ZERO_DATE.substring(0, length - digits.length()));
    }

    public void addDataD(Date value, int length) throws BrokerException {
        if (value == null) {
            addDataD((String) null, length);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(value);
            addDataD(String.format(Locale.ROOT, "%04d%02d%02d%02d%02d%02d%01d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) / 100), length);
        }
    }

    public void addDataD(LocalDate value) throws BrokerException {
        addDataD((value == null) ? null : value.toString(), 8);
    }

    public void addDataD(LocalDateTime value) throws BrokerException {
        addDataD((value == null) ? null : String.format(Locale.ROOT, "%04d%02d%02d%02d%02d%02d%01d",
                value.getYear(), value.getMonthValue(), value.getDayOfMonth(), value.getHour(),
                value.getMinute(), value.getSecond(), value.getNano() / 100000000), 15);
    }

    /**
     * Writes the number of elements of the following unbounded array.
     */
    public void addArrayIndex(int count) throws BrokerException {
        putLength(count);
    }

    // === reading =======================================================

    private String take(int length) throws BrokerException {
        if (length < 0 || inputIndex + length > input.length) {
            throw BrokerExceptionFactory.createBrokerException("Value buffer too short: " + length
                    + " bytes needed at offset " + inputIndex + " of " + input.length, "1001", "0010", null);
        }
        String s = new String(input, inputIndex, length, charset);
        inputIndex += length;
        return s;
    }

    private int takeLength() throws BrokerException {
        int length = 0;
        int start = inputIndex;
        while (inputIndex < input.length && input[inputIndex] != encoding.comma) {
            int d = input[inputIndex] - encoding.digit0;
            if (d < 0 || d > 9) {
                break;
            }
            length = length * 10 + d;
            inputIndex++;
        }
        if (inputIndex >= input.length || input[inputIndex] != encoding.comma || inputIndex == start) {
            throw BrokerExceptionFactory.createBrokerException("No length at offset " + start + " of the value buffer",
                    "1001", "0010", null);
        }
        inputIndex++;
        return length;
    }

    private byte[] takeHex(int hexLength, int length) throws BrokerException {
        String hex = take(hexLength);
        byte[] b = new byte[(length < 0) ? hexLength / 2 : length];
        for (int i = 0; i < b.length && 2 * i + 1 < hex.length(); i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public String getDataA(int length) throws BrokerException {
        return take(length);
    }

    public String getDataAV() throws BrokerException {
        return take(takeLength());
    }

    public byte[] getDataB(int length) throws BrokerException {
        return takeHex(takeLength(), length);
    }

    /**
     * Reads a binary value whose length prefix the caller has read already.
     *
     * @param length the length of the binary value
     * @param hexLength the number of hex digits at the index
     */
    public byte[] getDataB(int length, int hexLength) throws BrokerException {
        return takeHex(hexLength, length);
    }

    public byte[] getDataBV() throws BrokerException {
        return takeHex(takeLength(), -1);
    }

    /**
     * Reads a variable binary value whose length prefix the caller has read already.
     *
     * @param hexLength the number of hex digits at the index
     */
    public byte[] getDataBV(int hexLength) throws BrokerException {
        return takeHex(hexLength, -1);
    }

    public String getDataU(int length) throws BrokerException {
        return new String(takeHex(takeLength(), length * 2), StandardCharsets.UTF_16BE);
    }

    public String getDataUV() throws BrokerException {
        return new String(takeHex(takeLength(), -1), StandardCharsets.UTF_16BE);
    }

    private long takeInteger(int width) throws BrokerException {
        String s = take(width).trim();
        return s.isEmpty() ? 0 : Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
    }

    public byte getDataI1() throws BrokerException {
        return (byte) takeInteger(4);
    }

    public short getDataI2() throws BrokerException {
        return (short) takeInteger(6);
    }

    public int getDataI4() throws BrokerException {
        return (int) takeInteger(11);
    }

    public String getDataI1String() throws BrokerException {
        return Byte.toString(getDataI1());
    }

    public String getDataI2String() throws BrokerException {
        return Short.toString(getDataI2());
    }

    public String getDataI4String() throws BrokerException {
        return Integer.toString(getDataI4());
    }

    public float getDataF4() throws BrokerException {
        return Float.parseFloat(take(13).trim());
    }

    public double getDataF8() throws BrokerException {
        return Double.parseDouble(take(22).trim());
    }

    public String getDataF4String() throws BrokerException {
        return Float.toString(getDataF4());
    }

    public String getDataF8String() throws BrokerException {
        return Double.toString(getDataF8());
    }

    public boolean getDataL() throws BrokerException {
        return "X".equals(take(1));
    }

    public BigDecimal getDataN(int before, int after) throws BrokerException {
        String s = take(before + after + 1).trim();
        if (s.isEmpty()) {
            return BigDecimal.ZERO.setScale(after);
        }
        return new BigDecimal(new java.math.BigInteger(s.startsWith("+") ? s.substring(1) : s), after);
    }

    public String getDataNString(int before, int after) throws BrokerException {
        return getDataN(before, after).toPlainString();
    }

    /**
     * @param removeZeros drop the trailing zeros after the decimal point
     * @param keepDecimalPoint keep the point when no digit follows it
     */
    public String getDataNString(int before, int after, boolean removeZeros, boolean keepDecimalPoint)
            throws BrokerException {
        String s = getDataNString(before, after);
        if (removeZeros && after > 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".") && !keepDecimalPoint) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    private static boolean noDate(String digits) {
        return digits.trim().isEmpty() || digits.replace('0', ' ').trim().isEmpty();
    }

    public Date getDataD(int length) throws BrokerException {
        String d = take(length);
        if (noDate(d)) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1,
                Integer.parseInt(d.substring(6, 8)));
        if (length == 15) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(8, 10)));
            c.set(Calendar.MINUTE, Integer.parseInt(d.substring(10, 12)));
            c.set(Calendar.SECOND, Integer.parseInt(d.substring(12, 14)));
            c.set(Calendar.MILLISECOND, Integer.parseInt(d.substring(14, 15)) * 100);
        }
        return c.getTime();
    }

    public Date getDataT() throws BrokerException {
        return getDataD(15);
    }

    public LocalDate getDataLocalDate() throws BrokerException {
        String d = take(8);
        return noDate(d) ? null : LocalDate.of(Integer.parseInt(d.substring(0, 4)),
                Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6, 8)));
    }

    public LocalDateTime getDataLocalDateTime() throws BrokerException {
        String d = take(15);
        return noDate(d) ? null : LocalDateTime.of(Integer.parseInt(d.substring(0, 4)),
                Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6, 8)),
                Integer.parseInt(d.substring(8, 10)), Integer.parseInt(d.substring(10, 12)),
                Integer.parseInt(d.substring(12, 14)), Integer.parseInt(d.substring(14, 15)) * 100000000);
    }

    /**
     * Reads a date (length 8) as yyyy-MM-dd or a time (length 15) as yyyy-MM-ddTHH:mm:ss.S; an
     * empty string for no date.
     */
    public String getDataDString(int length) throws BrokerException {
        String d = take(length);
        if (noDate(d)) {
            return "";
        }
        String s = d.substring(0, 4) + '-' + d.substring(4, 6) + '-' + d.substring(6, 8);
        if (length == 15) {
            s += 'T' + d.substring(8, 10) + ':' + d.substring(10, 12) + ':' + d.substring(12, 14) + '.'
                    + d.substring(14, 15);
        }
        return s;
    }

    /**
     * Reads the number of elements of the following unbounded array.
     */
    public int getArrayIndex() throws BrokerException {
        return takeLength();
    }
}
