package com.zallador.entirex.brokerlog;

import com.zallador.entirex.tools.ManifestReader;

import java.util.Locale;

/**
* BrokerLogfile converts from a Broker trace file to a more compact file.
**/
public class BrokerLogfile {

	/**
	 *	P_LONG specifies to display all (long) fields of the calls.
	 */
	private static final String P_LONG = "long";

	/**
	 *	P_SHORT specifies to display only the primary fields of the calls.
	 */
	private static final String P_SHORT = "short";

	/**
	 *	P_VERSION specifies to display the version of the program.
	 */
	private static final String P_VERSION = "version";

	/**
	 *	P_USER <i>user</i> restricts trace entries to be related to this user ID.
	 */
	private static final String P_USER = "user";

	/**
	 *	P_SERVICE <i>service</i> restricts trace entries to be related to this service.
	 */
	private static final String P_SERVICE = "service";

	/**
	 *	P_CONV <i>convid</i>  restricts trace entries to be related to this conversation ID.
	 */
	private static final String P_CONV = "conversation";

	/**
	 *	P_DATE <em>date</em> specifies restrict the date of a trace entry to this value.
	 */
	private static final String P_DATE = "date";

	/**
	 *	P_SEPCHAR <em>char</em> specifies to use this character  to separate the columns of the file.
	 */
	private static final String P_SEPCHAR = "sep";

	/**
	 *	P_TYPE <em>type</em> specifies the kind of trace file to be read.
	 */
	private static final String P_TYPE = "type";

	/**
	 *	P_NOSHOW <em>options</em> if <i>errors</i> specified don't show errors.
	 */
	private static final String P_NOSHOW = "noshow";

	/**
	 *	P_APPMON specifies to provide statistics for the Application Monitoring.
	 */
	private static final String P_APPMON = "appmon";

	/**
	 *	P_MST specifies to provide logging for the Application Monitoring.
	 */
	private static final String P_MST = "mst";

	/**
	 * Options that take no value; doubleArg options are each followed by one value.
	 */
	private static final String[] singleArg = { P_LONG, P_SHORT, P_VERSION, P_APPMON, P_MST };
	private static final String[] doubleArg = { P_USER, P_SERVICE, P_CONV, P_SEPCHAR, P_TYPE, P_NOSHOW, P_DATE };

	private static void version() {
		ManifestReader mr = new ManifestReader();
		System.err.println("EntireX Trace Utility, Version: " + mr.getVersion() + ", Date: " + mr.getDate());
	}

	private static void usage() {
		version();
		System.err.println("usage: BrokerLogfile [-" + P_SHORT + " | -" + P_LONG + " | -" + P_VERSION + " |" +
			" -" + P_USER + " user | -" + P_SERVICE + " service | -" + P_CONV + " convid |" +
			" -" + P_DATE + " date | -" + P_SEPCHAR+ " char | -" + P_TYPE + " j[ava]|c[stub]|b[roker]|direct[r]pc | -"+ P_NOSHOW + " errors] logfile [outputfile]");
	}

	/**
	* BrokerLogfile reads  Broker trace file and builds a compact log file.
	*/
	public static void main(String[] argv) {

		boolean appmon = false;
		boolean mst = false;

		String filenameIn = null;
		String filenameOut = null;

		Param param;
		try {
			// A malformed command line prints only the version, not the usage text.
			param = new Param(argv, singleArg, doubleArg);
		} catch (IllegalArgumentException e) {
			version();
			return;
		}

		if (param.hasParm1(P_VERSION)) {
			version();
			return;
		}

		boolean outputAll = param.hasParm1(P_LONG);
		boolean outputShort = param.hasParm1(P_SHORT);
		// Each getParm0 call appears to return the next positional argument, so the first is the
		// input file and the second the optional output file.
		filenameIn = param.getParm0();
		filenameOut = param.getParm0();
		appmon = param.hasParm1(P_APPMON);
		mst = param.hasParm1(P_MST);

		if (filenameIn == null) {
			usage();
			return;
		}

		String convFilter = param.getParm2(P_CONV);
		// Conversation and user filters are uppercased, the service filter lowercased, so matching
		// ignores the case typed on the command line.
		if (convFilter != null) convFilter = convFilter.toUpperCase(Locale.US);

		String userFilter = param.getParm2(P_USER);
		if (userFilter != null) userFilter = userFilter.toUpperCase(Locale.US);

		String serviceFilter = param.getParm2(P_SERVICE);
		if (serviceFilter != null) serviceFilter = serviceFilter.toLowerCase(Locale.US);

		String dateFilter = param.getParm2(P_DATE);

		char sepChar = ',';
		String s = param.getParm2(P_SEPCHAR);
		if (s != null) {
			// The separator must be exactly one character; anything else shows usage and stops.
			if (s.length() != 1) {
				usage();
				return;
			}
			sepChar = s.charAt(0);
		}

		// Only the first letter of the type value counts, so "java" and "j" are the same; an
		// unknown letter leaves type 0, meaning all.
		int type = BLog.TRACE_UNDEF;		// all
		String traceType = param.getParm2(P_TYPE);
		if (traceType != null && traceType.length() > 0) {
			traceType = traceType.toLowerCase(Locale.US);
			if (traceType.charAt(0) == 'j') {
				type = BLog.TRACE_JSTUB;		// java
			} else if (traceType.charAt(0) == 'd') {
				type = BLog.TRACE_DIRECTRPC;		// direct rpc
			} else if (traceType.charAt(0) == 'n') {
				// The letter 'n' is accepted though usage does not list it.
				type = BLog.TRACE_NSTUB;
			} else if (traceType.charAt(0) == 's' || traceType.charAt(0) == 'c') {
				type = BLog.TRACE_CSTUB;		// c stub
			} else if (traceType.charAt(0) == 'b') {
				type = BLog.TRACE_KERNEL;		// broker
			}
		}

		String noShow = param.getParm2(P_NOSHOW);

		try {
			int calls = BLog.blog(filenameIn, filenameOut, outputAll, outputShort, noShow, convFilter, userFilter, serviceFilter, dateFilter, sepChar, type, appmon, mst);
			System.err.println("Processed " + calls + " calls");
		} catch (ProcessingException e) {
			// Processing errors end the run with just the message; no call count is printed.
			System.err.println(e.getMessage());
		}
	}
}
