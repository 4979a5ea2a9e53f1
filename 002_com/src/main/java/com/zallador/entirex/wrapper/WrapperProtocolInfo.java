package com.zallador.entirex.wrapper;

/**
 * Holds protocol information for the generator and
 * the RPC server run-time environment
 */
class WrapperProtocolInfo {

	/**
	 * Starting minimum; incRequiredProtocol can only raise it.
	 */
	private int     requiredProtocol = 1110; // initial required protocol version
	private boolean hasK = false;            // does wrapper contain Kanji
	private boolean hasGroup = false;
	private boolean hasGroupWithIndex = false;
	private boolean hasVariableOutParameter = false;

	public int getRequiredProtocol() {
		return requiredProtocol;
	}

	public boolean hasGroup() {
		return this.hasGroup;
	}

	public void hasGroup(boolean hasG) {
		this.hasGroup = hasG;
	}

	public boolean hasGroupWithIndex() {
		return this.hasGroupWithIndex;
	}

	public void hasGroupWithIndex(boolean hasG) {
		this.hasGroupWithIndex = hasG;
	}

	public boolean hasKanji() {
		return this.hasK;
	}

	public void hasKanji(boolean has) {
		this.hasK = has;
	}

	public boolean hasVariableOutParameter() {
		return this.hasVariableOutParameter;
	}

	public void hasVariableOutParameter(boolean has) {
		// Sticky: once true, passing false does not reset it.
		this.hasVariableOutParameter = this.hasVariableOutParameter || has;
	}

	/* keep the higher protocol in the requiredProtocol field */
	public void incRequiredProtocol(int newVal) {
		// Keeps the maximum, so calls in any order give the highest requested value.
		if (newVal > requiredProtocol)
			requiredProtocol = newVal;
	}

	/**
	 * Unconditional, so unlike incRequiredProtocol it can lower the value.
	 */
	public void setRequiredProtocol(int newVal) {
		requiredProtocol = newVal;
	}

}
