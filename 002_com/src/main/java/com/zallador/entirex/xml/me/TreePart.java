package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

/**
 * A Tree Part can describe repetitive element nodes or arrays of other leaf
 * parts or Tree Parts itself.
 */
public class TreePart extends Part {
	/**
	 * Helper variable.
	 */
	protected boolean bIsProgramMapping;
	/**
	 * The encoding for this Tree Part. May be empty ("") if not specified
	 * explicitly.
	 */
	protected String sEncoding;
	/**
	 * Minimum number of occurrences for a repetitive element node or an array
	 * field. Actually refers to the minimum number of occurrences in the XML
	 * structure. The default is one.
	 * 
	 * @see setMinOccurrences
	 */
	protected int iMinOccurrences;
	/**
	 * Maximum number of occurrences for a repetitive element node or an array
	 * field. Actually refers to the maximum number of occurrences in the XML
	 * structure. If the maximum number of occurrences is undetermined (for
	 * example, a dynamic array in the IDL) it is set to zero. By default, it is
	 * one.
	 * 
	 * @see setMaxOccurrences
	 */
	protected int iMaxOccurrences;
	/**
	 * The father of this Tree Part.
	 * 
	 */
	protected TreePart pFather;
	/**
	 * The sub-parts or descendants of this Tree Part. A Vector of TreePart.
	 */
	protected Vector vSubParts;
	/**
	 * Helper variable.
	 */
	private static boolean bFoundFrom = false;

	/**
	 * Constructor without an associated RPC parameter.
	 * 
	 * @param  name  The name for the Tree Part node.
	 * @param  dir   IN, OUT or IN/OUT.
	 */
	public TreePart(String name, char dir, RPCProgram program) {
		// Delegates with a null parameter, so the part starts with a void format and one
		// occurrence.
		this(name, dir, program, null);
	}

	/**
	 * Constructor
	 * 
	 * @param  name   The name for the Tree Part node.
	 * @param  dir    IN, OUT or IN/OUT.
	 * @param  param  The RPC parameter this Tree Part is associated with.
	 */
	public TreePart(String name, char dir, RPCProgram program, RPCParam param) {
		super(name, dir, program, param);

		// Defaults are set in this order so a new part has an empty encoding, exactly one
		// occurrence, no program mapping, no children and no father.
		setEncoding("");
		setMinOccurrences(1);
		setMaxOccurrences(1);
		setIDLProgramMapping(false);
		setParts(new Vector());
		setFather(null);

		if (param != null) {
			// Format, length and default are taken from the RPC parameter
			setSimilarFormatLengthDefault(param);
		} else {
			// Without an RPC parameter there is nothing to derive format, length or default from.
			setFormatVoid();
		}
	}

	/**
	 * Adds Tree Part Part to our Tree Part.
	 * 
	 * @param  pPart  The new Part
	 */
	public void addPart(TreePart pPart) {
		// The child is appended and its father link is set, so the tree can be walked upward as
		// well as downward.
		vSubParts.addElement(pPart);
		pPart.setFather(this);
	}

	/**
	 * Determines whether there is an array built in the path to another
	 * Part or not.
	 * 
	 * @param  pTreePart        The target Part
	 * @param  bIncludeMyself  True: Value of this Part indicates if its an
	 *                         array. False: Don't take into account this Part
	 *                         even if its an array.
	 */
	public boolean arrayInPathTo(TreePart pTreePart, boolean bIncludeMyself) {
		// Index 0 of the path is the target itself, so the loop starts at 1 and the target is
		// never counted.
		int i;

		boolean bIsInPath = false;
		// A max of more than one counts as an array, and so does a max of zero (unbounded). A
		// null path (null target) makes size() throw.
		Vector vPath = buildPathTo(pTreePart);

		int n = vPath.size();
		// Dropping the last entry excludes this Part, because the recursion appends this Part
		// last.
		if (!bIncludeMyself)
			n--;
		for (i = 1; i < n; i++) {
			// Intermediate Part is an array. We cannot use its type, though,
			// because it may be an ELEMENT although it represents an array
			if (((TreePart) vPath.elementAt(i)).getMaxOccurrences() > 1
					|| ((TreePart) vPath.elementAt(i)).getMaxOccurrences() == 0)
				bIsInPath = true;
		}
		return bIsInPath;
	}

	/**
	 * Builds a vector (path) with all the Parts from the given Part to this
	 * Part.
	 * 
	 * @param  pTreePart  The target Part
	 * @return            Vector with the path or NULL if none was found
	 */
	public Vector buildPathTo(TreePart pTreePart) {
		Vector pPath = null;

		if (pTreePart != null) {
			Vector vPath = new Vector();
			// The recursion fills the path from the target back to this Part, so a failed search
			// leaves no partial path visible.
			if (buildPathTo(vPath, pTreePart, this)) {
				pPath = vPath;
			}
		}

		return pPath;
	}

	/**
	 * Adds all Parts between the given Part and this Part to the given path.
	 * 
	 * @param   pPath          The path being built.
	 * @param   pTarget        The target Part.
	 * @param   pFrom          The Part we came from, to avoid running in circles.
	 * @return                 True if we have been successful.
	 * @see     buildPathTo
	 */
	public boolean buildPathTo(Vector pPath, TreePart pTarget, TreePart pFrom) {
		// Searches the tree in both directions. pFrom stops a step straight back to the node just
		// left; in a proper tree (no cycles) this is enough to end the recursion.
		boolean bFound = false;

		if (pTarget != this) {
			// Avoid infinite recursions going up in the Tree and down again.
			if (getFather() != null && getFather() != pFrom)
				bFound |= (getFather()).buildPathTo(pPath, pTarget, this);
			for (int i = 0; i < getNumberOfParts(); i++) {
				TreePart pPart = getPart(i);
				// Avoid infinite recursions going up in the Tree and
				// down again...
				if (!bFound && pPart != pFrom)
					bFound |= pPart.buildPathTo(pPath, pTarget, this);
			}
		} else {
			bFound = true;
		}
		// After recursion, when bFound is true we build a path out of all the
		// part(s) from target to this
		if (bFound)
			pPath.addElement(this);

		return bFound;
	}

	/**
	 * Returns the encoding for this Tree Part.
	 * 
	 * @return  The encoding or empty ("") if not specified explicitly.
	 */
	public String getEncoding() {
		return sEncoding;
	}

	/**
	 * Retrieves the father of this Tree Part.
	 * 
	 * @return  The father.
	 */
	public TreePart getFather() {
		return pFather;
	}

	public static TreePart getFromFullPath(TreePart pPart, String sPath) {
		return getFromFullPath(pPart, sPath, false);
	}

	/**
	 * Retrieves Tree Part with given full path name.
	 * 
	 * @param   pPart               Tree Part where to begin search
	 * @param   sPath               Full path name
	 * @param   bAllowRegularParts  If TRUE, we don't require the returned Part
	 *                              to be a Program Mapping Part. If FALSE, we
	 *                              return NULL if the Part exists but is not a
	 *                              Program Mapping Part. Default value of FALSE
	 *                              is set for this parameter.
	 * @return                      Tree Part with given full path name or NULL
	 *                              when no such Part found.
	 */
	public static TreePart getFromFullPath(TreePart pPart, String sPath,
			boolean bAllowRegularParts) {
		TreePart pFoundIt = null;
		// A slash separates path steps; if there is none, an '@' is used as the separator instead.
		// Example: "A/B@c" splits into "A" and "B@c".
		int iSlashAt = sPath.indexOf('/');
		if (iSlashAt < 0)
			iSlashAt = sPath.indexOf('@');

		String sFirstPart = sPath, sSubPart = "";
		if (iSlashAt >= 0) {
			sFirstPart = sPath.substring(0, iSlashAt);
			sSubPart = sPath.substring(iSlashAt + 1);
		}
		if (pPart.isSameName(sFirstPart)) {
			if (sSubPart.length() > 0) {
				// Continue the search with the rest of the path in the children
				int i;
				for (i = 0; i < pPart.getNumberOfParts(); i++) {
					TreePart pTreePart = pPart.getPart(i);
					// The first match wins; later children are still looped over but are not
					// searched.
					if (pFoundIt == null)
						pFoundIt = getFromFullPath(pTreePart, sSubPart,
								bAllowRegularParts);
				}
			} else {
				// End of the path: accept the Part only if regular Parts are
				// allowed or it has no IDL mapping
				if (bAllowRegularParts || pPart.getIDLMapping() == null)
					pFoundIt = pPart;
			}
		}
		return pFoundIt;
	}

	/**
	 * Retrieves full path name for the mapping program of this Tree Part.
	 * 
	 * @param   bDirectionArrow  Whether to display or not an arrow for
	 *                           indication the direction
	 * @return                   Full path name
	 */
	public String getIDLMappingString(boolean bDirectionArrow) {
		if (getIDLMapping() == null && !isIDLProgramMapping())
			return "<none>";
		return IDL.getFullPath(getIDLProgram(), getIDLMapping(),
				bDirectionArrow);
	}

	/**
	 * Retrieves the maximum number of occurrences for this Part.
	 * 
	 * @return  Maximum number of occurrences.
	 */
	public int getMaxOccurrences() {
		return iMaxOccurrences;
	}

	/**
	 * Retrieves the minimum number of occurrences for this Part.
	 * 
	 * @return  Minimum number of occurrences.
	 */
	public int getMinOccurrences() {
		return iMinOccurrences;
	}

	/**
	 * Retrieves number of subparts for this Tree Part.
	 * 
	 * @return  Subparts
	 */
	public int getNumberOfParts() {
		return vSubParts.size();
	}

	/**
	 * Retrieves number of subparts which belong to a Program Mapping Part. This
	 * makes only sense if called for the Root Part.
	 * 
	 * @return  Subparts
	 */
	protected int getNumberOfProgramMappings(int iSoFar) {
		// Counts this Part and all its descendants; the running total is passed down and handed
		// back.
		int i;

		if (isIDLProgramMapping())
			iSoFar++;
		for (i = 0; i < getNumberOfParts(); i++) {
			TreePart pTreePart = (TreePart) getPart(i);
			iSoFar = pTreePart.getNumberOfProgramMappings(iSoFar);
		}
		return iSoFar;
	}

	/**
	 * Retrieves a part/child with the given index.
	 * 
	 * @param   iIndex  Index in vector of parts
	 * @return          Part with the given index in Tree Part vector
	 */
	public TreePart getPart(int iIndex) {
		return (TreePart) vSubParts.elementAt(iIndex);
	}

	/**
	 * Find a direct part/child with given name in Tree Part object.
	 * 
	 * @param   sName  Name of part to retrieve
	 * @return         Found part or NULL
	 */
	public TreePart getPartNamed(String sName) {
		int i;
		TreePart pPart;

		for (i = 0; i < getNumberOfParts(); i++) {
			pPart = getPart(i);
			if (pPart.isSameName(sName))
				return pPart;
		}
		return null;
	}

	/**
	 * Recursively find part/child with given IDL mapping in Tree Part object.
	 * 
	 * @param   pIDLParam  IDL Mapping of part to retrieve
	 * @return             Found part or NULL
	 */
	public TreePart getPartWithIDLMapping(RPCParam pIDLParam) {
		// Parameter from is NULL to indicate that we start from the top
		return getPartWithIDLMapping(pIDLParam, null);
	}

	/**
	 * Recursively find part/child with given IDL mapping for Tree Part object.
	 * 
	 * @param   from        Previously found Tree Part. We search for all Tree
	 *                      Parts after 'from'.
	 * @param   pIDLParam   IDL Mapping of Part to retrieve
	 * @return              Found Part or NULL
	 */
	public TreePart getPartWithIDLMapping(RPCParam pIDLParam, TreePart from) {
		// Static state shared across calls, so concurrent searches on any trees interfere. A null
		// 'from' means matching starts right away.
		bFoundFrom = from == null;
		return getPartWithIDLMappingRec(pIDLParam, from);
	}

	private TreePart getPartWithIDLMappingRec(RPCParam pIDLParam, TreePart from) {
		TreePart pPart, pFoundPart = null;

		// Matching begins only after 'from' has been passed in depth-first order; 'from' itself is
		// never returned.
		if (this == from) {
			bFoundFrom = true;
		} else if (bFoundFrom && getIDLMapping() == pIDLParam) {
			pFoundPart = this;
		}
		// Not found yet: search the children
		if (pFoundPart == null) {
			int i;
			for (i = 0; i < getNumberOfParts(); i++) {
				pPart = getPart(i);
				if (pFoundPart == null) {
					pFoundPart = pPart.getPartWithIDLMappingRec(pIDLParam, from);
				}
			}
		}
		return pFoundPart;
	}

	/**
	 * Retrieves vector with parts/children of this Tree Part.
	 * 
	 * @return  List with parts/children
	 */
	public Vector getParts() {
		return vSubParts;
	}

	/**
	 * Returns a slash-separated list of fields in error
	 * 
	 * @return   Slash-separated list of fields in error
	 */
	protected String getVariableValueErrors() {
		String sErrors = "";

		sErrors += super.getVariableValueErrors();
		if (sEncoding == null)
			sErrors += "encoding/";
		// A max of zero means unbounded, so the min/max check only applies when max is nonzero.
		if (iMinOccurrences < 0 || iMaxOccurrences < 0
				|| iMaxOccurrences != 0 && iMinOccurrences > iMaxOccurrences)
			sErrors += "occurrences/";
		if (getParts() == null)
			sErrors += "descendant linkage/";

		return sErrors;
	}

	/**
	 * Determines whether this Part is the specified Part or a descendant of it.
	 * 
	 * @param  pTreePart  The specified Part.
	 * @return             True: This Part is a descendant of the specified Part.
	 */
	public boolean isDescendantOf(TreePart pTreePart) {
		TreePart pPart;
		// Walks up the father chain; this Part itself also counts as its own descendant.
		for (pPart = this; pPart != null && pPart != pTreePart; pPart = pPart
				.getFather())
			;
		return pPart == pTreePart;
	}

	/**
	 * Is part/child Program Mapping Part?
	 * 
	 * @see setIDLProgramMapping
	 * @return   True or false.
	 */
	public boolean isIDLProgramMapping() {
		return bIsProgramMapping;
	}

	/**
	 * Clears the IDL mapping on this whole subtree. Each call to setIDLMapping also clears the
	 * program mapping flag.
	 */
	public void removeIDLMapping() {
		int i;

		setIDLMapping(null);

		for (i = 0; i < getNumberOfParts(); i++) {
			TreePart pPart = getPart(i);
			pPart.removeIDLMapping();
		}
	}

	/**
	 * Only program mapping nodes are reset, which also clears their flag. Their children are still
	 * visited.
	 */
	public void removeIDLProgramMapping() {
		int i;

		if (isIDLProgramMapping())
			setIDLMapping(null);

		for (i = 0; i < getNumberOfParts(); i++) {
			TreePart pPart = getPart(i);
			pPart.removeIDLProgramMapping();
		}
	}

	/**
	 * Sets the encoding for this Tree Part.
	 * 
	 * @param  enc  The encoding for the Tree Part.
	 */
	public void setEncoding(String enc) {
		if (enc == null)
			enc = "";
		sEncoding = enc;
	}

	/**
	 * Sets the father of this Tree Part.
	 * 
	 * @param  pTreePart  The father.
	 */
	public void setFather(TreePart pTreePart) {
		pFather = pTreePart;
	}

	/**
	 * Sets IDL for this Tree Part and resets Program Mapping Part flag.
	 * 
	 * @param  pIDLParam  Corresponding IDL parameter
	 */
	public void setIDLMapping(RPCParam pIDLParam) {
		// An IDL mapping and the program mapping flag exclude each other;
		// setIDLProgramMapping(true) clears the mapping in turn.
		setIDLProgramMapping(false);
		pIDLMapping = pIDLParam;
	}

	/**
	 * Sets Program Mapping Part flag for this part/child.
	 * 
	 * @see isIDLProgramMapping
	 * @param  bSet  Flag value
	 */
	public void setIDLProgramMapping(boolean bSet) {
		bIsProgramMapping = bSet;
		// If it is a program mapping node we forget about IDL mapping
		if (bSet)
			pIDLMapping = null;
	}

	/**
	 * Sets the maximum number of occurrences for this Part.
	 * 
	 * @param  iOccurrences  Maximum number of occurrences or 0 if unbounded.
	 */
	public void setMaxOccurrences(int iOccurrences) {
		iMaxOccurrences = iOccurrences;
	}

	/**
	 * Sets the maximum number of occurrences for this Part. The maximum number
	 * of occurrences may depend on the minimum number of occurrences, so this
	 * method must be called after setMinOccurrences().
	 * 
	 * @param  sOccurrences  Number of maximum occurrences or "V" for unbounded (zero).
	 *                       If the number cannot be interpreted, it's set to one.
	 */
	public void setMaxOccurrences(String sOccurrences) {
		// Null or unparsable input gives 1. "V" in any case gives 0, meaning unbounded, and skips
		// the raise to the minimum.
		int iOccurrences = 1;

		if (sOccurrences != null) {
			if (sOccurrences.toUpperCase().equals("V")) {
				iOccurrences = 0;
			} else {
				try {
					iOccurrences = Integer.parseInt(sOccurrences);
				} catch (NumberFormatException e) {
					iOccurrences = 1;
				}
				// The maximum number of occurrences must NEVER be smaller than
				// the minimum number of occurrences
				if (iOccurrences < iMinOccurrences)
					iOccurrences = iMinOccurrences;
			}
		}

		setMaxOccurrences(iOccurrences);
	}

	/**
	 * Sets the minimum number of occurrences for this Part.
	 * 
	 * @param  iOccurrences  Minimum number of occurrences.
	 */
	public void setMinOccurrences(int iOccurrences) {
		iMinOccurrences = iOccurrences;
	}

	/**
	 * Sets the minimum number of occurrences for this Part. Defaults to zero
	 * if the value is missing, not a number or negative.
	 * 
	 * @param  sOccurrences  Minimum number of occurrences.
	 */
	public void setMinOccurrences(String sOccurrences) {
		int iOccurrences = 0;

		if (sOccurrences != null) {
			try {
				iOccurrences = Integer.parseInt(sOccurrences);
			} catch (NumberFormatException e) {
				iOccurrences = 0;
			}
			if (iOccurrences < 0)
				iOccurrences = 0;
		}

		setMinOccurrences(iOccurrences);
	}

	/**
	 * Sets the list with the parts/children of this Part.
	 * 
	 * @param  parts  The List.
	 */
	public void setParts(Vector parts) {
		// Adopts the given vector without copying it and re-parents every element to this Part.
		vSubParts = parts;
		for (int i = 0; i < vSubParts.size(); i++)
			((TreePart) vSubParts.elementAt(i)).setFather(this);
	}

	/**
	 * Sets format, length, and default for this Part to be the same as in the
	 * given IDL parameter.
	 * 
	 * @param  pIDLParam  The corresponding IDL parameter
	 */
	public void setSimilarFormatLengthDefault(RPCParam pIDLParam) {
		setFormat(computeFormat(pIDLParam.getType(), pIDLParam.len1
				+ pIDLParam.len2));
		setLength(computeLength(pIDLParam.getType(), pIDLParam.len1
				+ pIDLParam.len2));
		setDefault(computeDefault(pIDLParam.getType()));

		int n = pIDLParam.getNumberOfDimensions();

		// The max is the product of all dimensions, e.g. 3x4 gives 12. If any dimension is 0, the
		// product is 0, which reads as unbounded.
		iMaxOccurrences = 1;
		for (int i = 1; i <= n; i++) {
			iMaxOccurrences *= pIDLParam.getDim(i);
		}
	}

	public void unlinkPart() {
		// This local shadows the field on purpose; it must be read before setFather(null) clears
		// the field.
		TreePart pFather = getFather();
		if (pFather != null) {
			// Unlink child from father
			setFather(null);

			// Also remove this Part from the father's list of parts
			Vector vParts = pFather.getParts();
			int iPos = vParts.indexOf(this);
			if (iPos >= 0)
				vParts.removeElementAt(iPos);
		}
	}

}
