package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

/** This class contains the information on one XML structure.
* It holds a TaminoMapping, which contains the name and a Tamino mapping.
* 
*/

public class XMLStructure {
	
	private String 						sLibrary;
	private RPCProgram 					pIDLProgram;
	private XMLTreePart 				pInMappingRoot;
	private XMLTreePart 				pOutMappingRoot;
	private TaminoMapping				pTaminoMapping;

	/**
	 * Shared across all instances; entries are keyed by library name plus program object identity,
	 * and addStructure keeps at most one entry per such pair.
	 */
	static Vector						pXMLStructures = new Vector(); 

/**
* Constructor
* 
* @param sLibrary		Libraryname
* @param pIDLProgram	IDLProgram object
* @param cDirection	Direction ('I'/'O')
* @param pRoot		XMLTreePart root
*/
	protected XMLStructure(String sLibrary, RPCProgram pIDLProgram, char cDirection, XMLTreePart pRoot) {
		this.sLibrary = sLibrary;
		this.pIDLProgram = pIDLProgram;
		// The mapping name is the library name directly followed by the program name, with no
		// separator.
		this.pTaminoMapping = new TaminoMapping(sLibrary+pIDLProgram.getProgramName(), pIDLProgram);
		
		// Any direction other than 'I' is treated as output.
		if (cDirection == 'I') {
			this.pInMappingRoot = pRoot;
			this.pOutMappingRoot = null;
		} else {
			this.pInMappingRoot = null;
			this.pOutMappingRoot = pRoot;
		}
	}

/**
* Add a new structure, or update the root for the indicated in/out part
* 
* @param sLibrary		Libraryname
* @param pIDLProgram	IDLProgram object
* @param cDirection	Direction ('I'/'O')
* @param pRoot		XMLTreePart root
*/
	static void addStructure(String sLibrary, RPCProgram pIDLProgram, char cDirection, XMLTreePart pRoot) {
		// Look up first so that a second call for the same library and program only replaces one
		// root and keeps the other direction's root.
		int iExStructIndex = getStructureIndex(sLibrary, pIDLProgram);
			
		if (iExStructIndex >= 0) {
			((XMLStructure) pXMLStructures.elementAt(iExStructIndex)).setRoot(cDirection, pRoot);
		} else {
			XMLStructure pTmp_XMLStruct = new XMLStructure(sLibrary, pIDLProgram, cDirection, pRoot);
			pXMLStructures.add(pTmp_XMLStruct);
		}
	}
	
/**
 * Checks the xml structure  for validity
 * 
 * @param pErrors	Vector for errors
 * @return		true if valid
 */
	public static boolean checkValidities(Vector pErrors) {
		boolean b_Valid = true;
		for (int i=0; i < getNumberOfStructures(); i++) {
			// Uses &= rather than && so every structure is checked and all errors are collected
			// even after one fails.
			b_Valid &= getStructure(i).isValid(pErrors);
		}
		return b_Valid;
	}

/**
* Get Libraryname
* 
* @return	  	libraryname
*/
	public String getLibrary() {
		return this.sLibrary;
	}

/**
* Get number of structures available
* 
* @return	  	number of structures
*/
	public static int getNumberOfStructures() {
		return pXMLStructures.size();
	}

/**
* Get RPC program object
* 
* @return	  	Program object 		
*/
	public RPCProgram getProgram() {
		return this.pIDLProgram;
	}

/**
* Get root for indicated mapping direction
* 
* @param cDirection Direction ('I'/'O')
*/
	public XMLTreePart getRoot(char cDirection) {
		// Any character other than 'I' selects the output root.
		if (cDirection == 'I')
			return this.pInMappingRoot;
	    else
			return this.pOutMappingRoot;
	}

/**
* Get root for indicated mapping direction
* 
* @param cDirection 	Direction ('I'/'O')
* @param iIndex		Structure index
*/
	public static XMLTreePart getRoot(char cDirection, int iIndex) {
		return (getStructure(iIndex)).getRoot(cDirection);
	}

/**
* Get internal information for an indicated XML structure
* 
* @param iIndex		Structure index
* @return			XMLStructure 
*/
	public static XMLStructure getStructure(int iIndex) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
		return (XMLStructure) pXMLStructures.elementAt(iIndex);
	}

/**
* Gets the XML structure index
* 
* @param sLibrary	Library name
* @param pIDLProgram	Program name
* @return int		Structure index
*/
	public static int getStructureIndex(String sLibrary, RPCProgram pIDLProgram) {
		// Returns -1 when nothing matches.
		int iFound = -1;
		
		for (int i=0; i < pXMLStructures.size(); i++) {
			XMLStructure pTmpStruct	= (XMLStructure) pXMLStructures.elementAt(i);
			
			// The library is compared by value but the program by reference, so an equal but
			// distinct RPCProgram object counts as a different structure; a null stored library
			// would throw here.
			if (pTmpStruct.getLibrary().equals(sLibrary) && pTmpStruct.getProgram() == pIDLProgram)
				iFound	= i;
		}
		
		return iFound;
	}

/**
* Gets the Tamino mapping
* 
* @return			TaminoMapping object
*/
	public TaminoMapping getTaminoMapping() {
		return this.pTaminoMapping;
	}

/**
* Returns the name of root in a Tamino XML schema
* 
* @return			Rootname
*/
	public String getTaminoRootName() {
		// For example an SXS name "Order" and type string "Doc" give "TaminoOrderDoc".
		return 	"Tamino" + this.pTaminoMapping.getSXSName() + this.pTaminoMapping.sxsTypeAsString();
	}

/**
* is a XML structure mapping available?
* 
* @return			true, if valid
*/
	public boolean isMappingAvailable() {
		boolean bMapping = false;
	
		// |= evaluates both directions; true if either one has a mapping.
		bMapping |= isMappingAvailable('I');
		bMapping |= isMappingAvailable('O');
	
		return bMapping;
	}

/**
* Is a mapping available?
* 
* @param cDirection 	Direction ('I'/'O')
* @return			true, if valid
*/
	boolean isMappingAvailable(char cDirection) {
		boolean		bMapping		= false;
		XMLTreePart 	pTmp_TreePart	= (XMLTreePart) getRoot(cDirection);
	
		// with a valid Tamino mapping the uppermost node is a container, so look at its first child:
		if (getTaminoMapping().isValid() && pTmp_TreePart != null && 
			pTmp_TreePart.getParts().size() > 0) 
		{
			pTmp_TreePart	= (XMLTreePart) pTmp_TreePart.getParts().elementAt(0);
		}
		
		// A root, or the Tamino container's first child, with no children counts as no mapping.
		if (pTmp_TreePart != null && pTmp_TreePart.getParts().size() > 0) {
			bMapping		= true;
		}
		
		return bMapping;
	}

/**
* Are mappings available?
* 
* @return			true, if valid
*/
	static boolean isMappingsAvailable() {
		boolean bMapping = false;
		
		for (int i=0; i < getNumberOfStructures(); i++) {
			bMapping |= getStructure(i).isMappingAvailable();
		}
		
		return bMapping;
	}

/**
* Perform check on validity
* 
*/
	public boolean isValid(Vector pErrors) {
		boolean b_Valid	= true;
		
		// Both directions are checked even if the first fails, so errors for both end up in
		// pErrors.
		b_Valid &= isValidForDirection(pErrors, 'I');
		b_Valid &= isValidForDirection(pErrors, 'O');
		
		return b_Valid;
	}


/**
* Checks the xml structure for validity
* 
*/
	public boolean isValidForDirection(Vector pErrors, char cDirection) {
		// The Tamino check runs even when this direction has no root; the tree checks only when a
		// root exists.
		boolean b_Valid			= this.pTaminoMapping.isValidForDirection(pErrors, cDirection);
		XMLTreePart pStruct	= getRoot(cDirection);
		
		if (pStruct != null) {
			b_Valid &= pStruct.isValid(CheckValidity.VC_ALL_CHECKS, pErrors);
			// Check type 0 runs all tree checks.
			b_Valid &= IDL.isValid(CheckValidity.VC_ALL_CHECKS, pErrors, pStruct, cDirection, getTaminoMapping());
		}

		return b_Valid;
	}

/**
* Erase all XML structures	
* 
*/
	static void removeAll() {
		// Clears the shared list for every user of this class.
		pXMLStructures.removeAllElements();
	}

/**
* Store another root for indicated in/out part
* 
* @param cDirection	Direction ('I'/'O')
* @param pRoot		Tree part for new root
* 
*/
	public void setRoot(char cDirection, XMLTreePart pRoot) {
		if (cDirection == 'I')
			this.pInMappingRoot = pRoot;
		else
			this.pOutMappingRoot = pRoot;
	}

/**
* Set Tamino mapping
* 
* @param pTaminoMapping	New TaminoMapping object
* 
*/
	public void setTaminoMapping(TaminoMapping pTaminoMapping) {
		this.pTaminoMapping = pTaminoMapping;
	}

}
