/*
 * Creates DirectListenerWorker instances for ListenerWorkerPool.
 */
package com.zallador.entirex.wmadapter;

import com.wm.adk.log.ARTLogger;

class DirectListenerWorkerFactory implements ListenerWorkerFactory {

    public ListenerWorker createWorker(ARTLogger listenerLogger, EntireXListener listener, EntireXAbstractListenerConnection listenerConnection,
            ListenerWorkerPool dispatcher, boolean debug) {
        try {
            // The connection must be an EntireXDirectListenerConnection, otherwise a
            // ClassCastException is raised; null is returned on
            // DirectListenerWorkerFactoryException.
            return new DirectListenerWorker(listenerLogger, listener, (EntireXDirectListenerConnection) listenerConnection, dispatcher, debug);
        } catch (DirectListenerWorkerFactoryException e) {
            return null;
        }
    }

}
