package com.zallador.entirex.wmadapter;

/**
 * Reliable RPC Adapter ConnectionFactory.
 */

public class EntireXReliableListenerConnectionFactory extends EntireXListenerConnectionFactory {

	private static final long serialVersionUID = 3L;

	/**
     * This constructor creates a <code>EntireXReliableListenerConnectionFactory</code>
     * object initialized for use with the standard default
     * connection properties and the Reliable RPC Adapter default properties.
     */
    public EntireXReliableListenerConnectionFactory() {
      super();
      // Must run after super(), because the parent constructor sets reliable to false.
      super.reliable= true;
    }
}
