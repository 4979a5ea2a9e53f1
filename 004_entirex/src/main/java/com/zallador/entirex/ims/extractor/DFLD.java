/*
 * Parses one device field definition line into its position, attributes, length, comment and
 * initial value. The constructor passes the line to the base class, then Init trims the name and
 * key and feeds each token from parseMFSLine to parseToken, clearing the token buffer between
 * reads. A POS token sets the position point and a screen offset that assumes 80 columns.
 * calcOffset recomputes that offset from the stored position text for another column count.
 */
package com.zallador.entirex.ims.extractor;

/*
 * Device format field
 * 
 * */
public class DFLD extends DvcBased
{
	/**
	 * Empty after construction and changed only through setFMTDo.
	 */
	private Str m_strFMTDoCnt = null;

	public DFLD(Str aLine, String sSrcFileName)
	{
		super(aLine, sSrcFileName);
		Init(aLine);
	}

	private void Init(Str aLine)
	{
		// Mode starts at 2, and only an ATTR token changes it: NUM or NOPROT gives 2, anything
		// else gives 1, and a mode of 3 is kept.
		setBackLiteMode(2);
		m_strFMTDoCnt = new Str();
		trimNameAndKey(aLine);
		Str aTok = new Str();
		while (parseMFSLine(aLine, aTok))
		{
			parseToken(aTok);
			aTok.sString = "";
		}
	}

	public String getFMTDo()
	{
		return m_strFMTDoCnt.sString;
	}

	public void setFMTDo(String sFMTDoCnt)
	{
		m_strFMTDoCnt.sString = sFMTDoCnt;
	}

	@Override
	protected void parseToken(Str aTok)
	{
		if (aTok.isEmpty()) return;
		int iFnd = -1;
		if ((iFnd = aTok.sString.indexOf("POS=")) != -1) // if position token
		{
			// Keeps the text after POS=. For example, (3,10) gives row 3, column 10 and offset
			// 2*80+9 = 169; in (3,10,2) the third part is dropped.
			m_strPos.sString = aTok.right(iFnd + "POS".length() + 1);
			int iComma = m_strPos.sString.indexOf(',');
			Str strRight = new Str();
			Str strLeft = new Str();
			if (iComma != -1)
			{
				strLeft.sString = m_strPos.left(iComma);
				strRight.sString = m_strPos.right(iComma + 1);
				int iComma2 = strRight.sString.indexOf(',');
				if (iComma2 != -1)
				{
					strRight.sString = strRight.left(iComma2);
				}
			}
			strLeft.trimL('(');
			strRight.trimR(')');
			m_ptPos.y = strLeft.toPosInt();
			m_ptPos.x = strRight.toPosInt();
			m_iOffset = (m_ptPos.y - 1) * 80 + (m_ptPos.x - 1);
		}
		else if ((iFnd = aTok.sString.indexOf("ATTR=")) != -1) // if it is
		// 'ATTR' token
		{
			if ((iFnd = aTok.sString.indexOf("EATTR=")) == -1) // Check if it
			// is 'EATTR'
			{
				m_strAttribs.sString = aTok.right(iFnd + "ATTR".length() + 1);
				if (getBackLiteMode() != 3)
				{
					if (m_strAttribs.sString.indexOf("NUM") != -1
							|| m_strAttribs.sString.indexOf("NOPROT") != -1)
					{
						setBackLiteMode(2);
					}
					else
					{
						setBackLiteMode(1);
					}
				}
			}// ends check to see if ATTR token
		}// end if 'ATTR' token
		else if ((iFnd = aTok.sString.indexOf("LTH=")) != -1) // if length token
		{
			m_strLength.sString = aTok.right(iFnd + "LTH".length() + 1);
		}
		else
		// everything else
		{
			int iFrstChar = aTok.getCharAsInt(0);
			if (iFrstChar == -1) return; // dont do anything is invalid char or
			// empty
			switch ((char) iFrstChar) // else look at each char
			{
			// A token that begins with a space is kept, trimmed, as the comment, and one that
			// begins with a quote becomes the initial value; all other tokens are ignored.
			case ' ':
				m_strComment.sString = aTok.sString.trim();
				break;

			case '\'':
				setInitialValue(aTok.sString);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Uses the same parse as the POS branch but with the given column count, so (3,10) on 132
	 * columns gives 2*132+9 = 273.
	 */
	public void calcOffset(int iMaxCols)
	{
		int iComma = m_strPos.sString.indexOf(',');
		Str strRight = new Str();
		Str strLeft = new Str();
		if (iComma != -1)
		{
			strLeft.sString = m_strPos.left(iComma);
			strRight.sString = m_strPos.right(iComma + 1);
			int iComma2 = strRight.sString.indexOf(',');
			if (iComma2 != -1)
			{
				strRight.sString = strRight.left(iComma2);
			}
		}
		strLeft.trimL('(');
		strRight.trimR(')');
		m_ptPos.y = strLeft.toPosInt();
		m_ptPos.x = strRight.toPosInt();
		m_iOffset = (m_ptPos.y - 1) * iMaxCols + (m_ptPos.x - 1);
	}
}
