package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.dnd.DnDConstants;
import java.util.Vector;

/**
* Support of tree-handling class for the XML mapping.
* Extends TreePart with XML element/attribute information
* 
*/
public class XMLTreePart extends TreePart {
	/**
	 * Only P_ELEMENT is visited as an element; P_ATTRIBUTE and P_SPECIAL both go to
	 * visitXMLAttribute.
	 */
	public static final int	P_ELEMENT  	= 1;
	public static final int	P_ATTRIBUTE	= 2;
	public static final int	P_SPECIAL  	= 3;
		
	protected int			iPartType;
	protected String		sNamespacePrefix;
	protected String		sNamespaceURI;

/**
* Constructor
* 
* @param sName		Name of part
* @param iPartType		Part type
* @param cDirection	Dircetion ('I'/'O')
* @param pIDLProgram	IDL program
*/
	public XMLTreePart(String sName, int iPartType, char cDirection, RPCProgram pIDLProgram) {
		this(sName, iPartType, cDirection, pIDLProgram, null);
	}

/**
* Constructor
* 
* @param sName		Name of part
* @param iPartType		Part type
* @param cDirection	Dircetion ('I'/'O')
* @param pIDLProgram	IDL program
* @param pIDLMapping	Mapping IDL parameter
*/
	public XMLTreePart(String sName, int iPartType, char cDirection, RPCProgram pIDLProgram, RPCParam pIDLMapping) {
		super(sName, cDirection, pIDLProgram, pIDLMapping);
		setPartType(iPartType);
	
		// Empty rather than null, so getPrefixedName and the namespace check can call length()
		// without a null test.
		setNamespacePrefix("");
		setNamespaceURI("");
	}

/**
* Attributes must have different names
* 
* @param iStartPosition	Starting position
* @param sAttrName		Name of the attribute
*/
	public boolean attributesHaveDifferentNames(int iStartPosition, String sAttrName) {
		// Only parts from iStartPosition on are compared.
		return getDuplicateAttribute(iStartPosition, sAttrName) == null;
	}

/**
* Attributes must have different names
* 
* @param pTmp_XMLTreePart XMLTreePart
* @return is true, if attribute may be used
*/
	public boolean attributesHaveDifferentNames(XMLTreePart pTmp_XMLTreePart) {
		boolean b_Valid		= true;

		if (pTmp_XMLTreePart.isAttribute()) {
			for (int i=0; i < getNumberOfParts(); i++) {
				XMLTreePart pOtherXMLPart	= (XMLTreePart) getPart(i);
					
				// Skips the part itself by reference, so a part already in the list is not matched
				// against itself.
				if (pTmp_XMLTreePart != pOtherXMLPart && pOtherXMLPart.isAttribute()) {
					if (pTmp_XMLTreePart.isSameName(pOtherXMLPart.getName()))
						b_Valid = false;
				}
			}
		}

		return b_Valid;
	}

/**
* Attributes must have different names
* 
* @param pErrors	Vector where errors are noted
* @return			Info on tree mapping
*/
	public boolean attributesHaveDifferentNamesForSubtree(Vector pErrors) {
		boolean b_Valid	= true;
		
		// Only the first duplicate found at this level is reported.
		XMLTreePart pAttribute	= getDuplicateAttribute();
		
		if (pAttribute != null) {
			b_Valid = false;
			pErrors.addElement(new CheckValidityEntry("Duplicate name for attribute", pAttribute, CheckValidityEntry.CVE_ERROR));
		}
		
		// recursive call for all children
		for (int i=0; i < getNumberOfParts(); i++) {
			XMLTreePart pChild =  (XMLTreePart) getPart(i);
			
			// Leaf children are skipped, since they hold no attributes to compare.
			if (pChild.getParts().size() > 0)
				b_Valid	&= pChild.attributesHaveDifferentNamesForSubtree(pErrors);
		}
		
		return b_Valid;
	}

/**
* A part is dropped before or after this part
* 
* @param pTreePart	Part to be inserted
* @param cAfter		Position ('A'fter, otherwise before)
* @return			true, if it has been inserted
*/
	public boolean dragBeforeAfter(XMLTreePart pTreePart, char cAfter) {
		boolean  b_DragDrop = false;
		XMLTreePart pFather = ((XMLTreePart) getFather());
			
		if (pTreePart != null && pFather != null && pTreePart != pFather && pTreePart != this) {
			// Parts cannot be dropped among the children of a special part.
			if (!pFather.isSpecial()) {
				// take out object, later add it to new position
				pTreePart.unlinkPart();
				pTreePart.setFather(pFather);
			
				// insert object at its new position among the father's parts
				Vector pParts = pFather.getParts();
				// The index is taken after unlinking, so it reflects the list without the moved
				// part.
				int iOldPosition 	= pParts.indexOf(this);
				int iAfter  		= 0;
				if (cAfter == 'A') 
					iAfter ++;
				// 'A' inserts right after this part; any other value inserts before it.
				int iNewPosition 	= iOldPosition + iAfter;
				pParts.insertElementAt(pTreePart, iNewPosition);

				b_DragDrop			= true;
			}
		}
			
		return b_DragDrop;	
	}

/**
* Node is drag ans dropped into this node
* 
* @param pTreePart	XMLTreePart part
* @return			true, if it has been inserted
*/
	public boolean dragInto(XMLTreePart pTreePart) {
		boolean  b_DragDrop = false;
			
		if (pTreePart != null && pTreePart != this) {
			pTreePart.unlinkPart();
			pTreePart.setFather(getFather());
			this.addPart(pTreePart);
			
			// A part that receives children becomes an element, since attributes cannot have
			// children.
			setPartType(P_ELEMENT);

			b_DragDrop			= true;
		}
			
		return b_DragDrop;	
	}

/**
* Node is dropped somewhere 
* 
* @param pTreePart	Part, that was drag and dropped
* @param iDropAction	Drop action (DnDConstants.ACTION_MOVE: before/after this part, otherwise into it)
* @param cAfter		Position ('B'efore/'A'after)
* @return			true, if droppability has been supported
*/
	public boolean dragdrop(XMLTreePart pTreePart, int iDropAction, char cAfter) {
		// A move drops between siblings; any other action drops into this part.
		if (iDropAction == DnDConstants.ACTION_MOVE)
			return dragBeforeAfter(pTreePart, cAfter);
		else
			return dragInto(pTreePart);
	}

/**
* Checks that all elements of this subtree have different names
* 
* @param pElements	Vector of element names found so far
* @param pErrors	Vector, where errors should be added
* @return       	true, if all elements have different names
*/
	private boolean elementsHaveDifferentNames(Vector pElements, Vector pErrors) {
		boolean b_Valid = true;	
			
		if (isElement()) {
			// The name list is shared over the whole walk, so a name is a duplicate wherever in
			// the tree it first appeared.
			if (pElements.indexOf(getName()) >= 0) {
				b_Valid	= false;
				if (pErrors != null)
					pErrors.addElement(new CheckValidityEntry("(W) Duplicate name for element", this, CheckValidityEntry.CVE_WARNING));
			} else {
				pElements.addElement(getName());
			}
		}

		for (int i=0; i < getNumberOfParts(); i++) {
			b_Valid &= ((XMLTreePart) getPart(i)).elementsHaveDifferentNames(pElements, pErrors);
		}
           
		return	b_Valid;
	}

/**
* Validity check for name uniquity among elements in a tree
* 
* @param sName	Name of the element
* @return       	true, if no element below this part has the given name
 */
	public boolean elementsHaveDifferentNamesForSubtree(String sName) {
		boolean b_Valid = true;
			
		for (int i=0; i < getNumberOfParts(); i++) {
			b_Valid &= ((XMLTreePart) getPart(i)).elementsHaveDifferentNamesForThisTree(sName);
		}
			
		return b_Valid;
	}

/**
* Validity check for name uniquity among elements in a tree
* 
* @param pErrors Vector where errors are noted
* @return       true, if all elements have different names
 */
	public boolean elementsHaveDifferentNamesForSubtree(Vector pErrors) {
		Vector pElements = new Vector();		// elements in this mapping
		return	elementsHaveDifferentNames(pElements, pErrors);
	}

/**
* Validity check for name uniquity among elements in a tree
* 
* @param sName	Name of the element
* @return       	true, if neither this element nor its subtree has the given name
 */
	public boolean elementsHaveDifferentNamesForThisTree(String sName) {
		boolean b_Valid = true;
			
		if (isElement()) {
			// Non-element parts and their subtrees are not searched.
			b_Valid = b_Valid && !sName.equals(getName());
		
			if (b_Valid)
				b_Valid = b_Valid && elementsHaveDifferentNamesForSubtree(sName);
		}
			
		return	b_Valid;
	}

/**
* Get attribute with duplicate name
* 
* @return XMLTreePart attribute
*/
	public XMLTreePart getDuplicateAttribute() {
		XMLTreePart pDuplicate	= null;

		// The last part is never a starting point because there is nothing after it to compare
		// with.
		for (int i=0; i < getNumberOfParts() - 1; i++) {
			XMLTreePart pTmp_XMLTreePart	= (XMLTreePart) getPart(i);
				
			// Stops searching once one duplicate is found, so only the first pair is reported.
			if (pDuplicate == null && pTmp_XMLTreePart.isAttribute())
				pDuplicate = getDuplicateAttribute(i + 1, pTmp_XMLTreePart.getName());
		}
		
		return pDuplicate;
	}

/**
* Get attribute with duplicate name
* 
* @param iStartPosition	Starting position for the search
* @param sAttrName		Name of the attribute
* @return XMLTreePart	Attribute
*/
	public XMLTreePart getDuplicateAttribute(int iStartPosition, String sAttrName) {
		XMLTreePart pDuplicate	= null;

		for (int i=iStartPosition; i < getNumberOfParts(); i++) {
			XMLTreePart pTmp_XMLTreePart	= (XMLTreePart) getPart(i);
				
			if (pTmp_XMLTreePart.isAttribute()) {
				// The last matching attribute after iStartPosition is returned, not the first.
				if (sAttrName.equals(pTmp_XMLTreePart.getName())) {
					pDuplicate = pTmp_XMLTreePart;
				}
			}
		}
		
		return pDuplicate;
	}

/** Get a string representing the full element path.
 * 
 * @return String full path
 */
	public String getFullPath() {
		String sFullPath	= getName();
		
		XMLTreePart pFather		= (XMLTreePart) getFather();
		if (pFather != null){
			if (isElement())
				sFullPath	= ((XMLTreePart) getFather()).getFullPath() + "/"  + 
				               getName();
			else
				sFullPath	= ((XMLTreePart) getFather()).getFullPath() + "@"  + getName();
		}
		
		return sFullPath;
	}

/** Get a string representing the full element path with iterators.
 * 
 * @return String full path
 */
	public String getFullPathWithIterators() {
		String sFullPath	= getName();
		
		TreePart pFather		= ((TreePart) getFather());
		String 	sFatherPath	= null;
		if (pFather == null)
			return sFullPath;
		else {
			sFatherPath			= (((XMLTreePart) getFather()).getFullPathWithIterators());
		}
		if (isElement()) {
			String sAdd = "";
			// Any maximum other than 1, including 0 for variable, is marked with "*".
			if (getMaxOccurrences() != 1)
				sAdd = "*";
			sFullPath	= sFatherPath + 		     "/" + getName() + sAdd;
		} else {
			sFullPath	= sFatherPath + "@"  + getName();
		}
		
		return sFullPath;
	}

/** Returns the lower boundary of occurrence.
 * 
 * @return int Minimum occurrence for XML mapping structure
 */
	public int getMinOccurrences() {
		return this.iMinOccurrences;
	}

/** Get XML specific namespace (prefix).
 * 
 * @return String namespace prefix
 */
	public String getNamespacePrefix() {
		return this.sNamespacePrefix;
	}

/** Get XML specific namespace (URI).
 * 
 * @return String namespace URI
 */
	public String getNamespaceURI() {
		return this.sNamespaceURI;
	}

/** Get type of tree part.
 * 
 * @return int part type
 */
	public int getPartType() {
		return this.iPartType;
	}

/** Get the name, prefixed with namespace.
 * 
 * @return String the prefixed name
 */
	public String getPrefixedName() {
		String	sPrefixedName	= "";
		
		if (sNamespacePrefix.length() > 0)
			sPrefixedName	= this.sNamespacePrefix + ":" + getName();
		else
			sPrefixedName	= getName();

		return sPrefixedName;
	}

	/** Returns errors in part variable definition  (format, length, occurency etc.)
	* 
	* @return string containing the errors (format etc.)
	 */
	protected String getVariableValueErrors() {
		// Each error ends with '/'; isDecentVariableValuesForSubtree strips the final one.
		String sErrors		= "" + super.getVariableValueErrors();
		
		if (! isElement() && ! isAttribute() && ! isSpecial())
			sErrors = sErrors + "illegal part type/";
		if (isAttribute() && isFormatVoid())
			sErrors = sErrors + "format-less attribute/";
		if (sNamespacePrefix == null || sNamespaceURI == null)
			sErrors = sErrors + "namespace/";
		else if (sNamespacePrefix.length() < 1 && sNamespaceURI.length() > 0)
			sErrors = sErrors + "namespace/";
		if (isAttribute() && iMaxOccurrences > 1)
			sErrors = sErrors + "attr. more than 1x/";
		if (isAttribute() && iMaxOccurrences < 1)
			sErrors = sErrors + "attr. can not be variable/";
		// The root part may not map an IDL parameter.
		if (getFather() == null && getIDLMapping() != null)
			sErrors = sErrors + "root with IDL parameter mapping/";
		
		return sErrors;
	}

/** Get father part.
* 
* @return XMLTreePart   father part
*/
	public XMLTreePart getXMLFather() {
		return (XMLTreePart) getFather();
	}

/** Generates a new node at selected position.
 * 
 * @param sName				New element name
 * @param iDestination			Part type of the new part
 * @param cDirection			Position ('B'efore/'A'fter) or 'N'ew child
 * @param pStruct				XML structure
 * @param pTreePart			Tree part
 */
	public static void insertNew(
				String sName, int iDestination, char cDirection, XMLTreePart pStruct, XMLTreePart pTreePart) {
		// generate new part
		XMLTreePart pNew = new XMLTreePart(sName, iDestination, pStruct.getDirection(), pTreePart.getIDLProgram());

		if (cDirection == 'N') {
				// Adding a child turns an attribute into an element.
				if (pTreePart.isAttribute()) pTreePart.setPartType(P_ELEMENT);
				pTreePart.addPart(pNew);
		} else {
			// For 'B' or 'A' the new part becomes a sibling, so pTreePart must have a father.
			TreePart pParent = pTreePart.getXMLFather();
			pNew.setFather(pParent);

			Vector pParts1 = pParent.getParts();
			int iPosition = pParts1.indexOf(pTreePart);
			
			// If pTreePart is not in its father's list, the new part gets a father but is not
			// inserted.
			if (iPosition  >= 0) {
				if (cDirection == 'B') {
					pParts1.insertElementAt(pNew, iPosition);
				} else {
					pParts1.insertElementAt(pNew, iPosition + 1);
				}	
			}
		}
	}

/** Is member an attribute?
* 
* @return true if it is an attribute
* 
*/
	public boolean isAttribute() {
		return (this.iPartType == P_ATTRIBUTE);
	}

	/** is this mapping decent in relation from IDL and XML occurrence information?
	 * 
	 * @param bMsgOutput 	add messages to the error vector?
	 * @param pErrors	Vector error vector
	 * @return boolean result of the test. If there are no occurrences, a valid mapping is assumed
	 */
	public boolean isDecentMapping(boolean bMsgOutput, Vector pErrors) {
		boolean b_Valid = true;
		if (getIDLMapping() != null) {
			int iOccurrencesIDL	= getNumberOfIDLElements();
			int iOccurrencesXML	= iMaxOccurrences;
			XMLTreePart pFather = getXMLFather();
			while (pFather != null) {
				// Multiplies up the ancestor chain, e.g. max 3 under a parent with max 4 gives 12;
				// a variable (0) anywhere yields 0.
				iOccurrencesXML	*= pFather.getMaxOccurrences();
				pFather = pFather.getXMLFather();
			}
			// A count of 0 on either side means unknown or variable and is always accepted.
			if (!(iOccurrencesIDL == 0 || iOccurrencesXML == 0 || iOccurrencesIDL == iOccurrencesXML)) {
				b_Valid = false;
				if (bMsgOutput) {
					String sMsg	=	"Illegal mapping (IDL occ. " + iOccurrencesIDL 
									+ " not equal to XML occ. " + iOccurrencesXML + ")" 
									+ " for idl:"
									+ IDL.getFullPath(getIDLProgram(), getIDLMapping(), false);
					pErrors.addElement(new CheckValidityEntry(sMsg, this, CheckValidityEntry.CVE_ERROR));
				}
			}
		}
		return b_Valid;
	}

/** Is this mapping decent in relation from IDL and XML occurence information?
 * 
 * @param pErrors Vector error vector
 * @return true, if the mapping of the whole subtree is decent
 */
	public boolean isDecentMappingForSubtree(Vector pErrors) {
		boolean b_Valid = isDecentMapping(true, pErrors);

		for (int i=0; i < getNumberOfParts(); i++) {
			b_Valid &= ((XMLTreePart) getPart(i)).isDecentMappingForSubtree(pErrors);
		}
	
		return b_Valid;
	}

/** Check for decent format, minocc, maxocc, length values.
 * 
 * @param pErrors Vector where errors are noted
 * @return 		 boolean (all values of this mapping are decent)
 */
	public boolean isDecentVariableValuesForSubtree(Vector pErrors) {
		boolean b_Valid		= true;
		String sErrors	= getVariableValueErrors();
		int iErrorLen	= sErrors.length();
		if (iErrorLen > 0) {
			// Drops the trailing '/' separator, so "format-less attribute/" becomes "format-less
			// attribute".
			sErrors	= sErrors.substring(0, iErrorLen - 1);
			b_Valid 	= false;
			pErrors.addElement(new CheckValidityEntry("Properties check failed (" + sErrors + ")", this, CheckValidityEntry.CVE_ERROR));
		}
		
		for (int i=0; i < getNumberOfParts(); i++) {
			b_Valid &= ((XMLTreePart) getPart(i)).isDecentVariableValuesForSubtree(pErrors);
		}

		return b_Valid;
	}

/** Is member an element?
* 
* @return true if it is an element
*/
	public boolean isElement() {
		return (this.iPartType == P_ELEMENT);
	}

/** Is there just one IDL program mapping for this subtree?
 * 
 * @param pErrors Vector where errors are noted
 * @return 		 true, if there is exactly one IDL program mapping
 */
	public boolean isExactlyOneProgramMappingForSubtree(Vector pErrors) {
		int iProgramMappings = getNumberOfProgramMappings(0);

		if (iProgramMappings < 1) {
			pErrors.addElement(new CheckValidityEntry("(W) IDL program has no mapping", this, CheckValidityEntry.CVE_WARNING));
		} else if (iProgramMappings > 1) {
			pErrors.addElement(new CheckValidityEntry(	"Found " + iProgramMappings + " IDL program mappings", 
						this, CheckValidityEntry.CVE_ERROR));
		}

		// No mapping is only logged as a warning, but the result is still false.
		return iProgramMappings == 1;
	}

	private boolean isNoDuplicateIDLMapping(Vector pXMLMappings, Vector pErrors) {
		boolean b_Valid = true;	
			
		if (getIDLMapping() != null) {
			// The comparison is by equals on the IDL parameters, across the whole subtree.
			if (pXMLMappings.indexOf(getIDLMapping()) >= 0) {
				b_Valid	= false;

				pErrors.addElement(new CheckValidityEntry("(W) Duplicate IDL mapping", this, CheckValidityEntry.CVE_WARNING));
			} else {
				pXMLMappings.addElement(getIDLMapping());
			}
		}

		for (int i=0; i < getNumberOfParts(); i++) {
			b_Valid &= ((XMLTreePart) getPart(i)).isNoDuplicateIDLMapping(pXMLMappings, pErrors);
		}
           
		return	b_Valid;
	}

	/** Checks that no IDL parameter is mapped more than once in this subtree.
	 * 
	 * @param pErrors Vector where errors are noted
	 * @return 		 true, if there is no duplicate IDL mapping
	 */
	public boolean isNoDuplicateIDLMappingForSubtree(Vector pErrors) {
		Vector pXMLMappings = new Vector();

		return 	isNoDuplicateIDLMapping(pXMLMappings, pErrors);
	}

/** Is member special?
* 
* @return true if it is a special
*/
	public boolean isSpecial() {
		return (this.iPartType == P_SPECIAL);
	}

/** Check for validity. Call all methods for checkup here
 * 
 * @param iCheckType 0 or 1 for all checks, otherwise the single check to run
 *                   (11 element names, 12 attribute names, 13 properties, 14 mapping)
 * 
 */
	public boolean isValid(int iCheckType, Vector pErrors) {
		boolean b_Valid = true;
		
		// 0 and 1 both run all four checks.
		if (iCheckType == CheckValidity.VC_ALL_CHECKS || iCheckType == CheckValidity.VC_ALL_CHECKS_ALL_PROGS ||
			iCheckType == CheckValidity.VC_ELEMENT_NAMES_DIFFERENT)
			b_Valid &= elementsHaveDifferentNamesForSubtree(pErrors);
		if (iCheckType == CheckValidity.VC_ALL_CHECKS || iCheckType == CheckValidity.VC_ALL_CHECKS_ALL_PROGS ||
			iCheckType == CheckValidity.VC_ATTRIBUTE_NAMES_DIFFERENT)
			b_Valid &= attributesHaveDifferentNamesForSubtree(pErrors);
		if (iCheckType == CheckValidity.VC_ALL_CHECKS || iCheckType == CheckValidity.VC_ALL_CHECKS_ALL_PROGS ||
			iCheckType == CheckValidity.VC_PLAUSIBILITY_CHECK)
			b_Valid &= isDecentVariableValuesForSubtree(pErrors);
		if (iCheckType == CheckValidity.VC_ALL_CHECKS || iCheckType == CheckValidity.VC_ALL_CHECKS_ALL_PROGS || 
			iCheckType == CheckValidity.VC_MAPPING_CHECK)
			b_Valid = b_Valid   & isDecentMappingForSubtree(pErrors) 
			          & isNoDuplicateIDLMappingForSubtree(pErrors) & isExactlyOneProgramMappingForSubtree(pErrors);
	
		return	b_Valid;
	}

	/** Set maximum occurence length for this element.
	 * @param sMaxOcc integer coded as string
	 */
	public void setMaxOccurrences(String sMaxOcc) {
		int iMaxOcc		= 1;
		
		if (sMaxOcc != null) {
			if (sMaxOcc.toUpperCase().equals("V")) {
				// "V" in any case means variable, stored as 0 occurrences.
				iMaxOcc = 0;
			} else {
				try {
					iMaxOcc = Integer.parseInt(sMaxOcc);
				} catch (NumberFormatException e) {
					iMaxOcc = 1;
				}
				// Clamped to the minimum currently set, so the minimum should be set first.
				if (iMaxOcc < iMinOccurrences)
					iMaxOcc = iMinOccurrences;
				// Attributes are capped at one occurrence.
				if (isAttribute() && iMaxOcc > 1)
					iMaxOcc = 1;
			}
		}

		setMaxOccurrences(iMaxOcc);
	}

/** Set minimum occurence length for this element.
 * @param iMinOcc new minimum occured length
 */
	public void setMinOccurrences(int iMinOcc) {this.iMinOccurrences = iMinOcc;}

/** Set minimum occurence length for this element.
 * @param sMinOcc integer coded as string
 */
	public void setMinOccurrences(String sMinOcc) {
		// A null string leaves the minimum at 0.
		int iMinOcc		= 0;
		
		if (sMinOcc != null) {
			try {
				iMinOcc = Integer.parseInt(sMinOcc);
			} catch (NumberFormatException e) {
				iMinOcc = 0;
			}
			// Negative values are raised to 0.
			if (iMinOcc < 0)
				iMinOcc = 0;
			if (isAttribute() && iMinOcc > 1)
				iMinOcc = 1;
		}

		setMinOccurrences(iMinOcc);
	}

/** Set the namespace prefix for this XML mapping object.
* @param string namespace prefix
*/
	public void setNamespacePrefix(String sNamespacePrefix) {
		this.sNamespacePrefix = sNamespacePrefix;
	}

/** Set XML specific namespace URI.
* 
* @param string new namespace URI
* 
*/
	public void setNamespaceURI(String sNamespaceURI) {
		this.sNamespaceURI = sNamespaceURI;
	}

/** Set new type for a part (ELEMENT/ATTRIBUTE/SPECIALELEMENT).
 * 
 * @param iNewPartType   new type constant for part
 */
	public void setPartType(int iNewPartType) {this.iPartType = iNewPartType;}

/** Let the visitor visit this part as element or attribute.
 * 
 * @param pVisitor The visitor calling
 */
	public void takeVisitor(XMLVisitor pVisitor) {
		// P_SPECIAL is visited as an attribute.
		if (this.iPartType == P_ELEMENT)
			pVisitor.visitXMLElement(this);
		else 
			pVisitor.visitXMLAttribute(this);
		}

/** Stringformated output of object
 * 
 * @return String output
 */
	public String toString() {
		String sResult	=	"";	
		
		if (this.sNamespacePrefix != null && this.sNamespacePrefix.length() > 0)
			sResult +=	this.sNamespacePrefix + ":";
		sResult +=	getName();
		
		if (bDetailView) {	
			boolean b_Details		= false;
			String sInfo		= "  (";
			if (this.sFormat != null && ! isFormatVoid()) {
				 b_Details = true;
				sInfo		+= this.sFormat;
			}
			if (this.sFormat != null && (this.sFormat.equals("string") || this.sFormat.equals("number")) && this.iLength > 0) {
				b_Details = true;
				sInfo		+= " " + this.iLength;
			}
			// For example min 0 and max 0 show as " / 0:V".
			if (this.iMinOccurrences != 1 || this.iMaxOccurrences != 1) {
				b_Details = true;
				sInfo		+= " / " + this.iMinOccurrences;
				if (this.iMaxOccurrences == 0)
					sInfo 	+= ":V";
				else
					sInfo += ":" + this.iMaxOccurrences;
			}
			sInfo += ") ";
			if (b_Details)
				sResult +=	sInfo;
			if (this.sDefault != null && this.sDefault.length() > 0)
				sResult +=	"  \"" + this.sDefault + "\"";
		}
		
		if (getIDLMapping() != null)
			sResult	+=	toIDLMappingString();
		else if (isIDLProgramMapping())
			sResult	+=	"  [ idlprog: " + getIDLProgram().getProgramName() + " ]";
			
		return sResult;
	}
}
