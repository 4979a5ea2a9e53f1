package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

/**
 * SOAP Support.
 * Represents an extended RPC message used to access the extended marshalling
 * buffer of an RPC version 2050 message.
 *
 */
class EXXRPCMessage2050 extends EXXRPCMessage2020Base {

    /**
     * The RPC version running in this implementation.
     */
    private static final int RPC_VERSION = 2050;

    /**
     * Creates a message with the given parameters for the information in contextInfo.
     *
     * @param ctx the XML runtime repository
     * @param ci the context info used for this request
     */
    EXXRPCMessage2050(XMLRuntimeRepository ctx, ContextInfo ci) {
        // Parameters ctx and ci are passed through unchanged; the constant selects version 2050
        // marshalling.
        super(ctx, ci, RPC_VERSION);
    }

    /**
     * Creates a message from the given parameters for the information in contextInfo.
     *
     * @param ctx the XML runtime repository
     * @param ci the context info used for this request
     * @param rpcMessage the RPC message to copy
     */
    EXXRPCMessage2050(XMLRuntimeRepository ctx, ContextInfo ci, RPCMessage rpcMessage) {
        // Copy path: reuses rpcMessage and creates a 2050 marshal object.
        super(ctx, ci, rpcMessage, RPC_VERSION);
    }
}
