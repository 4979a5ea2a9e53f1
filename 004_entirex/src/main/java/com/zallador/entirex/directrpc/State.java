/*
 * Holds the services, worker pools, counters and registries of live sessions and unit-of-work
 * processors that the DirectRPC components share through a single instance. The constructor builds
 * every component, passing itself to those that need it. init then binds the owning DirectRPC and
 * resets components and counters, while cleanup stops processors, cleans each registered session,
 * stops both pools and empties the registries. Session add and remove keep the statistics counts
 * in step with the registries, and default charsets are loaded lazily from the configuration or
 * replaced through checked setters.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.appmondc.ApplicationMonitoringDataCollector;
import com.zallador.entirex.directrpc.ssl.KeyStoreFactory;
import com.zallador.entirex.directrpc.ssl.SecureSocketTransportSession;
import com.zallador.entirex.directrpc.ssl.TrustStoreFactory;
import com.zallador.entirex.directrpc.worker.WorkerPool;
import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.logger.LoggerImplementation;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the global state shared by the DirectRPC components.
 */
public class State {
    private final Configuration config;
    private final LoggerImplementation logger;
    private final QueueManager queueManager;
    private final ConversationFactory conversationFactory;
    private final ServiceFactory serviceFactory;
    private final UserSessionFactory usersessionFactory;
    private final Statistics statistics;
    private final EncodeDecode encodeDecode;
    private Charset windowsUnixDefaultCharset;
    private Charset ibmMainframeDefaultCharset;
    private Charset siemensMainframeDefaultCharset;
    /**
     * The synchronized wrappers make single add and remove calls thread-safe; iterating still
     * needs a lock on the set itself, which cleanup takes.
     */
    private final Set<PlainSocketTransportSession> plainSocketTransportSessions;
    private final Set<SecureSocketTransportSession> secureSocketTransportSessions;
    private final Set<InternalTransportSession> internalTransportSessions;
    private final Set<UOWProcessor> uowProcessors;
    /**
     * Set to 0 by init; getPuidcounter hands out its values.
     */
    private final AtomicLong puidcounter;
    private final TimeoutManager timeoutManager;
    private final ProcessorFactory processorFactory;
    private final WorkerPool workerpool;
    private final WorkerPool workerpoolForReply;
    /**
     * Unlike puidcounter, init does not reset this, so values from incrementSeqid keep rising
     * across init calls.
     */
    private final AtomicLong seqid;
    private final AtomicBoolean running;
    private KeyStoreFactory keyStoreFactory;
    private TrustStoreFactory trustStoreFactory;
    /**
     * Null until init; getCollector and abort dereference it, so they must not be called before
     * init.
     */
    private DirectRPC directrpc;
    private SecurityInterface securityCallback;
    private final ParticipantFactory participantFactory;
    private boolean registerAllowed;

    public State(Configuration config, LoggerImplementation logger)  {
        plainSocketTransportSessions = Collections.synchronizedSet(new HashSet<>());
        secureSocketTransportSessions = Collections.synchronizedSet(new HashSet<>());
        internalTransportSessions = Collections.synchronizedSet(new HashSet<>());
        uowProcessors = Collections.synchronizedSet(new HashSet<>());
        puidcounter = new AtomicLong();
        registerAllowed = true;
        seqid = new AtomicLong();
        running = new AtomicBoolean();
        this.config = config;
        this.logger = logger;
        // config is assigned just above, which matters because createStatistics reads
        // config.isSecurity; an override in a subclass runs before that subclass's own fields are
        // set.
        this.statistics = this.createStatistics(logger);
        processorFactory = config.getProcessorFactory();
        encodeDecode = new EncodeDecode(this);
        timeoutManager = new TimeoutManager(config, logger);
        conversationFactory = new ConversationFactory(this);
        serviceFactory = new ServiceFactory(this);
        usersessionFactory = new UserSessionFactory(this);
        queueManager = new QueueManager(this);
        // Socket read work is limited by the configured number of socket workers, while reply work
        // gets Integer.MAX_VALUE as its limit.
        workerpool = new WorkerPool(logger, config.getMaxSocketWorkers());
        workerpoolForReply = new WorkerPool(logger, Integer.MAX_VALUE);
        participantFactory = new ParticipantFactory(this);
    }

    protected Statistics createStatistics(LoggerImplementation logger) {
        return new Statistics(logger, config.isSecurity());
    }

    /**
     * Must run before getCollector or abort, since it sets directrpc; it leaves running false.
     */
    public void init(DirectRPC directrpc) {
        this.directrpc = directrpc;
        timeoutManager.reset();
        conversationFactory.reset();
        serviceFactory.reset();
        usersessionFactory.reset();
        queueManager.reset();
        workerpool.reset();
        workerpoolForReply.reset();
        puidcounter.set(0L);
        participantFactory.reset();
        running.set(false);
    }

    public void cleanup() {
        // Processors are stopped first, then internal, plain and secure sessions are cleaned, each
        // set under its own lock; both pools are stopped only afterwards.
        synchronized (uowProcessors) {
            for(UOWProcessor up : uowProcessors) {
                up.stop();
            }
        }
        synchronized (internalTransportSessions) {
            for(InternalTransportSession ts : internalTransportSessions) {
                ts.cleanup();
            }
        }
        synchronized (plainSocketTransportSessions) {
            for(SocketTransportSession ts : plainSocketTransportSessions) {
                ts.cleanup();
            }
        }
        synchronized (secureSocketTransportSessions) {
            for(SecureSocketTransportSession ts : secureSocketTransportSessions) {
                ts.cleanup();
            }
        }
        workerpool.stop();
        workerpoolForReply.stop();
        internalTransportSessions.clear();
        // Statistics are lowered by the registry size just before the clear, e.g. 3 plain sessions
        // left lower the plain count by 3.
        statistics.decrementPlainSocketTransportSession(plainSocketTransportSessions.size());
        plainSocketTransportSessions.clear();
        statistics.decrementSecureSocketTransportSession(secureSocketTransportSessions.size());
        secureSocketTransportSessions.clear();
    }

    ApplicationMonitoringDataCollector getCollector() {
        return directrpc.getCollector();
    }

    public long getPuidcounter() {
        // Returns the value before incrementing, so the first call after init gives 0 and the next
        // 1.
        return puidcounter.getAndIncrement();
    }

    public Configuration getConfig() {
        return config;
    }

    public Logger getLogger() {
        return logger;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public ConversationFactory getConversationFactory() {
        return conversationFactory;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    public UserSessionFactory getUsersessionFactory() {
        return usersessionFactory;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public TimeoutManager getTimeoutManager() {
        return timeoutManager;
    }

    public ParticipantFactory getParticipantFactory() {
        return participantFactory;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean value) {
        running.set(value);
    }

    public Charset getDefaultCharset() {
        return encodeDecode.getDefaultCharset();
    }

    public void setWindowsUnixDefaultCharset(String name) throws EncodeDecodeException {
        // The charset is loaded and checked before anything is stored; if either step throws
        // EncodeDecodeException, neither the cached charset nor the configuration changes. This
        // setter passes true to checkAsciiCharset, the two mainframe setters pass false.
        Charset c = encodeDecode.loadCharset(name);
        encodeDecode.checkAsciiCharset(c, true);
        windowsUnixDefaultCharset = c;
        config.setWindowsUnixDefaultCharset(name);
    }

    public void setIbmMainframeDefaultCharset(String name) throws EncodeDecodeException {
        Charset c = encodeDecode.loadCharset(name);
        encodeDecode.checkAsciiCharset(c, false);
        ibmMainframeDefaultCharset = c;
        config.setIbmMainframeDefaultCharset(name);
    }

    public void setSiemensMainframeDefaultCharset(String name) throws EncodeDecodeException {
        Charset c = encodeDecode.loadCharset(name);
        encodeDecode.checkAsciiCharset(c, false);
        siemensMainframeDefaultCharset = c;
        config.setSiemensMainframeDefaultCharset(name);
    }

    /**
     * Loads from the configured name on the first call and caches the result; later calls return
     * the cached charset until a setter replaces it.
     */
    public Charset getWindowsUnixDefaultCharset() throws EncodeDecodeException {
        if (windowsUnixDefaultCharset == null) {
            windowsUnixDefaultCharset = encodeDecode.loadCharset(config.getWindowsUnixDefaultCharset());
        }
        return windowsUnixDefaultCharset;
    }

    public Charset getIbmMainframeDefaultCharset() throws EncodeDecodeException {
        if (ibmMainframeDefaultCharset == null) {
            ibmMainframeDefaultCharset = encodeDecode.loadCharset(config.getIbmMainframeDefaultCharset());
        }
        return ibmMainframeDefaultCharset;
    }

    public Charset getSiemensMainframeDefaultCharset() throws EncodeDecodeException {
        if (siemensMainframeDefaultCharset == null) {
            siemensMainframeDefaultCharset = encodeDecode.loadCharset(config.getSiemensMainframeDefaultCharset());
        }
        return siemensMainframeDefaultCharset;
    }

    public EncodeDecode getEncodeDecode() {
        return encodeDecode;
    }

    public void addSocketTransportSession(SocketTransportSession transportSession) {
        // Anything that is not a PlainSocketTransportSession is cast to
        // SecureSocketTransportSession, so any other subclass would raise ClassCastException.
        if (transportSession instanceof PlainSocketTransportSession) {
            plainSocketTransportSessions.add((PlainSocketTransportSession)transportSession);
            statistics.incrementPlainSocketTransportSession();
        } else {
            secureSocketTransportSessions.add((SecureSocketTransportSession)transportSession);
            statistics.incrementSecureSocketTransportSession();
        }
    }

    public void addInternalTransportSession(InternalTransportSession transportSession) {
        internalTransportSessions.add(transportSession);
        statistics.incrementDirectTransportSession();
    }

    public void removeSocketTransportSession(SocketTransportSession transportSession) {
        // Statistics change only when the session was actually in a registry, so removing the same
        // session twice decrements once.
        if (plainSocketTransportSessions.remove(transportSession)) {
            statistics.decrementPlainSocketTransportSession(1);
        } else if (secureSocketTransportSessions.remove(transportSession)) {
            statistics.decrementSecureSocketTransportSession(1);
        }
    }

    public void removeInternalTransportSession(InternalTransportSession transportSession) {
        // As with socket sessions, the count drops only when the session was registered.
        if (internalTransportSessions.remove(transportSession)) {
            statistics.decrementDirectTransportSession();
        }
    }

    public void addUOWProcessor(UOWProcessor p) {
        uowProcessors.add(p);
    }

    public void removeUOWProcessor(UOWProcessor p) {
        uowProcessors.remove(p);
    }

    public long incrementSeqid() {
        // Returns the value before incrementing, like getPuidcounter.
        return seqid.getAndIncrement();
    }

    public Processor createProcessor(TransportSession transportSession) {
        // The factory comes from the configuration, so the processor type is chosen there.
        return processorFactory.createProcessor(this, transportSession);
    }

    public WorkerPool getWorkerPool() {
        return workerpool;
    }

    public WorkerPool getWorkerPoolReply() {
        return workerpoolForReply;
    }

    public KeyStoreFactory getKeyStoreFactory() {
        return keyStoreFactory;
    }

    public void setKeyStoreFactory(KeyStoreFactory keyStoreFactory) {
        this.keyStoreFactory = keyStoreFactory;
    }

    public TrustStoreFactory getTrustStoreFactory() {
        return trustStoreFactory;
    }

    public void setTrustStoreFactory(TrustStoreFactory trustStoreFactory) {
        this.trustStoreFactory = trustStoreFactory;
    }

    SecurityInterface getSecurityCallback() {
        return securityCallback;
    }

    public void setSecurityCallback(SecurityInterface securityCallback) {
        // the callback is only kept when security is enabled in the configuration
        if (config.isSecurity()) {
            // With security off the argument is dropped and getSecurityCallback keeps its earlier
            // value.
            this.securityCallback = securityCallback;
        }
    }

    void abort(String error) {
        directrpc.abort(error);
    }

    boolean isRegisterAllowed() {
        return registerAllowed;
    }

    void setRegisterAllowed(boolean registerAllowed) {
        // A plain field with no locking, unlike the atomic counters above.
        this.registerAllowed = registerAllowed;
    }

}
