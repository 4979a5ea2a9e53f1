/*
 * Holds one parameter of a program in the parsed model: a name, a direction, a type node and a
 * back-reference to the owning program. fromXML builds it from a DOM element, reading the
 * direction attribute and taking the first element child as the type. IDL_Typedef, has_group,
 * is_varying and rpc_len all delegate to that type node. toIDL prints the parameter as direction,
 * type name and parameter name. Array and group types read parent() while writing IDL, so parent
 * must be set before either IDL method is called.
 */
package com.zallador.entirex.corba.rpc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_Argument {

  /**
   * Direction codes kept in m_direction; toIDL maps them to the IDL keywords in, out and inout,
   * and prints any other value as in.
   */
  public static final int ARG_IN = 1;
  public static final int ARG_OUT = 2;
  public static final int ARG_INOUT = 3;

  private String m_name = null;
  private AST_Type m_type = null;
  /**
   * Stays 0 after the constructors, and toIDL prints 0 as in, the same as ARG_IN.
   */
  private int m_direction;
  private AST_Program m_parent;

  public AST_Argument() {
    this(null, null);
  }

  public AST_Argument(String name) {
    this(name, null);
  }

  public AST_Argument(String name, AST_Type type) {
    super();
    m_name = name;
    m_type = type;
  }

  public void IDL_Typedef(PrettyWriter pw, boolean keepCase) {
    // Passes this argument along so the type can build names from it and its parent program;
    // m_type must be non-null here.
    m_type.IDL_Typedef(this, pw, keepCase);
  }

  /**
   * @return the direction
   */
  public int direction() {
    return m_direction;
  }

  /**
   * @param direction the direction to set
   * @return the new direction
   */
  public int direction(int direction) {
    this.m_direction = direction;
    return direction;
  }

  public static AST_Argument fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    AST_Argument a = new AST_Argument();
    a.m_name = elm.getAttribute("name");
    String dir = elm.getAttribute("direction");
    // Matching ignores case; an absent attribute reads as the empty string, which falls through to
    // ARG_IN like any other unknown value.
    if (dir.equalsIgnoreCase("out")) {
      a.m_direction = ARG_OUT;
    } else if (dir.equalsIgnoreCase("inout")) {
      a.m_direction = ARG_INOUT;
    } else {
      a.m_direction = ARG_IN;
    }
    // Skips text, whitespace and comment nodes so the first element child becomes the type; any
    // later element children are ignored.
    Node n = n0.getFirstChild();
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
      n = n.getNextSibling();
    if (n != null) {
      a.m_type = AST_Type.fromXML(n);
    } else {
      // no child type element: fall back to a default basic type
      a.m_type = new AST_BasicType();
      System.err.println("Bad days");
    }
    return a;
  }

  public boolean has_group() {
    return m_type.has_group();
  }

  /**
   * @return whether the type is varying
   */
  public boolean is_varying() {
    return m_type.is_varying();
  }

  /**
   * @return the name
   */
  public String name() {
    return m_name;
  }

  /**
   * @param name the name to set
   * @return the new name
   */
  public String name(String name) {
    this.m_name = name;
    return name;
  }

  public AST_Program parent() {
    return m_parent;
  }

  public AST_Program parent(AST_Program parent) {
    this.m_parent = parent;
    return parent;
  }

  public int rpc_len() {
    return m_type.rpc_len();
  }

  public void toIDL(PrettyWriter pw, boolean keepCase) {
    String direction;
    switch (m_direction) {
    case ARG_OUT:
      direction = "out";
      break;
    case ARG_INOUT:
      direction = "inout";
      break;
    case ARG_IN:
    default:
      direction = "in";
      break;
    }
    // keepCase false lowercases only the parameter name here; e.g. an ARG_OUT argument named Count
    // prints as out, then the type name, then count.
    pw.print(direction + " " + m_type.IDL_typename(this, keepCase) + " " + (keepCase ? m_name : m_name.toLowerCase()));
  }

  /**
   * @return the type
   */
  public AST_Type type() {
    return m_type;
  }

  /**
   * @param type the type to set
   * @return the new type
   */
  public AST_Type type(AST_Type type) {
    this.m_type = type;
    return type;
  }

}
