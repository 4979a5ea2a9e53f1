package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

/**
 * SOAP Support.
 * Represents an extended RPC message used to access the extended marshalling
 * buffer of an RPC version 2040 message.
 *
 */
class EXXRPCMessage2040 extends EXXRPCMessage2020Base {

    /**
     * Creates a message with the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     */
    EXXRPCMessage2040(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo) {
        // The version literal must match the one in the copy constructor below, or the two paths
        // would marshal differently.
        super(xmlRuntime, contextInfo, 2040);
    }

    /**
     * Creates a message from the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcMessage the RPC message to copy
     */
    EXXRPCMessage2040(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, RPCMessage rpcMessage) {
        // Creates the marshal object for version 2040 on top of a copied RPC message.
        super(xmlRuntime, contextInfo, rpcMessage, 2040);
    }

}
