/*
 * Checked exception that carries only a message text.
 */
package com.zallador.entirex.brokerlog;

public class ProcessingException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessingException(String msg) {
        super(msg);
    }

 //class ProcessingException
}
