package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.logger.Logger;

import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A named service with the servers registered for it, keyed by user session, or a single UOW
 * listener. The two never coexist: register refuses while a listener is set, and
 * registerUOWProcessor and setSCM refuse while servers exist.
 */
public class Service {

    private final String name;
    private final String nameWithHash;

    /**
     * Insertion order means findWaitingServer prefers the earliest registered server that is
     * waiting.
     */
    private AbstractMap<UserSession, Server> servers = new LinkedHashMap<>();
    // lock for Server map changes
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * uowLock guards processor, processorScm, senderScm, uowUser and uowConversation for the SCM
     * and listener operations below.
     */
    private final ReentrantLock uowLock = new ReentrantLock();

    private final AtomicLong requests = new AtomicLong();
    private final AtomicLong busyServers = new AtomicLong();

    private Charset serverCharset;

    private boolean external;
    private String description;
    private final Logger logger;
    private final QueueManager qm;

    private final ServiceFactory factory;
    private final State state;

    private BrokerService.RPCServerFlag rpcFlag = BrokerService.RPCServerFlag.ACI_OR_RPC;

    private String uowUser;
    private Conversation uowConversation;
    private boolean senderScm;

    private boolean processorScm;
    private UOWProcessor processor;

    /**
     * Constructor
     *
     * @param name the service name
     * @param state the DirectRPC state
     * @param factory the service factory
     */
    Service(String name, State state, ServiceFactory factory) {
        this.name = name;
        this.state = state;
        this.factory = factory;
        // super.hashCode() is the identity hash, so two instances with the same name still print
        // differently, e.g. "SVC(12345)".
        nameWithHash = name + '(' + super.hashCode() + ')';
        logger = state.getLogger();
        qm = state.getQueueManager();
    }

    /**
     * whether the servers of this service are registered as external
     *
     * @return true if the service is external
     */
    public boolean isExternal() {
        return external;
    }

    public String getDescription() {
        return description;
    }

    /**
     * get name
     *
     * @return service name
     */
    public String getName() {
        return name;
    }

    /**
     * get list of servers
     *
     * @return array with servers
     */
    Server[] getServers() {
        Server[] array = new Server[0];
        try {
            lock.readLock().lock();
            return servers.values().toArray(array);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * register a server
     *
     * @param transportsession transport session
     * @param usersession user session
     * @param appName appname
     * @param appNode appnode
     * @param appVersion appversion
     * @param serviceDescription service description
     * @param attach false -> noattach
     * @param rpcFlag the RPC server flag
     */
    void register(TransportSession transportsession, UserSession usersession, String appName, String appNode, String appVersion, String serviceDescription, boolean attach, BrokerService.RPCServerFlag rpcFlag) {
        // Plain servers cannot register while the service is in single conversation mode or has a
        // UOW listener.
        if (senderScm || processor != null) {
            transportsession.replyError(Errors.NO_SINGLECONVERSATION_MODE, name);
            return;
        }
        // maintain description
        if (description == null || serviceDescription.startsWith("RPC")) {
            // The first description is kept, but one starting with "RPC" always replaces it.
            description = serviceDescription;
        }
        // rpcFlag is overwritten by every register call, including repeated or rejected ones
        // below.
        this.rpcFlag = rpcFlag;
        Server s;
        try {
            lock.writeLock().lock();
            // server already registered for this user session
            s = servers.get(usersession);
            // A repeated register from the same user session creates no second Server; it succeeds
            // only if the attach mode matches.
            if (s != null) {
                if (attach && !s.isAttach()) {
                    transportsession.replyError(Errors.REGISTERED_WITHOUT_ATTACH, name);
                    return;
                }
                if (!attach && s.isAttach()) {
                    transportsession.replyError(Errors.REGISTERED_WITH_ATTACH, name);
                    return;
                }
                transportsession.replyOkay();
                return;
            }
            // all servers of a service must share the same external flag
            if (servers.size() == 0) {
                // the first
                external = transportsession.isExternal();
            } else if (external != transportsession.isExternal()) {
                transportsession.replyError(Errors.INVALID_REGISTER, name);
                return;
            }
            // add the service to the user session
            usersession.register(this, attach);
            // The Server gets the description as it stands after this call, which may differ from
            // serviceDescription.
            s = new Server(this, usersession, appName, appNode, appVersion, attach, description);
            servers.put(usersession, s);
        } finally {
            lock.writeLock().unlock();
        }
        transportsession.replyOkay();
    }

    /**
     * deregister a server
     *
     * @param transportsession transport session
     * @param usersession user session
     */
    void deregister(TransportSession transportsession, UserSession usersession) {
        Server s;
        try {
            lock.writeLock().lock();
            // The emptiness check and the queueing of the DeregisterQueueElement happen under the
            // same write lock, so both see the same map.
            s = servers.remove(usersession);
            if (s != null) {
                usersession.deregister(this);
                if (servers.isEmpty()) {
                    // last server gone: queue a deregister element for this service
                    qm.addToQueue(new DeregisterQueueElement(state, transportsession, this));
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
        // Deregistering an unknown user session replies NO_REGISTER with the operation and service
        // name.
        if (s == null) {
            transportsession.replyError(Errors.NO_REGISTER, new String[]{"Deregister", name});
        } else {
            // success
            transportsession.replyOkay();
        }
    }

    /**
     * set the ReceiverQueueElement = server is waiting = subscribe to rqe
     *
     * @param usersession usersession
     * @param rqe ReceiverQueueElement
     */
    void setRqe(UserSession usersession, ReceiverQueueElement rqe) {
        // Only the lookup holds the read lock; the Server is updated outside it.
        Server s;
        try {
            lock.readLock().lock();
            s = servers.get(usersession);
        } finally {
            lock.readLock().unlock();
        }
        if (s != null) {
            s.setRqe(rqe);
        }
    }

    /**
     * find the next server from the service with a waiting ReceiverQueueElement
     *
     * @return ReceiverQueueElement
     */
    ReceiverQueueElement findWaitingServer(boolean attach) {

        try {
            lock.readLock().lock();

            // search for server waiting
            for (Server server : servers.values()) {
                // Only servers with the requested attach mode qualify; null means none of them is
                // waiting.
                if (attach == server.isAttach()) {
                    ReceiverQueueElement rqe = server.getRqe();
                    if (rqe != null) {
                        rqe.resetServerRqe();
                        return rqe;
                    }
                }
            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * find out if no server is registered for this service
     *
     * @return true if service has no server registered
     */
    boolean noServerRegistered() {
        // The UOW listener counts as a registered server here.
        return servers.isEmpty() && processor == null;
    }

    /**
     * shutdown all servers
     */
    void shutdown(int option) {
        // Each waiting server gets the error matching the option, then its session is logged off.
        // The map is cleared without queueing a DeregisterQueueElement, unlike deregister.
        try {
            lock.writeLock().lock();
            for (Server server : servers.values()) {
                ReceiverQueueElement rqe = server.getRqe();
                if (rqe != null) {
                    rqe.resetServerRqe();
                    rqe.replyError(option == Constants.SHUTDOWN_IMMED ? Errors.SHUTDOWN_IMMED_REQUIRED : Errors.SHUTDOWN_QUIESCE_REQUIRED);
                }
                server.getUserSession().logoff(false);
            }
            servers.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * shutdown a server
     *
     * @param usersession user session
     */
    void shutdown(UserSession usersession, int option) {
        try {
            lock.writeLock().lock();
            // Unknown user sessions are ignored.
            Server server = servers.remove(usersession);
            if (server != null) {
                ReceiverQueueElement rqe = server.getRqe();
                if (rqe != null) {
                    rqe.resetServerRqe();
                    rqe.replyError(option == Constants.SHUTDOWN_IMMED ? Errors.SHUTDOWN_IMMED_REQUIRED : Errors.SHUTDOWN_QUIESCE_REQUIRED);
                }
                server.getUserSession().logoff(false);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * get the number of the servers for this service
     *
     * @return the number of servers for this service
     */
    public int getInstances() {
        try {
            lock.readLock().lock();
            // The listener counts as one instance, e.g. no servers plus a listener gives 1.
            return servers.size() + (processor == null ? 0 : 1);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * get the number of requests send to this service
     *
     * @return number of requests
     */
    public long getRequests() {
        return requests.longValue();
    }

    /**
     * atomic increments the request counter
     */
    public void incrementsRequests() {
        requests.getAndIncrement();
    }

    /**
     * get the number of busy servers for this service
     *
     * @return number of busy servers for this service
     */
    public long getBusyServers() {
        return busyServers.longValue();
    }

    /**
     * atomic increments the busy server counter
     */
    public void incrementBusyServers() {
        busyServers.getAndIncrement();
    }

    /**
     * get the service charset
     *
     * @return the service charset
     */
    public Charset getServerCharset() {
        return serverCharset;
    }

    /**
     * set the service charset
     *
     * @param charset the charset for this service
     */
    public void setServerCharset(Charset charset) {
        // A null charset keeps the previous one.
        if (charset != null) {
            serverCharset = charset;
        }
    }

    /**
     * @return the rpcFlag
     */
    public BrokerService.RPCServerFlag getRpcFlag() {
        return rpcFlag;
    }

    /**
     * get string representation for this service
     *
     * @return string representation for this service
     */
    @Override
    public String toString() {
        return nameWithHash;
    }

    /**
     * set Single Conversation Mode
     *
     * @param userid userid
     * @param token token
     * @return success flag
     */
    boolean setSCM(String userid, String token) throws Exception {
        // The SCM identity is userid and token joined with ':', e.g. "u1:t9", matching the user
        // stored by the factory.
        String user = userid + ':' + token;
        try {
            uowLock.lock();
            // Enabling again as the owner succeeds; any other user fails.
            if (senderScm) {
                if (user.equals(uowUser)) {
                    // only accept repetition
                    logger.logInfo("Duplicate enable Single Conversation Mode for service " + name + " and user " + user);
                    return true;
                }
                logger.logWarning("Enable Single Conversation Mode for service " + name + " and user " + user + " failed, already assigned to user " + uowUser);
                return false;
            }
            if (!servers.isEmpty()) {
                logger.logWarning("Enable Single Conversation Mode for service " + name + " and user " + user + " failed, service already in use");
                return false;
            }
            // A persisted owner takes precedence. Only that user, or anyone if none is stored, may
            // enable the mode. Nothing is persisted here; setUowConversation writes user and
            // convid.
            String storedUser = factory.getScmUser(name);
            if (storedUser == null || user.equals(storedUser)) {
                senderScm = true;
                uowUser = user;
                logger.logInfo("Enable Single Conversation Mode for service " + name + " and user " + user);
                String storedConvid = factory.getScmConvid(name);
                if (storedConvid != null) {
                    uowConversation = state.getConversationFactory().createUOWConversation(storedConvid, this, userid);
                    logger.logInfo("Single Conversation Mode for service " + name + " is using convid " + storedConvid);
                }
                return true;
            }
            logger.logWarning("Enable Single Conversation Mode for service " + name + " and user " + user + " failed, already assigned to user " + storedUser);
            return false;
        } finally {
            uowLock.unlock();
        }
    }

    /**
     * register an UOWProcessor = listener for asynchron/conversational
     * communication
     *
     * @param newProcessor UOWProcessor
     * @param description service description
     * @param scm single conversation mode
     * @param rpcFlag the RPC server flag
     */
    void registerUOWProcessor(UOWProcessor newProcessor, String description, boolean scm, BrokerService.RPCServerFlag rpcFlag) throws IllegalArgumentException {
        try {
            uowLock.lock();
            // One listener per service, and none while servers are registered.
            if (processor != null) {
                throw new IllegalArgumentException("Another listener is already running for the service " + name);
            } else if (!servers.isEmpty()) {
                throw new IllegalArgumentException("Cannot start listener because a server is already registered to " + name);
            }
            // A listener replaces description and rpcFlag unconditionally.
            this.description = description;
            this.rpcFlag = rpcFlag;
            processor = newProcessor;
            processorScm = scm;
        } finally {
            uowLock.unlock();
        }
    }

    /**
     * remove registered UOWProcessor
     */
    public void deregisterUOWProcessor() {
        try {
            uowLock.lock();
            // Must run before processor is cleared, because the factory reads the processor back
            // through getUOWProcessor.
            factory.deregisterUOWProcessor(this);
            processor = null;
            processorScm = false;
        } finally {
            uowLock.unlock();
        }
    }

    UOWProcessor getUOWProcessor() {
        return processor;
    }

    /**
     * Prefers the in-memory conversation, otherwise rebuilds one from the persisted convid. split
     * keeps the text before the first ':' of the stored user. Any exception, e.g. no stored user,
     * gives null.
     */
    Conversation getLastUOWConversation() {
        try {
            uowLock.lock();
            if (uowConversation != null) {
                return uowConversation;
            }
            try {
                String storedConvid = factory.getScmConvid(name);
                if (storedConvid == null) {
                    return null;
                }
                // stored user has the form userid:token
                return state.getConversationFactory().createUOWConversation(storedConvid,
                        this, factory.getScmUser(name).split(":")[0]);
            } catch (Exception e) {
                return null;
            }
        } finally {
            uowLock.unlock();
        }
    }

    Conversation getScmConversation() {
        try {
            uowLock.lock();
            // The conversation is only exposed while sender SCM is enabled.
            return senderScm ? uowConversation : null;
        } finally {
            uowLock.unlock();
        }
    }

    void setUowConversation(Conversation uowConversation) throws Exception {
        try {
            uowLock.lock();
            // Owner and convid are persisted before the field changes; if storing throws, the old
            // conversation stays.
            if (senderScm) {
                factory.updateScmData(name, uowUser, uowConversation.getConvid());
            }
            this.uowConversation = uowConversation;
        } finally {
            uowLock.unlock();
        }
    }

    /**
     * a service gets called by a senderuser
     *
     * @param isUOW whether the call is a UOW call
     * @param transportsession transport session
     * @param userid userid
     * @param token token
     * @return true = caller is invalid
     */
    boolean invalidSCM(boolean isUOW, TransportSession transportsession, String userid, String token) {
        // UOW calls need sender and listener SCM to agree, and in SCM the caller's userid:token
        // must equal the owner. Non-UOW calls are rejected while either side uses SCM. When true
        // is returned the error has already been replied.
        try {
            uowLock.lock();
            if (isUOW) {
                if (senderScm != processorScm) {
                    transportsession.replyError(Errors.NO_SINGLECONVERSATION_MODE, name);
                    return true;
                }
                if (senderScm && !uowUser.equals(userid + ':' + token)) {
                    transportsession.replyError(Errors.NO_MESSAGE);
                    return true;
                }
                return false;
            }
            if (senderScm || processorScm) {
                transportsession.replyError(Errors.NO_SINGLECONVERSATION_MODE, name);
                return true;
            }
            return false;
        } finally {
            uowLock.unlock();
        }
    }

    boolean getScm() {
        try {
            uowLock.lock();
            // True if either the sender or the listener side enabled SCM.
            return senderScm || processorScm;
        } finally {
            uowLock.unlock();
        }
    }
}
