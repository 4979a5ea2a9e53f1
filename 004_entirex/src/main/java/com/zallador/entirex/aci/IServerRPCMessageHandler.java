package com.zallador.entirex.aci;

/**
 * Handler for incoming RPC messages.
 */
public interface IServerRPCMessageHandler {

  /**
   * Process a reliable request.
   */
  void processReliableMessage(RPCMessage request) throws Exception;

   
  /**
   * Process an incoming RPC request, returning a suitable response.
   * 
   * @return The reply message.
   */
  RPCMessage processMessage(RPCMessage request) throws Exception;

  
  /**
   * Process a conversational request.
   * 
   * @return The reply message.
   */
  RPCMessage processConversational(RPCMessage request) throws Exception;
}
