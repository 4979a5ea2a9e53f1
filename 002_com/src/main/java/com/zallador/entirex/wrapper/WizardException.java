/*
 * Package-private checked exception that carries only a message text.
 */
package com.zallador.entirex.wrapper;

class WizardException extends Exception {

	public WizardException(String text) {
		super(text);
	}

}
