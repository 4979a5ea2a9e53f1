package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The timeout manager will regularly scan through a list
 * of TimeoutElements and execute those elements whose expires
 * time has expired.
 */
public class TimeoutManager implements Runnable {
  /** Internal storage queue with all TimeoutElement's. */
  private final ConcurrentLinkedQueue<TimeoutElement> queue = new ConcurrentLinkedQueue<>();

  /** Last time the TimeoutManager has run. */
  private long lastRun;

  /** The minimum delta in ms since the last run. */
  private final long minimumDeltaMilliSeconds;

  /** Message logger. */
  private final Logger logger;

  /**
   * Constructor for TimeoutManager using Logger.
   * @param config The Configuration which provides TimeoutManagerDeltaSeconds
   * @param logger The Logger
   */
  public TimeoutManager(Configuration config, Logger logger) {
    // Integer division halves first: a delta of 5 seconds gives 5 / 2 * 1000 = 2000 ms, and 1
    // second gives 0, which lets every run proceed.
    this.minimumDeltaMilliSeconds = config.getTimeoutManagerDeltaSeconds() / 2L * 1000L;
    this.logger = logger;
  }

  /**
   * Clean the TimeoutManager queue.
   */
  void reset() {
    queue.clear();
    // A lastRun of 0 makes the next run() pass the minimum-delta check at once.
    lastRun = 0L;
  }

  /**
   * Add a TimeoutElement to the ConcurrentLinkedQueue.
   * 
   * @param q TimeoutElement
   */
  public void addTimeoutItem(TimeoutElement q) {
      queue.add(q);
  }

  /**
   * Remove a TimeoutElement from the ConcurrentLinkedQueue.
   * 
   * @param q TimeoutElement
   */
  public void removeTimeoutItem(TimeoutElement q) {
      queue.remove(q);
  }

  /**
   * Run the TimeoutManager scanning through the elements whose
   * expires time has expired.
   */
  @Override
  public void run() {
      long currentTime = System.currentTimeMillis();
      // Calls that come sooner than the minimum delta after the last scan return without doing
      // anything.
      if (currentTime - lastRun < minimumDeltaMilliSeconds) {
        return;
      }
      lastRun = currentTime;
      // The ConcurrentLinkedQueue iterator tolerates removal during the loop and items added by
      // other threads meanwhile.
      for (TimeoutElement q : queue) {
        if (q.getExpires() <= currentTime) {
          // The element is removed before timeout() is called, so it fires once even if the
          // callback throws or adds it back.
          queue.remove(q);
          try {
            q.timeout();
          } catch (RuntimeException e) {
            logger.printStackTraceFatal(e);
            logger.logFatal("TimeoutManager processing of " + q + " failed");
          }
        }
      }
  }
}
