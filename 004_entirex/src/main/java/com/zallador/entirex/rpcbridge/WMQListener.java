/*
 * Runs as a thread that repeatedly waits for a message on the listen queue and passes its payload
 * to an RPC server through RPCClient. For a request, it puts the server's reply on the message's
 * reply-to queue, then commits. A failed call is retried up to maxRetry times, with retryWait
 * seconds between tries. After the last try fails, the message goes to the dead letter queue and
 * is committed; if there is no such queue or the put fails, the work is backed out and the thread
 * ends. An interrupt or a non-retryable error also backs out and ends the loop. Progress shows in
 * the state string read by getStatus and in the shared WMQConfiguration queue statuses.
 */
package com.zallador.entirex.rpcbridge;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.zallador.entirex.aci.Dump;

/**
 * WMQListener listens to IBM MQ queues and sends received messages to an
 * EntireX RPC Server.
 *
 *    Replies are sent to the replyToQueue if defined (RPC),
 *    other messages are processed asynchronously
 */
public class WMQListener extends Thread {
    private final MQQueue    listenQueue;
    private final WMQConfiguration        configuration;
    private final WMQBridgeExit           userexit;
    private final RPCClient  rpcclient;
    private final MQQueueManager listenQueueManager;
    /**
     * Counts extra attempts after the first, and negative property values become 0; for example, 3
     * allows up to 4 calls per message.
     */
    private final int        maxRetry;
    /**
     * Seconds between attempts; a property value of 0 or less becomes 60.
     */
    private int        retryWait;
    private int              ccsid;
    private String state        = "Init";
    /**
     * Reply queue left open between messages and reused while the reply-to queue and queue manager
     * names still match.
     */
    private MQQueue          replyQueue = null;
    private int              priority;
    /**
     * When true, a message that is not MQMT_REQUEST is sent asynchronously and gets no reply, even
     * if it names a reply-to queue.
     */
    private boolean          checkMsgType;
    private MQQueue          deadLetterQueue;
    private boolean          copyTrigger;
    /**
     * Set when the target marshalling property equals "natural", ignoring case; force2000x is set
     * the same way for "cobol". Both go unchanged to callServer.
     */
    private boolean use1140;
    private boolean force2000x;
    

    public WMQListener(MQQueueManager queueManager, MQQueue listenQueue, MQQueue deadLetterQueue,
            WMQConfiguration config, WMQBridgeExit exit, int ccsid, int priority) throws Exception {
        this.listenQueue = listenQueue;
        this.deadLetterQueue = deadLetterQueue;
        this.configuration = config;
        this.userexit = exit;
        this.rpcclient = new RPCClient(config);
        this.listenQueueManager = queueManager;
        this.maxRetry = Math.max(0, config.getBridgeProperties().getIntProperty("entirex.server.retrycycles"));
        this.retryWait = config.getBridgeProperties().getIntProperty("entirex.server.retryinterval");
        if (retryWait <= 0)
            retryWait = 60;
        this.ccsid = ccsid;

        this.checkMsgType = config.getBridgeProperties().getBooleanProperty("entirex.wmqbridge.check.msgtype");
        this.copyTrigger = config.getBridgeProperties().getBooleanProperty("entirex.wmqbridge.copy.trigger.toapplicationid");

        this.priority = priority;

        use1140 = "natural".equalsIgnoreCase(configuration.getBridgeProperties().getStringProperty(Configuration.targetMarshalling));
        force2000x = "cobol".equalsIgnoreCase(configuration.getBridgeProperties().getStringProperty(Configuration.targetMarshalling));
    }

    /**
     * Returns "Init" until run starts. run sets "Running" at the start of each pass and "Retry"
     * after a failed call, so "Retry" lasts until the next message.
     */
    String getStatus() {
        return state;
    }

    @Override
    public void run() {
        boolean async;
        // Queue manager name the cached replyQueue was opened with; empty means it was opened
        // through the listen queue manager.
        String replyQueueManagerName = "";

        // Wait for MQ messages, send them to the RPC server
outer:  while (true) {
            state            = "Running";

            // A new message and new get options on each pass, so no descriptor fields from the
            // previous message remain for the next get.
            MQMessage            msg = new MQMessage();
            MQGetMessageOptions  gmo = new MQGetMessageOptions(true);
            try {
                Dump.log("Waiting for a message on queue " + listenQueue.getName());

                // Checked before the blocking get, so an interrupt set between messages ends the
                // thread without receiving another message.
                if (isInterrupted()) {
                    Dump.loga("EntireX RPC Listener for IBM(R) MQ interrupted");
                    break;
                }

                // Get a message from the IBM MQ queue (wait without limit)
                byte [] result = MQUtil.receiveMessage(
                        msg, gmo,
                        listenQueue,
                        true,
                        -1,
                        WMQConfiguration.LISTEN_QUEUE,
                        userexit,
                        configuration,
                        configuration.getSourceMsgType());

                // Copies the listen queue's trigger data into applicationIdData only when the
                // message has none. For example, trigger "  APP1 " with a blank applicationIdData
                // gives "APP1"; a message that already has its own value keeps it.
                if (copyTrigger) {
                    String trigger = listenQueue.getTriggerData();
                    if (trigger != null && trigger.trim().length() > 0 &&
                            (msg.applicationIdData == null || msg.applicationIdData.trim().length() == 0)) {
                        msg.applicationIdData = trigger.trim();
                        Dump.log("Use triggerData \"" + msg.applicationIdData + "\" for applicationIdData");
                    }
                }

                // Retry if the call to the RPC server fails
                int retryCount;
                String error = "";
                // Runs at most maxRetry + 1 times. Success breaks out with retryCount <= maxRetry,
                // so retryCount > maxRetry afterwards means every attempt failed.
                for (retryCount = 0; retryCount <= maxRetry; retryCount++) {
                    if (retryCount > 0) {
                        Dump.log("Trying again to send message to RPC Server (" + retryCount + " of " + maxRetry + ") ...");
                        // Wait for RPC server to be running
                        try {
                            Dump.log("Waiting " + retryWait + " secs for RPC Server ...");
                            // Converts seconds to milliseconds, so the default of 60 sleeps 60000
                            // ms.
                            Thread.sleep(retryWait * 1000);
                        } catch (InterruptedException e) {
                            Dump.loga("EntireX RPC Listener for IBM(R) MQ interrupted");
                            try {
                                // Backs out the uncommitted work before leaving both loops, so the
                                // received message is not committed as processed.
                                listenQueueManager.backout();
                            } catch (Exception e2) {
                                Dump.loga(e2.toString());
                            }
                            break outer;
                        }
                    }

                    // Also catches an interrupt flag that was set while no sleep was in progress,
                    // for example on the first attempt.
                    if (isInterrupted()) {
                        Dump.loga("EntireX RPC Listener for IBM(R) MQ interrupted");
                        try {
                            listenQueueManager.backout();
                        } catch (Exception e2) {
                            Dump.loga(e2.toString());
                        }
                        break outer;
                    }

                    try {
                        // RPC requests expect a reply message; if not specified, the request is sent asynchronously.
                        error = "";
                        // A blank or missing replyToQueueName always makes the call asynchronous.
                        // With checkMsgType set, a non-request message with a reply-to queue is
                        // also asynchronous; otherwise the call waits for the server's reply
                        // bytes.
                        async = (msg.replyToQueueName == null || msg.replyToQueueName.trim().length() == 0) ||
                                (checkMsgType && msg.messageType != MQConstants.MQMT_REQUEST);

                        // The returned bytes are used only to build the reply in the synchronous
                        // case.
                        byte [] b = rpcclient.callServer(result, async, msg.applicationIdData, use1140, force2000x);
                        if (!async) {
                            MQMessage reply = new MQMessage();
                            MQPutMessageOptions pmo = new MQPutMessageOptions(true);

                            reply.messageType = MQConstants.MQMT_REPLY;
                            reply.priority = priority;
                            // Report option MQRO_PASS_CORREL_ID asks for the request's correlation ID to be passed
                            // through; otherwise the request's message ID becomes the reply's
                            // correlation ID.
                            if ((msg.report & MQConstants.MQRO_PASS_CORREL_ID) == MQConstants.MQRO_PASS_CORREL_ID)
                                reply.correlationId = msg.correlationId;
                            else
                                reply.correlationId = msg.messageId;

                            // Report option MQRO_PASS_MSG_ID asks for the request's message ID to be reused;
                            // otherwise MQPMO_NEW_MSG_ID is set on the put.
                            if ((msg.report & MQConstants.MQRO_PASS_MSG_ID) == MQConstants.MQRO_PASS_MSG_ID)
                                reply.messageId = msg.messageId;
                            else
                                pmo.options = MQConstants.MQPMO_NEW_MSG_ID;

                            // Queue names are compared after trimming; the manager name is
                            // compared exactly with the stored name, which holds "" when the
                            // message gave none.
                            if (replyQueue != null) {
                                if (!replyQueue.getName().trim().equals(msg.replyToQueueName.trim())) {
                                    // Not cached or different ReplyToQueue
                                    replyQueue.close();
                                    replyQueue = null;
                                }
                                else if (!replyQueueManagerName.equals(msg.replyToQueueManagerName)) {
                                    // Not cached or different ReplyToQueueManager
                                    replyQueue.close();
                                    replyQueue = null;
                                }
                            }

                            // Opens for output with MQOO_FAIL_IF_QUIESCING. With no manager name
                            // it opens through the listen queue manager; otherwise the named
                            // reply-to manager is passed to accessQueue.
                            if (replyQueue == null) {
                                int writeOptions = MQConstants.MQOO_OUTPUT | MQConstants.MQOO_FAIL_IF_QUIESCING;
                                if (msg.replyToQueueManagerName == null || msg.replyToQueueManagerName.length() <= 0) {
                                    replyQueueManagerName = "";
                                    replyQueue = listenQueueManager.accessQueue(msg.replyToQueueName, writeOptions);
                                } else {
                                    replyQueueManagerName = msg.replyToQueueManagerName;
                                    replyQueue = listenQueueManager.accessQueue(msg.replyToQueueName, writeOptions,
                                            msg.replyToQueueManagerName, null, null);
                                }
                            }
                            // Set on every reply, whether the queue was just opened or reused from
                            // the cache.
                            WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, "Opened successfully");

                            // send the reply
                            MQUtil.sendMessage(b, reply, pmo, replyQueue, false,
                                    WMQConfiguration.OUTPUT_QUEUE,
                                    userexit,
                                    configuration,
                                    ccsid);
                        }
                        // Everything went fine: commit receipt from MQ
                        listenQueueManager.commit();
                        Dump.log("Message successfully send to RPC Server and committed");
                        // The commit just before this line covers both the get and any reply put,
                        // and leaving here skips the failure handling below.
                        break;
                    } catch (TransporterException e) {
                        // Only TransporterException and MQException are retried; error keeps the
                        // last message for the failure log. Runtime exceptions skip the retry loop
                        // and reach the outer handler.
                        error  = e.getMessage();
                        WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, e.toString());
                        state  = "Retry";
                    } catch (MQException e) {
                        error  = e.getMessage();
                        WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, e.toString());
                        Dump.log(e.toString());
                        state  = "Retry";
                    }
                }

                if (retryCount > maxRetry) {
                    // Failed, try send to dead letter queue if defined
                    if (deadLetterQueue != null) {
                        try {
                            Dump.loga("Processing MQ message failed: \"" + error + "\", sending message to dead letter queue");
                            MQPutMessageOptions pmo = new MQPutMessageOptions(true);
                            pmo.options = pmo.options | 0x2000 | 4;
                            deadLetterQueue.put(msg, pmo);
                            // The commit covers the original get and the dead letter put together.
                            // continue then moves on to the next message instead of stopping the
                            // listener.
                            listenQueueManager.commit();
                            Dump.log("MQ Put to dead letter queue successful: "
                                    + MQUtil.getMessageDetails(msg, false));
                            continue;
                        } catch (Exception e) {
                            Dump.loga("MQ Put to dead letter queue failed: " + e);
                            Dump.loga("Could not send message to dead letter queue: terminating EntireX RPC Listener for IBM(R) MQ");
                        }
                    } else {
                        Dump.loga("Processing MQ message failed: \"" + error + "\", terminating EntireX RPC Listener for IBM(R) MQ");
                    }
                    // Reached when no dead letter queue is defined or the put to it failed; the
                    // message is backed out and the thread ends.
                    try {
                        listenQueueManager.backout();
                    } catch (Exception e) {
                        Dump.loga(e.toString());
                    }
                    break;
                }
            }
            catch (MQException e) {
                // Any MQ error other than MQRC_NO_MSG_AVAILABLE backs out the unit of work and stops the
                // listener.
                if (e.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) {

                    // 2033: MQRC_NO_MSG_AVAILABLE
                    // Not treated as an error; the loop will call MQGET again.
                    WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, MQUtil.getExceptionText(e));
                    // For any reason code other than MQRC_NO_MSG_AVAILABLE, the queue status
                    // records the exception text before the work is backed out.
                    // MQRC_NO_MSG_AVAILABLE skips this block and the outer loop runs another get.
                    Dump.printStackTrace(e);
                    try {
                        listenQueueManager.backout();
                    } catch (Exception e2) {
                        Dump.loga(e2.toString());
                    }
                    break;
                }
            } catch (TransporterException | RuntimeException e) {
                // Catches TransporterException thrown outside the retry loop, such as during
                // receive, and runtime exceptions from anywhere in the pass, including inside the
                // retry loop.
                WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, e.toString());
                Dump.printStackTrace(e);
                try {
                    listenQueueManager.backout();
                } catch (Exception e2) {
                    Dump.loga(e2.toString());
                }
                break;
            }
        }
    }
}
