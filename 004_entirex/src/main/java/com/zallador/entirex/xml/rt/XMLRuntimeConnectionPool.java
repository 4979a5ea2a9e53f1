/*
 * Hands out and releases XML runtime connections, each wrapping an XMLRPCService bound to its own
 * Broker, and tracks live ones by session ID in three maps: conversational, reliable-RPC and plain
 * calls. getXMLRuntimeConnection decides from the session ID and the exx-conv/exx-reliable values
 * whether to create a connection through getFreeService or to look up an existing one.
 * releaseXMLRPCService undoes this according to a reason code: it drops the map entry, ends any
 * conversation and disconnects the broker. The connection's status field, set to 1 on hand-out and
 * 2 on release, keeps release from running twice until the next hand-out.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;

import java.util.HashMap;

final public class XMLRuntimeConnectionPool implements IInitParameters {
    private static final String DEF_INIT_BROKERID = "localhost:1971?socketpoolsize=4";
    private static final String S_VALUE = "Value";
    private static final String S_REASON = "Reason";
    private SessionKeyFactory keyFactory = null;
    private XMLRuntimeRepository xmlRuntimeRepository;
    private String waitTime = "60s";
    /**
     * Keyed by the session ID from the key factory; each map has its own lock, which is taken only
     * around the put, get or remove.
     */
    HashMap<String, XMLRuntimeConnection> usedNonConvServices = new HashMap<String, XMLRuntimeConnection>();
    HashMap<String, XMLRuntimeConnection> usedConvServices = new HashMap<String, XMLRuntimeConnection>();
    HashMap<String, XMLRuntimeConnection> reliableRpcServices = new HashMap<String, XMLRuntimeConnection>();
    /**
     * Milliseconds; the default 600000 is 600 seconds.
     */
    long nonConvTimeout = 600000;
    long convTimeout = 600000;

    /**
     * Both start at 0, so a maximum must be set before any minimum is accepted.
     */
    int maxFreeServices;
    int minFreeServices;

    XMLRuntimeConnectionPool(XMLRuntimeRepository repository) {
        this(repository, 10);
    }

    /**
     * The initial size argument is not read; only the repository and the session key factory are
     * set up, and the key factory must exist before getFreeService runs.
     */
    XMLRuntimeConnectionPool(XMLRuntimeRepository repository, int initsize) {

        xmlRuntimeRepository = repository;
        xmlRuntimeRepository.setWebService(true);
        synchronized (this) {
            if (keyFactory == null) {

                keyFactory = new SessionKeyFactory();

            }
        }

    }

    /**
     * Passing both a conversation value and a reliable value is rejected before anything else.
     * Without a session ID a new connection is always created; with one it is looked up. Example:
     * (null, "OPEN", null) creates a conversational connection with conversation status 1, and a
     * later ("id", "commit", null) finds it and sets status 3.
     */
    XMLRuntimeConnection getXMLRuntimeConnection(String sessionId, String conv,
            String reliableMessage) throws XMLException {
        XMLRuntimeConnection xmlruntimeconnection = null;
        if (conv != null && reliableMessage != null) {
            XMLException xmlException = new XMLException(141);
            xmlException.addInformation(S_REASON,
                    "Corrupt/invalid exx-parameters");
            throw xmlException;
        }
        // No session yet: the conversation value may only be "open", the reliable value only
        // "AUTO-COMMIT", and with neither a plain connection is created.
        if (sessionId == null) {
            if (conv != null) {
                if (!conv.equalsIgnoreCase("open")) {
                    XMLException xmlException = new XMLException(140);
                    xmlException.addInformation(S_REASON,
                            "Corrupt/invalid parameter exx-conv");
                    throw xmlException;
                }
                xmlruntimeconnection = getFreeService();
                XMLRPCService rpcservice = xmlruntimeconnection
                        .getRpcService();
                ContextInfo contextinfo = rpcservice.getContextInfo();
                xmlruntimeconnection.setConversationalCall(true);
                // The conversation is opened on the broker before the connection is put into the
                // map, so a failure here leaves no map entry.
                rpcservice.openConversation();
                contextinfo.setCommunicationType(1);
                contextinfo.setConvStatus(1);
                synchronized (usedConvServices) {
                    usedConvServices.put(xmlruntimeconnection.getSessionID(),
                            xmlruntimeconnection);
                }
            } else if (reliableMessage != null) {
                if (!reliableMessage.equalsIgnoreCase("AUTO-COMMIT")) {
                    XMLException xmlException1 = new XMLException(141);
                    xmlException1.addInformation(S_REASON,
                            "unsupported/illegal value for exx-reliable");
                    xmlException1.addInformation(S_VALUE, reliableMessage);
                    throw xmlException1;
                }
                xmlruntimeconnection = getFreeService();
                xmlruntimeconnection.setReliableRPC(true);
                (xmlruntimeconnection.getRpcService())
                        .setReliable(1);
                synchronized (reliableRpcServices) {
                    reliableRpcServices.put(xmlruntimeconnection
                            .getSessionID(), xmlruntimeconnection);
                }
            } else {
                xmlruntimeconnection = getFreeService();
                synchronized (usedNonConvServices) {
                    usedNonConvServices.put(xmlruntimeconnection.getSessionID(),
                            xmlruntimeconnection);
                }
            }
        } else {
            // An existing session cannot start reliable RPC; only "commit" or "backout" may be
            // passed for the conversation, and each maps to a conversation status of 3 or 4.
            if (reliableMessage != null) {
                XMLException xmlException2 = new XMLException(140);
                xmlException2.addInformation(S_REASON,
                        "Reliable RPC with ClientCommit");
                xmlException2.addInformation(S_VALUE, reliableMessage);
                throw xmlException2;
            }
            if (conv != null) {
                if (!conv.equalsIgnoreCase("commit")
                        && !conv.equalsIgnoreCase("backout")) {
                    XMLException xmlException3 = new XMLException(140);
                    xmlException3.addInformation(S_REASON,
                            "Corrupt/invalid parameter exx-conv");
                    xmlException3.addInformation(S_VALUE, conv);
                    throw xmlException3;
                }
                xmlruntimeconnection = getServiceBySessionID(sessionId);
                if (conv.equalsIgnoreCase("commit")) {

                    xmlruntimeconnection.getRpcService().getContextInfo()
                            .setConvStatus(3);
                } else {
                    xmlruntimeconnection.getRpcService().getContextInfo()
                            .setConvStatus(4);
                }
            } else {
                // The lookup only searches the conversational and reliable maps, so a session ID
                // taken from a plain call is reported as unknown (error 141).
                xmlruntimeconnection = getServiceBySessionID(sessionId);
            }
        }
        // Reset to 1 on every hand-out, so a connection whose earlier release set status 2 can be
        // released again after this request.
        xmlruntimeconnection.status = 1;
        xmlruntimeconnection.updateAccessTime();
        return xmlruntimeconnection;
    }

    /**
     * Searches for the XML Runtime Connection object belonging to the
     * specified session.
     * 
     * @param sessionId
     *            the Session ID.
     * @return the XMLRuntimeConnection object belonging to the given session.
     * @throws XMLException
     *             if no Runtime Connection object for this session was found.
     */
    private XMLRuntimeConnection getServiceBySessionID(String sessionId)
            throws XMLException {
        XMLRuntimeConnection xmlruntimeconnection = null;
        synchronized (usedConvServices) {
            xmlruntimeconnection = usedConvServices
                    .get(sessionId);
            if (xmlruntimeconnection != null) {
                xmlruntimeconnection.updateAccessTime();
            }
        }
        if (xmlruntimeconnection == null) {
            synchronized (reliableRpcServices) {
                xmlruntimeconnection = reliableRpcServices
                        .get(sessionId);
                if (xmlruntimeconnection != null) {
                    xmlruntimeconnection.updateAccessTime();
                }
            }
        }
        if (xmlruntimeconnection == null) {
            XMLException xmlException = new XMLException(141);
            xmlException.addInformation(S_REASON, "Unknown Session ID: "
                    + sessionId);
            throw xmlException;
        }
        return xmlruntimeconnection;
    }

    /**
     * Always builds a new connection, service and broker; nothing is reused. The broker address
     * and the server address are fixed, and a broker failure is rethrown as an XMLException before
     * any session ID is assigned.
     */
    XMLRuntimeConnection getFreeService() throws XMLException {
        XMLRuntimeConnection xmlruntimeconnection = new XMLRuntimeConnection();
        XMLRPCService xmlrpcservice = new XMLRPCService(xmlRuntimeRepository);
        xmlruntimeconnection.setRpcService(xmlrpcservice);
        xmlrpcservice.setXmlRuntimeConnection(xmlruntimeconnection);
        
        try {
            xmlrpcservice.setBroker(new Broker("localhost:1971?socketpoolsize=4", "xmlUser"));
            xmlrpcservice.setServerAddress("RPC/SRV1/CALLNAT");
        } catch (BrokerException e) {
            throw new XMLException(e);
        }
        xmlruntimeconnection.setSessionID(keyFactory.getSessionKey());
        xmlruntimeconnection.status = 1;
        xmlruntimeconnection.updateAccessTime();
        return xmlruntimeconnection;

    }

    /**
     * Releases a service once: the status check under the connection's lock makes a second call,
     * or a call on a status 0 connection, return without touching the maps or the broker. A
     * failed commit is thrown once the service is freed.
     */
    void releaseXMLRPCService(XMLRPCService xmlRpcService, int reason) throws XMLException {
        // A mep value of 0 makes addToFreeService log off before disconnecting; case 5 forces that
        // logoff whatever this value is.
        int mep = xmlRuntimeRepository.getExxMep();
        ContextInfo contextinfo;
        XMLRuntimeConnection xmlRuntimeConnection = xmlRpcService
                .getXmlRuntimeConnection();
        // status 2 = already released, 0 = invalid; both need no further release
        synchronized (xmlRuntimeConnection) {
            if (xmlRuntimeConnection.status == 2)
                return;
            if (xmlRuntimeConnection.status == 0)
                return;
            xmlRuntimeConnection.status = 2;
        }
        // Reason 0 ends a call normally, reason 1 ends it after an error, and reason 5 cancels it.
        // Reasons 2 to 4 and unknown codes only leave the status at 2.
        int convStatus = 0;
        switch (reason) {
        case 0:
            if (xmlRuntimeConnection.isConversationalCall()) {
                contextinfo = xmlRpcService.getContextInfo();
                // A fault document ends the conversation whatever its status. Close errors are
                // ignored so the broker is still disconnected.
                if (contextinfo.isFaultDocument()) {
                    synchronized (usedConvServices) {
                        usedConvServices.remove(xmlRuntimeConnection
                                .getSessionID());
                    }
                    try {
                        xmlRpcService.closeConversation();
                    } catch (BrokerException e) {}
                    addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                    break;
                }
                convStatus = contextinfo.getConvStatus();
                // Status 2 keeps the conversation: the map entry and broker stay, so the session
                // can be found again. A status of 1, as left by open, falls through and closes the
                // conversation unless it was changed to 2 in between.
                if (convStatus == 2) {
                    xmlRuntimeConnection.updateAccessTime();
                    break;
                }
                synchronized (usedConvServices) {
                    usedConvServices.remove(xmlRuntimeConnection.getSessionID());
                }
                if (convStatus == 3) {
                    try {
                        // If the commit close fails, the broker is still disconnected before the
                        // error is rethrown, so the caller sees the failure and no broker is left
                        // connected.
                        xmlRpcService.closeConversationCommit();
                    } catch (BrokerException e) {
                        addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                        throw new XMLException(e);
                    }
                } else {
                    try {
                        xmlRpcService.closeConversation();
                    } catch (BrokerException e) {}
                }
                addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                break;
            }
            if (xmlRuntimeConnection.isReliableRPC()) {
                synchronized (reliableRpcServices) {
                    reliableRpcServices.remove(xmlRuntimeConnection
                            .getSessionID());
                }
                addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                break;
            }
            synchronized (usedNonConvServices) {
                usedNonConvServices.remove(xmlRuntimeConnection.getSessionID());
            }
            addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
            break;
        case 1:
            if (xmlRuntimeConnection.isConversationalCall()) {
                synchronized (usedConvServices) {
                    usedConvServices.remove(xmlRuntimeConnection.getSessionID());
                }
                try {
                    // The conversation may never have been opened, so close is only called when
                    // one is current.
                    if (xmlRpcService.getCurrentConversation() != null)
                        xmlRpcService.closeConversation();
                } catch (BrokerException e) {}
                addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                break;
            }
            if (xmlRuntimeConnection.isReliableRPC()) {
                synchronized (reliableRpcServices) {
                    reliableRpcServices.remove(xmlRuntimeConnection
                            .getSessionID());
                }
                addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
                break;
            }
            synchronized (usedNonConvServices) {
                usedNonConvServices.remove(xmlRuntimeConnection.getSessionID());
            }
            addToFreeService(xmlRpcService, mep, xmlRuntimeConnection);
            break;
        case 5:
            if (xmlRuntimeConnection.isConversationalCall()) {
                synchronized (usedConvServices) {
                    usedConvServices.remove(xmlRuntimeConnection.getSessionID());
                }
                // The current conversation is cancelled first, and its failure is ignored so the
                // close is still tried. For a plain call every conversation on the service is
                // cancelled instead.
                try {
                    try {
                        if (xmlRpcService.getCurrentConversation() != null)
                            xmlRpcService.getCurrentConversation().cancel();
                    } catch (BrokerException e) {}
                    if (xmlRpcService.getCurrentConversation() != null)
                        xmlRpcService.closeConversation();
                } catch (BrokerException e) {}
            } else if (xmlRuntimeConnection.isReliableRPC()) {
                synchronized (reliableRpcServices) {
                    reliableRpcServices.remove(xmlRuntimeConnection
                            .getSessionID());
                }
            } else {
                synchronized (usedNonConvServices) {
                    usedNonConvServices.remove(xmlRuntimeConnection
                            .getSessionID());
                }
                try {
                    xmlRuntimeConnection.getRpcService().cancelallConversations();
                } catch (BrokerException e) {
                }
            }
            addToFreeService(xmlRpcService, 0, xmlRuntimeConnection);
            break;
        case 2:
        case 3:
        case 4:
        default:
            break;
        }
    }

    private void addToFreeService(XMLRPCService xmlRpcService,
            int mEP, XMLRuntimeConnection runTimeConnection) {
        // Nothing is pooled: the broker is always disconnected, and logoff is only added for mep
        // 0, with its failure ignored.
        if (mEP == 0) {
            try {
                (xmlRpcService.getBroker()).logoff();
            } catch (BrokerException exp) {
            }
        }
        (xmlRpcService.getBroker()).disconnect();
    }

    long getNonConvTimeout() {
        return nonConvTimeout;
    }

    long getConvTimeout() {
        return convTimeout;
    }

    /**
     * Takes seconds; for example 30 gives 30000 milliseconds.
     */
    void setNonConversationTimeout(int i) {
        nonConvTimeout = i * 1000;
    }

    void setConversationTimeout(int i) {
        convTimeout = i * 1000;
    }

    /**
     * Ignored unless strictly below the current maximum. Example: with maximum 5, a value of 5 is
     * dropped and 4 is stored.
     */
    void setMinimumFreeServices(int i) {
        if (i < maxFreeServices)
            minFreeServices = i;
    }

    int getMinimumFreeServices() {
        return minFreeServices;
    }

    void setMaximumFreeServices(int i) {
        maxFreeServices = i;
    }

    int getMaximumFreeServices() {
        return maxFreeServices;
    }

    /**
     * The new connection is obtained first, so if that throws, the existing service is left
     * untouched. The old service then has its context info cleared and is released with reason 2.
     * That only marks its connection as released: its map entry and broker stay as they were.
     */
    XMLRPCService switchContext(XMLRPCService existRpcServ, String session, String conv,
            String reliableMessage) throws XMLException {
        XMLRPCService newService = null;
        XMLRuntimeConnection connection = null;
        connection = getXMLRuntimeConnection(session, conv, reliableMessage);
        newService = connection.getRpcService();
        existRpcServ.setContextInfo(null);
        releaseXMLRPCService(existRpcServ, 2);
        return newService;
    }

    /**
     * Only stored and returned here; the default is "60s".
     */
    String getWaitTime() {
        return waitTime;
    }

    void setWaitTime(String newWaitTime) {
        waitTime = newWaitTime;
    }

}
