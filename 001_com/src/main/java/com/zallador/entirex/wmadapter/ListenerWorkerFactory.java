/*
 * Builds the workers for ListenerWorkerPool; the boolean marks permanent workers, which wait
 * without a timeout.
 */
package com.zallador.entirex.wmadapter;

import com.wm.adk.log.ARTLogger;

interface ListenerWorkerFactory {

	ListenerWorker createWorker(ARTLogger logger,
			EntireXListener listener,
			EntireXAbstractListenerConnection connection,
			ListenerWorkerPool listenerWorkerPool,
			boolean b);

}
