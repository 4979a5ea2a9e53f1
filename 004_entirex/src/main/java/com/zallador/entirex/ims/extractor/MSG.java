/*
 * Holds one MSG statement's attributes, parsed from its source line at construction, and a
 * per-message counter that MFSData uses for generated default field names.
 */
package com.zallador.entirex.ims.extractor;

/** 
 * class MSG contains all infos found in a MSG section in a MFS file.
 *
 */

public class MSG extends MsgBased{

	private Str		m_strType;
	private Str 	m_strSOR;
	private Str 	m_strOPT;	
	private Str 	m_strNXT;
	private Str 	m_strFILL;	
	/**
	 * Counts the default names handed out so far; it starts at 0 for each message.
	 */
	private int 	m_iDfltFldCnt;

	/** contst. */
	public MSG(Str aLine, String sSrcFileName) 
	{
		super(aLine,sSrcFileName);
		init(aLine);
	}

	public String getType() {return m_strType.sString;};
	public String getSOR() {return m_strSOR.sString;};
	public String getOPT() {return m_strOPT.sString;};
	public String getNXT() {return m_strNXT.sString;};
	public String getFILL() {return m_strFILL.sString;};

	private void init(Str aLine) 
	{
		m_strType				= new Str();
		m_strSOR				= new Str();
		m_strOPT				= new Str();
		m_strNXT				= new Str();
		m_strFILL				= new Str();
		
		m_iDfltFldCnt = 0;
		trimNameAndKey(aLine);
		Str aTok = new Str();
		// parseMFSLine yields one token per call; resetting aTok between tokens keeps one value
		// from leaking into the next.
		while( parseMFSLine( aLine, aTok) ) 
		{
			parseToken(aTok);
			aTok.sString= "";
		}
	}

	@Override
	protected void parseToken(Str aTok) 
	{
		if(aTok.isEmpty()) return;
		int			iFnd = -1;
		int			iFrstChar;
		// MSG must have keywords
		if( (iFnd=aTok.sString.indexOf("TYPE=")) != -1 ) m_strType.sString = aTok.right(iFnd+"TYPE".length()+1);
		if( (iFnd=aTok.sString.indexOf("TYPE:")) != -1 ) m_strType.sString = aTok.right(iFnd+"TYPE".length()+1);
		else if( (iFnd=aTok.sString.indexOf("SOR=")) != -1 ) m_strSOR.sString = aTok.right(iFnd+"SOR".length()+1);
		else if( (iFnd=aTok.sString.indexOf("OPT=")) != -1 ) m_strOPT.sString = aTok.right(iFnd+"OPT".length()+1);
		else if( (iFnd=aTok.sString.indexOf("NXT=")) != -1 ) m_strNXT.sString = aTok.right(iFnd+"NXT".length()+1);
		else if( (iFnd=aTok.sString.indexOf("FILL=")) != -1 ) m_strFILL.sString = aTok.right(iFnd+"FILL".length()+1);
		else
		{
			// A token that matches no keyword becomes the comment only when it starts with a
			// blank; a first character of -1 leaves everything unchanged.
			iFrstChar = aTok.getCharAsInt(0);
			if( iFrstChar== -1 ) return ;
			else if( (char)iFrstChar  == ' ' )	 m_strComment.sString = aTok.sString.trim();
		}
	}
	public Str buildDfltFldName() 
	{
		Str			strDfltFldName = new Str();
		// Numbers start at 1 and are padded to four digits: the first call gives TxDfltFld0001 and
		// the 1000th gives TxDfltFld1000.
		int			iTagOnCnt = m_iDfltFldCnt + 1;
		if( iTagOnCnt < 1000 )
			strDfltFldName.sString = String.format("%s%04d","TxDfltFld", iTagOnCnt);
		else
			strDfltFldName.sString = "TxDfltFld" + String.valueOf(iTagOnCnt);
		m_iDfltFldCnt = m_iDfltFldCnt + 1;
		return strDfltFldName;
	}

	@Override
	public String toString() 
	{
		return super.toString()+" type="+m_strType+" sor="+m_strSOR+" opt="+m_strOPT+" next="+m_strNXT+" fill="+m_strFILL;
	}
}
