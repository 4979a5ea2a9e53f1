package com.zallador.entirex.base;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class contains charset-dependent constants.
 * <p>
 * The charset is determined when this class is instantiated.
 * The constants are determined at runtime using the given charset.
 * This is clearly better than coding constants in specific charsets
 * since the charset given by {@link java.nio.charset.Charset} may be
 * different than the default of ASCII.
 */
public class ByteConstants {
    // Provide default instance with default charset
    private static final ByteConstants defaultInstance = new ByteConstants(Charset.defaultCharset());

    // Cache of canonical instances for a given name
    private static final Map<String,ByteConstants> cache = new HashMap<>();

    private final Charset charset;
    private final String  charsetName;

    public final byte dot, equal, comma, leftBrace, blank,
                      minus, plus, digit0, digit1, digit2, digit3, digit4,
                      digit5, digit6, digit7, digit8, digit9;
    public final byte[] digits, hexDigits;
    public final byte e, m, s, y, x;
    public final byte[] zeroFloat4, zeroFloat8; // Text form of float "0"
    public final byte o, lBrace, rBrace, asterisk;

    /**
     * @return default instance of ByteConstants.
     */
    public static ByteConstants getInstance() {
        return defaultInstance;
    }

    /**
     * Returns a ByteConstants instance for the specified charset.
     * If this method is called repeatedly with a given Charset,
     * it returns the same ByteConstants instance for each call.
     *
     * @param charset the Charset
     * @return canonical ByteConstants object
     */
    public static synchronized ByteConstants getInstance(Charset charset)
    {
        // Instances are cached by canonical charset name, so aliases of one charset share one
        // instance.
        String name = charset.name();
        ByteConstants bc = cache.get(name);
        // The synchronized method guards the unsynchronized HashMap.
        if (bc == null) {
            bc = new ByteConstants(charset);
            cache.put(name, bc);
        }
        return bc;
    }

    /**
     * Returns a ByteConstants instance for the specified character set.
     * If this method is called repeatedly with the same character set name,
     * it returns the same ByteConstants instance for each call.
     *
     * @param charset the name of the requested ByteConstants. If this parameter
     *        is null, the method returns the default instance.
     * @return canonical ByteConstants object
     * @throws UnsupportedCharsetException If no support for the named charset
     *         is available in this instance of the Java virtual machine
     */
    public static ByteConstants getInstance(String charset)
            throws UnsupportedCharsetException
    {
        if (charset == null) {
            return defaultInstance;
        }
        return getInstance(Charset.forName(charset));
    }

    /**
     * Return the character encoding of the ByteConstants.
     *
     * @return the character encoding of the ByteConstants.
     */
    public String getCharacterEncoding() {
        return charsetName;
    }

    /**
     * Getter for charset property.
     *
     * @return the charset
     */
    public Charset getCharset() {
        return charset;
    }

    private ByteConstants(Charset charsetArg) {
        this.charset = charsetArg;
        this.charsetName = charset.name();

        // Each constant is read by index from this string, so the string needs one byte per
        // character; in a multi-byte charset the indices would shift.
        byte[] constants = ".=,{ -+EMS0123456789ABCDEFYXO()*".getBytes(charset);
        dot   = constants[0];
        equal = constants[1];
        comma = constants[2];
        leftBrace = constants[3];
        blank = constants[4];
        minus = constants[5];
        plus  = constants[6];
        e = constants[7];
        m = constants[8];
        s = constants[9];
        digit0 = constants[10];
        digit1 = constants[11];
        digit2 = constants[12];
        digit3 = constants[13];
        digit4 = constants[14];
        digit5 = constants[15];
        digit6 = constants[16];
        digit7 = constants[17];
        digit8 = constants[18];
        digit9 = constants[19];
        // digits are 0 to 9; hexDigits reuse the same bytes and continue with A to F, at indices
        // 10 to 25.
        digits = new byte[10];
        System.arraycopy(constants, 10, digits, 0, 10);
        hexDigits = new byte[16];
        System.arraycopy(constants, 10, hexDigits, 0, 16);
        y = constants[26];
        x = constants[27];
        o = constants[28];
        lBrace = constants[29];
        rBrace = constants[30];
        asterisk = constants[31];
        // zeroFloat4 is "+0.000000E+00", 13 bytes: a sign, one digit, a point, six decimals, and a
        // two-digit exponent.
        zeroFloat4 = new byte[13];
        zeroFloat4[ 0] = plus;
        zeroFloat4[ 1] = digit0;
        zeroFloat4[ 2] = dot;
        zeroFloat4[ 3] = digit0;
        zeroFloat4[ 4] = digit0;
        zeroFloat4[ 5] = digit0;
        zeroFloat4[ 6] = digit0;
        zeroFloat4[ 7] = digit0;
        zeroFloat4[ 8] = digit0;
        zeroFloat4[ 9] = e;
        zeroFloat4[10] = plus;
        zeroFloat4[11] = digit0;
        zeroFloat4[12] = digit0;
        // zeroFloat8 is "+0.000000000000000E+00", 22 bytes: like zeroFloat4 but with fifteen
        // decimals.
        zeroFloat8 = new byte[22];
        zeroFloat8[ 0] = plus;
        zeroFloat8[ 1] = digit0;
        zeroFloat8[ 2] = dot;
        zeroFloat8[ 3] = digit0;
        zeroFloat8[ 4] = digit0;
        zeroFloat8[ 5] = digit0;
        zeroFloat8[ 6] = digit0;
        zeroFloat8[ 7] = digit0;
        zeroFloat8[ 8] = digit0;
        zeroFloat8[ 9] = digit0;
        zeroFloat8[10] = digit0;
        zeroFloat8[11] = digit0;
        zeroFloat8[12] = digit0;
        zeroFloat8[13] = digit0;
        zeroFloat8[14] = digit0;
        zeroFloat8[15] = digit0;
        zeroFloat8[16] = digit0;
        zeroFloat8[17] = digit0;
        zeroFloat8[18] = e;
        zeroFloat8[19] = plus;
        zeroFloat8[20] = digit0;
        zeroFloat8[21] = digit0;
    }
}
