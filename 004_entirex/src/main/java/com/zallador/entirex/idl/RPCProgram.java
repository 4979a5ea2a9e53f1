/*
 * Models one callable program of an IDL library and the tree of parameters it owns. Parameters are
 * added through addParameter, and complete() must then run before the format string, parameter
 * count or byte lengths mean anything. complete() expands structure parameters from the owning
 * library's structure definitions and completes every parameter recursively. It then marks a
 * trailing result parameter, builds progFormat and numParams, rejects duplicate names and too deep
 * nesting, and sums lengths per direction into lenI, lenM and lenO. Protocol requirements found on
 * the way go into the shared wpInfo.
 */
package com.zallador.entirex.idl;

import com.zallador.entirex.idl.svm.SVMParser;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * RPC program in a library.
 **/

@SuppressWarnings("rawtypes")
public class RPCProgram extends IDLNode {
    //This instance variable is used to keep the IDLLibrary associated 
    //with the current RPCProgram instance.
    IDLLibrary libContainer = null;

    /**
     * The parent is cast to IDLLibrary only after super.setParent has run, so a parent of another
     * type is stored by the superclass before the ClassCastException is thrown.
     */
    public void setParent(IDLNode parent) {
        super.setParent(parent);
        libContainer = (IDLLibrary) parent;
    }

    public RPCProgram(String name, String alias) {
        this(null, name, alias);
    }

    /**
     * methodName is derived here from the alias. params stays null until the first addParameter.
     */
    public RPCProgram(IDLNode parent, String name, String alias) {
        super(parent, name, alias);
        updateMethodName();

        vListOfStructureNames = new Vector();
    }

    /**
     * A non-empty alias becomes the method name as given; otherwise Convert.javaName builds one
     * from this node. The result is not refreshed when the alias changes later, so call this again
     * after such a change.
     */
    public void updateMethodName() {
        if (getIdlAliasName() != null && getIdlAliasName().length() != 0) {
            methodName = getIdlAliasName();
        } else {
            methodName = Convert.javaName(this, false);
        }
    }

    public Vector<String> getListOfStructureNames() {
        return vListOfStructureNames;
    }

    @Deprecated
    public String getProgramName() { return getIdlName(); }
    public String getMethodName() { return methodName; }
    public boolean getHasResult() { return hasResult; }

    /**
     * Computed values are copied as they stand, but wpInfo is assigned by reference, so protocol
     * changes on the copy also show on the original. The parameters are deep-copied one by one.
     */
    public IDLNode deepCopy() {
        RPCProgram p = new RPCProgram(getParent(), getIdlName(), getIdlAliasName());

        p.lenI = lenI;
        p.lenM = lenM;
        p.lenO = lenO;
        p.maxDims = maxDims;
        p.numParams = numParams;

        p.progFormat = progFormat;

        p.wpInfo = wpInfo;

        p.setCharEndPos(this.getCharEndPos());
        p.setCharStartPos(this.getCharStartPos());
        p.setCommentLines(this.getCommentLines());
        p.setIdlName(this.getIdlName());
        p.setInlineComment(this.getInlineComment());
        p.fOldFieldName = this.fOldFieldName;
        p.setRequiredProtocol(this.getRequiredProtocol());
        p.libContainer = this.libContainer;
        p.setLineNumber(this.getLineNumber());

        if (this.params != null) {
            int size = this.params.size();
            for (int i = 0; i < size; i++) {
                RPCParam oldParam = this.getParams().elementAt(i);
                RPCParam newParam = (RPCParam) oldParam.deepCopy();
                p.addParameter(newParam);
            }
                          
            // Runs once all copied parameters have been added, so it sees the complete new list.
            IDLUtilities.correctParentDependencies(p, null, p.getParams());
        }
        
        return p;
    }

    /**
     * Returns the shared empty array when there are no parameters; otherwise the parameters in
     * list order.
     */
    public IDLNode[] getChildren() {
        if (params == null) {
            return NO_CHILDREN;
        }

        IDLNode[] children = new IDLNode[params.size()];
        return params.toArray(children);
    }

    public boolean hasSvm() {
        return hasSvm;
    }

    public boolean hasChildren() {
        return (params != null && !params.isEmpty());
    }

    public Vector<RPCParam> getParams() {
        return params;
    }

    public void setParams(Vector<RPCParam> p) {
        params = p;
    }

    public String getFormatString() {
        return progFormat.toString();
    }

    public static final int WITHOUT_KEY = 0;
    public static final int COMPLETE = 1;

    /**
     * A null or empty SVM line yields null for any iParm, so an unknown iParm is only rejected
     * when a line is present. WITHOUT_KEY parses the line anew on every call; COMPLETE returns it
     * unchanged.
     */
    public String getSvmMapping(int iParm) {
       if (sSvmLine==null || sSvmLine.equals("")) {
          return null;
       } else {
          if (iParm == WITHOUT_KEY) {
              SVMParser svm = new SVMParser(sSvmLine);
              
              return svm.getMapping(WITHOUT_KEY);
          } else if (iParm == COMPLETE) {
              return sSvmLine;
          }

          throw new IllegalArgumentException("Use WITHOUT_KEY or COMPLETE");
        }
    }
    
    /**
     * hasSvm turns true on any non-null value and is not reset when null is passed later.
     */
    public void setSvmMapping(String s) {
        if (s != null) {
            hasSvm = true;
        }
        sSvmLine = s;
    }
    
    /**
     * Null and the empty string both come back as null; the area getters below follow the same
     * rule.
     */
    public String getSvmMetaDataString()
    {
      if ((sSvmMetaData==null) || (sSvmMetaData.equals("")))
      {
        return(null);
      }
      
      else
      {
        return(sSvmMetaData);
      }
    }
    
    public void setSvmMetaDataString(String s)
    {
        if (s != null) {
            hasSvm = true;
        }
        sSvmMetaData = s;
    }

    public String getSvmFormatAreaString()
    {
      if ((sSvmFormatArea==null) || (sSvmFormatArea.equals("")))
      {
        return(null);
      }

      else
      {
        return(sSvmFormatArea);
      }
    }

    /**
     * Unlike the metadata and mapping setters, the area setters leave hasSvm untouched.
     */
    public void setSvmFormatAreaString(String s)
    {
      sSvmFormatArea = s;
    }    

    public String getSvmValueAreaString()
    {
      if ((sSvmValueArea==null) || (sSvmValueArea.equals("")))
      {
        return(null);
      }

      else
      {
        return(sSvmValueArea);
      }
    }

    public void setSvmValueAreaString(String s)
    {
      sSvmValueArea = s;
    }

    public String getSvmStringAreaString()
    {
      if ((sSvmStringArea==null) || (sSvmStringArea.equals("")))
      {
        return(null);
      }

      else
      {
        return(sSvmStringArea);
      }
    }

    public void setSvmStringAreaString(String s)
    {
      sSvmStringArea = s;
    }

    public int getNumberOfParameters() {
        return numParams;
    }

    public int getCountOfMaxDimension() {
        return maxDims;
    }

    public void setOldFieldName(boolean b) {
        fOldFieldName = b;
    }

    public boolean getOldFieldName() {
        return fOldFieldName;
    }

    /**
     * String form of hasGroupFlag.
     */
    public String hasGroup() {
        return wpInfo.hasGroup() ? "true" : "false";
    }

    public boolean hasGroupFlag() {
        return wpInfo.hasGroup();
    }

    public boolean hasKanjiFlag() {
        return wpInfo.hasKanji();
    }

    public void hasKanjiFlag(boolean bk) {
        wpInfo.hasKanji(true);
    }

    public void hasGroup(boolean b) {
        wpInfo.hasGroup(b);
    }

    public boolean hasGroupWithIndex() {
        return wpInfo.hasGroupWithIndex();
    }

    public void hasGroupWithIndex(boolean b) {
        wpInfo.hasGroupWithIndex(b);
    }

    public boolean hasVariableOutParameter() {
        return wpInfo.hasVariableOutParameter();
    }

    /**
     * Returns the larger of 2030 and the value given to setSvmProtocolVersion. For example, a
     * stored 2010 gives 2030 and a stored 2050 gives 2050.
     */
    public int getSvmRequiredProtocol() {
        int rpcVersion;

        rpcVersion = 2030;

        if (rpcVersion < iSvmRequiredProtocol) {
            rpcVersion = iSvmRequiredProtocol;
        }

        return (rpcVersion);
    }

    public void setSvmProtocolVersion(int rpcVersion) {
        iSvmRequiredProtocol = rpcVersion;
    }

    public int getRequiredProtocol() {
        return wpInfo.getRequiredProtocol();
    }

    public void setRequiredProtocol(int rp) {
        wpInfo.setRequiredProtocol(rp);
    }

    public void hasVariableOutParameter(boolean b) {
        wpInfo.hasVariableOutParameter(b);
    }

    public void incRequiredProtocol(int requiredProtocolVersion) {
        wpInfo.incRequiredProtocol(requiredProtocolVersion);
    }

    public int getInParameterLength() {
        return lenI;
    }

    public int getInOutParameterLength() {
        return lenM;
    }

    public int getOutParameterLength() {
        return lenO;
    }

    /**
     * Same as complete(lib, false), which adds no choice alternatives.
     */
    public void complete(IDLLibrary lib) throws ParserException {
        complete(lib, false);
    }

    public void complete(IDLLibrary lib, boolean addChoiceAlternatives) throws ParserException {
        
        // libContainer must be set before resolveStructureParameter, which looks up structure
        // definitions in it.
        libContainer = lib;
        
        // These are reset so that a second complete does not add to the earlier counts. lenI, lenM
        // and lenO are reset in calculateLength.
        iArrayLevel = 0;
        numParams = 0;

        if (params == null || params.isEmpty()) {
            throw new ParserException(ParserException.E_PROGRAM_EMPTY, new String[] { getIdlName() }, null, null, getLineNumber());
        }
        
        // Structure parameters are expanded into their fields first.
        resolveStructureParameter(params);
        
        // Completes each parameter of the program.
        completeParameter(params, null, this, addChoiceAlternatives);
        
        // A last parameter named function_result (in any case) with direction 'O' is flagged as
        // the program's result.
        last = params.lastElement();

        if (last.javaName.equalsIgnoreCase("function_result") && last.getDirection() == 'O') {
           last.result = true;
           hasResult = true;
        }

        // generateFormat only appends, so a fresh builder keeps an earlier run's text out.
        progFormat = new StringBuilder();
        generateFormat(params, 1);
        // Duplicate names are checked per nesting level, after the format has been built.
        checkNames(params);

        if (iMaximumLevel > MAX_IDL_LEVEL) {
            throw new ParserException(ParserException.E_MAXIMUM_LEVEL_99, getLineNumber());
        }

        // An array nesting deeper than 3 dimensions, and a level deeper than 9 below, each raise
        // the requirement recorded in wpInfo.
        if (getArrayLevel() > 3) {
            incRequiredProtocol(2000);
        }

        if (iMaximumLevel > MAX_9_LEVEL) {
            incRequiredProtocol(2020);
        }

        // Must run before calculateLength, because it writes the skipLen of every group that
        // calculateLength then reads.
        calculateGroupLengths(params);
        calculateLength(params);
    }

    /**
     * Walks the tree depth-first. Nested parameters get the enclosing group as parent, while
     * top-level ones keep the parent they already have. Groups with option S or S= add protocol
     * 2000 and recurse only when they have fields. Plain groups always recurse. Leaves add 1140
     * when of variable size, 2020 for type 'U', and 2000 when unsigned or an unbounded array.
     */
    private void completeParameter(Vector<RPCParam> vp, RPCParam parent,
                                   RPCProgram prog,
                                   boolean addChoiceAlternatives)
        throws ParserException {
        
        Enumeration<RPCParam> pEnum = vp.elements();

        while (pEnum.hasMoreElements()) {
            RPCParam p = pEnum.nextElement();

            if (parent != null) {
                p.setParent(parent);
            }

            if (p.isOptionSet("U") && !hasUnboundedArray) {
                hasUnboundedArray = true;
            }

            if (p.getType() == 'G') { // Group
                if (!p.isOptionSet("S") && !p.isOptionSet("S=")) {
                    p.complete(this, parent, this.getOldFieldName(), addChoiceAlternatives);
                    completeParameter(p.fields, p, prog, addChoiceAlternatives);
                } else {
                    prog.incRequiredProtocol(2000);
                    p.complete(this, parent, this.getOldFieldName(), addChoiceAlternatives);
                    if (p.fields != null && p.fields.size() > 0) {
                        completeParameter(p.fields, p, prog, addChoiceAlternatives);
                    }
                }
            } else {
                p.complete(this, parent, this.getOldFieldName(), addChoiceAlternatives);
                if (p.isVariableSize()) {
                    prog.incRequiredProtocol(1140);
                }

                if (p.getType() == 'U') {
                    prog.incRequiredProtocol(2020);
                }

                if (p.isUnsigned() || p.isUnboundedArray()) {
                    prog.incRequiredProtocol(2000);
                }
            }

            // Tracks the deepest level seen; complete checks it against MAX_IDL_LEVEL and
            // MAX_9_LEVEL.
            updateIMaximumLevel(p.getLevel());

            if (p.hasMixedArrays()) {
                throw new ParserException(ParserException.E_FOUND_MIXED_ARRAYS, p.getLineNumber());
            }
        }             
    }

    /**
     * Returns the byte size of the given list. A group's elen is the sum of its fields, and its
     * skipLen is elen times each dimension. For example, fields of 4 and 6 with dimensions 3 and 2
     * give elen 10 and skipLen 60. A leaf counts its skipLen, or for type 'B' its base64Len when
     * that is larger.
     */
    private int calculateGroupLengths(Vector<RPCParam> parameters) {
        int len = parameters.size();

        int groupSkipLens = 0;

        for (int i = 0; i < len; i++) {
            RPCParam p = parameters.elementAt(i);

            if (p.getType() == 'G') {
                // Calculate (= sum) lengths of subfields.  
                int sos = calculateGroupLengths(p.fields);
                p.elen = sos; // Element length
                for (int j = 1; j <= p.getNumberOfDimensions(); j++) {
                    sos *= p.getDim(j);
                }
                p.skipLen = sos;

                groupSkipLens += p.skipLen;
            } else {
                // Non-group parameter.  
                int length = p.skipLen;
                if (p.getType() == 'B') {
                    int base64Len = p.base64Len;

                    if (base64Len > length) {
                        length = base64Len;
                    }
                }
                groupSkipLens += length;
            }
        }

        return groupSkipLens;
    }

    /**
     * Sums only the top-level parameters, each by its direction; groups contribute the skipLen
     * already set by calculateGroupLengths. For example, an 'I' leaf of 10, an 'M' group of 60 and
     * an 'O' leaf of 4 give lenI 10, lenM 60 and lenO 4. Any other direction is left out.
     */
    private void calculateLength(Vector<RPCParam> parameters) {
        lenI = 0;
        lenM = 0;
        lenO = 0;

        int len = parameters.size();

        for (int i = 0; i < len; i++) {
            RPCParam p = parameters.elementAt(i);

            int length = p.skipLen;

            if (p.getType() == 'B') {
                int base64Len = p.base64Len;

                if (base64Len > length) {
                    length = base64Len;
                }
            } else if (p.isStructure()) {
                length = calculateLength(p);
            }

            switch (p.getDirection()) {
                case 'I':
                    lenI += length;
                    break;
                case 'M':
                    lenM += length;
                    break;
                case 'O':
                    lenO += length;
                    break;
                default:
                    // Do nothing (ignore parameter).  
                    break;
            }
        }
    }
    
    /**
     * Returns 0 when p is null, when the parent is not an IDLLibrary or when no structure matches
     * the type name.
     */
    private int calculateLength(RPCParam p) { 
        int length = 0;
        if (p != null) {
            IDLNode parent = this.getParent();
            if (parent instanceof IDLLibrary) {
                IDLLibrary lib = (IDLLibrary) parent;
                RPCStructure structure = lib.getStructureByIdlName(p.getTypeName());
                if (structure != null) {
                    length = structure.calculateLength(structure.getParams());
                }
            }
        }
        return length;
    }

    /**
     * The dimension count is taken from the highest non-zero dimension. oldArrayLevel adds up the
     * dimensions along the current path and is reduced again on the way out, so iArrayLevel ends
     * as the deepest total. For example, a 1-dimensional group holding a 2-dimensional field gives
     * a path total of 3.
     */
    private void resolveStructureParameter(Vector parameters) {
        int dimensions;
        Enumeration pEnum = parameters.elements();

        while (pEnum.hasMoreElements()) {
            RPCParam rpcp = (RPCParam) pEnum.nextElement();

            if (rpcp.dim3 > 0) {
                dimensions = 3;
            } else if (rpcp.dim2 > 0) {
                dimensions = 2;
            } else if (rpcp.dim1 > 0) {
                dimensions = 1;
            } else {
                dimensions = 0;
            }

            oldArrayLevel += dimensions;

            if (rpcp.isOptionSet("U") && !hasUnboundedArray) {
                hasUnboundedArray = true;
            }

            //  handle all structures
            if (rpcp.getType() == 'G') {
                if (rpcp.isOptionSet("S") || rpcp.isOptionSet("S=")) {
                    wpInfo.incRequiredProtocol(2000);

                    IDLRoot idlRoot = IDLUtilities.getIdlRoot(this);
                    // Expand the structure unless the root is completed for SVM.
                    if (idlRoot == null || ! idlRoot.isCompleteForSVM() ) {
                        RPCStructure rpcs = libContainer.getStructureByIdlName(rpcp.getTypeName());
                        
                        rpcp.fields = new java.util.Vector();
                        if (rpcs.getParams() != null) {
                            for (int i = 0; i < rpcs.getParams().size(); i++) {
                                RPCParam rpcold = rpcs.getParams().elementAt(i);
                                RPCParam rpcnew = new RPCParam(rpcold);
                                rpcp.fields.addElement(rpcnew);
                            }
                            cloneStructure(rpcs.getParams(), rpcp, rpcp.getDirection(), rpcp.getLevel() + 1);
                        }
                    }
                }

                // Recursing into the freshly expanded fields lets structures nested inside
                // structures expand too.
                resolveStructureParameter(rpcp.fields);
            }

            // The running total is recorded before this parameter's own dimensions are taken off
            // again.
            incArrayLevel(oldArrayLevel);
            oldArrayLevel -= dimensions;
        }
    }

    /**
     * Replaces target.fields with copies of source made by the RPCParam copy constructor. Each
     * copy takes the structure parameter's direction, the given level and this program as
     * container, and is completed. Nested fields are cloned one level deeper. The two enumerations
     * advance in lockstep, which holds because the copies are built from the same source list in
     * the same order.
     */
    private void cloneStructure(Vector source, RPCParam target, char dir, int level) {
        target.fields = new Vector();

        for (int i = 0; i < source.size(); i++) {
            RPCParam rpcold = (RPCParam) source.elementAt(i);
            RPCParam rpcnew = new RPCParam(rpcold);
            target.fields.addElement(rpcnew);
        }

        Enumeration enumSource = source.elements();
        Enumeration enumTarget = target.fields.elements();

        while (enumSource.hasMoreElements()) {
            RPCParam ps = (RPCParam) enumSource.nextElement();
            RPCParam pt = (RPCParam) enumTarget.nextElement();
            pt.setDirection(dir);
            pt.setLevel(level);
            pt.setContainerNode(this);
            pt.complete(this, target, fOldFieldName);

            if (ps.fields != null) {
                pt.fields = new Vector();
                for (int i = 0; i < ps.fields.size(); i++) {
                    RPCParam rpcold = ps.fields.elementAt(i);
                    RPCParam rpcnew = new RPCParam(rpcold);
                    pt.fields.addElement(rpcnew);
                }
                cloneStructure(ps.fields, pt, dir, level + 1);
            }
        }
    }

    /**
     * Groups and structures emit a start tag, their fields, then an end tag and count 2 towards
     * numParams; each leaf counts 1. A group with two leaf fields therefore adds 4.
     */
    private void generateFormat(Vector parameters, int level) {
        int len = parameters.size();

        for (int i = 0; i < len; i++) {
            RPCParam p = (RPCParam) parameters.elementAt(i);

            if (p.getType() == 'G') {
                if (p.isStructure()) {
                    // structure parameter
                    // The end tag is the start tag without the index part, closed with ",0".
                    String structureStartTag = p.getFormatString();
                    // The start tag must contain a comma, or substring(0, -1) throws.
                    int pos = structureStartTag.indexOf(',');
                    String structureEndTag = structureStartTag.substring(0, pos);

                    // The end tag drops the first parenthesized part, keeps the text before the
                    // first comma and appends ",0". For example, "abc(def)gh,ij" becomes
                    // "abcgh,0", and "abc,ij" becomes "abc,0".
                    if (structureStartTag.indexOf('(') != -1) {
                        structureEndTag = structureStartTag.substring(0, structureStartTag.indexOf('('))
                        + structureStartTag.substring(structureStartTag.indexOf(')') + 1);
                        pos = structureEndTag.indexOf(',');
                        structureEndTag = structureEndTag.substring(0, pos);
                    }

                    structureEndTag += ",0";

                    progFormat.append(structureStartTag);
                    generateFormat(p.fields, level + 1);
                    progFormat.append(structureEndTag);
                    numParams += 2;
                } else {
                    // Group parameter.  
                    // The end tag is derived from the begin tag.

                    String groupStartTag = p.getFormatString();
                    int pos = groupStartTag.indexOf(',');
                    String groupEndTag = groupStartTag.substring(0, pos);

                    if (groupStartTag.indexOf('(') != -1) {
                        groupEndTag = groupStartTag.substring(0, groupStartTag.indexOf('(')) + groupStartTag.substring(groupStartTag.indexOf(')') + 1);
                        pos = groupEndTag.indexOf(',');
                        groupEndTag = groupEndTag.substring(0, pos);
                    }

                    groupEndTag += ",0";

                    progFormat.append(groupStartTag);
                    generateFormat(p.fields, level + 1);
                    progFormat.append(groupEndTag);
                    numParams += 2;
                }
            } else {
                // normal parameter  

                numParams++;
                progFormat.append(p.getFormatString());
            }
        }
    }
    private static final String ID_ALIAS_NAME = "AliasName";
    private static final IDLNodeDescriptor[] PRIVATE_DESCRIPTOR = {new IDLNodeDescriptor(ID_ALIAS_NAME, "Alias name:")};
    /**
     * Holds the alias descriptor first, followed by the inherited DESCRIPTOR entries; the static
     * block fills it in that order.
     */
    private static final IDLNodeDescriptor[] PRG_DESCRIPTOR = new IDLNodeDescriptor[PRIVATE_DESCRIPTOR.length + DESCRIPTOR.length];

    static {
        System.arraycopy(PRIVATE_DESCRIPTOR, 0, PRG_DESCRIPTOR, 0, PRIVATE_DESCRIPTOR.length);
        System.arraycopy(DESCRIPTOR, 0, PRG_DESCRIPTOR, PRIVATE_DESCRIPTOR.length, DESCRIPTOR.length);
    }
    /**
     * Checked in complete against iMaximumLevel: above 99 is an error, above 9 raises the required
     * protocol.
     */
    private static final int MAX_IDL_LEVEL = 99;
    private static final int MAX_9_LEVEL = 9;

    public boolean containsStructure() {
        return containsStructure;
    }

    public void containsStructure(boolean b) {
        containsStructure = b;
    }

    /**
     * Keeps the largest value passed.
     */
    public void updateMaxDim(int d) {
        if (maxDims < d) {
            maxDims = d;
        }
    }

    public void updateIMaximumLevel(int i) {
        if (iMaximumLevel < i) {
            iMaximumLevel = i;
        }
    }

    /**
     * Creates the list on first use, appends the parameter and makes this program both its parent
     * and its container.
     */
    public void addParameter(RPCParam newParameter) {
        if (params == null) {
            params = new Vector();
        }

        params.addElement(newParameter);
        newParameter.setParent(this);
        newParameter.setContainerNode(this);
    }

    /**
     * Inserts newParameter before idlNode when idlNode is in the list; otherwise appends it.
     */
    public void addParameter(RPCParam newParameter, IDLNode idlNode) {
        if (params == null) {
            params = new Vector();
        }

        if (idlNode != null) {
            int index = params.indexOf(idlNode);
            if (index >= 0) {
                params.add(index, newParameter);
            } else {
                params.add(newParameter);
            }
        } else {
            params.add(newParameter);
        }

        newParameter.setParent(this);
        newParameter.setContainerNode(this);
    }

    /**
     * Removes only the first parameter whose name matches exactly, and reports whether one was
     * found.
     */
    public boolean removeParameter(String idlName) {
        boolean result = false;

        if (params != null && idlName != null) {
            for (int i = 0; i < params.size(); i++) {
                RPCParam par = params.elementAt(i);
                if (idlName.equals(par.getIdlName())) {
                    params.removeElementAt(i);
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public void addStructureName(String name) {
        vListOfStructureNames.addElement(name);
    }

    /**
     * Compares every pair within one list and then recurses into each non-empty field list. The
     * same name at different levels is allowed. The error names both parameters and their lines
     * and points at the later one.
     */
    private void checkNames(Vector v)
        throws ParserException {
        if (v != null) {

            for (int i = 0; i < v.size() - 1; i++) {
                for (int j = i + 1; j < v.size(); j++) {
                    if (((RPCParam) v.elementAt(i)).getIdlName().equals(((RPCParam) v.elementAt(j)).getIdlName())) {
                        throw new ParserException(ParserException.E_PARAMETER_CONFLICT,
                                                  new String[] {
                                                      ((RPCParam) v.elementAt(i)).getIdlName(),
                                                      ((RPCParam) v.elementAt(i)).getLineNumber() + "",
                                                      ((RPCParam) v.elementAt(j)).getIdlName(),
                                                      ((RPCParam) v.elementAt(j)).getLineNumber() + ""
                                                  },
                                                  null, null,
                                                  ((RPCParam) v.elementAt(j)).getLineNumber());
                    }
                }
            }

            for (int i = 0; i < v.size(); i++) {
                if (((RPCParam) v.elementAt(i)).fields != null && ((RPCParam) v.elementAt(i)).fields.size() != 0) {
                    checkNames(((RPCParam) v.elementAt(i)).fields);
                }
            }
        }
    }

    /**
     * Only meaningful after complete has resolved the structure parameters.
     */
    public int getArrayLevel() {
        return iArrayLevel;
    }

    private void incArrayLevel(int i) {
        if (i > iArrayLevel) {
            iArrayLevel = i;
        }
    }

    public void setDirection(char d) {
        setDirection(getParams(), d);
    }

    /**
     * Applies the direction to every parameter and, through getParams, to all of their nested
     * parameters.
     */
    private void setDirection(Vector<RPCParam> parameters, char d) {
        if (parameters != null) {
            for (int i = 0; i < parameters.size(); i++) {
                RPCParam parameter = parameters.elementAt(i);

                parameter.setDirection(d);
                setDirection(parameter.getParams(), d);
            }
        }
    }

    public String trace() {
        StringBuilder sb = new StringBuilder();

        sb.append(super.trace());

        sb.append("[");
        if (getParams() != null && getParams().size() > 0) {
            sb.append(",params=" + getParams());
        }
        sb.append("]");

        return sb.toString();
    }

    public IDLNodeDescriptor[] getPropertyDescriptors() {
        return PRG_DESCRIPTOR;
    }

    /**
     * The alias is stored here, and the pair is then still passed to the superclass.
     */
    public void setPropertyValue(Object name, Object value) {
        if (name instanceof String && value instanceof String) {
            String sName = (String) name;
            String sValue = (String) value;

            if (sName.equals(ID_ALIAS_NAME)) {
                setIdlAliasName(sValue);
            }
        }

        // call the superclass
        super.setPropertyValue(name, value);
    }

    /**
     * The superclass value wins; the alias is only consulted when the superclass returns null.
     */
    public Object getPropertyValue(Object name) {
        Object o = super.getPropertyValue(name);

        if (o != null) {
            return o;
        }

        if (name.equals(ID_ALIAS_NAME)) {
            return getIdlAliasName();
        }
        return null;
    }

    /**
     * The parent link is cleared only when the node was actually in the list.
     */
    protected boolean removeChild(IDLNode node) {
        if (params.remove(node)) {
            node.setParent(null);
            return true;
        }

        return false;
    }

    /**
     * With an alias set, the label reads "alias (name)"; otherwise just the IDL name.
     */
    public String getLabel() {
        if ((getIdlAliasName()) != null && getIdlAliasName().length() != 0) {
            return getIdlAliasName() + " (" + getIdlName() + ")";
        } else {
            return getIdlName();
        }
    }

    public void removeIms(Vector<RPCParam> params2) {
        if (params2 != null) {
            for (int i = 0; i < params2.size(); i++) {
                RPCParam param = params2.elementAt(i);

                if (param.isIms()) {
                    // Stepping i back makes the element that moved into slot i get checked on the
                    // next pass.
                    params2.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Flattens the tree in pre-order: each top-level parameter is followed by the parameters that
     * its getAllParameters returns.
     */
    public RPCParam[] getAllParameters(boolean resolved) {
        Vector<RPCParam> parameters = new Vector<RPCParam>();

        Iterator<RPCParam> iterator = params.iterator();
        while (iterator.hasNext()) {
            RPCParam p = iterator.next();

            parameters.add(p);

            RPCParam[] pParams = p.getAllParameters(resolved);
            parameters.addAll(Arrays.asList(pParams));
        }

        return parameters.toArray(new RPCParam[0]);
    }

    public RPCParam[] getParameters() {
        if (params == null) {
            return new RPCParam[0];
        }

        return params.toArray(new RPCParam[0]);
    }

    /**
     * A missing alias falls back to the IDL name. Names and aliases compare ignoring case, and
     * then both format strings must be non-empty and equal ignoring case. Two programs that have
     * not been completed therefore never compare equal.
     */
    public boolean isEqual(Object obj) {

        if (obj == null || !(obj instanceof RPCProgram)) {
            return false;
        }

        RPCProgram p = (RPCProgram) obj;

        String pAlias = null;
        pAlias = p.getIdlAliasName();
        pAlias = ((pAlias != null) ? pAlias : p.getIdlName());

        String alias = null;
        alias = this.getIdlAliasName();
        alias = ((alias != null) ? alias : this.getIdlName());

        if (!p.getIdlName().equalsIgnoreCase(this.getIdlName()) ||
            !pAlias.equalsIgnoreCase(alias)) {
            return false;
        }

        if (p.progFormat.length() > 0 &&
            this.progFormat.length() > 0) {
            return p.progFormat.toString().equalsIgnoreCase(
                this.progFormat.toString());
        }

        return false;
    }
    
    /**
     * Set by complete to the final top-level parameter.
     */
    public RPCParam last;


    Vector<RPCParam> params;
    private Vector<String> vListOfStructureNames;
    String methodName = null;
    private boolean fOldFieldName = false;
    public boolean hasResult = false;
    private boolean containsStructure = false;
    public boolean hasUnboundedArray = false;
    /**
     * Leaves count 1 and groups or structures count 2 (start and end tag).
     */
    private int numParams = 0;
    private int lenI = 0;
    private int lenM = 0;
    private int lenO = 0;
    /**
     * Starts at 1 and only grows, through updateIMaximumLevel.
     */
    private int iMaximumLevel = 1;
    private int maxDims = 0;
    private int iArrayLevel = 0;
    /**
     * Running dimension total along the current path during resolveStructureParameter.
     */
    private int oldArrayLevel = 0;
    private WrapperProtocolInfo wpInfo = new WrapperProtocolInfo();
    /**
     * Format text built by generateFormat and returned by getFormatString.
     */
    StringBuilder progFormat = new StringBuilder();
    private String sSvmMetaData = null;
    private String sSvmFormatArea = null;
    private String sSvmValueArea = null;
    private String sSvmStringArea = null;
    private String sSvmLine = null;
    private int iSvmRequiredProtocol = 0;
    private boolean hasSvm = false;
}
