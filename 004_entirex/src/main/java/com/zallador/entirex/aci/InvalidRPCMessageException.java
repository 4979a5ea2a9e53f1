package com.zallador.entirex.aci;

/**
 * Exception to be thrown when a request can not be interpreted as a valid
 * RPC message.
 */
public class InvalidRPCMessageException extends RPCMessageException {

  /**
   * This is a fixed serial version for serialization compatibility.
   */
  private static final long serialVersionUID = 1L;

  public InvalidRPCMessageException(int protocolError, String message) {
    super(protocolError, message);
  }

}
