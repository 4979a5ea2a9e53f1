package com.zallador.entirex.cics;

import com.zallador.entirex.cics.bridge.CicsTransporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for generating or parsing data according the Generalized data stream.
 */
class GeneralizedDataStream {
    /**
     * Maximum length of a message.
     */
    static final int CICS_MAX_MESSAGE_LENGTH = Short.MAX_VALUE;

    /**
     * GDS data indicator.
     */
    static final short APPLICATION_DATA = 0x12FF;
    /**
     * Offset of the length of the variable 43 0E.
     */
    private static final int SIZE_430E_VECTOR_OFFSET = 0;
    /**
     * GDS user control indicator.
     */
    static final short USER_CONTROL_DATA = 0x12F2;
    /**
     * GDS error log indicator.
     */
    static final short ERROR_LOG = 0x12E1;
    private short type;

    /**
     * Generates an object from <code>dataStream</code>.
     *
     * @param dataStream    received data
     * @param offset        position of the GDS in the received data
     */
    GeneralizedDataStream(byte[] dataStream, int offset) {
        // The first two bytes are a big-endian length that counts the whole GDS, including this
        // 4-byte length and type header.
        length = extractShort(dataStream, offset);
        type = (short) extractShort(dataStream, offset + 2);
        // A length below 4 cannot even cover the header, and length - 4 would make a negative
        // array size further down.
        if (length < 4) {
            throw new IllegalArgumentException("Buffer too short, length is " + length);
        }
        if ((length + offset) > dataStream.length)
            throw new IllegalArgumentException("GDS length inconsistent, expected: " + length
                    + ", actual: " + (dataStream.length - offset));
        // GDS type, only user control data, application data or error log is supported
        if (type != GeneralizedDataStream.APPLICATION_DATA
                && type != GeneralizedDataStream.ERROR_LOG
                && type != GeneralizedDataStream.USER_CONTROL_DATA) {
            throw new IllegalArgumentException("Wrong GDS type, current type is " + type);
        }
        // Only the body after the 4-byte header is kept, so all later offsets in this class are
        // relative to the body and not to the received message.
        this.dataStream = new byte[length - 4];
        System.arraycopy(dataStream, offset + 4, this.dataStream, 0, length - 4);
    }

    /**
     * Generates an object to start a session. Specifies the CICS codepage and application ID.
     *
     * @param clientCodepage    CICS codepage
     * @param applicationId     Application ID
     * @param start             if <code>true</code> generates start sequence 
     */
    GeneralizedDataStream(String clientCodepage, String applicationId, boolean start) {
        // A "cp" prefix in any case is stripped, so "CP1252" and "cp1252" both send "1252" as the
        // codepage number.
        String codepageNumber = clientCodepage.toLowerCase(Locale.ENGLISH).startsWith("cp")
                ? clientCodepage.substring(2)
                : clientCodepage;

        final byte[] applicationIdBytes = applicationId.getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
        final byte[] codepageBytes = codepageNumber.getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
        // The block length is taken from the character count, not the encoded byte count. It
        // matches the copied bytes only when the protocol page encodes one byte per character. An
        // empty ID leaves out the block entirely.
        final int applicationIdLength = applicationId.length() == 0 ? 0 : applicationId.length() + 5;
        // The block count byte sits just before this offset, at applicationIdOffset - 1, which is
        // the last byte of CCIN_DATA_STREAM_0.
        final int applicationIdOffset = 2 + CCIN_DATA_STREAM_0.length;
        // Each block is a 4-byte big-endian length, which counts itself, then a 1-byte block tag,
        // then the text. For example, codepage "1252" gives 4 + 5 = 9.
        final int codepageLength = codepageBytes.length + 5;
        final int codepageOffset = applicationIdOffset + applicationIdLength;

        // A start sequence carries the application ID, codepage and trailer blocks. A non-start
        // sequence carries only the application ID block.
        if (start) {
            this.length = 2 + CCIN_DATA_STREAM_0.length
                    + applicationIdLength
                    + codepageLength
                    + CCIN_DATA_STREAM_1.length;
        }
        else {
            this.length = 2 + CCIN_DATA_STREAM_0.length
                    + applicationIdLength;

        }
        this.dataStream = new byte[this.length];
        this.dataStream[0] = (byte) (length >> 8);
        this.dataStream[1] = (byte) length;
        System.arraycopy(GeneralizedDataStream.CCIN_DATA_STREAM_0, 0, this.dataStream, 2,
                CCIN_DATA_STREAM_0.length);
        // This overwrites a byte of the copied CCIN_DATA_STREAM_0 (stream offset 9, header offset
        // 7) when no session is being started.
        if (!start)
            dataStream[9] = 3;

        int numberOfBlocks = 0;
        if (applicationIdLength > 0) {
            ++numberOfBlocks;
            this.dataStream[applicationIdOffset] = (byte) (applicationIdLength >> 24);
            this.dataStream[applicationIdOffset + 1] = (byte) (applicationIdLength >> 16);
            this.dataStream[applicationIdOffset + 2] = (byte) (applicationIdLength >> 8);
            this.dataStream[applicationIdOffset + 3] = (byte) (applicationIdLength);
            this.dataStream[applicationIdOffset + 4] = 1;
            System.arraycopy(applicationIdBytes, 0, this.dataStream, applicationIdOffset + 5, applicationIdBytes.length);
        }
        if (start) {
            // codepageLength is always at least 5, so in start mode this branch always runs.
            if (codepageLength > 0) {
                ++numberOfBlocks;
                this.dataStream[codepageOffset] = (byte) (codepageLength >> 24);
                this.dataStream[codepageOffset + 1] = (byte) (codepageLength >> 16);
                this.dataStream[codepageOffset + 2] = (byte) (codepageLength >> 8);
                this.dataStream[codepageOffset + 3] = (byte) (codepageLength);
                this.dataStream[codepageOffset + 4] = 3;
                System.arraycopy(codepageBytes, 0, this.dataStream, codepageOffset + 5, codepageBytes.length);
            }
            // The CCIN_DATA_STREAM_1 trailer counts as two blocks.
            numberOfBlocks += 2;
            System.arraycopy(GeneralizedDataStream.CCIN_DATA_STREAM_1, 0, this.dataStream, codepageOffset + codepageLength,
                    CCIN_DATA_STREAM_1.length);
        }
        // The count is written last, because only now is it known which optional blocks were
        // emitted.
        this.dataStream[applicationIdOffset - 1] = (byte) numberOfBlocks;
    }

    /**
     * Generates a data stream to call a program with a COMMAREA.
     *
     * @param programName   program called on the host
     * @param data          data send to the program as COMMAREA.
     * @param commareaLength    length of the COMMAREA, might be (greater) than <code>data</code>
     */
    GeneralizedDataStream(String programName, byte[] data, int commareaLength) {
        if (programName == null)
            throw new IllegalArgumentException("Invalid program name, is null.");
        if (programName.length() < 1 || programName.length() > 64) {
            throw new IllegalArgumentException("Invalid program name, length is " + programName.length()
                    + ", length between 1 and 64 expected.");
        }
        this.programName = programName.getBytes(CicsTransporter.ECI_PROTOCOL_PAGE);
        // The layout is: 2-byte total length, 12F2 header, 3-byte program block header plus name,
        // COMMAREA header, 2-byte COMMAREA length, 3-byte data block header, then the data.
        length = 2 + GeneralizedDataStream.CICS_12F2_HEADER.length
                + 3 + this.programName.length
                + CICS_COMM_AREA_HEADER.length
                + 5
                + data.length;
        // The total must fit in the signed 16-bit length field. The reported maximum is the
        // largest data size that would still fit.
        if (length > GeneralizedDataStream.CICS_MAX_MESSAGE_LENGTH)
            throw new IllegalArgumentException("Data too long, maximal length: "
                    + (GeneralizedDataStream.CICS_MAX_MESSAGE_LENGTH - length + data.length)
                    + ", actual: " + data.length);
        dataStream = new byte[length];
        dataStream[0] = (byte) (length >> 8);
        dataStream[1] = (byte) length;
        System.arraycopy(CICS_12F2_HEADER, 0, dataStream, 2, CICS_12F2_HEADER.length);
        int offset = 2 + CICS_12F2_HEADER.length;
        dataStream[offset] = (byte) ((3 + this.programName.length) >> 8);
        dataStream[offset + 1] = (byte) (3 + this.programName.length);
        dataStream[offset + 2] = CICS_PROGRAM_INDICATOR;
        offset += 3;
        System.arraycopy(this.programName, 0, dataStream, offset, this.programName.length);
        offset += this.programName.length;
        System.arraycopy(CICS_COMM_AREA_HEADER, 0, dataStream, offset, CICS_COMM_AREA_HEADER.length);
        offset += CICS_COMM_AREA_HEADER.length;
        // commareaLength may exceed data.length; only the low 16 bits are sent.
        dataStream[offset] = (byte) (commareaLength >> 8);
        dataStream[offset + 1] = (byte) commareaLength;
        offset += 2;
        dataStream[offset] = (byte) ((3 + data.length) >> 8);
        dataStream[offset + 1] = (byte) (3 + data.length);
        dataStream[offset + 2] = CICS_DATA_INDICATOR;
        offset += 3;
        System.arraycopy(data, 0, dataStream, offset, data.length);
    }

    int getLength() {
        return length;
    }

    byte[] getDataStream() {
        return dataStream;
    }

    int getSessionId() {
        return sessionId;
    }
    
    String getSessionName() {
        return sessionName;
    }
    
    boolean isModeMicroFocus() {
        return modeMicroFocus;
    }

    void setCcinReply(boolean set) {
        ccinReply = set;
    }

    /**
     * Checks if the CPMI request returned a data or an abend. Also extracts the
     * session ID, if one was returned.
     *
     * @return <code>false</code> if an invalid abend was returned by the CPMI interface,
     *         or <code>true</code> otherwise.
     */
    private boolean checkAbendCode() {
        boolean result;
        if (dataStream.length < 4)
            throw new IllegalArgumentException("Inconsistent buffer, length byte missing at 3");
        // The body starts with three sub-vectors. Each is prefixed by a 1-byte length that does
        // not count itself, so each next one starts at its predecessor's offset + length + 1.
        int firstSubVectorLength = dataStream[0x3] & 0xFF;
        abendCode = null;
        if (4 + firstSubVectorLength < dataStream.length) {
            int secondSubVectorLength = dataStream[4 + firstSubVectorLength] & 0xFF;
            int offsetThirdSubVectorLength = 5 + firstSubVectorLength + secondSubVectorLength;
            int thirdSubVectorLength;
            if (offsetThirdSubVectorLength < dataStream.length)
                thirdSubVectorLength = dataStream[offsetThirdSubVectorLength] & 0xFF;
            else {
                thirdSubVectorLength = 0;
            }
            if (secondSubVectorLength > 0) {
                if (5 + firstSubVectorLength >= dataStream.length)
                    throw new IllegalArgumentException("Inconsistent buffer, abend code missing at "
                            + (5 + firstSubVectorLength));
                // A zero abend byte means no abend. Codes 1 and 2 are accepted, and every other
                // value yields a failing abend code.
                if (dataStream[5 + firstSubVectorLength] != 0) {
                    switch (dataStream[5 + firstSubVectorLength] & 0xFF) {
                        case 0x1:
                            abendCode = "AEI0";
                            result = true;
                            break;
                        case 0x2:
                            abendCode = "    ";
                            result = true;
                            break;
                        case 0xF1:
                            abendCode = "AEIK";
                            result = false;
                            break;
                        case 0xE1:
                            abendCode = "AEIV";
                            result = false;
                            break;
                        case 0xD6:
                            abendCode = "AEY7";
                            result = false;
                            break;
                        case 0xD0:
                            abendCode = "AEYQ";
                            result = false;
                            break;
                        default:
                            abendCode = "AEYR";
                            result = false;
                            break;
                    }
                }
                else
                    result = true;
            }
            else
                result = true;
            // The session ID is seven characters at offset +3 of the third sub-vector. Non-numeric
            // text resets it to 0 and is not treated as an error.
            if ((thirdSubVectorLength > 0)
                    && (offsetThirdSubVectorLength + 10 <= dataStream.length)
                    && (dataStream[offsetThirdSubVectorLength + 1] == 1)
                    && (dataStream[offsetThirdSubVectorLength + 2] == 0x60)) try {
                sessionId =
                        Integer.parseInt(new String(dataStream, offsetThirdSubVectorLength + 3, 7,
                                CicsTransporter.ECI_PROTOCOL_PAGE));
            }
            catch (NumberFormatException e) {
                sessionId = 0;
            }
        }
        else
            result = true;
        return result;
    }

    /**
     * Check if an CCIN response was send back.
     *
     * @param blocks extracted blocks from the CCIN request
     * @throws CicsException thrown if CCIN returned an error or an inconsistent response
     */
    private void checkCcin(List<byte[]> blocks) throws CicsException {

        // the session name is in the third parameter, or in Micro Focus mode in the fourth
        if (blocks.size() > 2) {
            // The first byte of a CCIN parameter is its tag, and the text begins after a 2-byte
            // prefix.
            final byte[] param2 = blocks.get(2);
            if (param2[0] == 0x01) {
                modeMicroFocus = false;
                if (param2.length < 2)
                    throw new CicsException("Inconsistent CCIN response, session name parameter too short");
                sessionName = new String(param2, 2, param2.length - 2, CicsTransporter.ECI_PROTOCOL_PAGE);
            } else if (param2[0] == 0x09 && blocks.size() > 3) {
                modeMicroFocus = true;
                byte[] param3 = blocks.get(3);

                if (param3[0] == 0x01) {
                    if (param3.length < 2)
                        throw new CicsException("Inconsistent CCIN response, session name parameter too short");
                    sessionName = new String(param3, 2, param3.length - 2, CicsTransporter.ECI_PROTOCOL_PAGE);
                }
            }
        }

        // An empty response has no status block and is accepted without checks.
        if (blocks.isEmpty())
            return;
        //1st parameter
        final byte[] param1 = blocks.get(0);
        if (param1.length < 4)
            throw new CicsException("Inconsistent CCIN response, first parameter too short: " + param1.length);

        final byte response = param1[3]; //3 = offset of the response
        if (response != 0) { //0 = ok
            // retrieve reason, 2 byte, starting at offset 4
            int reason = extractShort(param1, 4);

            final CicsException cicsEx;
            if (reason == 7)
                cicsEx = new CicsException("Unsupported codepage send to CICS.");
            else
                cicsEx = new CicsException("CCIN returned " + response + ", reason " + reason);
            throw cicsEx;
        }

        // retrieve number of parameters send with the response, 2 byte, starting at offset 6
        int cicsResult = extractShort(param1, 6);

        // the number of parameters does not include the first block
        if (cicsResult != blocks.size() - 1)
            throw new CicsException("Inconsistent CCIN response, expected parameters: " + cicsResult
                    + ", actual parameters " + blocks.size());
    }

    /**
     * Concates the data blocks into one data array.
     *
     * @param blockData array of data blocks
     * @param length    length of the data
     * @return data concatenated into one byte array
     */
    private byte[] concateData(List<byte[]> blockData, int length) {
        byte[] data;
        // length must equal the sum of the block lengths, or arraycopy overruns the target.
        if (length > 0) {
            data = new byte[length];
            int start = 0;
            for (final byte[] block : blockData) {
                System.arraycopy(block, 0, data, start, block.length);
                start += block.length;
            }
        }
        else
            data = new byte[0];
        return data;
    }

    /**
     * Helper method to parse data.
     *
     * @param dataStream    entire data
     * @param offset        position in the array
     * @return              integer value starting at offset
     */
    private int extractInt(byte[] dataStream, int offset) {
        if (offset + 3 < dataStream.length)
            return ((dataStream[offset] & 0xFF) << 24) + ((dataStream[offset + 1] & 0xFF) << 16)
                    + ((dataStream[offset + 2] & 0xFF) << 8) + (dataStream[offset + 3] & 0xFF);
        else
            throw new IllegalArgumentException("Inconsistent buffer, length byte missing at " + (offset + 3));
    }

    /**
     * Helper method to parse data.
     *
     * @param dataStream    entire data
     * @param offset        position in the array
     * @return              short value starting at offset
     */
    private int extractShort(byte[] dataStream, int offset) {
        if (offset + 1 < dataStream.length)
            return ((dataStream[offset] & 0xFF) << 8) + (dataStream[offset + 1] & 0xFF);
        else
            throw new IllegalArgumentException("Inconsistent buffer, length byte missing at " + (offset + 1));
    }

    /**
     * Returns the payload of the data stream.
     *
     * @return              application data from the data stream
     * @throws CicsException thrown if the payload was not returned correctly
     */
    private byte[] getApplicationData() throws CicsException {
        byte[] data;
        if (ccinReply)
            data = getCcinData();
        else
            data = getCpmiData();
        return data;
    }

    /**
     * Returns the data from an CCIN response.
     *
     * @return payload
     * @throws CicsException thrown if the response was not correct
     */
    private byte[] getCcinData() throws CicsException {

        final List<byte[]> blocks = new ArrayList<byte[]>();
        int length = 0;
        int index = 0;
        //CCIN response
        while (index + 3 < dataStream.length) {
            // Blocks whose length field is 4 or less carry no data, so the loop only skips their
            // 4-byte header.
            int blockLength = extractInt(dataStream, index) - 4; //length provided contains actual block length + 4, the 4 byte of the integer
            if (blockLength > dataStream.length - index - 4)
                throw new CicsException("Inconsistent length of data, expected: " + blockLength
                        + ", actual: " + (dataStream.length - index - 4));
            if (blockLength > 0) {
                byte[] block = new byte[blockLength];
                System.arraycopy(dataStream, index + 4, block, 0, blockLength);
                blocks.add(block);
                length += block.length;
                index += 4 + blockLength;
            }
            else
                index += 4;
        }
        checkCcin(blocks);
        return concateData(blocks, length);
    }

    private byte[] getCpmiData() throws CicsException {
        if (dataStream.length <= SIZE_430E_VECTOR_OFFSET)
            throw new CicsException("Inconsistent length of 43 0E variable, actual: " + dataStream.length);
        // The first byte is a signed length. Values of 0x80 or more are negative and rejected.
        int size430EVector = dataStream[SIZE_430E_VECTOR_OFFSET];
        if (size430EVector <= 0 || size430EVector > dataStream.length)
            throw new CicsException("Inconsistent length of 43 0E variable, expected: " + size430EVector
                    + ", actual: " + dataStream.length);

        // extract value from 43 0E variable
        final byte[] value430EVector = new byte[size430EVector];
        System.arraycopy(dataStream, 0, value430EVector, 0, size430EVector);

        // check for an abend returned by CICS
        if (checkAbendCode()) {
            final List<byte[]> blockData = new ArrayList<byte[]>();
            int length = 0;
            int index = 0 + size430EVector;
            // extract values until no further values are available
            while (index + 3 < dataStream.length) {
                // Each block has a 2-byte length that includes its 3-byte header, and a 1-byte
                // type.
                int blockLength = extractShort(dataStream, index) -  3;
                byte checkByte = dataStream[index + 2];
                if (blockLength <= 0 || index + 2 + blockLength >= dataStream.length)
                    throw new CicsException("Inconsistent length of data, expected: " + blockLength
                            + ", actual: " + (dataStream.length - index - 3));
                byte[] block = new byte[blockLength];
                System.arraycopy(dataStream, index + 3, block, 0, blockLength);
                index += blockLength + 3; // block length plus 3 header bytes
                if (checkByte == CICS_DATA_INDICATOR) {
                    blockData.add(block);
                    length += block.length;
                }
                else if (block.length > 0) {
                    abendCode = new String(block, CicsTransporter.ECI_PROTOCOL_PAGE);
                    throw new CicsException(abendCode);
                }
            }
            if (abendCode != null)
                throw new CicsException(abendCode);
            return concateData(blockData, length);
        }
        throw new CicsException(abendCode);
    }

    private byte[] getErrorLog() {
        // response data is error log
        // <Length in Binary (Half-word)> <X'12E1'> <...>
        // <product set id length> <product set id> <message text length> <message text>
        int lengthProductSetId = extractShort(dataStream, 0);
        // length of product set id, 2 bytes length
        if (lengthProductSetId > 2) {
            if (lengthProductSetId + 1 > dataStream.length)
                throw new IllegalArgumentException("Inconsistent buffer, product set id length " + lengthProductSetId
                        + " exceeds " + dataStream.length);
            productSetId = new byte[lengthProductSetId - 2];
            // The copy starts at offset 3, one byte past the 2-byte length field.
            System.arraycopy(dataStream, 3, productSetId, 0, lengthProductSetId - 2);
        }
        // length of message text, 2 bytes length
        final int lengthMessageText = extractShort(dataStream, lengthProductSetId);
        byte[] text;
        if (lengthMessageText > 0) {
            if (lengthProductSetId + 2 + lengthMessageText > dataStream.length)
                throw new IllegalArgumentException("Inconsistent buffer, message text length " + lengthMessageText
                        + " exceeds " + (dataStream.length - lengthProductSetId - 2));
            text = new byte[lengthMessageText];
            System.arraycopy(dataStream, lengthProductSetId + 2, text, 0, lengthMessageText);
        }
        else {
            text = new byte[0];
        }
        return text;
    }

    private byte[] getUserControlData() throws CicsException {
        // response data is user control data
        // <Length in Binary (Half-word)> <X'12F2'> <...>
        return getCpmiData();
    }

    byte[] getData() throws CicsException {
        byte[] data;
        switch (type) {
            case APPLICATION_DATA:
                data = getApplicationData();
                break;
            case USER_CONTROL_DATA:
                data = getUserControlData();
                break;
            case ERROR_LOG:
                data = getErrorLog();
                break;
            default:
                data = new byte[0];
                break;
        }
        return data;
    }

    short getType() {
        return type;
    }

    // static values for the CCIN GDS
    private static final byte[] CCIN_DATA_STREAM_0 = {
            0x12, -1, 0, 0, 0, 0x0c, 0x01, 0x01, 0, 0, 0, 0, 0, 0
    };
    private static final byte[] CCIN_DATA_STREAM_1 = {
            0, 0, 0, 0x08, 0x04, 0x01, 0, 0, 0, 0, 0, 0x06, 0x0c, (byte) 0x80
    };
    private static final byte[] CICS_12F2_HEADER = {
            0x12, (byte) 0xF2, 0xa, -123, 2, 2, 1, 2, 0, 0, 1, 4, 14, 67, 14, 2, 0, 0, 7, (byte) 0xe0, 0, 0, 0,
            (byte) 0x80, 1, 0
    };
    private static final byte CICS_PROGRAM_INDICATOR = 0x02;
    private static final byte CICS_DATA_INDICATOR = 0x06;
    private static final byte[] CICS_COMM_AREA_HEADER = {0, 5, 4};
    private transient byte[] programName;
    private final transient int length;
    private final transient byte[] dataStream;
    private transient String abendCode;
    private transient int sessionId;
    private transient boolean ccinReply;
    private transient String sessionName;
    private boolean modeMicroFocus;
    private transient byte[] productSetId;
}
