package com.zallador.entirex.ims.extractor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A source file read statement by statement. Columns 1-71 hold the statement; a non-blank
 * column 72 continues it on the next line from column 16; columns 73-80 are sequence numbers.
 */
public abstract class ImprtFile
{
	private static final int CONTINUATION_COL = 71;
	private static final int CONTINUE_FROM_COL = 15;

	protected MisNode m_RootNode;
	private final String m_sFileName;
	private final BufferedReader m_reader;

	public ImprtFile(String sFileName) throws IOException
	{
		m_sFileName = sFileName;
		m_reader = new BufferedReader(new FileReader(sFileName));
		m_RootNode = new MisNode(sFileName);
	}

	public abstract void ProcessSrc(boolean bAutoConvert);

	/**
	 * The next statement with its continuation lines joined; empty at the end of the file.
	 */
	public Str GetNextLine() throws IOException
	{
		Str aLine = new Str();
		boolean bContinued = true;
		boolean bFirst = true;
		while (bContinued)
		{
			String s = m_reader.readLine();
			if (s == null) break;
			if (bFirst && Str.left(s, CONTINUATION_COL).trim().isEmpty()) continue;
			bContinued = s.length() > CONTINUATION_COL && s.charAt(CONTINUATION_COL) != ' ';
			if (s.length() > CONTINUATION_COL) s = s.substring(0, CONTINUATION_COL);
			if (!bFirst) s = Str.trimL(Str.right(s, CONTINUE_FROM_COL));
			aLine.sString = aLine.sString + Str.trimR(s);
			bFirst = false;
		}
		return aLine;
	}

	/**
	 * A label in column 1 is the name and the word after it the key; a line starting with a blank
	 * has only a key; a comment line ('*' in column 1) has neither.
	 */
	public void GetNameAndKey(String sLine, KeyAndName aKeyAndName)
	{
		aKeyAndName.clear();
		if (sLine == null || sLine.isEmpty() || sLine.charAt(0) == '*') return;
		String[] words = sLine.trim().split(" +", 3);
		if (sLine.charAt(0) == ' ')
		{
			aKeyAndName.sKey = words[0];
		}
		else
		{
			aKeyAndName.sName = words[0];
			if (words.length > 1) aKeyAndName.sKey = words[1];
		}
	}

	public void IOExpHandler(IOException e)
	{
		System.err.println("Error reading " + m_sFileName + ": " + e.getMessage());
	}

	public void close() throws IOException
	{
		m_reader.close();
	}

	public String getFileName()
	{
		return m_sFileName;
	}
}
