package com.zallador.entirex.xml.rt;

/*
 * Notice: contrary to RPCTypeProgram this is not the implementation of a program.
 * It is an internal class of the XML Runtime.
 */
class RPCValueProgram
	extends RPCValueStructure
{

	/**
	 * Create a RPCValueProgram.
	 */
	public RPCValueProgram(RPCTypeProgram type)
	{
		// The program type is passed to the structure constructor, so it is assumed to be an
		// RPCTypeStructure. No parent is set.
		super(type);
	}

}
