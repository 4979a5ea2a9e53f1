/*
 * Parses a device-independent format line by trimming the name and key and reading its tokens, but
 * parseToken ignores every token. The model therefore stays 2, the 3270 flag stays true and the
 * device type stays empty unless the setters change them.
 */
package com.zallador.entirex.ims.extractor;

public class FMT extends DvcBased // Represents device independent
{
	private int m_iModel = 2;
	private boolean m_bIs3270 = true;

	private final Str m_strDvcType = new Str();

	public FMT(Str aLine, String sSrcFileName)
	{// FMT
		super(aLine, sSrcFileName);
		Init(aLine);
	}

	public int getModel()
	{
		return m_iModel;
	}

	public void setModel(int m_iModel)
	{
		this.m_iModel = m_iModel;
	}

	public boolean getIs3270()
	{
		return m_bIs3270;
	}

	public void setIs3270(boolean bState)
	{
		m_bIs3270 = bState;
	}

	public String getDvcType()
	{
		return m_strDvcType.sString;
	}

	public void setDvcType(String sDvcType)
	{
		m_strDvcType.sString = sDvcType;
	}

	private void Init(Str aLine)
	{
		trimNameAndKey(aLine);
		Str aTok = new Str();
		while (parseMFSLine(aLine, aTok))
		{
			parseToken(aTok);
			aTok.sString = "";
		}
	}

	@Override
	protected void parseToken(Str aTok)
	{// ParseToken
		if (aTok.isEmpty()) return;
	}// ParseToken

}
