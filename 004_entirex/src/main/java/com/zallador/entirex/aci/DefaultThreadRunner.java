package com.zallador.entirex.aci;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts threads directly and remembers them, so stopThreads() can end them.
 */
public class DefaultThreadRunner implements ThreadRunner {

  private final boolean daemon;
  private final List<Thread> threads = new ArrayList<Thread>();

  /**
   * @param daemon true starts every thread as a daemon thread; false keeps the thread's own setting
   */
  public DefaultThreadRunner(boolean daemon) {
    this.daemon = daemon;
  }

  public synchronized void startThread(Thread thread) {
    if (daemon) {
      thread.setDaemon(true);
    }
    threads.add(thread);
    thread.start();
  }

  /**
   * Interrupts every thread started here that is still running.
   */
  public synchronized void stopThreads() {
    for (Thread thread : threads) {
      if (thread.isAlive()) {
        thread.interrupt();
      }
    }
    threads.clear();
  }
}
