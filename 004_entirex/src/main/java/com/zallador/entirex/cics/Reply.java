package com.zallador.entirex.cics;

import com.zallador.entirex.cics.bridge.CicsTransporter;

/**
 * Parses and interprets the data received from CICS.
 */
public class Reply {
    /**
     * Generates a parser object.
     *
     * @param response  byte array with entire message (including header bytes)
     */
    public Reply(byte[] response) {
        this.response = response;
    }

    /**
     * Returns the byte code of the reply message received from CICS.
     * @return the byte code of the reply message received from CICS
     */
    public byte[] getResponse() {
        return response == null ? new byte[0] : response;
    }

    /**
     * Parse the response.
     *
     * @return              payload of the reply message
     * @throws CicsException thrown if the response is missing, too short or reports an error
     */
    public byte[] parseMessage() throws CicsException {
        // The 8-byte prefix is a 5-byte TCP header and a 3-byte reply header. The GDS starts at
        // offset 8.
        if (response == null || response.length < 8)
            throw response == null ? new CicsException("response is null") : new CicsException("response too short, length=" + response.length);
        replyHeader = new ReplyHeader(response);
        if (replyHeader.isOk()) {
            dataStream = new GeneralizedDataStream(response, 8);
            // The response type bit decides whether the body is parsed as a CCIN or a CPMI reply.
            dataStream.setCcinReply(replyHeader.getResponseTypeIndicator());
            final byte[] payload = dataStream.getData();

            // The session name and mode are only known after getData has parsed the CCIN blocks.
            if (replyHeader.getResponseTypeIndicator()) {
                sessionName = dataStream.getSessionName();
                modeMicroFocus = dataStream.isModeMicroFocus();
            }
            return payload;
        }
        // function management header error, reply with a function management header 7
        byte[] arrayFmh7 = new byte[7];
        // In the error path, a 7-byte FMH7 follows the header, and an optional error log GDS
        // starts at offset 15.
        if (response.length < 8 + arrayFmh7.length)
            throw new CicsException("response too short, length=" + response.length);
        System.arraycopy(response, 8, arrayFmh7, 0, arrayFmh7.length);
        fmh7 = new FunctionManagementHeader7(arrayFmh7);
        // read the error log text, if one is provided
        final String additionalMessageText;
        if (fmh7.isErrorLog()) {
            dataStream = new GeneralizedDataStream(response, 15);
            final byte[] data = dataStream.getData();
            additionalMessageText = new String(data, CicsTransporter.ECI_PROTOCOL_PAGE);
        }
        else
            additionalMessageText = "";
        final String message = fmh7.getSenseDataMessage();
        throw new CicsException(message + ": " + additionalMessageText);
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public boolean isModeMicroFocus() {
        return modeMicroFocus;
    }

    /**
     * Entire data received from CICS.
     */
    private byte[] response;
    /**
     * Reply header object.
     */
    private ReplyHeader replyHeader;
    /**
     * Function management header 7.
     */
    private FunctionManagementHeader7 fmh7;
    /**
     * User/intersystem GDS.
     */
    private GeneralizedDataStream dataStream;
    /**
     * Session ID.
     */
    private int sessionId;
    
    /**
     * Session name returned by CCIN.
     */
    private String sessionName;
    
    private boolean modeMicroFocus; 
}
