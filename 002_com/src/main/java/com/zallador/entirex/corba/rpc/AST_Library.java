/*
 * Models a library of programs and writes it out as one IDL interface. fromXML reads the name,
 * CORBA name and module attributes, then parses each element child as a program, linking it back
 * to the library before adding it. find looks programs up by CORBA name. toIDL writes the typedefs
 * of every program before any program's own IDL.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_Library {

  private String m_name;
  /**
   * Both start as the constructor name; fromXML replaces them with the attribute values, which are
   * empty strings when the attributes are absent.
   */
  private String m_corbaname;
  private String m_corbamodule;
  private Vector m_progs;

  public AST_Library() {
    this(null);
  }

  public AST_Library(String name) {
    this(name, new Vector());
  }

  public AST_Library(String name, Vector progs) {
    super();
    m_name = name;
    m_corbaname = name;
    m_progs = progs;
    // Through the no-argument constructor the name is null, so the module reads Mnull until
    // fromXML replaces it.
    m_corbamodule = "M" + name;
  }

  public AST_Program add_program(AST_Program p) {
    m_progs.addElement(p);
    return p;
  }

  /**
   * @return the corbamodule
   */
  public String corba_module() {
    return m_corbamodule;
  }

  /**
   * @param corba_module the corbamodule to set
   * @return the new corbamodule
   */
  public String corba_module(String corba_module) {
    this.m_corbamodule = corba_module;
    return corba_module;
  }

  /**
   * @return the corbaname
   */
  public String corba_name() {
    return m_corbaname;
  }

  /**
   * @param corbaname the corbaname to set
   * @return the new corbaname
   */
  public String corba_name(String corbaname) {
    this.m_corbaname = corbaname;
    return corbaname;
  }

  public AST_Program find(String name) {
    for (int i = 0; i < m_progs.size(); i++) {
      AST_Program p = (AST_Program)m_progs.elementAt(i);
      // Compares against each program's CORBA name, not its name, ignoring case; the first match
      // wins, null means no match, and name must not be null.
      if (name.compareToIgnoreCase(p.corba_name()) == 0)
        return p;
    }
    return null;
  }

  public static AST_Library fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    AST_Library l = new AST_Library();
    l.m_name = elm.getAttribute("name");
    l.m_corbaname = elm.getAttribute("corba-name");
    l.m_corbamodule = elm.getAttribute("corba-module");
    Node n = n0.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        AST_Program p = AST_Program.fromXML(n);
        // The back-link is set before the program is added, so every stored program has this
        // library as parent.
        p.parent(l);
        l.add_program(p);
      }
      n = n.getNextSibling();
    }
    return l;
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

  /**
   * @return the vector containing all elements
   */
  public Vector programs() {
    return m_progs;
  }

  /**
   * @param progs the vector containing all elements
   * @return the new vector
   */
  public Vector programs(Vector progs) {
    this.m_progs = progs;
    return progs;
  }

  public void toIDL(PrettyWriter w, boolean keepCase) {
    // The interface carries the CORBA name and extends the base service interface; m_corbamodule
    // is not written here.
    w.println("interface " + m_corbaname + " : com::zallador::entirex::corba::rpc::EntireXService {");
    w.println();
    w.tab();
    // All typedefs come before any program's IDL so group prefixes are set before type names are
    // printed; each program's IDL is followed by a blank line.
    for (int i = 0; i < m_progs.size(); i++) {
      AST_Program p = (AST_Program)m_progs.elementAt(i);
      p.IDL_Typedef(w, keepCase);
    }
    w.println();
    for (int i = 0; i < m_progs.size(); i++) {
      AST_Program p = (AST_Program)m_progs.elementAt(i);
      p.toIDL(w, keepCase);
      w.println();
    }
    w.untab();
    w.println("};");
  }

}
