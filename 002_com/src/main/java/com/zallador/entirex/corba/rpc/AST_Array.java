/*
 * Models an array type over a base type, built from XML by reading a length attribute and the
 * first element child as the base type. For IDL, nested arrays collapse into one typedef whose
 * name carries a dimension suffix and whose declarator carries one bracket per level. rpc_len
 * gives the length used for the RPC layout, and the CORBA TypeCode is built once and cached.
 * what() returns 1, which the other types test to recognise arrays and walk through nesting.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_Array extends AST_Type {

  /**
   * Zero means no fixed length: is_varying then reports true and rpc_len uses a default element
   * count.
   */
  private int m_length = 0;
  private AST_Type m_basetype = null;
  /**
   * Filled by init_tc on the first tc call; later changes to the length or base type do not
   * rebuild it.
   */
  private TypeCode m_type = null;

  public AST_Array() {
    this(0, null);
  }

  public AST_Array(int length) {
    this(length, null);
  }

  public AST_Array(int length, AST_Type basetype) {
    super();
    m_length = length;
    m_basetype = basetype;
  }


  public void IDL_Typedef(AST_Argument a, PrettyWriter pw, boolean keepCase) {
    // Walks down nested arrays to the innermost element type so any typedef it needs, such as a
    // group struct, is written before this typedef refers to it.
    AST_Type bt = m_basetype;
    // what() == 1: nested array
    while (bt.what() == 1) {
      bt = ((AST_Array)bt).base_type();
    }
    bt.IDL_Typedef(a, pw, keepCase);
    pw.println("typedef " + IDL_declaration(a.parent(), IDL_typename(a, keepCase), keepCase) + ";");
    pw.println();
  }

  public String IDL_declaration(AST_Program prog, String id, boolean keepCase) {
    // Appends this dimension to the declarator and lets the base type wrap it; e.g. length 3 over
    // an array of length 5 over Integer length 4 gives the Integer_4 scoped name followed by
    // id[3][5].
    return m_basetype.IDL_declaration(prog, id + "[" + Integer.toString(m_length) + "]", keepCase);
  }

  public String IDL_typename(AST_Argument a, boolean keepCase) {
    // The name joins the program's corba name passed through stringOnlyFirstUpper, the argument
    // name and the dimension suffix, separated by underscores.
    return StringUtil.stringOnlyFirstUpper(a.parent().corba_name()) + "_" + (keepCase ? a.name() : a.name().toLowerCase()) + "_" + getSuffix();
  }

  /**
   * @return the basetype
   */
  public AST_Type base_type() {
    return m_basetype;
  }

  /**
   * @param basetype the basetype to set
   * @return the new basetype
   */
  public AST_Type base_type(AST_Type basetype) {
    this.m_basetype = basetype;
    return basetype;
  }

  public AST_Type basic_type() {
    return m_basetype.basic_type();
  }

  public static AST_Type fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    AST_Array a = new AST_Array();
    // An absent length reads as the empty string, so parseInt throws NumberFormatException for it
    // as for any non-numeric value.
    a.m_length = Integer.parseInt(elm.getAttribute("length"));
    
    Node n = n0.getFirstChild();
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
      n = n.getNextSibling();
    if (n != null) {
      a.m_basetype = AST_Type.fromXML(n);
    } else {
      // no child type element: fall back to a default basic type
      System.err.println("Bad days");
      a.m_basetype = new AST_BasicType();
    }
    return a;
  }
    
  private String getSuffix() {
    // Builds the suffix innermost dimension first: outer length 3 over inner length 5 gives d5
    // prepended to d3, that is d5d3.
    String name = "d" + m_length;
    // what() == 1: nested array
    if (m_basetype.what() == 1) {
      name = ((AST_Array)m_basetype).getSuffix() + name;
    }

    return name;
  }

  public boolean has_group() {
    return m_basetype.has_group();
  }

  private TypeCode init_tc(ORB orb) {
    if (m_type == null) {
      // A zero length or a missing base type yields the tk_null TypeCode instead of an array
      // TypeCode.
      if (m_length != 0 && m_basetype != null)
        m_type = orb.create_array_tc(m_length, m_basetype.tc(orb));
      else
        m_type = orb.get_primitive_tc(TCKind.tk_null);
    }
    return m_type;
  }

  /**
   * @return whether the array is varying
   */
  public boolean is_varying() {
    return m_length == 0 || m_basetype.is_varying();
  }

  /**
   * @return the length
   */
  public int length() {
    return m_length;
  }

  /**
   * @param length the length to set
   * @return the new length
   */
  public int length(int length) {
    this.m_length = length;
    return length;
  }

  public int rpc_len() {
    // For an open-length array the element count is taken as 32 for alphanumeric elements and 128
    // for others; e.g. an open array of Integer length 2 gives 6 * 128 = 768. A group base returns
    // null from basic_type, so it falls through to the product with length 0 and gives 0.
    if (m_length == 0) {
      AST_BasicType btype = (AST_BasicType)m_basetype.basic_type();
      if (btype != null) {
        if (btype.kind() == AST_BasicType.T_Alphanumeric) {
          return (m_basetype.rpc_len() * 32);
        } else {
          return (m_basetype.rpc_len() * 128);
        }
      }
    }
    return (m_basetype.rpc_len() * m_length);
  }

  public TypeCode tc(ORB orb) {
    return init_tc(orb);
  }

  public int what() {
    return 1;
  }

}
