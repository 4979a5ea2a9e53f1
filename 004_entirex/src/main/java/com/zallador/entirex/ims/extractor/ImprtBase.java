package com.zallador.entirex.ims.extractor;

/**
 * Base of the parsed MFS statements: keeps the source line and the operand values common to
 * format and message fields, and splits a statement into label, opcode and operand tokens.
 */
public class ImprtBase extends MisNode
{
	protected Str m_strSrcText = new Str();
	protected Str m_strSrcFileName = new Str();
	protected Str m_strAttribs = new Str();
	protected Str m_strComment = new Str();
	protected Str m_strLength = new Str();
	protected Str m_strInitialValue = new Str();
	protected Str m_strJustify = new Str();
	protected int m_iOffset = 0;

	private int m_iBackLiteMode = 0;

	public ImprtBase(String sName)
	{
		super(sName);
	}

	public ImprtBase(Str strSrcLine, String srcFileName)
	{
		m_strSrcText = new Str(strSrcLine.sString);
		m_strSrcFileName = new Str(srcFileName);
	}

	/**
	 * Strips the label (taken as the name) and the opcode, leaving the operands and comment.
	 */
	protected void trimNameAndKey(Str aLine)
	{
		int iCol1 = aLine.getCharAsInt(0);
		if (iCol1 == -1 || iCol1 == '*') return;
		if (iCol1 != ' ')
		{
			int iSpace = aLine.sString.indexOf(' ');
			setName(iSpace == -1 ? aLine.sString : aLine.left(iSpace));
			aLine.cutR(iSpace == -1 ? aLine.sString.length() : iSpace);
		}
		aLine.trimL();
		int iSpace = aLine.sString.indexOf(' ');
		if (iSpace != -1) { aLine.cutR(iSpace); aLine.trimL(); }
		else { aLine.sString = ""; }
	}

	/**
	 * Takes the next operand off aLine into aTok. Operands are separated by commas; commas and
	 * blanks inside quotes or parentheses belong to the operand. A blank after the operands starts
	 * the comment, which comes back as one token with its leading blank.
	 * @return false when aLine holds nothing more
	 */
	protected boolean parseMFSLine(Str aLine, Str aTok)
	{
		if (aLine.isEmpty()) return false;
		String s = aLine.sString;
		if (s.charAt(0) == ' ')
		{
			aTok.sString = s;
			aLine.sString = "";
			return true;
		}
		int iDepth = 0;
		boolean bQuote = false;
		int i = 0;
		for (; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\'') bQuote = !bQuote;
			else if (bQuote) continue;
			else if (c == '(') iDepth++;
			else if (c == ')') iDepth--;
			else if (iDepth <= 0 && (c == ',' || c == ' ')) break;
		}
		aTok.sString = s.substring(0, i);
		aLine.sString = (i < s.length() && s.charAt(i) == ',') ? s.substring(i + 1) : s.substring(i);
		return true;
	}

	public int getBackLiteMode()
	{
		return m_iBackLiteMode;
	}

	public void setBackLiteMode(int iMode)
	{
		m_iBackLiteMode = iMode;
	}

	public String getInitialValue()
	{
		return m_strInitialValue.sString;
	}

	public void setInitialValue(String sValue)
	{
		m_strInitialValue.sString = sValue;
	}

	public void setLength(int iLength)
	{
		m_strLength.sString = Integer.toString(iLength);
	}

	/**
	 * A missing or unreadable length reads as 0.
	 */
	public int getLength()
	{
		int iRet = m_strLength.toPosInt();
		if (iRet == -1) iRet = 0;
		return iRet;
	}

	public String getLengthS()
	{
		return m_strLength.sString;
	}

	public String getAttribs()
	{
		return m_strAttribs.sString;
	}

	public String getComment()
	{
		return m_strComment.sString;
	}

	public String getJustify()
	{
		return m_strJustify.sString;
	}
}
