/*
 * Runs pool tasks one at a time on its own daemon thread. WorkerPool.retrieveWorker hands the
 * worker to a caller, execute queues the task, and run takes and runs it. After the task,
 * pool.freeWorker returns the worker to the idle list and releases its permit. After five idle
 * minutes the worker asks the pool to drop it and ends if it was still idle. stop interrupts the
 * thread so that it rechecks pool.isActive.
 */
package com.zallador.entirex.directrpc.worker;

import com.zallador.entirex.logger.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker thread that is part of a WorkerPool.
 * 
 */
public final class Worker implements Runnable,
        Thread.UncaughtExceptionHandler {
	private final Logger logger;
	private final WorkerPool pool;
	/**
	 * One slot is enough because a worker gets a new task only after freeWorker has returned it to
	 * the pool; an add to a full queue would throw IllegalStateException.
	 */
	private final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);
	private final String id;
	private final Thread thread;

	/**
	 * Shared across all workers, so each one gets a distinct id for its thread name.
	 */
	private static final AtomicInteger count = new AtomicInteger(0);
	
	public Worker(Logger logger, WorkerPool pool) {
		this.logger = logger;
		this.pool = pool;

		this.id = Integer.toString(count.getAndIncrement());

		logger.logTrace("Worker: create thread instance");

		this.thread = createThread();
		thread.setName("EntireX-DirectRPC-EntireX-Worker-" + id);
		thread.setDaemon(true);
	}

	public void start() {
		logger.logTrace("Worker: start thread instance");
		thread.start();
	}

	protected Thread createThread() {
		return new Thread(this);
	}

	/**
	 * Thread executes this method
	 */
	public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(this);

		boolean traceEnabled = logger.traceEnabled();
		if (traceEnabled) {
			logger.log("Worker: thread starting, priority "
                    + Thread.currentThread().getPriority());
		}

		// Lets WorkerPool.runInWorker run nested work inline on this thread.
		workerIndicator.set(Boolean.TRUE);
		while (pool.isActive()) {
			try {
				Runnable workItem = queue.poll(5, TimeUnit.MINUTES);
				
				traceEnabled = logger.traceEnabled(); // might have changed
				
				if (workItem != null) {
					try {
						if (traceEnabled) {
							logger.log("Worker: running worker task");
						}
						workItem.run();
					} catch (RuntimeException e) {
						logger.logError("Worker: worker task failed " + e);
						logger.printStackTraceError(e);
					} finally {
						workItem = null;
						if (traceEnabled) {
							logger.log("Worker: worker task finished");
						}

						pool.freeWorker(this);
					}
				} else {
					// A false result means the worker is not in the idle list, so it was handed
					// out and a task is coming; it keeps waiting.
					if (pool.destroyWorker(this, id)) {
						break;
					}
				}
			} catch (InterruptedException e) {
				if (traceEnabled) {
					logger.log("Worker: thread interrupted");
				}
			} catch (OutOfMemoryError e) {
				logger.log("Worker: OutOfMemoryError");
			}
		}

		if (traceEnabled) {
			logger.log("Worker: thread stopped");
		}
	}

	/**
	 * Reached when a throwable escapes run, for example an Error other than OutOfMemoryError
	 * thrown by a task. freeWorker has then already run in the finally, so the worker is taken
	 * back out of the idle list.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		pool.destroyWorker(this, id);
		logger.logError("Worker: thread stopped abnormally " + e);
		logger.printStackTraceError(e);
	}

	void execute(Runnable item) {
		logger.logTrace("Worker: queueing worker task");
		queue.add(item);
	}

	public void stop() {
		logger.logTrace("Worker: stop() called");
		thread.interrupt();
	}

	public String getThreadName() {
		return thread.getName();
	}

    // set in every worker thread, so work can run directly when already inside a worker
    static final ThreadLocal<Boolean> workerIndicator = new ThreadLocal<Boolean>();

}
