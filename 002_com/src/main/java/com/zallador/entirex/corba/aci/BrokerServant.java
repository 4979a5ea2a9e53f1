/*
 * Exposes a local com.zallador.entirex.aci.Broker as a CORBA servant. Each method traces its name
 * when Agent.verbose() is on, and for some methods also its arguments and result, then calls the
 * matching method of the wrapped broker. String and byte[] results pass through
 * Agent.safeReference. The logon and logoff variants rethrow the wrapped broker's own
 * BrokerException with its error class and code; all other failures, in every method, become class
 * 13, code 650 with the exception's text. setSecurity accepts only BrokerSecurityServant
 * instances, because it unwraps them to their local object.
 */
package com.zallador.entirex.corba.aci;

class BrokerServant extends _BrokerImplBase {

	/**
	 * Wrapped broker. Null is allowed and reported by isNull; any other call then fails with class
	 * 13, code 650.
	 */
	private com.zallador.entirex.aci.Broker _this;

	public BrokerServant(com.zallador.entirex.aci.Broker broker) {
		_this = broker;
	}

	public com.zallador.entirex.aci.Broker This() {
		return _this;
	}

	public String asString() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.asString");
			}
			// The IDL operation asString maps to the wrapped broker's toString.
			String result = This().toString();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void disconnect() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.disconnect");
			}
			This().disconnect();
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public String getBrokerID() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.getBrokerID");
			}
			String result = This().getBrokerID();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public String getConnInfo() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.getConnInfo");
			}
			String result = This().getConnInfo();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public byte[] getSecurityToken() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.getSecurityToken");
			}
			byte[] result = This().getSecurityToken();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public String getToken() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.getToken");
			}
			String result = This().getToken();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public String getUserID() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.getUserID");
			}
			String result = This().getUserID();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				Agent.trace(1, "result", result);
			}
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public boolean isNull() {
		return This() == null;
	}

	public void logoff() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.logoff");
			}
			// The catch of the aci BrokerException must stay before the catch of Exception, or the
			// compiler rejects it as unreachable. That order is also what keeps the broker's own
			// error class and code instead of collapsing them to 13 and 650.
			This().logoff();
		} catch (com.zallador.entirex.aci.BrokerException e) {
			if (Agent.verbose())
				Agent.trace("BrokerException caught:" + e);
			throw new BrokerException(e.getErrorClass(), e.getErrorCode(), e.toString());
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void logon() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.logon");
			}
			This().logon();
		} catch (com.zallador.entirex.aci.BrokerException e) {
			if (Agent.verbose())
				Agent.trace("BrokerException caught:" + e);
			throw new BrokerException(e.getErrorClass(), e.getErrorCode(), e.toString());
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void logonByNewPassword(String newpassword, String userid) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.logonByNewPassword");
			}
			// Both strings go to the two-argument logon in the order they arrive, new password
			// first and user ID second; neither is traced.
			This().logon(newpassword, userid);
		} catch (com.zallador.entirex.aci.BrokerException e) {
			if (Agent.verbose())
				Agent.trace("BrokerException caught:" + e);
			throw new BrokerException(e.getErrorClass(), e.getErrorCode(), e.toString());
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void logonByPassword(String str) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.logonByPassword");
			}
			// Maps to the single-argument logon with the password string, which, like the
			// two-argument form, is not written to the trace.
			This().logon(str);
		} catch (com.zallador.entirex.aci.BrokerException e) {
			if (Agent.verbose())
				Agent.trace("BrokerException caught:" + e);
			throw new BrokerException(e.getErrorClass(), e.getErrorCode(), e.toString());
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void reconnect(String str_userid) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.reconnect");
				Agent.trace(1, "userId", str_userid);
			}
			// Unlike the logon methods, reconnect has no separate catch, so a broker error loses
			// its own class and code and surfaces as 13, 650.
			This().reconnect(str_userid);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void reconnectByToken(String str_userid, String str_token) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.reconnectByToken");
				Agent.trace(1, "userId", str_userid);
				Agent.trace(1, "token", str_token);
			}
			// The IDL name reconnectByToken maps to the two-argument overload of reconnect, user
			// ID first and token second.
			This().reconnect(str_userid, str_token);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void setSecurity(BrokerSecurity obj_brokerSecurity, boolean bool) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.setSecurity");
				// This cast runs only when tracing, but the same cast in the forwarding call below
				// always runs. A stub or any other BrokerSecurity implementation therefore raises
				// ClassCastException, which is reported as class 13, code 650. A null argument
				// passes the cast and fails inside This() with a NullPointerException, which is
				// reported the same way.
				Agent.trace(1, "security", String.valueOf(((BrokerSecurityServant) obj_brokerSecurity).This()));
				Agent.trace(1, "doEncrypt", String.valueOf(bool));
			}
			// The broker receives the unwrapped aci object, not the servant itself, and bool is
			// passed through as the doEncrypt flag shown in the trace.
			This().setSecurity(((BrokerSecurityServant) obj_brokerSecurity).This(), bool);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void setSecurityToken(byte[] str_buffer) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.Broker.setSecurityToken");
				Agent.trace(1, "token", str_buffer);
			}
			// The array goes to the broker as received, after it is traced in full when verbose.
			This().setSecurityToken(str_buffer);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}
}
