/*
 * Parses a device format line and uses its TYPE token to set the device type text, the 3270 flag
 * and the model number. The model defaults to 2 and the flag to true. A TYPE token without 3270,
 * or one containing 3270P, clears the flag.
 */
package com.zallador.entirex.ims.extractor;

public class FMTDEV extends DvcBased // device-dep format
{
	private Str m_strType;
	private int m_iModel = 2;
	private boolean m_bIs3270 = true;

	public FMTDEV(Str aLine, String sSrcFileName)
	{// FMTDEV
		super(aLine, sSrcFileName);
		init(aLine);
	}

	public String getType()
	{
		return m_strType.sString;
	}

	public int getModel()
	{
		return m_iModel;
	}

	public boolean getIs3270()
	{
		return m_bIs3270;
	}

	private void init(Str aLine)
	{// Init
		m_strType = new Str();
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
		int iFnd = -1;
		if ((iFnd = aTok.sString.indexOf("TYPE=")) != -1) // if TYPE token
		{
			m_strType.sString = aTok.right(iFnd + "TYPE".length() + 1);

			if (m_strType.sString.indexOf("3270") != -1) // if 3270 type token
			{
				if (m_strType.sString.indexOf("3270P") != -1)
				{
					m_bIs3270 = false;
				}
				else
				{
					m_bIs3270 = true;
					iFnd = -1;
					Str strRight = new Str();
					if ((iFnd = m_strType.sString.indexOf(',')) == -1) // no
					// comma in the type
					{
						if ((iFnd = m_strType.sString.indexOf('-')) != -1) // for
						// tokens like 3270-2
						{
							// For a form like 3270-2, the number after the dash is read after
							// trimming ')' and 'A'. The values 1 to 4 are kept, 7 maps to model 5,
							// and any other number is kept but clears the 3270 flag.
							strRight.sString = m_strType.right(iFnd + 1);
							strRight.trimR(')');
							strRight.trim('A');
							int iIndx = strRight.toPosInt();
							switch (iIndx)
							{
							case 1:
							case 3:
							case 4:
								m_iModel = iIndx;
								break;
							case 2:
								m_iModel = 2;
								break;
							case 7:
								m_iModel = 5;
								break;
							default:
								m_iModel = iIndx;
								m_bIs3270 = false;
								break;
							}
						}
					}
					else
					{
						// With a comma, as in (3270,2), the part after the first comma becomes the
						// model, with no range check.
						strRight.sString = m_strType.right(iFnd + 1);
						strRight.trimR(')');
						m_iModel = strRight.toPosInt();
					}
				}
			}
			else
			{ // not a 3270 type token 'IBMGRAF'
				m_bIs3270 = false;
			}
		}
	}

}
