/*
 * Models one parameter node of an IDL program or structure tree: a scalar, a group with child
 * parameters, or a group that refers to a structure by name. It holds a type letter, size and
 * precision, up to three fixed or V dimensions and a vector of option strings. complete() must run
 * after the container and parent are known, and parents must be completed before their children,
 * because it reads the parent's startDim, accumulated dimensions, product of dimensions,
 * accessName and subClassName. complete() then derives the transfer length estimates, Java names
 * and types, and finally the format string in fbString. The property methods and the nested
 * DataType class translate editor property names and list indexes to and from these fields.
 */
package com.zallador.entirex.idl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A RPCParam represents a parameter of an IDL program or structure.
 * It controls the behavior of parameters as
 * <ul>
 *   <li>individual parameter, such as integer, alphanumeric, binary, logical, float, date and time,
 *     represented by a RPCParam instance with empty parameter list
 *   </li>
 *   <li>structure reference, represented by a RPCParam instance of type group
 *     with a structure option referring to a structure
 *   </li>
 *   <li>structure with its own parameters, represented by a RPCParam instance with
 *     at least one child parameter
 *   </li>
 * </ul>
 * Using isStructure() will return true for structure references only, and can be
 * used to filter this type of nodes, if required.
 */
public class RPCParam extends IDLNode
{

    /**
     * Direction codes stored in the inherited direction field; buildFormatString writes IN as a
     * leading 'O', OUT as 'S' and INOUT as 'M', and the Direction property maps them to 1, 2 and
     * 0.
     */
    public static final char DIRECTION_IN		= 'I';
    public static final char DIRECTION_OUT		= 'O';
    public static final char DIRECTION_INOUT	= 'M';

    /**
     * Fallback sizes used by complete() for open lengths and unbounded dimensions: AV_* for A, K
     * and U with len1 0, BV_* (doubled) for B with len1 0, and V1-V3 for V dimensions whose bound
     * is 0. They only affect elen, skipLen and productOfAllDimension.
     */
    private static final int AV_SCALAR_ESTIMATE		= 128;
    private static final int AV_ARRAY_ESTIMATE		= 32;
    private static final int BV_SCALAR_ESTIMATE		= 1000;
    private static final int BV_ARRAY_ESTIMATE		= 128;
    private static final int V1_ARRAY_ESTIMATE		= 10;
    private static final int V2_ARRAY_ESTIMATE		= 10;
    private static final int V3_ARRAY_ESTIMATE		= 10;

    /**
     * The index of the first comment line for the parameter.
     */
    private int iFirstComment;
    /**
     * The first comment position
     */
    private long lFirstCommentPosition;
    /**
     * In case of comment after a parameter, this variable holds the next parameter beginning
     */
    private long lNextCommentPosition;



    /**
     * Type letter such as A, B, D, F, G, I, K, L, N, P, T or U; toStringShortTypes shows '?' as
     * Error, and DataType.getType yields char 0 for an unknown index.
     */
    private char type;

    /**
     * The superclass stores the comment first, so iFirstComment becomes the size of the comment
     * line list as it stands afterwards.
     */
    @Override
    public void setPreceedingComment(String comment) {
    	super.setPreceedingComment(comment);

    	iFirstComment = getCommentLines().size();
    }
    /**
     * vComments must be non-null because its size is read directly after the superclass takes it;
     * iFirstComment is set to that size.
     */
    @Override
    public void setCommentLines(Vector<String> vComments) {
    	super.setCommentLines(vComments);

    	iFirstComment = vComments.size();
    }
    /**
     * Assemble the parameter label including name, topology and options.
     * @return string containing label for the node.
     */
    @Override
    public String getLabel()
    {
        StringBuilder label = new StringBuilder();
        label.append(getIdlName());
        label.append(' ');
        label.append(toStringShortTypes());

        // Direction is shown only for program parameters (not structure members) at level 0 or 1.
        // Example: name COUNT, type I4, direction IN gives "COUNT   (I4)  In", since
        // toStringShortTypes adds two leading spaces. An OUT parameter named function_result, in
        // any case, that is the program's last parameter shows RESULT instead of Out.
        if (!(containerNode instanceof RPCStructure) && getLevel() < 2) {
            label.append(' ');
            label.append(' ');
            switch (getDirection()) {
                case DIRECTION_IN :
                    label.append("In");
                    break;
                case DIRECTION_OUT :
                	if (getIdlName().equalsIgnoreCase("function_result") && isLastParameter()) {
                		label.append("RESULT");
                	} else {
                		label.append("Out");
                        if (isChoice()) {
                        	label.append(" Choice");
                        }
                	}
                    break;
                default :
                    label.append("InOut");
                    break;
            }
        }

        // Nested program parameters show Choice only when the level-1 ancestor returned by
        // getRootLevel is OUT; their own direction is not printed.
        if ( !(containerNode instanceof RPCStructure) && getLevel() > 1) {

        	switch (getRootLevel().getDirection())
        	{
        		case DIRECTION_OUT:

        			if(isChoice()) {
        				label.append(' ');
        				label.append(' ');
        				label.append("Choice");
        			}

        			break;

				default:
					break;
        	}
        }
        return label.toString();
    }

    /**
     * Check if this is the last parameter of its program
     * @return true if last parameter of the program, otherwise false
     */
    private boolean isLastParameter() {
    	// Compares with equals against the last element of the program's parameter list; for any
    	// container that is not an RPCProgram the answer is false.
    	boolean isLast = false;
    	if(containerNode instanceof RPCProgram) {
    		Vector<RPCParam> params = ((RPCProgram)containerNode).getParams();
    		isLast =  this.equals(params.lastElement());
    	}
    	return isLast;
	}

	/**
     * Assemble all dimension limits into a string representation.
     * @return string representation for all dimension limits.
     */
    private String toStringDimensions() {
        // Dimensions are listed after a '/' and separated by commas; a V dimension prints V plus
        // its bound only when the bound is positive. Example: dim1 10, dim2 V with bound 0 and
        // numDims 2 gives "/10,V".
        StringBuilder sBuffer = new StringBuilder();
        char cSeparator = '/';
        for (int i = 1; i <= getNumberOfDimensions(); i++) {
            if (isVDim(i)) {
                sBuffer.append(cSeparator);
                sBuffer.append('V');
                if (getDim(i) > 0) {
                    sBuffer.append(getDim(i));
                }
            } else {
                sBuffer.append(cSeparator);
                sBuffer.append(getDim(i));
            }
            cSeparator = ',';
        }
        return sBuffer.toString();
    }

    private String typeName = null;        // the class name (santitized idl name)
                                        // valid for idl groups only

    public Vector<String> options = new Vector<>();  // holds all options
            // after building of storages
            // it holds allowed options for that parameter
            // only
    private int level;
    /**
     * len1 is the size returned by getSize and len2 the precision returned by getPrecision; for
     * type U the format string doubles len1.
     */
    public int len1 = 0;
    public int len2 = 0;
    /**
     * Dimension bounds; 0 means the dimension is absent unless the matching dim*_v flag marks it
     * as a V dimension, whose bound may stay 0.
     */
    public int dim1 = 0;
    public int dim2 = 0;
    public int dim3 = 0;
    public boolean dim1_v = false;
    public boolean dim2_v = false;
    public boolean dim3_v = false;
    /**
     * Child parameters of a group; stays null until addParam creates the vector, which is why
     * hasChildren, getChildren and trace check for null.
     */
    public Vector<RPCParam> fields = null;

    /**
     * setTrim writes only while trim is 0, so the first non-zero value stays until clearTrim
     * resets the whole subtree.
     */
    public int trim = 0;
    private String defaultValue=null;

    /**
     * Program or structure owning the parameter list; addParam hands the parent's container to
     * each child it adopts.
     */
    private IDLNode containerNode = null;
    public IDLNode rootNode = null;
    /**
     * Format line built by buildFormatString. deepCopy and the copy constructor hand this same
     * builder to the copy; buildFormatString and reset replace it with a new one.
     */
    public StringBuilder fbString = new StringBuilder();

    private boolean isIms         = false;
    private boolean isChoice      = false;
    private boolean isRcode       = false;
    private boolean isChildOfStructure = false;
    private boolean isMemberOfGroup = false;
    /**
     * Set by checkForMixedArrays during complete() when the V flags of the present dimensions
     * differ.
     */
    private boolean hasMixedArrays = false;

    /**
     * Estimated length of one element, set by complete() from type, len1 and len2; for type
     * combinations that complete() does not list (for example F with a len1 other than 4 or 8) it
     * keeps its previous value.
     */
    public int elen;


    @Override
	public boolean hasChildren() {
    	return ( fields!=null && !fields.isEmpty() );
    }

    @Override
	public IDLNode[] getChildren() {

		// Without a child vector the inherited NO_CHILDREN array is returned; otherwise a new
		// array in field order.
		if (fields==null)
		return NO_CHILDREN;

		IDLNode[] children = new IDLNode[fields.size()];
		return fields.toArray(children);

	}

    /**
     * complete() recalculates this from the highest used dimension; setDim and the three-argument
     * setVDim only ever raise it.
     */
    public int numDims = 0;         // number of dimensions
    /**
     * Sum of the dimension counts of all enclosing group parameters, set by complete() as the
     * parent's startDim plus the parent's numDims; indexAccess numbers its loop variables from it.
     */
    public int startDim = 0;

    /**
     * Property names used by the descriptors below and matched in setPropertyValue and
     * getPropertyValue.
     */
    private static final String ID_ALIGNED 		= "Aligned";
    private static final String ID_IMS				= "IMS";
    private static final String ID_CHOICE          = "CHOICE";
    private static final String ID_RCODE			= "RCODE";
    private static final String ID_DATA_TYPE		= "DataType";
    private static final String ID_DIMENSION_1		= "Dimension1";
    private static final String ID_DIMENSION_2		= "Dimension2";
    private static final String ID_DIMENSION_3		= "Dimension3";
    private static final String ID_DIRECTION		= "Direction";
    private static final String ID_SIZE_PRECISION	= "SizePrecision";
    private static final String ID_STRUCTURE_REFERENCE	= "StructureReference";
    /**
     * Filled in the static block with this class's descriptors followed by the inherited
     * DESCRIPTOR entries.
     */
    private static final IDLNodeDescriptor[] PARAM_DESCRIPTOR;
    /**
     * Yes/No lists are exchanged as Integer 0 for Yes and 1 for No, the direction list as 0, 1, 2
     * in the order shown, and data types as positions in DATA_TYPE_NAMES, which DataType converts.
     */
    private static final IDLNodeDescriptor[] PRIVATE_DESCRIPTOR = {
            new IDLNodeDescriptor(ID_DIRECTION, "Direction:",
                new String[]     {"In Out", "In", "Out"}),
            new IDLNodeDescriptor(ID_DATA_TYPE, "Data Type:",
                DataType.DATA_TYPE_NAMES),
            new IDLNodeDescriptor(ID_STRUCTURE_REFERENCE, "Structure reference:"),
            new IDLNodeDescriptor(ID_SIZE_PRECISION, "Size and precision:"),
            new IDLNodeDescriptor(ID_CHOICE, "Choice:", new String[] {"Yes", "No"}),
            new IDLNodeDescriptor(ID_ALIGNED, "Aligned:", new String[] {"Yes", "No"}),
            new IDLNodeDescriptor(ID_IMS, "IMS:", new String[] {"Yes", "No"}),
            new IDLNodeDescriptor(ID_RCODE, "RCODE:", new String[] {"Yes", "No"}),
            new IDLNodeDescriptor(ID_DIMENSION_1, "Dimension 1:"),
            new IDLNodeDescriptor(ID_DIMENSION_2, "Dimension 2:"),
            new IDLNodeDescriptor(ID_DIMENSION_3, "Dimension 3:"),
        };

    /**
     * Property names for fbStartPosition and fbEndPosition, which the property methods only store
     * and return.
     */
    public static final String FB_START_POS = "fb.start.position";
    public static final String FB_END_POS   = "fb.end.position";

    private int fbStartPosition;
    private int fbEndPosition;

    public RPCParam()
    {
    	super();
        setTrim(0);
    }


    /**
     * Constructs a copy of the RPCParam object.
     * Copies all specific references as well as it clones all child items.
     *
     * @param copy source parameter
     */
    public RPCParam(RPCParam copy)
    {
    	new RPCParam();

        // Names, direction, placement and derived Java names are copied field by field;
        // setParentNode ignores null, so the parent is set only when the source has a parameter
        // parent.
        setIdlName(copy.getIdlName());
        setDirection(copy.getDirection());
        setContainerNode(copy.getContainerNode());
        setLevel(copy.getLevel());
        setParentNode(copy.getParentNode());
        accessName = copy.accessName;
        fbString = copy.fbString;
        fieldName = copy.fieldName;
        javaBaseType = copy.javaBaseType;
        javaName = copy.javaName;
        javaType = copy.javaType;
        setgetName = copy.setgetName;
        subClassName = copy.subClassName;
        typeName = copy.typeName;
        isIms = copy.isIms;
        isRcode = copy.isRcode;
        isVariableSize(copy.isVariableSize());
        setCommentLines(copy.getCommentLines());
        setIdlAliasName(copy.getIdlAliasName());
        dim1 = copy.dim1;
        dim2 = copy.dim2;
        dim3 = copy.dim3;
        dim1_v = copy.dim1_v;
        dim2_v = copy.dim2_v;
        dim3_v = copy.dim3_v;
        dim1all = copy.dim1all;
        dim2all = copy.dim2all;
        dim3all = copy.dim3all;
        // The product of dimensions is taken over as computed for the source rather than
        // recalculated.
        productOfAllDimension = copy.getProductOfDimension();
        numDims = copy.numDims;
        len1 = copy.len1;
        len2 = copy.len2;
        setCharStartPos(copy.getCharStartPos());
        setCharEndPos(copy.getCharEndPos());
        setFirstColumnPosition(copy.getFirstColumnPosition());
        setType(copy.getType());
        isChildOfStructure(copy.isChildOfStructure());
        isMemberOfGroup(copy.isMemberOfGroup());
        setRootNode(copy.getRootNode());
        setLineNumber(copy.getLineNumber());
        setTrim(copy.getTrim());

        // Options go into a new vector holding the same strings, so adding or removing options on
        // the copy leaves the source's list unchanged.
        options= new Vector<>();

        for (int i = 0; i < copy.options.size(); i++) {
            String sOld = copy.options.get(i);
            String sNew = sOld;
            options.add(sNew);
        }

        // Each child is copied with deepCopy and attached through addParam, which makes this copy
        // its parent and gives it this copy's container.
        if (copy.fields != null)  {
            fields = new Vector<>();
            for (int i = 0; i < copy.fields.size(); i++) {
                RPCParam oldParam = copy.fields.get(i);
                RPCParam newParam = (RPCParam) oldParam.deepCopy();
                addParam(newParam);
            }
        }
    }



    public char getType() {
        return type;
    }

    public void setType(char t) {
        type = t;
    }

    /**
     * Sets up a string for the single parameter dependent to the parameter type.
     * @return string representation for parameter definition
     */
    public StringBuilder toStringShortTypes()
    {
        StringBuilder sBuffer = new StringBuilder();
        char c = getType();

        // A plain group with no first dimension and no structure reference gives an empty builder;
        // everything else becomes two spaces and a parenthesised type.
        if ( ( (c != 'G') || (dim1 > 0) || isVDim(1) || isStructure() ) ) {
        	sBuffer.append(' ');
        	sBuffer.append(' ');

            sBuffer.append('(');

            if (c == '?') {

                sBuffer.append("Error");
            } else if (c != 'G') {
                sBuffer.append(c);

                if (isVariableSize()) {
                    sBuffer.append("V");
                }
                if (isUnsigned()) {
                    sBuffer.append('U');
                }

                // For A, B, F, I, K and U the size appears only when positive, after the V and U
                // markers. Example: A, variable, len1 20 gives "AV20"; an open A of size 0 gives
                // just "AV".
                if (getSize() > 0 && ( c == 'A' || c == 'B' || c == 'F' || c == 'I' || c == 'K' || c == 'U' )) {
                    sBuffer.append(getSize());
                }
                else if ( ( c == 'N' || c == 'P')) {
                    // numeric types show a size of 0 as well
                	if (getSize() >= 0) {
                        sBuffer.append(getSize());
                    }
                    // Precision follows a dot only when positive. Example: N with len1 7 and len2
                    // 2 gives "N7.2"; P with len1 5 and len2 0 gives "P5".
                    if (getPrecision() > 0 && ( c == 'N' || c == 'P')) {
                        sBuffer.append('.');
                        sBuffer.append(getPrecision());
                    }
                }
            } else if (isStructure()) {
                // A structure reference prints its quoted type name, e.g. type name PERSON with
                // dim1 5 gives "  ('PERSON'/5)".
                sBuffer.append('\'');
                sBuffer.append(getTypeName());
                sBuffer.append('\'');
            }
            sBuffer.append(toStringDimensions());
            sBuffer.append(')');
        }
        return sBuffer;
    }

    public String getTypeName() {
    	return typeName;
    }
    public void setTypeName(String s) {
        typeName = s;
    }


    /**
     * Set the parameter level, 1 for parameter list of service and so on.
     * @param lv the parameter structure level, 1 for top level service
     * parameters not nested in a structures
     */
    public void setLevel(int lv)
    {
        level = lv;
    }

    /**
     * Getter for the parameter level, 1 for parameter list of service and so on.
     * @return the parameter level, 1 for parameters not nested in a structure
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * Get the container object of the parameter, that is the program or structure
     * holding the parameter list.
     * @return the container object
     */
    public IDLNode getContainerNode() {
    	return containerNode;
    }
    /**
     * Set the container object of the parameter list.
     * @param node the container object
     */
    public void setContainerNode(IDLNode node)
    {
        containerNode = node;
    }
    /**
     * Get the root container object of the parameter.
     * @return the root container object
     */
    public IDLNode getRootNode()
    {
        return rootNode;
    }
    /**
     * Set the root container object of the parameter list.
     * @param node the root container object
     */
    void setRootNode(IDLNode node)
    {
        rootNode = node;
    }

    public RPCParam getRootParamNode()
    {
        // Walks up through parameter parents to the outermost one; returns null, not this, when
        // there is no parameter parent.
        RPCParam rootParam = getParentNode();
        while (rootParam != null && rootParam.getParentNode() != null)
        {
            rootParam = rootParam.getParentNode();
        }
        return rootParam;
    }

    /**
     * Get the parent parameter. This is the structure or group parameter
     * that the actual parameter is directly nested in.
     * @return the parent parameter, null for non-nested parameters
     * @deprecated {@link #getParent()} should be used instead.
     */
    @Deprecated
    public RPCParam getParentNode() {
    	// Only an RPCParam parent counts; a program or structure parent gives null.
    	RPCParam p = null;
    	if(getParent() instanceof RPCParam) {
    		p= (RPCParam) getParent();
    	}
        return p;
    }
    /**
     * Set the provided parameter as the parent object of this class.
     * A null value is ignored.
     * @param p parent object for this instance.
     * @deprecated calling this method should not be necessary normally. Its unmanaged usage could end in an unbuildable tree
     */
    @Deprecated
    public void setParentNode(RPCParam p) {
    	if(p!=null) {
    		setParent(p);
    	}
    }

    /**
     * Derived names below are filled in by complete() and set back to null by reset().
     */
    public String javaName;
    public String getJavaName()
    {
        return javaName;
    }

    public String getJavaTypeName()
    {
    	// Computed from typeName on each call, not cached.
    	return Convert.javaName(typeName, true);
    }

    public String subClassName;
    public String getsubClassName()
    {
    	return subClassName;
    }
    public String setgetName;
    public String getPropertyName()
    {
        return setgetName;
    }
    public String fieldName;
    public String getfieldName()
    {
        return fieldName;
    }
    public String accessName;
    public String getAccessName()
    {
        return accessName;
    }
    public String javaType;
    public String getJavaType()
    {
        return javaType;
    }
    public String javaBaseType;
    public String getJavaBaseType()
    {
        return javaBaseType;
    }

    public int getSize()
    {
        return len1;
    }
    public int getPrecision()
    {
        return len2;
    }

    public String getFormatString() {
        return fbString.toString();
    }
    public String getFormatString(char direction) {
        // Replaces the first character of fbString with the code for the current direction: IN
        // gives 'O', OUT 'S', anything else 'M'. Example: "MI4,0" with direction OUT gives
        // "SI4,0". fbString must be non-empty, so complete() has to have run.
        char dirChar = 'M';
        switch (this.direction) {
            case DIRECTION_IN :
                dirChar = 'O';
                break;
            case DIRECTION_OUT :
                dirChar = 'S';
                break;
            case DIRECTION_INOUT :
            default :
                break;
        }
        return dirChar + fbString.toString().substring(1);
    }

    /**
     * Element count of this parameter times that of all enclosing parameters, V dimensions counted
     * by their bound or by 10 when unbounded; 1 for a scalar without array parents.
     */
    private int productOfAllDimension = 1;
    public int getProductOfDimension()
    {
        return productOfAllDimension;
    }

    /**
     * Get single dimension by its index. 1 for the first index and so on.
     * @param index the array dimension to get up to 3rd dimension
     * @return the array dimension or -1 if the dimension is not available
     */
    public int getDim(int index) {
    	int iResult = -1;
    	switch (index) {
    	case 1 : iResult = dim1; break;
    	case 2 : iResult = dim2; break;
    	case 3 : iResult = dim3; break;
    	}
    	return iResult;
    }
    /**
     * Check for dimensions with VDIM
     * @param index index of the requested dimension, 1 for 1st index and so on
     * @return true if a dimension with VDIM exists at given index, else false
     */
    public boolean isVDim(int index) {
    	boolean bResult = false;
        switch (index) {
	        case 1 : bResult = dim1_v; break;
	        case 2 : bResult = dim2_v; break;
	        case 3 : bResult = dim3_v; break;
        }
        return bResult;
    }
    /**
     * Set dimension at given index
     * @param index index of the dimension to set, 1 for 1st index and so on
     * @param value value of the dimension
     */
    public void setDim(int index, int value)
    {
        // numDims only grows here: setting dimension 2 to 5 while numDims is 1 makes it 2, but
        // setting a bound to 0 never lowers it.
        if (index > 0 && index < 4 && value > 0 && numDims < index) numDims = index;
        switch (index) {
	        case 1 : dim1 = value; break;
	        case 2 : dim2 = value; break;
	        case 3 : dim3 = value; break;
        }
    }
    /**
     * Set VDIM flag for dimension at given index
     * @param index index of the dimension to set related to, 1 for 1st index and so on
     */
    public void setVDim(int index)
    {
    	setVDim(index, true);
    }
    /**
     * Set VDIM flag for dimension at given index to the provided state.
     * Used to unset a given VDIM back to standard dimension later
     * @param index index of the dimension to set related to, 1 for 1st index and so on
     * @param b state of the VDIM flag
     */
    public void setVDim(int index, boolean b) {
        // Only the flag changes, not numDims or the bound, so a newly flagged dimension is counted
        // after complete() recalculates numDims.
        switch (index) {
	        case 1 : dim1_v = b; break;
	        case 2 : dim2_v = b; break;
	        case 3 : dim3_v = b; break;
        }
    }

    /**
     * Sets flag and bound together; as in setDim, numDims is raised only for a positive bound.
     */
    public void setVDim(int index, boolean b, int value) {
        if (index > 0 && index < 4 && value > 0 && numDims < index) numDims = index;
        switch (index) {
	        case 1 : dim1_v = b; dim1 = value; break;
	        case 2 : dim2_v = b; dim2 = value; break;
	        case 3 : dim3_v = b; dim3 = value; break;
        }
    }
    /**
     * Get the current number of dimensions for the parameter
     * @return number of dimensions
     */
    public int getNumberOfDimensions() {
        return numDims;
    }

    public void reset() {
        // Clears container, parent, options (with the IMS and RCODE flags through resetOption),
        // dimension bookkeeping and derived Java names so complete() can rebuild them; type, len1,
        // len2, dim1..dim3 with their V flags, isChoice and the children stay.
        containerNode = null;
        setParent(null);
        fbString = new StringBuilder();
        options = new Vector<>();
        resetOption();
        numDims = 0;
        startDim = 0;
        productOfAllDimension = 1;
        dim1all = 0;
        dim2all = 0;
        dim3all = 0;
        dim3overflow = false;
        skipLen = 0;
        result = false;
        javaName = null;
        subClassName = null;
        setgetName = null;
        fieldName = null;
        accessName = null;
        javaType = null;
        javaBaseType = null;
    }
    /**
     * Checks if arrays defined by this parameter array definitions are mixed
     */
    private void checkForMixedArrays() {
    	// Compares the V flag of each present dimension with that of the first one. Example:
    	// dimensions 10 and V are mixed; V and V, or 10 and 20, are not. Without dimensions the
    	// flag is false.
    	hasMixedArrays = false;
    	if (numDims > 0) {
    		boolean arrayIsUnbounded = dim1_v;
    		boolean isUnique = true;
    		if (numDims >= 3) {
    			isUnique &= arrayIsUnbounded==dim3_v;
    		}
    		if (numDims >= 2) {
    			isUnique &= arrayIsUnbounded==dim2_v;
    		}
    		hasMixedArrays = !isUnique;
    	}
    }


    public boolean hasMixedArrays() {
    	return hasMixedArrays;
    }


    /**
     * The variable holds the size in byte needed to send this parameter.
     * It takes into account variable sizes using the estimate definitions.
     */
    public int skipLen = 0;

    /**
     * The variable holds the base64 size of the parameter in byte.
     */
    public int base64Len = 0;

    public boolean result = false;

    public void complete(IDLNode c, RPCParam par, boolean oldFieldName) {
    	// Same as the full form with addChoiceAlternatives false, so children of choice groups get
    	// no 'T' option.
    	complete(c, par, oldFieldName, false);
    }
    public void complete(IDLNode c, RPCParam par, boolean oldFieldName, boolean addChoiceAlternatives)
    {
        // Container and parent are stored first because every later step reads them; a null par
        // leaves any existing parent in place.
        containerNode = c;
        if (par != null) {
        	setParent(par);
        }

        // The highest used dimension decides: a bound or V flag on dim3 alone still gives numDims
        // 3.
        if (dim3 > 0 || dim3_v) {
            numDims = 3;
        } else if (dim2 > 0 || dim2_v) {
            numDims = 2;
        } else if (dim1 > 0 || dim1_v) {
            numDims = 1;
        } else {
            numDims = 0;
        }
        checkForMixedArrays();

        // base64Len is only filled for type B below, so every other type ends with 0.
        base64Len = 0;
        switch (type) {
        case 'A' :
        case 'K' :
        case 'U' :
            elen = len1;
            // Size 0 marks an open length: the owning program is told it has a variable OUT
            // parameter, and elen becomes 128 for a scalar or 32 per array element.
            if (len1 == 0) {
            	if (containerNode instanceof RPCProgram) {
                    ((RPCProgram) containerNode).hasVariableOutParameter(true);
                }
                if (numDims == 0)
                 {
                    elen = AV_SCALAR_ESTIMATE;
                }
                else
                 {
                    elen = AV_ARRAY_ESTIMATE;
                }
            }
            break;
        case 'B' :
            elen = 2 * len1;
            // Base64 length of len1 bytes without padding, plus the digits of that length and one
            // separator. Example: len1 10 gives 12 + 2 = 14, base64Len 14 + 1 + 2 = 17 and elen
            // 20; len1 0 gives base64Len 2.
            int bLen = (len1 / 3 * 4) + (len1 % 3 == 0 ? 0 : (len1 % 3 + 1));
            base64Len = bLen + 1 + Integer.toString(bLen).length();   // plus length prefix and separator

            // An open binary uses doubled estimates: elen 2000 for a scalar, 256 per array
            // element.
            if (len1 == 0) {
            	if (containerNode instanceof RPCProgram) {
                    ((RPCProgram) containerNode).hasVariableOutParameter(true);
                }
                if (numDims == 0)
                 {
                    elen = 2 * BV_SCALAR_ESTIMATE;
                }
                else
                 {
                    elen = 2 * BV_ARRAY_ESTIMATE;
                }
            }
            break;
        case 'F' :
            if (len1 == 4) {
                elen = 13;
            } else if (len1 == 8) {
                elen = 22;
            }
            break;
        case 'I' :
            if (len1 == 1) {
                elen = 4;
            } else if (len1 == 2) {
                elen = 6;
            } else if (len1 == 4) {
                elen = 11;
            }
            break;
        case 'D' :
            elen = 8;
            break;
        case 'L' :
            elen = 1;
            break;
        case 'P' :
        case 'N' :
            // Example: N with len1 7 and len2 2 gives elen 10; P with len1 5 and len2 0 gives 6.
            if (len2 > 0) {
                elen = len1 + len2 + 1;
            } else {
                elen = len1 + 1;
            }
            break;
        case 'T' :
            elen = 15;
            break;
        case 'G' :
            elen = 0;
            break;
        }
        // skipLen starts as one element's length and is scaled by the element count further down.
        skipLen = elen;

        // Example: a parent with startDim 0 and one dimension gives this parameter startDim 1, so
        // its first index variable is i1.
        RPCParam parentNode = null;
        if (getParent() instanceof RPCParam) {
            parentNode = (RPCParam) getParent();
            startDim = parentNode.startDim + parentNode.numDims;
        } else {
            startDim = 0;
        }
        // The program tracks the largest total dimension count over its parameters, here startDim
        // plus this parameter's own count.
        if (containerNode instanceof RPCProgram) {
            ((RPCProgram) containerNode).updateMaxDim(startDim + numDims);
        }

        // The program is told it contains a group, and separately a group with dimensions.
        if (type == 'G') {
        	if (containerNode instanceof RPCProgram) {
        		((RPCProgram) containerNode).hasGroup(true);
        	}
        	if (numDims > 0) {
        		if (containerNode instanceof RPCProgram) {
        			((RPCProgram) containerNode).hasGroupWithIndex(true);
        		}
        	}
        }

        // Build the dimension all
        if (parentNode == null || startDim == 0) {
            // look only at the top
            dim1all = dim1;
            dim2all = dim2;
            dim3all = dim3;
        } else {
            // The dim*all fields list bounds from the outermost level inward. With startDim 1 the
            // parent's first bound stays first and this parameter's dim1 and dim2 move to
            // positions two and three; e.g. parent dim1all 5, own dim1 3 and dim2 4 give 5, 3, 4.
            if (startDim == 1) {
                dim1all = parentNode.dim1all;
                dim2all = dim1;
                dim3all = dim2;
            } else if (startDim == 2) {
                dim1all = parentNode.dim1all;
                dim2all = parentNode.dim2all;
                dim3all = dim1;
            } else if (startDim == 3) {
                dim1all = parentNode.dim1all;
                dim2all = parentNode.dim2all;
                dim3all = parentNode.dim3all;
            } else
             {
                // With more than three accumulated dimensions only dim3overflow is set and the
                // program's required protocol is raised through incRequiredProtocol.
                dim3overflow = true;
                if (containerNode instanceof RPCProgram) {
                    ((RPCProgram) containerNode).incRequiredProtocol(2000);
                }
            }
        }

        int _dim;
        // pod multiplies this parameter's own bounds, poad is the parent's product. Example:
        // parent product 5, own dimensions 3 and an unbounded V gives pod 30 and
        // productOfAllDimension 150.
        int pod = 1;
        int poad = 1;
        if (parentNode != null) {
            poad = parentNode.getProductOfDimension();
        }

        for (int i = 1; i <= getNumberOfDimensions(); i++) {
            _dim = 0;
            switch (i) {
            case 1 :
                if (dim1_v) {
                    _dim = (dim1 > 0) ? dim1 : V1_ARRAY_ESTIMATE;
                } else {
                    _dim = dim1;
                }
                break;
            case 2 :
                if (dim2_v) {
                    _dim = (dim2 > 0) ? dim2 : V2_ARRAY_ESTIMATE;
                } else {
                    _dim = dim2;
                }
                break;
            case 3 :
                if (dim3_v) {
                    _dim = (dim3 > 0) ? dim3 : V3_ARRAY_ESTIMATE;
                } else {
                    _dim = dim3;
                }
                break;
            }
            pod *= _dim;
        }
        productOfAllDimension = poad * pod;
        // Groups keep skipLen 0; other types scale by their own element count only, e.g. an A10
        // array of 4 has skipLen 40.
        if (type != 'G') {
            skipLen *= pod;
            // base len only to be used in link layer
            base64Len *= pod;
        }

        // calculate name
        String methodName = null;

        // methodName stays null for other container types; the subClassName and fieldName code
        // below calls substring on it, so those paths need a program or structure container.
        if (containerNode instanceof RPCProgram) {
            methodName = ((RPCProgram) containerNode).methodName;
        } else if (containerNode instanceof RPCStructure) {
            methodName = Convert.javaName(containerNode, true);
        }

        javaName = Convert.javaName(this, true);

        // Top-level groups combine the capitalised method name and javaName, e.g. method calc and
        // javaName Order give CalcOrder; nested groups append to the parent's subClassName, e.g.
        // CalcOrderItem. In old style the parts are joined with '_'.
        if (type == 'G') {
            if (parentNode == null) {
                if (Parser.getOldStylex()) {
                    subClassName = ((RPCProgram) this.containerNode).getIdlName() + '_'
                                 + Convert.javaName(this, false);
                } else {
                    subClassName = methodName.substring(0, 1).toUpperCase()
                        + methodName.substring(1) + javaName;
                }

            } else {
                if (Parser.getOldStylex()) {
                    subClassName = getParentNode().subClassName + '_'
                                 + Convert.javaName(this, false);
                } else {
                    subClassName = (getParentNode().subClassName) + javaName;
                }
            }
        }

        // Nested parameters and IN parameters use their own name as field name, lower-cased when
        // oldFieldName is set; a name in reservedJavaNames is replaced by 'j' plus the capitalised
        // javaName form.
        if (parentNode != null || direction == DIRECTION_IN) {
            if (oldFieldName) {
                fieldName = Convert.javaName(this, false).toLowerCase();
            } else {
                fieldName = Convert.javaName(this, false);
            }
            for (int i = 0; i < IDLLibrary.reservedJavaNames.length; i++) {
                if (fieldName.equals(IDLLibrary.reservedJavaNames[i])) {
                    fieldName = 'j' + Convert.javaName(this, true);
                    break;
                }
            }
        } else {
        	// Top-level OUT and INOUT program parameters get a field name qualified by the method
        	// name, e.g. method calc and javaName Total give calcTotal, or j_CALC_total with
        	// oldFieldName.
        	if (containerNode instanceof RPCProgram) {
        		if(Parser.getOldStylex()) {
        			fieldName = "j_" + ((RPCProgram) containerNode).getIdlName() + '_'
                        + javaName.toLowerCase();
            	} else if (oldFieldName) {
                    fieldName = "j_" + methodName.toUpperCase() + '_'
                        + javaName.toLowerCase();
                } else {
                    fieldName = ((RPCProgram) containerNode).methodName + javaName;
                    if(((RPCProgram) containerNode).libContainer!=null) {
                    	IDLLibrary l = ((RPCProgram) containerNode).libContainer;
                        // usedJavaNames remembers the first parameter in the library that claims a
                        // short name, and that parameter gets short names with a lower-cased first
                        // letter (Total gives total). A later parameter with the same short name
                        // clears the first one's short names, so a shared name ends up with no
                        // short form.
                        if (l.usedJavaNames!=null) {
                        	String shortName = Convert.javaName(this, true);
                        	RPCParam existing = l.usedJavaNames.get(shortName);
                            if (existing == null) {
                                shortSetgetName = shortName;
                                char[] n = new char[shortName.length()];
                                shortName.getChars(0,shortName.length(), n, 0);
                                n[0] = Character.toLowerCase(n[0]);
                                shortFieldName = new String(n);
                                l.usedJavaNames.put(shortName, this);
                            } else if (existing.shortSetgetName != null) {
                                existing.shortSetgetName = null;
                                existing.shortFieldName = null;
                                existing.shortAccessName = null;
                            }
                        }

                    }


                }
            }
        }

        String memberName;
        // Stem for getter and setter names: capitalised method name plus javaName for top-level
        // non-IN parameters, otherwise the field name with a capital first letter, e.g. count
        // gives Count.
        if (parentNode == null && direction != DIRECTION_IN) {
            memberName = methodName.substring(0, 1).toUpperCase()
                       + methodName.substring(1) + javaName;
        } else {
            memberName = fieldName.substring(0, 1).toUpperCase()
                       + fieldName.substring(1);
        }
        setgetName = memberName;

        if (shortFieldName != null) {
            shortAccessName = shortFieldName+indexAccess();
        }
        // Access path with index variables, e.g. field items with startDim 1 and one dimension
        // gives items[i1], and with a parent whose accessName is order it becomes order.items[i1].
        accessName = fieldName+indexAccess();
        if (parentNode != null) {
            accessName = parentNode.accessName + '.' + accessName;
        }

        javaBaseType = toJavaType();
        javaType = toJavaType() + toJavaIndex();

        // Old style overrides A and K: length 1 becomes char, and OUT or INOUT parameters of other
        // lengths become StringBuffer.
        if (Parser.getOldStylex()) {
            if (type == 'A' || type == 'K') {
                if (len1 == 1) {
                    javaBaseType = "char";
                    javaType = javaBaseType + toJavaIndex();
                } else if (direction != DIRECTION_IN) {
	                javaBaseType = "StringBuffer";
	                javaType = javaBaseType + toJavaIndex();
                }
            }
        }
        // Runs last because it reads the dimension count and options settled above.
        buildFormatString(addChoiceAlternatives);
    }

    /**
     * Set only for top-level OUT or INOUT program parameters whose short name no other parameter
     * of the library uses; otherwise null.
     */
    public String shortFieldName = null;
    public String shortSetgetName = null;
    public String shortAccessName = null;

    private String toJavaIndex()
    {
        String ji;

        // The number of brackets follows the highest used dimension, checked directly on bounds
        // and V flags rather than through numDims.
        if (dim3 > 0 || dim3_v) {
            ji = "[][][]";
        } else if (dim2 > 0 || dim2_v) {
            ji = "[][]";
        } else if (dim1 > 0 || dim1_v) {
            ji = "[]";
        } else {
            ji = "";
        }
        return ji;
    }

    private String indexAccess() {

        String ia;

        // Loop variables are numbered from startDim so nested arrays use distinct names, e.g.
        // startDim 1 with two dimensions gives [i1][i2].
        if (dim3 > 0 || dim3_v) {
            ia = "[i"+Integer.toString(startDim)+"][i"+Integer.toString(startDim+1)
                +"][i"+Integer.toString(startDim+2)+"]";
        } else if (dim2 > 0 || dim2_v) {
            ia = "[i"+Integer.toString(startDim)+"][i"+Integer.toString(startDim+1)+"]";
        } else if (dim1 > 0 || dim1_v) {
            ia = "[i"+Integer.toString(startDim)+"]";
        } else {
            ia = "";
        }
        return ia;
    }

    private String toJavaType()
    {
        // Old style uses String for D and T and double for N and P, otherwise Date and BigDecimal;
        // groups use subClassName, so complete() must set it before this runs, and an unknown type
        // gives null.
        String jtype=null;
        boolean oldtype = Parser.getOldStylex();

        switch (type) {
        case 'I' :
            if (len1 == 1) {
                jtype = "byte";
            } else if (len1 == 2) {
                jtype = "short";
            } else {
                jtype = "int";
            }
            break;
        case 'A' :
        case 'U' :
        case 'K' :
            jtype = "String";
            break;
        case 'B' :
            jtype = "byte[]";
            break;
        case 'F' :
            if (len1 == 4) {
                jtype = "float";
            } else {
                jtype = "double";
            }
            break;
        case 'D' :
        case 'T' :
            if (oldtype) {
                jtype = "String";
            } else {
                jtype = "Date";
            }
            break;
        case 'L' :
            jtype = "boolean";
            break;
        case 'P' :
        case 'N' :
            if (oldtype) {
                jtype = "double";
            } else {
                jtype = "BigDecimal";
            }
            break;
        case 'G' :
            jtype = subClassName;
            break;
        }
        return jtype;
    }

    public String defaultValue(boolean asString)
    {
        String def = "null";
        switch (type) {
        case 'F' :
            if (asString) {
                def = "\"0.0\"";
            } else if (len1 == 4) {
                def = "(float) 0.0";
            } else {
                def = "0.0";
            }
            break;
        case 'A' :
        case 'K' :
        case 'U' :
            if (this.isVariableSize()) {
                def = "\"\"";
            } else {
                def = "\" \"";
            }
            break;
        case 'B' :
            break;
        case 'I' :
            if (asString) {
                def = "\"0\"";
            } else {
                def = "0";
            }
            break;
        case 'L' :
            if (asString) {
                def = "\" \"";
            } else {
                def = "false";
            }
            break;
        case 'P' :
        case 'N' :
            def = "new BigDecimal(0)";
            break;
        case 'T' :
        case 'D' :
            def = "new Date()";
            break;
        }
        return def;
    }


    /* options:
        V - variable size
        S - structure
        A - aligned
        U - unbounded array
    */

    public void addOption(String option) {
        // Duplicates are ignored here, so each option added this way appears once; addOptions
        // appends without that check.
        if(!options.contains(option)) {
    		options.addElement(option);
    	}
    }

    public void removeOption(String option) {
    	// Vector.removeElement removes only the first equal entry.
    	options.removeElement(option);
    }


    void addOptions(Vector<String> o)
    {
        String str;
        Enumeration<String> enumo = o.elements();
        while (enumo.hasMoreElements() != false) {
            str = enumo.nextElement();
            options.addElement(str);
        }
    }

    public void resetOption()
    {
        // Clears the IMS and RCODE flags together with the options, but leaves isChoice unchanged.
        isIms        = false;
        isRcode      = false;
        options.clear();
    }

    /**
     * Check if this item accepts a give option
     * @param optionName Name of the option. To be X, X= or X(...).
     * @return true if this parameter accepts an option with this name
     */
    public boolean isOptionSet(String optionName)
    {
        // Matches exactly, or by prefix when the requested name is longer than one character: "S="
        // matches "S=6,PERSON", while "S" matches only a bare "S" and "P" only a bare "P".
        boolean bResult = false;
        String str;
        Enumeration<String> optEnum = options.elements();
        while (optEnum.hasMoreElements() != false) {
            str = optEnum.nextElement();
            if ( (str.equals(optionName)) || (optionName.length() > 1 && str.startsWith(optionName)) ) {
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    /**
     * Number of options set for the parameter
     * @return the number of options
     */
    public int numberOfOptions()
    {
        return options.size();
    }

    /**
     * Check for "Aligned"-option
     * @return
     *    true if this parameter accepts option "Aligned", else false
     */
    public boolean isAligned()
    {
        return isOptionSet("A");
    }
    /**
     * Check if this parameter has IMS-flag set
     * @return true  - IMS available for this parameter
     * @return false - IMS not available
     */

    public boolean isIms()
    {
        return isIms;
    }
    /**
     * Set IMS flag for this parameter
     * @param value
     *   true  - IMS flag is set
     *   false - IMS flag is unset
     */
    public void setIms(boolean value)
    {
        isIms = value;
    }
    /**
     * Check if the current parameter has RCODE flag set.
     * This flag marks the parameter as a return-code.
     *
     * @return
     *   true  - RCODE is marked
     *   false - RCODE is unmarked
     *
     */

    public boolean isRcode()
    {
        return isRcode;
    }
    /**
     * Set RCODE flag for this parameter
     * @param rcodeAttribute
     *   true  - RCODE flag is set
     *   false - RCODE flag is not set
     */
    public void setRcode(boolean rcodeAttribute)
    {
        isRcode = rcodeAttribute;
    }

    /**
     * Check if this parameter is an array
     * @return true - it is an array
     * @return false - it is no array
     */
    public boolean isArray()
    {
        // Only the first dimension is checked: a non-zero bound, or a V flag with bound 0.
        return ( (dim1 != 0) || ( (dim1 == 0) && isVDim(1) ) );
    }

    /**
     * Check if this parameter is an unbounded array
     * @return true - array is unbounded
     * @return false - array size is defined
     */
    public boolean isUnboundedArray()
    {
        // buildFormatString adds or removes U from isArray and the first V flag, so the answer is
        // current only after complete().
        return isOptionSet("U");
    }

    /**
     * Check for numeric option "P"
     * @return true - parameter is unsigned
     * @return false - parameter is numeric
     */
    public boolean isUnsigned()
    {
        return isOptionSet("P");
    }

    public void isVariableSize(boolean variableSize) {
    	// Options are touched only when the requested state differs from the current one.
    	if(variableSize != isVariableSize()) {
    		if (variableSize) {
    			addOption("V");
    		}else {
    			removeOption("V");
    		}

    	}
    }

    /**
     * Check for variable-size option "V"
     * @return true - parameter is variable size
     * @return false - parameter is fixed size
     */
    public boolean isVariableSize()
    {
    	return isOptionSet("V");
    }


    /**
     * Return true if this parameter is a structure
     * @return true - parameter is a structure
     * @return false - parameter is no structure
     */

    public boolean isStructure()
    {
        // setStructureFlag writes the option as S=<length>,<name>, which the "S=" prefix match
        // finds.
        return ( isOptionSet("S") || isOptionSet("S="));
    }


    /**
     * Tells if the parameter is member of a structure parent
     * @return true - parameter is member of structure parent
     * @return false - parameter is no member of a structure, but of an idl program or idl library
     */
    public boolean isChildOfStructure()
    {
        return isChildOfStructure;
    }
    /**
     * State that this parameter is child of a structure
     * @param b
     *   true  - parameter is member of a structure
     *   false - parameter is no member of a structure
     */
    public void isChildOfStructure(boolean b)
    {
        isChildOfStructure = b;
    }

    /**
     * Return true if this parameter belongs to a group
     * @return true if this parameter belongs to a group
     */
    public boolean isMemberOfGroup()
    {
        return isMemberOfGroup;
    }
    /**
     * Set the state for the parameter that it belongs to a group
     * @param b
     *   true  - parameter belongs to a group
     *   false - parameter belongs to a structure (depending on isChildOfStructure())
     */
    public void isMemberOfGroup(boolean b)
    {
        isMemberOfGroup = b;
    }

    /**
     * Build the communication format line for the parameter
     * The string to call distruntime is created here.
     */
    private void buildFormatString(boolean addChoiceAlternatives)
    {
    	// Example: IN, type A, len1 20, variable, dim1 5 with V flag gives "OA(V,U)20,0,5"; an OUT
    	// group at level 2 with dim1 5 gives "SG2,1,5". V dimensions print their stored bound, 0
    	// when unbounded.
    	Vector<String> op = new Vector<>();
    	int size;
    	String option;
        fbString = new StringBuilder();

        String sLengthInfo = "";

        switch (direction) {
        case DIRECTION_IN :
            fbString.append('O');
            break;

        case DIRECTION_OUT :
            fbString.append('S');
            break;

        case DIRECTION_INOUT :
            fbString.append('M');
            break;
        }
        fbString.append(getType());

        if (isAligned()) {
            op.addElement("A");
        }

        switch (getType()) {
        case 'A' :
        case 'K' :
            if (isVariableSize()) {
                op.addElement("V");
            }
            sLengthInfo = len1 + ",0";
            break;
        case 'B' :
            if (isVariableSize()) {
                op.addElement("V");
            }
            sLengthInfo = len1 + ",0";
            break;
        case 'F' :
            sLengthInfo = len1 + ",0";
            break;
        case 'N' :
        case 'P' :
            if (isUnsigned()) {
                op.addElement("P");
            }
            sLengthInfo = len1 + "," + len2;
            break;
        case 'U' :
            if (isVariableSize()) {
                op.addElement("V");
            }
            // Unicode sends twice its length, e.g. len1 10 gives "20,0".
            sLengthInfo = 2 * len1 + ",0";
            break;
        case 'I' :
            sLengthInfo = len1 + ",0";
            break;
        case 'D' :
            sLengthInfo = "0,0";
            break;
        case 'L' :
            sLengthInfo = "0,0";
            break;
        case 'T' :
            sLengthInfo = "0,0";
            break;
        case 'G' :
            if (isStructure()) {
                op.addElement("S=" + getTypeName().length() + "," + getTypeName());
            }
            // A group sends its level and 1, e.g. "2,1" at level 2, followed by the structure
            // reference option when set.
            sLengthInfo = Integer.toString(level) + ",1";
            break;

        }

        // The U option is kept in the stored options as well as in the header, so isUnboundedArray
        // reflects it afterwards.
        if (isArray() && isVDim(1)) {
            addOption("U");
        } else {
            removeOption("U");
        }

        // Stored options follow the type-driven ones without duplicates, so options such as U or
        // unhandled ones still reach the header.
        size = options.size();
        for (int i = 0; i < size; i++) {
            option = options.get(i);
            if (!op.contains(option)) {
                op.add(option);
            }
        }

        // Only with addChoiceAlternatives, children of a parent marked as choice get the 'T'
        // option.
        if(addChoiceAlternatives) {
	        RPCParam pn = getParentNode();
	        if(pn != null && pn.isChoice) {
	        	op.add("T");
	        }
    	}

        fbString.append(buildOptionHeader(op));
        fbString.append(sLengthInfo);

        // Bounds follow in order; numDims was set by complete() just before.
        switch (numDims) {
        case 1 :
            fbString.append("," + Integer.toString(dim1));
            break;
        case 2 :
            fbString.append("," + Integer.toString(dim1));
            fbString.append("," + Integer.toString(dim2));
            break;
        case 3 :
            fbString.append("," + Integer.toString(dim1));
            fbString.append("," + Integer.toString(dim2));
            fbString.append("," + Integer.toString(dim3));
            break;
        }
    }

    private String buildOptionHeader(Vector<String> opList)
    {

        // An empty list gives an empty string, so no parentheses appear; A and V give "(A,V)".
        StringBuilder sbOptions = new StringBuilder();
        if (opList.size() > 0) {
        	sbOptions.append('(');
            for (int i = 0; i < opList.size(); i++) {
                if (i > 0) {
                	sbOptions.append(',');
                }
                sbOptions.append(opList.elementAt(i));
            }
            sbOptions.append(')');
        }
        return sbOptions.toString();
    }



    public boolean setStructureFlag(String structName)
    {

        // Only a G parameter accepts the reference: any S option is replaced by S=<length>,<name>,
        // e.g. PERSON gives "S=6,PERSON". Other types return false and nothing changes.
        boolean bResult = false;
        if (getType() == 'G') {
            typeName = structName;
            deleteStructureFlag();
            addOption("S=" + structName.length()+","+structName);
            bResult = true;
        }
        return bResult;
    }

    public boolean deleteStructureFlag()
    {

        // Returns true when an S or S= entry was removed.
        boolean bResult = false;
        for (int i = 0; i < options.size(); i++) {
            String str = options.elementAt(i);
            if ( (str.equals("S")) || (str.startsWith("S=")) ) {
                options.removeElementAt(i);
                bResult = true;
            }
        }
        return bResult;
    }

    private RPCStructure refStruct = null;

    public void setReferenceStructure(RPCStructure struct)
    {
        // The option is rebuilt immediately from the structure's current IDL name, or removed when
        // struct is null.
        refStruct = struct;
        updateStructureFlag();
    }

    public void updateStructureFlag() {
        // Calling this again after the referenced structure changes its IDL name rewrites the S=
        // option to match.
        if (refStruct == null) {
            deleteStructureFlag();
        } else {
            setStructureFlag(refStruct.getIdlName());
        }
    }

    @Override
    public IDLNode deepCopy()
    {
        // Builds a fresh parameter and copies fields one by one; the parent is set only when this
        // parameter has a parameter parent.
        RPCParam p = new RPCParam();
        p.setIdlName(getIdlName());
        p.setDirection(getDirection());
        p.setContainerNode(getContainerNode());
        p.setLevel(getLevel());
        p.setParentNode(getParentNode());
        p.accessName = accessName;
        // The copy shares this fbString builder until it builds its own format string.
        p.fbString = fbString;
        p.fieldName = fieldName;
        p.javaBaseType = javaBaseType;
        p.javaName = javaName;
        p.javaType = javaType;
        p.setgetName = setgetName;
        p.subClassName = subClassName;
        p.typeName = typeName;
        p.isIms = isIms;
        p.isRcode = isRcode;
        p.isVariableSize(isVariableSize());
        // Comment lines go into a new vector with the same strings, and the inline comment is
        // copied as well.
        Vector<String> lines = getCommentLines();
        if (lines!= null)
        {
            Vector<String> newLines = new Vector<>();
            for (int i = 0; i < lines.size(); i++)
            {
                newLines.add(lines.get(i));
            }
            p.setCommentLines(newLines);
        }
        p.setInlineComment(getInlineComment());
        p.setIdlAliasName(getIdlAliasName());
        p.dim1 = dim1;
        p.dim2 = dim2;
        p.dim3 = dim3;
        p.dim1_v = dim1_v;
        p.dim2_v = dim2_v;
        p.dim3_v = dim3_v;
        p.dim1all = dim1all;
        p.dim2all = dim2all;
        p.dim3all = dim3all;
        p.productOfAllDimension = getProductOfDimension();
        p.numDims = numDims;
        p.len1 = len1;
        p.len2 = len2;
        p.setCharStartPos(getCharStartPos());
        p.setCharEndPos(getCharEndPos());
        p.setFirstColumnPosition(getFirstColumnPosition());
        p.setType(getType());
        p.isChildOfStructure(isChildOfStructure());
        p.isMemberOfGroup(isMemberOfGroup());
        p.setRootNode(getRootNode());
        p.setLineNumber(getLineNumber());
        p.setTrim(getTrim());

        p.options= new Vector<>();

        for (int i = 0; i < options.size(); i++) {
            String sOld = options.get(i);
            String sNew = sOld;
            p.options.add(sNew);
        }
        // Children are copied recursively and adopted through addParam, which gives them the copy
        // as parent and the copy's container.
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                RPCParam oldParam = fields.get(i);
                RPCParam newParam = (RPCParam) oldParam.deepCopy();
                p.addParam(newParam);
            }
        }
        return p;

    }


    /**
     * Bounds as seen from the outermost parameter, built by complete(); dim3overflow marks more
     * than three accumulated dimensions.
     */
    public int dim1all;
    public int dim2all;
    public int dim3all;
    public boolean dim3overflow = false;


    /**
     * Guards updateType so the prefix is applied once per object.
     */
    private boolean typeUpdated = false;

    static
    {
        // Own descriptors come first, inherited ones after them, so editor lists show the
        // parameter properties at the top.
        PARAM_DESCRIPTOR = new IDLNodeDescriptor[PRIVATE_DESCRIPTOR.length + DESCRIPTOR.length ];
        System.arraycopy(PRIVATE_DESCRIPTOR, 0, PARAM_DESCRIPTOR, 0, PRIVATE_DESCRIPTOR.length);
        System.arraycopy(DESCRIPTOR, 0, PARAM_DESCRIPTOR, PRIVATE_DESCRIPTOR.length, DESCRIPTOR.length);
    }



    public void updateType(String className)
    {
        // Example: className Pgm and javaType int[] give Pgm_int[]; later calls return early.
        if (typeUpdated) return;
        typeUpdated = true;

        javaType = className + '_' + javaType;
        javaBaseType = className + '_' + javaBaseType;
    }
    /**
     * Set the first preceding comment line for the parameter
     * @param i The first preceding comment line.
     */
    protected void setFirstParameterComment(int i) {
    	iFirstComment = i;
    }
    /**
     * Get the first line of the parameter in preceding comment
     * @return The first line of the parameter in comment
     */
    protected int getFirstParameterComment() {
    	return iFirstComment;
    }

    /**
     * Set the position in the file of the first comment before the actual parameter.
     * @param l The position of the first comment before the parameter.
     */
    protected void setFirstCommentPosition(long l) {
    	lFirstCommentPosition = l;
    }
    /**
     * Return the position in the file of the first comment before the actual parameter.
     * @return The position of the first comment before the parameter.
     */
    protected long getFirstCommentPosition() {
    	return lFirstCommentPosition;
    }

    protected void setNextCommentPosition(long l) {
    	lNextCommentPosition = l;
    }
    protected long getNextCommentPosition() {
    	return lNextCommentPosition;
    }

    @Override
    public String trace() {
    	// Example: type N, len1 7, len2 2, IN, no parent or container, dim1 5, level 1 appends
    	// [N7.2,dir=IN,"5,0,0",level=1]. V after the size appears only when len2 is 0.
    	StringBuilder sb = new StringBuilder();
    	sb.append(super.trace());
    	sb.append("["+type);
    	if(len1 > 0) {
    		sb.append(""+len1);
    	}
    	if(len2 > 0) {
    		sb.append("."+len2);
    	}else if (isVariableSize()) {
    		sb.append("V");
    	}
    	if(typeName!=null) {
    		sb.append("=");
    		sb.append(typeName);
    	}
    	sb.append(",dir=");
    	String dir = "?";
    	switch (direction) {
        case DIRECTION_IN :
            dir = "IN";
            break;

        case DIRECTION_OUT :
            dir = "OUT";
            break;

        case DIRECTION_INOUT :
        	dir = "INOUT";
        	break;
    	}
    	sb.append(dir);
    	if(this.getParent()!=null) {
    		sb.append(",parent=");
    		sb.append(this.getParent().getIdlName());
    	}
    	if(containerNode!=null) {
    		sb.append(",container=");
    		sb.append(containerNode.getIdlName());
    	}
    	sb.append(",\""+dim1);
    	if(dim1_v) {
    		sb.append("V");
    	}
    	sb.append(","+dim2);
    	if(dim2_v) {
    		sb.append("V");
    	}
    	sb.append(","+dim3);
    	if(dim3_v) {
    		sb.append("V");
    	}
    	sb.append("\"");
    	if(fields!=null && fields.size()>0) {
    		sb.append(",childs="+fields.size());
    	}
    	sb.append(",level=");
    	sb.append(level);
    	sb.append("]");

    	return sb.toString();
    }

    public boolean addParam(RPCParam p) {
    	// A null parameter is rejected with false; otherwise the child is appended and takes this
    	// parameter's container and this parameter as parent.
    	boolean bResult = false;
    	if(p!=null) {
	        if(fields==null) {
	            fields = new Vector<>();
	        }
	        fields.addElement(p);
	        bResult = true;
	        p.containerNode=this.containerNode;
	        p.setParent(this);
    	}

        return bResult;
    }

    public void addParam(RPCParam newParameter,IDLNode idlNode) {
        if(newParameter == null) {
            return;
        }
        // Inserts before idlNode when it is among the children, otherwise appends; a null
        // parameter is ignored.
        if (fields == null) {
            fields = new Vector<>();
        }
        if (idlNode!=null) {
            int index = fields.indexOf(idlNode);
            if (index >= 0) {
                fields.add(index, newParameter);
            } else {
                fields.add(newParameter);
            }
        } else {
            fields.add(newParameter);
        }
        newParameter.containerNode=this.containerNode;
        newParameter.setParent(this);
    }

    @Override
    public Vector<RPCParam> getParams() {
        // Returns the live child vector, which is null for a parameter without children.
        return fields;
    }

    public void setTrim(int value) {
        // Only the first non-zero value is kept; clearTrim resets it.
        if(trim==0) {
            trim = value;
        }
    }

    public int getTrim() {
        return trim;
    }

    public void clearTrim() {
        // Resets trim on this parameter and all descendants so setTrim can take a new value.
        trim = 0;
        Vector<RPCParam> v = getParams();
        if(v != null) {
            for(int i = 0; i< v.size(); i++) {
                RPCParam p = v.elementAt(i);
                p.clearTrim();
            }
        }
    }

    @Override
    public IDLNodeDescriptor[] getPropertyDescriptors()
    {
        return PARAM_DESCRIPTOR;
    }


    @Override
    public void setPropertyValue(Object name, Object value)
    {
        // String values come from text edits; Boolean.valueOf treats anything but "true" in any
        // case as false.
        if (name instanceof String && value instanceof String) {
        	String sName = (String) name;
        	String sValue = (String) value;
            if (sName.equals(ID_ALIGNED)) {
            	boolean isAligned = Boolean.valueOf(sValue);
                if (isAligned)
                 {
                    addOption("A");
                }
                else
                 {
                    removeOption("A");
                }
            }
            else if (sName.equals(ID_CHOICE)) {
            	setChoice(Boolean.valueOf(sValue));
            }
            else if (sName.equals(ID_IMS)) {
            	setIms(Boolean.valueOf(sValue));
            }
            else if (sName.equals(ID_RCODE)) {
            	setRcode(Boolean.valueOf(sValue));
            }
            else if (sName.equals(ID_DIMENSION_1)) {
                // Unparsable text sets the bound to 0, which does not lower numDims.
                try {
                    setDim(1, Integer.parseInt(sValue));
                }
                catch (NumberFormatException e) {
                    setDim(1, 0);
                }
            }
            else if (sName.equals(ID_DIMENSION_2))
             {
                try {
                    setDim(2, Integer.parseInt(sValue));
                }
                catch (NumberFormatException e) {
                    setDim(2, 0);
                }
            }
            else if (sName.equals(ID_DIMENSION_3))
             {
                try {
                    setDim(3, Integer.parseInt(sValue));
                }
                catch (NumberFormatException e) {
                    setDim(3, 0);
                }
            }
            else if (sName.equals(ID_STRUCTURE_REFERENCE))
             {
                // The type name changes only while the structure option is present.
                if (isStructure()) {
                    typeName = sValue;
                }
            }
            else if (sName.equals(ID_SIZE_PRECISION))
             {
                // "7.2" sets len1 7 and len2 2 and "10" sets len1 10 and len2 0; an unparsable
                // part becomes 0, and unparsable text without a dot leaves len2 as it was.
                int posDot = sValue.indexOf('.');
                if (posDot > -1)
                 {
                    try {
                        this.len1 = Integer.parseInt(sValue.substring(0,
                            posDot));
                    }
                    catch (NumberFormatException e) {
                        this.len1 = 0;
                    }
                    try {
                        this.len2 = Integer.parseInt(sValue.substring(
                            posDot + 1));
                    }
                    catch (Exception e) {
                        this.len2 = 0;
                    }
                }
                else
                 {
                    try {
                        len1 = Integer.parseInt(sValue);
                        len2 = 0;
                    }
                    catch (NumberFormatException e) {
                        len1 = 0;
                    }
                }
            }
        }
        else if (name instanceof String && value instanceof Integer)
         {
        	String sName = (String) name;
            Integer iValue = (Integer) value;

            // The value is a position in DATA_TYPE_NAMES: it sets the type letter and keeps the P,
            // V and S options in line with it. Position 15 gives G with S=<length>,<typeName>, or
            // "S=0," without a type name.
            if (sName.equals(ID_DATA_TYPE))
             {
                type = DataType.getType((Integer) value);
                boolean isUnsigned = ( (DataType.getOption((Integer) value) == 'P') ? true : false);
                if (isUnsigned) {
                    addOption("P");
                }
                else {
                    removeOption("P");
                }
                boolean isVariable = ( (DataType.getOption((Integer) value) == 'V') ? true : false);
                if (isVariable) {
                    addOption("V");
                }
                else {
                    removeOption("V");
                }
                boolean isStructure = (DataType.getIsStructureReference((Integer) value) == 1);
                if (isStructure) {
                    setStructureFlag(getTypeName() != null ? getTypeName() : "");
                }
                else {
                    deleteStructureFlag();
                }
            }

            else if (sName.equals(ID_ALIGNED))
             {
                // Yes is list entry 0, so 0 means true for all Yes/No properties.
                boolean isAligned = (iValue.intValue() == 0);
                if (isAligned) {
                    addOption("A");
                }
                else {
                    removeOption("A");
                }
            }
            else if (sName.equals(ID_CHOICE))
             {
                setChoice((iValue.intValue() == 0) ? true : false);
            }
            else if (sName.equals(ID_IMS))
             {
                setIms( (iValue.intValue() == 0) ? true : false);
            }
            else if (sName.equals(ID_RCODE))
             {
                setRcode( (iValue.intValue() == 0) ? true : false);
            }
            else if (sName.equals(ID_DIRECTION)) {
	        	// List order In Out, In, Out gives 0, 1, 2; any other index becomes INOUT.
	        	switch (iValue.intValue()) {
	        	case 0: direction = DIRECTION_INOUT; break;
	        	case 1: direction = DIRECTION_IN; break;
	        	case 2: direction = DIRECTION_OUT; break;
	        	default: direction = DIRECTION_INOUT;
	        	}
	        	// For a top-level parameter the new direction is also passed to
	        	// IDLUtilities.setDirectionRecursively with this parameter.
	        	if(getLevel() == 1) {
	        		IDLUtilities.setDirectionRecursively(this, this.direction);
	        	}
            }
        	else if (sName.equals(FB_START_POS))
        	{

        		fbStartPosition = iValue.intValue();
        	}
        	else if (sName.equals(FB_END_POS))
			{
        		fbEndPosition = iValue.intValue();


        	}

        }
        // Every pair is also handed to the superclass, including ones handled here.
        super.setPropertyValue(name, value);
    }


    @Override
    public Object getPropertyValue(Object name)
    {
        // Superclass values win; this class answers only when the superclass returns null.
        Object o = super.getPropertyValue(name);
        if (o != null) return o;

        if (name.equals(ID_ALIGNED)) {
            // Booleans are returned as list indexes: 0 for Yes, 1 for No.
            return isOptionSet("A") ? Integer.valueOf(0) : Integer.valueOf(1);
        }
        if (name.equals(ID_CHOICE)) {
            return isChoice() ? Integer.valueOf(0) : Integer.valueOf(1);
    	}
        if (name.equals(ID_IMS)) {
            return isIms() ? Integer.valueOf(0) : Integer.valueOf(1);
    	}
        if (name.equals(ID_RCODE)) {
            return isRcode() ? Integer.valueOf(0) : Integer.valueOf(1);
    	}
        if (name.equals(ID_DATA_TYPE)) {

            return DataType.getDataTypeIndex(getType(), isVariableSize(), isUnsigned(), isStructure());
        }
        if (name.equals(ID_DIMENSION_1)) {
            // Dimensions are returned as text, matching the String values setPropertyValue parses.
            return Integer.toString(dim1);

        }
        if (name.equals(ID_DIMENSION_2)) {
            return Integer.toString(dim2);
        }
        if (name.equals(ID_DIMENSION_3)) {
            return Integer.toString(dim3);
        }
        if (name.equals(ID_DIRECTION)) {
            // Reverse of the mapping in setPropertyValue; an unknown direction code gives -1.
            return getDirection() == DIRECTION_OUT ? Integer.valueOf(2) :
            	   getDirection() == DIRECTION_IN ? Integer.valueOf(1) :
            		   getDirection() == DIRECTION_INOUT ? Integer.valueOf(0) : Integer.valueOf(-1);
        }
        if (name.equals(ID_SIZE_PRECISION)) {
            // Size and precision come back as "7.2", or "10" when the precision is 0.
            return Integer.toString(this.len1)
                 + (this.len2 > 0 ? ("." + Integer.toString(this.len2)) : "");
        }
        if (name.equals(ID_STRUCTURE_REFERENCE)) {
            return (isStructure()) ? this.typeName : "";
        }
    	if (name.equals(FB_START_POS))
    	{
    		return fbStartPosition;
    	}
    	if (name.equals(FB_END_POS))
		{
    		return fbEndPosition;
    	}
        return null;
    }

    /**
     * Converts between positions in DATA_TYPE_NAMES and a type letter with its V, P or S option;
     * getDataTypeIndex reverses getType together with getOption and getIsStructureReference.
     * Example: position 12 gives N with option P, and N with unsigned set gives 12 again.
     */
    public static class DataType {

    	private final static String ALPHANUMERICAL_VARIABLE = "Alphanumeric variable-sized";
        private final static String ALPHANUMERICAL = "Alphanumeric";
        private final static String BINARY_VARIABLE = "Binary variable-sized";
        private final static String BINARY = "Binary";
        private final static String DATE = "Date";
        private final static String FLOAT = "Float";
        private final static String GROUP = "Group";
        private final static String INTEGER = "Integer";
        private final static String KANJI_VARIABLE = "Kanji variable-sized";
        private final static String KANJI = "Kanji";
        private final static String LOGICAL = "Logical";
        private final static String UNPACKED = "Numeric (unpacked)";
        private final static String UNPACKED_UNSIGNED = "Numeric (unpacked) unsigned";
        private final static String PACKED = "Numeric (packed)";
        private final static String PACKED_UNSIGNED = "Numeric (packed) unsigned";
        private final static String STRUCTURE_REFERENCE = "Structure reference";
        private final static String TIME = "Time";
        private final static String UNICODE = "Unicode Alphanumeric";
        private final static String UNICODE_VARIABLE = "Unicode Alphanumeric variable-sized";

        public final static String[] DATA_TYPE_NAMES = { ALPHANUMERICAL_VARIABLE,
                                           ALPHANUMERICAL,
                                           BINARY_VARIABLE,
                                           BINARY,
                                           DATE,
                                           FLOAT,
                                           GROUP,
                                           INTEGER,
                                           KANJI_VARIABLE,
                                           KANJI,
                                           LOGICAL,
                                           UNPACKED,
                                           UNPACKED_UNSIGNED,
                                           PACKED,
                                           PACKED_UNSIGNED,
                                           STRUCTURE_REFERENCE,
                                           TIME,
                                           UNICODE,
                                           UNICODE_VARIABLE};

        /**
         * V for the variable-sized positions 0, 2, 8 and 18, P for the unsigned positions 12 and
         * 14, char 0 otherwise.
         */
        static char getOption(Integer value)
        {
        	int iValue = value.intValue();
            switch (iValue) {
            case 0:
            case 2:
            case 8:
            case 18:
                return 'V';
            case 14:
            case 12:
                return 'P';
            default:
                return 0;
            }
        }

        /**
         * Only position 15 is a structure reference; it still maps to type G in getType.
         */
        static int getIsStructureReference(Integer value)
        {
        	int iValue = value.intValue();
            return (iValue == 15 ? 1 : 0);
        }

        /**
         * Positions 6 and 15 both give G; an index outside the list gives char 0.
         */
        static char getType(Integer value)
        {
        	int iValue = value.intValue();

            switch (iValue) {
            case 0:
            case 1:
                return 'A';
            case 2:
            case 3:
                return 'B';
            case 6:
            case 15:
                return 'G';
            case 4:
                return 'D';
            case 5:
                return 'F';
            case 8:
            case 9:
                return 'K';
            case 10:
                return 'L';
            case 11:
            case 12:
                return 'N';
            case 13:
            case 14:
                return 'P';
            case 16:
                return 'T';
            case 17:
            case 18:
                return 'U';
            case 7:
                return 'I';
            default:
                return 0;
            }
        }

        /**
         * Unknown type letters give -1, which matches no list entry.
         */
        public static Integer getDataTypeIndex(char baseType, boolean isVariableSized, boolean isUnsigned, boolean isStructure)
        {
            switch (baseType) {
                case 'A':
                    return isVariableSized ? Integer.valueOf(0) : Integer.valueOf(1);
                case 'B':
                    return isVariableSized ? Integer.valueOf(2) : Integer.valueOf(3);
                case 'G':
                    return isStructure ? Integer.valueOf(15) : Integer.valueOf(6);
                case 'D':
                    return Integer.valueOf(4);
                case 'F':
                    return Integer.valueOf(5);
                case 'K':
                    return isVariableSized ? Integer.valueOf(8) : Integer.valueOf(9);
                case 'L':
                    return Integer.valueOf(10);
                case 'N':
                    return isUnsigned ? Integer.valueOf(12) : Integer.valueOf(11);
                case 'P':
                    return isUnsigned ? Integer.valueOf(14) : Integer.valueOf(13);
                case 'T':
                    return Integer.valueOf(16);
                case 'U':
                    return isVariableSized ? Integer.valueOf(18) : Integer.valueOf(17);
                case 'I':
                    return Integer.valueOf(7);
                default:
                    return Integer.valueOf(-1);
            }
        }


    }

    // Overwritting for special parameter list behaviour

	@Override
	protected boolean removeChild(IDLNode node) {
		// The node's parent is cleared before it is removed from fields; the result tells whether
		// it was a child.
		node.setParent(null);
		return fields.remove(node);
	}

    public void setSize(int value) {
        len1 = value;
    }

    public void setPrecision(int value) {
        len2 = value;
    }

    public RPCParam[] getAllParameters(boolean resolved) {

    	// Depth-first order: each child comes before its descendants, e.g. children A with B and
    	// C, then D, give A, B, C, D. resolved is passed unchanged to every level.
    	Vector<IDLNode> parameters = new Vector<>();
    	IDLNode[] children = getChildren();
    	for (int i=0; i<children.length;i++) {
    		parameters.add(children[i]);

    		RPCParam[] allParameters = ((RPCParam)children[i]).getAllParameters(resolved);
    		for (int j=0;j<allParameters.length;j++) {
    			parameters.add(allParameters[j]);
    		}
    	}

    	return parameters.toArray(RPC_PARAM_EMPTY_ARRAY);
    }

    private static final RPCParam[] RPC_PARAM_EMPTY_ARRAY = new RPCParam[0];
	boolean isEqual(RPCParam p, boolean checkDirection) {
		String fb1;
		String fb2;

		// Equal means same IDL name ignoring case, same getFB text ignoring case and the same
		// number of options with each of this parameter's options present in p's. With
		// checkDirection the leading direction codes must also match, so both format strings must
		// be built.
		if (!p.getIdlName().equalsIgnoreCase(getIdlName()))
			return false;

		fb1 = p.getFB();
		fb2 = getFB();

		if(checkDirection
			&& Character.toUpperCase(p.fbString.charAt(0)) != Character.toUpperCase(this.fbString.charAt(0)))
			return false;

		if (!fb1.equalsIgnoreCase(fb2))
			return false;

		if (p.options.size() != options.size())
			return false;


		for (String o : options) {
		    if (!p.options.contains(o)) {
		       return false;
		    }
		}

		return true;
	}


	/**
	 * Returns the format string without the direction character; for groups it also removes the
	 * level field so that groups at different levels compare equal. Example: "SG2,1,5" gives
	 * "G,5".
	 */
	String getFB() {
		 StringBuilder sb = new StringBuilder(10);
	     int index ;
	     int l;
	     int index1;
	     // Groups carry their level in the format line, which is cut out here. Trace for
	     // "SG2,1,5": index goes to 4, index1 to 3 minus one level digit, giving "G" plus ",5", so
	     // "G,5".
	     if(this.getType() == 'G') {
	         index = this.fbString.length();
	         switch(numDims) {
	            case 1:

	                index = this.fbString.lastIndexOf(",",index);
	                index--;
	                break;
	            case 2:

	                index = this.fbString.lastIndexOf(",",index);
	                index = this.fbString.lastIndexOf(",",--index);
	                index--;
	                break;
	            case 3:

	                index = this.fbString.lastIndexOf(",",index);
	                index = this.fbString.lastIndexOf(",",--index);
	                index = this.fbString.lastIndexOf(",",--index);
	                index--;
	                break;
	            }
	         // Without dimensions index still equals the length, so only the text before the level
	         // is kept, e.g. "SG2,1" gives "G".
	         if(index == this.fbString.length()) {
	            index = this.fbString.lastIndexOf(",",index);
	            l = Integer.toString(this.getLevel()).length();
	            sb.append(this.fbString.substring(1, index - l));
	         } else {
	            index1 = this.fbString.lastIndexOf(",",index);
	            index1 -= Integer.toString(this.getLevel()).length();
	            sb.append(this.fbString.substring(1, index1));
	            sb.append(this.fbString.substring(++index ,this.fbString.length())); //don't need a separator here
	         }
	     } else {
	           // Other types just drop the direction code, e.g. "OI4,0" gives "I4,0".
	           sb.append(this.fbString.substring(1));
	     }
	     return sb.toString();
	}
	public void setDefaultValue (String defaultvalue) {
	    defaultValue = defaultvalue;
	}
	public String getDefaultValue ()
	{
	    return defaultValue;
	}

	public void setChoice (boolean b) {
		isChoice = b;
	}

	public boolean isChoice () {
		return isChoice;
	}

	public IDLNode getRootLevel() {

		// Returns the first parameter at level 0 or 1 found by walking up parents; every parameter
		// at level 2 or more needs an RPCParam parent.
		if(getLevel()<2)
			return this;
		else
			return ((RPCParam)this.getParent()).getRootLevel();

	}
}
