/*
 * Runs listener RPC requests on one daemon server thread per worker, which ListenerWorkerPool
 * hands out and takes back. The constructor starts the thread, whose run loop waits on a one-slot
 * queue. execute puts a work item there; the thread passes it to listener.runSynchronRpc with this
 * worker as the replyer, then returns itself to the pool with freeWorker. reply forwards the
 * answer to the subclass's replyFromServer with the userid and the current item's reply object.
 * Permanent workers wait without limit; others ask the pool to destroy them after five idle
 * minutes.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.appmon.ServerAppMon;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServerThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

abstract class ListenerWorker implements ListenerReplyer, Runnable, Thread.UncaughtExceptionHandler {

	private final ARTLogger logger;
	private final boolean permament;
	private final String userid;
	private final EntireXListener listener;
	private final ServerThread thread;
	/**
	 * Shared counter giving each worker its id; the first worker gets "0".
	 */
	private static int count = 0;
	private final String id;
	/**
	 * Holds at most one item, so add in execute throws IllegalStateException while one is still
	 * waiting. It is set to null once the thread ends, which makes execute refuse work.
	 */
	private BlockingQueue<WorkItem> queue = new ArrayBlockingQueue<WorkItem>(1);
	private final ListenerWorkerPool connectionPool;
	private Object replyMessageObject;

	/**
	 * @param permament - determines whether this instance is a permanent or a usual worker 
	 */
	public ListenerWorker(ARTLogger logger, EntireXListener listener, EntireXAbstractListenerConnection connection, ListenerWorkerPool connectionPool, boolean permament) {
		this.logger = logger;
		this.connectionPool = connectionPool;
		this.listener = listener;
		this.permament = permament;
		String nodename = connection.getFactory().getNodeName();
		// Node name and connection id joined by '-', passed to replyFromServer with every reply.
		userid = nodename +'-'+ ((EntireXAbstractConnection) connection).id;
		id = Integer.toString(count++);
		debug("create and start thread instance");
		thread = new ServerThread(this);
		// The new thread takes the invoke state of the thread that constructs the worker.
		thread.setInvokeState(InvokeState.getCurrentState());
		thread.setName("EntireX-Adapter-Listener-Worker-" + id);
		thread.setDaemon(true);
		thread.setUncaughtExceptionHandler(this);
		thread.start();
	}

	@Override
	public final void run() {
		debug("thread started");
		for (;;) {
			if (connectionPool.isActive()) {
				try {
					WorkItem item;
					// block, waiting for the worker/reply queue
					if (permament) {
						item = queue.take();
					} else {
						item = queue.poll(5, TimeUnit.MINUTES);
					}
					if (item != null) {
						try {
							debug("before runSynchronRpc");
							// Stored before the call so that reply, invoked back through this
							// replyer, uses the current item's reply object.
							this.replyMessageObject = item.replyMessageObject;
							setAppMon(item.appMon);
							listener.runSynchronRpc(item.rpcMessage, item.eventName, this, item.appMon);
							debug("after runSynchronRpc 1");
						} finally {
							// The worker goes back to the pool even when the call throws; the
							// throwable then leaves run and reaches uncaughtException.
							connectionPool.freeWorker(this);
							debug("after runSynchronRpc 2");
						}
					} else {
						// not permanent worker run into time out wait period, so remove him from connectionpool and destroy himself
						if (connectionPool.destroyWorker(this, id))
						{
							break;
						}
					}
				} catch (InterruptedException e) {
					debug("thread interrupted");
				}
		
			} else {
				break;
			}
		}
		queue = null;
		shutdown();
		debug("thread stopped");
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		queue = null;
		Dump.printStackTrace(e);
		logger.logCritical(313, new String[] { id, "fatal error: "+ e.toString() });
		shutdown();
	}
	
	protected abstract void shutdown();
	
	/**
	 * @param appMon - the app monitoring instance for the current work item
	 */
	protected abstract void setAppMon(ServerAppMon appMon);

	final void execute(RPCMessage message, String eventName, ServerAppMon appMon) {
		if (queue != null) {
			debug("execute: send response to thread");
			// The reply object is fetched from the subclass on the calling thread, before the
			// worker thread sees the item.
			queue.add(new WorkItem(message, eventName, getReplyMessageObject(), appMon));
		} else {
			logger.logCritical(313, new String[] { id, "execute failed - ListenerWorker not active" });
			throw new IllegalStateException(thread.getName() + " not active");
		}
	}

	protected abstract Object getReplyMessageObject();

	protected final void debug(String msg) { // worker[12]: <msg>
		logger.logDebugPlus(5, 313, new String[] { this.id, msg });
	}

	@Override
	public final void reply(RPCMessage msg) {
		debug("sending reply");
		try {
			replyFromServer(msg, userid, replyMessageObject);
		} catch (DirectRPCException e) {
			final String errorClass = e.getErrorClass();
			final String errorNumber = e.getErrorNumber();
			// DirectRPC errors with class or number 0074, class 0010 or number 0050 are not
			// logged; every other failure is logged as message 209.
			if (!("0074".equals(errorClass) || "0074".equals(errorNumber) 		// acceptable errors are not logged
					||
					("0010".equals(errorClass) || "0050".equals(errorNumber)))) {
				logger.logError(209, EntireXException.createExceptionText(e));
			}
		} catch (BrokerException e) {
			Dump.printStackTrace(e);
			logger.logError(209, EntireXException.createExceptionText(e));
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			logger.logError(209, EntireXException.createExceptionText(e));
		}
	}

	protected abstract void replyFromServer(RPCMessage msg, String userid, Object replyMessageObject) throws DirectRPCException, BrokerException;

	/**
	 * Interrupts the worker thread; it leaves its loop only once the pool has been stopped.
	 */
	final void stop() {
		debug("stop() called");
		thread.interrupt();
	}
	
	
	private static class WorkItem {
		private RPCMessage rpcMessage;
		private String eventName;
		private Object replyMessageObject;
		private ServerAppMon appMon;
	
		WorkItem(RPCMessage rpcMessage, String eventName,  Object replyMessageObject, ServerAppMon appMon) {
			this.replyMessageObject = replyMessageObject;
			this.rpcMessage = rpcMessage;
			this.eventName = eventName;
			this.appMon = appMon;
		}
	}
}
