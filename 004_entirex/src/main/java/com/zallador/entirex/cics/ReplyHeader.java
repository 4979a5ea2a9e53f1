package com.zallador.entirex.cics;

/**
 * Helper class to verify the header created by CPP on the CICS host.
 */
class ReplyHeader {
    /**
     * Creates an object and parses the byte array.
     *
     * @param buffer    byte code of the reply message
     */
    ReplyHeader(byte[] buffer) {
        //five-byte TCP header, ignored
        System.arraycopy(buffer, 5, header, 0, 3);
    }

    /**
     * Only return true if the reply header does not indicate an error.
     *
     * @return true when a valid reply is received
     */
    boolean isOk() {
        // Bit 0x08 of the first header byte flags an error reply.
        return (header[0] & 0x8) == 0;
    }

    /**
     * Returns the response type indicator.
     * @return  <code>true</code> when this is a CCIN response
     */
    public boolean getResponseTypeIndicator() {
        // Bit 0x10 of the second header byte marks a CCIN response.
        return (header[1] & 0x10) == 0x10;
    }

    byte[] header = new byte[3];
}
