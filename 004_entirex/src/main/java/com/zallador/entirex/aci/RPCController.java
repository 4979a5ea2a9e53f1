package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

/**
 * Checks RPC replies for errors and turns them into broker exceptions.
 */
public class RPCController {

    /**
     * Throws a BrokerException if the message is no valid RPC message or an error reply. The
     * error class and number are those of the EC entry of the reply; without one, the RPC
     * protocol class 1001 and the RPC error number.
     *
     * @param message the RPC message
     * @param library the library of the call, for the error text
     * @param program the program of the call, for the error text
     * @param constants the encoding of the message
     * @throws BrokerException the error of the message
     */
    public void checkRPCErrors(byte[] message, String library, String program, ByteConstants constants)
            throws BrokerException {
        try {
            new RPCMessage(message, constants, true);
        } catch (RPCMessageException e) {
            String errorClass = RPCMessageException.getErrorClass();
            String errorCode = e.getErrorCode();
            String ec = findErrorClassAndCode(message, constants);
            if (ec != null) {
                errorClass = ec.substring(0, 4);
                errorCode = ec.substring(4, 8);
            }
            String text = (e.getErrorMessage() == null) ? e.toString() : e.getErrorMessage();
            if (library != null && library.length() > 0) {
                text = text + " (" + library.trim() + "/" + program.trim() + ")";
            }
            throw BrokerExceptionFactory.createBrokerException(text, errorClass, errorCode, e);
        }
    }

    /**
     * @return the eight digits of the entry EC=8,ccccnnnn of the string buffer, or null
     */
    private static String findErrorClassAndCode(byte[] message, ByteConstants constants) {
        String s = new String(message, constants.getCharset());
        int i = s.indexOf("EC=8,");
        if (i < 0 || i + 13 > s.length()) {
            return null;
        }
        String ec = s.substring(i + 5, i + 13);
        return ec.matches("[0-9]{8}") ? ec : null;
    }
}
