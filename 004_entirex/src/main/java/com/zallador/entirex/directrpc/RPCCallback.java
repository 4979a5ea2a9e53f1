package com.zallador.entirex.directrpc;

/**
 * Callback interface for DirectServer users.
 * It provides a way for the plugin user to handle Ping and Inquire received from broker via broker protocol tunneling.
 */
public interface RPCCallback {
  /**
   * Notification to the implementer such that user specific actions can be
   * performed depending on the Ping or Inquire result.
   * 
   * @param ping
   *            Instance of Message which is received by the plugin.<br>
   *            Note that the message can be either a Ping or Inquire request.
   * 
   * @return
   *         Plugin can decide if the server needs to be restarted - by returning 'true'.
   */
  public boolean isPingOrInquire(Message ping);
}
