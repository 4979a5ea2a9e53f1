package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.wm.adk.log.ARTLogger;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * Local transaction of a transactional service connection. The connection marks the transaction
 * running when a call is made inside it; commit and rollback reach the connection only then, and
 * end the transaction either way.
 */
public class RPCTransaction implements LocalTransaction {

	enum TransactionState {
		NO_TRANSACTION, TRANSACTION_RUNNING
	}

	private final ARTLogger logger;
	private final EntireXAbstractServiceConnection connection;
	private TransactionState state = TransactionState.NO_TRANSACTION;

	RPCTransaction(ARTLogger logger, EntireXAbstractServiceConnection connection) {
		this.logger = logger;
		this.connection = connection;
	}

	void setTransactionState(TransactionState state) {
		this.state = state;
	}

	TransactionState getTransactionState() {
		return state;
	}

	public void begin() throws ResourceException {
		logger.logDebugPlus(5, 600, connection.id);
		connection.beginTransaction();
	}

	public void commit() throws ResourceException {
		logger.logDebugPlus(5, 601, connection.id);
		try {
			if (state == TransactionState.TRANSACTION_RUNNING) {
				connection.commitTransaction();
			}
		} catch (BrokerException | IllegalStateException e) { // IllegalStateException: a reliable unit of work with nothing sent
			throw error(e);
		} finally {
			state = TransactionState.NO_TRANSACTION;
		}
	}

	public void rollback() throws ResourceException {
		logger.logDebugPlus(5, 602, connection.id);
		try {
			if (state == TransactionState.TRANSACTION_RUNNING) {
				connection.rollbackTransaction();
			}
		} catch (BrokerException | IllegalStateException e) {
			throw error(e);
		} finally {
			state = TransactionState.NO_TRANSACTION;
		}
	}

	private ResourceException error(Exception e) {
		String[] args = new String[] { connection.id, EntireXException.createExceptionText(e) };
		logger.logError(603, args);
		ResourceException re = EntireXAdapter.getInstance().createAdapterException(603, args);
		re.initCause(e);
		return re;
	}
}
