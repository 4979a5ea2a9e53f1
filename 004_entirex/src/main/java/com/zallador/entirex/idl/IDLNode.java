package com.zallador.entirex.idl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The objects of this class are IDL nodes or parts of them. Every IDLNode has a name, optionally an alias name and comments.
 * Furthermore every IDLNode knows its children and its parent, so the hierarchical tree structure is represented in the objects.
 *
 */

public abstract class IDLNode {
	/** 
	 * Identifier for the inline comment property descriptor.
	 */
	private static final String ID_INLINE_COMMENT = "InlineComment";

	/** 
	 * Identifier for the preceding comment property descriptor.
	 */
	private static final String ID_PRECEDING_COMMENT = "PrecedingComment";
	
	/** 
	 * Identifier for the node name property descriptor.
	 */
	private static final String ID_NAME = "Name";

	/**
	 * Type program IDL node.
	 * @see #getIdlNodeType()
	 * @deprecated see implementations of {@link IDLNode}
	 */
	@Deprecated
	public static final int IDL_PROGRAM = 1;

	/**
	 * Type structure IDL node.
	 * @see #getIdlNodeType()
	 * @deprecated see implementations of {@link IDLNode}
	 */
	@Deprecated
	public static final int IDL_STRUCTURE = 2;

	/**
	 * Type parameter IDL node.
	 * @see #getIdlNodeType()
	 * @deprecated see implementations of {@link IDLNode}
	 */
	@Deprecated
	public static final int IDL_PARAMETER = 3;

	/**
	 * Type library IDL node.
	 * @see #getIdlNodeType()
	 * @deprecated see implementations of {@link IDLNode}
	 */
	@Deprecated
	public static final int IDL_LIBRARY = 4;

	/**
	 * Value of IDL type.
	 */
	private final int iIdlType = 0;

	/**
	 * IDL element name.
	 */
	private String sIdlName = "";
	/**
	 * Internal comment text.
	 */
	private String sInlineComment = "";
	/**
	 * The start position in the IDL text.
	 */
	private long lCharStartPos = 0;
	/**
	 * The end position in the IDL text.
	 */
	private long lCharEndPos = 0;
	/**
	 * A vector containing all comment lines.
	 */
	private	Vector<String> vCommentLines = new Vector<>();
	/**
	 * The start position of all comment lines in the Definition part.
	 */
	private	long lCommentLineStartPos = 0;
	/**
	 * The end position of all comment lines in the Definition part.
	 */
	private	long lCommentLineEndPos = 0;
	/**
	 * The end position of the inline comment.
	 */
	private	long lInlineCommentEndPos = 0;
	/**
	 * The column position in the IDL text.
	 */
	private long firstColumnPosition = 0;
	/** 
	 * IDL parameter direction flag.
	 */
	protected char direction;
	/**
	 * Names of the child nodes.
	 */
	protected HashMap<String, String> childNames = new HashMap<>();
	/**
	 * Line number in the IDL text.
	 */
	private int lineNumber = 0;
	/**
	 * IDL node property descriptors.
	 */
	protected static final IDLNodeDescriptor DESCRIPTOR[] = new IDLNodeDescriptor[] {
		new IDLNodeDescriptor(ID_NAME, "Name:"),
		new IDLNodeDescriptor(ID_INLINE_COMMENT, "Same line comment:"),
		new IDLNodeDescriptor(ID_PRECEDING_COMMENT, "Preceding comment lines:")
	};
	/**
	 * IDL node parent.
	 */
	private IDLNode parent;

	/**
	 * IDL idl alias name
	 */
	private String sAliasIdlName = null;
	/**
	 * IDL generator for creating IDL text.
	 */
	private static final IDLGenerator generator = new IDLGenerator("    ");
	/**
	 * Constant for a node with no children.
	 */
	static final IDLNode[] NO_CHILDREN = new IDLNode[0];

	/**
	 * The platform-dependent line separator.
	*/
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Constructor.
	 */
	public IDLNode() {
		super();
	}

	/**
	 * Creates a node object with a given alias name
	 * 
	 * @param parentInTree the node's parent
	 * @param name the node's name
	 * @param alias 	the node's alias name
	 */
	public IDLNode(IDLNode parentInTree, String name, String alias) {
		sIdlName = name;
		sAliasIdlName = alias;
		parent = parentInTree;

	}
	
    /**
     * Returns an int value, that identifies this node by its class.
     *
     * @return an object value that identifies the specific node
     */
    public int getIdlNodeType() {
    	// The type is derived from the subclass; the field is returned only for other node kinds.
    	if (this instanceof IDLLibrary) {
    		return IDL_LIBRARY;
    	} else if (this instanceof RPCProgram) {
    		return IDL_PROGRAM;
    	} else if (this instanceof RPCStructure) {
    		return IDL_STRUCTURE;
    	} else if (this instanceof RPCParam) {
    		return IDL_PARAMETER;
    	} else {
    		return iIdlType;
    	}
    }

    /**
     * Returns the name of this node.
     *
     * @return the node's name
     */
    public String getIdlName() {
    	return sIdlName;
    }
    
    /**
     * Sets the name of the node.
     *
     * @param sName the node's name
     */
    public void setIdlName(String sName) {
    	sIdlName = sName;
    }
    
    /**
     * Returns the alias name of this node.
     *
     * @return the node's alias name
     */
    public String getIdlAliasName() {
        // An empty alias is returned as null, so callers only need to test for null.
        if (sAliasIdlName == null || sAliasIdlName.length() == 0) { 
            return null;
        }
    	return sAliasIdlName;
    }
    
    /**
     * Sets the alias name of the node.
     *
     * @param sName the node's alias name
     */
    public void setIdlAliasName(String sName) {
    	sAliasIdlName = sName;
    }
    
    /**
     * This method returns the start position of the node in the idl text.
     *
     * @return the node's start position in the idl text
     */
    public long getCharStartPos() {
    	return lCharStartPos;
    }
    
    /**
     * Sets the start position of the node in the idl text to the given long value.
     *
     * @param  lPos  the new start position of the node in the idl text
     */
    void setCharStartPos(long lPos) {
    	lCharStartPos = lPos;
    }

    /**
     * This method returns the end position of the node in the idl text (text runs continous).
     *
     * @return The node's end position in the idl text
     */
    public long getCharEndPos() {
    	return lCharEndPos;
    }
    
    /**
     * Sets the end position of the node in the idl text to the given long value.
     *
     * @param  lPos  the new end position of the node in the idl text
     */
    void setCharEndPos(long lPos) {
    	lCharEndPos = lPos;
    }
    
    /**
     * This method adds the given correction value to the start and end position of the node in the idl text.
     *
     * @param lCorr the correction value.
     */
    void correctChar(long lCorr) {
    	lCharStartPos += lCorr;
    	lCharEndPos += lCorr;
    }
    
    /**
     * This method adds the given correction value to the end position of the node in the idl text.
     *
     * @param lCorr the correction value.
     */
    void correctCharEndPos(long lCorr) {
    	lCharEndPos += lCorr;
    }
    
    /**
     * The end position of a subtree.
     *
     * @return The highest endposition of all elements of the subtree of this node.
     */
    public long getSubtreeEndPosition() {
    	// The subtree end is the greatest end position among this node and all descendants.
    	long lResult = lCharEndPos;
    	IDLNode[] children = getChildren();
    	for (int i = 0; i < children.length; i++) {
    		if (children[i] != null) {
    			lResult = Math.max(lResult, children[i].getSubtreeEndPosition());
    		}
    	}
    	return lResult;
    }
    
    /**
     * This method returns the inline comment of the node.
     *
     * @return  The internal comment as string.
     */
    public String getInlineComment() {
    	return sInlineComment;
    }

    /**
     * Sets the inline comment of the node.
     *
     * @param  sComment   the new internal comment
     */
    public void setInlineComment(String sComment) {
    	sInlineComment = sComment;
    }

    /**
     * This method returns the comment lines of the node. These lines are before the node declaration in the result string.
     *
     * @return  Vector with all comment lines, each line itself is a string.
     */

    public Vector<String> getCommentLines() {
    	return vCommentLines;
    }

    /**
     * This method sets the comment lines of the node. These lines are before the node declaration in the result string.
     *
     * @param  vComments  Vector with all comment lines at the beginning;
     *			  each line itself is a string.
     */
    public void setCommentLines(Vector<String> vComments) {
    	vCommentLines = vComments;
    }

    /**
     * This method returns the comment lines of the node joined by line breaks.
     *
     * @return  string with all comment lines, each line itself is a string.
     */
     public String getPreceedingComment() {
         // setCommentLines may store null, so null is treated as having no comment.
         if (vCommentLines == null) {
             return "";
         }
         boolean firstLine = true;
         StringBuffer sb = new StringBuffer();
         Iterator<String> iter = vCommentLines.iterator();
         while (iter.hasNext()) {
             final String element = iter.next();
             if (firstLine) {
                 firstLine = false;
             } else {
                 // Lines are separated, not terminated, so two lines "a" and "b" give "a", a line
                 // break, then "b".
                 sb.append(IDLConstants.NEW_LINE);
             }
             sb.append(element);
         }
         return sb.toString();
     }

	/**
	 * Set the preceding comment, split into comment lines.
	 *
	 * @param comment comment
	 */
	public void setPreceedingComment(String comment) {
		if (vCommentLines == null) {
			vCommentLines = new Vector<>();
		} else {
			vCommentLines.clear();
		}
		// Carriage return and line feed are both separators and empty lines are dropped, so
		// "a\r\n\r\nb" yields two lines.
		StringTokenizer st = new StringTokenizer(comment, "\n\r");
		while (st.hasMoreTokens()) {
			String commentLine = st.nextToken();
			vCommentLines.add(commentLine);
		}
	}

	/**
	 * Return a vector with all parameters in this subtree.
	 *
	 * @return vector of parameters in the subtree (null if there are none)
	 */
	public abstract Vector<RPCParam> getParams();

	/**
	 * Sets the name of the node.
	 *
	 * @param s The new node name.
	 * @deprecated please use {@link #setIdlName(String)} instead
	 */
	@Deprecated
	public void setName(String s) {
		setIdlName(s);
	}

	/**
	 * Returns the name of this node.
	 *
	 * @return  The node name
	 * @deprecated please use {@link #getIdlName()}
	 */
	@Deprecated
	public String getName() {
		return getIdlName();
	}

	/**
	 * Returns a simple string describing this node.
	 *
	 * @return a descriptive string
	 */
	public String toString() {
		return getIdlName() + "(type " + getIdlNodeType() + ", from " + getCharStartPos() + " to " + getCharEndPos() + ")";
	}

	/**
	 * This method returns the start position of the all comment lines (in the header) of the node in the idl text.
	 *
	 * @return Start position of all comment lines.
	 */
	long getCommentLineStartPos() {
		return lCommentLineStartPos;
	}

	/**
	 * Sets the start position of the all comment lines (in the header) of the node in the idl text to the given long value,
	 * if it is lower than the current one or none is set yet.
	 *
	 * @param  l  the new start position of the node in the idl text
	 */
	void setCommentLineStartPos(long l) {
		// Zero means not set, so the first value is stored and later only smaller positions
		// replace it.
		if (l < lCommentLineStartPos || lCommentLineStartPos == 0) {
			lCommentLineStartPos = l;
		}
	}

	/**
	 * This method returns the end position of the all comment lines (in the header) of the node in the idl text.
	 *
	 * @return End position of all comment lines.
	 */
	long getCommentLineEndPos() {
		return lCommentLineEndPos;
	}

	/**
	 * This method sets the end position of the all comment lines (in the header) of the node in the idl text to the given long value.
	 *
	 * @param  l  the new end position of the node in the idl text
	 */
	void setCommentLineEndPos(long l) {
		lCommentLineEndPos = l;
	}

	/**
	 * This method returns the end position of the inline comment.
	 *
	 * @return End position of the inline comment.
	 */
	long getInlineCommentEndPos() {
		return	lInlineCommentEndPos;
	}

	/**
	 * This method sets the end position of the inline comment to the given long value.
	 *
	 * @param  l  the new end position of the node in the idl text
	 */
	void setInlineCommentEndPos(long l) {
		lInlineCommentEndPos = l;
	}

	/**
     * This method returns the position of the first column in the parameter line.
     *
     * @return The first column position in the IDl-text
     */
	long getFirstColumnPosition() {
		return firstColumnPosition;
	}

	/**
	 * This method sets the first column position in the parameter line to the given long value.
	 *
	 * @param  lFirstColumnPosition  the new first column position
	 */
	void setFirstColumnPosition(long lFirstColumnPosition) {
		this.firstColumnPosition = lFirstColumnPosition;
	}

	/**
	 * This method returns the line number in the IDL text.
	 *
	 * @return The node's line number.
	 */
	public int getLineNumber() {
		return	lineNumber;
	}

	/**
	 * This method sets the line number in the IDL text to the given int value.
	 *
	 * @param  iLineNumber  the node's line number
	 */
	void setLineNumber(int iLineNumber) {
		lineNumber = iLineNumber;
	}

	/**
	 * Return a String with all properties of the current node of the tree.
	 *
	 * @return The Trace String
	 */
	String trace() {
		StringBuffer sb = new StringBuffer();
		String[] types = new String[] {"?", "IDL_PROGRAM", "IDL_STRUCTURE", "IDL_PARAMETER",
			"IDL_LIBRARY"};
		
		sb.append(sIdlName);
		sb.append('(');
		if (sAliasIdlName != null && sAliasIdlName.trim().length() > 0) {
			sb.append("alias=");
			sb.append(sAliasIdlName);
			sb.append(',');
		}
		sb.append("type=");
		// Since iIdlType is always 0, the trace always shows "?" as type.
		sb.append(types[iIdlType]);
		sb.append(')');
		return	sb.toString();
	}

	/**
	 * This method returns the direction (IN, OUT, IO) of an structures or programs parameter.
	 *
	 * @return Direction of parameter (OUT, IN, IO, FILL)
	 */
	public char getDirection() {
		return direction;
	}

	/**
	 * This method sets the direction (IN, OUT, IO) of an structures or programs parameter.
	 *
	 * @param  d  the new direction to set
	 */
	public void setDirection(char d) {
		this.direction = d;
	}
	
	
    /**
     * Computes the deep copy of the tree including all it's children.
     * 
     * @return the root node of the cloned tree
     */
	public abstract IDLNode deepCopy();

    /**
     * Returns the children of the node. It will return an empty array for nodes without children.
     * 
     * @return an array with all children or an empty array but never <code>null</code>
     */
	public abstract IDLNode[] getChildren();

	/**
	 * Returns whether this node has children. 
	 * <p>
	 * This is intended to optimize before calling getChildren.
	 * </p>
	 * @return <code>true</code> if this node has at least one child, <code>false</code> otherwise.
	 * @see #getChildren()
	 */
	public abstract boolean hasChildren();

	/**
     * Returns the parent of the node.
     *
     * @return the node parent or <code>null</code> if this is the root
     */
	public final IDLNode getParent() {
		return parent;
	}

	/**
     * Sets the parent of the node.
     *
     * @param parentInTree the node parent to set
     */
	public void setParent(IDLNode parentInTree) {
		this.parent = parentInTree;
	}
	
	/**
	 * Returns the descriptors of node properties.
	 * @return the array of property descriptors.
	 */
	public IDLNodeDescriptor[] getPropertyDescriptors() {
		return DESCRIPTOR;
	}
	
	/**
	 * Returns properties of this node associated with the specified identifier. 
	 * @param name the name of the property.
	 * @return the property value of <code>null</code> if the property does not exist.
	 */
	public Object getPropertyValue(Object name) {
		if (name.equals(ID_NAME)) {
			return getIdlName();
		} else if (name.equals(ID_INLINE_COMMENT)) {
			return getInlineComment();
		} else if (name.equals(ID_PRECEDING_COMMENT)) {
	        if (getCommentLines().size() > 0) {
	            return getPreceedingComment();
	        }
	        return "";
		} else {
			return null;
		}
	}

	/**
	 * Renders the node and its children as a block of text in IDL notation.
	 * @param startPosition IDL is rendered starting with this absolute position.
	 * @return String containing IDL.
	 * @see #getIdlText2(int)
	 */
	public String getIdlText(int startPosition) {
		return generator.createIdl(this, startPosition);
	}

	/**
	 * Renders the node and its children as a block of text in IDL notation.
	 * @param startPosition IDL is rendered starting with this absolute position.
	 * @return String containing IDL.
	 */
	public String getIdlText2(int startPosition) {
		return generator.createIdl2(this, startPosition);
	}

	/**
	 * Renders the node and its children as a block of text in IDL notation.
	 * @param startPosition IDL is rendered starting with this absolute position.
	 * @param indent the indentation strings.
	 * @return String containing IDL.
	 * @see #getIdlText2(int, List, boolean)
	 */
	public String getIdlText(int startPosition, List<String> indent) {
		// The indentation is set on the shared static generator and reset afterwards, so calls
		// from several threads at once may interfere.
		generator.setIdlNodeIndent(indent);
		String text = getIdlText(startPosition);
		generator.setIdlNodeIndent(null);
		return text;
	}

	/**
	 * Renders the node and its children as a block of text in IDL notation.
	 * @param startPosition IDL is rendered starting with this absolute position.
	 * @param indent the indentation strings.
	 * @param endsWithLineseparator if the text must end with a general line separator.
	 * @return String containing IDL.
	 * @see #getIdlText2(int)
	 */
	public String getIdlText2(int startPosition, List<String> indent, boolean endsWithLineseparator) {
		generator.setIdlNodeIndent(indent);
		String text = getIdlText2(startPosition);
		boolean newEndsWithLinebreak = text.endsWith(LINE_SEPARATOR);
		if (!endsWithLineseparator && newEndsWithLinebreak) {
			// Removing the trailing separator also moves this node's end position back by its
			// length.
			text = text.substring(0, text.length() - LINE_SEPARATOR.length());
			lCharEndPos = lCharEndPos - LINE_SEPARATOR.length();
		}
		generator.setIdlNodeIndent(null);
		return text;
	}

	/**
	 * Updates position information.
	 * @param startPosition starting position for this node.
	 * @return postion marking the end of this node's information.
	 */
	@SuppressWarnings("unused")
	long setPositions(long startPosition) {
		// The node keeps its length while moving: start 10 and end 25 moved to 40 give end 55.
		lCharEndPos = lCharEndPos + startPosition - lCharStartPos;
		lCharStartPos = startPosition;
		startPosition = lCharEndPos;
		IDLNode[] children = getChildren();
		// Children follow one another, each starting where the previous one ended.
		for (int n = children.length,i = 0; i < n; i++) {
			startPosition = children[i].setPositions(startPosition);
		}
		return startPosition;
	}

	/**
	 * Updates position information (model elements beyond the affected position) after character addition/removal.
	 * @param shift number of characters the position information must be shifted by.
	 * @param includeSelf <code>true</code> if start and end positions of the node itself must be updated, <code>false</code> otherwise.
	 */
	void shiftPositions(long shift, boolean includeSelf) {
		// The node itself is moved only if its start stays positive after the shift; children are
		// always asked to include themselves.
		if (includeSelf && (lCharStartPos + shift > 0)) {
			lCharEndPos += shift;
			lCharStartPos += shift;
		}
		IDLNode[] children = getChildren();
		for (int n = children.length,i = 0; i < n; i++) {
			if (children[i] != null) {
				children[i].shiftPositions(shift, true);
			}
		}
	}

	/**
	 * Sets the property value for the given identifier.
	 * 
	 * @param name identifier for the property of interest
	 * @param value the new value of the property
	 * @see IDLNode#getPropertyValue(Object)
	 */
	public void setPropertyValue(Object name, Object value) {
		// Non-String names or values are ignored without error.
		if (name instanceof String && value instanceof String) {
			if (((String) name).equals(ID_NAME)) {
				sIdlName = (String) value;
			} else if (((String) name).equals(ID_INLINE_COMMENT)) {
				sInlineComment = (String) value;
			} else if (((String) name).equals(ID_PRECEDING_COMMENT)) {
				setPreceedingComment((String) value);
			}
		}
	}
	
	/**
	 * Removes the parameter <code>removeNode</code> from the tree.
	 * 
	 * @param removeNode the node to be removed
	 * @return <code>true</code> if the node was removed
	 */
	protected abstract boolean removeChild(IDLNode removeNode);

	/**
	 * Gets the next node.
	 *
	 * @return the node's next node or <code>null</code> if there is none
	 */
	public IDLNode getNextNode() {
		IDLNode resultNode = getNextSibling();
		if (resultNode == null) {
			// A parameter's next node is the next sibling of its parent.
			if (this instanceof RPCParam) {
				IDLNode parentNode =  ((RPCParam) this).getParent();
				if (parentNode != null) {
					resultNode =	 parentNode.getNextSibling();
				}
			} else if (parent != null) {
				resultNode = parent.getNextSibling();
				// A node with no later sibling and whose parent has none falls back to its first
				// child.
				if (resultNode == null && hasChildren()) {
					resultNode = getChildren()[0];
				}
			}
		}
		return resultNode;
	}

	/**
	 * Gets the next node from the current position in the outlined model.
	 * 
	 * @return the node that follows this one in the outlined tree model or <code>null</code> if there is none
	 */
	public IDLNode getNextNode1() {
		IDLNode resultNode;
		// Depth first: first child, then next sibling, then the next sibling of the nearest
		// ancestor that has one.
		if (hasChildren()) {
			resultNode = getChildren()[0];
		} else {
			IDLNode node;
			if ((node = getNextSibling()) == null) {
				node = getParent();
				while (node != null && node.getNextSibling() == null) {
					node = node.getParent();
				}
				if (node == null) {
					resultNode = node;
				} else {
					resultNode = node.getNextSibling();
				}
			} else {
				resultNode = node;
			}
		}
		return resultNode;
	}

	/**
	 * Gets the next sibling of a node.
	 *
	 * @return the node's next sibling or <code>null</code> if there is none
	 */
	public IDLNode getNextSibling() {
		if (this instanceof RPCParam) {
			IDLNode parentNode =	((RPCParam) this).getParent();
			if (parentNode != null) {
				IDLNode[] children = parentNode.getChildren();
				for (int n = children.length,i = 0; i < n; i++) {
					// Sibling search uses equals, so the first child equal to this node decides
					// its position.
					if (children[i].equals(this)) {
						if (i + 1 < n) {
							return children[i + 1];
						}
					}
				}
			}
		}
		if (parent != null) {
			IDLNode[] children = parent.getChildren();
			for (int n = children.length,i = 0; i < n; i++) {
				if (children[i].equals(this)) {
					if (i + 1 < n) {
						return children[i + 1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the label of the idl node.
	 * 
	 * @return node label
	 */
	public String getLabel() {
		return getIdlName();
	}

}
