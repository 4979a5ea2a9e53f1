/*
 * A build strategy that turns each IDL parameter into an XML attribute, whatever its nesting
 * level.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

public class XMLAttributePreferredBuildStrategy extends XMLBuildStrategy {

	public XMLAttributePreferredBuildStrategy(RPCProgram pIDLProgram,
			XMLTreePart pXMLTreePart, IDLXMLMappingParameter pMappingParm) {

		super(pIDLProgram, pXMLTreePart, pMappingParm);
	}

	/**
	 * The base class replaces this choice with an element for arrays and for parameters with
	 * fields.
	 */
	protected int getDesiredPartTypeToBuild(RPCParam pIDLParam, int iLevel) {
		return XMLTreePart.P_ATTRIBUTE;
	}
}
