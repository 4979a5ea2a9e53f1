package com.zallador.entirex.cics;

/**
 * Signals an error response from CICS, identified by its abend code.
 */
public class CicsException extends Exception {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 6222285400905717138L;

  /**
   * Constructor.
   * @param abendCode Abend code returned by CICS.
   */
  public CicsException(String abendCode) {
    // The abend code is kept only in the message text; a null code reads as "null".
    super("CICS response with error " + abendCode);
  }
}
