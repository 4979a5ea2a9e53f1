package com.zallador.entirex.corba.rpc;

/**
 * WrapperProtocolInfo.
 */
class WrapperProtocolInfo
{

	//----------------------------------------------------------------
	// Fields 
	//----------------------------------------------------------------
	
	private int requiredProtocol = 1110;
	private boolean hasKanji = false;
	private boolean hasGroup = false;
	private boolean hasGroupWithIndex = false;
	private boolean hasVariableOutParameter = false;

	
	//----------------------------------------------------------------
	// Meathods
	//----------------------------------------------------------------
	
	/**
	 * @return the required protocol
	 */
	public int getRequiredProtocol()
	{
		return requiredProtocol;
	}

	/**
	 * @return if group structure exists
	 */
	public boolean hasGroup()
	{
		return hasGroup;
	}

	/**
	 * @param grp
	 *            does group structure exists
	 */
	public void hasGroup(boolean grp)
	{
		hasGroup = grp;
	}

	/**
	 * @return if group with index exists
	 */
	public boolean hasGroupWithIndex()
	{
		return hasGroupWithIndex;
	}

	/**
	 * @param grpwi
	 *            does group with index exists
	 */
	public void hasGroupWithIndex(boolean grpwi)
	{
		hasGroupWithIndex = grpwi;
	}

	/**
	 * @return if Kanji field exists
	 */
	public boolean hasKanji()
	{
		return hasKanji;
	}

	/**
	 * @param kNji
	 *            does kanji field exists
	 */
	public void hasKanji(boolean kNji)
	{
		hasKanji = kNji;
	}

	/**
	 * @return if variable output parameter exist
	 */
	public boolean hasVariableOutParameter()
	{
		return hasVariableOutParameter;
	}

	/**
	 * @param b
	 *            does at least one var out param exists
	 */
	public void hasVariableOutParameter(boolean b)
	{
		// Sticky: once true it stays true, false never clears it.
		hasVariableOutParameter = hasVariableOutParameter || b;
	}

	/**
	 * Increment the requiredProtocol if it is greater than the current
	 * requiredProtocol.
	 * 
	 * @param i
	 *            requiredProtocol been compared with
	 */
	public void incRequiredProtocol(int i)
	{
		// Only raises; a lower version never lowers the requirement, so the highest request wins.
		if (i > requiredProtocol) requiredProtocol = i;
	}

	/**
	 * @param i
	 *            required protocol
	 */
	public void setRequiredProtocol(int i)
	{
		// Unlike incRequiredProtocol, this can lower the value.
		requiredProtocol = i;
	}

}
