/*
 * Selects the EXXRPCMessage class for an RPC version and forwards buffer and tree conversions to
 * it. One constructor takes the version as a number; the other reads it from an RPCMessage and
 * traces that message's buffers when tracing is on. Versions above 2050 fall back to the 2050
 * class, and an unlisted lower value leaves exxMessage null. Both tree conversions use a value
 * tree shaped anchor, library, program, which mirrors the type tree of the context's
 * ProgramContext.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.trace.Trace;

class EXXMessageHandler {
    /**
     * Stays null for an unlisted version up to 2050, and every method here then needs a non-null
     * instance.
     */
    EXXMessage exxMessage = null; 
    /**
     * Set to 2050 when a newer version falls back to the 2050 class.
     */
    private int version;

    EXXMessageHandler(XMLRuntimeRepository xmlruntimerepository, ContextInfo contextinfo, int iVersion) {
        version = iVersion;
        switch(iVersion) {
        case 1110:
            exxMessage = new EXXRPCMessage1110(xmlruntimerepository, contextinfo);
            break;
        case 1120:
            exxMessage = new EXXRPCMessage1120(xmlruntimerepository, contextinfo);
            break;
        case 1130:
            exxMessage = new EXXRPCMessage1130(xmlruntimerepository, contextinfo);
            break;
        case 1140:
            exxMessage = new EXXRPCMessage1140(xmlruntimerepository, contextinfo);
            break;
        case 2000:
            exxMessage = new EXXRPCMessage2000(xmlruntimerepository, contextinfo);
            break;
        case 2010:
            exxMessage = new EXXRPCMessage2010(xmlruntimerepository, contextinfo);
            break;
        case 2020:
            exxMessage = new EXXRPCMessage2020(xmlruntimerepository, contextinfo);
            break;
        case 2030:
            exxMessage = new EXXRPCMessage2030(xmlruntimerepository, contextinfo);
            break;
        case 2040:
            exxMessage = new EXXRPCMessage2040(xmlruntimerepository, contextinfo);
            break;
        case 2050:
            exxMessage = new EXXRPCMessage2050(xmlruntimerepository, contextinfo);
            break;
        default:
            break;
        } 
        // versions newer than the latest known one are handled as 2050
        if(exxMessage == null) {
            // For example, 2060 gets the 2050 message and version 2050, while 1100 or 2015 leave
            // exxMessage null.
            if(iVersion > 2050) {
                version = 2050;
                exxMessage = new EXXRPCMessage2050(xmlruntimerepository, contextinfo);
            }
        }
    }

    EXXMessageHandler(XMLRuntimeRepository xmlruntimerepository, ContextInfo contextinfo, RPCMessage rpcmessage) {
        // The value buffer is dumped with the charset of the message's encoding constants, next to
        // the format buffer text.
        if(XMLRuntimeTrace.bTraceOn) {
            Trace.checkpoint(Trace.CP3, 5, 36, 101, "FormatBuffer: "+rpcmessage.getRPCFormatbufferString());
            String dumpBytes = Dump.dumpBytesToString("ValueBuffer: ", rpcmessage.getRPCValuebuffer(), rpcmessage.getEncodingConstants().getCharset());
            Trace.checkpoint(Trace.CP3, 5, 36, 101, dumpBytes);
        }
        // Same version table as the numeric constructor, with the RPCMessage passed to each class.
        switch(rpcmessage.getRPCVersion()) {
        case 1110:
            exxMessage = new EXXRPCMessage1110(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 1120:
            exxMessage = new EXXRPCMessage1120(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 1130:
            exxMessage = new EXXRPCMessage1130(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 1140:
            exxMessage = new EXXRPCMessage1140(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2000:
            exxMessage = new EXXRPCMessage2000(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2010:
            exxMessage = new EXXRPCMessage2010(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2020:
            exxMessage = new EXXRPCMessage2020(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2030:
            exxMessage = new EXXRPCMessage2030(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2040:
            exxMessage = new EXXRPCMessage2040(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        case 2050:
            exxMessage = new EXXRPCMessage2050(xmlruntimerepository, contextinfo, rpcmessage);
            break;
        default:
            break;
        } 
        // versions newer than the latest known one are handled as 2050
        if(exxMessage == null) {
            if(rpcmessage.getRPCVersion() > 2050) {
                version = 2050;
                exxMessage = new EXXRPCMessage2050(xmlruntimerepository, contextinfo, rpcmessage);
            }
        }
    }

    public int getVersion() {
        return version;
    }

    /**
     * Both trees are descended through the library and then the program child named in the
     * context, so both names must exist in each tree. completeRpcTree gets the whole value tree
     * first, and only then is the program subtree written to bytes.
     */
    byte[] convertValueTreeToValueBuffer(RPCValueNode rootValueNode) throws XMLException {
        byte[] bNewValueBuffer = null;
        RPCType currentTypeNode;
        RPCValueNode currentValueNode;

        String sLib = exxMessage.getContext().getLibraryName();
        String sPrg = exxMessage.getContext().getProgramName();

        ProgramContext programContext = exxMessage.getContext().getProgramContext();
        currentTypeNode = programContext.getRpcTree();

        currentTypeNode = (RPCType)currentTypeNode.getChild(sLib);
        currentTypeNode = (RPCType)currentTypeNode.getChild(sPrg);
    
        currentValueNode = (RPCValueNode)rootValueNode.getChild(sLib);
        currentValueNode = (RPCValueNode)currentValueNode.getChild(sPrg);

        exxMessage.completeRpcTree(rootValueNode);
        bNewValueBuffer = exxMessage.convertValueTreeToValueBuffer(currentTypeNode, currentValueNode);
        return bNewValueBuffer;
    }
    
    RPCValueNode convertValueBufferToValueTree() throws XMLException {
        // The anchor root receives the library and program value nodes, giving the caller the same
        // shape that convertValueTreeToValueBuffer descends.
        RPCValueNode rootValueNode = new RPCValueNode(new RPCType("anchor",0));

        // Each missing step (program context, type tree, library, program) raises XMLException 82
        // with a Reason and, where known, the names involved.
        ProgramContext pc = exxMessage.getContext().getProgramContext();
        if(pc == null) {
            XMLException xmlexception = new XMLException(82);
            xmlexception.addInformation("Reason", "Unknown library/program name");
            xmlexception.addInformation("RPCLibrary", exxMessage.getContext().getLibraryName());
            xmlexception.addInformation("RPCProgram", exxMessage.getContext().getProgramName());
            throw xmlexception;
        }
        
        RPCType currentTypeNode = pc.getRpcTree();

        if(currentTypeNode == null) {
            XMLException xmlexception = new XMLException(82);
            xmlexception.addInformation("Reason", "Empty Repository.");
            throw xmlexception;
        }

        currentTypeNode = (RPCType)currentTypeNode.getChild(exxMessage.getContext().getLibraryName());
        if(currentTypeNode == null) {
            XMLException xmlexception = new XMLException(82);
            xmlexception.addInformation("Reason", "Unknown library name");
            xmlexception.addInformation("RPCLibrary", exxMessage.getContext().getLibraryName());
            throw xmlexception;
        }
        // Value nodes are created from the matching type nodes, so the value tree mirrors the type
        // tree.
        RPCValueNode libraryValueNode = currentTypeNode.createValueNode();
        rootValueNode.addChild(libraryValueNode);
    
        currentTypeNode = (RPCType)currentTypeNode.getChild(exxMessage.getContext().getProgramName());
        if(currentTypeNode == null) {
            XMLException xmlexception = new XMLException(82);
            xmlexception.addInformation("Reason", "Unknown program name");
            xmlexception.addInformation("RPCProgram", exxMessage.getContext().getProgramName());
            throw xmlexception;
        }
        RPCValueNode programValueNode = currentTypeNode.createValueNode();
        libraryValueNode.addChild(programValueNode);

        // The message class fills the program value node from its value buffer.
        exxMessage.convertValueBufferToValueTree(currentTypeNode, programValueNode);
        return rootValueNode;
    }
    
    /**
     * This and the other casting methods require exxMessage to be an EXXRPCMessage, or the cast
     * throws ClassCastException.
     */
    byte[] getFormatBuffer() {
        return ((EXXRPCMessage) exxMessage).getFormatBuffer();
    }

    byte[] getValueBuffer() {
        return exxMessage.getValueBuffer();
    }

    int getMaxReceiveLength() {
        return ((EXXRPCMessage) exxMessage).getMaxReceiveLength();
    }

    /**
     * Passes the RPC version along with the buffer, unlike EXXMessage.setValueBuffer.
     */
    void setValueBuffer(byte[] valueBuffer, int iVersion) {
        ((EXXRPCMessage) exxMessage).setValueBuffer(valueBuffer, iVersion);
    }

    /**
     * Writes the field directly, with the same effect as EXXMessage.setCaller.
     */
    void setCaller(boolean bCaller) {
        exxMessage.bCaller = bCaller;
    }

    long getNumberOfParameters() {
        return ((EXXRPCMessage) exxMessage).getNumberOfParameters();
    }
    
    void updateReceiveLength(int iRcvLen) {
        ((EXXRPCMessage) exxMessage).updateReceiveLength(iRcvLen);
    }

}
