/*
 * Selects RPC version 2020 by passing it to EXXRPCMessage2020Base in both constructors, and adds
 * no behaviour of its own.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

class EXXRPCMessage2020 extends EXXRPCMessage2020Base
{
	private static final int RPC_VERSION = 2020;

	EXXRPCMessage2020(XMLRuntimeRepository repository, ContextInfo contextInfo)
	{
		super(repository, contextInfo, RPC_VERSION);
	}

	EXXRPCMessage2020(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message)
	{
		super(repository, contextInfo, message, RPC_VERSION);
	}
}
