package com.zallador.entirex.aci;

import java.lang.reflect.Constructor;

/**
 *  This class is used to implement EntireX Broker Servers.<p>
 *
 */
public abstract class Server extends Thread {
    private static final String ATTACHWAIT = "600S", WAITTIME = "300S";
    private static String userId;
    private static String brokerId = "localhost";
    private static String serverAddr;
    private Constructor serverConstructor = null;

    /**
     * Builds a new replicate through the public no-argument constructor of the runtime subclass,
     * so each subclass needs one. The constructor is looked up once and cached on this object.
     */
    private Server createServer() {
        try {
            if (serverConstructor == null) {
                Class serverClass = getClass();
                serverConstructor = serverClass.getConstructor(null);
            }
            return (Server) serverConstructor.newInstance(null);
        } catch (Exception ex) {
            // On any reflection failure the trace is printed and null is returned, so the caller's
            // start() then throws a NullPointerException.
            ex.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Return the default server address.<p>
     * The format of the server address is "SERVERCLASS/SERVERNAME/SERVICENAME".
     * Override this method to specify an alternative address than the default address.
     *
     * @return The default server address, the default value is "ACLASS/ASERVER/ASERVICE".
     */
    protected String defaultServerAddress() {
        return "ACLASS/ASERVER/ASERVICE";
    }

    /**
     * The method is called for each incoming conversation. You must override this
     * method to implement your own server program.
     *
     * @param message The message received by the service.
     * @exception BrokerException A Broker Exception occurred
     */
    protected abstract void doConversation(BrokerMessage message) throws BrokerException;

    /**
     * Override this method to influence the logon process.
     * @param broker The {@link Broker} object used by the server
     * @exception BrokerException A Broker Exception occurred
     */
    protected void doLogon(Broker broker) throws BrokerException {
        broker.logon();
    }

    /**
     * The method is called for each incoming non-conversational message. You must override this
     * method to implement your own server program.
     * @param message The message to be processed by the server.
     * @exception BrokerException A Broker Exception occurred
     */
    protected abstract void doNonConversation(BrokerMessage message) throws BrokerException;

    /**
     * Return the server address of the server.
     * @return The server address.
     */
    final protected static String getServerAddr() {
        return serverAddr;
    }

    /**
     * Return the user id of the server.
     * @return The user id of the server
     */
    protected static String getUserId() {
        return "JavaServerUser";
    }

    /**
     * Start the server object. This method is executed if {@link Thread#start Thread.start()}
     * is called and implements default functionality. In particular it creates an instance of
     * the {@link Broker} and the {@link BrokerService Broker Service} object.
     */
    public final void run() {
        boolean more = true;
        Broker broker = new Broker(brokerId, userId);
        BrokerService brokerServer = new BrokerService(broker, serverAddr);

        try {
            doLogon(broker);

            // call user code: startServing
            startServing(brokerServer);

            // startServing runs before register, so a subclass can prepare the service before the
            // Broker sees it.
            brokerServer.register();
            brokerServer.setDefaultWaittime(WAITTIME);
            brokerServer.setMaxReceiveLen(4000); //optimize receive for non-conversational message
            brokerServer.setAdjustReceiveLen(true); //returns smallest sufficient buffer length which is len <= maxlen
            //RECEIVE LOOP
            while (more) {
                try {
                    BrokerMessage message = brokerServer.receive();
                    if (message.getConversation() != null) {
                        doConversation(message);
                    } else {
                        doNonConversation(message);
                    }
                } catch (BrokerException ex) {
                    // Class 0x4a code 0x4a ends this loop: a replicate with no message within
                    // WAITTIME stops serving. The attach loop treats the same error as an idle
                    // wait instead.
                    if (ex.getErrorClass() == 0x4a && ex.getErrorCode() == 0x4a) {
                        more = false;//terminate
                    } else if (ex.getErrorClass() == 0xa && ex.getErrorCode() == 0x32) {
                        more = false;//terminate
                    } else {
                        // Any other Broker error leaves the loop at once, skipping deregister,
                        // logoff and disconnect, and is only printed below.
                        throw ex;
                    }
                }
            }
            try {
                brokerServer.deregister();
                broker.logoff();
                broker.disconnect();
            } catch (BrokerException ex) {
                // Errors of class 0x2 code 0x2 during shutdown are ignored so the remaining
                // cleanup steps can finish quietly; any other error is rethrown.
                if (!(ex.getErrorClass() == 0x2 && ex.getErrorCode() == 0x2)) {
                    throw ex;
                }
            }
        } catch (BrokerException ex) {
            System.out.println("\nBroker Exception in server " + Thread.currentThread().getName() + ": ");
            System.out.println(ex);
        }
    }

    /**
     * Called before the service is registered. Override this method to prepare
     * the service; the default implementation does nothing.
     * @param brokerServer The {@link BrokerService Broker Service} object used by this server thread.
     * @exception BrokerException A Broker Exception occurred
     */
    protected void startServing(BrokerService brokerServer) throws BrokerException {
    }

    /**
     * Start the attach server.  This method must be called to engage the Broker Service.
     * It starts the receive loop that listens to incoming attach messages.
     * @param args Optional broker id and server address
     */
    final protected void startServer(String[] args) {
        // The default address is always set first. One argument replaces only the broker id; a
        // second argument also replaces the address.
        serverAddr = defaultServerAddress();

        switch (args.length) {
        case 0:
            break;
        case 1:
            brokerId = args[0];
            break;
        case 2:
            brokerId = args[0];
            serverAddr = args[1];
            break;
        // More than two arguments is rejected before any Broker connection is made.
        default:
            throw new IllegalArgumentException("too many parameters");
        }

        // userId must be set before any replicate runs, because run() reads this static field when
        // building its Broker.
        userId = getUserId();
        boolean more = true;
        //BROKER
        Broker broker = new Broker(brokerId, userId);
        //ATTACH SERVER
        BrokerService attachServer = new BrokerService(broker, serverAddr);
        try {
            doLogon(broker);
            attachServer.registerAttach();
            //for server replicates
            attachServer.setDefaultWaittime(ATTACHWAIT);
            attachServer.setMaxReceiveLen(500);
            System.out.println("\nStarting attach server for " + attachServer + ": " + broker.getConnInfo() + "\n");
            //ATTACH LOOP
            while (more) {
                try {
                    BrokerAttachInfo info = attachServer.receiveAttachInfo();
                    System.out.println("\nStarting a new server replicate, number of running replicates = "
                                               + info.replicates);
                    // Each attach message starts exactly one new replicate thread; the attach loop
                    // never waits for it.
                    createServer().start();
                } catch (BrokerException ex) {
                    // A timeout here is not an error; the loop keeps listening for attach
                    // messages.
                    if (ex.getErrorClass() == 0x4a && ex.getErrorCode() == 0x4a) {
                        // nothing received within the wait time; keep listening
                    } else if (ex.getErrorClass() == 0xa && ex.getErrorCode() == 0x32) {
                        more = false;//terminate
                    } else {
                        throw ex;
                    }
                }
            }
            System.out.println("\nTerminating EntireX Java Server");
            // Unlike run(), there is no disconnect step here; only deregister and logoff are done.
            try {
                attachServer.deregister();
                broker.logoff();
            } catch (BrokerException ex) {
                if (!(ex.getErrorClass() == 0x2 && ex.getErrorCode() == 0x2)) {
                    throw ex;
                }
            }
        } catch (BrokerException ex) {
            System.out.println(ex);
        }
    }
}
