/*
 * Holds one pending request in the queue and makes sure its transport session gets at most one
 * answer. The reply methods (replyMessage, replyError, reply) and timeout are all synchronized and
 * share one pattern: check replyDone, return if it is set, otherwise mark the user session as
 * having no activity, set replyDone and send. Whichever call comes first wins, and later calls
 * send nothing. replyMessage also converts the payload to the requested charset and merges
 * monitoring data before replying. Subclasses supply toString for log lines.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

abstract class QueueElement implements TimeoutElement {
    protected State state;
    protected TransportSession transportsession;
    /**
     * The queue manager treats 0 as a request that must not wait: it gets NO_MESSAGE at once
     * instead of being parked.
     */
    private long expires;
    private boolean replyDone = false;
    private Logger logger;
    private int receiveLength;
    private Charset requestedCharset;
    private UserSession userSession;
    private AppMonData appMonData;

    private QueueElement() {
    }

    QueueElement(final State state, final TransportSession transportsession, final long expires, final int receiveLength, final Charset requestedCharset) {
        this(state, transportsession, expires, receiveLength, requestedCharset, null);
    }

    QueueElement(final State state, final TransportSession transportsession, final long expires, final int receiveLength, final Charset requestedCharset, final UserSession userSession) {
        this();
        this.state = state;
        this.userSession = userSession;
        this.logger = state.getLogger();
        this.transportsession = transportsession;
        this.expires = expires;
        this.receiveLength = receiveLength;
        this.requestedCharset = requestedCharset;
        // The session's monitoring data is captured once, at creation; replyMessage later merges
        // the partner message's data into this object.
        this.appMonData = transportsession.getAppMonData();
    }

    public AppMonData getAppMonData() {
        return appMonData;
    }

    @Override
    public long getExpires() {
        return expires;
    }

    synchronized void replyMessage(final MessageQueueElement mqe) {
        if (replyDone) {
            return;
        }
        if (userSession != null) {
            userSession.noActivity();
        }
        replyDone = true;
        try {
            Message m = mqe.getMessage();
            // If conversion fails, the client gets WRONG_CHARSET with the conversation id instead
            // of the message. replyDone is already true, so nothing else is sent.
            m.convertPayload(state.getEncodeDecode(), requestedCharset, mqe.getRpcFlag());

            if (appMonData != null) {
                AppMonData appMonData2 = mqe.getAppMonData();
                if (appMonData2 != null) {
                    // On the server side the incoming data gets its send-to-server time stamped.
                    // On the client side the partner's broker entry time becomes the
                    // receive-from-server time. Both sides then merge.
                    if (appMonData.isServer()) {
                        appMonData2.setBrokerTimeSendToServer();
                        appMonData.addAppMonData(appMonData2);
                    } else {
                        appMonData.setBrokerTimeReceiveFromServer(appMonData2.getBrokerTimeEntry());
                        appMonData.addAppMonData(appMonData2);
                    }
                }
            }
            transportsession.setAppMonData(appMonData);
            transportsession.reply(m, receiveLength);
        } catch (EncodeDecodeException e) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("CID", mqe.getConvid());
            transportsession.replyError(map, Errors.WRONG_CHARSET, new String[]{e.getErrorMessage()});
        }
    }

    synchronized void replyError(final String[] errorNumber) {
        if (replyDone) {
            return;
        }
        if (userSession != null) {
            userSession.noActivity();
        }
        replyDone = true;
        transportsession.replyError(errorNumber);
    }

    synchronized void reply(final Service service) {
        if (replyDone) {
            return;
        }
        if (userSession != null) {
            userSession.noActivity();
        }
        replyDone = true;
        transportsession.reply(service);
    }

    @Override
    public synchronized void timeout() {
        if (replyDone) {
            return;
        }
        if (userSession != null) {
            userSession.noActivity();
        }
        replyDone = true;
        logger.logDebug("Running timer timeout: " + toString());
        // After shutdown a timeout still marks the element as answered, but it sends no error.
        if (state.isRunning()) {
            logger.logDebug("Timeout for " + toString());
            transportsession.replyError(Errors.WAIT_TIMEOUT);
        }
    }

    Charset getRequestedCharset() {
        return requestedCharset;
    }

    protected boolean isReplyDone() {
        return replyDone;
    }

    @Override
    public abstract String toString();
}
