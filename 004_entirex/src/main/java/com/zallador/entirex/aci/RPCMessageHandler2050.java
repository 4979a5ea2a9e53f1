package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.util.Properties;

/**
 * <p>
 * This message handler can be used to parse a RPC message or generate a new
 * message.
 *
 * Implementation is the same than for 2000, we just need to take care about
 * other authentication.
 */
public class RPCMessageHandler2050 extends RPCMessageHandler2000 {

    /**
     * Create a RPCMessage for sending on the client
     *
     * @param formatBuffer     the parameter format buffer.
     * @param valueBuffer    the parameter value buffer.
     * @param properties  a stringbuffer as a Properties object.
     * @param encodingConstants the byte encoding constants used by this message.
     * @param version valid RPCMessageHandler version.
     */
    public RPCMessageHandler2050(byte[] formatBuffer, byte[] valueBuffer,
            Properties properties, ByteConstants encodingConstants,
            int version) {
        super(formatBuffer, valueBuffer, properties, encodingConstants, version);
    }

    /**
     * Create a RPCMessage from a byte array received.
     *
     * @param message           - byte array from which to construct the object.
     * @param encodingConstants the byte encoding constants used by this message.
     * @param isResponse        - true if this message expected to be a response
     * @throws RPCMessageException if the byte array is invalid.
     */
    public RPCMessageHandler2050(byte[] message,
            ByteConstants encodingConstants, boolean isResponse, int version)
            throws RPCMessageException {

        super(message, encodingConstants, isResponse, version);
    }

    @Override
    public String getPassword() {
        // In 2050 the password comes from the PWD entry rather than the NS token. Without PWD, the
        // stored password is returned.
        String naturalToken = prop.getProperty("PWD");

        if (naturalToken != null) {
            password = NatSecurity.getPasswordFor2050(naturalToken);
        }

        return password;
    }

    @Override
    public boolean getServerLogon() {
        // Server logon here means NL equals "Y", matching the receive-side rule for versions 2050
        // and up.
        String naturalLogon = (String) prop.get("NL");
        serverLogon = "Y".equals(naturalLogon);
        return serverLogon;
    }

    @Override
    public void removeServerLogon() {
        // The message is rebuilt only when an NL entry was removed. Any NS entry is left
        // untouched.
        if (prop.remove("NL") != null) {
            setRPCStringbuffer();
        }
        serverLogon = false;
    }
}
