/*
 * Exposes a local com.zallador.entirex.aci.BrokerSecurity object as a CORBA servant. Each remote
 * call traces its name, and some of its inputs, when Agent.verbose() is on, then forwards to the
 * wrapped object. Any exception is turned into this package's BrokerException with class 13, code
 * 650 and the original exception's text. BrokerServant.setSecurity unwraps instances of this class
 * through This(), so security objects given to a broker servant must be of this type.
 */
package com.zallador.entirex.corba.aci;

class BrokerSecurityServant extends _BrokerSecurityImplBase {

	/**
	 * Wrapped object that every call forwards to; it is set once by the constructor and may be
	 * null, which isNull reports.
	 */
	private com.zallador.entirex.aci.BrokerSecurity _this;

	public BrokerSecurityServant(com.zallador.entirex.aci.BrokerSecurity brokerSecurity) {
		_this = brokerSecurity;
	}

	/**
	 * BrokerServant.setSecurity calls this to pull the local object back out of a servant it
	 * receives.
	 */
	public com.zallador.entirex.aci.BrokerSecurity This() {
		return _this;
	}

	public void decryptData(byte[] str_buffer_inout) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.decryptData");
				Agent.trace(1, "buffer", str_buffer_inout);
			}
			// The caller's array is handed over as is, so the delegate works on that same buffer;
			// the trace above shows its contents before the call.
			This().decryptData(str_buffer_inout);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			// Every failure leaves with the same class and code, including the
			// NullPointerException raised when the wrapped object is null, so the original
			// exception type survives only in the message text.
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public void encryptData(byte[] str_buffer_inout) throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.encryptData");
				Agent.trace(1, "buffer", str_buffer_inout);
			}
			This().encryptData(str_buffer_inout);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public byte[] getNewpassword() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.getNewpassword");
			}
			byte[] result = This().getNewpassword();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				// passwords are masked in the trace
				Agent.trace(1, "result", "********");
			}
			// As in every getter of this class, the result passes through Agent.safeReference
			// before it goes back to the CORBA caller.
			return Agent.safeReference(result);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}

	public byte[] getPassword() throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.getPassword");
			}
			byte[] result = This().getPassword();
			if (Agent.verbose()) {
				Agent.trace("Returning");
				// passwords are masked in the trace
				Agent.trace(1, "result", "********");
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
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.getSecurityToken");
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

	/**
	 * True when the servant wraps no object; every other method then fails with the generic class
	 * 13, code 650 error.
	 */
	public boolean isNull() {
		return This() == null;
	}

	public void prepareLogon(String str_userid, byte[] str_password, byte[] str_newpassword, byte[] str_security_token)
		throws BrokerException {
		try {
			if (Agent.verbose()) {
				Agent.trace("com.zallador.entirex.corba.aci.BrokerSecurity.prepareLogon");
				Agent.trace(1, "str", str_userid);
				// passwords and the security token are masked in the trace
				Agent.trace(1, "buffer", "********");
				Agent.trace(1, "buffer1", "********");
				Agent.trace(1, "buffer2", "********");
			}
			This().prepareLogon(str_userid, str_password, str_newpassword, str_security_token);
		} catch (Exception e) {
			if (Agent.verbose())
				Agent.trace("Exception caught:" + e);
			throw new BrokerException(13, 650, e.toString());
		}
	}
}
