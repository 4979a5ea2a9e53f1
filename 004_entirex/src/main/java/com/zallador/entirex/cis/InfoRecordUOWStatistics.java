package com.zallador.entirex.cis;

import java.io.PrintStream;

/**
 * This class contains all informations about a uow statistics.
 **/

public class InfoRecordUOWStatistics extends InfoRecord {

	/**
	 * Server class.
	 */
	String serverClass;

	/**
	 * Server name.
	 */
	String serverName;

	/**
	 * Service name.
	 */
	String serviceName;

	/**
	 * The current number of UOWs in the server.
	 */
	long currentNumberOfUows;

	/**
	 * The current number of UOW messages (sum of all messages in all UOWs).
	 */
	long currentNumberOfUowMessages;

	/**
	 * The current number of bytes in all UOW messages (sum of all messages in
	 * all UOWs).
	 */
	long currentNumberOfBytesInAllUowMessages;

	/**
	 * The largest number of messages for one UOW.
	 */
	int maxValueOfMessagesInOneUow;

	/**
	 * The largest number of bytes in one UOW.
	 */
	int maxValueOfNumberOfBytesInOneUow;

	/**
	 * The oldest time an UOW was created in the server.
	 */
	String oldestTimeOfUowCreation;

	/**
	 * The latest time an UOW was created in the server.
	 */
	String newestTimeOfUowCreation;

	/**
	 * The number of UOWs with the status 'received'.
	 */
	int numberUowsStatusReceived;

	/**
	 * The number of UOWs with the status 'accepted'.
	 */
	int numberUowsStatusAccepted;

	/**
	 * The number of UOWs with the status 'delivered'.
	 */
	int numberUowsStatusDelivered;

	/**
	 * The number of UOWs with the status 'backed out'.
	 */
	int numberUowsStatusBackedout;

	/**
	 * The number of UOWs with the status 'processed'.
	 */
	int numberUowsStatusProcessed;

	/**
	 * The number of UOWs with the status 'cancelled'.
	 */
	int numberUowsStatusCancelled;

	/**
	 * The number of UOWs with the status 'timeout'.
	 */
	int numberUowsStatusTimeout;

	/**
	 * The number of UOWs with the status 'discarded'.
	 */
	int numberUowsStatusDiscarded;

	/**
	 * The number of UOWs with the status 'postponed'.
	 */
	int numberUowsStatusPostponed;

	/**
	 * Returns the current number of UOW messages.
	 */
	public long getCurrentNumberOfUowMessages() {
		// The three running totals are longs because they sum over all UOWs. The per-UOW maxima
		// and the per-status counts are ints.
		return (currentNumberOfUowMessages);
	}

	/**
	 * Returns The current number of bytes in all UOW messages.
	 */

	public long getCurrentNumberOfBytesInAllUowMessages() {
		return (currentNumberOfBytesInAllUowMessages);
	}

	/**
	 * Returns the current number of UOWs in the server.
	 */
	public long getCurrentNumberOfUows() {
		return (currentNumberOfUows);
	}

	/**
	 * Returns the latest time an UOW was created in the server.
	 */
	public String getNewestTimeOfUowCreation() {
		// The creation time is kept as a String, not a numeric time, so comparing oldest with
		// newest needs parsing by the caller.
		return (newestTimeOfUowCreation);
	}

	/**
	 * Returns the number of UOWs with the status 'accepted'.
	 */
	public int getNumberUowsStatusAccepted() {
		return (numberUowsStatusAccepted);
	}

	/**
	 * Returns the number of UOWs with the status 'backed out'.
	 */
	public int getNumberUowsStatusBackedout() {
		return (numberUowsStatusBackedout);
	}

	/**
	 * Returns the number of UOWs with the status 'cancelled'.
	 */
	public int getNumberUowsStatusCancelled() {
		return (numberUowsStatusCancelled);
	}

	/**
	 * Returns the number of UOWs with the status 'delivered'.
	 */
	public int getNumberUowsStatusDelivered() {
		return (numberUowsStatusDelivered);
	}

	/**
	 * Returns the number of UOWs with the status 'discarded'.
	 */
	public int getNumberUowsStatusDiscarded() {
		return (numberUowsStatusDiscarded);
	}

	/**
	 * Returns the number of UOWs with the status 'postponed'.
	 */
	public int getNumberUowsStatusPostponed() {
		return (numberUowsStatusPostponed);
	}

	/**
	 * Returns the number of UOWs with the status 'processed'.
	 */
	public int getNumberUowsStatusProcessed() {
		return (numberUowsStatusProcessed);
	}

	/**
	 * Returns the number of UOWs with the status 'received'.
	 */
	public int getNumberUowsStatusReceived() {
		// The per-status counts are separate fields. This class never checks that they add up to
		// currentNumberOfUows.
		return (numberUowsStatusReceived);
	}

	/**
	 * Returns the number of UOWs with the status 'timeout'.
	 */
	public int getNumberUowsStatusTimeout() {
		return (numberUowsStatusTimeout);
	}

	/**
	 * Returns the oldest time an UOW was created in the server.
	 */
	public String getOldestTimeOfUowCreation() {
		return (oldestTimeOfUowCreation);
	}

	/**
	 * Returns server class.
	 */
	public String getServerClass() {
		return (serverClass);
	}

	/**
	 * Returns server name.
	 */
	public String getServerName() {
		return (serverName);
	}

	/**
	 * Returns service name.
	 */
	public String getServiceName() {
		return (serviceName);
	}

	/**
	 * Returns the largest number of bytes in one UOW.
	 */
	public int getMaxValueOfNumberOfBytesInOneUow() {
		return (maxValueOfNumberOfBytesInOneUow);
	}

	/**
	 * Returns the largest number of messages for one UOW.
	 */
	public int getMaxValueOfMessagesInOneUow() {
		return (maxValueOfMessagesInOneUow);
	}

	/**
	 * Utility to print all values to system print.
	 * 
	 * @param out
	 *            PrintStream object
	 */
	@Override
	public void print(PrintStream out) {
		// The labels for serverClass, serverName and serviceName use spaced text ("server class")
		// instead of the field names used in the other lines, so parsers of this output must match
		// these labels exactly.
		super.print(out);
		out.println("server class: >" + serverClass + "<");
		out.println("server name: >" + serverName + "<");
		out.println("service name: >" + serviceName + "<");
		out.println("currentNumberOfUows: >" + currentNumberOfUows + "<");
		out.println("currentNumberOfUowMessages: >" + currentNumberOfUowMessages + "<");
		out.println("currentNumberOfBytesInAllUowMessages: >" + currentNumberOfBytesInAllUowMessages + "<");
		out.println("maxValueOfMessagesInOneUow: >" + maxValueOfMessagesInOneUow + "<");
		out.println("maxValueOfNumberOfBytesInOneUow: >" + maxValueOfNumberOfBytesInOneUow + "<");
		// The time strings print exactly as stored. A null value shows as "null" between the
		// markers.
		out.println("oldestTimeOfUowCreation: >" + oldestTimeOfUowCreation + "<");
		out.println("newestTimeOfUowCreation: >" + newestTimeOfUowCreation + "<");
		out.println("numberUowsStatusReceived: >" + numberUowsStatusReceived + "<");
		out.println("numberUowsStatusAccepted: >" + numberUowsStatusAccepted + "<");
		out.println("numberUowsStatusDelivered: >" + numberUowsStatusDelivered + "<");
		out.println("numberUowsStatusBackedout: >" + numberUowsStatusBackedout + "<");
		out.println("numberUowsStatusProcessed: >" + numberUowsStatusProcessed + "<");
		out.println("numberUowsStatusCancelled: >" + numberUowsStatusCancelled + "<");
		out.println("numberUowsStatusTimeout: >" + numberUowsStatusTimeout + "<");
		out.println("numberUowsStatusDiscarded: >" + numberUowsStatusDiscarded + "<");
		out.println("numberUowsStatusPostponed: >" + numberUowsStatusPostponed + "<");
	}

} /* InfoRecordUOWStatistics */
