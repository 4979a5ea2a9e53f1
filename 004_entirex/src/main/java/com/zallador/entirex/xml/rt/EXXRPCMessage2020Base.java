package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;

/**
 * SOAP Support.
 * Represents an extended RPC message.
 * Used to access the marshalling buffer and to operate on the XML encoding buffer.
 * Performs the bidirectional mapping for non-unicode and unicode strings.
 *
 */
class EXXRPCMessage2020Base extends EXXRPCMessage20xx {

    /**
     * Creates a message with the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcVersion the RPC version to invoke
     */
    EXXRPCMessage2020Base(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, int rpcVersion) {
        super(xmlRuntime, contextInfo, rpcVersion);
    }

    /**
     * Creates a message from the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcMessage the RPC message to copy
     * @param rpcVersion the RPC version to invoke
     */
    EXXRPCMessage2020Base(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, RPCMessage rpcMessage, int rpcVersion) {
        super(xmlRuntime, contextInfo, rpcMessage, rpcVersion);
    }

    /**
     * Performs the bidirectional mapping for non-unicode and unicode strings.
     */
    @Override
    protected RPCValueNode addStringToValueTree(RPCType currentTypeNode) throws BrokerException {
        // The cast assumes the caller only routes type id 7 here, so the node is always an
        // RPCTypeString; any other type fails with a ClassCastException.
        RPCValueNode newRPCValueNode = ((RPCTypeString) currentTypeNode).createValueNode();
        // Unicode and non-unicode strings use different marshal readers; choosing the wrong one
        // would misread the buffer and shift every later field.
        if (((RPCTypeString) currentTypeNode).isUnicode()) {
            addUStringToValueTree(currentTypeNode, newRPCValueNode);
        } else {
            addAStringToValueTree(currentTypeNode, newRPCValueNode);
        }
        return newRPCValueNode;
    }

    /**
     * Helper method to put an ANSI string into the value tree.
     * @param currentTypeNode The current string type node.
     * @param newRPCValueNode The value node where the value is put into.
     * @throws BrokerException if an error occurs.
     */
    private void addAStringToValueTree(RPCType currentTypeNode, RPCValueNode newRPCValueNode) throws BrokerException {
        // bTrimmingDefaultSetting : If true is the default mapping (with trimming, value)
        // else with mapped value, no trimming.
        if (currentTypeNode.isVariableSized()) {
            // With the default setting the plain value is stored; otherwise the raw marshalled
            // text goes into the mapped value so the mapping layer can post-process it.
            if (bTrimmingDefaultSetting) {
                newRPCValueNode.setValue(marshal.getDataAV());
            } else {
                newRPCValueNode.setMappedValue(marshal.getDataAV());
            }
        } else {
            // Fixed-size strings always consume exactly getSize() units from the buffer, whether
            // or not the result is trimmed afterwards.
            if (bTrimmingDefaultSetting) {
                // Trimming applies only to fixed-size strings under the default setting; variable
                // strings and mapped values keep their content unchanged.
                if (((RPCTypeString) currentTypeNode).getTrimmingFlag()) {
                    newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()).trim());
                } else {
                    newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()));
                }
            } else {
                newRPCValueNode.setMappedValue(marshal.getDataA(currentTypeNode.getSize()));
            }
        }
    }

    /**
     * Helper method to put a Unicode string into the value tree.
     * @param currentTypeNode The current string type node.
     * @param newRPCValueNode The value node where the value is put into.
     * @throws BrokerException if an error occurs.
     */
    private void addUStringToValueTree(RPCType currentTypeNode, RPCValueNode newRPCValueNode) throws BrokerException {
        // Mirrors the ANSI helper exactly, but reads with the U accessors so the buffer offset
        // advances by the unicode encoding width.
        if (currentTypeNode.isVariableSized()) {
            if (bTrimmingDefaultSetting) {
                newRPCValueNode.setValue(marshal.getDataUV());
            } else {
                //  => bTrimmingDefaultSetting = false;
                newRPCValueNode.setMappedValue(marshal.getDataUV());
            }
        } else {
            if (bTrimmingDefaultSetting) {
                // A padded fixed-size value such as "AB  " of size 4 becomes "AB" only when the
                // type's trimming flag is set.
                if (((RPCTypeString) currentTypeNode).getTrimmingFlag()) {
                    newRPCValueNode.setValue(marshal.getDataU(currentTypeNode.getSize()).trim());
                } else {
                    newRPCValueNode.setValue(marshal.getDataU(currentTypeNode.getSize()));
                }
            } else {
                newRPCValueNode.setMappedValue(marshal.getDataU(currentTypeNode.getSize()));
            }
        }
    }

    /**
     * Performs the bidirectional mapping for non-unicode and unicode strings.
     * @param currentTypeNode The current string type node.
     * @param currentValue The string that will be put to the marshal buffer.
     * @throws BrokerException if an error occurs.
     */
    @Override
    protected void addStringToValueBuffer(RPCType currentTypeNode, String currentValue) throws BrokerException {
        int iSize = currentTypeNode.getSize();
        if (((RPCTypeString) currentTypeNode).isUnicode()) {
            if (currentTypeNode.isVariableSized()) {
                // A size of -1 marks a variable string with no upper bound; any other size is
                // passed on as the limit.
                if (iSize == -1) {
                    marshal.addDataUV(currentValue);
                } else {
                    marshal.addDataUV(currentValue, iSize);
                }
            } else {
                // Fixed-size strings are always written with exactly iSize units so the layout
                // matches the reader side.
                marshal.addDataU(currentValue, iSize);
            }
        } else {
            if (currentTypeNode.isVariableSized()) {
                if (iSize == -1) {
                    marshal.addDataAV(currentValue);
                } else {
                    marshal.addDataAV(currentValue, iSize);
                }
            } else {
                marshal.addDataA(currentValue, iSize);
            }
        }
    }
}
