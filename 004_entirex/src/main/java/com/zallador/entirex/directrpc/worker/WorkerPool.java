/*
 * Hands out Worker threads to callers, reusing idle ones and creating new ones on demand. A fair
 * semaphore caps how many workers are busy at once. retrieveWorker takes a permit and a worker;
 * the worker gives both back through freeWorker after its task, and removes itself through
 * destroyWorker after idling. reset must be called before use: active starts false, and a worker
 * thread leaves its loop at once while the pool is inactive. The lock guards the idle list and
 * worker count across these calls.
 */
package com.zallador.entirex.directrpc.worker;

import com.zallador.entirex.logger.Logger;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class WorkerPool {

    private final ReentrantLock lock = new ReentrantLock();

	private final LinkedList<Worker> idleWorkers = new LinkedList<Worker>();

	// The semaphore guards the WorkerPool against too many threads
    private final Semaphore semaphore;

	/**
	 * Counts workers created since reset and is read only in log output.
	 */
	private int numWorkers;
	private final AtomicBoolean active = new AtomicBoolean();
	private final Logger logger;

	public WorkerPool(Logger logger, int maxWorkers) {
		this.logger = logger;

		// Each permit stands for one busy worker; fairness serves blocked callers in arrival
		// order.
		semaphore = new Semaphore(maxWorkers, true);
	}

	public void reset() {
		idleWorkers.clear();
		numWorkers = 0;
		active.set(true);
	}
	
	// Fetch a worker from the thread pool; blocks while maxWorkers workers are busy
    public Worker retrieveWorker() throws InterruptedException {
		boolean traceEnabled = logger.traceEnabled();

		if (traceEnabled) {
			logger.log("WorkerPool().retrieveWorker(): enter" +
                   ", workers=" + numWorkers +
				   ", hasQueuedThreads=" + semaphore.hasQueuedThreads() +
				   ", availablePermits=" + semaphore.availablePermits());
		}
		
		// semaphore allows max numbers of worker threads
		semaphore.acquire();
		
		lock.lock();
		try {
            Worker worker;
			if (idleWorkers.size() > 0) {
				worker = idleWorkers.remove();
				if (traceEnabled) {
					logger.log("WorkerPool().retrieveWorker(): reuse worker " + worker.getThreadName() + ", size=" + idleWorkers.size());
				}
			} else {
                // no idle worker available, create a new one
                numWorkers += 1;

				worker = new Worker(logger, this);
				worker.start();

				if (traceEnabled) {
					logger.log("WorkerPool().retrieveWorker(): create new worker " + worker.getThreadName() + ", numWorkers=" + numWorkers);
			    }
			}
			return worker;
		} finally {
			lock.unlock();
		}
	}

	void freeWorker(Worker worker) {
		lock.lock();
		boolean traceEnabled = logger.traceEnabled();
        try {
			idleWorkers.add(worker);
			if (traceEnabled) {
				logger.log("WorkerPool().freeWorker(): push, size=" + idleWorkers.size());
	        }
		} finally {
            // Nested finally blocks release the permit before the lock, and still release the lock
            // if that throws.
            try {
				semaphore.release();
            } finally {
				lock.unlock();
				if (traceEnabled) {
					logger.log("WorkerPool().freeWorker exit: workers=" + numWorkers +
							   ", hasQueuedThreads=" + semaphore.hasQueuedThreads() +
							   ", availablePermits=" + semaphore.availablePermits());
				}
            }
        }
	}

	public void stop() {
		// Cleared before interrupting, so an idle worker woken by stop sees the pool inactive and
		// leaves its loop; a busy worker leaves after its current task.
		active.set(false);

		boolean traceEnabled = logger.traceEnabled();

		if (traceEnabled) {
			logger.log("WorkerPool().stop(), size=" + idleWorkers.size());
		}

		lock.lock();
		try {
			for (Worker worker : idleWorkers) {
				worker.stop();
			}
		} finally {
			try {
				if (traceEnabled) {
					logger.log("WorkerPool().stop exit: workers=" + numWorkers +
							   ", hasQueuedThreads=" + semaphore.hasQueuedThreads() +
							   ", availablePermits=" + semaphore.availablePermits());
				}
			} finally {
				lock.unlock();
			}
		}
	}

	boolean destroyWorker(Worker worker, String id) {
		lock.lock();
		try {
			// True only if the worker was idle; a handed-out or newly created worker is not in the
			// list and stays alive.
			boolean success = idleWorkers.remove(worker);
			if (logger.traceEnabled()) {
				logger.log("WorkerPool().destroyWorker(): remove worker " + id + " success=" + success);
			}
			return success;
		} finally {
			lock.unlock();
		}
	}
	
	boolean isActive() {
		return active.get();
	}

	/**
	 * Runs given Runnable inside a worker thread
	 */
	public void runInWorker(Runnable item) {
		// Inside a worker thread the item runs on the current thread, so a task that submits more
		// work does not wait on a permit it may itself hold.
		if (Worker.workerIndicator.get() == null) {
			try {
				retrieveWorker().execute(item);
			} catch (InterruptedException e) {
				logger.logError("cannot execute worker item due to an InterruptedException" +
								", workers=" + numWorkers +
								", hasQueuedThreads=" + semaphore.hasQueuedThreads() +
								", availablePermits=" + semaphore.availablePermits());
			}
		} else {
			item.run();
		}
	}

	static final int NON_ACTIVITY_TIME_WORKER_MIN = 5;

}
