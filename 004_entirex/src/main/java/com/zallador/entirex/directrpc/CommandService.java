/*
 * Runs one command-service request: it reads version, object type, command and option as four
 * shorts, then shuts down a server, shuts down a service or enables SCM on a service. An unknown
 * object type or command, a bad option, or a failed lookup sends an error reply and returns early.
 * On success the reply holds only the header from writeHeader, with zero items and error code
 * zero.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Command service implementation
 */
class CommandService extends CommandInfoService {
    
    /** name of the command service */ 
    static final String ETB_SERVICE_COMMAND_NAME = "SAG/ETBCIS/CMD";
    
    /**
     * Process a command service request
     * @param session session of caller, never null
     * @param message incoming message
     * @param bufferLength remaining buffer length   
     * @param processor reference to processor object   
     * @param state status , never null
     * @param userid user identification used from thread local
     * @param token authentication token, empty if not specified   
     */
    void processCommand(TransportSession session, Message message, int bufferLength, Processor processor, State state, String userid, String token) {
        ByteBuffer out = null; // allocate later
        ByteBuffer input = message.getData();

        boolean bigEndian = message.isBigEndian();
        Charset charset = message.getCharset();
        // The byte order must be set before the first getShort, because every field read below
        // depends on it.
        input.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        int version = input.getShort();

        // The reply size comes from the version: version 3 gives 32 bytes, and version 5 gives
        // 32+8+52 = 92 bytes.
        InfoServiceData data = new InfoServiceData(version, bigEndian, charset);
        int objectType = input.getShort();
        int command = input.getShort();
        int option = input.getShort();
        Logger logger = state.getLogger();
        if (logger.infoEnabled()) {
            logger.log("CommandService call: objectType=" + objectType + " command=" + command + " option=" + option + " version=" + version);
        }
        switch (objectType) {
        case 1: // server
            switch (command) {
            case 8: // terminate
                // Only the immediate and quiesce shutdown options are accepted; anything else is
                // rejected before the input is read further.
                if (option != Constants.SHUTDOWN_IMMED && option != Constants.SHUTDOWN_QUIESCE) {
                    session.replyError(Errors.COMMAND_ERROR, "illegal option " + option);
                    return;
                }
                // The 28 bytes that follow the four shorts are decoded as the id passed to
                // shutdownServer.
                String puid = EncodeDecode.bytesToString(input, input.position(), 28, charset);
                processor.shutdownServer(puid, option);
                break;
            default:
                session.replyError(Errors.COMMAND_ERROR, "illegal command " + command  + " for server");
                return;
            }
            break;
        case 6: // service
            String srv;
            switch (command) {
            case 8: // terminate
                // Skips 204 bytes, then joins the trimmed 32-byte fields at offsets 0, 32 and 64
                // with '/', giving for example "A/B/C".
                input.position(input.position() + 204);
                srv = EncodeDecode.bytesToString(input, input.position(), 32, charset).trim()
                    + '/'
                    + EncodeDecode.bytesToString(input, input.position() + 32, 32, charset).trim()
                    + '/'
                    + EncodeDecode.bytesToString(input, input.position() + 64, 32, charset).trim();
                Service s = state.getServiceFactory().getService(srv);
                if (s == null) {
                    session.replyError(Errors.CMD_SERVICE_NOT_FOUND, srv);
                    return;
                }
                s.shutdown(option);
                break;
            case 40: // enable SCM
                // SCM needs a token, so an empty token is rejected before the service name is
                // parsed.
                if (token.isEmpty()) {
                    session.replyError(Errors.SCM_MISSSING_TOKEN);
                    return;
                }
                input.position(input.position() + 204);
                srv = EncodeDecode.bytesToString(input, input.position(), 32, charset).trim()
                    + '/'
                    + EncodeDecode.bytesToString(input, input.position() + 32, 32, charset).trim()
                    + '/'
                    + EncodeDecode.bytesToString(input, input.position() + 64, 32, charset).trim();
                // Any exception from the lookup or from setSCM becomes a COMMAND_ERROR reply,
                // while a false result from setSCM becomes SCM_MISMATCH_ERROR.
                try {
                    Service ss = state.getServiceFactory().getServiceAuto(srv);
                    if (ss.setSCM(userid, token) == false) {
                        session.replyError(Errors.SCM_MISMATCH_ERROR, srv);
                        return;
                    }  
                } catch (Exception e) {
                    session.replyError(Errors.COMMAND_ERROR, "enable scm failed " + e.toString());
                    return;
                }
                break;
            default:
                session.replyError(Errors.COMMAND_ERROR, "illegal command " + command + " for service");
                return;
            }
            break;
        default:
            session.replyError(Errors.COMMAND_ERROR, "illegal object Type " + objectType);
            return;
        }
        
        // The buffer is allocated only after every check passes, and it is exactly headerSize
        // bytes, matching what writeHeader writes for each version.
        out = ByteBuffer.allocate(data.headerSize);
        
        writeHeader(out, 0, data, 0);
        // The flip makes the reply read the header from its first byte.
        out.flip();

        // Passing the incoming message id ties this reply to the request.
        session.reply(new Message(out, charset, session.createMessageID(), message.getMessageID()), bufferLength);
    }
}
