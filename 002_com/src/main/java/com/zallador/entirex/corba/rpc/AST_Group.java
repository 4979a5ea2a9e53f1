/*
 * Models a group type as an ordered list of named fields, each with its own type, emitted as an
 * IDL struct and a CORBA struct TypeCode. IDL output runs in two phases: IDL_Typedef calls
 * i_TypeDef, which records the name prefix in m_prefix and writes nested group structs before this
 * one. Only after that do IDL_typename and IDL_declaration have a prefix to use, so they must not
 * be called first. rpc_len, is_varying and the TypeCode are each computed once and cached, so
 * fields added after the first call are not reflected.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_Group extends AST_Type {


  private String m_name;
  /**
   * The casts below expect every element to be an AST_GroupField.
   */
  private Vector m_fields = null;
  private TypeCode m_type = null;
  private String m_prefix;
  /**
   * -1 means not yet computed; rpc_len and is_varying fill these on their first call, m_varying
   * with 0 or 1.
   */
  private int m_len = -1;
  private int m_varying = -1;

  public AST_Group() {
    this(null);
  }

  public AST_Group(String name) {
    this(name, new Vector());
  }

  public AST_Group(String name, Vector fields) {
    super();
    m_name = name;
    m_fields = fields;
  }

  public void IDL_Typedef(AST_Argument a, PrettyWriter pw, boolean keepCase) {
    // Top-level group names start with the program's corba name, passed through
    // stringOnlyFirstUpper, and an underscore.
    String prefix = StringUtil.stringOnlyFirstUpper(a.parent().corba_name());
    i_TypeDef(a.parent(), prefix + "_", pw, keepCase);
  }

  public String IDL_declaration(AST_Program prog, String id, boolean keepCase) {
    return m_prefix + (keepCase ? m_name : m_name.toLowerCase()) + " " + id;
  }

  public String IDL_typename(AST_Argument a, boolean keepCase) {
    return m_prefix + (keepCase ? m_name : m_name.toLowerCase());
  }

  public AST_GroupField add_field(AST_GroupField f) {
    m_fields.addElement(f);
    return f;
  }

  public AST_GroupField add_field(String name, AST_Type type) {
    AST_GroupField f = new AST_GroupField(name, type);
    m_fields.addElement(f);
    return f;
  }

  public AST_Type basic_type() {
    // A group has no single basic type; AST_Array.rpc_len then skips its open-length estimate.
    return null;
  }

  /**
   * @return the vector containing all elements
   */
  public Vector fields() {
    return m_fields;
  }

  /**
   * @param fields the vector containing all elements
   * @return the new vector
   */
  public Vector fields(Vector fields) {
    this.m_fields = fields;
    return fields;
  }

  public static AST_Type fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    AST_Group g = new AST_Group();
    // Each element child becomes a field in document order; text and comment nodes between them
    // are skipped.
    g.m_name = elm.getAttribute("name");
    Node n = n0.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        g.add_field(AST_GroupField.fromXML(n));
      }
      n = n.getNextSibling();
    }
    return g;
  }

  public boolean has_group() {
    return true;
  }

  private void i_TypeDef(AST_Program prog, String prefix, PrettyWriter pw, boolean keepCase) {

    // The prefix is stored here so IDL_typename and IDL_declaration later produce the same name
    // this struct is written under.
    m_prefix = prefix;
    String structname = m_prefix + (keepCase ? m_name : m_name.toLowerCase());
    // emit nested group structs first (what() == 1: array, 2: group)
    for (int i = 0; i < m_fields.size(); i++) {
      // Nested structs take the enclosing struct name plus an underscore as their prefix; e.g.
      // prefix Abc_ with group Order holding group Line gives Abc_order and Abc_order_line when
      // keepCase is false.
      String ns = structname + "_";
      AST_Type ft = ((AST_GroupField)m_fields.elementAt(i)).field_type();
      // Arrays of groups are unwrapped so the element struct is written too.
      while (ft.what() == 1) {
        ft = ((AST_Array)ft).base_type();
      }
      if (ft.what() == 2) {
        ((AST_Group)ft).i_TypeDef(prog, ns, pw, keepCase);
      }
    }
    pw.println("struct " + structname + " {");
    pw.tab();
    for (int i = 0; i < m_fields.size(); i++) {
      AST_GroupField f = (AST_GroupField)m_fields.elementAt(i);
      // The field name is passed as the declarator as stored, whatever keepCase is, so array
      // fields get their bracket suffixes from AST_Array.IDL_declaration.
      pw.print(f.field_type().IDL_declaration(prog, f.name(), keepCase));
      pw.println(";");
    }
    pw.untab();
    pw.println("};");
    pw.println();
  }

  public String idl_name(AST_Program prog, boolean keepCase) {
    if (m_prefix == null) {
      // Before i_TypeDef has run, the name is the program's corba name unchanged plus an
      // underscore; afterwards the stored prefix is used.
      return prog.corba_name() + "_" + (keepCase ? m_name : m_name.toLowerCase());
    }
    return m_prefix + (keepCase ? m_name : m_name.toLowerCase());
  }

  private TypeCode init_tc(ORB orb) {
    if (m_type == null) {
      if (m_fields.size() != 0) {
        // Members follow field order; each stmember call builds its field type's TypeCode in turn.
        StructMember[] members = new StructMember[m_fields.size()];
        for (int i = 0; i < m_fields.size(); i++)
          members[i] = ((AST_GroupField)m_fields.elementAt(i)).stmember(orb);
        // Every group uses the repository id ReposId and its name as stored; a group with no
        // fields becomes the tk_null TypeCode.
        m_type = orb.create_struct_tc("ReposId", m_name, members);
      } else
        m_type = orb.get_primitive_tc(TCKind.tk_null);
    }
    return m_type;
  }

  /**
   * @return whether any field is varying
   */
  public boolean is_varying() {
    // True as soon as any field type is varying; the result is fixed after the first call.
    if (m_varying == -1) {
      m_varying = 0;
      for (int i = 0; i < m_fields.size(); i++) {
        if (((AST_GroupField)m_fields.elementAt(i)).field_type().is_varying()) {
          m_varying = 1;
          break;
        }
      }
    }
    return (m_varying > 0);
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

  public int rpc_len() {
    // Sum of the field counts, cached after the first call; e.g. an Integer of length 2 and a
    // Logical give 6 + 1 = 7.
    if (m_len == -1) {
      m_len = 0;
      for (int i = 0; i < m_fields.size(); i++)
        m_len += ((AST_GroupField)m_fields.elementAt(i)).field_type().rpc_len();
    }
    return m_len;
  }

  public TypeCode tc(ORB orb) {
    return init_tc(orb);
  }

  public int what() {
    return 2;
  }

}
