/*
 * Serves a local com.zallador.entirex.aci.BrokerAttachInfo over CORBA. Each accessor reads or
 * writes the matching public field of the wrapped instance directly, so remote setters change that
 * shared object. String results go through Agent.safeReference, turning null into "". asString
 * returns the target's toString, traces when verbose, and wraps any exception in a BrokerException
 * with class 13 and code 650.
 */
package com.zallador.entirex.corba.aci;

class BrokerAttachInfoServant extends _BrokerAttachInfoImplBase {
	private com.zallador.entirex.aci.BrokerAttachInfo target;
	
    public	BrokerAttachInfoServant(com.zallador.entirex.aci.BrokerAttachInfo inst) {
		target = inst;
	}
	
	public com.zallador.entirex.aci.BrokerAttachInfo This() {
		return target;
	}

	public int replicates() {
		return target.replicates;
	}

	public void replicates(int value) {
		target.replicates = value;
	}

	public int activeConversations() {
		return target.activeConversations;
	}

	public void activeConversations(int value) {
		target.activeConversations = value;
	}

	public int pendingConversations() {
		return target.pendingConversations;
	}

	public void pendingConversations(int value) {
		target.pendingConversations = value;
	}

	public int missingServers() {
		return target.missingServers;
	}

	public void missingServers(int value) {
		target.missingServers = value;
	}

	public String serverAddress() {
		return Agent.safeReference(target.serverAddress);
	}

	public void serverAddress(String value) {
		target.serverAddress = value;
	}

	public String asString() throws com.zallador.entirex.corba.aci.BrokerException {
		String result;
		try {
			if (Agent.verbose()) Agent.trace("java.lang.Object.asString");
			
			result = target.toString();
			
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1,"result",result);
			}
			return Agent.safeReference(result);
		
		} catch (Exception e) {
			if (Agent.verbose()) Agent.trace("Exception caught:" + e);
			throw new com.zallador.entirex.corba.aci.BrokerException(13,650,e.toString());
		}
 	}

    /**
     * True only when the servant was built with null; the field accessors would then throw
     * NullPointerException, which only asString catches.
     */
    public boolean isNull() {
		return (This()==null);
    }

}
