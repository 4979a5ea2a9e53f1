/*
 * Template for message versions 11xx: each public conversion first runs the subclass prepare step
 * and then the subclass conversion, so direction and compression settings are in place before any
 * data moves.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

abstract class EXXRPCMessage11xx extends EXXRPCMessage
{
	/**
	 * Set by the prepare methods before each conversion; when true, every field is transferred
	 * whatever its direction.
	 */
	boolean    bNoCompression;

	EXXRPCMessage11xx(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message)
	{
		super(repository, contextInfo, message);
	}

	EXXRPCMessage11xx(XMLRuntimeRepository repository, ContextInfo contextInfo)
	{
		super(repository, contextInfo);
	}

	byte[] convertValueTreeToValueBuffer(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException
	{
		prepareValueTree2ValueBuffer();
		convertValueTree2ValueBuffer(typeCursor, valueCursor);
		// The encoded bytes are whatever marshal holds after the conversion.
		return marshal.toByteArray();
	}

	abstract void prepareValueTree2ValueBuffer();

	abstract void convertValueTree2ValueBuffer(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException;

	void convertValueBufferToValueTree(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException
	{
		prepareValueBuffer2ValueTree();
		convertValueBuffer2ValueTree(typeCursor, valueCursor);
	}

	abstract void prepareValueBuffer2ValueTree();

	abstract void convertValueBuffer2ValueTree(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException;
}
