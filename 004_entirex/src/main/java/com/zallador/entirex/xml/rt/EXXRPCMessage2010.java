/*
 * Selects RPC version 2010 and relies entirely on EXXRPCMessage2000Base for conversion, including
 * string handling.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

class EXXRPCMessage2010 extends EXXRPCMessage2000Base
{
	private static final int RPC_VERSION = 2010;

	EXXRPCMessage2010(XMLRuntimeRepository repository, ContextInfo contextInfo)
	{
		super(repository, contextInfo, RPC_VERSION);
	}

	EXXRPCMessage2010(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message)
	{
		super(repository, contextInfo, message, RPC_VERSION);
	}
}
