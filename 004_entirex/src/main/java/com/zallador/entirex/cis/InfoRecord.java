package com.zallador.entirex.cis;

import java.io.PrintStream;
import java.util.Calendar;

/**
 * Holds the result fields of a CIS info request. The fields are package-private so they can be
 * filled in directly within this package.
 */
public class InfoRecord {
	int result; // Return code (0 = success)
	int currentNumberObjects; // Current number of server instances or current number of active sessions
	int totalNumberObjects; // Total number of server instances registered by the broker
	int maxServerClassLength; // Maximum length of all server class entries registered by the broker
	int maxServerNameLength; // Maximum length of all server name entries registered by the broker
	int maxServiceNameLength; // Maximum length of all service name entries registered by the broker
	int maxUserIdLength; // Maximum length of all user ID entries registered by the broker
	int maxTokenLength; //	Maximum length of all token entries registered by the broker
	int maxTopicNameLength; //	Maximum length of all topic name entries registered by the broker
	/**
	 * Stored as a signed int, so times beyond the range of a 32-bit second count cannot be
	 * represented.
	 */
	int requestTimeSeconds; // Number of seconds since 01.01.1970
	int reserved;
	String errorCode;
	String errorText;
	int lengthOfLongestRPCLibrary;
	int lengthOfLongestRPCProgram;

	/**
	 *  Returns the number of registered server instances.
	 * @return the number of registered server instances.
	 */
	public int getCurrentNumberObjects() {
		return currentNumberObjects;
	}
	/**
	 * Returns the error code.
	 * @return the error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * Returns the error text.
	 * @return the error text.
	 */
	public String getErrorText() {
		return errorText;
	}
	/**
	 * Returns the length of the longest RPC library.
	 * @return the length of the longest RPC library.
	 */
	public int getLengthOfLongestRPCLibrary() {
		return lengthOfLongestRPCLibrary;
	}
	/**
	 * Returns the length of the longest RPC program.
	 * @return the length of the longest RPC program.
	 */
	public int getLengthOfLongestRPCProgram() {
		return lengthOfLongestRPCProgram;
	}
	/**
	 *  Returns the maximum length of all server class entries registered by the broker.
	 * @return the maximum length of all server class entries.
	 */
	public int getMaxServerClassLength() {
		return maxServerClassLength;
	}
	/**
	 *  Returns the maximum length of all server name entries registered by the broker.
	 * @return the maximum length of all server name entries.
	 */
	public int getMaxServerNameLength() {
		return maxServerNameLength;
	}
	/**
	 *  Returns the maximum length of all service name entries registered by the broker.
	 * @return the maximum length of all service name entries.
	 */
	public int getMaxServiceNameLength() {
		return maxServiceNameLength;
	}
	/**
	 * Returns the maximum length of all token entries registered by the broker. 
	 * @return the maximum length of all token entries.
	 */
	public int getMaxTokenLength() {
		return maxTokenLength;
	}
	/**
	 * Returns the maximum length of all topic name entries registered by the broker.  
	 * @return the maximum length of all topic name entries.
	 */
	public int getMaxTopicNameLength() {
		return maxTopicNameLength;
	}
	/**
	 * Returns the maximum length of all user id entries registered by the broker.
	 * @return the maximum length of all user id entries.
	 */
	public int getMaxUserIdLength() {
		return maxUserIdLength;
	}
	/**
	 * Returns the number of seconds since 01.01.1970.
	 * @return the number of seconds since 01.01.1970.
	 */
	public int getRequestTimeSeconds() {
		return requestTimeSeconds;
	}
	/**
	 * Returns the result (0 = success).
	 * @return the result .
	 */
	public int getResult() {
		return result;
	}
	/**
	 *  Returns the total number of server instances or  active sessions  registered by the broker.
	 * @return the total number of server instances or  active sessions  registered by the broker.
	 */
	public int getTotalNumberObjects() {
		return totalNumberObjects;
	}
	
	/**
	 * Prints information of InfoRecord to specified outstream.
	 * @param out Output stream to print on.
	 */
	public void print(PrintStream out) {
		// A zero request time means the record was never filled, and nothing is printed.
		if (this.requestTimeSeconds != 0) {
			out.println("-------------------------------------------------------------------------------------------");
			out.println("Total number of objects: >" + this.totalNumberObjects + "<");
			out.println("Current number of objects: >" + this.currentNumberObjects + "<");
			out.println("Maximal length of class name: >" + this.maxServerClassLength + "<");
			out.println("Maximal length of server name: >" + this.maxServerNameLength + "<");
			out.println("Maximal length of service name: >" + this.maxServiceNameLength + "<");
			out.println("Maximal length of user Id: >" + this.maxUserIdLength + "<");
			out.println("Maximal length of token: >" + this.maxTokenLength + "<");
			out.println("Maximal length of topic name: >" + this.maxTopicNameLength + "<");
			Calendar cal = Calendar.getInstance();
			// Uses the default time zone, so the printed date is the epoch offset rendered in
			// local time rather than UTC. Milliseconds are not cleared by this set call, so they
			// carry over from the current time.
			cal.set(1970, 0, 1, 0, 0, 0);
			cal.add(Calendar.SECOND, this.requestTimeSeconds);
			out.println("Request timestamp in seconds: >" + this.requestTimeSeconds + "<, >" + cal.getTime() + "<");
			out.println("ErrorCode: >" + this.errorCode + "<");
			out.println("ErrorText: >" + this.errorText + "<");
			out.println("LengthOfLongestRPCLibrary: >" + this.lengthOfLongestRPCLibrary + "<");
			out.println("LengthOfLongestRPCProgram: >" + this.lengthOfLongestRPCProgram + "<");
			
		}
	}
}
