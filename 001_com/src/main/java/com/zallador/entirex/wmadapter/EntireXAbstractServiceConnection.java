/*
 * Base for non-listener RPC client connections that adds optional local transaction support to the
 * shared connection behaviour. The transactional flag is fixed at construction, and only a
 * transactional connection gets an RPCTransaction, which getLocalTransaction then returns;
 * otherwise it returns null. The begin, rollback and commit hooks do nothing here and are left for
 * subclasses to override.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.data.IDataCursor;

import java.util.Properties;

import javax.resource.spi.LocalTransaction;

/**
 * Core methods for all types of RPC Client connection other than Listeners.
 */
abstract class EntireXAbstractServiceConnection extends EntireXAbstractConnection {

	private boolean transactional; // immutable
	/**
	 * Stays null for non-transactional connections, so getTransaction can return null.
	 */
	private RPCTransaction transaction = null;

	public EntireXAbstractServiceConnection(String[] outputParameters, DynamicLibrary library, boolean reliable, boolean transactional) {
		super(outputParameters, library, reliable);
		this.transactional = transactional;
		// Runs after the base constructor, so the inherited logger is already set when the
		// transaction receives it.
		if (this.transactional)
			transaction = new RPCTransaction(super.logger,this);
	}

	/** Pings the server. */
	abstract String pingServer() throws BrokerException, MetaDataException;

	protected abstract void call(IDataCursor requestCursor, IDataCursor responseCursor, CallParameters callParms,
		DynamicLibrary library, Properties charConverter) throws EntireXException;

	public RPCTransaction getTransaction() {
		return transaction;
	}

	public boolean isTransactional() {
		return transactional;
	}

	protected void beginTransaction() {
	}

	protected void rollbackTransaction() throws BrokerException {
	}

	protected void commitTransaction() throws BrokerException {
	}

	public LocalTransaction getLocalTransaction() {
		if (transactional)
			return transaction;
		else
			return null;
	}

	/** Returns the current encoding. */
	protected abstract String getEncoding();

} // end class EntireXAbstractServiceConnection
