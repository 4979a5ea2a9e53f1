package com.zallador.entirex.base;

import java.nio.charset.Charset;
import java.util.NoSuchElementException;

/**
 * The ByteArrayTokenizer is a filter over byte arrays.
 *
 */
public class ByteArrayTokenizer {

    // current position
    private int currentPosition;

    // max. position
    private int maxPosition;

    // encoding constants of current byte array
    private final ByteConstants encodingConstants;

    /**
     * The tokenizer reads input as name=value pairs separated by commas, in the bytes of
     * encodingConstants' charset.
     */
    private byte[] tokens;

    // Keywords to look for, null means no token is a keyword.
    private final byte[][] keywordTable;

    // Current token if no keyword
    private byte[] currentToken;

    // *********************
    // ** Public methods: **
    // *********************

    /**
     * Create a ByteArrayTokenizer.
     * @param keywordTable Keywords to look for, null means no token is a keyword.
     */
    public ByteArrayTokenizer(byte[][] keywordTable) {
        this(null, 0, 0, keywordTable, ByteConstants.getInstance());
    }

    /**
     * Create a ByteArrayTokenizer.
     * @param tokens the byte array to be parsed.
     * @param offset the offset within the buffer for reading.
     * @param length the length of the buffer which may be used.
     * @param keywordTable Keywords to look for.
     * @param encodingConstants char encoding of current byte array
     */
    public ByteArrayTokenizer(byte[] tokens, int offset, int length,
            String[] keywordTable, ByteConstants encodingConstants) {
        this(tokens, offset, length, stringToByteArray(keywordTable, encodingConstants),
                encodingConstants);
    }

    /**
     * Create a ByteArrayTokenizer.
     * @param tokens the byte array to be parsed.
     * @param offset the offset within the buffer for reading.
     * @param length the length of the buffer which may be used.
     * @param keywordTable Keywords to look for, null means no token is a keyword.
     * @param encodingConstants encoding constants of current byte array
     */
    public ByteArrayTokenizer(byte[] tokens, int offset, int length,
            byte[][] keywordTable, ByteConstants encodingConstants) {
        this.keywordTable = keywordTable;
        this.encodingConstants = encodingConstants;
        setBuffer(tokens, offset, length);
    }

    /**
     * Set a new byte buffer.<br>
     * This is part of the implementation and not API.
     * @param tokens the byte array to be parsed.
     * @param offset the offset within the buffer for reading.
     * @param length the length of the buffer which may be used.
     */
    public void setBuffer(byte[] tokens, int offset, int length) {
        this.tokens = tokens;
        currentPosition = offset;
        // maxPosition is exclusive: offset 4 with length 10 reads indices 4 to 13.
        maxPosition = offset + length;
    }

    public boolean hasMoreTokens() {
        // Runs of commas are skipped here, so empty fields between separators never produce
        // tokens.
        while (currentPosition < maxPosition &&
                tokens[currentPosition] == encodingConstants.comma) {
            currentPosition++;
        }
        return currentPosition < maxPosition;
    }

    /**
     * Returns the keyword table index of the next token - or -1 if token is not in table.
     */
    public int nextKeywordIndex() {
        boolean bFound = false;
        int iResult    = -1;
        // This reads tokens[currentPosition] before the bound check, so it must not be called at
        // the end of the buffer; calling hasMoreTokens first ensures that.
        if (tokens[currentPosition] == encodingConstants.comma) {
            currentPosition++;
        }
        if (currentPosition >= maxPosition) {
            throw new NoSuchElementException();
        }
        int start = currentPosition;
        // The name runs up to the next '=' or the end; currentPosition is left on the '=' for the
        // value readers to skip.
        while (currentPosition < maxPosition &&
                tokens[currentPosition] != encodingConstants.equal) {
            currentPosition++;
        }
        if (keywordTable != null) {
            int tableLength = keywordTable.length;
            for (int keywordIndex = 0; keywordIndex < tableLength; keywordIndex++) {
                // bFound ends true only for an entry whose length and every byte match; the first
                // such entry wins.
                bFound = true;
                int keywordLength = keywordTable[keywordIndex].length;
                if (keywordLength == currentPosition - start) {
                    for (int i = 0;
                        start + i < currentPosition && i < keywordLength;
                        i++) {
                        if (tokens[start + i] != keywordTable[keywordIndex][i]) {
                            bFound = false;
                            break;
                        }
                    }
                }
                else {
                    bFound = false;
                }
                if (bFound) {
                    iResult = keywordIndex;
                    break;
                }
            }
        }
        // With a null table bFound stays false, so every name is copied into currentToken and -1
        // is returned.
        if (!bFound) {
            currentToken = new byte[currentPosition - start];
            System.arraycopy(tokens, start, currentToken, 0, currentPosition - start);
        }
        return iResult;
    }

    /**
     * Returns the next string value.
     * @return the value
     */
    public String nextValue() {
        if (tokens[currentPosition] == encodingConstants.equal) {
            currentPosition++;
        }
        if (currentPosition >= maxPosition) {
            throw new NoSuchElementException();
        }
        int start = currentPosition;
        // A value ends at the next comma, which is left in place for the next call to skip.
        while (currentPosition < maxPosition &&
                tokens[currentPosition] != encodingConstants.comma) {
            currentPosition++;
        }
        return createString(start, currentPosition - start);
    }

    /**
     * Returns the next string value with specified length.
     * To be used for strings which may contain commas
     * @param length length of the specified string
     * @return the value
     */
    public String nextValue(int length) {
        // A fixed-length value may contain commas; at most one leading '=' or ',' is skipped, then
        // exactly length bytes are taken.
        if (tokens[currentPosition] == encodingConstants.equal ||
            tokens[currentPosition] == encodingConstants.comma) {
            currentPosition++;
        }
        if (currentPosition + length > maxPosition) {
            throw new NoSuchElementException();
        }
        String sResult = createString(currentPosition, length);
        currentPosition += length;
        return sResult;
    }

    private String createString(int start, int length) {
        return new String(tokens, start, length, encodingConstants.getCharset());
    }

    /**
     * Returns the next integer value.
     * @return the value
     */
    public int nextIntegerValue() {
        int iResult = 0;
        // Unlike nextValue, the position is checked before reading the '=' byte.
        if (currentPosition >= maxPosition) {
            throw new NoSuchElementException();
        }
        if (tokens[currentPosition] == encodingConstants.equal) {
            currentPosition++;
        }
        if (currentPosition >= maxPosition) {
            throw new NoSuchElementException();
        }
        while (currentPosition < maxPosition &&
                tokens[currentPosition] != encodingConstants.comma) {
            // No digit check and no overflow check: any byte is taken as its offset from digit0,
            // and a minus sign is not handled, so "12" gives 12 but non-digit input gives a wrong
            // number.
            iResult = 10 * iResult + tokens[currentPosition] - encodingConstants.digit0;
            currentPosition++;
        }
        return iResult;
    }

    /**
     * Returns the next byte array value, up to the next comma.
     * @return the value
     */
    public byte[] nextByteArrayValue() {
 	if (tokens[currentPosition] == encodingConstants.equal) {
	    currentPosition++;
	}
	if (currentPosition >= maxPosition) {
	    throw new NoSuchElementException();
	} else {
	    int start = currentPosition;
	    while (currentPosition < maxPosition &&
		   tokens[currentPosition] != encodingConstants.comma) {
		currentPosition++;
	    }
	    byte[] bResult = new byte[currentPosition - start];
	    System.arraycopy(tokens, start, bResult, 0, currentPosition - start);
	    return bResult;
	}
    }

    /**
     * Returns the next byte array value with specified length.
     * To be used for binary buffers which may contain commas
     * @param length length of the specified string
     * @return the value
     */
    public byte[] nextByteArrayValue(int length) {
        if (tokens[currentPosition] == encodingConstants.equal ||
            tokens[currentPosition] == encodingConstants.comma) {
            currentPosition++;
        }
        if (currentPosition + length > maxPosition) {
            throw new NoSuchElementException();
        }
        byte[] bResult = new byte[length];
        System.arraycopy(tokens, currentPosition, bResult, 0, length);
        currentPosition += length;
        return bResult;
    }

    private static byte[][] stringToByteArray(String[] strings, ByteConstants encodingConstants) {
        byte[][] b = new byte[strings.length][];
        Charset charset = encodingConstants.getCharset();
        for (int i = 0; i < strings.length; i++) {
            // Keywords are encoded in the same charset as the buffer so that raw byte comparison
            // matches.
            b[i] = strings[i].getBytes(charset);
        }
        return b;
    }

    // Returns the last token that was not found in the keyword table -
    // can be used after nextKeywordIndex() returned -1
    public byte[] currentToken() {
        return currentToken;
    }
}
