/*
 * Runs one NIO selector thread that accepts TCP connections on a port, plain or SSL, and passes
 * readiness events to two worker pools. An accepted channel is registered for reading with no
 * attachment. On its first readable event a plain or secure session is created, attached to the
 * key and handed to the read pool, while writable events go to the reply pool. Before dispatch the
 * listener clears the interest bit it is handling. Sessions re-arm it through setKeyReadable or
 * setKeyWritable, which queue the key and wake the selector so the change is applied on the
 * listener thread after select returns.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.directrpc.ssl.SSLContextFactory;
import com.zallador.entirex.directrpc.ssl.SecureSocketTransportSession;
import com.zallador.entirex.directrpc.worker.WorkerPool;
import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SocketListener listens for incoming plain or SSL TCP connections and
 * hands read and write readiness of the accepted connections to worker pools.
 */
public class SocketListener implements Runnable, ShutDownable {
    /**
     * The one selector for the server channel and every accepted channel; only the listener thread
     * selects on it and applies queued interest changes to its keys.
     */
    private Selector socketSelector;
    /**
     * volatile because shutdown writes it from another thread while run reads it on each pass and
     * before each selected key.
     */
    private volatile boolean active;
    private Logger logger;
    private int port;
    private final Thread myThread;
    private State state;
    private ServerSocketChannel serverChannel;
    /**
     * Keys queued by other threads to get OP_READ back; run drains the queue after each select, so
     * interestOps is changed only on the listener thread.
     */
    private ConcurrentLinkedQueue<SelectionKey> keysSetReadable;
    /**
     * Writable counterpart of keysSetReadable, drained after it on the same pass.
     */
    private ConcurrentLinkedQueue<SelectionKey> keysSetWritable;
    private boolean secure;
    /**
     * Comes from State.getWorkerPool, whose size limit is the configured maximum of socket
     * workers.
     */
    private WorkerPool workerpoolRead;
    /**
     * Comes from State.getWorkerPoolReply, which State creates with Integer.MAX_VALUE as its
     * limit.
     */
    private WorkerPool workerpoolWrite;
    private String name;

    /**
     * Creates a plain TCP or SSL TCP listener Thread which is waiting for
     * incoming calls. Must call the start() function to begin processing.
     * 
     * @param state
     *            The global state object.
     * @param port
     *            The port to listen on.
     * @param secure
     *            true = start SSL TCP listener, false = start plain TCP
     *            listener.
     * @param bindAddress
     *            If not null, one ip address or machine name to bind to.
     *            Otherwise listen on all addresses.
     * @param config
     *            The configuration object.
     * @throws IOException
     *             if opening the ServerSocket fails.
     * @throws GeneralSecurityException
     *             if creating SSLContext failed.
     */
    public SocketListener(State state, int port, boolean secure, String bindAddress, Configuration config)
            throws IOException, GeneralSecurityException {
        active = true;
        keysSetReadable = new ConcurrentLinkedQueue<SelectionKey>();
        keysSetWritable = new ConcurrentLinkedQueue<SelectionKey>();
        this.state = state;
        this.port = port;
        this.secure = secure;
        logger = this.state.getLogger();
        name = (this.secure ? "SSL" : "TCP") + " Listener on port " + this.port;
        if (this.secure) {
            // Runs before any socket is opened, so a failing SSL setup throws
            // GeneralSecurityException without the port ever being bound.
            SSLContextFactory.createSSLContext(state, logger);
        }
        serverChannel = ServerSocketChannel.open();
        socketSelector = Selector.open();
        // A null bindAddress binds the wildcard address, so the listener accepts on every local
        // interface.
        if (bindAddress == null) {
            serverChannel.socket().bind(new InetSocketAddress(this.port));
        } else {
            serverChannel.socket().bind(new InetSocketAddress(bindAddress, this.port));
        }
        // A channel must be non-blocking before it can be registered with a selector.
        serverChannel.configureBlocking(false);
        serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);
        workerpoolRead = this.state.getWorkerPool();
        workerpoolWrite = this.state.getWorkerPoolReply();

        // The thread is only created here; nothing runs until the caller starts it through
        // getThread. As a non-daemon thread it keeps the JVM alive until run returns.
        myThread = new Thread(this, "EntireX-DirectRPC-Socket-Listener-" + this.port);
        myThread.setPriority(Thread.NORM_PRIORITY);
        myThread.setDaemon(false);
    }

    public Thread getThread() {
        return myThread;
    }

    @Override
    public void run() {
        logger.logError(name + " starting, priority " + myThread.getPriority() + ", ServerSocketChannel "
                + serverChannel.hashCode());
        String forceShutdownError = null;
        try {
            while (active) {
                final boolean trace = logger.traceEnabled();
                final boolean debug = logger.debugEnabled();
                if (trace) {
                    Set<SelectionKey> registeredKeys = socketSelector.keys();
                    logger.log(name + " before select: number of keys = " + registeredKeys.size() + ", keys="
                            + printKeys(registeredKeys));
                }
                // Blocks until a key is ready or wakeup is called; setKeyReadable, setKeyWritable
                // and shutdown all call wakeup, so a return with count 0 is normal and still
                // drains both queues.
                int count = socketSelector.select();
                SelectionKey keyToSet;
                // A key whose channel was closed meanwhile throws CancelledKeyException; it is
                // logged and skipped so one closed session does not end the loop.
                while ((keyToSet = keysSetReadable.poll()) != null) {
                    try {
                        if (debug) {
                            logger.log(name + " setting key to readable: " + printKey(keyToSet));
                        }
                        keyToSet.interestOps(SelectionKey.OP_READ);
                    } catch (CancelledKeyException e) {
                        logger.logError(name + " trying to set  " + printKey(keyToSet) + " to OP_READ failed with " + e);
                    }
                }
                while ((keyToSet = keysSetWritable.poll()) != null) {
                    try {
                        if (debug) {
                            logger.log(name + " setting key to writable: " + printKey(keyToSet));
                        }
                        keyToSet.interestOps(SelectionKey.OP_WRITE);
                    } catch (CancelledKeyException e) {
                        logger.logError(
                                name + " trying to set  " + printKey(keyToSet) + " to OP_WRITE failed with " + e);
                    }
                }
                // A closed selector ends the loop as a normal stop: active is cleared and
                // forceShutdownError stays null, so no abort follows.
                if (!socketSelector.isOpen()) {
                    active = false;
                    if (debug) {
                        logger.log(name + " terminated: socketSelector closed");
                    }
                    break;
                }
                final Set<SelectionKey> selectedKeys = socketSelector.selectedKeys();
                final Iterator<SelectionKey> it = selectedKeys.iterator();
                if (trace) {
                    logger.log(name + " after select number of selection keys = " + selectedKeys.size() + " updated = "
                            + count + ", keys=" + printKeys(selectedKeys));
                }
                // Checking active per key lets shutdown stop in the middle of a batch; keys left
                // unhandled are dropped when the selector is closed below.
                while (active && it.hasNext()) {
                    SelectionKey key = it.next();
                    if (trace) {
                        logger.log(name + " processing key " + printKey(key));
                    }
                    if (key.isValid()) {
                        if (key.isReadable()) {
                            // Drops OP_READ so the selector stops reporting this key while a
                            // worker reads; the new interest is built from the ready set, e.g.
                            // readyOps 1 (read) gives 0 and readyOps 5 (read and write) gives 4,
                            // write only.
                            key.interestOps(key.readyOps() & (~SelectionKey.OP_READ));
                            SocketTransportSession session = (SocketTransportSession) key.attachment();
                            // no session attached yet: first read on a newly accepted connection
                            if (session == null) {
                                if (secure) {
                                    session = new SecureSocketTransportSession(state, socketSelector, key, this);
                                } else {
                                    session = new PlainSocketTransportSession(state, socketSelector, key, this);
                                }
                                // Keeping the session on the key lets later read and write events
                                // and printKey find it through attachment.
                                key.attach(session);
                            }
                            // session is reassigned above and so is not effectively final; this
                            // final copy is what the anonymous Runnable captures.
                            final SocketTransportSession readSession = session;
                            workerpoolRead.runInWorker(new Runnable() {
                                @Override
                                public void run() {
                                    readSession.processRead();
                                }
                            });
                        } else if (key.isAcceptable()) {
                            ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
                            // In non-blocking mode accept returns null when no connection is
                            // pending, which is only logged.
                            SocketChannel sc = ssc.accept();
                            if (sc == null) {
                                if (debug) {
                                    logger.log(name
                                            + " got a new connection but socket is null, ServerSocketChannel "
                                            + ssc.hashCode());
                                }
                            } else {
                                // The new channel gets no attachment; its session is built on its
                                // first readable event in the branch above.
                                SelectionKey sk = sc.configureBlocking(false).register(socketSelector,
                                        SelectionKey.OP_READ);
                                if (debug) {
                                    logger.log(name + " got a new connection from " + sc.socket() + ", key "
                                            + printKey(sk) + ", ServerSocketChannel " + ssc.hashCode() + ", selector "
                                            + socketSelector);
                                }
                            }
                        } else if (key.isWritable()) {
                            // As with reads, clearing OP_WRITE stops repeated writable events
                            // until the session calls setKeyWritable again.
                            key.interestOps(key.readyOps() & (~SelectionKey.OP_WRITE));
                            final SocketTransportSession session = (SocketTransportSession) key.attachment();
                            workerpoolWrite.runInWorker(new Runnable() {
                                @Override
                                public void run() {
                                    session.processWrite();
                                }
                            });
                        }
                    }
                    // The selector never removes keys from the selected set itself, so without
                    // this the key would be handled again after the next select; invalid keys are
                    // removed too.
                    it.remove();
                }
            }
        } catch (RuntimeException | IOException | OutOfMemoryError e) {
            forceShutdownError = e.toString();
            logger.printStackTraceFatal(e);
        }
        // Runs on normal and abnormal exit alike; closing the selector also cancels the keys of
        // all accepted channels.
        try {
            serverChannel.close();
            socketSelector.close();
        } catch (IOException e) {
            logger.printStackTraceFatal(e);
        }
        logger.logError(name + " stopped");
        // Only an abnormal exit aborts the shared State; a stop through shutdown leaves
        // forceShutdownError null.
        if (forceShutdownError != null) {
            logger.logFatal(name + " stopped abnormally, forcing shutdown: " + forceShutdownError);
            state.abort(forceShutdownError);
        }
    }

    /**
     * Builds a debug label of hash code, optional session id, ready set and interest set; e.g. a
     * valid key of session 7 with hash 1234, ready to read and interested in read and write, gives
     * "[1234_7::R:RW]". "I" stands for an invalid or cancelled key, and an empty set gives an
     * empty letter group.
     */
    public static String printKey(SelectionKey key) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append(key.hashCode());
        Object attachment = key.attachment();
        if (attachment instanceof SocketTransportSession) {
            sb.append('_').append(((SocketTransportSession) attachment).getSessionId());
        }
        sb.append(':');
        String s = "I";
        try {
            if (key.isValid()) {
                s = (key.isAcceptable() ? "A" : "") + (key.isReadable() ? "R" : "") + (key.isWritable() ? "W" : "")
                        + (key.isConnectable() ? "C" : "");
            }
        } catch (CancelledKeyException e) {
        }
        sb.append(':').append(s);
        s = "I";
        try {
            int intOps = key.interestOps();
            s = ((intOps & SelectionKey.OP_ACCEPT) != 0 ? "A" : "") + ((intOps & SelectionKey.OP_READ) != 0 ? "R" : "")
                    + ((intOps & SelectionKey.OP_WRITE) != 0 ? "W" : "")
                    + ((intOps & SelectionKey.OP_CONNECT) != 0 ? "C" : "");
        } catch (CancelledKeyException e) {
        }
        sb.append(':').append(s).append(']');
        return sb.toString();
    }

    /**
     * Concatenates the printKey labels without separators inside angle brackets, e.g.
     * "<[11::A:A][12::R:R]>".
     */
    private String printKeys(Set<SelectionKey> keys) {
        StringBuilder b = new StringBuilder();
        b.append('<');
        for (SelectionKey k : keys) {
            b.append(printKey(k));
        }
        b.append('>');
        return b.toString();
    }

    @Override
    public void shutdown() {
        // Clears the flag and wakes a thread blocked in select(), so the loop sees it and ends.
        active = false;
        socketSelector.wakeup();
    }

    /**
     * Set Key of a SocketTransportSession which was waiting for available input
     * data to readable state. This way we know exactly when data is available
     * and do not need a busy loop.
     * 
     * @param key
     *            Key of SocketTransportSession.
     */
    void setKeyReadable(SelectionKey key) {
        if (logger.debugEnabled()) {
            logger.log(name + " setting key to readable: " + printKey(key));
        }
        // interestOps is not changed here; the key is queued for run to apply after select
        // returns, and wakeup makes a blocked select return at once so the change is not delayed.
        keysSetReadable.add(key);
        socketSelector.wakeup();
    }

    /**
     * Works like setKeyReadable; run then sets interestOps to OP_WRITE alone, replacing any read
     * interest the key had.
     */
    void setKeyWritable(SelectionKey key) {
        if (logger.debugEnabled()) {
            logger.log(name + " setting key to writable: " + printKey(key));
        }
        keysSetWritable.add(key);
        socketSelector.wakeup();
    }

    public int getPort() {
        return port;
    }

}
