package com.zallador.entirex.cics;

/**
 * Generates a request header for CICS specifying the length and additional information passed to CPP on the host.
 */
class RequestHeader {
    /**
     * Request header with the default of 3 bytes length.
     */
    private byte[] header = {(byte) 0x0B, (byte) 0x90, (byte) 0xA0};

    byte[] getHeader() {
        return header;
    }

    int getLength() {
        return length;
    }

    void setConditionalEndBracketIndicator(boolean b) {
        // Flags are set in place on the shared header array that getHeader returns.
        if (b)
            header[2] |= CONDITIONAL_END_BRACKET_INDICATOR;
        else
            header[2] &= ~CONDITIONAL_END_BRACKET_INDICATOR;
    }

    /**
     * Header flag indicating that the function management header is prepended to the data.
     */
    private static final byte FUNCTION_MANAGEMENT_HEADER_INDICATOR = (byte) 0x8;

    /**
     * Header flag indicating a conditional end bracket.
     */
    private static final byte CONDITIONAL_END_BRACKET_INDICATOR = (byte) 0x1;

    /**
     * Flag indicating whether the data flow direction should change or not.
     */
    private static final byte CHANGE_DIRECTION_INDICATOR = (byte) 0x20;

    /**
     * Stores the request header length.
     */
    private int length = header.length;

    /**
     * Sets the header flag indicating that the function management header is prepended to the data.
     *
     * @param set   set, if header with function management header is sent
     */
    public void setFunctionManagementHeader(boolean set) {
        if (set)
            header[0] |= FUNCTION_MANAGEMENT_HEADER_INDICATOR;
        else
            header[0] &= ~FUNCTION_MANAGEMENT_HEADER_INDICATOR;
    }

    void setChangeDirection(boolean bit) {
        if (bit)
            header[2] |= CHANGE_DIRECTION_INDICATOR;
        else
            header[2] &= ~CHANGE_DIRECTION_INDICATOR;
    }
}
