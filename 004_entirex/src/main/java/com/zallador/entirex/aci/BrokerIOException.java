/*
 * An IOException that carries a broker error code and its parameters, so a broker error can pass
 * through IO paths and be read back with getError and getParams. The message text is built on
 * demand from BrokerException for that code.
 */
package com.zallador.entirex.aci;

import java.io.IOException;

final class BrokerIOException extends IOException {
  private static final long serialVersionUID = 1L;
  private String[] params;
  private String   err;

  BrokerIOException(String err, String[] params) {
    this.err = err;
    this.params = params;
  }

  /**
   * Copies the code string and parameters out of an existing BrokerException.
   */
  BrokerIOException(BrokerException e) {
    this.err = e.getErrorCodeString();
    this.params = e.getParams();
  }

  String[] getParams() {
    return params;
  }
  String getError() {
    return err;
  }

  // The message text is obtained from the BrokerException raised for the stored error code.
  public String getMessage () {
    try {
      BrokerException.error(err, params);
    } catch (BrokerException t) {
      return t.getMessage();
    }
    // Reached only if BrokerException.error returns without throwing, leaving no message.
    return null;
  }

  public String toString() {
    // Gives the message alone, without the class name Throwable would add, so it can be null.
    return getMessage ();
  }
}
