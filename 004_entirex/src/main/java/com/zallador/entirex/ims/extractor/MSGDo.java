/*
 * Represents a DO...ENDDO loop inside a message: it takes the owning message's type, names itself
 * DO_ENDDO and keeps the loop count from the first token of its line.
 */
package com.zallador.entirex.ims.extractor;

/** 
 * class MSGDo contains all info found in a MSG do ... enddo section
 *
 */

public class MSGDo extends MsgBased{

	private Str m_strLoopCnt = null;

	/** contstr. */
	public MSGDo (Str aLine, String sSrcFileName, String sOwningMSGType) 
	{
		super(aLine,sSrcFileName);
		m_strLoopCnt = new Str();
		m_strType=new Str(sOwningMSGType);
		Init(aLine);
	}

	/**
	 * copy constructor
	 */
	public MSGDo(MSGDo srcMSGDo)
	{
		super(srcMSGDo.m_strSrcText, srcMSGDo.m_strSrcFileName.sString);
		m_strLoopCnt = new Str();
		m_strType=new Str(srcMSGDo.getType());
		Init(srcMSGDo.m_strSrcText);
	}
	
	/**
	 * This null initializer runs right after super(), before either constructor body assigns the
	 * field.
	 */
	private Str m_strType = null;
	public String getType() {return m_strType.sString;}
	/**
	 * INPUT sets back-light mode 2 and OUTPUT sets mode 1; other types leave the mode as it was.
	 * The constructors set the type directly and so do not change the mode.
	 */
	public void setType(String sType) 
	{
		m_strType.sString = sType;
		if( m_strType.isEqual("INPUT") )
			setBackLiteMode(2);
		else if( m_strType.isEqual("OUTPUT") )
			setBackLiteMode(1);
	}
	public String getLoopCntS() {return m_strLoopCnt.sString;};
	public int getLoopCnt() 
	{
		int		iRet = m_strLoopCnt.toPosInt();
		// A -1 from toPosInt is reported as a count of 0.
		if(iRet==-1) iRet=0;
		return iRet;
	}

	private void Init(Str aLine) 
	{
		trimNameAndKey(aLine);
		setName("DO_ENDDO");
		Str strMaxLoopCnt = new Str(); 
		if( parseMFSLine(aLine, strMaxLoopCnt) ) 
		{
			m_strLoopCnt.sString = strMaxLoopCnt.sString;
		}
	}
	/**
	 * Tokens are ignored; the count is read once in Init.
	 */
	@Override
	protected void parseToken(Str aTok) 
	{
		if(aTok.isEmpty()) return;
	}
}
