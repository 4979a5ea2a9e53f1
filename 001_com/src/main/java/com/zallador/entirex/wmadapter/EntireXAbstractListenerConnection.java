package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.error.AdapterException;

/**
 * Adds behaviour common to listener connections.
 */
public abstract class EntireXAbstractListenerConnection extends EntireXAbstractConnection implements ListenerReplyer {

	private boolean shutdownInProgress;
	private String listenerName;

	/**
	 * Listeners have no dynamic input parameters, so null is passed and the list stays empty.
	 */
	public EntireXAbstractListenerConnection(DynamicLibrary library, boolean reliable) {
		super(null, library, reliable);
	}

	/**
	 * The shutdown flag is neither volatile nor synchronized, so a change made on one thread is
	 * not guaranteed to be seen by worker threads on another.
	 */
	boolean isShutdownInProgress() {
		return shutdownInProgress;
	}

	final void setShutdownInProgress(boolean shutdownInProgress) {
		this.shutdownInProgress = shutdownInProgress;
	}

	final void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}

	@Override
	public void setDynamicOutputParams(String[] dynamicOutputParams) {
		super.setDynamicOutputParams(dynamicOutputParams);
	}

	String getListenerName() {
		return listenerName;
	}

	/**
	 * Starts this Listener.
	 * 
	 * @throws AdapterException
	 *             if anything goes wrong
	 */
	abstract void startup() throws AdapterException;

	/** Stops listening */
	abstract void shutdown();

	/**
	 * Receives the next RPC message.
	 * 
	 * @return The RPC message
	 * @throws AdapterException
	 */
	abstract RPCMessage receive() throws AdapterException;

	/**
	 * Cancel an RPC message
	 * 
	 * @param e
	 *            -- what has gone wrong.
	 */
	public abstract void cancelMessage(Exception e);

	/** Commits the current RPC message */
	abstract void commitMessage();

	/**
	 * Interrupts a worker thread while it is waiting for data.
	 */
	abstract void interruptWaitForData();

	/** Creates the factory for listener workers. */
	abstract ListenerWorkerFactory createListenerWorkerFactory() throws BrokerException;

}
