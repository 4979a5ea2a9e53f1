package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

public abstract class XMLBuildStrategy {

	/**
	 * Suffix added to an array wrapper element's name before it is made unique.
	 */
	static final String ARRAY_SUFFIX = "s";

	/** The program wrapper an XML tree should be generated from. */
	protected RPCProgram pIDLProgram;

	/** The tree node where to start with creating the XML tree. */
	protected XMLTreePart pXMLTreePart;

	/** An IDL/XML mapping parameter. */
	protected IDLXMLMappingParameter pMappingParm;

	public XMLBuildStrategy(RPCProgram pIDLProgram,
			XMLTreePart pXMLTreePart, IDLXMLMappingParameter pMappingParm) {
		this.pIDLProgram = pIDLProgram;
		this.pXMLTreePart = pXMLTreePart;
		this.pMappingParm = pMappingParm;
	}

	/**
	 * Method to build an array element.
	 * 
	 * @see getPreserveArrayStructure
	 * @see getAddArrayElement
	 */
	public XMLTreePart buildArrayElement(String sBaseName, RPCProgram pIDLProgram,
			RPCParam pIDLParam, XMLTreePart pXMLFather, XMLTreePart pXMLTreePart) {

		// The wrapper element is never repeated itself; the repetition sits on the inner parts.
		String sIDLXMLUniqueName = getIDLXMLUniqueName(pIDLProgram, sBaseName + ARRAY_SUFFIX);

		XMLTreePart pNewXMLTreePartArray = new XMLTreePart(sIDLXMLUniqueName,
				XMLTreePart.P_ELEMENT, pXMLFather.getDirection(),
				pIDLProgram, null);
		pNewXMLTreePartArray.setMaxOccurrences(1);
		pXMLFather.addPart(pNewXMLTreePartArray);

		TreePart pNewXMLTreePart = null, pArrayTreePart = null;
		int iNumDimensions = pIDLParam.getNumberOfDimensions();

		// With array structure kept, each of up to three dimensions gets its own nested level, and
		// each level's max is that dimension's size. Any dimensions past the third are ignored.
		if (pMappingParm.getPreserveArrayStructure()) {
			// Preserve arrays
			if (iNumDimensions > 1) {
				// Multi dimensional arrays: Create arrays of arrays
				sIDLXMLUniqueName = getIDLXMLUniqueName(pIDLProgram, sBaseName + ARRAY_SUFFIX);
				pArrayTreePart = new XMLTreePart(sIDLXMLUniqueName,
						XMLTreePart.P_ELEMENT, pXMLFather.getDirection(),
						pIDLProgram, null);
				pArrayTreePart.setMaxOccurrences(pIDLParam.getDim(1));
				pNewXMLTreePartArray.addPart(pArrayTreePart);

				if (iNumDimensions > 2) {
					sIDLXMLUniqueName = getIDLXMLUniqueName(pIDLProgram, sBaseName + ARRAY_SUFFIX);
					pNewXMLTreePart = new XMLTreePart(sIDLXMLUniqueName,
							XMLTreePart.P_ELEMENT, pXMLFather.getDirection(),
							pIDLProgram, null);
					pNewXMLTreePart.setMaxOccurrences(pIDLParam.getDim(2));
					pArrayTreePart.addPart(pNewXMLTreePart);
					pNewXMLTreePart.addPart(pXMLTreePart);
					pXMLTreePart.setMaxOccurrences(pIDLParam.getDim(3));

				} else {
					pArrayTreePart.addPart(pXMLTreePart);
					pXMLTreePart.setMaxOccurrences(pIDLParam.getDim(2));
				}
			} else {
				pNewXMLTreePartArray.addPart(pXMLTreePart);
				pXMLTreePart.setMaxOccurrences(pIDLParam.getDim(1));
			}

		} else {
			// Without array structure kept, the item keeps the max it was given at creation, which
			// is the product of all dimensions.
			pNewXMLTreePartArray.addPart(pXMLTreePart);
		}

		return pNewXMLTreePartArray;
	}

	/**
	 * Method to build either a "normal" element or an array element (see flag).
	 * 
	 * @see getAddArrayElement
	 */
	protected XMLTreePart buildChildOrArray(RPCProgram pIDLProgram, RPCParam pIDLTreePart,
			XMLTreePart pXMLFather, XMLTreePart pXMLTreePart) {
		XMLTreePart pNewXMLTreePart = pXMLTreePart;
		int iNumDimensions = pIDLTreePart.getNumberOfDimensions();
		// A wrapper element is made only for arrays, and only when the mapping parameter asks for
		// one. The returned value is the wrapper, not the item.
		if (iNumDimensions > 0 && pMappingParm.getAddArrayElement()) {
			pNewXMLTreePart = buildArrayElement(pIDLTreePart.getIdlName(), pIDLProgram, pIDLTreePart,
					pXMLFather, pXMLTreePart);
		} else {
			pXMLFather.addPart(pXMLTreePart);
		}
		return pNewXMLTreePart;
	}

	/**
	 * Main function to generate the XML tree.
	 * 
	 * @param direction
	 */
	public void buildXML(char direction) {
		// The order of these steps matters: header, root name, subtree, trailer. Subclasses hook
		// into the header and trailer.
		buildXMLHeader(direction);
		buildXMLRoot(direction, pIDLProgram.getProgramName());
		buildXMLSubtree(direction);
		buildXMLTrailer(direction);
	}

	protected void buildXMLHeader(char direction) {
		// To be implemented by derived classes.
	}

	/**
	 * Set the name of the root part.
	 * 
	 * @param programName
	 */
	protected void buildXMLRoot(char direction, String programName) {
		pXMLTreePart.setName(programName);
	}

	/**
	 * Go through tree and build branches
	 * 
	 * @param direction
	 */
	protected void buildXMLSubtree(char direction) {
		// 'M' is passed as the alternative direction, so top-level parameters with either
		// direction are taken in.
		buildXMLSubtree(direction, 'M');
	}

	/**
	 * Go through tree and build branches for the given direction.
	 * 
	 * @param direction
	 */
	protected void buildXMLSubtree(char direction, char altDirection) {
		buildXMLSubtree(direction, altDirection, pXMLTreePart);
	}

	/**
	 * Go through tree and build branches for the given direction and root part.
	 * 
	 * @param  pXMLStartTreePart
	 */
	protected void buildXMLSubtree(char direction, char altDirection,
			XMLTreePart pXMLStartTreePart) {
		Vector vIDLTreeParts = pIDLProgram.getParams();
		buildXMLSubtree(direction, altDirection, pXMLStartTreePart, pIDLProgram, vIDLTreeParts, 1);
	}

	/**
	 * Go through tree and build branches starting from pXMLStartTreePart.
	 * 
	 * @param  pXMLStartTreePart
	 */
	protected void buildXMLSubtree(char direction, char altDirection,
			XMLTreePart pXMLStartTreePart, RPCProgram pIDLProgram, Vector vIDLTreeParts,
			int iLevel) {
		if (vIDLTreeParts == null || vIDLTreeParts.size() <= 0)
			return;

		for (int i = 0; i < vIDLTreeParts.size(); i++) {
			RPCParam pIDLTreePart = (RPCParam) vIDLTreeParts.elementAt(i);

			// only use params for specified direction
			if (iLevel > 1 || pIDLTreePart.getDirection() == direction
					|| pIDLTreePart.getDirection() == altDirection)
				buildXMLTreePart(direction, altDirection, this.pIDLProgram, pIDLTreePart,
						pXMLStartTreePart, iLevel);
		}
	}

	protected void buildXMLTrailer(char cDirection) {
		// To be implemented by derived classes.
	}

	/**
	 * Method to build a single XML Tree Part.
	 * 
	 * @see getPreserveArrayStructure
	 * @see getAddArrayElement
	 */
	protected void buildXMLTreePart(char direction, char altDirection,
			RPCProgram pIDLProgram, RPCParam pIDLTreePart, XMLTreePart pXMLParentTreePart, int iLevel) {

		XMLTreePart pNewXMLTreePart = null;

		// Create a standard Tree Part
		int iTreePartType = getPartTypeToBuild(pIDLTreePart, iLevel);
		pNewXMLTreePart = buildXMLTreePartNode(pIDLProgram, pIDLTreePart, iTreePartType, direction);

		// Put it into the result XMLTree
		buildChildOrArray(pIDLProgram, pIDLTreePart, pXMLParentTreePart,
				pNewXMLTreePart);

		// Go further into the IDL hierarchy
		buildXMLSubtree(direction, altDirection, pNewXMLTreePart, pIDLProgram, pIDLTreePart.fields,
				iLevel + 1);
	}

	protected XMLTreePart buildXMLTreePartNode(RPCProgram pIDLProgram, 
			RPCParam pIDLTreePart, int iPartType, char cDirection) {

		String sUniqueElementName = makeElementUnique(pIDLTreePart.getIdlName(), iPartType);
		return new XMLTreePart(sUniqueElementName,
				iPartType, cDirection, pIDLProgram, pIDLTreePart);
	}

	protected int getArrayPartTypeToBuild(RPCParam pIDLParam) {
		return XMLTreePart.P_ELEMENT;
	}

	protected abstract int getDesiredPartTypeToBuild(RPCParam pIDLParam,
			int iLevel);


	public String getIDLXMLUniqueName(RPCProgram pIDLProgram, String sName) {
		// Append a counter until the name is unique in the XML tree and the IDL tree
		String sNewName = sName;
		long lNameModifier = 1;
		// Appends 1, 2, ... until the name is unused in both the XML tree and the IDL tree.
		// Example: "Xs", then "Xs1", then "Xs2".
		while (!pXMLTreePart.elementsHaveDifferentNamesForThisTree(sNewName)
				|| IDL.duplicateNameInThisTree(pIDLProgram, sNewName)) {
			sNewName = sName + lNameModifier;
			++lNameModifier;
		}
		return sNewName;
	}

	protected int getPartTypeToBuild(RPCParam pIDLParam, int iLevel) {
		int iTreePartType = getDesiredPartTypeToBuild(pIDLParam, iLevel);

		int n = pIDLParam.getNumberOfDimensions();

		Vector vFields = pIDLParam.fields;
		// Arrays and groups are always forced to the array part type, whatever the strategy
		// prefers.
		if (n > 0 || vFields != null && vFields.size() > 0) {
			iTreePartType = getArrayPartTypeToBuild(pIDLParam);
		}
		return iTreePartType;
	}

	public String makeElementUnique(String sName, int iPartType) {
		String sUniqueNodeName = sName;
		// Only type 1 parts are made unique; other part types keep the IDL name even when it is a
		// duplicate.
		if (iPartType == XMLTreePart.P_ELEMENT) {
			// Check the Tree for element names and add a suffix to make them unique
			long lModifier = 1;
			while (!pXMLTreePart.elementsHaveDifferentNamesForThisTree(sUniqueNodeName)) {
				sUniqueNodeName = sName + lModifier;
				++lModifier;
			}
		}
		return sUniqueNodeName;
	}
}
