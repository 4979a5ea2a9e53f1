package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Server-side handler that turns incoming RPC requests into XML runtime calls and always answers
 * call, ping and inquire packets with a response message; errors are sent back as RPC error
 * messages.
 */
public class XMLRPCServerRPCMessageHandler implements IServerRPCMessageHandler {

    private XMLRuntimeRepository xmlRuntimeRepository = null;
    private final AppMon appMon;

    XMLRPCServerRPCMessageHandler(XMLRuntimeRepository repository, AppMon appmon) {
        this.xmlRuntimeRepository = repository;
        this.appMon = appmon;
    }

    /**
     * Process a conversational RPC call.
     *
     * @param request The RPC request message.
     * @return The RPC response message
     */
    @Override
    public RPCMessage processConversational(RPCMessage request) throws Exception {
        if (XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 29, 53);
        int iPacketType, iRpcVersion;
        RPCMessage response = null;
        EXXMessageHandler exxMessageHandler = null;
        RPCValueNode rpcValueTree = null;

        // Fallback RPC version for the error reply when reading the version from the request
        // throws; the error message is then built with this value.
        iRpcVersion = 1110;
        ByteConstants encodingConstants = request.getEncodingConstants();
        try
        {
            iRpcVersion = request.getRPCVersion();
            iPacketType = request.getPacketType();
            switch (iPacketType) {
                case 5:
                    ContextInfo contextInfo = new ContextInfo(request, xmlRuntimeRepository);
                    setServerSettings(contextInfo);
                    // CALL
                    exxMessageHandler = new EXXMessageHandler(xmlRuntimeRepository,
                                                              contextInfo,
                                                              request);
                    exxMessageHandler.setCaller(true);
                    // get a rpcValueTree from the valueBuffer in the rpcMessage and...
                    rpcValueTree = exxMessageHandler.convertValueBufferToValueTree();
                    MessageHandler messageHandler = new MessageHandler(xmlRuntimeRepository);
                    rpcValueTree = messageHandler.processRPCMessage(rpcValueTree, contextInfo, appMon);
                    // Fault handling must come before converting the tree back to a buffer,
                    // because fault mapping writes values into the tree that the response carries.
                    if (contextInfo.isFaultDocument()) {
                        handleFaultDocument(exxMessageHandler, rpcValueTree, contextInfo);
                    }
                    byte[] newValueBuffer = exxMessageHandler.convertValueTreeToValueBuffer(
                                                rpcValueTree);
                    // The compression chosen by the context is set globally on RPCMessage before
                    // the response is built, so it affects every message created later, not only
                    // this one.
                    RPCMessage.setDefaultCompression(contextInfo.getCompression());
                    response = request.createResponse(newValueBuffer);
                    break;
                case 6:
                    response = request.createPingResponse(XMLRPCServer.sServerIdentity);
                    break;
                case 7:
                    try {
                        response = RPCMessage.createInquireResponse(
                                                2050,
                                                encodingConstants);
                    } catch (RPCMessageException e) {
                        if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 29, 54, e.toString());
                        XMLException xmlexception = new XMLException(e);
                        xmlexception.addInformation("Reason", "Cannot create RPC Message");
                        throw xmlexception;
                    }
                    break;
                default:
                    // Unknown packet types fall through, so the method returns null and no error
                    // message is built.
                    break;
            }
        }
        catch (XMLException e)
        {
            // Known XML errors become an RPC server error reply instead of propagating, so the
            // caller always gets a message for a recognized call.
            response = RPCMessage.createRPCServerErrorMessage(
                                 e.getErrorClassAsString(),
                                 e.getErrorNumberAsString(),
                                 e.getErrorText() + e.getInfo(),
                                 iRpcVersion,
                                 encodingConstants);
        }
        catch (Exception e)
        {
            // Any other failure is reported as XML error 87 with the exception text.
            XMLException e1 = new XMLException(87, e.toString());
            response = RPCMessage.createRPCServerErrorMessage(
                                 e1.getErrorClassAsString(),
                                 e1.getErrorNumberAsString(),
                                 e1.getErrorText() + e1.getInfo(),
                                 iRpcVersion,
                                 encodingConstants);
        }
        finally
        {
            if (XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 29, 53);
        }
        return response;
    }

    /**
     * Process a non conversational RPC call.
     *
     * @param request The RPC request message.
     */
    @Override
    public RPCMessage processMessage(RPCMessage request) throws Exception {
        if (XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 29, 54);

        int iPacketType, iRpcVersion;

        // Fallback RPC version for the error reply when reading the version from the request
        // throws.
        iRpcVersion = 1110;
        ByteConstants encodingConstants = request.getEncodingConstants();
        RPCMessage response = null;
        EXXMessageHandler exxMessageHandler = null;
        RPCValueNode rpcValueTree = null;
        try
        {
            iRpcVersion = request.getRPCVersion();
            iPacketType = request.getPacketType();
            switch (iPacketType) {
                case 5:
                    ContextInfo contextInfo = new ContextInfo(request, xmlRuntimeRepository);
                    setServerSettings(contextInfo);
                    // Calls addressed to the library SAGXMLRPCServer (case ignored) go to the
                    // server manager as admin calls and skip the EXX value-buffer conversion
                    // completely.
                    if (contextInfo.getLibraryName().equalsIgnoreCase("SAGXMLRPCServer")) {
                        // XMLRPCServer is called as admin server ==> XAM Call
                        response = xmlRuntimeRepository.getServerManager().adminCall(contextInfo, request);
                    }
                    else {
                        // CALL
                        exxMessageHandler = new EXXMessageHandler(xmlRuntimeRepository,
                                                                  contextInfo,
                                                                  request);
                        exxMessageHandler.setCaller(true);
                        // get a rpcValueTree from the valueBuffer in the rpcMessage and...
                        rpcValueTree = exxMessageHandler.convertValueBufferToValueTree();
                        MessageHandler messageHandler = new MessageHandler(xmlRuntimeRepository);
                        rpcValueTree = messageHandler.processRPCMessage(rpcValueTree, contextInfo, appMon);
                        // Must run before convertValueTreeToValueBuffer so the mapped fault values
                        // end up in the response buffer.
                        if (contextInfo.isFaultDocument()) {
                            handleFaultDocument(exxMessageHandler, rpcValueTree, contextInfo);
                        }

                        byte[] newValueBuffer = null;
                        newValueBuffer = exxMessageHandler.convertValueTreeToValueBuffer(rpcValueTree);
                        // Same global default as in the conversational path: it is set right
                        // before createResponse and stays in effect for later messages.
                        RPCMessage.setDefaultCompression(contextInfo.getCompression());
                        response = request.createResponse(newValueBuffer);
                    }
                    break;
                case 6:
                    response = request.createPingResponse(XMLRPCServer.sServerIdentity);
                    break;
                case 7:
                    try
                    {
                        response = RPCMessage.createInquireResponse(
                                                    2050,
                                                    encodingConstants);
                    } catch (RPCMessageException e)
                    {
                        if (XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 29, 54, e.toString());
                        XMLException xmlexception = new XMLException(e);
                        xmlexception.addInformation("Reason", "Cannot create RPC Message");
                        throw xmlexception;
                    }
                    break;
                default:
                    // Unknown packet types leave the response null.
                    break;
            }
        }
        catch (XMLException e)
        {
            response = RPCMessage.createRPCServerErrorMessage(
                                 e.getErrorClassAsString(),
                                 e.getErrorNumberAsString(),
                                 e.getErrorText() + e.getInfo(),
                                 iRpcVersion,
                                 encodingConstants);
        }
        catch (DeploymentException e)
        {
            response = RPCMessage.createRPCServerErrorMessage(
                                 e.getErrorClassAsString(),
                                 e.getErrorNumberAsString(),
                                 e.getErrorMessage(),
                                 iRpcVersion,
                                 encodingConstants);
        }
        catch (Exception e)
        {
            XMLException e1 = new XMLException(87, e.toString());
            response = RPCMessage.createRPCServerErrorMessage(
                                 e1.getErrorClassAsString(),
                                 e1.getErrorNumberAsString(),
                                 e1.getErrorText() + e1.getInfo(),
                                 iRpcVersion,
                                 encodingConstants);
        }
        finally
        {
            if (XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 29, 54);
        }
        return response;
    }

    /**
     * Given a RPCValueNode tree object containing all fields of the returned document as
     * RPCvalueNode, use EXXMessageHandler to map these values to the right
     * IDL header fields. Without a fault mapping, the fault is reported as an XMLException.
     *
     * @param exxMessageHandler The EXXMessageHandler containing a valid mapping.
     * @param rpcValueTree The RPCValueNode tree corresponding to the returned document.
     * @param contextInfo the info object containing all necessary information.
     */
    private void handleFaultDocument(EXXMessageHandler exxMessageHandler,
                                     RPCValueNode rpcValueTree,
                                     ContextInfo contextInfo) throws XMLException
    {
        // Maps fault-document fields into IDL parameters when the program context allows it;
        // otherwise the fault ends the call with error 2000/86, and the thrown XMLException
        // becomes a server error reply in the caller's catch block.
        if (contextInfo.getProgramContext().isFaultToIdl()) {
            // inform the exxMessageHandler that the RPCValueNode tree passed in is for the
            // special IDL header handling. It cannot decide from the document information if the
            // message is tagged correctly. It then prepares the RPCValueNode tree for the
            // following propagation of the mapped values.
            HashMap<String, ArrayList<String>> faultMapping =
                contextInfo.getProgramContext().getFaultToIdlMapping();
            // now we have to fill the proper fields of the RPCValueNode tree
            // with the right information from the contextInfo.
            ((EXXRPCMessage) exxMessageHandler.exxMessage).completeRpcTreeForFaultMapping(
                rpcValueTree);
            // Each entry maps a context info key to a child-name path from the tree root; the
            // value of that key is written into the last node of the path.
            Iterator<Map.Entry<String, ArrayList<String>>> mapping =
                faultMapping.entrySet().iterator();
            while (mapping.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = mapping.next();
                String value = contextInfo.getInfo(entry.getKey());
                // navigate to the proper Node inside the RPCValueNode tree
                // starting at the 'node'
                RPCValueNode rpcValue = rpcValueTree;
                // Every path step must exist after completeRpcTreeForFaultMapping, because a
                // missing child makes the cast or the next getChild call fail. An empty path
                // writes the value into the root itself.
                for (String item : entry.getValue())
                {
                    rpcValue = (RPCValueNode) rpcValue.getChild(item);
                }
                rpcValue.setValue(value);
            }
        } else {
            String sErrorText = contextInfo.getErrorStringFromFaultDocument();
            contextInfo.setError(
                2000,
                86,
                sErrorText);
            XMLException xmlexception = new XMLException(86);
            // The fault text is wrapped in CDATA so markup inside it does not break the XML of the
            // error information.
            xmlexception.addInformation("Message", "<![CDATA[" + sErrorText + "]]>");
            throw xmlexception;
        }
    }

    @Override
    public void processReliableMessage(RPCMessage message) throws Exception {
        EXXMessageHandler exxMessageHandler = null;
        RPCValueNode rpcValueTree = null;
        ContextInfo contextInfo = new ContextInfo(message, xmlRuntimeRepository);
        setServerSettings(contextInfo);
        // Marks the call as reliable RPC; there is no response message, so failures reach the
        // caller only as exceptions.
        contextInfo.setReliableRpc(1);
        exxMessageHandler = new EXXMessageHandler(xmlRuntimeRepository,
                                                  contextInfo,
                                                  message);
        exxMessageHandler.setCaller(true);
        // get a rpcValueTree from the valueBuffer in the rpcMessage and...
        rpcValueTree = exxMessageHandler.convertValueBufferToValueTree();
        MessageHandler messageHandler = new MessageHandler(xmlRuntimeRepository);
        // don't return anything from here. exceptions will be thrown only.
        messageHandler.processRPCMessage(rpcValueTree, contextInfo, null);
        // A fault document cannot be mapped back here, since there is no reply, so it always
        // becomes XML error 86.
        if (contextInfo.isFaultDocument()) {
            String sErrorText = contextInfo.getErrorStringFromFaultDocument();
            contextInfo.setError(
                2000,
                86,
                sErrorText);
            throw new XMLException(86, sErrorText);
        }
    }

    /**
     * Looks up the XML adapter for the library and program, then the mapping file info for that
     * adapter; if either lookup gives null, the context is left unchanged.
     */
    private void setServerSettings(ContextInfo contextInfo)
    {
        // A SOAP version of 0 means nothing was requested, so the default from the mapping file of
        // the adapter for this library and program is looked up. An explicitly set version is
        // kept.
        if (contextInfo.getSoapVersion() == 0) {
            // SOAP Version preset to 0 ==> no default existing
            String lib = contextInfo.getLibraryName();
            String prog = contextInfo.getProgramName();
            String xmmName = xmlRuntimeRepository.getLibraryNameToXmlAdapter(lib, prog);
            if (xmmName != null) {
                // an entry in the context mapping file exists; otherwise there is no
                // mapping
                MappingFileInfo mfi = xmlRuntimeRepository.htMappingFileInfo.get(xmmName);
                if (mfi != null) {
                    int preferedSOAPVersion = mfi.getSoapVersion();
                    // A mapping file SOAP version of 0 or less keeps the version already in the
                    // context.
                    if (preferedSOAPVersion > 0) {
                        contextInfo.setSoapVersion(preferedSOAPVersion);
                    }
                }
            }
        }
    }

}
