package com.zallador.entirex.aci;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Idle sockets to one Broker, shared by all Broker objects with the same broker ID
 * ("host:port?socketpoolsize=n"). A call takes a socket from the pool and gives it back when done;
 * at most n idle sockets are kept, and sockets idle for longer than the wait time are closed by
 * SocketPoolCleanup.
 */
final class SocketPool {

  private static final long IDLE_TIME = 60000;
  private static final Map<String, SocketPool> pools = new HashMap<String, SocketPool>();

  private final String name;
  private final int size;
  private final Deque<Socket> idle = new ArrayDeque<Socket>();
  private final Deque<Long> idleSince = new ArrayDeque<Long>();

  private SocketPool(String name, int size) {
    this.name = name;
    this.size = size;
  }

  /**
   * @return the pool for this broker ID, created on first use
   */
  static synchronized SocketPool getPool(String name, int size) {
    SocketPool pool = pools.get(name);
    if (pool == null) {
      pool = new SocketPool(name, size);
      pools.put(name, pool);
      try {
        SocketPoolCleanup.getInstance().add(pool, IDLE_TIME);
      } catch (Exception e) {
        Dump.log("Socket pool cleanup not started: " + e);
      }
    }
    return pool;
  }

  /**
   * @return an idle socket, or null if there is none
   */
  synchronized Socket getSocket() {
    idleSince.pollFirst();
    return idle.pollFirst();
  }

  /**
   * Keeps the socket for the next call, or closes it if the pool is full.
   */
  void freeSocket(Socket socket) {
    synchronized (this) {
      if (idle.size() < size) {
        idle.addFirst(socket);
        idleSince.addFirst(System.currentTimeMillis());
        return;
      }
    }
    close(socket);
  }

  /**
   * Closes the sockets idle for longer than the wait time.
   */
  void cleanupSockets() {
    long limit = System.currentTimeMillis() - IDLE_TIME;
    while (true) {
      Socket socket;
      synchronized (this) {
        Long since = idleSince.peekLast();
        if (since == null || since.longValue() > limit) {
          return;
        }
        idleSince.pollLast();
        socket = idle.pollLast();
      }
      close(socket);
    }
  }

  private static void close(Socket socket) {
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  public String toString() {
    return "SocketPool " + name + " (" + size + ")";
  }
}
