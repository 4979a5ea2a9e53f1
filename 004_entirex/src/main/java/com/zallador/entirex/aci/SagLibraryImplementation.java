/*
 * Sends one password-change RPC for an RPCService and checks the reply. The value buffer holds a
 * token that NatSecurity.natSec builds from the new password and the current credentials, and
 * three header bytes are patched before sending. Errors go to BrokerException.error or to the
 * controller's RPC error check, depending on how far the call got.
 */
package com.zallador.entirex.aci;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class implements special EntireX Broker library functions, namely the  
 * service program callChangePasswordNaturalRpc()
 */
public final class SagLibraryImplementation {

    /*
     * constructor defined as private
     */
    private SagLibraryImplementation() {
    }

    /**
     * Calls the password change program of the service.
     * 
     * @param service
     *            the RPC service
     * @param newPassword            
     *            the user's new password
     * @throws BrokerException
     *             when the call to the Broker failed
     * 
     */
    public static void callChangePasswordNaturalRpc(RPCService service, String newPassword) throws BrokerException {
        Properties prop = new Properties();
        prop.put("LB", service.getLibraryName());
        prop.put("UID", service.getRPCUserId());
        prop.put("PM", service.getProgramName());
        // PacketType is an Integer, so put is used; setProperty accepts only strings.
        prop.put("PacketType", Integer.valueOf(8));

        RPCMessage request = null;
        BrokerMessage message = null;
        byte[] rpcMessage = null;

        try {
            request = new RPCMessage(null, null, prop, 1140,
                    service.getEncodingConstants());
            boolean mixedCase = NatSecurity.getMixedCasePasswordSupport(service.getKeyServerVersion());

            // Mixed-case support follows the service's key server version.
            byte[] changePasswordToken = getBytes(NatSecurity.natSec(newPassword, service.getRPCUserId(),
                    service.getRPCPassword(), mixedCase), service.getCharacterEncoding());

            request.setNullRPCFormatbuffer();
            request.setRPCValuebuffer(changePasswordToken);
            rpcMessage = request.getRPCMessage();
            rpcMessage[86] = '1'; // header bytes 86-88 set to "192"
            rpcMessage[87] = '9';
            rpcMessage[88] = '2';

            // The reply is parsed only so that an error reply throws RPCMessageException; the
            // parsed object is discarded.
            message = service.sendReceive(new BrokerMessage(rpcMessage));

            // check for errors
            new RPCMessage(message.getMessage(), service.getEncodingConstants(), true);

        } catch (RPCMessageException e) {
            // No request means building it failed (code 0220); a request with no reply has its
            // outgoing bytes checked; otherwise the reply bytes are checked.
            if (message == null) {
                if (request == null) {
                    BrokerException.error("0220", new String[] { e.toString() }, e);
                } else {
                    service.getController().checkRPCErrors(rpcMessage, service.getLibraryName(), service.getProgramName(),
                            service.getEncodingConstants());
                }
            } else {
                service.getController().checkRPCErrors(message.getMessage(), service.getLibraryName(), service.getProgramName(),
                        service.getEncodingConstants());
            }
        }
    }


    /**
     * Falls back to the platform default charset when the encoding is null or unsupported, so it
     * never throws.
     */
    private static byte[] getBytes(String text, String characterEncoding) {
        byte[] buffer = null;
        if (characterEncoding == null) {
            buffer = text.getBytes();
        } else {
            try {
                buffer = text.getBytes(characterEncoding);
            } catch (UnsupportedEncodingException ex) {
                buffer = text.getBytes();
            }
        }
        return buffer;
    }
}
