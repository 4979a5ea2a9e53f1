package com.zallador.entirex.wmadapter;

import com.wm.adk.log.ARTLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out idle workers, creating extra ones on demand. At most maxThread workers are busy at
 * once.
 */
class ListenerWorkerPool {

	private final LinkedList<ListenerWorker> idleWorkers = new LinkedList<ListenerWorker>();
	private final ReentrantLock lock = new ReentrantLock();
	private final ARTLogger logger;
	private final Semaphore semaphore;		// limits the number of busy workers to maxThread
	private final EntireXAbstractListenerConnection connection;
	private final EntireXListener listener;
	private ListenerWorkerFactory workerFactory;
	/**
	 * Counts only the on-demand workers, not the initial permanent ones.
	 */
	private int numWorkers = 0;
	private volatile boolean active;
	static final int NON_ACTIVITY_TIME_WORKER_MIN = 5;

	ListenerWorkerPool(ListenerWorkerFactory worker, ARTLogger logger, EntireXListener listener, EntireXAbstractListenerConnection connection, int minThread, int maxThread) {
		this.logger = logger;
		this.listener = listener;
		this.connection = connection;
		this.workerFactory = worker;
		// The fair semaphore serves waiting callers in arrival order.
		semaphore = new Semaphore(maxThread, true);
		active = true;

		logger.logDebugPlus(5, 312, "ListenerWorkerPool(): minThreads=" + minThread + " maxThreads=" + maxThread);

		// create initial pool of permanent workers
		for (int i = 0; i < minThread; i++) {
			idleWorkers.add(worker.createWorker(logger, listener, connection, this, true));
		}
	}

	ListenerWorker retrieveWorker() throws InterruptedException {
		// take an idle worker if one is available,
		// otherwise start a new worker instance

		logger.logDebugPlus(5, 312, "retrieveWorker(): enter");
		// The permit is taken before the lock, so blocked callers do not hold the lock. The permit
		// is returned in freeWorker.
		semaphore.acquire(); // -1 from available permit
		// or block until a permit is available
		lock.lock();
		try {
			if (!idleWorkers.isEmpty()) {
				logger.logDebugPlus(5, 312, "retrieveWorker(): pop, size=" + idleWorkers.size());
				return idleWorkers.remove(); // O(1))
			}
			numWorkers++;
			logger.logInfo(312, "retrieveWorker(): create new worker " + numWorkers);
			// Workers created here time out after five idle minutes.
			return workerFactory.createWorker(logger, listener, connection, this, false);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @param worker - the worker instance which finish it work in reply-method 
	 */
	void freeWorker(ListenerWorker worker) {
		lock.lock();
		try {
			idleWorkers.add(worker); // Adds the specified element as the tail of this queue.
			logger.logDebugPlus(5, 312, "freeWorker(): push, size=" + idleWorkers.size());
		} finally {
			try {
				semaphore.release(); // +1
			} finally {
				lock.unlock();
			}

		}
	}
	
	/**
	 * Only idle workers are interrupted. Busy workers see the inactive flag after finishing their
	 * item.
	 */
	void stop() {
		active = false;
		logger.logDebugPlus(5, 312, "stop()" + ", size=" + idleWorkers.size());
		lock.lock();
		try {
			Iterator<ListenerWorker> l = idleWorkers.iterator();
			while (l.hasNext()) {
				ListenerWorker worker = l.next();
				worker.stop();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @param worker instance to remove from connection pool, it has terminated its work after an inactivity period  
	 * @return the success of the remove operation
	 */
	boolean destroyWorker(ListenerWorker worker, String id) {
		boolean success;
		lock.lock();
		try {
			success = idleWorkers.remove(worker);
			logger.logDebugPlus(5, 312, "destroyWorker(): remove worker " + id + " success=" + success);
		} finally {
			lock.unlock();
		}
		return success;
	}

	boolean isActive() {
		return active;
	}
}
