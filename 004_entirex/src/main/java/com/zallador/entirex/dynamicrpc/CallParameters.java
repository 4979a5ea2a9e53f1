/*
 * Carries ten call options: a program name, eight boolean switches and two Justified settings. All
 * are set once in the constructor and read through matching getters; no method changes them after
 * construction.
 */
package com.zallador.entirex.dynamicrpc;

public class CallParameters {

	/**
	 * Eight of the ten arguments are booleans passed by position, so swapping two of them still
	 * compiles; keep callers in this order. Values are stored as given, with no null or
	 * consistency checks.
	 */
	public CallParameters(String progName, boolean mapToString, boolean removeZeros, boolean keepDecimalPoint,
			boolean trimAlpha, Justified justifiedNumeric, Justified justifiedAlpha, boolean nullValueSuppressionElements,
			boolean nullValueSuppressionArrays, boolean nullValueSuppressionArraysZeroNumbers) {
		this.progName = progName;
		this.mapToString = mapToString;
		this.removeZeros = removeZeros;
		this.keepDecimalPoint = keepDecimalPoint;
		this.trimAlpha = trimAlpha;
		this.justifiedNumeric = justifiedNumeric;
		this.justifiedAlpha = justifiedAlpha;
		this.nullValueSuppressionElements = nullValueSuppressionElements;
		this.nullValueSuppressionArrays = nullValueSuppressionArrays;
		this.nullValueSuppressionArraysZeroNumbers = nullValueSuppressionArraysZeroNumbers;
	}

	public String getProgName() {
		return progName;
	}

	public boolean isMapToString() {
		return mapToString;
	}

	public boolean isRemoveZeros() {
		return removeZeros;
	}

	public boolean isKeepDecimalPoint() {
		return keepDecimalPoint;
	}

	public boolean isTrimAlpha() {
		return trimAlpha;
	}

	public Justified getJustifiedNumeric() {
		return justifiedNumeric;
	}

	public Justified getJustifiedAlpha() {
		return justifiedAlpha;
	}

	public boolean isNullValueSuppressionElements() {
		return nullValueSuppressionElements;
	}

	public boolean isNullValueSuppressionArrays() {
		return nullValueSuppressionArrays;
	}

	public boolean isNullValueSuppressionArraysZeroNumbers() {
		return nullValueSuppressionArraysZeroNumbers;
	}

	/**
	 * These fields are not final, yet only the constructor assigns them.
	 */
	private String progName;
	private boolean mapToString;
	private boolean removeZeros;
	private boolean keepDecimalPoint;
	private boolean trimAlpha;
	private Justified justifiedNumeric;
	private Justified justifiedAlpha;
	private boolean nullValueSuppressionElements;
	private boolean nullValueSuppressionArrays;
	private boolean nullValueSuppressionArraysZeroNumbers;

}
