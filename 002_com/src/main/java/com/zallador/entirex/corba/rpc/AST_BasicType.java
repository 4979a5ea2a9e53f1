/*
 * Models a scalar type described by a kind code, a length, a precision and a varying flag. fromXML
 * maps the first letter of the type attribute to a kind and reads the numeric attributes. The
 * kind, and for integers and floats also the length, then selects the scoped IDL type name, the
 * CORBA TypeCode and the count returned by rpc_len. A basic type writes no typedef, reports no
 * group and is its own basic_type, which is where array and group recursion stops. The TypeCode is
 * built on the first tc call and cached.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AST_BasicType extends AST_Type {

  /**
   * Selects the integer and float widths and feeds the rpc_len counts; zero means unspecified.
   */
  private int m_length;
  private int m_precision;
  private int m_kind;
  private boolean m_varying;
  /**
   * Cache filled on the first tc call and then returned unchanged.
   */
  private TypeCode m_type = null;

  /**
   * Kind codes kept in m_kind; T_None is the result for a missing or unrecognised type letter and,
   * like any unmatched code, maps to <notype>, a tk_null TypeCode and an rpc_len of 0.
   */
  public static final int T_None = 0;
  public static final int T_Void = 1;
  public static final int T_Alphanumeric = 2;
  public static final int T_Binary = 3;
  public static final int T_Date = 4;
  public static final int T_Time = 5;
  public static final int T_Floating = 6;
  public static final int T_Integer = 7;
  public static final int T_Logical = 8;
  public static final int T_PackedNumeric = 9;
  public static final int T_UnPackedNumeric = 10;
  public static final int T_Kanji = 11;

  public AST_BasicType() {
    this(0, 0, 0, false);
  }

  public AST_BasicType(int kind) {
    this(kind, 0, 0, false);
  }

  public AST_BasicType(int kind, int length, int precision) {
    this(kind, length, precision, false);
  }

  public AST_BasicType(int kind, int length, int precision, boolean varying) {
    super();
    m_length = length;
    m_precision = precision;
    m_kind = kind;
    m_varying = varying;
  }

  public void IDL_Typedef(AST_Argument a, PrettyWriter pw, boolean keepCase) {
    // Scalars need no typedef of their own, so nothing is written.
    return;
  }

  public String IDL_declaration(AST_Program prog, String id, boolean keepCase) {
    // A null declarator still produces the type name followed by a space.
    if (id == null)
      id = "";

    return IDL_type() + " " + id;
  }

  private String IDL_type() {
    switch (m_kind) {
      case T_Alphanumeric:
      // Alphanumeric and Kanji share one IDL type.
      case T_Kanji:
        return "com::zallador::entirex::corba::rpc::AlphaNum";
      case T_Binary:
        return "com::zallador::entirex::corba::rpc::Binary";
      case T_Date:
        return "com::zallador::entirex::corba::rpc::EntireXDate";
      case T_Floating:
        // Floats under 8 bytes map to the 4-byte name and all others to the 8-byte one, the same
        // split init_tc uses for float and double.
        return ((m_length < 8) ? "com::zallador::entirex::corba::rpc::Float_4" : "com::zallador::entirex::corba::rpc::Float_8");
      case T_Integer:
        // Length 1 and 2 pick the 1- and 2-byte integer names; any other length, including 0 and
        // 4, uses the 4-byte one.
        return ((m_length == 1) ? "com::zallador::entirex::corba::rpc::Integer_1" :
                ((m_length == 2) ? "com::zallador::entirex::corba::rpc::Integer_2" : "com::zallador::entirex::corba::rpc::Integer_4"));
      case T_Void:
        return "void";
      case T_Time:
        return "com::zallador::entirex::corba::rpc::EntireXTime";
      case T_Logical:
        return "com::zallador::entirex::corba::rpc::Logical";
      case T_PackedNumeric:
        return "com::zallador::entirex::corba::rpc::Packed";
      case T_UnPackedNumeric:
        return "com::zallador::entirex::corba::rpc::Unpacked";
    }
    return "<notype>";
  }

  public String IDL_typename(AST_Argument a, boolean keepCase) {
    return IDL_type();
  }

  public AST_Type basic_type() {
    return this;
  }

  public static AST_Type fromXML(Node n0) {
    if (n0.getNodeType() != Node.ELEMENT_NODE)
      return null;
    Element elm = (Element)n0;
    AST_BasicType b = new AST_BasicType();
    String tmp;
    // getAttribute returns "" for an absent attribute
    if ((tmp = elm.getAttribute("length")) != null && tmp.length() > 0)
      b.m_length = Integer.parseInt(tmp);
    // Precision is read the same way as length; both stay 0 when absent, and a non-numeric value
    // makes parseInt throw NumberFormatException.
    if ((tmp = elm.getAttribute("precision")) != null && tmp.length() > 0)
      b.m_precision = Integer.parseInt(tmp);
    // Boolean.valueOf is true only for true in any letter case, so an absent or other value leaves
    // varying false.
    if ((tmp = elm.getAttribute("varying")) != null) {
      Boolean bo = Boolean.valueOf(tmp);
      b.m_varying = bo == null ? false : bo.booleanValue();
    }
    String type = elm.getAttribute("type");
    // A missing type becomes *, which matches no case below and so yields T_None.
    if (type == null || type.length() == 0)
      type = "*";
    // Only the first character counts, in either case: e.g. a, A8 and alpha all give
    // T_Alphanumeric. No letter maps to T_Void, which can only be set through the constructors or
    // kind(int).
    switch (type.charAt(0)) {
      case 'd':
      case 'D':
        b.m_kind = T_Date;
        break;
      case 'i':
      case 'I':
        b.m_kind = T_Integer;
        break;
      case 'a':
      case 'A':
        b.m_kind = T_Alphanumeric;
        break;
      case 'k':
      case 'K':
        b.m_kind = T_Kanji;
        break;
      case 'b':
      case 'B':
        b.m_kind = T_Binary;
        break;
      case 'f':
      case 'F':
        b.m_kind = T_Floating;
        break;
      case 't':
      case 'T':
        b.m_kind = T_Time;
        break;
      case 'n':
      case 'N':
        b.m_kind = T_UnPackedNumeric;
        break;
      case 'p':
      case 'P':
        b.m_kind = T_PackedNumeric;
        break;
      case 'l':
      case 'L':
        b.m_kind = T_Logical;
        break;
      default:
        b.m_kind = T_None;
    }
    return b;
  }

  public boolean has_group() {
    return false;
  }

  private TypeCode init_tc(ORB orb) {
    if (m_type == null) {
      switch (m_kind) {
        // Date and time take their TypeCodes from their Helper classes; alphanumeric, Kanji,
        // packed and unpacked numbers all map to tk_string.
        case T_Date:
          m_type = EntireXDateHelper.type();
          break;
        case T_Integer:
          // Integer width follows the same split as IDL_type: length 1 gives octet, 2 gives short,
          // anything else long.
          m_type = orb.get_primitive_tc(
                          (m_length == 1) ? TCKind.tk_octet :
                          ((m_length == 2) ? TCKind.tk_short :
                          TCKind.tk_long)
                  );
          break;
        case T_Alphanumeric:
          m_type = orb.get_primitive_tc(TCKind.tk_string);
          break;
        case T_Time:
          m_type = EntireXTimeHelper.type();
          break;
        case T_PackedNumeric:
          m_type = orb.get_primitive_tc(TCKind.tk_string);
          break;
        case T_Logical:
          m_type = orb.get_primitive_tc(TCKind.tk_boolean);
          break;
        case T_Binary:
          // Binary becomes an unbounded octet sequence, bound 0.
          m_type = orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_octet));
          break;
        case T_Kanji:
          m_type = orb.get_primitive_tc(TCKind.tk_string);
          break;
        case T_Floating:
          m_type = orb.get_primitive_tc(
                          (m_length < 8) ? TCKind.tk_float : TCKind.tk_double
                  );
          break;
        case T_UnPackedNumeric:
          m_type = orb.get_primitive_tc(TCKind.tk_string);
          break;
        case T_Void:
          m_type = orb.get_primitive_tc(TCKind.tk_void);
          break;
        default:
          m_type = orb.get_primitive_tc(TCKind.tk_null);
          break;
      }
    }
    return m_type;
  }

  /**
   * @return whether the type is varying
   */
  public boolean is_varying() {
    return m_varying;
  }

  /**
   * @return whether the kind is void
   */
  public boolean is_void() {
    return (m_kind == T_Void);
  }

  /**
   * @return the kind
   */
  public int kind() {
    return m_kind;
  }

  /**
   * @param kind the kind to set
   * @return the new kind
   */
  public int kind(int kind) {
    this.m_kind = kind;
    return kind;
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

  /**
   * @return the precision
   */
  public int precision() {
    return m_precision;
  }

  /**
   * @param precision the precision to set
   * @return the new precision
   */
  public int precision(int precision) {
    this.m_precision = precision;
    return precision;
  }

  /**
   * Counts per kind as listed below; e.g. Packed with length 7 and precision 2 gives 7 + 2 + 1 =
   * 10, Alphanumeric with length 0 counts as 128, and Binary with length 0 counts 2 * 1000 = 2000.
   */
  public int rpc_len() {
    switch (m_kind) {
      case T_Logical:
        return 1;
      case T_Alphanumeric:
      case T_Kanji:
        return (m_length == 0 ? 128: m_length);
      case T_Binary:
        return 2 * (m_length == 0 ? 1000 : m_length);
      case T_Date:
        return 8;
      case T_Time:
        return 15;
      case T_PackedNumeric:
      case T_UnPackedNumeric:
        return m_length + m_precision + 1;
      case T_Floating:
        // Floats of up to 4 bytes count 13; longer ones count 22.
        return (m_length <= 4 ? 13 : 22);
      case T_Integer:
        // Integers count 4 for length 1, 6 for length 2 and 11 for any other length.
        switch (m_length) {
          case 1:
            return 4;
          case 2:
            return 6;
          case 4:
          default:
            return 11;
        }
    }
    return 0;
  }

  public TypeCode tc(ORB orb) {
    return init_tc(orb);
  }

  /**
   * 0 marks a basic type; arrays return 1 and groups return 2.
   */
  public int what() {
    return 0;
  }

}
