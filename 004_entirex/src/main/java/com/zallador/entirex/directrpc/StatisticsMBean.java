package com.zallador.entirex.directrpc;

/**
 * MBean interface for DirectRPC statistics.
 */
public interface StatisticsMBean {
  /**
   * Get Active Conversations value.
   *
   * @return Active Conversations value
   */
  long getActiveConversations();
  
  /**
   * Get Maximum Conversations value.
   *
   * @return Maximum Conversations value
   */
  long getMaxConversations();
  
  /**
   * Get Total Conversations value.
   *
   * @return Total Conversations value
   */
  long getTotalConversations();
  
  /**
   * Get Active Requests value.
   *
   * @return Active Requests value
   */
  long getActiveRequests();

  /**
   * Get Max Requests value.
   *
   * @return Max Requests value
   */
  long getMaxRequests();
 
  /**
   * Get Total Requests value.
   *
   * @return Total Requests value
   */
  long getTotalRequests();

  /**
   * Get Number Of Calls value.
   *
   * @return Number Of Calls value
   */
  long getNumberCalls();

  /**
   * Get Active Plain Socket Transports value.
   *
   * @return Active Plain Socket Transports value
   */
  long getActivePlainSocketTransportSessions();

  /**
   * Get Max Plain Socket Transports value.
   *
   * @return Max Plain Socket Transports value
   */
  long getMaxPlainSocketTransportSessions();

  /**
   * Get Total Number Plain Socket Transports value.
   *
   * @return Total Number Plain Socket Transports value
   */
  long getTotalPlainSocketTransportSessions();

  /**
   * Get Active Secure Socket Transports value.
   *
   * @return Active Secure Socket Transports value
   */
  long getActiveSecureSocketTransportSessions();

  /**
   * Get Max Secure Socket Sessions value.
   *
   * @return Max Secure Socket Sessions value
   */
  long getMaxSecureSocketTransportSessions();

  /**
   * Get Total Number Secure Socket Sessions value.
   *
   * @return Total Number Secure Socket Sessions value
   */
  long getTotalSecureSocketTransportSessions();

  /**
   * Get Active Direct Sessions value.
   *
   * @return Active Direct Sessions value
   */
  long getActiveDirectTransportSessions();

  /**
   * Get Max Direct Sessions value.
   *
   * @return Max Direct Sessions value
   */
  long getMaxDirectTransportSessions();

  /**
   * Get Total Number Direct Sessions value.
   *
   * @return Total Number Direct Sessions value
   */
  long getTotalDirectTransportSessions();

  /**
   * Get Active Servers value.
   *
   * @return Active Servers value
   */
  long getActiveServers();
  
  /**
   * Get Max Servers value.
   *
   * @return Max Servers value
   */
  long getMaxServers();
  
  /**
   * Get Total Servers value.
   *
   * @return Total Servers value
   */
  long getTotalServers();

  /**
   * Get Active Logging Queue Entries.
   * 
   * @return Active Logging Queue Entries
   */
  int getActiveLoggingQueueEntries();

  /**
   * Reset statistics. This sets all statistics to the value "0", 
   * except for the active direct connections which are moved over to total and max.
   */
  void resetStatistics();
}
