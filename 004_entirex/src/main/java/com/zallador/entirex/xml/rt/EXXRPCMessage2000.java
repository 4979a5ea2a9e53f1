/*
 * Handles RPC version 2000 by passing the version to the shared base class and providing its own
 * string conversion in both directions.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;

class EXXRPCMessage2000 extends EXXRPCMessage2000Base
{
	private static final int RPC_VERSION = 2000;

	EXXRPCMessage2000(XMLRuntimeRepository repository, ContextInfo contextInfo)
	{
		super(repository, contextInfo, RPC_VERSION);
	}

	EXXRPCMessage2000(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message)
	{
		super(repository, contextInfo, message, RPC_VERSION);
	}

	/**
	 * Reads one string field into a new value node. Variable-sized strings read length-prefixed
	 * data, fixed ones read getSize() characters. Default trimming decides between setValue and
	 * setMappedValue.
	 */
	protected RPCValueNode addStringToValueTree(RPCType currentTypeNode)
	throws BrokerException
	{
		RPCValueNode newRPCValueNode = ((RPCTypeString)currentTypeNode).createValueNode();
		if (currentTypeNode.isVariableSized()) {
			if (bTrimmingDefaultSetting) {
				newRPCValueNode.setValue(marshal.getDataAV());
			}
			else {
				newRPCValueNode.setMappedValue(marshal.getDataAV());
			}
		}
		else {
			if (bTrimmingDefaultSetting) {
				// Trimming is applied only when the default setting is on and the type's own flag
				// is set.
				if (((RPCTypeString)currentTypeNode).getTrimmingFlag()) {
					newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()).trim());
				}
				else {
					newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()));
				}
			}
			else {
				newRPCValueNode.setMappedValue(marshal.getDataA(currentTypeNode.getSize()));
			}
		}
		return newRPCValueNode;
	}

	/**
	 * A size of -1 on a variable-sized string selects the addDataAV overload without a length
	 * limit.
	 */
	protected void addStringToValueBuffer(RPCType currentTypeNode, String currentValue)
	throws BrokerException
	{
		int iSize = currentTypeNode.getSize();
		if (currentTypeNode.isVariableSized()) {
			if (iSize == -1) {
				marshal.addDataAV(currentValue);
			}
			else {
				marshal.addDataAV(currentValue, iSize);
			}
		}
		else {
			marshal.addDataA(currentValue, iSize);
		}
	}
}
