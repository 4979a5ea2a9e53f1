/*
 * A ListenerWorker for direct-RPC listener connections. Its constructor opens an
 * InternalTransportSession on the adapter's direct RPC state and keeps the connection and its
 * factory. Replies go out through that transport, using the factory's server address, the
 * connection's PUID and the charset of the request's encoding. Application monitoring and shutdown
 * also act on the same transport. Each override absorbs DirectListenerWorkerException and returns
 * normally.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.appmon.ServerAppMon;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.zallador.entirex.directrpc.InternalTransportSession;
import com.wm.adk.log.ARTLogger;

class DirectListenerWorker extends ListenerWorker {

    private InternalTransportSession transport;

    private EntireXDirectListenerConnectionFactory connFactory;

    private EntireXDirectListenerConnection listenerConnection;

    DirectListenerWorker(ARTLogger listenerLogger, EntireXListener listener, EntireXDirectListenerConnection listenerConnection, ListenerWorkerPool dispatcher,
            boolean debug) {
        super(listenerLogger, listener, listenerConnection, dispatcher, debug);
        // Each worker has its own transport session, so shutdown destroys only this worker's
        // session.
        this.transport = new InternalTransportSession(EntireXAdapter.getInstance().getDirectRPCInstance().getState());
        // The cast requires a connection created by EntireXDirectListenerConnectionFactory; any
        // other factory raises ClassCastException here.
        this.connFactory = (EntireXDirectListenerConnectionFactory) listenerConnection.getFactory();
        this.listenerConnection = listenerConnection;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.entirex.wmadapter.ListenerWorker#setAppMon(com.zallador.entirex.appmon.ServerAppMon)
     */
    protected void setAppMon(ServerAppMon appmon) {

        try {
            this.transport.setAppMon(appmon);
        } catch (DirectListenerWorkerException e) {
            return;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.entirex.wmadapter.ListenerWorker#getReplyMessageObject()
     */
    protected String getReplyMessageObject() {
        try {
            // Returns the connection's reply conversation id, or null if
            // DirectListenerWorkerException is thrown.
            return this.listenerConnection.getReplyConvid();
        } catch (DirectListenerWorkerException e) {
            return null;
        }
    }

    protected void replyFromServer(RPCMessage msg, String rpcMessage, Object replyTo) throws DirectRPCException {
        try {
            // replyTo is cast to String, matching the String type returned by
            // getReplyMessageObject. The original request's bytes are wrapped in a BrokerMessage,
            // and "EntireX Adapter" is passed as a fixed string.
            this.transport.replyFromServer(rpcMessage, this.connFactory.getServerAddress(), new BrokerMessage(msg.getRPCMessage()), (String) replyTo, msg.getEncodingConstants().getCharset(),
                    "EntireX Adapter", this.listenerConnection.getPuid());
        } catch (DirectListenerWorkerException e) {
            return;
        }
    }

    protected void shutdown() {
        try {
            // Releases the transport session opened in the constructor.
            this.transport.destroy();
        } catch (DirectListenerWorkerException e) {
            return;
        }
    }
}
