package com.zallador.entirex.xml.rt;

/**
 * Specifies an Entire-RPC library.  This is a named RPCTypeStructure.
 */
public class RPCTypeLibrary
	extends RPCTypeStructure
{

	/**
	 * Construct a new named RPCTypeLibrary.
	 * @param name name of element
	 */
	public RPCTypeLibrary(String name)
	{
		// A library is a structure with a required name, created with the inout direction.
		super(name);
	}

}
