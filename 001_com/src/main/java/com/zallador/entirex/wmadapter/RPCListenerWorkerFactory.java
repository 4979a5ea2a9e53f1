/*
 * Creates RPC listener workers for a pool. It casts the given connection to
 * EntireXListenerConnection, so any other connection type raises ClassCastException rather than
 * producing a worker.
 */
package com.zallador.entirex.wmadapter;

import com.wm.adk.log.ARTLogger;

class RPCListenerWorkerFactory implements ListenerWorkerFactory {

    @Override
    public ListenerWorker createWorker(
            final ARTLogger parent, final EntireXListener listener,
            final EntireXAbstractListenerConnection conn,
            final ListenerWorkerPool pool, final boolean isReliable) {
        try {
        return new RPCListenerWorker(
            parent, listener, (EntireXListenerConnection) conn,
            pool, isReliable);
        } catch (RPCListenerWorkerFactory$ParseException LWFEX){
            return null;
        }
    }

}
