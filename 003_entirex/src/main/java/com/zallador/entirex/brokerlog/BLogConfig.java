/*
 * Holds one compile-time boolean flag for the package, switched off here.
 */
package com.zallador.entirex.brokerlog;

class BLogConfig {
	static final boolean PRINT_REQ_REP = false;
}
