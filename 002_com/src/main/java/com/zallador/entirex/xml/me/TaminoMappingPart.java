/*
 * A Part of a Tamino mapping that carries a format, length and default value and checks its own
 * settings. The shorter constructors fill in an empty format, a length of 0, an empty default and
 * no IDL binding. isValid delegates to isDecentVariableValues, which turns the collected error
 * text into one error entry in the caller's vector.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

public class TaminoMappingPart extends Part {

	public TaminoMappingPart(String sName, char cAttr, RPCProgram pIDLProgram) {
		this(sName, cAttr, "", 0, pIDLProgram);
	}

	public TaminoMappingPart(String sName, char cAttr, String sFormat, int iLength, RPCProgram pIDLProgram) {
		this(sName, cAttr, sFormat, iLength, "", pIDLProgram);
	}

	public TaminoMappingPart(String sName, char cAttr, String sFormat, int iLength, String sDefault, RPCProgram pIDLProgram) {
		this(sName, cAttr, sFormat, iLength, sDefault, pIDLProgram, null);
	}

	public TaminoMappingPart(String sName, char cAttr, String sFormat, int iLength, String sDefault, RPCProgram pIDLProgram, RPCParam pIDLMapping) {

		super(sName, cAttr, pIDLProgram, pIDLMapping);
		setFormat (sFormat);
		setLength (iLength);
		setDefault(sDefault);
	}

	protected String getVariableValueErrors() {
		String sReturn;

		sReturn = new StringBuffer("").append(super.getVariableValueErrors()).toString();
		// objectID and elementID must keep the format i4; each error is appended with a trailing
		// '/' as its separator.
		if((isSameName("objectID") || isSameName("elementID")) && !sFormat.equals("i4"))
			sReturn = new StringBuffer(sReturn).append("format must be i4/").toString();

		return sReturn;
	}

	protected boolean isDecentVariableValues(Vector vResult) {
		boolean	bReturn;
		String	sErrors;
		String	sTemp;

		bReturn = true;
		sErrors = getVariableValueErrors();
		// For example, "format must be i4/" yields "Tamino node properties check failed (format
		// must be i4)". An empty error text adds no entry and returns true.
		if(sErrors.length() > 0) {
		    // drop the trailing separator
		    sTemp = sErrors.substring(0, sErrors.length() - 1);
		    vResult.addElement(new CheckValidityEntry(new StringBuffer("Tamino node properties check failed (").append(sTemp).append(")").toString(), this, CheckValidityEntry.CVE_ERROR));
		    bReturn = false;
		}

		return bReturn;
	}

	public boolean isValid(Vector vResult) {
		return isDecentVariableValues(vResult);
	}
}
