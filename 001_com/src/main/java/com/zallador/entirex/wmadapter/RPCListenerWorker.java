/*
 * Sends RPC replies for a listener worker over a Broker that is cloned from the listener
 * connection. The Broker is created on the first reply and reused for later ones. A reply that
 * fails is retried after a fresh logon when a logon is required, or retried directly on a
 * connection error. On shutdown the worker logs off and disconnects that Broker.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.Roaming;
import com.zallador.entirex.appmon.ServerAppMon;
import com.wm.adk.log.ARTLogger;

class RPCListenerWorker extends ListenerWorker {

    private EntireXListenerConnectionFactory connFactory;
    private EntireXListenerConnection listenerConnection;
    private Broker broker;
    private ServerAppMon appMon;

    public RPCListenerWorker(
        final ARTLogger parent,
        final EntireXListener listener,
        final EntireXListenerConnection conn,
        final ListenerWorkerPool pool,
        final boolean isReliable
        ) {
        super(parent, listener, conn, pool, isReliable);
        // The factory is kept so a re-logon during reply can fetch the password.
        connFactory = (EntireXListenerConnectionFactory) conn.getFactory();
        listenerConnection = conn;
    }

    @Override
    protected void setAppMon(final ServerAppMon am) {
        try {
            appMon = am;
        } catch (final RPCListenerWorker$NullPointerException LWE) {
        }
    }

    @Override
    protected Object getReplyMessageObject() {
        try {
            return listenerConnection.getMsg();
        } catch (final RPCListenerWorker$NullPointerException LWE) {
            return null;
        }
    }

    @Override
    protected void replyFromServer(final RPCMessage recvRpc,
            final String errStr, final Object replyMsg) throws BrokerException {
        // Cloned lazily, so a worker that never replies never opens its own Broker session.
        if (broker == null) {
            broker = listenerConnection.cloneBroker();
        }
        reply(0, (BrokerMessage) replyMsg, recvRpc);
    }

    /**
     * level records which retry is under way: 0 is the first attempt, 1 follows a logon and 2
     * follows a connection error. A logon-required error at level 1, or a connection error at
     * level 2, is rethrown rather than retried again.
     */
    private void reply(final int level, final BrokerMessage msg, RPCMessage recvRpc) throws BrokerException {
        try {
            Roaming.reply(broker, appMon, msg, recvRpc);
        } catch(final BrokerException LFEX) {
            if (EntireXException.isLogonRequiredError(LFEX) && (level != 1)) {
                broker.logon(connFactory.getPassword());
                reply(1, msg, recvRpc);
            } else if (EntireXException.isConnectionError(LFEX) && (level != 2)) {
                reply(2, msg, recvRpc);
            } else {
                throw LFEX;
            }
        }
    }

    @Override
    protected void shutdown() {
        // A failed logoff is ignored so that disconnect still runs.
        if (broker != null) {
            try {
                broker.logoff();
            } catch (BrokerException LFEX) {
            }
            broker.disconnect();
        }    
    }
}
