/*
 * Holds the run-time state of one connection that makes calls through an XMLRPCService: its owning
 * pool, session ID, last access time, status and flags for reliable, conversational and timed-out
 * calls. Status moves between inactive, active and released under the object's lock.
 * validateProperties creates the service descriptor on first use before loading properties into
 * it.
 */
package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * This class represents a connection to XMLRuntime available for run-time usage.
 */
class XMLRuntimeConnection implements IInitParameters {
	/**
	 * -1 marks a connection not accessed since creation or reset; updateAccessTime replaces it
	 * with wall-clock milliseconds.
	 */
	static final int LASTACCESS_INIT = -1;
	static final int STATUS_INACTIVE = 0;
	static final int STATUS_ACTIVE = 1;
	static final int STATUS_RELEASED = 2;

	long lastAccess = LASTACCESS_INIT;
	XMLRuntimeConnectionPool connectionPool = null;
	XMLRPCService xmlRpcService = null;
	int status = STATUS_INACTIVE;

	XMLRPCService getRpcService() {
		return xmlRpcService;
	}

	void reset() {
		this.sessionID = null;
		lastAccess = LASTACCESS_INIT;
		// Only an active connection drops back to inactive, so a released one stays released after
		// reset; the lock keeps this read-then-write atomic against changeStatus.
		synchronized (this) {
			if (status == STATUS_ACTIVE) {
				status = STATUS_INACTIVE;
			}
		}
		setConversationalCall(false);
		setReliableRPC(false);
		xmlRpcService.reset();
	}

	long getLastAccessTime() {
		return lastAccess;
	}

	void setLastAccessTime(long accessTime) {
		lastAccess = accessTime;
	}

	void updateAccessTime() {
		lastAccess = System.currentTimeMillis();
	}

	int validateProperties(Properties props) throws XMLException {
		// The descriptor is stored on the service, so later calls reuse it instead of creating
		// another.
		EXXServiceDescriptor localEsd = xmlRpcService.getExxServiceDescriptor();
		if (localEsd == null) {
			localEsd = new EXXServiceDescriptor();
			xmlRpcService.setExxServiceDescriptor(localEsd);
		}

		int count = localEsd.setValues(props, true);

		return count;
	}

	/**
	 * Returns true only when the old status was neither active nor released; for example, an
	 * active connection asked to become released returns false and stays active.
	 */
	synchronized boolean changeStatus(int newStatus) {
		boolean isChanged = false;

		synchronized (this) {
			// an active or released connection keeps its status
		    if ((status != STATUS_ACTIVE) && (status != STATUS_RELEASED)) {
			    status = newStatus;
			    isChanged = true;
		    }
	    }

		return isChanged;
	}

	private String sessionID = null;

	String getSessionID() {
		return sessionID;
	}

	void setSessionID(String sessionId) {
		sessionID = sessionId;
	}

	XMLRuntimeConnectionPool getConnectionPool() {
		return connectionPool;
	}

	void setConnectionPool(XMLRuntimeConnectionPool pool) {
		connectionPool = pool;
	}

	private boolean reliableRPC = false; 
	private boolean conversationalCall = false;
    private boolean timedOut = false;

	boolean isReliableRPC() {
		return reliableRPC;
	}

	void setReliableRPC(boolean reliable) {
		reliableRPC = reliable;
	}

	boolean isConversationalCall() {
		return conversationalCall;
	}

	void setConversationalCall(boolean conversational) {
		conversationalCall = conversational;
	}

    boolean isTimedOut() {
        return timedOut;
    }

    /**
     * reset does not clear this flag, so it survives a reset.
     */
    void setTimedOut(boolean timeout) {
        timedOut = timeout;
    }

	void setRpcService(XMLRPCService service) {
		xmlRpcService = service;
	}
}
