package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

/**
 * <p>Interface to be implemented by server classes that need direct
 * callbacks for server messages.</p>
 */
public interface IServerCall {

  /**
   * Called on a non-conversational server call.
   *
   * @param bd The message which contains the request.
   * @param bc The {@link ByteConstants} instance used for this server.
   * @throws BrokerException The Broker exception class.
   */
  public abstract void doNonConversation (BrokerMessage bd, ByteConstants bc) throws BrokerException;




  /**
   * Called on a conversational server call.
   *
   * @param bd The message which contains the request.
   * @param bc The {@link ByteConstants} instance used for this server.
   * @throws BrokerException The Broker exception class.
   */
  public abstract void doConversation (BrokerMessage bd, ByteConstants bc) throws BrokerException;


  /**
   * Called on a unit of work server call.
   *
   * @param bd The message which contains the request.
   * @param bc The {@link ByteConstants} instance used for this server.
   * @throws BrokerException The Broker exception class.
   */
  public abstract void doUOW (BrokerMessage bd, ByteConstants bc) throws BrokerException;


  /**
   * Returns <b>true</b> if the current server call connects to a RPC server.
   *
   * @return  <b>true</b>  if the server call connects to a RPC server.
   */
  public boolean isRPCServer();

}
