package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The Java RPC server. It serves the calls of RPC clients with server stubs: for library LIB
 * the class <code>LibStub extends RPCService</code> (name after {@link #javaName(String, boolean)},
 * made by the Java wrapper), whose method of the program's Java name reads the parameters, calls
 * the server implementation and adds the results. It also answers ping and inquire requests.
 * <p>
 * Start: <code>java com.zallador.entirex.aci.RPCServer [-broker host:port] [-server class/server/service] ...</code>;
 * the licence file is named by the system property <code>entirex.license.location</code>.
 */
public class RPCServer extends Server {

    private static final String SERVER_NAME = "Java RPC Server";

    public RPCServer() {
        RPCMessage.setServerIdentity("EntireX " + SERVER_NAME + ' ' + EntireXVersion.getProductVersion());
    }

    public static void main(String[] args) {
        new RPCServer().start(args);
    }

    /**
     * Reads the settings, checks the licence and serves until stopped.
     */
    public void start(String[] args) {
        if (init(args)) {
            LicenseCheck licenseCheck = new LicenseCheck();
            if (!licenseCheck.checkLicense()) {
                Dump.loga(SERVER_NAME + " not started: no valid licence");
                return;
            }
            licenseCheck.printDaysUntilExpirationDate(30);
            startServer();
        }
    }

    /**
     * Turns an IDL name into a Java name, the one the Java wrapper gives the server stub class and
     * its methods: lower case, a character that cannot stand in a Java name becomes '_'
     * ("CALC-SQUARE" gives "calc_square").
     *
     * @param idlName the IDL name of a library or program
     * @param isClass true: the first letter is upper case (class name), else lower case
     */
    public static String javaName(String idlName, boolean isClass) {
        StringBuilder sb = new StringBuilder(idlName.trim().toLowerCase());
        for (int i = 0; i < sb.length(); i++) {
            if (!Character.isJavaIdentifierPart(sb.charAt(i))) {
                sb.setCharAt(i, '_');
            }
        }
        if (isClass && sb.length() > 0) {
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        }
        return sb.toString();
    }

    @Override
    protected String getServerType() {
        return SERVER_NAME;
    }

    @Override
    protected int getCommunicationModes() {
        return MODE_RPC;
    }

    @Override
    protected IServerCall createCallHandler() {
        return new ServerRPCMessage(createRpcHandler());
    }

    /**
     * Each worker gets its own handler, with its own server stub objects.
     */
    @Override
    protected IServerRPCMessageHandler createRpcHandler() {
        return new StubCaller();
    }

    /**
     * Calls the server stubs.
     */
    private class StubCaller implements IServerRPCMessageHandler {

        private final Map<String, RPCService> stubs = new HashMap<>();

        @Override
        public RPCMessage processMessage(RPCMessage request) throws Exception {
            ByteConstants bc = request.getEncodingConstants();
            switch (request.getPacketType()) {
            case 5:
                return call(request);
            case 6:
                if (request.parsePingRequest().startsWith("PING")) {
                    return request.createPingResponse(RPCMessage.getServerIdentity());
                }
                return RPCMessage.createRPCServerErrorMessage(RPCMessageException.getErrorClass(), "0007",
                        "Unknown server command " + request.parsePingRequest(), request.getRPCVersion(), bc);
            case 7:
                return RPCMessage.createInquireResponse(Integer.parseInt(RPCService.RPC_MAX_VERSION_STRING),
                        EntireXVersion.getProductVersion(), SERVER_NAME, bc);
            default:
                return RPCMessage.createRPCServerErrorMessage(RPCMessageException.getErrorClass(), "0007",
                        "Invalid RPC call with packet type " + request.getPacketType(), request.getRPCVersion(), bc);
            }
        }

        /**
         * Calls of a conversation; the close packets (3, 4) are answered without a call.
         */
        @Override
        public RPCMessage processConversational(RPCMessage request) throws Exception {
            int packetType = request.getPacketType();
            if (packetType == 3 || packetType == 4) {
                return request.createResponse(new byte[0]);
            }
            return (packetType == 1 || packetType == 2) ? call(request) : processMessage(request);
        }

        @Override
        public void processReliableMessage(RPCMessage request) throws Exception {
            call(request);
        }

        /**
         * Finds the stub method of the program, hands it the value buffer and returns its reply.
         */
        private RPCMessage call(RPCMessage request) throws Exception {
            String library = request.getLibraryName().trim();
            String program = request.getProgramName().trim();
            ByteConstants bc = request.getEncodingConstants();
            RPCService stub;
            Method method;
            try {
                stub = getStub(library);
                method = stub.getClass().getMethod(javaName(program, false));
            } catch (ReflectiveOperationException e) {
                Dump.log("No server stub for " + library + '/' + program + ": " + e);
                throw new RPCException(e.toString(), RPCMessage.createRPCServerErrorMessage(
                        RPCMessageException.getErrorClass(), "0013",
                        RPCMessageException.getString(13, new String[] { library + '/' + program }),
                        request.getRPCVersion(), bc).getRPCMessage());
            }
            stub.setCharacterEncoding(request.getEncoding());
            stub.setRequest(request);
            stub.initServerCallValueBuffer(request.getRPCValuebuffer());
            try {
                method.invoke(stub);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                Dump.printStackTrace(t);
                String errorClass = RPCMessageException.getErrorClass();
                String errorCode = "0007";
                if (t instanceof BrokerException) {
                    errorClass = ((BrokerException) t).getErrorClassString();
                    errorCode = ((BrokerException) t).getErrorCodeString();
                }
                throw new RPCException(t.toString(), RPCMessage.createRPCServerErrorMessage(errorClass, errorCode,
                        t.toString(), request.getRPCVersion(), bc).getRPCMessage());
            }
            return new RPCMessage(stub.getReply(), bc);
        }

        private RPCService getStub(String library) throws ReflectiveOperationException {
            RPCService stub = stubs.get(library);
            if (stub == null) {
                Class<?> c = Class.forName(javaName(library.toLowerCase(), true) + "Stub");
                Constructor<?> constructor = c.getConstructor(Broker.class, String.class);
                stub = (RPCService) constructor.newInstance(
                        new Broker(getProperty("entirex.server.brokerid"), getProperty("entirex.server.userid")),
                        getProperty("entirex.server.serveraddress"));
                stubs.put(library, stub);
            }
            return stub;
        }
    }
}
