package com.zallador.entirex.appmon;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Collects statistic data for XAI to be supplied to the
 * Application Monitoring Data Collector
 *
 */

public class XAIClientAppMon extends AbstractClientAppMon {
	private String applicationName;
	private String serviceName;
	private String userId;
	private final static String hostName;
	private String collectorID;
	private long callTimeStamp;
	private long returnTimeStamp;
	private int replyLength;
	private int requestLength;
	private String programName;
	private String longName;		// used to construct the event map names
	private String shortName;		// used where single event types need to be distinguished

	static {
		String s;
		try {
			s = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException ex) {
			s = "?";
		}
		hostName = s;
	}

	public XAIClientAppMon(String longName, String shortName) {
		super(true, true);
		this.shortName = shortName;
		this.longName = longName;
	}

	/**
	 * Collector ID used for measurement.
	 * @param collectorID ID of the collector
	 */
	public void setCollectorID(String collectorID) {
		this.collectorID = collectorID;
	}

	/**
	 * User-defined application name
	 * @param applicationName name of the application defined by the direct XAI user
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * XAI Service name
	 * @param serviceName Name of service used for connection
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * User ID on client
	 * @param userId local user id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Program name
	 * @param programName Name of the called program
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * Clears per-call values; collectorID, lengths, longName and shortName are kept across calls.
	 */
	protected void reset() {
		super.reset();
		applicationName = null;
		serviceName = null;
		userId = null;
		callTimeStamp = 0L;
		returnTimeStamp = 0L;
		programName = null;
	}

	protected void appendMeasurementPoints() {
		appendMeasurementPointsToMeasurementBuffer("EXXBRKCOLLECTORS", collectorID);
		// Error calls report error code, text and the "Err" event map instead of the call
		// duration.
		if (errorInfo) {
			appendMeasurementPointsToMeasurementBuffer("EXXCLIERRORCODES", errorCode);
			appendMeasurementPointsToMeasurementBuffer("EXXCLIERRORTEXTS", errorMessage);
			appendMeasurementPointsToMeasurementBuffer("APPMONEVMAPNAMES", "AppMon" + longName + "Err");
		}
		else {
			// Event name is built from shortName twice, e.g. shortName "ABC" gives
			// "XAIABCTIMEINABCM"; value is microseconds between call and return stamps.
			appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "TIMEIN" + shortName + "M",
							  (returnTimeStamp - callTimeStamp) / 1000);
			appendMeasurementPointsToMeasurementBuffer("APPMONEVMAPNAMES", "AppMon" + longName);
		}
		appendMeasurementPointsToMeasurementBuffer("XAIXAICLIHOSTNAS", hostName);
		appendMeasurementPointsToMeasurementBuffer("XAIXAISERVICENAS", serviceName);
		appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "CLIUSERIDS", userId);
		appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "HOSTDATASS", applicationName);
		appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "TRANSACTIS", programName);
		appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "REQULENGTI", requestLength);
		appendMeasurementPointsToMeasurementBuffer("XAI" + shortName + "REPLLENGTI", replyLength);
		appendMeasurementPointsToMeasurementBuffer("EXXCLIRESPONSETM", getClientResponseTime());
		appendMeasurementPointsToMeasurementBuffer("EXXXAIMESSAGEIDS", messageID);
	}

	/**
	 * Stamp when a call is made
	 */
	public void setCallTimeStamp() {
		callTimeStamp = System.nanoTime();
	}

	/**
	 * Accepts an external stamp, which must come from System.nanoTime for the duration to make
	 * sense.
	 */
	public void setCallTimeStamp(long callTime) {
		callTimeStamp = callTime;
	}

	public void setReturnTimeStamp() {
		returnTimeStamp = System.nanoTime();
	}

	public void setReturnTimeStamp(long returnTime) {
		returnTimeStamp = returnTime;
	}

	/**
	 * Length of reply data
	 * @param l Size in bytes
	 */
	public void setReplyLength(int l) {
		replyLength = l;
	}

	/**
	 * Length of request data
	 * @param l Size in bytes
	 */
	public void setRequestLength(int l) {
		requestLength = l;
	}
}
