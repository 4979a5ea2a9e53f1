package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The basic wrapper for Natural RPC Type. 
 * Extended by similar basic CORBA classes.
 */

public abstract class AST_Type 
{
    /**
     * Values that what() returns to identify the concrete kind of type.
     */
    static public final int Type_Basic = 0;
    static public final int Type_Array = 1;
    static public final int Type_Group = 2;

    abstract public int what();
    abstract public TypeCode tc(ORB orb);
    abstract public int rpc_len();    
    abstract public boolean is_varying();
    abstract public boolean has_group();
    abstract public void IDL_Typedef(AST_Argument arg, PrettyWriter w, boolean single);
    abstract public String IDL_declaration(AST_Program owner, String decl, boolean single);
    /**
     * given this argument, returns the IDL type name
     */
    abstract public String IDL_typename(AST_Argument arg, boolean single);

    /**
     * returns this type basic type 
     */
    abstract public AST_Type basic_type();

    static public AST_Type fromXML(Node node)
    {
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return null;

        Element elt = ((Element)node);

        String type = elt.getTagName();
        
        // Tag names match regardless of case. An unknown tag yields null rather than an exception.
        if (type.equalsIgnoreCase("array"))
            return AST_Array.fromXML(node);
        else if (type.equalsIgnoreCase("group"))
            return AST_Group.fromXML(node);
        else if (type.equalsIgnoreCase("basic")) 
            return AST_BasicType.fromXML(node);
        else
            return null;
    }

    /**
     * return true if the type is an IDL void
     */
    public boolean is_void()
    {
        // Only subclasses that represent void override this. By default every type yields a value.
        return false;
    }
}
