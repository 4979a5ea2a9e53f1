/*
 * Implements the BrokerImpl API on top of an InternalTransportSession. Each operation forwards the
 * stored user id, the service string from setService, the application name, the charset, the wait
 * value and any option bytes to the session. A DirectRPCException from the session is rethrown as
 * a BrokerException. Message data travels through one field: setSendData stores the outgoing
 * message, send or receive overwrite it with the result, and getReceivedMessage returns it.
 * Because of this, setService, setSendData, setWait, setCodePage and setApplicationName have to be
 * called before the send, receive or register call that should use them.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerImpl;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerSecurity;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.appmon.AppMon;

import java.nio.charset.Charset;

public class DirectBrokerImpl extends BrokerImpl {
    private InternalTransportSession session;
    private String userid;
    private String serverAddress;
    private String appname;
    /**
     * Passed unchanged to receive and sendReceive; it stays null until setWait is called.
     */
    private String wait;
    /**
     * Starts as the platform default charset and is replaced by setCodePage. It is used for
     * message data, not for decoding the option bytes.
     */
    private Charset charset;
    /**
     * Holds the outgoing message before send and the received or replied message afterwards.
     */
    private BrokerMessage message;
    private String description;

    public DirectBrokerImpl(InternalTransportSession session, String userName, String description) {
        this.session = session;
        userid = userName;
        charset = Charset.defaultCharset();
        this.description = description;
    }

    /**
     * Carries the error message, class and number of the session exception into the
     * BrokerException and passes the original exception along with them.
     */
    private BrokerException createBrokerException(DirectRPCException e) {
        return BrokerExceptionFactory.createBrokerException(
                e.getErrorMessage(), e.getErrorClass(), e.getErrorNumber(), e);
    }

    @Override
    public String kernelvers() throws BrokerException {
        try{
            return this.session.kernelversion(charset);
        }
        catch(DirectRPCException e){
            throw createBrokerException(e);
        }
    }

    @Override
    public void logon(String oldPassword, String newPassword) throws BrokerException {
        try{
            // Both password arguments are ignored; only the user id given to the constructor
            // reaches the session.
            session.logon(userid);
        }
        catch(DirectRPCException e){
            throw createBrokerException(e);
        }
    }

    @Override
    public void logoff() throws BrokerException {
        try {
            session.logoff(userid);
        } catch (DirectRPCException e) {
            throw createBrokerException(e);
        }
    }

    @Override
    public String getUniqueID() {
        return session.getPuid();
    }

    @Override
    public int getApiVersion() {
        return Constants.MAX_APIVERSION;
    }

    @Override
    public void setSendData(BrokerMessage msg) {
        message = msg;
    }

    @Override
    public void setWait(String wait) {
        this.wait = wait;
    }

    @Override
    public BrokerMessage getReceivedMessage() {
        return message;
    }

    @Override
    public void setService(BrokerService bs) {
        // The service is kept as its toString form and used as the server address for register,
        // deregister, receive and send.
        serverAddress = bs.toString();
    }

    @Override
    public void register(byte[] registerOption, BrokerService.RPCServerFlag registerFlags) throws BrokerException {
        try {
            // Null option bytes become an empty string; otherwise they are decoded with the
            // platform default charset, independent of the charset field.
            String opt = (registerOption == null
                    ? "" : new String(registerOption, Charset.defaultCharset()));
            // The description given to the constructor is sent along with the registration.
            session.register(userid, serverAddress, appname, opt, description, registerFlags, true);
        } catch (DirectRPCException e) {
            throw createBrokerException(e);
        }
    }

    @Override
    public void deregister(byte[] deregisterOption) throws BrokerException {
        try {
            session.deregister(userid, serverAddress);
        } catch (DirectRPCException e) {
            throw createBrokerException(e);
        }
    }

    @Override
    public String getConvID() {
        // The conversation id comes from the session's last reply, not from any value stored here.
        return session.getReplyConvid();
    }

    @Override
    public String getConvStat() {
        return "NONE";
    }

    @Override
    public void endConversation(String convid, byte[] endConversationOptions) throws BrokerException {
    }

    @Override
    public void receive(String convid, byte[] receiveOptions) throws BrokerException {
        try {
            // Replaces the message field with whatever the session returns, so a previously set
            // send message is lost after a receive.
            message = session.receive(userid, serverAddress, charset, wait, appname, convid,
                    receiveOptions == null ? "" : new String(receiveOptions, Charset.defaultCharset()));
        } catch (DirectRPCException e) {
            throw createBrokerException(e);
        }
    }

    @Override
    public void replyError() throws BrokerException {
    }

    @Override
    public void setCodePage(Charset cp) {
        charset = cp;
    }

    @Override
    public void send(String convid, boolean async, byte[] sendOptions) throws BrokerException {
        String opt = null;
        // Same decoding as in register and receive: null options become an empty string.
        if(sendOptions == null)
            opt = "";
        else
            opt = new String(sendOptions, Charset.defaultCharset());
        // An asynchronous send only delivers the message and leaves the message field unchanged. A
        // synchronous send waits through sendReceive and replaces the field with the reply.
        if (async) {
            try {
                session.send(userid, serverAddress, message, convid, charset, opt, appname);
            }
            catch(DirectRPCException e){
                throw createBrokerException(e);
            }
        } else {
            try {
                message = session.sendReceive(userid, serverAddress, message, convid, charset, wait, opt, appname);
            } catch (DirectRPCException e) {
                throw createBrokerException(e);
            }
        }
    }

    @Override
    public String getConnInfo() {
        return null; //TODO not yet implemented
    }

    @Override
    public void setSecurity(BrokerSecurity securityObject, int securityLevel, boolean cacheOn, boolean resyncOn) {
        // Only a call with resyncOn set is accepted, and its other arguments are ignored; any
        // other call throws IllegalArgumentException.
        if (resyncOn) return;
        throw new IllegalArgumentException("Invalid call to setSecurity");
    }

    @Override
    public void reset() {
        //TODO not yet implemented
    }

    @Override
    public byte[] getSecurityToken() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public void autoLogon(String newPassword) {
        //TODO not yet implemented
    }

    @Override
    public void reconnect(String userID, String token) {
        //TODO not yet implemented
    }

    @Override
    public void disconnect() {
        // Ends the session itself, so later calls go to a destroyed session.
        session.destroy();
    }

    @Override
    public int getCompressionLevel() {
        //TODO not yet implemented
        return 0;
    }

    @Override
    public void setCompressionLevel(int compressionLevel) {
        //TODO not yet implemented
    }

    @Override
    public String getApplicationName() {
        // Returns the name passed to register, receive and send; it is null until
        // setApplicationName is called.
        return appname;
    }

    @Override
    public void setApplicationName(String applicationName) {
        appname = applicationName;
    }

    @Override
    public boolean isLogCommand() {
        return false;
    }

    @Override
    public void setLogCommand(boolean logCommand) {
        //TODO not yet implemented
    }

    @Override
    public void setAppMon(AppMon appmon) {
        // The monitoring object is kept by the session rather than by this class.
        session.setAppMon(appmon);
    }

    @Override
    public void setRpcProgram(String rpcProgram) {
        //TODO not yet implemented
    }

    @Override
    public void setRpcLibrary(String rpcLibrary) {
        //TODO not yet implemented
    }

    @Override
    public void setUserData(byte[] userData) {
        //TODO not yet implemented
    }

    @Override
    public void setUserStatus(String userStatus) {
        //TODO not yet implemented
    }

    @Override
    public String getUOWStatus() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getUserStatus() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public void setReceiveLength(int receiveLength) {
        //TODO not yet implemented
    }

    @Override
    public void setAdjustReclen(boolean adjustRecLen) {
        //TODO not yet implemented
    }

    @Override
    public int getReceiveLength() {
        //TODO not yet implemented
        return 0;
    }

    @Override
    public byte[] getUserData() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getClientUID() {
        //TODO not yet implemented
        return null;
    }
    @Override
    public String getServerClass() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getServerName() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getServiceName() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getCommitTimestamp() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public void undo(String convid, byte[] undoOptions) throws BrokerException {
        //TODO not yet implemented
    }

    @Override
    public void setUOWTime(String uowTime) {
        //TODO not yet implemented
    }

    @Override
    public void setStore(String uowStorage) {
        //TODO not yet implemented
    }

    @Override
    public void setUOWStatP(int uowStatusPersistence) {
        //TODO not yet implemented
    }

    @Override
    public void setUOWStatusLifetime(String uowStatusLifetime) {
        //TODO not yet implemented
    }

    @Override
    public void setUOWID(String applUOWID) {
        //TODO not yet implemented
    }

    @Override
    public String getUOWID() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public String getStore() {
        //TODO not yet implemented
        return null;
    }

    @Override
    public int getAdcount() {
        //TODO not yet implemented
        return 0;
    }

    @Override
    public void syncpoint(String convid, byte[] options) throws BrokerException {
        //TODO not yet implemented
    }

    @Override
    public String brokerversion() throws BrokerException {
        //TODO not yet implemented
        return null;
    }

    @Override
    public void enableRoaming() {
        //TODO not yet implemented
    }
}
