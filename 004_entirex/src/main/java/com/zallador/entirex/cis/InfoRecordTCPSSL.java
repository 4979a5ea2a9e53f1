package com.zallador.entirex.cis;

import java.io.PrintStream;

/**
 * This class contains all information about the TCP/IP SSL transport resource.
 **/

public class InfoRecordTCPSSL extends InfoRecord {
	/**
	 * The clone index
	 */
	int cloneIndex;

	/**
	 * Status of the resource
	 */
	int status;

	/**
	 * Shows the number of active connections to the transport entity
	 */
	int openConnections;

	/**
	 * Maximum number of connections to the transport entity
	 */
	int maxConnections;

	/**
	 * Port number
	 */
	int portNumber;

	/**
	 * IP address
	 */
	String ipAddress;

	/**
	 * Host name
	 */
	String hostName;

	/**
	 * Shows, whether the resource is active
	 */
	boolean transportTaskRunning;

	/**
	 * IP V6 address
	 */
	String ipv6Address;

	/**
	 * Returns the clone index
	 */
	public int getCloneIndex() {
		// Fields are package-private with no setters, so they are filled from within this package.
		// The getters return them unchanged.
		return (this.cloneIndex);
	}

	/**
	 * Returns the host name.
	 */
	public String getHostName() {
		return (this.hostName);
	}

	/**
	 * Returns the IP address
	 */
	public String getIpAddress() {
		return (this.ipAddress);
	}

	/**
	 * Returns the IPV6 address
	 */
	public String getIpv6Address() {
		return (this.ipv6Address);
	}

	/**
	 * Returns the maximum possible number of connections to the transport
	 * entity
	 */
	public int getMaxConnections() {
		return (this.maxConnections);
	}

	/**
	 * Returns number of currently open connections
	 */
	public int getOpenConnections() {
		return (this.openConnections);
	}

	/**
	 * Returns the port number
	 */
	public int getPortNumber() {
		return (this.portNumber);
	}

	/**
	 * Returns the resource status
	 */
	public int getStatus() {
		// Returned as a raw int code. This class does not interpret it.
		return (this.status);
	}

	/**
	 * Returns true if the transport resource has an active transport task.
	 */
	public boolean isTransportTaskRunning() {
		return (transportTaskRunning);
	}

	/**
	 * Utility to print all values to the system print.
	 * 
	 * @param out
	 *            print stream
	 */
	@Override
	public void print(PrintStream out) {
		// The inherited fields are printed first. A null address or host prints as "null" between
		// the markers.
		super.print(out);
		out.println("cloneIndex: >" + cloneIndex + "<");
		out.println("status: >" + status + "<");
		out.println("openConnections: >" + openConnections + "<");
		out.println("maxConnections: >" + maxConnections + "<");
		out.println("portNumber: >" + portNumber + "<");
		out.println("ipAddress: >" + ipAddress + "<");
		out.println("hostName: >" + hostName + "<");
		out.println("transportTaskRunning: >" + transportTaskRunning + "<");
		out.println("ipv6Address: >" + ipv6Address + "<");
	}

} /* InfoRecordTCPSSL */
