/*
 * Models one Natural RPC program read from the XML repository and writes it out as an IDL
 * operation. fromXML builds it from a program element: a "return" child sets the return type, and
 * every other element child becomes an AST_Argument. IDL_Typedef emits the typedefs the arguments
 * and a non-void result need, and toIDL prints the operation signature that uses them. Arguments
 * keep insertion order, which is the order they take in the signature.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The corba wrapper for a Natural RPC program. contains the argument list and return type.
 */

public class AST_Program 
{
    private String m_name;
    private String m_corbaname;    

// ATTRIBUTE
    private Vector m_args = new Vector();
    private AST_Type m_rettype;
    private AST_Library m_parent;
    /**
     * -1 means not computed yet, 0 means no argument is varying, 1 means at least one is;
     * m_has_group caches has_group with the same coding.
     */
    private int m_varying = -1;
    private int m_has_group = -1;
    
    public AST_Program()
    {
        this(null);
    }

    public AST_Program(String name)
    {
        // A program made from a name alone has no arguments and an AST_BasicType(1) return type;
        // fromXML keeps that return type when the element has no "return" child.
        this(name, new Vector(), new AST_BasicType(1));
    }
    
    public AST_Program(String name, Vector args, AST_Type ret_type)
    {
        m_name = name;
        m_corbaname = name;
        m_args = args;
        m_rettype = ret_type;
    }
    
// CORBA FUNCTIONS
    
    public void IDL_Typedef(PrettyWriter writer, boolean single)
    {
        for (int i = 0; i < m_args.size(); i++) {
            AST_Argument arg = (AST_Argument)m_args.elementAt(i);
            arg.IDL_Typedef(writer, single);
        }
        
        if (!m_rettype.is_void()) {
            // The result is wrapped as an extra argument named "function_result" so the argument's
            // own typedef logic produces its IDL; its parent is set to this program before it is
            // emitted.
            AST_Argument arg = new AST_Argument("function_result", m_rettype);
            arg.direction(2);
            arg.parent(this);
            arg.IDL_Typedef(writer, single);
        }
    }
    
    public AST_Argument add_argument(AST_Argument argument) 
    {
        m_args.addElement(argument);
        return argument;
    }

    public AST_Argument add_argument(String name, AST_Type type) 
    {
        AST_Argument argument = new AST_Argument(name, type);
        m_args.addElement(argument);
        return argument;
    }

    public Vector arguments()
    {
    
        return m_args;
    }
 
    public Vector arguments(Vector arguments)
    {
        // The caller's Vector is stored directly, not copied.
        return m_args = arguments;
    }
    
    public String corba_name()
    {
        return m_corbaname;
    }

    public String corba_name(String corba_name)
    {
        m_corbaname = corba_name;
        return m_corbaname;
    }
        
// XML DOM part
    
    static public AST_Program fromXML(Node node)
    {
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return null;
                        
        Element elt = (Element)node;
        
        AST_Program prog = new AST_Program();        
        prog.m_name = elt.getAttribute("name");
        prog.m_corbaname = elt.getAttribute("corba-name");
        
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling()) {
                    if (child.getNodeType() != Node.ELEMENT_NODE)
                        continue;                        
                        
                    // Tags are compared ignoring case; any other element child, whatever its tag,
                    // goes to AST_Argument.fromXML.
                    if (child.getNodeName().equalsIgnoreCase("return")) {
                            
                        Node type;                                 

                        // Skips text and comment nodes to reach the first element inside the
                        // return element; only that element is used as the type.
                        for (type = child.getFirstChild();
                            (type != null) && (type.getNodeType() != Node.ELEMENT_NODE);
                            type = type.getNextSibling())
                        ;
                            
                        if (type != null)
                            prog.m_rettype = AST_Type.fromXML(type);
                        else 
                            prog.m_rettype = new AST_BasicType();
                    }
                    else {   // it's an argument
                        AST_Argument arg = AST_Argument.fromXML(child);
                        arg.parent(prog);
                        prog.add_argument(arg);                            
                    }
                 
        }

        // PRELOAD
        prog.is_varying();        
        prog.has_group();

        return prog;
    }

// OTHER

    public boolean has_group()
    {
        // The scan runs once and stops at the first argument reporting a group. Example: for
        // arguments [plain, group, plain] it stops at the second and sets m_has_group to 1.
        if (m_has_group == -1) {
            m_has_group = 0;

            for (int i = 0; i < m_args.size(); i++) {
                AST_Argument arg = (AST_Argument)m_args.elementAt(i);                
                if (arg.has_group()){
                    m_has_group = 1;
                    break;
                }
            }
        }
        
        return m_has_group > 0;
    }

    public boolean is_varying()
    {        
        if (m_varying == -1) {            
            m_varying = 0;

            for (int i = 0; i < m_args.size(); i++) {
                AST_Argument arg = (AST_Argument)m_args.elementAt(i);                
                if (arg.is_varying()){
                    m_varying = 1;
                    break;
                }
            }
        }
        
        return m_varying > 0;
    }

    public String name()
    {
        return m_name;
    }

    public String name(String name)
    {
        m_name = name;
        return m_name;
    }

    public AST_Library parent()
    {
        return m_parent;
    }

    public AST_Library parent(AST_Library p)
    {
        m_parent = p;
        return m_parent;
    }


    public AST_Type return_type()
    {
        return m_rettype;
    }

    public AST_Type return_type(AST_Type type)
    {
        m_rettype = type;
        return m_rettype;
    }

    public void toIDL(PrettyWriter writer, boolean single)
    {
       
        // The return type gets no owner and an empty declarator, so only its type name precedes
        // the operation name.
        writer.println(m_rettype.IDL_declaration(null, "", single) +
                       " " + m_corbaname);
        
        writer.tab();
        writer.println("(");

        for (int i = 0; i < m_args.size(); i++) {
            AST_Argument arg = (AST_Argument)m_args.elementAt(i);
            arg.toIDL(writer, single);
            // A comma follows every argument but the last, so three arguments print as "a,", "b,",
            // "c" on separate lines.
            if ((i+1) < m_args.size()) 
                writer.print(',');

            writer.println();
        }

        writer.untab();
        writer.println(") raises(com::zallador::entirex::corba::rpc::EntireXException);");        
    }

}
