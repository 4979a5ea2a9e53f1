/*
 * Holds the settings of one Tamino server-extension mapping for an RPC program, and builds its
 * fixed incoming and outgoing parts from the SXS type and, for queries, the parameter count.
 * generateParts rebuilds both part lists whenever the type changes, or when a query's count
 * changes, so any IDL bindings set on earlier parts are lost. The lookups by IDL parameter or by
 * name return null unless the valid flag is set. isValidForDirection, by contrast, checks every
 * part of one direction whatever that flag says.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

public class TaminoMapping
{
	private boolean 			bValid;
	private String 				sSXSName;
	// SXS type: 1 = MapIn, 2 = MapOut, 3 = Query, 4 = Delete, other = Event
	private int 				iSXSType;
	private int 				iNbrParam;
	private RPCProgram 			pIDLProgram;
	/**
	 * generateParts replaces both vectors rather than clearing them, and getTaminoMappingParts
	 * hands out these live vectors directly.
	 */
	private Vector 				vIncomingParts;
	private Vector 				vOutgoingParts;


	public  TaminoMapping(RPCProgram pIDLProgram) {
		this("MySXS", pIDLProgram);
	}

	public  TaminoMapping(String sSXSName, RPCProgram pIDLProgram)
	{
		bValid = false;

		this.sSXSName = sSXSName;
		iSXSType      = XMLConstants.TMAP_MAP_IN;
		iNbrParam     = 0;

		this.pIDLProgram = pIDLProgram;

		// With the initial MapIn type this yields incoming objectID and elementID, and outgoing
		// nodeInfo and exceptionText.
		generateParts();
	}


	public String asString() {
		// When the mapping is switched off, the result is a single space, not an empty string.
		String	sReturn = " ";
		if(isValid()) {
			sReturn = new StringBuffer("Tamino ").append(sxsTypeAsString()).append(" Mapping").toString();
		}
		return sReturn;
	}

	private void generateParts() {

		vIncomingParts = new Vector();
		vOutgoingParts = new Vector();

		// Worked results: MapIn gives incoming objectID and elementID, and outgoing nodeInfo and
		// exceptionText. MapOut and Delete add incoming nodeInfo after the two IDs. Query with a
		// count of 3 gives incoming par1, par2 and par3. Event gives no incoming part.
		// exceptionText is always the last outgoing part.
		if(iSXSType != XMLConstants.TMAP_EVENT &&
		   iSXSType != XMLConstants.TMAP_QUERY) {
			vIncomingParts.addElement(new TaminoMappingPart("objectID",    'I', "i4", 11, "0", pIDLProgram));
			vIncomingParts.addElement(new TaminoMappingPart("elementID",   'I', "i4", 11, "0", pIDLProgram));
		}
		if(iSXSType == XMLConstants.TMAP_MAP_OUT ||
		   iSXSType == XMLConstants.TMAP_DELETE) {
			vIncomingParts.addElement   (new TaminoMappingPart("nodeInfo", 'I', "string", 40, pIDLProgram));
		}
		if(iSXSType == XMLConstants.TMAP_QUERY) {
			// The loop is 1-based, so names start at par1; a count of 0 or less adds no part.
			for (int i = 1; i<= iNbrParam; ++i)
				vIncomingParts.addElement(new TaminoMappingPart(new StringBuffer("par").append(i).toString(), 'I', "string", 40, pIDLProgram));
		}
		if(iSXSType == XMLConstants.TMAP_MAP_IN) {
			vOutgoingParts.addElement(new TaminoMappingPart("nodeInfo", 'O', "string", 40, pIDLProgram));
		}
		vOutgoingParts.addElement(new TaminoMappingPart("exceptionText", 'O', "string", 40, pIDLProgram));
	}


	public int getNbrParam()
	{
		return iNbrParam;
	}

	public TaminoMappingPart getNodeWithIDLMapping(RPCParam pParam, TaminoMappingPart oldp, char cAttr) {
		Vector vParts;
		TaminoMappingPart pPart;
		TaminoMappingPart pReturn;

		pReturn = null;
		if(isValid()) {
			vParts = getTaminoMappingParts(cAttr);
			// indexOf returns -1 when oldp is null or not in this direction, so the scan then
			// starts at index 0. Otherwise it starts just after oldp, so a caller can pass back
			// the previous result to walk every part bound to the same parameter. Matching is by
			// reference.
			for (int i = vParts.indexOf(oldp) + 1; i < vParts.size(); ++i) {
				pPart = (TaminoMappingPart) vParts.elementAt(i);
				if(pPart.getIDLMapping() == pParam) {
					pReturn = pPart;
					break;
				}
			}
		}
		return pReturn;
	}

	public TaminoMappingPart getPartWithIDLMapping(char cAttr, RPCParam pParam) {
		Vector vParts;
		TaminoMappingPart pPart;
		TaminoMappingPart pReturn;

		pReturn = null;
		if(isValid()) {
			vParts = getTaminoMappingParts(cAttr);
			// The loop does not stop at a match, so the last part bound to pParam is the one
			// returned.
			for (int i = 0; i < vParts.size(); i++) {
				pPart = (TaminoMappingPart) vParts.elementAt(i);
				if(pPart.getIDLMapping() == pParam) {
					pReturn = pPart;
				}
			}
		}
		return pReturn;
	}

	public TaminoMappingPart getPartWithName(char cAttr, String sName) {
		Vector vParts;
		TaminoMappingPart pPart;
		TaminoMappingPart pReturn;

		pReturn = null;
		if(isValid()) {
			vParts = getTaminoMappingParts(cAttr);
			// As in the IDL lookup, the last part with an equal name is returned.
			for (int i = 0; i < vParts.size(); ++i) {
				pPart = (TaminoMappingPart) vParts.elementAt(i);
				if(pPart.getName().equals(sName)) {
					pReturn = pPart;
				}
			}
		}
		return pReturn;
	}


	public String getSXSName()
	{
		return sSXSName;
	}

	public int getSXSType()
	{
		return iSXSType;
	}

	public Vector getTaminoMappingParts(char cAttr) {

		Vector	vReturn;
		// Any attribute other than 'I' selects the outgoing list.
		if(cAttr == 'I')
			vReturn = vIncomingParts;
		else
			vReturn = vOutgoingParts;

		return vReturn;
	}

	public  boolean isValid()
	{
		return bValid;
	}

	public boolean isValidForDirection(Vector vResult, char cAttr)
	{
		TaminoMappingPart pPart;
		Vector vParts;
		boolean bReturn = true;

		vParts = getTaminoMappingParts(cAttr);
		for (int i = 0; i < vParts.size(); i++) {
			pPart = (TaminoMappingPart) vParts.elementAt(i);
			// Using &= keeps the loop going after a failure, so every part can add its entries to
			// vResult.
			bReturn &= pPart.isValid(vResult);
		}

		return bReturn;
	}

	public void setNbrParam(String sNbrParam)
	{
		int i;
		i = iNbrParam;
		try {
			iNbrParam = Integer.parseInt(sNbrParam);
		} catch (NumberFormatException nfe ) {
			iNbrParam = 0;
		}

		// Only a query's parts depend on the count, and they are rebuilt only when the parsed
		// value differs. For example, text "abc" turns a count of 5 into 0, and par1 to par5 are
		// replaced by no parameter parts.
		if(iSXSType == XMLConstants.TMAP_QUERY && i != iNbrParam) {
			generateParts();
		}

	}

	public void setSXSName(String sSXSName)
	{
		this.sSXSName = sSXSName;
	}

	public void setSXSType(int iSXSType)
	{
		int	iSaved;
		iSaved = this.iSXSType;
		this.iSXSType = iSXSType;
		// Rebuilding only on a real change keeps the existing parts and their IDL bindings when
		// the same type is set again.
		if(iSaved != iSXSType) {
			generateParts();
		}
	}

	public void setValid(boolean bValid)
	{
		this.bValid = bValid;
	}

	public String sxsTypeAsString()
		{
		String sReturn = "";

		// Any value outside the four listed constants is reported as Event.
		switch(iSXSType) {
			case XMLConstants.TMAP_MAP_IN:
				sReturn = "MapIn";
				break;
			case XMLConstants.TMAP_MAP_OUT:
				sReturn = "MapOut";
				break;
			case XMLConstants.TMAP_QUERY:
				sReturn = "Query";
				break;
			case XMLConstants.TMAP_DELETE:
				sReturn = "Delete";
				break;
			default:
				sReturn = "Event";
				break;
		}

		return sReturn;
	}

}
