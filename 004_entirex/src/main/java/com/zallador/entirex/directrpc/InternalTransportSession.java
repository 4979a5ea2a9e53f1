/*
 * Gives callers in the same process a blocking session against the Processor. Each public
 * operation first runs enterCall, then hands a request to the processor. It then waits on a
 * one-slot queue until the processor calls reply(Message). The reply's charset, key/value map and
 * payload are copied into fields, which the getters for reply conversation ID, conversation
 * status, message ID and reply charset read afterwards. cleanup interrupts a caller blocked in
 * that wait and marks the session for reinitialisation, so the next call builds a fresh processor
 * and puid. When an AppMon is set and configuration allows it, monitoring data is attached around
 * send and receive.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Roaming;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.appmon.ServerAppMon;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class InternalTransportSession extends TransportSession {
    private String puid;

    /**
     * Capacity one: at most one reply is held. reply() uses add, which throws
     * IllegalStateException if an earlier reply is still waiting to be taken.
     */
    private ArrayBlockingQueue<Message> queue = new ArrayBlockingQueue<>(1);

    // The replyParams map is created by Message.getReplyString().
    private Map<String, String> replyParams;

    private Processor processor;
    private State state;
    /**
     * Caller currently blocked in a call. It is recorded so cleanup can interrupt it, and cleared
     * once a reply or an interrupt ends the wait.
     */
    private Thread thread;
    /**
     * Set by cleanup. It lets the next enterCall rebuild the session through init instead of
     * rejecting the call, even though active is then false.
     */
    private boolean reInit;
    /**
     * False after cleanup or destroy. Calls are refused with TRANSPORT_NOT_ACTIVE only while
     * reInit is also false.
     */
    private boolean active;
    private String replyConvid;
    private String convstat;
    private Charset replyCharset;
    /**
     * Name of the operation in progress, used only to label the reply log line.
     */
    private String function;
    private boolean appMonEnabled;
    private String messageID;

    // The payload of the last reply message.
    private ByteBuffer replyPayload;

    private AppMon appmon;
    private String hostName;

    /**
     * The session is registered with the state before init has created its processor and puid.
     */
    public InternalTransportSession(State state) {
        super(state.getLogger());
        state.addInternalTransportSession(this);
        this.state = state;
        hostName = state.getConfig().getHostName();
        init();
    }

    /**
     * Builds a new processor and puid. Clearing the queue drops any reply left over from an
     * abandoned call, so it cannot be taken as the answer to the next one.
     */
    private void init() {
        processor = state.createProcessor(this);
        puid = createPuid(state);
        queue.clear();
        thread = null;
        reInit = false;
        active = true;
    }

    /**
     * Shared prologue of every request. The engine-wide check comes before the session check. A
     * session marked by cleanup is rebuilt here, and init sets active back to true. Application
     * monitoring is switched on per call, only if a monitor is set, it is enabled, and the
     * configuration flag allows it.
     */
    private void enterCall() throws DirectRPCException {
        if (!state.isRunning()) {
            throw new DirectRPCException(Errors.DIRECT_RPC_NOT_ACTIVE);
        }

        if (!active && !reInit) {
            throw new DirectRPCException(Errors.TRANSPORT_NOT_ACTIVE);
        }

        // The sequence number is taken before any reinitialisation, so every accepted call uses up
        // one number.
        seqid = Long.toString(state.incrementSeqid());

        if (reInit) {
            init();
        }

        thread = Thread.currentThread();

        appMonEnabled = false;
        // Dropping the previous call's monitoring data makes waitForReplyAndCheckError turn
        // monitoring off for calls that attach none.
        setAppMonData(null);

        if (appmon != null && appmon.isEnabled()) {
            appMonEnabled = state.getConfig().isAppmondcEnabledInternal();
            appmon.setEnabled(appMonEnabled);
        }
    }

    /**
     * Interrupting the waiting thread makes its queue.take throw InterruptedException, which
     * surfaces as TRANSPORT_NOT_ACTIVE. Setting reInit lets the session be used again later.
     */
    protected void cleanup() {
        if (logger.debugEnabled()) {
            logger.log(
                "InternalTransportSession cleanup: interrupting thread " + thread
            );
        }

        active = false;

        if (thread != null) {
            thread.interrupt();
        }

        reInit = true;
    }

    @Override
    protected void finalize() {
        destroy();
    }

    /**
     * Unregisters from the state without touching reInit. If cleanup ran earlier, the next call
     * still reinitialises; otherwise calls are refused.
     */
    public void destroy() {
        state.removeInternalTransportSession(this);
        active = false;
    }

    public String getPuid() {
        return puid;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Called by the processor to deliver a result. Logging calls getReplyString, which also builds
     * the message's lazy reply map.
     */
    protected void reply(Message message) {
        if (logger.infoEnabled()) {
            logger.log(
                "  "
                    + function
                    + " returns: "
                    + keyVal(false, message.getReplyString(), -1, puid)
            );
        }

        queue.add(message);
    }

    /**
     * Blocks until reply() supplies a message. Charset, map and payload are stored before the
     * error check, so the getters describe a failed reply too. Any ECC other than "0000" becomes a
     * DirectRPCException carrying ECC, ECN and TXT.
     */
    private void waitForReplyAndCheckError()
    throws DirectRPCException {
        try {
            Message m = queue.take();
            replyCharset = m.getCharset();
            replyParams = m.getReplyString();
            replyPayload = m.getData();
            thread = null;

            if (m.isReplyError()) {
                throw new DirectRPCException(
                    replyParams.get("ECC"),
                    replyParams.get("ECN"),
                    replyParams.get("TXT")
                );
            }
        } catch (InterruptedException e) {
            logger.logDebug("waitForReplyAndCheckError interrupted");
            thread = null;
            throw new DirectRPCException(Errors.TRANSPORT_NOT_ACTIVE);
        }

        // Reached only on success. Calls that attached no AppMonData, such as logon or
        // kernelversion, switch monitoring off and clear its buffer here. So later code that sees
        // appMonEnabled true can rely on getAppMonData being non-null.
        if (appMonEnabled && getAppMonData() == null) {
            appMonEnabled = false;
            appmon.setEnabled(false);
            appmon.resetMeasurementBuffer();
        }
    }

    public String kernelversion(Charset charset) throws DirectRPCException {
        enterCall();

        function = "KERNELVERS";

        if (logger.infoEnabled()) {
            logger.log("KERNELVERS(PU=" + puid + ')');
        }

        processor.kernelversion("", null, true, charset);
        waitForReplyAndCheckError();

        // The version string is the TXT entry of the reply map.
        return replyParams.get("TXT");
    }

    /**
     * Client request/reply. With an RPCClientAppMon, the message ID and stub-leave timestamp are
     * recorded and the measurement buffer is wrapped in AppMonData before sending. After the
     * reply, broker exit time is stamped, values are computed, and the result is written back into
     * the buffer, using the reply MSGID as correlation ID. Returns a new BrokerMessage built from
     * the reply payload, MSGID and CORID.
     */
    public BrokerMessage sendReceive(
        String userid,
        String serverAddress,
        BrokerMessage sendMessage,
        String convid,
        Charset charset,
        String wait,
        String option,
        String appname)
        throws DirectRPCException {
        enterCall();

        function = "SEND";

        if (appMonEnabled && appmon instanceof RPCClientAppMon) {
            RPCClientAppMon apm = (RPCClientAppMon) appmon;
            apm.setMessageID(sendMessage.getMessageID());
            apm.setClientStubLeaveTimeStamp();

            setAppMonData(
                new AppMonData(
                    state,
                    apm.getMeasurementBuffer(),
                    appname,
                    hostName,
                    userid,
                    serverAddress,
                    System.nanoTime()
                )
            );
        }

        // ByteBuffer.wrap shares the array and starts at position 0. The SL value logged is
        // therefore the full message length.
        ByteBuffer messageData = ByteBuffer.wrap(sendMessage.getMessage());

        if (logger.infoEnabled()) {
            logger.log(
                "SEND(PU="
                    + puid
                    + ",UID="
                    + userid
                    + ",SL="
                    + messageData.remaining()
                    + ",W="
                    + wait
                    + ",CID="
                    + convid
                    + ",LS="
                    + charset.displayName()
                    + serverTriplet(serverAddress)
                    + (appMonEnabled
                        && appmon instanceof RPCClientAppMon
                        && appmon.isEnabled() ? ",APPMON=YES" : "")
                    + (sendMessage.getMessageID() != null
                        ? ",MSGID=" + sendMessage.getMessageID() : "")
                    + (sendMessage.getCorrelationID() != null
                        ? ",CORID=" + sendMessage.getCorrelationID() : "")
                    + ')'
            );

            if (logger.debugEnabled()) {
                logger.dumpBytes("Request Message Data ", messageData, charset);
            }
        }

        Message message = new Message(
            messageData,
            charset,
            userid,
            sendMessage.getMessageID(),
            sendMessage.getCorrelationID()
        );

        processor.send(
            userid,
            "",
            puid,
            convid,
            serverAddress,
            message,
            Util.getTime(wait),
            option,
            Integer.MAX_VALUE,
            false,
            ""
        );
        waitForReplyAndCheckError();

        if (logger.debugEnabled()) {
            logger.dumpBytes("Reply Message Data ", replyPayload, charset);
        }

        // Exposed through getMessageID and used below as the monitor's correlation ID.
        messageID = replyParams.get("MSGID");

        if (appMonEnabled && appmon instanceof RPCClientAppMon) {
            AppMonData appMonData = getAppMonData();

            if (logger.traceEnabled()) {
                logger.log(
                    "InternalTransportSession.sendReceive: " + appMonData
                );
            }

            // Non-null here, because waitForReplyAndCheckError clears appMonEnabled whenever no
            // data was attached.
            appMonData.setBrokerTimeExit();
            appMonData.computeAllValues();

            RPCClientAppMon apm = (RPCClientAppMon) appmon;
            apm.setCorrelationID(messageID);
            apm.setClientStubEnterTimeStamp();
            apm.setMeasurementBuffer(appMonData.getAppMonString());
        }

        replyConvid = replyParams.get("CID");

        return Roaming.createM(
            Util.getByteArray(replyPayload),
            replyParams.get("MSGID"),
            replyParams.get("CORID")
        );
    }

    /**
     * Server-side reply. A non-null roamingPuid sends it under that puid instead of this
     * session's.
     */
    public void replyFromServer(
            String userid,
            String serverAddress,
            BrokerMessage message,
            String convid,
            Charset charset,
            String appname,
            String roamingPuid)
            throws DirectRPCException {
        sendWithRoaming(userid, serverAddress, message, convid, charset, "", appname, roamingPuid);
    }

    public void send(String userid,
                     String serverAddress,
                     BrokerMessage message,
                     String convid,
                     Charset charset,
                     String option,
                     String appname)
            throws DirectRPCException {
        sendWithRoaming(userid, serverAddress, message, convid, charset, option, appname, null);
    }

    /**
     * Fire-and-forget send: wait time 0 (logged as W=0), and nothing is returned. The method still
     * blocks until the processor acknowledges the request. A non-null roamingPuid replaces the
     * session puid and sets the roaming flag passed to the processor.
     */
    private void sendWithRoaming(
        String userid,
        String serverAddress,
        BrokerMessage sendMessage,
        String convid,
        Charset charset,
        String option,
        String appname,
        String roamingPuid)
        throws DirectRPCException {
        enterCall();

        function = "SEND";

        ByteBuffer messageData = ByteBuffer.wrap(sendMessage.getMessage());

        // For a server monitor, reply length, leave timestamp and measurement points are recorded
        // first. The buffer is then copied into AppMonData and reset, so the next receive starts
        // with an empty buffer.
        if (appMonEnabled && appmon instanceof ServerAppMon) {
            ServerAppMon apm = (ServerAppMon) appmon;
            apm.setReplyLength(messageData.remaining());
            apm.setServerStubLeaveTimeStamp();
            apm.appendMeasurementPointsToMeasurementBuffer();

            setAppMonData(
                new AppMonData(
                    state,
                    apm.getMeasurementBuffer(),
                    appname,
                    hostName,
                    userid,
                    serverAddress,
                    System.nanoTime()
                )
            );

            apm.resetMeasurementBuffer();
        }

        if (logger.infoEnabled()) {
            logger.log
                (
                    "SEND(PU="
                        + puid
                        + (roamingPuid == null ? "" : ",RM=YES,RMPU=" + roamingPuid)
                        + ",UID="
                        + userid
                        + ",SL="
                        + messageData.remaining()
                        + ",W=0,LS="
                        + charset.displayName()
                        + ",CID="
                        + (convid == null ? "NONE" : convid)
                        + serverTriplet(serverAddress)
                        + (appMonEnabled && appmon instanceof ServerAppMon
                        ? ",APPMON=YES" : "")
                        + (sendMessage.getMessageID() != null
                        ? ",MSGID=" + sendMessage.getMessageID() : "")
                        + (sendMessage.getCorrelationID() != null
                        ? ",CORID=" + sendMessage.getCorrelationID() : "")
                        + ')');

            if (logger.debugEnabled()) {
                logger.dumpBytes("Request Message Data ", messageData, charset);
            }
        }

        Message message = new Message(
            messageData,
            charset,
            userid,
            sendMessage.getMessageID(),
            sendMessage.getCorrelationID()
        );

        processor.send(userid,
                "",
                (roamingPuid == null ? puid : roamingPuid),
                convid,
                serverAddress,
                message,
                0L,
                option,
                0,
                (roamingPuid != null),
                ""
        );

        waitForReplyAndCheckError();
    }

    /**
     * Server-side receive. charset may be null, which the log shows as *NONE*. With a
     * ServerAppMon, AppMonData starts from an empty buffer. After the reply it records the
     * stub-enter timestamp and sets the request length from the received payload. The conversation
     * ID, conversation status and message ID are taken from the reply map.
     */
    public BrokerMessage receive(
        String userid,
        String serverAddress,
        Charset charset,
        String wait,
        String appname,
        String convID,
        String option)
        throws DirectRPCException {
        enterCall();

        function = "RECEIVE";

        if (appMonEnabled && appmon instanceof ServerAppMon) {
            setAppMonData(
                new AppMonData(
                    state,
                    "",
                    appname,
                    hostName,
                    userid,
                    serverAddress,
                    System.nanoTime()
                )
            );
            appmon.resetMeasurementBuffer();
        }

        if (logger.infoEnabled()) {
            logger.log(
                "RECEIVE(PU="
                    + puid
                    + ",UID="
                    + userid
                    + ",CID="
                    + convID
                    + ",OPTION="
                    + option
                    + ",W="
                    + wait
                    + ",LS="
                    + (charset == null ? "*NONE*" : charset.displayName())
                    + serverTriplet(serverAddress)
                    + (appMonEnabled && appmon instanceof ServerAppMon
                        ? ",APPMON=YES" : "")
                    + ')'
            );
        }

        processor.receive(
            userid,
            "",
            puid,
            convID,
            charset,
            Util.getTime(wait),
            option,
            serverAddress,
            Integer.MAX_VALUE,
            0
        );
        waitForReplyAndCheckError();

        if (logger.debugEnabled()) {
            // Without a requested charset, the dump uses the charset reported in the reply.
            if (charset == null) {
                logger.dumpBytes(
                    "Reply Message Data ",
                    replyPayload,
                    replyCharset
                );
            } else {
                logger.dumpBytes("Reply Message Data ", replyPayload, charset);
            }
        }

        if (appMonEnabled && appmon instanceof ServerAppMon) {
            ServerAppMon apm = (ServerAppMon) appmon;
            apm.setServerStubEnterTimeStamp();
            apm.setRequestLength(replyPayload.remaining());
            apm.setMeasurementBuffer(getAppMonData().getAppMonString());
        }

        replyConvid = replyParams.get("CID");
        convstat = replyParams.get("CST");
        messageID = replyParams.get("MSGID");

        return Roaming.createM(
            Util.getByteArray(replyPayload),
            replyParams.get("MSGID"),
            replyParams.get("CORID")
        );
    }

    /**
     * Splits an address of the form class/name/service into log fields. For example,
     * "RPC/SRV1/CALLNAT" gives ",SC=RPC,SN=SRV1,SV=CALLNAT". Fewer than three parts throws
     * ArrayIndexOutOfBoundsException; parts after the third are ignored.
     */
    private String serverTriplet(String serverAddress) {
        String[] s = serverAddress.split("/");
        return ",SC=" + s[0] + ",SN=" + s[1] + ",SV=" + s[2];
    }

    public void logon(String userid) throws DirectRPCException {
        enterCall();

        function = "LOGON";

        if (logger.infoEnabled()) {
            logger.log("LOGON(PU=" + puid + ",UID=" + userid + ')');
        }

        processor.logon(userid, "", puid);
        waitForReplyAndCheckError();
    }

    public void register(
        String userid,
        String serverAddress,
        String appname,
        String option,
        String description,
        BrokerService.RPCServerFlag rpcFlag,
        boolean expires
    ) throws DirectRPCException {
        enterCall();

        function = "REGISTER";

        if (logger.infoEnabled()) {
            String s;
            // ACI is logged as RPC=NO and RPC as RPC=YES; any other flag adds nothing.
            switch (rpcFlag) {
                case ACI: {
                    s = ",RPC=NO";
                    break;
                }
                case RPC: {
                    s = ",RPC=YES";
                    break;
                }
                default: {
                    s = "";
                    break;
                }
            }

            logger.log(
                "REGISTER(PU="
                    + puid
                    + ",UID="
                    + userid
                    + serverTriplet(serverAddress)
                    + ",OPT="
                    + option
                    + s
                    + ')'
            );
        }

        processor.register(
            userid,
            "",
            puid,
            serverAddress,
            option,
            appname,
            null,
            null,
            true,
            description,
            rpcFlag,
            expires
        );
        waitForReplyAndCheckError();
    }

    public void deregister(String userid, String serverAddress)
        throws DirectRPCException {
        enterCall();

        function = "DEREGISTER";

        if (logger.infoEnabled()) {
            logger.log(
                "DEREGISTER(PU="
                    + puid
                    + ",UID="
                    + userid
                    + serverTriplet(serverAddress)
                    + ')'
            );
        }

        processor.deregister(userid, "", puid, serverAddress, "");
        waitForReplyAndCheckError();
    }

    public void logoff(String userid) throws DirectRPCException {
        enterCall();

        function = "LOGOFF";

        if (logger.infoEnabled()) {
            logger.log("LOGOFF(PU=" + puid + ",UID=" + userid + ')');
        }

        processor.logoff(userid, "", puid);
        waitForReplyAndCheckError();
    }

    protected boolean isExternal() {
        return false;
    }

    /**
     * The puid parameter hides the field, so the request names the given session. Unlike the other
     * operations, this one returns without waiting on the queue.
     */
    public void shutdownServer(String puid, int option)
        throws DirectRPCException {
        enterCall();

        function = "SHUTDOWN_SERVER";

        if (logger.infoEnabled()) {
            logger.log("SHUTDOWN_SERVER(PU=" + puid + ')');
        }

        processor.shutdownServer(puid, option);
    }

    public Charset getCharsetOfReply() {
        return replyCharset;
    }

    // Returns the display name of the charset used by the given server.

    public String getServerEncoding(String srv) throws DirectRPCException {
        // Same checks as enterCall, but this does not use up a sequence number, reinitialise or
        // record the thread.
        if (!state.isRunning()) {
            throw new DirectRPCException(Errors.DIRECT_RPC_NOT_ACTIVE);
        }

        if (!active && !reInit) {
            throw new DirectRPCException(Errors.TRANSPORT_NOT_ACTIVE);
        }

        return processor.getServerCharset(srv).displayName();
    }

    public String getReplyConvid() {
        return replyConvid;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getConvStat() {
        return convstat;
    }

    /**
     * Intentionally empty: this session only consumes Message replies.
     */
    @Override
    protected void reply(Service service) {
    }

    /**
     * Cleared first, so a null monitor, or a monitor that configuration disables, leaves no
     * monitor attached. A client monitor receives the sequence number of the last call entered.
     */
    public void setAppMon(AppMon newAppMon) {
        appmon = null;

        if (newAppMon != null) {
            if (state.getConfig().isAppmondcEnabledInternal()) {
                newAppMon.setEnabled(true);

                if (newAppMon instanceof RPCClientAppMon) {
                    ((RPCClientAppMon) newAppMon).setSequid(seqid);
                }

                appmon = newAppMon;
            } else {
                newAppMon.setEnabled(false);
            }
        }
    }

    public AppMon getAppMon() {
        return appmon;
    }

    public String getBrokerID() {
        // Host name and the TCP port configured under index 1, joined by a colon.
        return hostName + ':' + state.getConfig().getTCPPortNumber(1);
    }

    protected String createMessageID() {
        // Random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }
}
