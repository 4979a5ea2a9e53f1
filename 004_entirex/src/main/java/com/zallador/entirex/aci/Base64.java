package com.zallador.entirex.aci;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements encoding and decoding with Base64 using the alphabet
 * "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".
 * No padding characters are written.
 */
public class Base64
{
    private static final String DEFAULT_ENCODING = "(default)";

    /** The encoding charset */
    private static final String encoding = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** the decoding arrays, one per character encoding */
    private static Map<String,byte[]> decodings = new HashMap<String,byte[]>();


    /**
     * Any byte value not in the alphabet stays 0 in the table, so it decodes as 'A'.
     */
    private static byte[] createDecoding(final String pEncoding)
    {
        byte[]  aDecoding      = new byte[255];
        byte[]  aEncodingBytes;
        String  aEncodingName;

        if (pEncoding == null || DEFAULT_ENCODING.equalsIgnoreCase(pEncoding))
        {
            aEncodingName = DEFAULT_ENCODING;
            aEncodingBytes = encoding.getBytes();
        }
        else
        {
            aEncodingName = pEncoding;
            try
            {
                aEncodingBytes = encoding.getBytes(pEncoding);
            }
            catch (UnsupportedEncodingException e)
            {
                aEncodingBytes = encoding.getBytes();                
            }
        }

        for (int aEncIdx =0; aEncIdx < aEncodingBytes.length; aEncIdx++)
        {
            aDecoding[aEncodingBytes[aEncIdx] & 0xFF] = (byte) (aEncIdx & 0xFF);
        }

        decodings.put(aEncodingName, aDecoding);
        return aDecoding;        
    }


    /**
     * <p>
     * Given a length, this method will return the encoded size (without padding
     * characters).
     * 
     * @param size
     *          [in]
     * @return the expected size of an encoded String
     */
    public final static int getEncodingSize(int size)
    {
        return size / 3 * 4 + (size % 3 == 0 ? 0 : size % 3 + 1);
    }

    /**
     * <p>
     * Given the length of a String representing binary data in Base64 this
     * method will return the size of the decoded binary data
     * 
     * @param size
     *          [in]
     * @return the size of the decoded binary data
     */
    public final static int getDecodingSize(int size)
    {
        return size / 4 * 3 + size % 4 * 4 / 6;
    }

    /**
     * <p>
     * This method returns the given byte[] as a Base64 encoded string.
     * 
     * @param bytes
     *          [in] Byte[]
     * @return Base64 encoded String
     */
    public final static String encode(byte[] bytes)
    {
        int left = 0;
        int nBitsLeft = 0;
        StringBuilder strbuf = new StringBuilder();

        for (int i = 0; i < bytes.length; i++)
        {
            byte bits = bytes[i];
            // left holds the bits still waiting for the next char. After 3 bytes (24 bits) exactly
            // 4 chars are out, and the state resets to 0.
            int nBitsNeeded = 6 - (nBitsLeft % 6);

            left = left | ((bits & 0xFF) >>> (2 + nBitsLeft));

            strbuf.append(encoding.charAt(left & 0x3f)); // add char

            nBitsLeft = 8 - nBitsNeeded;
            left = (bits << (6 - nBitsLeft)) & 0x3f;

            if (nBitsLeft == 6)
            {
                strbuf.append(encoding.charAt(left & 0x3f)); // add char
                left = 0;
                nBitsLeft = 0;
            }
        }

        // Emits the last partial group, padded with zero bits on the right.
        if (nBitsLeft > 0)
        {
            strbuf.append(encoding.charAt(left & 0x3f)); // add char
            left = 0;
            nBitsLeft = 0;
        }

        return strbuf.toString();
    }

    /**
     * <p>
     * This method decodes a Base64 encoded byte[]. NOTE upon calling make sure
     * offset is positive
     * 
     * @param strBase64
     *          [in] Base64 encoded bytes
     * @param index
     *          [in] offset of the Base64 encoded data in strBase64
     * @param length
     *          [in] length of the Base64 encoded data
     * @param pEncoding encoding name used for decoding
     * @return decoded Byte[]
     */
    public final static byte[] decode(byte[] strBase64, int index, 
        int length, String pEncoding)
    {
        int nBitsDecoded = 0;
        int size = length; // size excluds padding bytes
        int decSize = getDecodingSize(length); // size of the decoded String
        byte aDecoding[] = decodings.get(pEncoding);
        
        if (aDecoding == null)
            aDecoding = createDecoding(pEncoding);

        byte[] bytes = new byte[decSize];
        int i;
        int j = 0;

        for (i = 0; i < size; i++)
        {
            // nBitsDecoded cycles through 0, 6, 12 and 18. When it is 0 a char fills the top 6
            // bits of a fresh byte; otherwise it completes the current byte and starts the next.
            int nBitsNeeded = 8 - (nBitsDecoded % 8);
            byte bits = aDecoding[strBase64[index + i] & 0xFF];

            if (nBitsNeeded <= 6)
            {
                bytes[j++] |= (bits >> (6 - nBitsNeeded));

                // This guard keeps the spill bits of the final char from being written past the
                // end of the array.
                if (j < bytes.length)
                    bytes[j] = (byte) (bits << (8 - (6 - nBitsNeeded)));
            }
            else
                bytes[j] = (byte) (bits << 2);

            nBitsDecoded = (nBitsDecoded + 6) % 24;
        }

        return bytes;
    }

    /**
     * <p>
     * This method decodes a Base64 encoded String
     * 
     * @param strBase64
     *          [in] Base64 encoded String
     * @return byte[]
     */
    public final static byte[] decode(String strBase64)
    {
        return decode(strBase64, DEFAULT_ENCODING);
    }


    /**
     * <p>
     * This method decodes a Base64 encoded String
     * 
     * @param strBase64
     *          [in] Base64 encoded String
     * @param pEncoding encoding name used for decoding
     * @return byte[]
     */
    public static byte[] decode(String strBase64, String pEncoding)
    {
        int nBitsDecoded = 0;
        int size = strBase64.length();
        int decSize = getDecodingSize(strBase64.length()); // size of the decoded String
        byte aDecoding[] = decodings.get(pEncoding);
        
        if (aDecoding == null)
            aDecoding = createDecoding(pEncoding);

        // One extra byte takes the spill of the final char; it is trimmed off below.
        byte[] bytes = new byte[decSize + 1];
        int i;
        int j = 0;

        for (i = 0; i < size; i++)
        {
            int nBitsNeeded = 8 - (nBitsDecoded % 8);
            byte bits = aDecoding[strBase64.charAt(i)];

            if (nBitsNeeded <= 6)
            {
                bytes[j++] |= (bits >> (6 - nBitsNeeded));

                if (j < bytes.length)
                    bytes[j] = (byte) (bits << (8 - (6 - nBitsNeeded)));
            }
            else
                bytes[j] = (byte) (bits << 2);
            
            nBitsDecoded = (nBitsDecoded + 6) % 24;
        }

        byte[] bytes2 = new byte[decSize];
        System.arraycopy(bytes, 0, bytes2, 0, decSize);
        
        return bytes2;
    }

}
