package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.logger.LoggerImplementation;

import java.util.Arrays;
import java.util.concurrent.atomic.LongAdder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Statistics for DirectRPC.
 */
public class Statistics implements StatisticsMBean {
  /** Number active conversations. */
  private long activeConversations;
  /** Maximum number active conversations. */
  private long maxConversations;
  /** Total number conversations. */
  private long totalConversations;

  /** Number active RPC requests. */
  private long activeRequests;
  /** Maximum number active RPC requests. */
  private long maxRequests;
  /** Total number RPC requests. */
  private long totalRequests;
  /** Lock to increment and decrement RPC requests. */
  private final Lock requestLock = new ReentrantLock();

  /** Total number plain socket connections. */
  private long totalPlainSocketTransportSessions;
  /** Maximum plain socket connections. */
  private long maxPlainSocketTransportSessions;
  /** Number active plain socket connections. */
  private long activePlainSocketTransportSessions;
  
  /** Total number secure socket connections. */
  private long totalSecureSocketTransportSessions;
  /** Maximum secure socket connections. */
  private long maxSecureSocketTransportSessions;
  /** Number active secure socket connections. */
  private long activeSecureSocketTransportSessions;

  /** Total number direct connections. */
  private long totalDirectTransportSessions;
  /** Maximum direct connections. */
  private long maxDirectTransportSessions;
  /** Number active direct connections. */
  private long activeDirectTransportSessions;

  /** Number active servers. */
  private long activeServers;
  /** Maximum active servers. */
  private long maxServers;
  /** Total number servers. */
  private long totalServers;

  /** Number active participants. */
  private long activeParticipants;
  /** Maximum active participants. */
  private long maxParticipants;
  /** Total number participants. */
  private long totalParticipants;

  /** Number of calls. */
  private LongAdder numberCalls = new LongAdder();

  /** Lock to increment and decrement transports. */
  private final Lock transportLock = new ReentrantLock();

  /** Logger. */
  private final LoggerImplementation logger;
  
  private final boolean showParticipants;
  
  /**
   * Constructor requiring boolean indicating if participant stats should be included.
   * 
   * @param logger1 logger
   * @param showParticipants1 show participant statistics
   */
  public Statistics(LoggerImplementation logger1, boolean showParticipants1) {
    this.logger = logger1;
    this.showParticipants = showParticipants1;
  }

  /**
   * Return detail statistics.
   * 
   * @return detail statistics
   */
  public String[][] getDirectRPCStatistics() {
    // Rows are fixed in order: label, active, maximum, total. Calls has no active or maximum, so
    // those columns hold "-".
    String[][] s = new String[][] {
        new String[] { "Servers", Long.toString(activeServers), Long.toString(maxServers),
            Long.toString(totalServers) },
        new String[] { "RPC Requests", Long.toString(activeRequests), Long.toString(maxRequests),
            Long.toString(totalRequests) },
        new String[] { "Socket Connections", Long.toString(activePlainSocketTransportSessions),
            Long.toString(maxPlainSocketTransportSessions), Long.toString(totalPlainSocketTransportSessions) },
        new String[] { "Secure Socket Connections", Long.toString(activeSecureSocketTransportSessions),
            Long.toString(maxSecureSocketTransportSessions), Long.toString(totalSecureSocketTransportSessions) },
        new String[] { "Direct Connections", Long.toString(activeDirectTransportSessions),
            Long.toString(maxDirectTransportSessions), Long.toString(totalDirectTransportSessions) },
        new String[] { "Calls", "-", "-", Long.toString(numberCalls.sum()) },
        new String[] { "Conversations", Long.toString(activeConversations),
            Long.toString(maxConversations), Long.toString(totalConversations) } };
    // The participants row is appended last, only when enabled at construction, so callers see
    // either seven or eight rows.
    if (showParticipants) {
      // Arrays.copyOf pads the new slot with null; the next line fills it before the array is
      // returned.
      s = Arrays.copyOf(s, s.length + 1);
      s[s.length - 1] = new String[] { "Participants", Long.toString(activeParticipants), 
          Long.toString(maxParticipants), Long.toString(totalParticipants) };
    }
    return s;
  }

  /** Increment conversation. */
  public void incrementConversation() {
    // Conversation counters are updated without a lock, unlike requests and transports, so
    // concurrent callers may lose updates.
    totalConversations++;
    activeConversations++;
    // The maximum is a high-water mark: it only rises here and is lowered only by resetStatistics.
    if (activeConversations > maxConversations) {
      maxConversations = activeConversations;
    }
  }

  /** Decrement conversation. */
  public void decrementConversation() {
    activeConversations--;
  }

  /** Increment request. */
  public void incrementRequest() {
    // The lock keeps total, active and the high-water mark consistent with each other when
    // requests start and end on different threads.
    requestLock.lock();
    try {
      totalRequests++;
      activeRequests++;
      if (activeRequests > maxRequests) {
        maxRequests = activeRequests;
      }
    } finally {
      requestLock.unlock();
    }
  }

  /** Decrement request. */
  public void decrementRequest() {
    requestLock.lock();
    try {
    // Nothing stops active from going below zero if decrements outnumber increments, for example
    // after a reset while requests are open.
    activeRequests--;
    } finally {
      requestLock.unlock();
    }
  }

  /** Increment plain socket connection. */
  public void incrementPlainSocketTransportSession() {
    // All three transport kinds share one lock, so plain, secure and direct updates serialize
    // against each other.
    transportLock.lock();
    try {
    totalPlainSocketTransportSessions++;
    activePlainSocketTransportSessions++;
    if (activePlainSocketTransportSessions > maxPlainSocketTransportSessions) {
      maxPlainSocketTransportSessions = activePlainSocketTransportSessions;
    } 
    } finally {
      transportLock.unlock();
    }
  }

  /** Decrement plain socket connections. */
  public void decrementPlainSocketTransportSession(int count) {
    transportLock.lock();
    try {
    // Removes count sessions at once; a count of 0 leaves the value unchanged, and a negative
    // count increases it.
    activePlainSocketTransportSessions -= count;
    } finally {
      transportLock.unlock();
    }
  }

  /** Increment secure socket connection. */
  public void incrementSecureSocketTransportSession() {
    transportLock.lock();
    try {
    totalSecureSocketTransportSessions++;
    activeSecureSocketTransportSessions++;
    if (activeSecureSocketTransportSessions > maxSecureSocketTransportSessions) {
      maxSecureSocketTransportSessions = activeSecureSocketTransportSessions;
    } 
    } finally {
      transportLock.unlock();
    }
  }

  /** Decrement secure socket connections. */
  public void decrementSecureSocketTransportSession(int count) {
    transportLock.lock();
    try {
    activeSecureSocketTransportSessions -= count;
    } finally {
      transportLock.unlock();
    }
  }

  /** Increment direct connection. */
  public void incrementDirectTransportSession() {
    transportLock.lock();
    try {
    totalDirectTransportSessions++;
    activeDirectTransportSessions++;
    if (activeDirectTransportSessions > maxDirectTransportSessions) {
      maxDirectTransportSessions = activeDirectTransportSessions;
    } 
    } finally {
      transportLock.unlock();
    }
  }

  /** Decrement direct connections. */
  public void decrementDirectTransportSession() {
    transportLock.lock();
    try {
    activeDirectTransportSessions--;
    } finally {
      transportLock.unlock();
    }
  }

  /** Increment calls. This is thread safe. */
  public void incrementCalls() {
      // LongAdder needs no lock; sum() later adds up its cells, so a read during increments may
      // miss some in-flight ones.
      numberCalls.increment();
  }

  /** Increment servers. */
  public void incrementServer() {
    // Server counters have no lock here; UserSessionFactory calls this and decrementServer while
    // holding its own write lock.
    totalServers++;
    activeServers++;
    if (activeServers > maxServers) {
      maxServers = activeServers;
    }
  }

  /** Decrement servers. */
  public void decrementServer() {
    activeServers--;
  }

  /** Increment participants. */
  public void incrementParticipants() {
    totalParticipants++;
    activeParticipants++;
    if (activeParticipants > maxParticipants) {
      maxParticipants = activeParticipants;
    }
  }

  /** Decrement participants. */
  public void decrementParticipants() {
    activeParticipants--;
  }
  
  /**
   * Print statistics.
   * 
   * @return statistics (as String[] array the first entry containing title "Statistics")
   */
  public String[] printStatistics() {
    // Row i of the table becomes line i + 1, because line 0 is kept for the title.
    String[][] ss = getDirectRPCStatistics();
    String[] result = new String[ss.length + 1];
    for (int i = 0; i < ss.length; i++) {
      StringBuilder sb = new StringBuilder(500);
      // Every cell, including the label, gets two leading spaces, e.g. {"Calls","-","-","5"}
      // becomes "  Calls  -  -  5".
      for (String s2 : ss[i]) {
        sb.append("  ");
        sb.append(s2);
      }
      result[i + 1] = sb.toString();
    }
    result[0] = "Statistics";
    return result;
  }

  /**
   * Log statistics.
   * 
   * @param logger The Logger object
   */
  public void logStatistics(Logger logger) {
    logger.log(printStatistics());
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveConversations()
   */
  @Override
  public long getActiveConversations() {
    return activeConversations;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxConversations()
   */
  @Override
  public long getMaxConversations() {
    return maxConversations;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getTotalConversations()
   */
  @Override
  public long getTotalConversations() {
    return totalConversations;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveRequests()
   */
  @Override
  public long getActiveRequests() {
    return activeRequests;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxRequests()
   */
  @Override
  public long getMaxRequests() {
    return maxRequests;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getTotalRequests()
   */
  @Override
  public long getTotalRequests() {
    return totalRequests;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveLoggingQueueEntries()
   */
  @Override
  public int getActiveLoggingQueueEntries() {
      // Reads the live queue size from the logger's writer; resetStatistics does not affect it.
      return logger.getLogwriter().getActiveLoggingQueueEntries();
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#resetStatistics()
   */
  @Override
  public void resetStatistics() {
    // Fields are reset one by one with no lock held, so a concurrent increment can land between
    // these writes.
    activeServers       =    0L;
    maxServers          =    0L;
    totalServers        =    0L;

    activeConversations =    0L;
    maxConversations    =    0L;
    totalConversations  =    0L;

    activeRequests      =    0L;
    maxRequests         =    0L;
    totalRequests       =    0L;
    
    totalPlainSocketTransportSessions  =    0L;
    maxPlainSocketTransportSessions    =    0L;
    activePlainSocketTransportSessions =    0L;

    totalSecureSocketTransportSessions  =    0L;
    maxSecureSocketTransportSessions    =    0L;
    activeSecureSocketTransportSessions =    0L;

    activeParticipants    =    0L;
    maxParticipants       =    0L;
    totalParticipants     =    0L;
    
    // Open direct sessions still exist, so total and maximum restart from the current active count
    // and later decrements stay balanced; active itself is not cleared.
    totalDirectTransportSessions = activeDirectTransportSessions;
    maxDirectTransportSessions   = activeDirectTransportSessions;

    // A new LongAdder replaces the old one, so increments still in flight on the old instance are
    // dropped.
    numberCalls  = new LongAdder();
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveServers()
   */
  @Override
  public long getActiveServers() {
    return activeServers;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActivePlainSocketTransportSessions()
   */
  @Override
  public long getActivePlainSocketTransportSessions() {
    return activePlainSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveSecureSocketTransportSessions()
   */
  @Override
  public long getActiveSecureSocketTransportSessions() {
    return activeSecureSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getActiveDirectTransportSessions()
   */
  @Override
  public long getActiveDirectTransportSessions() {
    return activeDirectTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxServers()
   */
  @Override
  public long getMaxServers() {
    return maxServers;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxPlainSocketTransportSessions()
   */
  @Override
  public long getMaxPlainSocketTransportSessions() {
    return maxPlainSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxSecureSocketTransportSessions()
   */
  @Override
  public long getMaxSecureSocketTransportSessions() {
    return maxSecureSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getMaxDirectTransportSessions()
   */
  @Override
  public long getMaxDirectTransportSessions() {
    return maxDirectTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getTotalPlainSocketTransportSessions()
   */
  @Override
  public long getTotalPlainSocketTransportSessions() {
    return totalPlainSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getTotalSecureSocketTransportSessions()
   */
  @Override
  public long getTotalSecureSocketTransportSessions() {
    return totalSecureSocketTransportSessions;
  }

  /* (non-Javadoc)
   * @see com.zallador.entirex.directrpc.StatisticsMBean#getTotalDirectTransportSessions()
   */
  @Override
  public long getTotalDirectTransportSessions() {
    return totalDirectTransportSessions;
  }
 
  /**
   * Returns numberCalls.
   * 
   * @return numberCalls
   */
  @Override
  public long getNumberCalls() {
    return numberCalls.sum();
  }

  /**
   * Returns totalServers.
   * 
   * @return totalServers
   */
  @Override
  public long getTotalServers() {
    return totalServers;
  }
}
