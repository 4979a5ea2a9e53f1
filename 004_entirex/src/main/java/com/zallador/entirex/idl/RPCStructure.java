package com.zallador.entirex.idl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Representation of a user defined structure in the IDL file.<br>
 * The structure has a name and a list of parameters. The parameters of the
 * structure can themselves again be structures (i.e. nested structures),
 * groups or simple parameters.
 */
public class RPCStructure extends IDLNode
{
	private Vector<RPCParam> params = null;
	IDLLibrary libContainer = null;
	private String javaName = null;
	private StringBuilder structureFormat = new StringBuilder();
	private int numParams = 0;
	private boolean fUsed = false;
    private boolean fOldFieldName = false;
    private boolean fContainStructures = false;


    /**
     * The maximum nesting level of the fields in the structure.
     * 1 is for a structure not containing any group or structure.
     */
    private int iMaximumLevel = 1;
	private boolean fFoundMoreContainedStructures = false;
	//List of all used structures
	private Hashtable<String, Integer> htContainedStructures = null;

    private static final IDLNodeDescriptor STRUCT_DESCRIPTOR[];
    private static final IDLNodeDescriptor[] PRIVATE_DESCRIPTOR = new IDLNodeDescriptor[] { };
    static
    {
        // The descriptor table is this class's own descriptors followed by all of IDLNode's; with
        // no own descriptors it holds exactly the inherited ones.
        STRUCT_DESCRIPTOR = new IDLNodeDescriptor[PRIVATE_DESCRIPTOR.length + IDLNode.DESCRIPTOR.length];
        System.arraycopy(PRIVATE_DESCRIPTOR, 0, STRUCT_DESCRIPTOR, 0, PRIVATE_DESCRIPTOR.length);
        System.arraycopy(IDLNode.DESCRIPTOR, 0, STRUCT_DESCRIPTOR, PRIVATE_DESCRIPTOR.length, IDLNode.DESCRIPTOR.length);
    }

    /**
     * Deepest nesting accepted by complete; a structure whose fields reach level 100 or more is
     * rejected.
     */
    private static final int MAX_IDL_LEVEL = 99;


	public RPCStructure(String sName)
	{
		super.setIdlName(sName);
		// The Java name is derived once, from the IDL name set just above, so the IDL name must be
		// set first.
		this.javaName = Convert.javaName(this, true);
	}

	/*
	counts the structure references of all parameters, ignoring the illegal references
	*/
	protected int countSortParents(Vector<RPCStructure> illegalRefs)
	{
		return countSortParents(this.getParams(), illegalRefs);
	}

	/*
	counts the structure references in the parameter list recursively,
	ignoring the illegal references
	*/
	protected int countSortParents(Vector<RPCParam> parameters, Vector<RPCStructure> illegalRefs)
	{
		int sortParent = 0;
		if (parameters != null && !parameters.isEmpty())
		{
			int size = parameters.size();
			RPCParam p;

			for (int i = 0; i < size; i++)
			{
				p = parameters.elementAt(i);

				if (p.isStructure())
				{
					// A structure reference counts only when its type name matches no structure in
					// illegalRefs.
					if(notMemberOf(p.getTypeName(),illegalRefs))
						sortParent++;
				}

				// Fields of every parameter are searched too, so references inside groups add to
				// the count.
				sortParent += countSortParents(p.getParams(),illegalRefs);
			}
		}

		return sortParent;
	}

	/*
	helper for above
	*/
	private boolean notMemberOf(String structName, Vector<RPCStructure> illegalRefs)
	{
		boolean notMember = true;
		if(structName!=null && illegalRefs!=null)
			{
				int size = illegalRefs.size();
				RPCStructure struct;
				for (int i = 0; i < size; i++)
					{
						struct = illegalRefs.elementAt(i);
						// The loop does not stop at a match; any single equal name makes the
						// result false.
						notMember&=!structName.equals(struct.getIdlName());
					}
		}
		return notMember;
	}

	public String getJavaName()
	{
		return javaName;
	}

	/**
	 * Returns the parameters contained in the structure.
	 */
	public Vector<RPCParam> getParams()
	{
		return this.params;
	}

    public void setParams(Vector<RPCParam> vp) {
        this.params = vp;
    }

	/**
	 * Returns the number of entries in the format of the structure.
	 * Every group or substructure counts twice, once for its start and
	 * once for its end, in addition to its fields.
	 */
	public int getNumberOfParameters()
	{
		return numParams;
	}

	/**
 	 * Returns the parameters contained in the structure.
	 */
	public IDLNode[] getChildren()
	{
		if ((params == null))
		{
			return IDLNode.NO_CHILDREN;
		}

		IDLNode node[] = new IDLNode[params.size()];
		return params.toArray(node);
	}

	/**
	 * Returns true if the structure contains parameters.
	 */
	public boolean hasChildren()
	{
		return this.params != null && !this.params.isEmpty();
	}

  void isContainingStructures(boolean b) {
      fContainStructures = b;
  }

  void setOldFieldName(boolean b) {
      fOldFieldName = b;
  }

  public boolean getOldFieldName() {
      return fOldFieldName;
  }

    public Enumeration<String> listOfUsedStructures() {
        return htContainedStructures.keys();
    }

	/**
	 * Order matters: FORMAT=S references are expanded first, then every field is completed, and
	 * only then can the format, level and name checks run over the expanded tree.
	 */
	public void complete(IDLLibrary lib) throws ParserException {
        libContainer = lib;
        resolveStructureParameter(getParams());
        completeParameters(getParams(),null, this);
        // The format and its entry count are rebuilt on every complete call.
        structureFormat = new StringBuilder();
        numParams = 0;
        generateFormat(params, 1);
        checkNames(params);

        // iMaximumLevel is only known after generateFormat has walked all nested fields.
        if(this.iMaximumLevel>MAX_IDL_LEVEL)
		    throw new ParserException(ParserException.E_MAXIMUM_LEVEL_99, getLineNumber());
    }

	private void completeParameters(Vector parameters,RPCParam p,RPCStructure s) throws ParserException {
        RPCParam rpcparam;
        //Completing all the parameters

		for (Enumeration enumeration = parameters.elements(); enumeration.hasMoreElements(); )
        {
            rpcparam = (RPCParam)enumeration.nextElement();

            if(rpcparam.getType() == 'G') {
                // Plain groups always recurse into their fields; structure references recurse only
                // when their fields were filled by the expansion step.
                if(!rpcparam.isOptionSet("S") && !rpcparam.isOptionSet("S=")) {
					rpcparam.complete(this, p, fOldFieldName);
					this.completeParameters (rpcparam.fields, rpcparam, s);
				} else {
					rpcparam.complete (this, p, fOldFieldName);
                    if(rpcparam.fields != null)
                        this.completeParameters(rpcparam.fields, rpcparam, s);
				}
            } else {
                rpcparam.complete(this, p, fOldFieldName);
            }
			// All arrays in one parameter must share one format; mixed arrays stop completion.
			if (rpcparam.hasMixedArrays()) {
				throw new ParserException(ParserException.E_FOUND_MIXED_ARRAYS, rpcparam.getLineNumber());
				//All the arrays in the structure have to have the same format
            }
        }
  }

  void structuresInUse(Vector parms) throws ParserException{
                    // The table is rebuilt on every call, so earlier contents are discarded.
                    htContainedStructures = null; //Cleaning up
                    htContainedStructures = new Hashtable<String, Integer>();
                    for (Enumeration parEnum = parms.elements(); parEnum.hasMoreElements(); )
        			{
            			RPCParam p = (RPCParam)parEnum.nextElement();
            			if (p.getType() == 'G') {
                        	if(!p.isOptionSet("S") && !p.isOptionSet("S=")) {
	                        	// Plain groups are searched for nested structure references, but
	                        	// they are not recorded themselves.
	                        	Hashtable<String, Integer> outer = htContainedStructures;
	                        	structuresInUse(p.fields);
	                        	outer.putAll(htContainedStructures);
	                        	htContainedStructures = outer;
                        	} else {
                                // Only the direct structure names are recorded here, with value 0;
                                // detectIndirectStructureUsage adds the indirect ones with value
                                // 1.
                                htContainedStructures.put(p.getTypeName(),new Integer(0));
                            	isContainingStructures(true);
                        	}
                   	 	}
                }
                if (isSelfReferencing())
                	throw new ParserException(ParserException.E_STRUCTURE_SELF_REFERENCING,new String[]{getIdlName()},new String[]{getIdlName()},null,getLineNumber());

  }

  /**
   * Adds the structures used by each directly used structure, one level deeper per call, and
   * reports whether the last examined entry contained structures; callers can repeat until nothing
   * more is found.
   */
  boolean detectIndirectStructureUsage() throws ParserException {
      	RPCStructure s = null;
      	boolean found = false;
        if (fContainStructures)
        {
            String str;
            // Entries put into the table while its keys are enumerated may or may not be visited
            // in this pass.
            for(Enumeration enumeration = htContainedStructures.keys(); enumeration.hasMoreElements();)
            {
                 str = (String) (enumeration.nextElement());
                 s = libContainer.getStructureByIdlName(str);
                 if(s == null)
                 	throw new ParserException(ParserException.E_STRUCTURE_UNDEFINED,new String[]{str},null,null,this.getLineNumber());
                 if(s.fContainStructures)
                 {
                    //here there is a set of contained Structures
                	for(Enumeration usedStructures = s.listOfUsedStructures(); usedStructures.hasMoreElements();)
                    {
                        String k = (String)usedStructures.nextElement();
                        if(!htContainedStructures.containsKey(k)) htContainedStructures.put(k,new Integer(1));
                            }
                        found = true;
                }
                else
                {
                        // found reflects only the last key enumerated, not whether any key had
                        // further structures.
                        found = false;
                }
            }
            // A structure that reaches itself through other structures is rejected here as well.
            if(this.isSelfReferencing())
            	throw new ParserException(ParserException.E_STRUCTURE_SELF_REFERENCING,new String[]{getIdlName()},new String[]{getIdlName()},null,getLineNumber());
        }
        return found;
  }

  public boolean isSelfReferencing() {
      //Check if this is in the list
      return (htContainedStructures.containsKey(this.getIdlName()));
  }

	/**
    	Returns the format of the structure with the asterisk (*)
    	replaced depending on the direction.
	*/
	public String getFormatString(char dir)
	{
		// An unknown direction falls back to 'M', the same as an in-out direction.
		char c = 'M';

		switch (dir)
		{
			case 'I':
				c = 'O';
				break;

			case 'M':
				c = 'M';
				break;

			case 'O':
				c = 'S';
				break;

			default:
				break;
		}

		// replace the fill digit
		String s = structureFormat.toString();
		// Each field is stored with '*' as its first character, so one stored format serves all
		// three directions.
		s = s.replace('*', c);

		return s;
	}

	/**
	 * Generates the format of the structure from the completed parameters,
	 * with start and end tags for every group and substructure.
     */
    private void generateFormat(Vector parameters, int level) {
		// level starts at 1 for the top fields; every group or substructure adds one level to its
		// fields.
		int len = parameters.size();
		RPCParam p;

        if(iMaximumLevel<level)
        {
          iMaximumLevel=level; //Maximum level inside the structure (including all substructures)
        }
		for (int i = 0; i < len; i++)
		{
			p = (RPCParam) parameters.elementAt(i);

			if (p.getType() == 'G')
			{
                String groupStartTag = null;

				if(p.isStructure())
				{
                    String structureStartTag = p.getFormatString();
                   	int pos = structureStartTag.indexOf(',');
                   	// The end tag keeps only the part before the first comma; an index in
                   	// parentheses is removed first, so for "*G(1:5),3" the end tag becomes "*G,0".
                   	String structureEndTag = structureStartTag.substring(0,pos);

                    if(structureStartTag.indexOf('(')!= -1){
                      structureEndTag = structureStartTag.substring(0,structureStartTag.indexOf('(')) + structureStartTag.substring(structureStartTag.indexOf(')')+1);
                      pos = structureEndTag.indexOf(',');
                      structureEndTag = structureEndTag.substring(0,pos);
                    }
                  	structureEndTag += ",0";
					structureFormat.append(structureStartTag);
					generateFormat(p.fields,level+1);
                    //Add some info for termination now

                    structureFormat.append(structureEndTag);
					// Start and end tag each count as one entry, besides the entries of the
					// fields.
					numParams += 2;
                } else {
                    groupStartTag = withoutDirection(p.getFormatString());

                    int pos = groupStartTag.indexOf(',');
                    String groupEndTag = groupStartTag.substring(0,pos);
                    if(groupStartTag.indexOf('(')!= -1){
                        groupEndTag = groupStartTag.substring(0,groupStartTag.indexOf('('))+groupStartTag.substring(groupStartTag.indexOf(')')+1);
                        pos = groupEndTag.indexOf(',');
                        groupEndTag = groupEndTag.substring(0,pos);
                    }
                    groupEndTag += ",0"; // a group has 0 length

					structureFormat.append(groupStartTag);
					generateFormat(p.fields,level + 1);

                    structureFormat.append(groupEndTag);
					numParams += 2;
				}
			} else {
                numParams++;
                structureFormat.append(withoutDirection(p.getFormatString()));
			}
		}

    }



    private String withoutDirection(String s) {
       // Replaces the first character with the '*' placeholder that getFormatString fills in
       // later.
       return "*"+s.substring(1);
    }

    /*
     * Function "resolveStructureParameter" resolves FORMAT=S parameters.
     * That will be expanded into the structure.
     */
    private void resolveStructureParameter(Vector parameters) {
	RPCParam rpcp, rpcpnew, rpcpold;
	RPCStructure rpcs;

	for (Enumeration enumeration = parameters.elements(); enumeration.hasMoreElements();) {
	    rpcp = (RPCParam)enumeration.nextElement();
	    if(rpcp.getType() == 'G') {
                if(rpcp.isOptionSet("S") || rpcp.isOptionSet("S=")) {
				    rpcs = libContainer.getStructureByIdlName(rpcp.getTypeName());
				    // Existing fields are replaced; the copies made here are replaced again by
				    // cloneStructure.
				    rpcp.fields = new Vector();
				    for (int i=0; i<rpcs.getParams().size(); i++) {
					rpcpold = rpcs.getParams().elementAt(i);
				    rpcpnew = new RPCParam (rpcpold);
					rpcp.fields.addElement(rpcpnew);
				    }
                    // The expanded fields sit one level below the referencing parameter.
                    cloneStructure(rpcs.getParams(),rpcp, rpcp.getLevel()+1);
                }
			// Recurses into all groups, so references inside expanded fields are resolved too.
			resolveStructureParameter (rpcp.fields);
	    }
	}
    }

	/**
	 * Copies the source parameters recursively into the fields of the
	 * target, setting the level and completing every copied parameter.
	*/
    private void cloneStructure(Vector source, RPCParam target,int level) {
	    target.fields=new Vector();
        for(int i=0;i<source.size();i++) {
	        RPCParam rpcold = (RPCParam)source.elementAt(i);
	        RPCParam rpcnew = new RPCParam (rpcold);
	        target.fields.addElement(rpcnew);
        }
        // Source and target enumerations advance together; the target was filled from the source
        // with the same length just above.
        for(Enumeration enumSource = source.elements(), enumTarget = target.fields.elements() ;
                                                                    enumSource.hasMoreElements();) {
            RPCParam ps = (RPCParam)enumSource.nextElement();
            RPCParam pt = (RPCParam)enumTarget.nextElement();
            pt.setLevel(level);
			pt.setContainerNode(this);
			// Each copy is completed against the parameter that now contains it.
			pt.complete(this,target,fOldFieldName);
            if(ps.fields!=null) {
           	    pt.fields=new Vector();
                for(int i=0;i<ps.fields.size();i++) {
	                RPCParam rpcpold = ps.fields.elementAt(i);
	                RPCParam rpcpnew = new RPCParam (rpcpold);
	                pt.fields.addElement(rpcpnew);
                }
                cloneStructure(ps.fields, pt,level+1);
            }
        }
    }

    private void checkNames(Vector v) throws ParserException {
        if(v!=null) {
			// Names must be unique only among siblings; the same name in different groups is
			// allowed.
			for(int i = 0; i < v.size() -1; i++)
				for(int j = i + 1; j < v.size(); j++)
				{
					if(((RPCParam)v.elementAt(i)).getIdlName().equals(((RPCParam)v.elementAt(j)).getIdlName()))
						throw new ParserException(ParserException.E_PARAMETER_CONFLICT,new String[]{((RPCParam)v.elementAt(i)).getIdlName(),""+
							((RPCParam)v.elementAt(i)).getLineNumber(),((RPCParam)v.elementAt(j)).getIdlName(),""+((RPCParam)v.elementAt(j)).getLineNumber()},null,null,((RPCParam)v.elementAt(j)).getLineNumber());
				}

			for (int i = 0; i < v.size(); i++)
				if ((((RPCParam) v.elementAt(i))).fields != null && ((RPCParam) v.elementAt(i)).fields.size() != 0){
					checkNames(((RPCParam) v.elementAt(i)).fields);
				}
        }
    }

	/**
     * Overwritten method to produce a copy of the structure.
     * The parameters are copied deeply.
	 */
	public IDLNode deepCopy()
	{

		RPCStructure s = new RPCStructure(this.getIdlName());

		s.fContainStructures = this.fContainStructures;
		s.fFoundMoreContainedStructures = this.fFoundMoreContainedStructures;
		s.fOldFieldName = this.fOldFieldName;
		s.fUsed = this.fUsed;
		s.javaName = this.javaName;
		s.libContainer = this.libContainer;
		s.numParams = this.numParams;
		// The format builder is shared with the original, not copied, so appending to one changes
		// both.
		s.structureFormat = this.structureFormat;
		s.setCharEndPos(this.getCharEndPos());
		s.setCharStartPos(this.getCharStartPos());
		s.setCommentLines(this.getCommentLines());
		s.setIdlAliasName(this.getIdlAliasName());
		s.setIdlName(this.getIdlName());
		s.setInlineComment(this.getInlineComment());
		s.setOldFieldName(this.getOldFieldName());
		s.setLineNumber(this.getLineNumber());

		if(this.params!=null) {
			int j,k;
			for(j = 0, k = this.getParams().size(); j < k; j++) {
				RPCParam oldParam = this.getParams().elementAt(j);
				RPCParam newParam = (RPCParam)oldParam.deepCopy();
				s.addParameter(newParam);
			}
			// After the copies are attached, parent links inside the copied tree are reset to
			// point into the copy.
			IDLUtilities.correctParentDependencies(s,null,(s.getParams()));
		}
		return s;
	}


	/**
	 * Sets the direction for containing elements in the structure. After
	 * this method, all parameters within the structure have the same
	 * direction.
     */
	public void setDirection(char d)
	{
		setDirection(getParams(), d);
	}

	/**
	 * Sets the direction for containing elements in the structure. After
	 * this method, all parameters within the structure have the same
	 * direction. This method is a helper for the {@link #setDirection(char)}
	 * method. It is called for nested structures recursively to set
	 * the direction for those fields.
     */
	private void setDirection(Vector parameters, char d)
	{
		if (parameters != null)
		{
			RPCParam parameter;

			for (int i = 0; i < parameters.size(); i++)
			{
				// update direction for every structure
				parameter = (RPCParam) parameters.elementAt(i);
				parameter.setDirection(d);
				// Recurses so that fields inside groups and substructures get the same direction.
				this.setDirection(parameter.getParams(), d);
			}
		}
	}

	/**
	 * Returns the property descriptors for the structure.
	 */
	public IDLNodeDescriptor[] getPropertyDescriptors()
	{
		return STRUCT_DESCRIPTOR;
	}

	/**
	 * Adds the node as a new parameter to this structure. The node is added
	 * to the end of the list of parameters just like appending a node to the
	 * IDL file.
	 */
	public void addParameter (RPCParam newParameter)
	{
		if (this.params == null)
			this.params = new Vector<RPCParam>();
		this.params.addElement(newParameter);
		newParameter.setParent(this);
		newParameter.setContainerNode(this);
	}

	/**
	 * Adds the node as a new parameter to this structure, just before the
	 * specified parameter. When an invalid child is specified as next
	 * sibling the new parameter is appended to the list, like in
	 * {@link #addParameter (RPCParam)}. When a next sibling is specified the
	 * new parameter is directly inserted before this sibling in the list
	 * of paramaters.
	 */
	public void addParameter (RPCParam newParameter, IDLNode idlNode)
	{
		if (this.params == null)
			this.params = new Vector<RPCParam>();

		if (idlNode != null)
		{
			int index = this.params.indexOf(idlNode);

			// An idlNode that is not a parameter of this structure makes the new parameter go to
			// the end.
			if (index >= 0)
			{
				this.params.add(index, newParameter);
			} else
			{
				this.params.add(newParameter);
			}
		} else
		{
			this.params.add(newParameter);
		}

		newParameter.setParent(this);
		newParameter.setContainerNode(this);
	}

	protected boolean removeChild(IDLNode node)
	{
		node.setParent(null);
		return params.remove(node);
	}

	/*
	calculates the needed length for the parameter list including all sub
    Calculates from the inside, and should be called from the higher level
	*/
	protected int calculateLength(Vector<RPCParam> parameters) {

        int length = 0;
		int size = parameters.size();
		RPCParam p;
		for (int i = 0; i < size; i++)
		{
			p = parameters.elementAt(i);
            int len = p.skipLen;

			if (p.getType() == 'B')
            {
                int base64Len = p.base64Len;
                if(base64Len > len)
                {
                   len = base64Len;
                }
            }
            else if (p.isStructure())
            {
               len = calculateLength(p); //This is counting for a substructure
            }

            length += len;
		}

		return length;
	}

    private int calculateLength(RPCParam p)
		{
			int length = 0;
			if(p!=null)
			{
				IDLNode parent = this.getParent();
				// Without an IDLLibrary parent the referenced structure cannot be found and the
				// reference counts as length 0.
				if(parent instanceof IDLLibrary)
				{
				        IDLLibrary lib = (IDLLibrary)parent;
				        RPCStructure structure = lib.getStructureByIdlName(p.getTypeName());
				        if(structure != null)
						length = structure.calculateLength(structure.getParams());
				}

			}
			return length;
		}

 	/**
 	 * Names are compared without case; the alias name is not considered.
 	 */
 	public boolean isEqual(Object obj) {


        if(obj != null && obj instanceof  RPCStructure ) {
            RPCStructure s = (RPCStructure)obj;
            //first check the things of the structure only
            //idlAlias is not considered
			if(
					s.getIdlName().equalsIgnoreCase(this.getIdlName()) && //name
					s.fOldFieldName == this.fOldFieldName &&
                            s.numParams == this.numParams &&
                                s.fContainStructures == this.fContainStructures &&
                                            s.fOldFieldName == this.fOldFieldName
                                                            )
                //Now go through the field structure
				{
					RPCParam p,t;
					Enumeration en=s.params.elements();
					// Fields are compared pairwise by position; pairs whose names differ are
					// treated as different.
					for(Enumeration enump=this.params.elements();enump.hasMoreElements();)
					{
						p = (RPCParam)enump.nextElement();
						String name = p.getIdlName();
						t = (RPCParam)en.nextElement();
						if(!name.equalsIgnoreCase(t.getIdlName()) || !p.isEqual(t,false))
                            return false;

					}
					return true;
			    }
                else
				{
					return false;
			    }
        }
	    return false;
    }
}
