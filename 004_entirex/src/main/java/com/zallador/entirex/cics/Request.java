package com.zallador.entirex.cics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Generates a request message for CICS containing the transaction ID, the protocol specific headers and the user data.
 */
public class Request {
    /**
     * Creates a request message with the specified data.
     *
     * @param session       session to the server
     * @param transactionId transaction ID
     */
    public Request(Session session, String transactionId) {
        this(session, transactionId, true);
    }

    public Request(Session session, String transactionId, boolean start) {
        if (session == null) throw new IllegalArgumentException("Parameter session is null");
        this.session = session;
        transactionName = transactionId;
        programName = null;
        this.start = start;
    }

    /**
     * Generates a CICS call object used to create an extended communication for CICS.
     *
     * @param session       session to the server
     * @param transactionId transaction ID
     * @param programId     program ID
     * @param commareaData  commarea data
     */
    public Request(Session session, String transactionId, String programId, byte[] commareaData) {
        if (session == null) throw new IllegalArgumentException("Parameter session is null");
        if (commareaData == null) throw new IllegalArgumentException("Parameter data is null");
        this.session = session;
        transactionName = transactionId;
        programName = programId;
        data = commareaData;
        start = true;
    }

    /**
     * Returns the transaction name.
     * @return the transaction name
     */
    String getTransactionName() {
        return transactionName;
    }

    /**
     * Return the program name.
     * @return the program name
     */
    String getProgramName() {
        return programName;
    }

    /**
     * Sets the CICS transaction name.
     *
     * @param t transaction name
     */
    void setTransactionName(String t) {
        transactionName = t;
    }

    /**
     * Sets the data which are send to CICS.
     *
     * @param data data send to CICS
     */
    public void setData(byte[] data) {
        if (data == null)
            this.data = new byte[0];
        else
            this.data = data;
        // The cached message is discarded so that the next getMessage rebuilds it with the new
        // data.
        requestMessage = null;
    }

    /**
     * Gets the data send to CICS.
     *
     * @return data send to CICS
     */
    byte[] getData() {
        return data;
    }

    /**
     * Writes the request to an output stream.
     *
     * @param out  output stream
     * @throws IOException  thrown if a problem occurred during the data transfer
     */
    public void write(DataOutputStream out) throws IOException {
        if (out == null) throw new IllegalArgumentException("Output stream missing, is null.");
        out.write(getMessage());
    }

    /**
     * Returns a byte array with the data to be send to CICS.
     *
     * @return byte data, cannot be <code>null</code>
     */
    public byte[] getMessage() {
        // The message is built once and cached. Only setData clears the cache, so other later
        // changes to this request or its session are not picked up.
        if (requestMessage == null) {
            final RequestHeader requestHeader;

            requestHeader = new RequestHeader();
            byte bracketState = 0x00;

            // A non-start request sets conditional end bracket and clears change direction.
            if (!start) {
                requestHeader.setConditionalEndBracketIndicator(true);
                requestHeader.setChangeDirection(false);
            }

            final FunctionManagementHeader5 fmh5 = new FunctionManagementHeader5(transactionName, session.getUserName(), session.getPassword());

            final int fmh5Length = fmh5.getLength();
            final GeneralizedDataStream gds;
            // prepare data
            if (programName == null || programName.length() == 0) {
                gds = new GeneralizedDataStream(session.getClientCodepage(), session.getApplicationId(), start);
            }
            else {
                gds = new GeneralizedDataStream(programName, data, commareaLength);
            }
            final short sessionId = session.getSessionId();
            // The total counts the 4-byte length prefix, the frame header, 2 bytes of session ID,
            // 1 bracket byte, the request header, the FMH5 and the GDS.
            int actualLength = CICS_FRAME_HEADER.length + 4 + 3 + requestHeader.getLength()
                    + fmh5Length + gds.getLength();
            if (actualLength > GeneralizedDataStream.CICS_MAX_MESSAGE_LENGTH)
                throw new IllegalArgumentException("Message too long, maximal length: "
                        + GeneralizedDataStream.CICS_MAX_MESSAGE_LENGTH + ", actual: " + actualLength);
            final ByteBuffer b;
            // create a buffer with the actual length and add the request header and fmh5
            b = ByteBuffer.allocate(actualLength);
            // The leading int holds the total length, including itself.
            b.putInt(actualLength).
                    put(CICS_FRAME_HEADER).
                    putShort(sessionId).
                    put(bracketState).
                    put(requestHeader.getHeader()).put(fmh5.getHeader()).
                    put(gds.getDataStream()).flip();
            requestMessage = b.array();
        }
        return requestMessage;
    }

    private static final byte[] CICS_FRAME_HEADER = {0, 0};
    private static final byte CICS_VERSION = 0;
    private static final byte CICS_MODIFICATION = 0;
    private String transactionName;
    private final String programName;
    private final Session session;
    private byte[] requestMessage;
    /**
     * Data submitted to the program.
     */
    private byte[] data;
    /**
     * Flag indicating the start of the session.
     */
    private final boolean start;

    public void setCommareaLength(int length) {
        commareaLength = length;
    }

    private int commareaLength;

}
