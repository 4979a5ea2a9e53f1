/*
 * Matches client messages, server receivers and conversation waits on one consumer thread. Other
 * threads call addToQueue. run creates the queue on its own thread, so adding before run starts or
 * after it ends throws IllegalStateException. Each element taken is dispatched by type: it is
 * paired with a parked counterpart in one of five maps, or parked itself until the counterpart
 * arrives. When a pair is found, the waiting element's timeout entry is removed before it is
 * answered. The loop ends on interrupt or once active is cleared, then logs every leftover entry
 * as fatal.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

class QueueManager implements Runnable, ShutDownable, Thread.UncaughtExceptionHandler {
    /**
     * Written by the run thread and read by callers of addToQueue, hence volatile. A null value
     * means the manager is not accepting elements.
     */
    private volatile BlockingQueue<QueueElement> queue;
    /**
     * Client messages on an existing conversation that no server has asked for yet, keyed by
     * conversation.
     */
    private final AbstractMap<Conversation, MessageQueueElement> clientSendMessagesConversation = new HashMap<>();
    /**
     * Messages that start a new conversation, queued per service in arrival order; a receiving
     * server takes the head.
     */
    private final AbstractMap<Service, ArrayDeque<MessageQueueElement>> clientSendMessagesService = new HashMap<>();
    /**
     * Server replies that arrived before the client asked for them.
     */
    private final AbstractMap<Conversation, MessageQueueElement> serverReplyMessages = new HashMap<>();
    /**
     * Clients blocked waiting for a server reply on their conversation.
     */
    private final AbstractMap<Conversation, ConversationQueueElement> clientReceiveReplyConversations = new HashMap<>();
    /**
     * Servers blocked waiting for the next client message on an existing conversation.
     */
    private final AbstractMap<Conversation, ConversationQueueElement> serverReceiveRequestConversations = new HashMap<>();
    private final Logger logger;
    private Thread myThread;
    /**
     * Cleared by shutdown from another thread; the loop only checks it between elements.
     */
    private AtomicBoolean active = new AtomicBoolean();
    private final TimeoutManager timeoutManager;
    private final Statistics statistics;
    private final State state;

    QueueManager(final State state) {
        this.state = state;
        this.logger = state.getLogger();
        this.timeoutManager = state.getTimeoutManager();
        this.statistics = state.getStatistics();
    }

    /**
     * Empties every map and drops the queue, so addToQueue throws until run builds a new queue.
     * The thread reference is left as is.
     */
    void reset() {
        clientSendMessagesConversation.clear();
        clientSendMessagesService.clear();
        serverReplyMessages.clear();
        clientReceiveReplyConversations.clear();
        serverReceiveRequestConversations.clear();
        queue = null;
    }

    /**
     * Built lazily as a non-daemon thread, so a running manager keeps the JVM alive. run nulls
     * myThread when it ends, so the next call creates a fresh thread; a Thread object cannot be
     * started twice.
     */
    public Thread getThread() {
        if (myThread == null) {
            myThread = new Thread(this, "EntireX-DirectRPC-Queue-Manager");
            myThread.setDaemon(false);
        }
        return myThread;
    }

    public void addToQueue(final QueueElement q) {
        // The volatile field is read once, so the null check and the add use the same queue even
        // if run clears the field in between.
        final BlockingQueue<QueueElement> current = queue;
        if (current == null) {
            logger.logFatal("Adding to queue failed - QueueManager not active: "+q);
            throw new IllegalStateException("QueueManager not active");
        }
        if (logger.traceEnabled()) {
            logger.log("Adding to queue: " + q);
        }
        current.add(q);
    }

    @Override
    public void run() {
        queue = new LinkedBlockingQueue<>();
        active.set(true);
        // run configures myThread here, so it expects to be executed on the thread returned by
        // getThread.
        myThread.setUncaughtExceptionHandler(this);  // Ensure exceptions are logged.
        myThread.setPriority(6);
        logger.logInfo("QueueManager starting, priority " + myThread.getPriority());
        while(active.get()) {
            if (Thread.interrupted()) {
                active.set(false);
                logger.logDebug("QueueManager terminated: isInterrupted");
                break;
            }
            QueueElement q = null;
            try {
                // Blocks until an element arrives. An interrupt while waiting lands in the
                // InterruptedException handler, which ends the loop.
                q = queue.take();

                boolean traceEnabled = logger.traceEnabled();
                if (traceEnabled) {
                    logger.log("Retrieve from queue: " + q);
                }
                if (q instanceof MessageQueueElement) {
                    MessageQueueElement mqe = (MessageQueueElement) q;
                    Conversation conv = mqe.getConv();
                    // A server reply goes straight to a client already waiting on the
                    // conversation; that wait is then ended and the request count drops by one.
                    // Otherwise the reply is parked until the client asks.
                    if (mqe.isServerReply()) {
                        ConversationQueueElement cqe = clientReceiveReplyConversations.remove(conv);
                        if (cqe != null) {
                            timeoutManager.removeTimeoutItem(cqe);
                            cqe.replyMessage(mqe);
                            cqe.eoc();
                            statistics.decrementRequest();
                        }
                        else {
                            serverReplyMessages.put(conv, mqe);
                        }
                        continue;
                    }
                    if (traceEnabled) {
                        logger.log("QueueManager: process client MessageQueueElement: " + mqe);
                    }
                    // On an existing conversation, a server already waiting on it gets the
                    // message; otherwise the message is parked by conversation.
                    if (conv.isOld()) {
                        ConversationQueueElement cqe = serverReceiveRequestConversations.remove(conv);
                        if (cqe != null) {
                            if (traceEnabled) {
                                logger.log("QueueManager (process client MessageQueueElement): found ConversationQueueElement " + cqe);
                            }
                            timeoutManager.removeTimeoutItem(cqe);
                            cqe.replyMessage(mqe);
                        }
                        else {
                            clientSendMessagesConversation.put(conv, mqe);
                        }
                    }
                    else {
                        Service service = mqe.getService();
                        // For a new conversation, a plain waiting server (argument false) is
                        // preferred, and the conversation is bound to that server.
                        ReceiverQueueElement rqe = service.findWaitingServer(false);
                        if (rqe != null) {
                            if (traceEnabled) {
                                logger.log("QueueManager (process client MessageQueueElement): found ReceiverQueueElement " + rqe);
                            }
                            timeoutManager.removeTimeoutItem(rqe);
                            rqe.replyMessage(mqe);
                            conv.setServer(rqe.getServer());
                        }
                        else {
                            if (mqe.getAppMonData() != null) {
                                mqe.getAppMonData().setWaitOnServerTimeEntry();
                            }
                            // With no plain server free, one attach-type receiver (argument true)
                            // may be woken with replyAttachMessage. Either way the message is
                            // queued for the service and the service's busy counter is
                            // incremented.
                            rqe = service.findWaitingServer(true);
                            if (rqe != null) {
                                if (traceEnabled) {
                                    logger.log("QueueManager (process client MessageQueueElement): found ReceiverQueueElementAttach " + rqe);
                                }
                                timeoutManager.removeTimeoutItem(rqe);
                                rqe.replyAttachMessage();
                            }
                            if (traceEnabled) {
                                logger.log("QueueManager (process client MessageQueueElement): found nothing");
                            }
                            ArrayDeque<MessageQueueElement> qq = clientSendMessagesService.get(conv.getService());
                            if (qq == null) {
                                qq = new ArrayDeque<>();
                                clientSendMessagesService.put(service, qq);
                            }
                            if (traceEnabled) {
                                logger.log("QueueManager (process client MessageQueueElement): add to clientSendMessagesService " + conv.getService());
                            }
                            qq.add(mqe);
                            service.incrementBusyServers();
                        }
                    }
                }
                else if (q instanceof ReceiverQueueElement) {
                    ReceiverQueueElement rqe = (ReceiverQueueElement) q;
                    if (traceEnabled) {
                        logger.log("QueueManager: process ReceiverQueueElement: " + rqe);
                    }
                    // For each of the receiver's services that has a queued message, an attach
                    // receiver is answered at once. Otherwise a waiting plain server for that
                    // service takes the head message and is bound to its conversation.
                    boolean sendErrorReply = true;
                    for (Service service: rqe.getServices()) {
                        ArrayDeque<MessageQueueElement> qq = clientSendMessagesService.get(service);
                        if (qq != null) {
                            MessageQueueElement mqe = qq.peek();
                            if (mqe != null) {
                                if (traceEnabled) {
                                    logger.log("QueueManager (process ReceiverQueueElement): found MessageQueueElement " + mqe);
                                }
                                if (rqe.isAttach()) {
                                    if (traceEnabled) {
                                        logger.log("QueueManager (process ReceiverQueueElement): found ReceiverQueueElementAttach " + rqe);
                                    }
                                    timeoutManager.removeTimeoutItem(rqe);
                                    rqe.replyAttachMessage();
                                    sendErrorReply = false;
                                    // Only the attach path stops the scan. On the plain path the
                                    // loop goes on, so one receiver element can dispatch messages
                                    // for several services.
                                    break;
                                }
                                else {
                                    ReceiverQueueElement rqe2 = service.findWaitingServer(false);
                                    if (rqe2 != null) {
                                        AppMonData appMonData = mqe.getAppMonData();
                                        if (appMonData != null) {
                                            appMonData.setWaitOnServerTimeCompleted();
                                        }
                                        if (traceEnabled) {
                                            logger.log("QueueManager (process ReceiverQueueElement): found ReceiverQueueElement " + rqe2);
                                        }
                                        timeoutManager.removeTimeoutItem(rqe2);
                                        qq.remove();
                                        mqe.getConv().setServer(rqe2.getServer());
                                        rqe2.replyMessage(mqe);
                                        sendErrorReply = false;
                                    }
                                }
                            }
                        }
                    }
                    // If nothing matched, a non-waiting receiver (expires 0) gets NO_MESSAGE;
                    // otherwise no reply is sent here.
                    if (sendErrorReply) {
                        if (rqe.getExpires() == 0) {
                            rqe.replyError(Errors.NO_MESSAGE);
                        }
                    }
                }
                else if (q instanceof ConversationQueueElement) {
                    ConversationQueueElement cqe = (ConversationQueueElement) q;
                    Conversation conv = cqe.getConv();
                    // A server side asks for the next client message on the conversation; a client
                    // side asks for the server's reply. In both cases a parked partner is
                    // delivered at once. Otherwise the element gets NO_MESSAGE if expires is 0, or
                    // is parked in the matching wait map.
                    if (cqe.isServer()) {
                        MessageQueueElement mqe = clientSendMessagesConversation.remove(conv);
                        if (mqe != null) {
                            timeoutManager.removeTimeoutItem(cqe);
                            cqe.replyMessage(mqe);
                        }
                        else {
                            if (cqe.getExpires() == 0) {
                                cqe.replyError(Errors.NO_MESSAGE);
                            }
                            else {
                                serverReceiveRequestConversations.put(conv, cqe);
                            }
                        }
                    }
                    else {
                        MessageQueueElement mqe = serverReplyMessages.remove(conv);
                        if (mqe != null) {
                            timeoutManager.removeTimeoutItem(cqe);
                            // The client's wait ends with the reply, so the conversation is ended
                            // and the open request count is decremented, as in the server-reply
                            // branch above.
                            cqe.replyMessage(mqe);
                            cqe.eoc();
                            statistics.decrementRequest();
                        }
                        else {
                            if (cqe.getExpires() == 0) {
                                cqe.replyError(Errors.NO_MESSAGE);
                            }
                            else {
                                clientReceiveReplyConversations.put(conv, cqe);
                            }
                        }
                    }
                }

                else if (q instanceof EOCQueueElement) {
                    EOCQueueElement eqe = (EOCQueueElement) q;
                    if (traceEnabled) {
                        logger.log("QueueManager (process EOCQueueElement): " + eqe.getConvid());
                    }
                    // A timeout end-of-conversation drops the waiting element on the named side,
                    // ends it, and removes its own message from the service queue.
                    if (eqe.isTimeout()) {
                        ConversationQueueElement cqe;
                        if (eqe.isServer()) {
                            cqe = serverReceiveRequestConversations.remove(eqe.getConv());
                        }
                        else {
                            cqe = clientReceiveReplyConversations.remove(eqe.getConv());
                        }
                        if (cqe != null) {
                            cqe.eoc();
                            removeMQE(clientSendMessagesService.get(cqe.getConv().getService()), cqe);
                        }
                    }
                    else {
                        // A partner's end-of-conversation answers whoever waits on the other side
                        // with PARTNER_EOC. Example: the server ends, so a waiting client gets
                        // PARTNER_EOC, its conversation ends and the request count drops by one.
                        if (eqe.isServer()) {
                            ConversationQueueElement cqe = clientReceiveReplyConversations.remove(eqe.getConv());
                            if (cqe != null) {
                                timeoutManager.removeTimeoutItem(cqe);
                                cqe.replyError(Errors.PARTNER_EOC);
                                cqe.eoc();
                                statistics.decrementRequest();
                            }
                        }
                        else {
                            ConversationQueueElement cqe = serverReceiveRequestConversations.remove(eqe.getConv());
                            if (cqe != null) {
                                timeoutManager.removeTimeoutItem(cqe);
                                cqe.replyError(Errors.PARTNER_EOC);
                            }
                        }
                    }
                }

                else if (q instanceof DeregisterQueueElement) {
                    // Deregistering a service times out each message still queued for it. Each
                    // message sends WAIT_TIMEOUT if it was not yet answered and the state is
                    // running; then the queue is emptied.
                    Service service = ((DeregisterQueueElement) q).getService();
                    if (traceEnabled) {
                        logger.log("QueueManager (process DeregisterQueueElement): " + service.getName());
                    }
                    ArrayDeque<MessageQueueElement> qq = clientSendMessagesService.get(service);
                    if (qq != null) {
                        for (MessageQueueElement mqe: qq) {
                            mqe.timeout();
                        }
                        qq.clear();
                    }
                }
            }
            catch (InterruptedException e) {
                active.set(false);
                logger.logDebug("QueueManager terminated: InterruptedException");
            }
            catch (RuntimeException e) {
                logger.printStackTraceFatal(e);
                logger.logFatal("QueueManager processing of "+q+" failed");
            }
            catch (OutOfMemoryError e) {
                // Logging may itself run out of memory, so it is guarded. The loop keeps running
                // either way.
                try {
                    logger.logFatal("QueueManager processing failed with OutOfMemoryError");
                }
                catch (OutOfMemoryError e1) {
                    // logging is not possible, keep processing
                }
            }
        }
        // The queue is nulled so addToQueue rejects new work, and myThread is nulled so getThread
        // builds a new thread. Anything still held in the maps, conversations or user sessions is
        // then reported as fatal.
        queue = null;
        myThread = null;
        logIfNotempty("clientSendMessagesConversation", clientSendMessagesConversation.size());
        for(Map.Entry<Service, ArrayDeque<MessageQueueElement>> s : clientSendMessagesService.entrySet()) {
            logIfNotempty("clientSendMessagesService " + s.getKey(), s.getValue().size());
        }
        logIfNotempty("serverReplyMessages", serverReplyMessages.size());
        logIfNotempty("clientReceiveReplyConversations", clientReceiveReplyConversations.size());
        logIfNotempty("serverReceiveRequestConversations", serverReceiveRequestConversations.size());
        logIfNotempty("conversations", state.getConversationFactory().size());
        Map<String, UserSession> sessions = state.getUsersessionFactory().getSessions();
        logIfNotempty("users", sessions.size());
        for (Map.Entry<String, UserSession> s : sessions.entrySet()) {
            logger.logError("QueueManager: collection users contains \"" + s.getKey() + "\" [" + s.getValue().getPuid() + "]");
        }
        logger.logInfo("QueueManager stopped");
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        queue = null;
        myThread = null;
        logger.logFatal("QueueManager stopped abnormally");
        logger.printStackTraceFatal(ex);
    }

    /**
     * Removes the element's own message from a service queue. A null queue or a null message does
     * nothing.
     */
    private void removeMQE(final ArrayDeque<MessageQueueElement> qq, final ConversationQueueElement cqe) {
        if (qq != null) {
            MessageQueueElement mqe = cqe.getMessageQueueElement();
            if (mqe != null) {
                qq.remove(mqe);
            }
        }
    }

    private void logIfNotempty(final String name, final int size) {
        if (size != 0) {
            logger.logFatal("QueueManager: collection " + name + " not empty, size=" + size);
        }
    }

    @Override
    public void shutdown() {
        active.set(false);
    }
}
