package com.zallador.entirex.aci;

/**
 * Implemented by the server specific class.
 */
public interface ServerImplementation {

  /**
   * Initializes the server implementation.
   * An {@link java.lang.Exception} has to be thrown if {@link #init()} fails.
   */
  void init() throws Exception;


  /**
   * Shuts the server implementation down. You have to close sockets and finish threads and free memory.
   * An {@link java.lang.Exception} has to be thrown if {@link #shutdown()} fails.
   *
   */
  void shutdown() throws Exception;


  /**
   * Finishes the current work.
   * <br><br>You can for instance log statistics of the actual workload here.
   */
  void finish() throws Exception;


  /**
   * Closes the conversation in the server implementation.
   * If parameter <i>force</i> is <i>false</i> it is the normal close of the conversation.
   * <br><br>If parameter <i>force</i> is <i>true</i> the close is caused by an error.
   */
  void closeConversation(boolean force);

} // ServerImplementation
