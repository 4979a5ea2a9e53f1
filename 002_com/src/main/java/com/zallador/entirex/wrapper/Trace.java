/*
 * Writes timestamped generator trace lines to one file, filtering each line by a bit mask of trace
 * categories. The constructor opens the file and sets the level, and both live in static fields,
 * so every Trace instance shares the writer and mask set by the most recent construction. Each
 * public logging method tests one bit through isSet and, if that bit is on, passes the text to
 * printlnWithTimeStamp. The constructor must run before any of these methods, since the writer
 * starts as null.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Generator trace file support
 */
public class Trace {

	public static Long lTraceLevel = 0L;

	public static PrintWriter pwTraceFile = null;

	public static Long BIT_00 = 0x00000001L;
	public static Long BIT_01 = 0x00000002L;
	public static Long BIT_02 = 0x00000004L;
	public static Long BIT_03 = 0x00000008L;
	public static Long BIT_04 = 0x00000010L;
	public static Long BIT_05 = 0x00000020L;
	public static Long BIT_06 = 0x00000040L;
	public static Long BIT_07 = 0x00000080L;
	public static Long BIT_08 = 0x00000100L;
	public static Long BIT_09 = 0x00000200L;
	public static Long BIT_10 = 0x00000400L;
	public static Long BIT_11 = 0x00000800L;
	public static Long BIT_12 = 0x00001000L;
	public static Long BIT_13 = 0x00002000L;
	public static Long BIT_14 = 0x00004000L;
	public static Long BIT_15 = 0x00008000L;

	/**
	 * FileWriter with a path replaces any existing file. Only IOException becomes a
	 * WizardException; a level string that is not a decimal number throws NumberFormatException
	 * after the file has already been opened.
	 */
	public Trace(String sTraceFile, String sTraceLevel) throws WizardException {
		try {
			FileWriter fwTraceFile = new FileWriter(sTraceFile);
			pwTraceFile = new PrintWriter(fwTraceFile);
			lTraceLevel = new Long(sTraceLevel);
			printlnWithTimeStamp(EntireXVersion.getVersionString());
			printlnWithTimeStamp("Tracefile: " + sTraceFile);
			printlnWithTimeStamp("Tracelevel: " + sTraceLevel);
		} catch (IOException e) {
			throw new WizardException("Trace initialization failed");
		}
	}

	public void batch(String s) {
		if (isSet(BIT_06)) printlnWithTimeStamp(s);
	}

	public void close() {
		printlnWithTimeStamp("Finished");
		pwTraceFile.close();
	}

	public void corbaGenerator(String s) {
		if (isSet(BIT_04)) printlnWithTimeStamp(s);
	}

	public void directory(String s) {
		if (isSet(BIT_03)) printlnWithTimeStamp(s);
	}

	public void enter(String s) {
		if (isSet(BIT_00)) printlnWithTimeStamp("ENTER " + s);
	}

	private String getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from zero, hence the +1; no field is zero-padded, so minute 5
		// prints as 5.
		return      calendar.get(Calendar.YEAR) +
			"/" + (calendar.get(Calendar.MONTH) + 1) +
			"/" +  calendar.get(Calendar.DATE) +
			" " +  calendar.get(Calendar.HOUR_OF_DAY) +
			":" +  calendar.get(Calendar.MINUTE) +
			":" +  calendar.get(Calendar.SECOND) +
			"." +  calendar.get(Calendar.MILLISECOND) +
			"\t";
	}

	public void info(String s) {
		if (isSet(BIT_05)) printlnWithTimeStamp("INFO " + s);
	}

	/**
	 * A nonzero AND means the category is on: level 33 (0x21) enables BIT_00 and BIT_05, so enter,
	 * leave and info print.
	 */
	private boolean isSet(Long level) {
		if ((lTraceLevel & level) == 0)
			return false;
		else
			return true;
	}

	public void leave(String s) {
		if (isSet(BIT_00)) printlnWithTimeStamp("LEAVE " + s);
	}

	private void printlnWithTimeStamp(String s) {
		pwTraceFile.println(getTimeStamp() + s);
	}

	public void systemProperties(String s) {
		if (isSet(BIT_01)) printlnWithTimeStamp(s);
	}

	public void wizardProperties(String s) {
		if (isSet(BIT_02)) printlnWithTimeStamp(s);
	}
}
