/*
 * Base for parsed device records. It adds a position point, which starts at (-1,-1), and the raw
 * position text, which subclasses fill from their tokens.
 */
package com.zallador.entirex.ims.extractor;

import java.awt.Point;

/* Base class for struct imported from Map/DB */
abstract public class DvcBased extends ImprtBase
{
	protected Point m_ptPos;
	protected Str m_strPos;

	public DvcBased(Str strSrcLine, String srcFileName)
	{
		super(strSrcLine, srcFileName);
		init();
	}

	public String getPosS()
	{
		return m_strPos.sString;
	}

	public Point getPos()
	{
		return m_ptPos;
	}

	private void init()
	{
		m_ptPos = new Point(-1, -1);
		m_strPos = new Str();
	}

	protected abstract void parseToken(Str aStr);

	/**
	 * Adjust the row of the record position by the given increment
	 */
	protected void adjustPos(int iRecIncrement)
	{
		if (iRecIncrement <= 0)
		{
			return;
		}
		// For example, position (3,10) with increment 2 becomes (5,10): only the row changes and
		// the text after the comma is kept as it is.
		int iComma = m_strPos.sString.indexOf(',');
		Str strRight = new Str();
		Str strLeft = new Str();
		if (iComma != -1)
		{
			strLeft.sString = m_strPos.left(iComma);
			strRight.sString = m_strPos.right(iComma + 1);
		}
		strLeft.remove('(');
		Integer iNewRow = strLeft.toPosInt() + iRecIncrement;
		String sNewLeft = iNewRow.toString();
		m_strPos.sString = "(" + sNewLeft + "," + strRight.sString;
	}
}
