/*
 * Parses a line into a node named DO_ENDDO whose loop count text is the last token read. The gen
 * methods create up to three sub-nodes of the same kind, each a copy holding the same source text,
 * file name and loop count. Each sub-node is created on first request and reused after that, and
 * the get methods return null until the matching gen call.
 */
package com.zallador.entirex.ims.extractor;

public class FMTDo extends DvcBased
{
	private Str m_strLoopCnt = null;

	private FMTDo m_theUnproDFLDs = null;

	private FMTDo m_theProDFLDs = null;

	private FMTDo m_theStaticDFLDs = null;

	public FMTDo(Str aLine, String sSrcFileName)
	{
		super(aLine, sSrcFileName);
		m_strLoopCnt = new Str();
		Init(aLine);
	}

	/**
	 * Unlike the other constructor it does not call Init, so the line is not tokenized here and
	 * the name is set directly.
	 */
	public FMTDo(FMTDo srcFMTDo)	// copy construction
	{
		super( srcFMTDo.m_strSrcText, srcFMTDo.m_strSrcFileName.sString );
		
		m_strLoopCnt = new Str( srcFMTDo.m_strLoopCnt.sString );
		
		setName( "DO_ENDDO" );
	}

	public String getLoopCntS()
	{
		return m_strLoopCnt.sString;
	}

	public int getLoopCnt()
	{
		int iRet = m_strLoopCnt.toPosInt();
		// A -1 result from toPosInt is returned as 0.
		if (iRet == -1) iRet = 0;
		return iRet;
	}

	public FMTDo getProNode()
	{
		return m_theProDFLDs;
	}

	public FMTDo getUnProNode()
	{
		return m_theUnproDFLDs;
	}

	public FMTDo getStaticNode()
	{
		return m_theStaticDFLDs;
	}
	
	public FMTDo genProNode()
	{
		if (m_theProDFLDs == null)
		{
			m_theProDFLDs = new FMTDo(this);
		}

		return m_theProDFLDs;
	}

	public FMTDo genUnProNode()
	{
		if (m_theUnproDFLDs == null)
		{
			m_theUnproDFLDs = new FMTDo(this);
		}

		return m_theUnproDFLDs;
	}

	public FMTDo genStaticNode()
	{
		if (m_theStaticDFLDs == null)
		{
			m_theStaticDFLDs = new FMTDo(this);
		}

		return m_theStaticDFLDs;
	}

	private void Init(Str aLine)
	{
		trimNameAndKey(aLine);
		setName("DO_ENDDO");
		Str strMaxLoopCnt = new Str();
		// the last token read is kept as the loop count
		while (parseMFSLine(aLine, strMaxLoopCnt))
		{
			m_strLoopCnt.sString = strMaxLoopCnt.sString;
		}
	}

	@Override
	protected void parseToken(Str aTok)
	{
		if (aTok.isEmpty()) return;
	}
}
