/*
 * Base for versions 2000 and 2010: it forwards the version number to EXXRPCMessage20xx and
 * supplies the string handling for both directions.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;

class EXXRPCMessage2000Base extends EXXRPCMessage20xx
{
	EXXRPCMessage2000Base(XMLRuntimeRepository repository, ContextInfo contextInfo, int iRpcType)
	{
		super(repository, contextInfo, iRpcType);
	}

	EXXRPCMessage2000Base(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message, int iRpcType)
	{
		super(repository, contextInfo, message, iRpcType);
	}

	/**
	 * Fixed-length strings are read with getSize() characters. They are trimmed only when default
	 * trimming is on and the type's trimming flag is set; with default trimming off,
	 * setMappedValue receives the raw data.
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
	 * Variable-sized strings use addDataAV, with no limit when the size is -1 and with the size as
	 * limit otherwise. Fixed-size strings use addDataA with the declared size.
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
