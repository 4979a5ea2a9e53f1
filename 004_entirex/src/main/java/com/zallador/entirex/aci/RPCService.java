package com.zallador.entirex.aci;

import com.zallador.entirex.appmon.AppMon;

import java.nio.charset.Charset;
import java.util.Properties;

/**
 * An RPC library on a service of the broker: the base of the client stubs (one method per
 * program, which calls buildHeader, adds the parameters to the marshal, calls callServer and
 * reads the results from the marshal) and of the server stubs (one method per program, which
 * reads the parameters from the marshal, calls the server, then calls buildHeader and adds the
 * results; the RPC server sends getReply()).
 */
public class RPCService extends BrokerService {

    /** The highest RPC version the Java RPC runtime speaks. */
    public static final String RPC_MAX_VERSION_STRING = "2050";

    private static final int RPC_MAX_VERSION = 2050;
    private static final int RPC_DEFAULT_VERSION = 2000;
    private static final String DEFAULT_SERVER_ADDRESS = "RPC/SRV1/CALLNAT";

    /** The broker of the calls. */
    protected Broker broker;
    /** Reads and writes the parameters of the current call. */
    protected Marshal marshal;
    /** The charset of the messages. */
    protected Charset charset;
    /** True: only the parameters a side needs are sent (IN to the server, OUT back). */
    protected boolean compression;

    private BrokerService target;
    private String libraryName;
    private String programName;
    private byte[] format;
    private long numberParameter;
    private int rpcVersion = RPC_DEFAULT_VERSION;
    private String rpcUserId;
    private String rpcPassword;
    private boolean naturalLogon;
    private String clientIdentity;
    private AppMon appMon;
    private String messageIdOfRequest;
    private String correlationIdOfReply;
    private Conversation currentConversation;
    private ReliableRPC reliableRPC;
    private RPCController controller;
    private final Properties stringBufferEntries = new Properties();

    /**
     * Constructor of the client stubs.
     *
     * @param broker the broker
     * @param serverAddress the service, CLASS/SERVER/SERVICE
     * @param library the library name
     * @param compression send only the parameters a side needs
     */
    public RPCService(Broker broker, String serverAddress, String library, boolean compression) {
        super(broker, serverAddress);
        this.broker = broker;
        this.libraryName = library;
        this.compression = compression;
        target = this;
        charset = getEncodingConstants().getCharset();
        marshal = new Marshal(rpcVersion, getEncodingConstants());
    }

    /**
     * Constructor of the server stubs.
     */
    public RPCService(Broker broker, String serverAddress, String library) {
        this(broker, serverAddress, library, true);
    }

    /**
     * Calls the library on the broker at host:port, default service RPC/SRV1/CALLNAT.
     */
    public RPCService(int port, String host, String library) throws BrokerException {
        this(new Broker(host + ':' + port, "RPC"), DEFAULT_SERVER_ADDRESS, library, true);
    }

    /**
     * A library without a broker; the subclass sends the messages itself (getSendMessage,
     * setReceiveBuffer).
     */
    public RPCService(String library) {
        this(null, DEFAULT_SERVER_ADDRESS, library, true);
    }

    /**
     * Calls the library on the broker and service of the given broker service.
     */
    public RPCService(BrokerService service, String library, boolean compression) {
        this(service.getBroker(), service.toString(), library, compression);
        target = service;
    }

    /**
     * Registers the service as a server for RPC messages.
     */
    public static void reg(BrokerService service) throws BrokerException {
        service.register(null, RPCServerFlag.RPC);
    }

    // === settings ======================================================

    @Override
    public Broker getBroker() {
        return target == this ? super.getBroker() : target.getBroker();
    }

    // a conversation on this service goes where its calls go: the target after setBroker/setServerAddress

    @Override
    BrokerMessage send(BrokerMessage message, String convid, boolean oneShot, byte[] option, String waittime,
            Conversation conversation, UnitofWork uow) throws BrokerException {
        return (target == this) ? super.send(message, convid, oneShot, option, waittime, conversation, uow)
                : target.send(message, convid, oneShot, option, waittime, conversation, uow);
    }

    @Override
    BrokerMessage receive(String convid, byte[] option, String waittime, Conversation conversation, UnitofWork uow)
            throws BrokerException {
        return (target == this) ? super.receive(convid, option, waittime, conversation, uow)
                : target.receive(convid, option, waittime, conversation, uow);
    }

    @Override
    void endConversation(String convid, byte[] option) throws BrokerException {
        if (target == this) {
            super.endConversation(convid, option);
        } else {
            target.endConversation(convid, option);
        }
    }

    /**
     * Sends the following calls to the given broker, same service.
     */
    public void setBroker(Broker newBroker) {
        broker = newBroker;
        target = new BrokerService(newBroker, target.toString());
    }

    /**
     * Sends the following calls to the given service, CLASS/SERVER/SERVICE.
     */
    public void setServerAddress(String serverAddress) throws BrokerException {
        target = new BrokerService(getBroker(), serverAddress);
    }

    @Override
    public void setCharacterEncoding(String encoding) {
        super.setCharacterEncoding(encoding);
        if (target != this) {
            target.setCharacterEncoding(encoding);
        }
        charset = getEncodingConstants().getCharset();
        // the marshal object stays: DynamicMarshaller keeps the one it was given
        marshal.setEncoding(getEncodingConstants());
    }

    public String getCharacterEncoding() {
        return getEncodingConstants().getCharacterEncoding();
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public void setAppMon(AppMon monitor) {
        super.setAppMon(monitor);
        if (target != this) {
            target.setAppMon(monitor);
        }
        appMon = monitor;
    }

    public AppMon getAppMon() {
        return appMon;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String library) {
        libraryName = library;
    }

    public String getProgramName() {
        return programName;
    }

    public boolean getCompression() {
        return compression;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public int getRPCVersion() {
        return rpcVersion;
    }

    public String getRPCUserId() {
        return rpcUserId;
    }

    public void setRPCUserId(String userId) {
        rpcUserId = userId;
    }

    public String getRPCPassword() {
        return rpcPassword;
    }

    public void setRPCPassword(String password) {
        rpcPassword = password;
    }

    public boolean getNaturalLogon() {
        return naturalLogon;
    }

    /**
     * @param logon true: the server logs on to Natural with the RPC user ID and password
     */
    public void setNaturalLogon(boolean logon) {
        naturalLogon = logon;
    }

    public void setClientIdentity(String identity) {
        clientIdentity = identity;
    }

    /**
     * @return the key under which the Natural security support of this service's server is kept
     */
    public String getKeyServerVersion() {
        Broker b = getBroker();
        return ((b == null) ? "" : b.getBrokerID()) + '/' + target.toString();
    }

    /**
     * Adds an entry to the string buffer of the following calls.
     */
    public void addStringBufferEntry(String key, String value) {
        stringBufferEntries.put(key, value);
    }

    public RPCController getController() {
        if (controller == null) {
            controller = new RPCController();
        }
        return controller;
    }

    // === client side ===================================================

    /**
     * Starts a call (client) or the reply of a call (server): empties the marshal for the
     * parameters that follow.
     *
     * @param formatBuffer the format buffer of the program
     * @param numberParameter the number of parameters
     * @param inoutLength the length of the IN and INOUT parameters
     * @param outLength the length of the OUT parameters
     * @param program the program name
     * @param isClient true for the call, false for the reply
     * @param requiredVersion the lowest RPC version the parameters need
     * @param hasGroups the program has groups
     * @param hasVariableOut the program has variable length OUT parameters
     */
    protected void buildHeader(byte[] formatBuffer, String numberParameter, int inoutLength, int outLength,
            String program, boolean isClient, int requiredVersion, boolean hasGroups, boolean hasVariableOut)
            throws BrokerException {
        format = formatBuffer;
        programName = program;
        try {
            this.numberParameter = Long.parseLong(numberParameter.trim());
        } catch (NumberFormatException e) {
            FormatBuffer fb = new FormatBuffer(getEncodingConstants());
            fb.setFormat(formatBuffer, null);
            this.numberParameter = fb.getParameterCount();
        }
        if (isClient) {
            rpcVersion = Math.min(Math.max(requiredVersion, RPC_DEFAULT_VERSION), RPC_MAX_VERSION);
            // the messages of version 1140 and later always report compression
            compression = true;
        }
        // the marshal object stays: DynamicMarshaller keeps the one it was given
        marshal.reset();
    }

    /**
     * As the other buildHeader, with the COBOL metadata of the program for a server side mapping.
     *
     * @param clientStubVersion the version of the client stub
     * @param cobolMetaData the COBOL metadata, or null
     * @param valueArea the value area of the metadata, or null
     * @param stringArea the string area of the metadata, or null
     */
    public void buildHeader(byte[] formatBuffer, String numberParameter, int inoutLength, int outLength,
            String program, boolean isClient, int requiredVersion, boolean hasGroups, boolean hasVariableOut,
            int clientStubVersion, String cobolMetaData, String valueArea, String stringArea) throws BrokerException {
        buildHeader(formatBuffer, numberParameter, inoutLength, outLength, program, isClient, requiredVersion,
                hasGroups, hasVariableOut);
        stringBufferEntries.remove("SM");
        stringBufferEntries.remove("VA");
        stringBufferEntries.remove("SA");
        if (cobolMetaData != null) {
            stringBufferEntries.put("SM", cobolMetaData);
            if (valueArea != null) {
                stringBufferEntries.put("VA", valueArea);
            }
            if (stringArea != null) {
                stringBufferEntries.put("SA", stringArea);
            }
        }
    }

    /**
     * @return the request of the current call: the parameters added since buildHeader
     */
    public byte[] getSendMessage() throws BrokerException {
        Properties p = (Properties) stringBufferEntries.clone();
        p.put("LB", libraryName);
        p.put("PM", programName);
        p.put("UID", (rpcUserId != null) ? rpcUserId : (getBroker() == null) ? "" : getBroker().getUserID());
        if (clientIdentity != null) {
            p.put("CI", clientIdentity);
        }
        int packetType = 5;
        if (currentConversation != null) {
            packetType = currentConversation.isNewConv ? 1 : 2;
        }
        p.put("PacketType", Integer.valueOf(packetType));
        p.put("NumberParameter", Integer.valueOf((int) numberParameter));
        if (naturalLogon) {
            if (rpcVersion <= 2040 && getReliable() == 0 && useInquirePingCall()) {
                getServerVersion(libraryName);
            }
            NatSecurity.addNaturalSecurity(this, rpcVersion, getReliable() != 0, p, libraryName, rpcUserId, rpcPassword);
        }
        if (getReliable() != 0) {
            p.put("REL", "ASYNC"); // the message's own setReliable does not rebuild its string buffer
        }
        try {
            return new RPCMessage(format, marshal.toByteArray(), p, rpcVersion, getEncodingConstants()).getRPCMessage();
        } catch (RPCMessageException e) {
            throw BrokerExceptionFactory.createBrokerException(e.toString(), RPCMessageException.getErrorClass(),
                    e.getErrorCode(), e);
        }
    }

    /**
     * Asks the server which RPC version it speaks (inquire); this also records whether it takes
     * mixed case passwords.
     *
     * @param library the library to ask for
     * @return the highest RPC version of the server
     */
    public int getServerVersion(String library) throws BrokerException {
        BrokerMessage request = new BrokerMessage(
                RPCMessage.createInquireRequest(library, getEncodingConstants()).getRPCMessage());
        BrokerMessage reply = (target == this) ? super.sendReceive(request) : target.sendReceive(request);
        return RPCMessage.parseInquireResponse(reply.getMessage(), getEncodingConstants(), getKeyServerVersion());
    }

    /**
     * @return true if the server is asked with an inquire call for its version and password
     *         support before a call with Natural logon
     */
    public boolean useInquirePingCall() {
        return true;
    }

    /**
     * @return the message ID of the last request
     */
    public String getMessageIDOfRequest() {
        return messageIdOfRequest;
    }

    /**
     * @return the message ID of the last reply, the correlation of the request
     */
    public String getCorrelationIDOfReply() {
        return correlationIdOfReply;
    }

    /**
     * Takes the reply of the current call: an error reply gives its error as BrokerException,
     * otherwise the marshal reads the results from its value buffer.
     */
    public void setReceiveBuffer(byte[] reply) throws BrokerException {
        getController().checkRPCErrors(reply, libraryName, programName, getEncodingConstants());
        try {
            RPCMessage response = new RPCMessage(reply, getEncodingConstants(), true);
            marshal.setBuffer(response.getRPCValuebuffer(), 0);
        } catch (RPCMessageException e) {
            throw BrokerExceptionFactory.createBrokerException(e.toString(), RPCMessageException.getErrorClass(),
                    e.getErrorCode(), e);
        }
    }

    /**
     * Sends the current call and takes its reply; a reliable call has no reply.
     */
    protected void callServer() throws BrokerException {
        BrokerMessage request = new BrokerMessage(getSendMessage());
        messageIdOfRequest = request.getMessageID();
        BrokerMessage reply = sendReceive(request);
        correlationIdOfReply = (reply == null) ? null : reply.getMessageID();
        if (currentConversation != null) {
            currentConversation.isNewConv = false;
        }
        if (reply != null) {
            setReceiveBuffer(reply.getMessage());
        }
    }

    /**
     * Sends through the open conversation, as reliable message, or as plain request.
     */
    @Override
    public BrokerMessage sendReceive(BrokerMessage message) throws BrokerException {
        if (currentConversation != null) {
            return currentConversation.sendReceive(message);
        }
        if (reliableRPC != null && reliableRPC.getReliableMode() != 0) {
            reliableRPC.send(message);
            return null;
        }
        return (target == this) ? super.sendReceive(message) : target.sendReceive(message);
    }

    /**
     * @return the identity the server reports to a ping
     */
    public String ping() throws BrokerException {
        BrokerMessage request = new BrokerMessage(RPCMessage.createPingRequest(getEncodingConstants()).getRPCMessage());
        BrokerMessage reply = (target == this) ? super.sendReceive(request) : target.sendReceive(request);
        return RPCMessage.parsePingResponse(reply.getMessage(), getEncodingConstants());
    }

    public void reset() {
        marshal.reset();
        currentConversation = null;
    }

    // === conversations =================================================

    /**
     * The following calls go through one conversation with one server.
     */
    public void openConversation() {
        currentConversation = new Conversation(target);
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    public void setConversation(Conversation conversation) {
        currentConversation = conversation;
    }

    /**
     * Ends the conversation; the server backs out its work.
     */
    public void closeConversation() throws BrokerException {
        closeConversation(4);
    }

    /**
     * Ends the conversation; the server commits its work.
     */
    public void closeConversationCommit() throws BrokerException {
        closeConversation(3);
    }

    private void closeConversation(int packetType) throws BrokerException {
        Conversation conversation = currentConversation;
        if (conversation == null) {
            return;
        }
        currentConversation = null;
        if (!conversation.isNewConv) {
            Properties p = new Properties();
            p.put("PacketType", Integer.valueOf(packetType));
            p.put("LB", libraryName);
            try {
                BrokerMessage reply = conversation.sendReceive(new BrokerMessage(
                        new RPCMessage(null, null, p, rpcVersion, getEncodingConstants()).getRPCMessage()));
                getController().checkRPCErrors(reply.getMessage(), libraryName, "", getEncodingConstants());
            } catch (RPCMessageException e) {
                throw BrokerExceptionFactory.createBrokerException(e.toString(), RPCMessageException.getErrorClass(),
                        e.getErrorCode(), e);
            }
        }
        conversation.end();
    }

    // === reliable RPC ==================================================

    /**
     * @param mode 0 off, 1 each call is committed, 2 reliableCommit and reliableRollback end the
     *        calls
     */
    public void setReliable(int mode) {
        if (reliableRPC == null) {
            reliableRPC = new ReliableRPC(this);
        }
        reliableRPC.setReliable(mode);
    }

    public int getReliable() {
        return (reliableRPC == null) ? 0 : reliableRPC.getReliableMode();
    }

    public void reliableCommit() throws BrokerException {
        if (reliableRPC != null) {
            reliableRPC.commit();
        }
    }

    public void reliableRollback() throws BrokerException {
        if (reliableRPC != null) {
            reliableRPC.rollback();
        }
    }

    // === server side ===================================================

    /**
     * Takes the value buffer of a request, for the stub method that reads its parameters.
     */
    public void initServerCallValueBuffer(byte[] valueBuffer) {
        marshal.reset();
        marshal.setBuffer(valueBuffer, 0);
    }

    /**
     * Makes the stub answer in the version and compression of the request.
     */
    void setRequest(RPCMessage request) {
        rpcVersion = request.getRPCVersion();
        compression = request.getCompression() != 0;
        libraryName = request.getLibraryName();
    }

    /**
     * @return the reply of the last call of a server stub: the results added since buildHeader
     */
    public byte[] getReply() throws BrokerException {
        Properties p = new Properties();
        p.put("LB", (libraryName == null) ? "" : libraryName);
        p.put("PM", (programName == null) ? "" : programName);
        p.put("NumberParameter", Integer.valueOf((int) numberParameter));
        try {
            RPCMessage reply = new RPCMessage(format, marshal.toByteArray(), p, rpcVersion, getEncodingConstants());
            reply.setCompression(compression ? 2 : 0);
            return reply.getRPCMessage();
        } catch (RPCMessageException e) {
            throw BrokerExceptionFactory.createBrokerException(e.toString(), RPCMessageException.getErrorClass(),
                    e.getErrorCode(), e);
        }
    }
}
