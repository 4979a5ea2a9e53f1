/*
 * Named transaction holding an input and an output record definition, both created with the object
 * and never replaced. The write methods emit each root at level 1, tagged In or Out.
 */
package com.zallador.entirex.ims.extractor;

public class DMTran extends DMBase
{
	private final String name;
	private final DMRecDef inRoot = new DMRecDef("DMTran_IN");
	private final DMRecDef outRoot = new DMRecDef("DMTran_OUT");

	public DMTran(String name)
	{
		this.name = name;
	}

	public DMRecDef getInRoot()
	{
		return inRoot;
	}

	public DMRecDef getOutRoot()
	{
		return outRoot;
	}

	@Override
	public String toString()
	{
		return
			"DMTran " + name + 
			" IN " + inRoot + " OUT " + outRoot;
	}

	public String getName()
	{
		return name;
	}

	public void writeInRoot(MFStoIDL stoIDL)
	{
		inRoot.write(1, stoIDL, "In");
	}

	public void writeOutRoot(MFStoIDL stoIDL)
	{
		outRoot.write(1, stoIDL, "Out");

	}
}
