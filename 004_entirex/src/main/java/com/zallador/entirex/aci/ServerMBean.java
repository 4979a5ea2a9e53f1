package com.zallador.entirex.aci;

/**
 * It contains the interface that is visible for a JMX management console.
 */
public interface ServerMBean {


  /**
   * Sets the trace level to <i>traceLevel</i>.
   * 
   * @param traceLevel
   *          the new trace level.
   * @see #getTraceLevel()
   */
  public void setTraceLevel(int traceLevel);


  /**
   * @return The current trace level
   */
  public int getTraceLevel();


  /**
   * Stops the server immediately. Stops also all worker threads.
   *
   */
  void stop();


  /**
   * @return The configured minimum number of workers.
   */
  public int getMinServers();


  /**
   * @return The configured maximum number of workers.
   */
  public int getMaxServers();


  /**
   * @return The current number of workers.
   */
  public int getNumberWorkers();


  /**
   * @return The current number of busy workers.
   */
  public int getNumberBusyWorkers();


  /**
   * @return The highest number of workers since start.
   */
  public int getWorkersHighWatermark();
    
} // ServerMBean
