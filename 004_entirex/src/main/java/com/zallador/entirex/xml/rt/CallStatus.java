/*
 * Collects error, warning and info messages for a call and exchanges the status with a Marshal
 * buffer. add writes error code, error number, message, detail count and each detail in that
 * order, and get reads them back in the same order, so the two must stay in step. update derives
 * the code and number from the message counters once messages are recorded.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;

import java.util.ArrayList;

public class CallStatus {
	private int errorCode = 0;
	private int errorNumber = 0;
	private String errorMessage;
	private ArrayList<String> details;
	private int errors = 0;
	private int warnings = 0;

	public void add(Marshal marshal) throws BrokerException {
		marshal.addDataI(Integer.toString(errorCode), 11);
		marshal.addDataI(Integer.toString(errorNumber), 11);
		marshal.addDataAV(errorMessage);
		// A status with no details still writes a count of zero, so get reads no detail strings
		// for it.
		if (details == null) {
			details = new ArrayList<String>();
		}
		marshal.addArrayIndex(details.size());
		String detailArray[] = details.toArray(new String[0]);
		for (String detail : detailArray) {
			marshal.addDataAV(detail);
		}
	}

	public void get(Marshal marshal) throws BrokerException {
		errorCode = marshal.getDataI4();
		errorNumber = marshal.getDataI4();
		errorMessage = marshal.getDataAV();
		int max = marshal.getArrayIndex();
		details = new ArrayList<String>();
		for (int i = 0; i < max; i++) {
			String detail = marshal.getDataAV();
			details.add(detail);
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ArrayList<String> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<String> details) {
		this.details = details;
	}
	private void setDetail(String message) {
		if (details == null) {
			details = new ArrayList<String>();
		}
		details.add(message);
	}

	public void error(String message, String[] args) {
		errors++;
		setDetail(message);
	}

	public void warning(String message, String[] args) {
		warnings++;
		setDetail(message);
	}

	public void info(String message, String[] args) {
		setDetail(message);
	}

	/**
	 * Only acts when at least one detail exists and no error number is set yet. For example, one
	 * error and two warnings give code 2013 and number 2, and warnings alone give 2013 and 0. Info
	 * messages alone change nothing.
	 */
	public void update() {
		if (details != null) {
			if (details.size() > 0) {
				// only add code/number for first message
				if (errorNumber == 0) {
					if (errors > 0) {
						errorCode = 2013;
						errorNumber = 2;
					} else if (warnings > 0) {
						errorCode = 2013;
						errorNumber = 0;
					}
				}
			}
		}
	}

}
