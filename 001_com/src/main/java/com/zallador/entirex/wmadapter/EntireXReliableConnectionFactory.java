/*
 * Connection factory that differs from its parent only in setting the inherited reliable flag to
 * true.
 */
package com.zallador.entirex.wmadapter;

/**
 * Connnection factory (ManagedConnectionFactory ConnectionFactory).
 */
public class EntireXReliableConnectionFactory extends EntireXConnectionFactory {
  private static final long serialVersionUID = 3L;

  public EntireXReliableConnectionFactory() {
      super();
      // Assigned after super() so this value overrides whatever the parent constructor set.
      super.reliable= true;
  }
}
