package com.zallador.entirex.directrpc;

/**
 * Interface for elements of the TimeoutManager.
 */
interface TimeoutElement {
  /**
   * Get expires value (in milliseconds).
   *  
   * @return expires value (in milliseconds)
   */
  public long getExpires();

  /** Called when the element has expired. */
  public void timeout();
}
