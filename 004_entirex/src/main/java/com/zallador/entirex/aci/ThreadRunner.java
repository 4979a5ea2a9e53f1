package com.zallador.entirex.aci;

/**
 * Starts the background threads of the Broker classes, so a host program can control them.
 */
public interface ThreadRunner {

  /**
   * Starts the thread.
   */
  void startThread(Thread thread) throws Exception;
}
