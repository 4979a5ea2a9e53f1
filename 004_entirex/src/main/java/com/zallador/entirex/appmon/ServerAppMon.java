/*
 * Records nanosecond time stamps around the server stub and around the server application, plus
 * request and reply sizes and the RPC program name, and writes them as named measurement points
 * into the buffer inherited from AppMon. appendMeasurementPointsToMeasurementBuffer() derives both
 * durations from the stamp pairs and then resets the program name and lengths for the next call.
 * The time stamps are not reset there; an application enter clears the leave stamp instead.
 */
package com.zallador.entirex.appmon;

/**
 * Measurements on the server side.
 */

public class ServerAppMon extends AppMon {
	private long serverStubEnterTimeStamp;
	private long serverStubLeaveTimeStamp;
	private long serverApplicationLeaveTimeStamp;
	private long serverApplicationEnterTimeStamp;
	private String rpcProgramName = "?";
	private int requestLength = 0;
	private int replyLength = 0;

	public void setRequestLength(int l) {
		requestLength = l;
	}

	public void setReplyLength(int l) {
		replyLength = l;
	}

	public void appendMeasurementPointsToMeasurementBuffer() {
		appendMeasurementPointsToMeasurementBuffer("EXXSTBSERVERINCT", serverStubEnterTimeStamp);
		appendMeasurementPointsToMeasurementBuffer("EXXSTBSERVEROUTT", serverStubLeaveTimeStamp);
		// nanoTime differences divided by 1000 give microseconds, e.g. enter 5,000,000 and leave
		// 7,500,000 report 2500.
		long serverDurationTime = (serverStubLeaveTimeStamp - serverStubEnterTimeStamp) / 1000;
		appendMeasurementPointsToMeasurementBuffer("EXXSTBSERVERDURM", serverDurationTime);
		appendMeasurementPointsToMeasurementBuffer("EXXSRVLEAVEPROGT", serverApplicationLeaveTimeStamp);
		appendMeasurementPointsToMeasurementBuffer("EXXSRVENTERPROGT", serverApplicationEnterTimeStamp);
		long applicationResponseTime = (serverApplicationLeaveTimeStamp - serverApplicationEnterTimeStamp) / 1000;
		appendMeasurementPointsToMeasurementBuffer("EXXSRVTIMESPROGM", applicationResponseTime);

		// A name set to null via setRpcProgramName is not reported and stays null until set again.
		if (rpcProgramName != null) {
			appendMeasurementPointsToMeasurementBuffer("EXXSRVPROGMNAMES", rpcProgramName);
			// Restoring "?" makes a call that never sets a name report "?" rather than the
			// previous call's name.
			rpcProgramName = "?";
		}
		appendMeasurementPointsToMeasurementBuffer("EXXSRVREQULENGTI", requestLength);
		appendMeasurementPointsToMeasurementBuffer("EXXSRVREPLLENGTI", replyLength);
		appendMeasurementPointsToMeasurementBuffer("EXXSRVCALLLENGTS", requestLength + replyLength);
		// Lengths go back to zero so an unset length is reported as 0 next time.
		requestLength = 0;
		replyLength = 0;
	}

	public void setRpcProgramName(String rpcProgramName) {
		this.rpcProgramName = rpcProgramName;
	}

	public void setServerApplicationEnterTimeStamp() {
		serverApplicationEnterTimeStamp = System.nanoTime();
		// Clearing the leave stamp re-arms the guard in setServerApplicationLeaveTimeStamp for
		// this call.
		serverApplicationLeaveTimeStamp = 0;
	}

	public void setServerApplicationLeaveTimeStamp() {
		// Only the first leave after an enter is stored; later calls keep the earlier stamp.
		if (serverApplicationLeaveTimeStamp == 0) {
			serverApplicationLeaveTimeStamp = System.nanoTime();
		}
	}

	public void setServerStubEnterTimeStamp() {
		serverStubEnterTimeStamp = System.nanoTime();
	}

	public void setServerStubLeaveTimeStamp() {
		serverStubLeaveTimeStamp = System.nanoTime();
	}
}
