/*
 * Handles the protocol functions EOC, REGISTER, DEREGISTER, LOGON, LOGOFF, KERNEL-VERSION,
 * RECEIVE, SEND and SYNCPOINT for one transport session. For each, it validates the options,
 * conversation ids and three-part service names, then answers through that session. Each public
 * handler counts the call and looks up or creates user sessions, services and conversations
 * through factories taken from the shared State. It then either replies at once or hands a queue
 * element to the queue manager, and registers that element with the timeout manager when the
 * caller asked to wait. SEND takes one of three paths: unit-of-work messages held on a
 * conversation until committed, direct replies from a registered server, and client sends that may
 * wait for an answer. Failures are mostly sent back as error replies, but getServerCharset throws
 * instead.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.appmondc.ApplicationMonitoringDataCollector;
import com.zallador.entirex.base.VS;
import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class processes each request.
 */
public final class Processor
{
    // -------------------------------------------------- Variables --------------------------------------------------

    private static final String MAX_RL = Integer.toString(1073741823);

    private final Logger logger;
    /**
     * All replies of this Processor go through this session, and it is also handed to every queue
     * element built here.
     */
    private final TransportSession transportsession;
    private final QueueManager qm;
    private final State state;
    private final ConversationFactory conversationFactory;
    private final ServiceFactory serviceFactory;
    private final UserSessionFactory userSessionFactory;
    private final TimeoutManager timeoutManager;
    private final Statistics statistics;
    private final Configuration config;
    private final InfoService infoService;
    private final CommandService commandService;
    /**
     * Optional, and each use checks it for null; when present it receives the data length of each
     * message accepted on the unit-of-work, server-reply and client paths of send.
     */
    private final VS vStatistics;


    // -------------------------------------------------- Creation --------------------------------------------------

    Processor(State state, TransportSession transportsession, VS vStatistics)
    {
        // Every collaborator is fetched from the shared State once, so the handlers work on the
        // same queue manager, factories and timeout manager as anything else built from this
        // State; only the InfoService and CommandService belong to this Processor alone.
        this.state               = state;
        this.vStatistics         = vStatistics;
        this.config              = state.getConfig();
        this.logger              = state.getLogger();
        this.transportsession    = transportsession;
        this.qm                  = state.getQueueManager();
        this.conversationFactory = state.getConversationFactory();
        this.serviceFactory      = state.getServiceFactory();
        this.userSessionFactory  = state.getUsersessionFactory();
        this.timeoutManager      = state.getTimeoutManager();
        this.statistics          = state.getStatistics();
        this.infoService         = new InfoService(state);
        this.commandService      = new CommandService(); // one per Transport-Session
    }


    // -------------------------------------------------- Processing --------------------------------------------------

    // ---------- EOC ----------
    public void eoc(String userid, String token, String puid, String convid, String srv)
    {
        // Every handler counts the call before any validation, so rejected requests are counted
        // too.
        statistics.incrementCalls();
        // A missing user session is tolerated here; it is only passed on as null to setEOC or
        // conversationFactory.eoc.
        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession != null)
        {
            usersession.noActivity();
        }
        // With a conversation id only that conversation is ended; with an empty convid the
        // end-of-conversation goes to the named service as a whole through the factory, so srv is
        // validated only on that branch.
        if (ConversationFactory.isConvid(convid))
        {
            Conversation conv = conversationFactory.getConversation(convid);
            if (conv == null)
            {
                transportsession.replyError(Errors.NO_CONVERSATION, convid);
                return;
            }
            conv.noActivity();
            Service sv = conv.getService();
            conv.setEOC(usersession, sv, transportsession);                     // eoc request send to server
            transportsession.replyOkay();
        }
        else
        {
            // Any non-empty value that is not a conversation id, for example "NEW", is rejected
            // here.
            if (convid.length() > 0)
            {
                transportsession.replyError(Errors.INVALID_FUNC_CONVID, new String[]{"Eoc", convid});
                return;
            }
            if (wrongServerAdress(srv))
            {
                transportsession.replyError(Errors.INVALID_SERVICE);
                return;
            }
            Service service = serviceFactory.getService(srv);
            // A service that exists but has no server registered is refused the same way as an
            // unknown one.
            if (service == null || service.noServerRegistered())
            {
                transportsession.replyError(Errors.NOT_REGISTERED, srv);
                return;
            }
            conversationFactory.eoc(service, usersession, transportsession);
            transportsession.replyOkay();
        }
    }

    // ---------- REGISTER ----------
    public void register(String userid, String token, String puid, String srv, String option, String appName
                        , String appNode, String appVersion, boolean internal, String description
                        , BrokerService.RPCServerFlag rpcFlag, boolean expires)
    {
        statistics.incrementCalls();
        // Only an empty option or "ATTACH" is accepted, and the resulting flag is passed on to
        // Service.register.
        boolean attach = false;
        if (wrongServerAdress(srv))
        {
            transportsession.replyError(Errors.INVALID_SERVICE);
            return;
        }
        // Names starting with the internal prefix checked by isInternalService cannot be
        // registered; send handles some of these names itself.
        if (isInternalService(srv))
        {
            transportsession.replyError(Errors.REGISTER_INTERNAL, srv);
            return;
        }
        if (option.equals("ATTACH"))
        {
            attach = true;
        }
        else if (option.length() > 0)
        {
            transportsession.replyError(Errors.INVALID_FUNC_OPTION, new String[]{"Register", option});
            return;
        }

        // Unlike the other handlers, registration asks for a session that is created automatically
        // when absent and is flagged as a server session.
        UserSession usersession = retrieveAutoUserSession(userid, token, puid, true);
        // With expires=false the session is kept through doNotExpire instead of the noActivity
        // call the other handlers make.
        if (expires)
        {
            usersession.noActivity();
        }
        else
        {
            usersession.doNotExpire();
        }
        Service s = serviceFactory.getServiceAuto(srv);
        if (internal)
        {
            // INTERNAL services use the default charset
            s.setServerCharset(state.getEncodeDecode().getDefaultCharset());
        }
        // This method sends no reply of its own on success; answering the caller is left to
        // Service.register.
        s.register(transportsession, usersession, appName, appNode, appVersion, description, attach, rpcFlag);
    }

    // ---------- DEREGISTER ----------
    public void deregister(String userid, String token, String puid, String srv, String option)
    {
        // The checks run in a fixed order: address format, service existence, option, then user
        // session. The first one that fails decides the error code, and the options accepted are
        // empty, "IMMED" and "QUIESCE".
        statistics.incrementCalls();
        if (wrongServerAdress(srv))
        {
            transportsession.replyError(Errors.INVALID_SERVICE);
            return;
        }
        Service service = serviceFactory.getService(srv);
        if (service == null)
        {
            transportsession.replyError(Errors.NO_REGISTER, new String[]{"Deregister", srv});
            return;
        }
        if (option.length() > 0 && !option.equals("IMMED") && !option.equals("QUIESCE"))
        {
            transportsession.replyError(Errors.INVALID_FUNC_OPTION, new String[]{"Deregister", option});
            return;
        }
        // Deregistering needs an existing user session; unlike eoc, a null session is an error
        // here.
        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession == null)
        {
            transportsession.replyError(Errors.USER_DOES_NOT_EXIST);
        }
        else
        {
            usersession.noActivity();
            service.deregister(transportsession, usersession);
        }
    }

    // ---------- LOGON ----------
    public void logon(String userid, String token, String puid)
    {
        // Logon never creates a session; it only refreshes an existing one, and the reply is OKAY
        // whether or not a session was found.
        statistics.incrementCalls();
        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession != null)
        {
            usersession.noActivity();
        }
        transportsession.replyOkay();
    }

    // ---------- LOGOFF ----------
    public void logoff(String userid, String token, String puid)
    {
        statistics.incrementCalls();
        // As with logon, an unknown user still gets OKAY; logoff(true) is called only on a session
        // that exists.
        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession != null)
        {
            usersession.logoff(true);
        }
        transportsession.replyOkay();
    }

    // ---------- KERNEL-VERSION ----------
    public void kernelversion(String option, String srv, boolean bigEndian, Charset charset)
    {
        statistics.incrementCalls();
        // This is the base reply for every option. CHECKSERVICE sends it only for a known service,
        // EXT adds RL, and VERCB attaches a binary block; any other option, including unknown
        // ones, gets it unchanged.
        Map<String, String> h = new HashMap<>();
        h.put("TXT", config.getVersionString(false));
        h.put("ECC", "0000");
        h.put("ECN", "0000");
        h.put("API", Constants.MAX_APIVERSION_STRING);
        if (option.equals("CHECKSERVICE"))
        {
            // srv is not format-checked here; a null or unknown name yields NOT_REGISTERED.
            if (srv == null || serviceFactory.getService(srv) == null)
            {
                transportsession.replyError(Errors.NOT_REGISTERED, srv);
            }
            else
            {
                transportsession.reply(h);
            }
        }
        else if (option.equals("EXT"))
        {
            h.put("RL", MAX_RL); // maximum receive length
            transportsession.reply(h);
        }
        else if (option.equals("VERCB"))
        {
            // the reply uses the byte order requested by the caller
            ByteBuffer buffer = ByteBuffer.allocate(156);
            buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

            String version = config.getVersion(); // like 01.03.04.00
            String[] va = version.split("\\."); // four components
            if (va == null || va.length < 4)
            {
                va = new String[]{"0", "0", "0", "0"};
            }

            // The block is 22 shorts (44 bytes), then 96 blank bytes and 16 version bytes: 44 + 96
            // + 16 = 156, which fills the allocated buffer exactly and matches RETL below.
            buffer.putShort((short) 1); // structType
            buffer.putShort(Short.parseShort(va[0]));
            buffer.putShort(Short.parseShort(va[1]));
            buffer.putShort(Short.parseShort(va[2]));
            buffer.putShort(Short.parseShort(va[3]));
            buffer.putShort((short) 0); // Unsigned Int invt
            buffer.putShort((short) 13); // eApiJAVA
            buffer.putShort((short) 11); // eSpecNative
            buffer.putShort((short) 0); // invtCnt
            buffer.putShort((short) 0); // thres
            buffer.putShort((short) 0); // rid
            buffer.putShort((short) 0); // maxTid
            buffer.putShort((short) 0); // maxCbUser
            int i = 0;
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            buffer.putShort((short) 0); // rfu
            // The blank is encoded in the caller's charset so the padding matches the text fields;
            // only the first byte of the encoded space is used.
            byte blank = " ".getBytes(charset)[0];
            for (i = 0; i < 96; i++)
            {
                buffer.put(blank); // mok
            }
            // version in 2 x 8 Bytes
            byte[] v = version.getBytes(charset);
            for (i = 0; i < 16; i++) // copy from version (16 Bytes needed)
            {
                if (i < v.length)
                {
                    buffer.put(v[i]);
                }
                else
                {
                    buffer.put(blank); // pad with blanks
                }
            }
            // flip sets the limit to the 156 written bytes and the position to 0, so Message reads
            // the block from its start.
            buffer.flip();
            Message msg = new Message(buffer, charset, null, null);
            h.put("RETL", "156");
            msg.setReplyString(h);
            transportsession.reply(msg);
        }
        else
        {
            transportsession.reply(h);
        }
    }

    // ---------- RECEIVE ----------
    public void receive(String userid, String token, String puid, String convid, Charset requestedCharset, long wait, String option, String srv, int receiveLength, int encryptionLevel)
    {
        statistics.incrementCalls();
        // The session's app-monitoring data, when present, is marked through setServer before any
        // validation, so it is marked even for rejected receives.
        AppMonData appMonData = transportsession.getAppMonData();
        if (appMonData != null)
        {
            appMonData.setServer();
        }
        // Accepted options are empty, ANY, MSG, NEXT and LAST; only LAST changes the flow in this
        // method, and the option is otherwise passed on only to infoService.receive.
        if (option.length() > 0 && !option.equals("ANY") && !option.equals("MSG") && !option.equals("NEXT") && !option.equals("LAST"))
        {
            transportsession.replyError(Errors.INVALID_FUNC_OPTION, new String[]{"Receive", option});
            return;
        }
        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession != null)
        {
            usersession.noActivity();
        }
        // wait is in seconds and becomes an absolute deadline in milliseconds: wait=30 at time T
        // gives T+30000, while wait=0 gives 0 and no timeout entry is registered below.
        long timeOut;
        if (wait == 0)
        {
            timeOut = 0;
        }
        else
        {
            timeOut = System.currentTimeMillis() + 1000L * wait;
        }

        boolean traceEnabled = logger.traceEnabled();

        if (ConversationFactory.isConvid(convid))   // receive on queued ConversationQueueElement
        {
            Conversation conv = conversationFactory.getConversation(convid);
            if (conv == null)
            {
                transportsession.replyError(Errors.NO_CONVERSATION, convid);
                return;
            }
            conv.noActivity();

            if (option.equals("LAST"))
            {                          // last message delivered/sent from server
                // For LAST the conversation's stored data is cast to Message and sent again
                // directly, without queueing. Afterwards the conversation is destroyed only when
                // it is a short conversation and that message came from the server.
                Message lastMessage = (Message) conv.getConversationData();
                if (lastMessage == null)
                {
                    transportsession.replyError(Errors.NO_LAST_MESSAGE);
                    return;
                }
                transportsession.reply(lastMessage, receiveLength);
                if (conv.isShortConversation() && lastMessage.isServer()) // RESPONSE received, so short conversation can be freed
                {
                    conversationFactory.destroy(conv);
                }
                return;
            }

            if (traceEnabled)
            {
                logger.log("receive: " + conv.getConvid());
            }
            // A conversation with no service is answered by the InfoService instead of the queue
            // manager.
            if (conv.getService() == null)
            {
                infoService.receive(transportsession, conv, requestedCharset, option, receiveLength);
                return;
            }
            if (usersession != null)
            {
                usersession.activity();
            }
            conv.activity();
            // The element's server flag is true only when the caller's session is registered as
            // server of this conversation's service.
            ConversationQueueElement cqe = new ConversationQueueElement(state, transportsession, conv, (usersession != null && usersession.isServer(conv.getService())), timeOut, receiveLength, requestedCharset, null);
            // Only a positive wait gets a timeout entry; the element is queued either way, with
            // timeOut 0 when wait is 0.
            if (wait > 0)
            {
                if (traceEnabled)
                {
                    logger.log("Schedule for " + wait + " secs: " + cqe.toString());
                }
                timeoutManager.addTimeoutItem(cqe);
            }
            qm.addToQueue(cqe);
            return;
        }

        // Without a conversation id only "NEW" is accepted, and that case then requires a valid
        // service name and an existing user session.
        if (!convid.equals("NEW"))
        {
            transportsession.replyError(Errors.INVALID_FUNC_CONVID, new String[]{"Receive", convid});
            return;
        }
        if (wrongServerAdress(srv))
        {
            transportsession.replyError(Errors.INVALID_SERVICE);
            return;
        }
        if (usersession == null)
        {
            transportsession.replyError(Errors.USER_DOES_NOT_EXIST);
            return;
        }

        LinkedList<Service> servicesOfInterest = new LinkedList<>();
        if (srv.endsWith("/*"))
        {
            Service[] c = serviceFactory.getServices();
            String starter = srv.substring(0, srv.length() - 1);
            for (Service s : c)
            {
                if (s.getName().startsWith(starter))
                {
                    servicesOfInterest.add(s);
                }
            }
        }
        else // must already exist
        {
            Service service = serviceFactory.getService(srv);
            if (service == null)
            {
                transportsession.replyError(Errors.NOT_REGISTERED, srv);
                return;
            }
            servicesOfInterest.add(service);
        }
        usersession.activity();
        for (Service s : servicesOfInterest)
        {
            // Every selected service must have this session registered as its server. The first
            // one that does not stops the request with RECEIVE_ERROR, even though the services
            // checked before it have already had their charset changed.
            if (!usersession.isServer(s))    // receive call requires register before
            {
                transportsession.replyError(Errors.RECEIVE_ERROR, s.getName());
                return;
            }
            // The service's server charset is overwritten on each receive, so the charset of the
            // most recent receive wins.
            s.setServerCharset(requestedCharset); // the requested charset is used for messaging
        }
        ReceiverQueueElement rqe = new ReceiverQueueElement(state, transportsession, servicesOfInterest, false, usersession, timeOut, receiveLength, requestedCharset);
        if (wait > 0)
        {
            if (traceEnabled)
            {
                logger.log("Schedule for " + wait + " secs: " + rqe.toString());
            }
            timeoutManager.addTimeoutItem(rqe);
        }
        qm.addToQueue(rqe);
    } // receive

    // ---------- SEND ----------
    public void send(String userid, String token, String puid, String convid, String srv, Message message, long wait, String option, int receiveLength, boolean roaming, String uowid)
    {
        statistics.incrementCalls();

        // Command requests go to the CommandService before any option or convid check, so none of
        // the validation below applies to them.
        if ("SAG/ETBCIS/CMD".equals(srv))
        {   // Processing of special commands
            commandService.processCommand(transportsession, message, receiveLength, this, state, userid, token);
            return;
        }
        // USER-INFO is renamed so that every later check treats it as the info service.
        if ("SAG/ETBCIS/USER-INFO".equals(srv))
        {   // Replace special service name by common one
            srv = "SAG/ETBCIS/INFO";
        }

        boolean isUOW = false;
        boolean doCommit = false; // Commit after send
        // Empty, MSG and EOC are plain sends; SYNC and COMMIT make a unit-of-work send, and COMMIT
        // also publishes the collected messages at once.
        switch (option)
        {
            case "":
            case "MSG":
            case "EOC":
                // processing continues below
                break;
            case "SYNC":
            case "COMMIT":
                isUOW = true;
                doCommit = "COMMIT".equals(option);
                // processing continues below
                break;
            default:
                transportsession.replyError(Errors.INVALID_FUNC_OPTION, new String[]{"Send", option});
                return;
        }

        Conversation conv = null;
        Service service; // service defined or nothing
        // An existing conversation supplies the service itself, so srv is not format-checked on
        // this branch.
        if (ConversationFactory.isConvid(convid))
        {
            conv = conversationFactory.getConversation(convid);
            if (conv == null)
            {
                transportsession.replyError(Errors.NO_CONVERSATION, convid);
                return;
            }
            if (conv.isLongConversation())
            {
                conv.setConvstat("OLD"); // long conversation is now established.
            }
            service = conv.getService();
        }
        else // must be NEW or NONE
        {
            // NEW is always allowed here, NONE only outside a unit of work, and any other value is
            // rejected.
            if (!convid.equals("NEW"))
            {
                if (isUOW || !convid.equals("NONE")) // convid=NONE not allowed for UOW
                {
                    transportsession.replyError(Errors.INVALID_FUNC_CONVID, new String[]{"Send", convid});
                    return;
                }
            }
            if (wrongServerAdress(srv))
            {
                transportsession.replyError(Errors.INVALID_SERVICE);
                return;
            }
            service = serviceFactory.getService(srv);
        }

        // The info service skips both the registration check and the SCM check.
        if (!"SAG/ETBCIS/INFO".equals(srv))
        {
            // A new or NONE send, or any unit-of-work send, is refused when the service has no
            // registered server, but an existing non-UOW conversation passes even then. The error
            // text uses the service name, else srv, else "".
            if (service == null || ((conv == null || isUOW) && service.noServerRegistered())) // no servers registered
            {
                transportsession.replyError(isUOW ? Errors.UOW_NOT_REGISTERED : Errors.NOT_REGISTERED, service != null ? service.getName() : (srv == null ? "" : srv));
                return;
            }

            if (service.invalidSCM(isUOW, transportsession, userid, token)) // Check SCM-String
            {
                return; // Reply error already send
            }
        }

        if (isUOW)
        {
            // Unit-of-work messages cannot wait for a reply, so a positive wait is refused before
            // anything is counted or stored.
            if (wait > 0)
            {
                transportsession.replyError(Errors.UOW_SEND_REPLY_ERROR, srv);
                return;
            }

            service.incrementsRequests();
            if (vStatistics != null)
            {
                vStatistics.add(message.getDataLen());
            }
            publishUOW(userid, token, uowid, conv, convid, service, message, doCommit);
            return;
        }

        // For NEW and NONE a conversation is created now; a NONE send with wait 0 has it destroyed
        // in sendByClient right after queueing.
        if (conv == null)
        {
            conv = conversationFactory.createConversation(convid, service, srv, userid);
        }

        UserSession usersession = retrieveUserSession(userid, token, puid);
        if (usersession != null)
        {
            usersession.noActivity();
        }
        message.setConversation(conv); // Set conversation for replies
        if ("EOC".equals(option))
        {
            conv.setEOC(usersession, service, null); // ask server to "End Of Conversation"
        }
        // wait <= 0 on an existing or NEW conversation is taken as a server answering, while a
        // positive wait or convid NONE is a client request. For example, NEW with wait 0 goes to
        // sendServerReply, and NONE with wait 0 goes to sendByClient without waiting.
        if (wait <= 0 && !convid.equals("NONE"))
        {
            AppMonData appMonData = transportsession.getAppMonData();
            if (appMonData != null)
            {
                appMonData.setServer();
            }
            message.setServer(true); // called by server(direct call)
            if (vStatistics != null)
            {
                vStatistics.add(message.getDataLen());
            }
            sendServerReply(usersession, conv, service, message, roaming);
        }
        else
        {
            // The info service is answered locally on the client path, and it is neither counted
            // nor queued.
            if ("SAG/ETBCIS/INFO".equals(srv))
            {
                infoService.processCommand(transportsession, message, receiveLength, conv);
                return;
            }
            service.incrementsRequests();
            if (vStatistics != null)
            {
                vStatistics.add(message.getDataLen());
            }
            sendByClient(usersession, conv, service, message, wait, receiveLength);
        }
    } // send


    // ---------- SYNCPOINT ----------
    public void syncpoint(String userid, String token, String puid, String convid, String srv, String option, String uowid)
    {
        statistics.incrementCalls();
        // The conversation is looked up for every option, but only EOC, COMMIT and BACKOUT use it;
        // LAST works from the service name instead.
        Conversation conv = conversationFactory.getConversation(convid);
        Map<String, String> h = new HashMap<>();
        h.put("TXT", "Successful response");
        h.put("ECC", "0000");
        h.put("ECN", "0000");
        switch (option)
        {
            case "EOC":
            case "COMMIT":
                // For EOC and COMMIT this method sends no reply of its own; answering is left to
                // conv.publishUOW or conv.eoc.
                if (conv == null)
                {
                    transportsession.replyError(Errors.NO_CONVERSATION, convid);
                    return;
                }

                if (conv.getService().invalidSCM(true, transportsession, userid, token)) // Check SCM-String for conversation
                {
                    return; // Reply error already send
                }

                // publishUOW runs before eoc, so any unit-of-work messages still held are handled
                // before the conversation is ended.
                conv.publishUOW(transportsession); // Empty list of unsendable UOW
                if ("EOC".equals(option))
                {
                    conv.eoc();
                }
                break;
            case "BACKOUT":
                if (conv == null)
                {
                    transportsession.replyError(Errors.NO_CONVERSATION, convid);
                    return;
                }

                if (conv.getService().invalidSCM(true, transportsession, userid, token)) // Check SCM-String for conversation
                {
                    return; // Reply error already send
                }

                if (logger.traceEnabled()) logger.log("backout UOW: uowid="+uowid+", convid="+conv.getConvid());
                // Backout drops the collected messages and answers with the success fields plus
                // UOWST=BACKEDOUT.
                conv.clearUOW();
                h.put("UOWST", "BACKEDOUT");
                transportsession.reply(h);
                break;
            case "LAST": // asks for the last UOW of the service
                String lastConvid = null;
                String lastUowid = null;
                // For a known service, LAST uses its last UOW conversation, which also supplies a
                // uowid. For an unknown service only a stored SCM convid can be found; any
                // exception there counts as not found, and no uowid is reported.
                Service service = serviceFactory.getService(srv);
                if (service != null)
                {
                    Conversation lastConv = service.getLastUOWConversation();
                    if (lastConv != null)
                    {
                        lastConvid = lastConv.getConvid();
                        lastUowid = lastConv.getLastUowid();
                    }
                }
                else
                {
                    try
                    {
                        lastConvid = serviceFactory.getScmConvid(srv);
                    }
                    catch (Exception e)
                    {
                    }
                    lastUowid = null;
                }
                // When a convid is found, the reply adds CID, optionally UOWID with
                // UOWST=DELIVERED, and SC, SN and SV from the three parts of the name: "A/B/C"
                // gives SC=A, SN=B, SV=C. Otherwise the base map is replaced by a not-found reply.
                if (lastConvid != null)
                {
                    if (lastUowid != null)
                    {
                        h.put("UOWID", lastUowid);
                        h.put("UOWST", "DELIVERED");
                    }
                    h.put("CID", lastConvid);
                    String serviceName = srv;
                    if (service != null)
                    {
                        serviceName = service.getName();
                    }
                    if (serviceName != null)
                    {
                        String[] s = serviceName.split("/");
                        h.put("SC", s[0]);
                        h.put("SN", s[1]);
                        h.put("SV", s[2]);
                    }
                    transportsession.reply(h);
                }
                else
                {
                    h = new HashMap<>();
                    h.put("TXT", "No matching UOW found");
                    h.put("ECC", "0078");
                    h.put("ECN", "0305");
                    transportsession.reply(h);
                }
                break;
            // QUERY is listed but shares the default branch, so it is rejected like any unknown
            // option.
            case "QUERY":
            default:
                transportsession.replyError(Errors.INVALID_FUNC_OPTION, new String[]{"Syncpoint", option});
                break;
        }
    } // syncpoint

    // processing for Send UOW
    private void publishUOW(String userid, String token, String uowid, Conversation conv, String convid, Service service, Message message, boolean doCommit)
    {
        // The first unit-of-work send on a service creates its conversation, and it is refused
        // when the service already holds an SCM conversation.
        if (conv == null)
        {
            if (service.getScmConversation() != null)
            {
                transportsession.replyError(Errors.SCM_CONVID_ERROR, "conversation already exists " + service.getName());
                return;
            }
            conv = conversationFactory.createUOWConversation(transportsession.createUowid(state), service, userid);
            // Storing the conversation on the service can fail while loading or storing SCM data;
            // that is logged as fatal and reported as SCM_FILE_ERROR.
            try
            {
                service.setUowConversation(conv);
            }
            catch (Exception e)
            {
                logger.logFatal("Unable to load/store SCM conversation data: " + e.toString());
                transportsession.replyError(Errors.SCM_FILE_ERROR, e.toString());
                return;
            }
        }
        else
        {
            // A follow-up send must name the service's last UOW conversation; any other convid is
            // a mismatch.
            if (service.getLastUOWConversation() != conv)
            {
                transportsession.replyError(Errors.SCM_CONVID_ERROR, "conversation mismatch " + service.getName());
                return;
            }
        }
        // An empty uowid from the caller is replaced by a generated one, which the RECEIVED reply
        // then echoes back.
        if (uowid.isEmpty())
        {
            uowid = transportsession.createUowid(state);
        }
        if (logger.traceEnabled()) logger.log("send UOW: uowid="+uowid+", convid="+conv.getConvid());
        conv.addUOW(message, uowid);  // add message to UOW list
        // With COMMIT the whole list is published and the reply is left to conv.publishUOW; with
        // SYNC the message stays pending and the caller gets UOWST=RECEIVED with the uowid and
        // convid.
        if (doCommit)
        {
            conv.publishUOW(transportsession);
        }
        else
        {
            Map<String, String> h = new HashMap<>();
            h.put("TXT", "Successful response");
            h.put("ECC", "0000");
            h.put("ECN", "0000");
            h.put("UOWID", uowid);
            h.put("CID", conv.getConvid());
            h.put("UOWST", "RECEIVED");
            transportsession.reply(h);
        }
    } // publishUOW



    // ---------- AUXILIARY ----------
    private void sendServerReply(UserSession usersession, Conversation conv, Service service, Message message, boolean roaming)
    {
        // Roaming skips the check that the calling session is a registered server of the service;
        // without roaming, a missing session also fails with SEND_ONLY_ERROR.
        if (!roaming)
        {
            if (usersession == null || !usersession.isServer(service))
            {
                transportsession.replyError(Errors.SEND_ONLY_ERROR, service.getName());
                return;
            }
        }

        if (logger.traceEnabled())
        {
            logger.log("send server reply: " + conv.getConvid());
        }
        // The element carries the server flag true and no deadline (0), and the caller's OKAY does
        // not depend on how the queue later handles it.
        MessageQueueElement mqe = new MessageQueueElement(state, transportsession, service, conv, message, true, 0);
        transportsession.replyOkay(); // respond, then start queue request
        qm.addToQueue(mqe);
    }

    // queue entry and then reply with OKAY
    private void sendByClient(UserSession usersession, Conversation conv, Service service, Message message, long wait, int receiveLength)
    {
        // A session registered as server of this service may not send to it as a client.
        if (usersession != null && usersession.isServer(service))
        {
            transportsession.replyError(Errors.SEND_RECEIVE_ERROR, service.getName());
            return;
        }

        boolean traceEnabled = logger.traceEnabled();
        // With wait 0 the caller gets OKAY straight away, and no conversation element is queued
        // for an answer.
        if (wait == 0) // send without waiting for reply
        {
            if (traceEnabled)
            {
                logger.log("send: " + conv.getConvid());
            }

            // Messages for the application-monitoring collector service go to the local collector
            // synchronously when one is configured, and never reach the queue manager.
            if (service.getName().equals("SAG/APPLICATIONMONITORING/DATACOLLECTOR") && state.getCollector() != null)
            {
                //  local hook-code for the DataCollector  START

                conversationFactory.destroy(conv);     // conversation NEVER stored
                processAppmonMessage(message);         // hook for local ApplicationMonitoring DataCollector with Java API

                transportsession.replyOkay();
                //  local hook-code for the DataCollector  END
            }
            else
            {
                // The element is built before destroy is called, so it is created while the
                // factory still holds the conversation.
                MessageQueueElement mqe = new MessageQueueElement(state, transportsession, service, conv, message, false, 0);
                conversationFactory.destroy(conv);    // conversation NEVER stored or used, so vanish immediately
                qm.addToQueue(mqe);
                transportsession.replyOkay();
            }

            return;
        }

        if (traceEnabled)
        {
            logger.log("sendReceive: " + conv.getConvid());
        }
        // A waiting send queues two elements with the same deadline, for example 60000 ms after
        // now when wait=60. One is the message to deliver; the other is a conversation element
        // linked to it that carries the receive length and message charset. Only the second is
        // registered with the timeout manager, and no reply is sent here.
        long timeOut = System.currentTimeMillis() + 1000L * wait;
        MessageQueueElement mqe = new MessageQueueElement(state, transportsession, service, conv, message, false, timeOut);
        qm.addToQueue(mqe);

        statistics.incrementRequest();
        conv.activity();

        ConversationQueueElement cqe = new ConversationQueueElement(state, transportsession, conv, false, timeOut, receiveLength, message.getCharset(), mqe);
        if (traceEnabled)
        {
            logger.log("Schedule for " + wait + " secs: " + cqe.toString());
        }
        timeoutManager.addTimeoutItem(cqe);
        qm.addToQueue(cqe);
    } // sendByClient


    // local hook-code for the DataCollector  START
    private void processAppmonMessage(Message message)
    {
        try
        {
            // The payload is decoded into a String with the message's own charset; any failure is
            // only logged, so sendByClient still answers OKAY.
            ApplicationMonitoringDataCollector collector = state.getCollector();
            collector.processEvent(new String(Util.getByteArray(message.getData()), message.getCharset()));
        }
        catch (Exception e)
        {
            logger.logError("Calling collector failed: " + e);
        }
    }
    // local hook-code for the DataCollector  END


    public void otherCommand(String command)
    {
        // A request with an unrecognised function is answered with INVALID_FUNCTION carrying the
        // function name.
        exception(Errors.INVALID_FUNCTION, command);
    }

    /**
     * Sends the error reply on this Processor's session; nothing is thrown.
     */
    public void exception(String[] error, String param)
    {
        transportsession.replyError(error, param);
    }



    /**
     * The factory takes puid before token, so these wrappers reorder the arguments that callers
     * here pass as userid, token, puid.
     */
    private UserSession retrieveAutoUserSession(String userid, String token, String puid, boolean isServer)
    {
        return userSessionFactory.retrieveAutoUserSession(userid, puid, token, isServer);
    }

    /**
     * Handlers null-check the result; deregister and receive with NEW treat null as an error,
     * while the others carry on without a session.
     */
    private UserSession retrieveUserSession(String userid, String token, String puid)
    {
        return userSessionFactory.retrieveUserSession(userid, puid, token);
    }

    /**
     * The session is found by puid alone and shuts down its servers with the given option; an
     * unknown puid is ignored, and no reply is sent.
     */
    public void shutdownServer(String puid, int option)
    {
        UserSession usersession = state.getUsersessionFactory().getSessionViaPuid(puid);
        if (usersession != null)
        {
            usersession.shutdownServers(option);
        }
    }

    // Returns the charset of a registered service
    public Charset getServerCharset(String srv) throws DirectRPCException
    {
        // An unknown service and a service without a charset both raise NOT_REGISTERED, so only
        // the logged warning tells them apart. A charset is set by register for internal services
        // and by receive.
        boolean traceEnabled = logger.traceEnabled();
        if (traceEnabled) logger.log("Processor.getServerCharset called for service " + srv);
        Service service = serviceFactory.getService(srv);
        if (service == null)
        {
            logger.logWarning("Processor.getServerCharset service not registered: " + srv);
            throw new DirectRPCException(Errors.NOT_REGISTERED, new String[]{srv});
        }
        Charset c = service.getServerCharset();
        if (c == null)
        {
            logger.logWarning("Processor.getServerCharset service has no charset: " + srv);
            throw new DirectRPCException(Errors.NOT_REGISTERED, new String[]{srv});
        }
        if (traceEnabled) logger.log("Processor.getServerCharset service has charset " + c.displayName());
        return c;
    }


    // ---------- MISC ----------
    private boolean isInternalService(String srv)
    {
        // Only register uses this prefix check, and it runs after the three-part format check.
        return srv.startsWith("SAG/ETBCIS/");
    }

    private boolean wrongServerAdress(String serverAddress)
    {
        // A valid address has exactly three slash-separated parts. split drops trailing empty
        // strings, so "A/B/C" passes, "A/B" and "A/B/" fail as two parts, and "A//C" passes with
        // an empty middle part.
        return serverAddress == null || serverAddress.split("/").length != 3;
    }

}
