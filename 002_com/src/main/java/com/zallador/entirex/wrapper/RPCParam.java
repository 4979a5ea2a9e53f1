package com.zallador.entirex.wrapper;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Storage class for one parameter of an RPC program or structure.
 * The parser fills the IDL attributes (name, type, lengths, dimensions,
 * direction, options); <code>complete</code> derives the Java names and
 * types, the lengths and the format string the generators use.
 *
 * @see RPCProgram
 * @see RPCStructure
 * */

public class RPCParam
{
    private static final int AV_SCALAR_ESTIMATE = 128;
    private static final int AV_ARRAY_ESTIMATE  = 32;
    private static final int BV_SCALAR_ESTIMATE = 1000;
    private static final int BV_ARRAY_ESTIMATE  = 128;
    private static final int V_ARRAY_ESTIMATE   = 10;

    private char type = 'G';
    private char direction = ' ';
    private String typeName = null;          // name of a referenced structure
    private Vector options = new Vector();   // V variable size, S structure, A aligned,
                                             // U unbounded array, P unsigned
    private StringBuffer fbString = new StringBuffer();
    private int startDim = 0;                // number of dimensions of all parents

    public String idlName, name;
    public RPCParam parent = null;
    public Vector fields = null;
    public int level = 0;
    public int len1 = 0, len2 = 0;
    public int dim1 = 0, dim2 = 0, dim3 = 0;
    public boolean dim1_v = false, dim2_v = false, dim3_v = false;
    public int numDims = 0;
    public int dim1all = 0, dim2all = 0, dim3all = 0;
    public int elen = 0, skipLen = 0;
    public boolean result = false;
    public String javaType, javaBaseType, fieldName, setgetName, accessName, subClassName;

    public RPCParam()
    {
    }

    public char getType()
    {
        return type;
    }

    public void setType(char t)
    {
        type = t;
    }

    public char getDirection()
    {
        return direction;
    }

    public void setDirection(char d)
    {
        direction = d;
    }

    public void setTypeName(String s)
    {
        typeName = s;
    }

    public String getIdlName()
    {
        return idlName;
    }

    public void addOption(String option)
    {
        if (!options.contains(option))
            options.addElement(option);
    }

    public void addOptions(Vector o)
    {
        for (Enumeration e = o.elements(); e.hasMoreElements(); )
            addOption((String) e.nextElement());
    }

/**
 * @param optionName A single letter must match exactly, a longer name also as prefix
 *                   (e.g. "S=" matches "S=3,ABC").
 * @return <b>true</b> if the option is set.
 * */

    public boolean isOptionSet(String optionName)
    {
        for (Enumeration e = options.elements(); e.hasMoreElements(); )
        {
            String str = (String) e.nextElement();
            if (str.equals(optionName) || (optionName.length() > 1 && str.startsWith(optionName)))
                return true;
        }
        return false;
    }

    public boolean isUnsigned()
    {
        return isOptionSet("P");
    }

    public boolean isVariableSize()
    {
        return isOptionSet("V");
    }

    public int getNumberOfDimensions()
    {
        return numDims;
    }

/**
 * @param index 1 for the first dimension and so on.
 * @return The dimension, -1 if there is no such index.
 * */

    public int getDim(int index)
    {
        switch (index)
        {
            case 1: return dim1;
            case 2: return dim2;
            case 3: return dim3;
        }
        return -1;
    }

    public boolean isVDim(int index)
    {
        switch (index)
        {
            case 1: return dim1_v;
            case 2: return dim2_v;
            case 3: return dim3_v;
        }
        return false;
    }

    public String getFormatString()
    {
        return fbString.toString();
    }

/**
 * Converts an IDL name to a Java name: the name the RPC server looks the server stub up by
 * (lower case, a character that cannot stand in a Java name becomes '_', the first character
 * upper case for a class name). Example: "CALC-SQUARE" gives "calc_square", or "Calc_square"
 * with firstUpper.
 *
 * @param idl        The IDL name.
 * @param firstUpper <b>true</b> for a class name, <b>false</b> for a method or field name.
 * @see com.zallador.entirex.aci.RPCServer#javaName(String, boolean)
 * */

    public static String javaName(String idl, boolean firstUpper)
    {
        return com.zallador.entirex.aci.RPCServer.javaName(idl, firstUpper);
    }

/**
 * Derives the Java names and types, the dimensions seen from the program
 * (including those of the parent groups), the lengths and the format string.
 * The parent must have been completed before.
 *
 * @param program      The program the parameter belongs to.
 * @param oldFieldName <b>true</b> for the field names of former wrapper versions.
 * */

    public void complete(RPCProgram program, boolean oldFieldName)
    {
        int dims = complete(program.getMethodName(), oldFieldName);
        if (len1 == 0 && (type == 'A' || type == 'K' || type == 'B'))
            program.wpInfo.hasVariableOutParameter(true);
        program.updateMaxDim(dims);
        if (type == 'G')
        {
            program.hasGroup(true);
            if (numDims > 0)
                program.hasGroupWithIndex(true);
        }
    }

/**
 * The part of <code>complete</code> that needs only the program's method name, so the
 * parameter of the CORBA gateway's parser (corba.rpc) shares it.
 *
 * @return The number of dimensions as seen from the program.
 * */

    protected int complete(String methodName, boolean oldFieldName)
    {
        name = idlName;
        if (dim3 > 0 || dim3_v)
            numDims = 3;
        else if (dim2 > 0 || dim2_v)
            numDims = 2;
        else if (dim1 > 0 || dim1_v)
            numDims = 1;
        else
            numDims = 0;

        switch (type)
        {
            case 'A': case 'K':
                elen = len1;
                if (len1 == 0)
                    elen = (numDims == 0) ? AV_SCALAR_ESTIMATE : AV_ARRAY_ESTIMATE;
                break;
            case 'B':
                elen = 2 * len1;
                if (len1 == 0)
                    elen = 2 * ((numDims == 0) ? BV_SCALAR_ESTIMATE : BV_ARRAY_ESTIMATE);
                break;
            case 'F': elen = (len1 == 4) ? 13 : 22; break;
            case 'I': elen = (len1 == 1) ? 4 : (len1 == 2) ? 6 : 11; break;
            case 'D': elen = 8; break;
            case 'T': elen = 15; break;
            case 'L': elen = 1; break;
            case 'N': case 'P': elen = len1 + 1 + ((len2 > 0) ? len2 : 0); break;
            default:  elen = 0;
        }

        // Dimensions as seen from the program: the parents' ones first, then the own ones.
        startDim = (parent == null) ? 0 : parent.startDim + parent.numDims;
        int[] all = new int[startDim + numDims];
        for (int i = 0; i < startDim && parent != null; i++)
            all[i] = (i == 0) ? parent.dim1all : (i == 1) ? parent.dim2all : parent.dim3all;
        for (int i = 0; i < numDims; i++)
            all[startDim + i] = getDim(i + 1);
        dim1all = (all.length > 0) ? all[0] : 0;
        dim2all = (all.length > 1) ? all[1] : 0;
        dim3all = (all.length > 2) ? all[2] : 0;

        // Variable dimensions without an upper bound count with an estimate.
        int pod = 1;
        for (int i = 1; i <= numDims; i++)
            pod *= (isVDim(i) && getDim(i) == 0) ? V_ARRAY_ESTIMATE : getDim(i);
        skipLen = (type == 'G') ? 0 : elen * pod;

        // Java names
        String sJavaName = javaName(idlName, true);
        String prefix = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        if (type == 'G')
            subClassName = (parent == null) ? prefix + sJavaName : parent.subClassName + sJavaName;

        if (parent != null || direction == 'I')
            fieldName = javaName(idlName, false);
        else if (oldFieldName)
            fieldName = "j_" + methodName.toUpperCase() + '_' + sJavaName.toLowerCase();
        else
            fieldName = methodName + sJavaName;

        if (parent == null && direction != 'I')
            setgetName = prefix + sJavaName;
        else
            setgetName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

        StringBuffer index = new StringBuffer();
        for (int i = 0; i < numDims; i++)
            index.append("[i").append(startDim + i).append(']');
        accessName = fieldName + index;
        if (parent != null)
            accessName = parent.accessName + '.' + accessName;

        switch (type)
        {
            case 'I': javaBaseType = (len1 == 1) ? "byte" : (len1 == 2) ? "short" : "int"; break;
            case 'A': case 'K': javaBaseType = "String"; break;
            case 'B': javaBaseType = "byte[]"; break;
            case 'F': javaBaseType = (len1 == 4) ? "float" : "double"; break;
            case 'D': case 'T': javaBaseType = "Date"; break;
            case 'L': javaBaseType = "boolean"; break;
            case 'N': case 'P': javaBaseType = "BigDecimal"; break;
            case 'G': javaBaseType = subClassName; break;
        }
        StringBuffer jt = new StringBuffer(javaBaseType);
        for (int i = 0; i < numDims; i++)
            jt.append("[]");
        // The generators write the field name right after the type.
        javaType = jt.append(' ').toString();

        buildFormatString();
        return all.length;
    }

/**
 * Builds the format entry: direction (O in, S out, M in out), type, options in
 * brackets, length and precision, and one entry per dimension.
 * Example: an IN parameter A10 with 5 elements gives "OA10,0,5".
 * */

    private void buildFormatString()
    {
        Vector op = new Vector();
        String sLengthInfo = len1 + ",0";

        fbString = new StringBuffer();
        fbString.append((direction == 'I') ? 'O' : (direction == 'O') ? 'S' : 'M');
        fbString.append(type);
        if (isOptionSet("A"))
            op.addElement("A");
        switch (type)
        {
            case 'A': case 'K': case 'B':
                if (isVariableSize())
                    op.addElement("V");
                break;
            case 'N': case 'P':
                if (isUnsigned())
                    op.addElement("P");
                sLengthInfo = len1 + "," + len2;
                break;
            case 'D': case 'L': case 'T':
                sLengthInfo = "0,0";
                break;
            case 'G':
                if (typeName != null)
                    op.addElement("S=" + typeName.length() + "," + typeName);
                sLengthInfo = level + ",1";
                break;
        }
        if (isVDim(1) && !op.contains("U"))
            op.addElement("U");
        if (op.size() > 0)
        {
            fbString.append('(');
            for (int i = 0; i < op.size(); i++)
            {
                if (i > 0)
                    fbString.append(',');
                fbString.append(op.elementAt(i));
            }
            fbString.append(')');
        }
        fbString.append(sLengthInfo);
        for (int i = 1; i <= numDims; i++)
            fbString.append(',').append(getDim(i));
    }

/**
 * @param asString <b>true</b> for the value as a string literal.
 * @return The Java source of the default value of the parameter.
 * */

    public String defaultValue(boolean asString)
    {
        switch (type)
        {
            case 'F':
                return asString ? "\"0.0\"" : (len1 == 4) ? "(float) 0.0" : "0.0";
            case 'A': case 'K':
                return isVariableSize() ? "\"\"" : "\" \"";
            case 'I':
                return asString ? "\"0\"" : "0";
            case 'L':
                return asString ? "\" \"" : "false";
            case 'N': case 'P':
                return "new BigDecimal(0)";
            case 'D': case 'T':
                return "new Date()";
        }
        return "null";
    }
}
