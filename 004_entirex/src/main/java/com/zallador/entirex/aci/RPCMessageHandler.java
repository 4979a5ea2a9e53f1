/*
 * Declares the common contract for reading and writing an RPC message: its header fields, format,
 * value and string buffers, properties, error codes, and reliability and message ID/status.
 * Callers depend only on this interface, while the version-specific handlers differ in field
 * offsets and in which features they support.
 */
package com.zallador.entirex.aci;

import java.util.Properties;

/**
 * Internal message handler, common layer for all RPC API versions.
 * This interface is also used by ACIManager:receive() and others.
 */
public interface RPCMessageHandler extends Cloneable {

    /**
     * In the 1110 handler, a failure here while handling the string buffer is caught, and the
     * error text then falls back to an empty string.
     */
    Properties getRPCProperties() throws RPCMessageException;
    void setRPCProperties( java.util.Properties rpcProperties);
    byte[] getRPCMessage();
    byte[] getRPCFormatbuffer();
    void setRPCFormatbuffer(byte[] formatBuffer);
    void setNullRPCFormatbuffer();
    byte[] getRPCValuebuffer();
    void setRPCValuebuffer(byte[] valueBuffer);
    String getLibraryName();
    void setLibraryName(String pLibraryName) throws RPCMessageException;
    String getProgramName();
    void setProgramName(String pProgramName) throws RPCMessageException;
    String getUserID();
    void setUserID(String pUserID) throws RPCMessageException;
    String getPassword();
    int getPacketType();
    void setPacketType(int pPacketType) throws RPCMessageException;
    String getLanguageCode() throws RPCMessageException;
    void setLanguageCode(String pLanguageCode) throws RPCMessageException;
    /**
     * The 1110 and 1120 handlers always return false here, and their removeServerLogon does
     * nothing.
     */
    boolean getServerLogon();
    void removeServerLogon();
    int getCompression();
    /**
     * The 1110 handler ignores the value and writes a blank, so getCompression returns 0. The 1120
     * handler stores the value and writes its decimal digits, or a blank when the value is 0 or
     * less.
     */
    void setCompression(int compression);
    void setServer(boolean server);
    long getNumberParameter();
    void setNumberParameter(long numberParameter);
    /**
     * Redeclared so that copies can be made through the interface type, since Object's clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
    void setRPCErrorcode(int errorCode);
    void setUserErrorcode(int errorCode);
    byte[] getRPCStringbuffer();
    void setRPCStringbuffer();
    void setNaturalErrorLineProgram(String errLineProg, String errProg);
    void setNaturalDynamicErrorInfo(String naturalInfo);
    void checkMessage() throws RPCMessageException;
    boolean isReliable();
    void setReliable(boolean reliable);
    String getMessageId();
    void setMessageId(String pMessageId);
    public void setMessageStatus(String pMessageStatus);
    public String getMessageStatus();
}
