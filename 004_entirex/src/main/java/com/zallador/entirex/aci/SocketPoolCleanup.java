/*
 * A single daemon thread periodically calls cleanupSockets on every registered SocketPool.
 * getInstance creates the thread lazily and starts it through the broker's thread runner. add
 * registers pools and may shorten the sleep interval. run repeats sleep-then-clean until it is
 * interrupted.
 */
package com.zallador.entirex.aci;

import java.util.concurrent.ConcurrentLinkedQueue;

class SocketPoolCleanup extends Thread {

  /**
   * Synchronized so that concurrent first calls create and start only one thread.
   */
  static synchronized SocketPoolCleanup getInstance() throws Exception {
    if (instance != null)
      return instance;
    instance = new SocketPoolCleanup();
    instance.setDaemon(true);
    instance.setPriority(3);
    instance.setName("EntireX-Socket-Pool");
    Broker.getThreadRunner().startThread(instance);
    return instance;
  }

  private static final int DEFAULT_DELAY = 150000;
  private static SocketPoolCleanup instance;

  private ConcurrentLinkedQueue<SocketPool> queue = new ConcurrentLinkedQueue<SocketPool>();

  private long delay = DEFAULT_DELAY;

  void add(SocketPool s, long waitTime) {
    // The delay becomes half of the smallest waitTime seen, starting from 150000 ms. For example,
    // a waitTime of 60000 sets it to 30000, and a later waitTime of 400000 leaves it unchanged.
    if (waitTime / 2 < delay)
      delay = waitTime / 2;
    Dump.log(s + " added to socket pool");
    queue.add(s);
  }

  @Override
  public void run() {
    Dump.log("Socket Cleanup thread started");
    boolean loop = true;
    while (loop) {
      try {
        sleep(delay);
        // The concurrent queue lets pools be added while a cleanup pass is iterating over it.
        for (SocketPool s : queue) {
          s.cleanupSockets();
        }
        // The loop also ends when the interrupt flag is found set after a cleanup pass.
        if (this.isInterrupted()) {
          loop = false;
        }
      }
      catch (InterruptedException e) {
        loop = false;
        Dump.log("Socket Cleanup thread interrupted.");
      }
    }

    Dump.log("Socket Cleanup thread stopped.");

  }
}
