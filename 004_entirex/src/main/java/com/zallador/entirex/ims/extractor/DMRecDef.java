/*
 * Keeps an ordered list of child nodes that make up a record definition, plus a maximum record
 * count. Children can be appended or inserted at an index. write passes the level, the direction
 * text and the whole list to the IDL writer.
 */
package com.zallador.entirex.ims.extractor;

import java.util.ArrayList;

public class DMRecDef extends DMBase
{
	private ArrayList<DMBase> children = new ArrayList<DMBase>();

	private int maxRecordCount;

	public DMRecDef(String where)
	{
	}

	public int getMaxRecordCount()
	{
		return maxRecordCount;
	}

	public void add(DMBase theNodeToAdd)
	{
		children.add(theNodeToAdd);
	}

	public void insert(DMBase theNodeToAdd, int addPosition)
	{
		children.add(addPosition, theNodeToAdd);
	}

	public void setMaxRecordCount(int loopCnt)
	{
		maxRecordCount = loopCnt;
	}

	public void write(int level, MFStoIDL stoIDL, String dir)
	{
		stoIDL.writeParameters(level, dir, children);
	}

	public String getChilds()
	{
		return children.toString();
	}

}
