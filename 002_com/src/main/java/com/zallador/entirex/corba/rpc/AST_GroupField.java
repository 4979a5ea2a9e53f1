/*
 * Pairs a field name with its type inside a group, parses itself from an XML element whose first
 * element child is the type, and turns itself into a CORBA StructMember.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_GroupField {

  private String m_name;
  private AST_Type m_type;

  public AST_GroupField(String name, AST_Type type) {
    super();
    m_name = name;
    m_type = type;
  }

  /**
   * @return the type
   */
  public AST_Type field_type() {
    return m_type;
  }

  public static AST_GroupField fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    String name = elm.getAttribute("name");
    Node n = elm.getFirstChild();
    // Whitespace text and other non-element children are skipped; only the first element child is
    // parsed as the type.
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
      n = n.getNextSibling();
    AST_Type t;
    if (n != null) {
      t = AST_Type.fromXML(n);
    } else {
      // no child type element: fall back to a default basic type
      t = new AST_BasicType();
      System.err.println("Bad days");
    }
    return new AST_GroupField(name, t);
  }

  /**
   * @return the name
   */
  public String name() {
    return m_name;
  }

  public StructMember stmember(ORB orb) {
    // The type's tc call builds its TypeCode on first use and returns the cached one after that;
    // null leaves the member's IDL type reference unset.
    return new StructMember(m_name, m_type.tc(orb), null);
  }

}
