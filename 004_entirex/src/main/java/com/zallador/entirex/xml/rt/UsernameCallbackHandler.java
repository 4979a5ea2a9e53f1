package com.zallador.entirex.xml.rt;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands the password of a WS-Security username token to the security module that asks for it.
 */
public class UsernameCallbackHandler implements CallbackHandler {

	private String utPassword = null;

	public UsernameCallbackHandler() {
	}

	public void setUTPassword(String password) {
		utPassword = password;
	}

	@Override
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(utPassword == null ? null : utPassword.toCharArray());
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
