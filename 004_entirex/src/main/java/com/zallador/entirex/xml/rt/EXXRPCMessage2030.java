package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

/**
 * SOAP Support.
 * Represents an extended RPC message used to access the extended marshalling
 * buffer of an RPC version 2030 message.
 *
 */
class EXXRPCMessage2030 extends EXXRPCMessage2020Base {

    /**
     * The RPC version running in this implementation.
     */
    private static final int RPC_VERSION = 2030;

    /**
     * Creates a message with the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     */
    EXXRPCMessage2030(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo) {
        // Both constructors pass the same version constant so the marshal object is created for
        // version 2030.
        super(xmlRuntime, contextInfo, RPC_VERSION);
    }

    /**
     * Creates a message from the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcMessage the RPC message to copy
     */
    EXXRPCMessage2030(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, RPCMessage rpcMessage) {
        // The copy constructor skips the type-tree lookups of the other path but still creates a
        // 2030 marshal object.
        super(xmlRuntime, contextInfo, rpcMessage, RPC_VERSION);
    }
}
