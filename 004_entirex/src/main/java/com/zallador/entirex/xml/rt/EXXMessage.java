/*
 * Abstract base for RPC messages that convert between an RPC value tree and a byte value buffer.
 * It holds the repository, context, caller flag and current buffer that these conversions share.
 */
package com.zallador.entirex.xml.rt;

abstract class EXXMessage {
    protected XMLRuntimeRepository xmlRuntimeRepository;
    protected ContextInfo contextInfo; 
    /**
     * True by default; EXXMessageHandler.setCaller writes it directly.
     */
    protected boolean bCaller;
    protected byte[] valueBuffer;

    
    /**
     * The defaults are overwritten at once, so only the caller flag (true) and the value buffer
     * (null) keep their initial values.
     */
    public EXXMessage(XMLRuntimeRepository xmlruntimerepository, ContextInfo contextinfo) {
        xmlRuntimeRepository = null;
        contextInfo = null;
        bCaller = true;
        valueBuffer = null;
        xmlRuntimeRepository = xmlruntimerepository;
        contextInfo = contextinfo;
    }

    XMLRuntimeRepository getRepository() {
        return xmlRuntimeRepository;
    }

    ContextInfo getContext() {
        return contextInfo;
    }

    byte[] getValueBuffer() {
        return valueBuffer;
    }
    
    void setValueBuffer(byte[] valuebuffer) {
        valueBuffer = valuebuffer;
    }

    void setCaller(boolean caller) {
        bCaller = caller;
    }

    abstract byte[] convertValueTreeToValueBuffer(RPCType rpcType, RPCValueNode valueNode) throws XMLException; 

    abstract void convertValueBufferToValueTree(RPCType rpcType, RPCValueNode valueNode) throws XMLException; 

    abstract void completeRpcTree(RPCValueNode rootValueNode) throws XMLException;
}
