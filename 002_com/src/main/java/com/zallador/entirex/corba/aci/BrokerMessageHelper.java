/*
 * Converts BrokerMessage references between CORBA streams, Any values and generic object
 * references. narrow is the common gate: read applies it to each object read from a stream, and
 * extract reads from the Any's input stream, so each result is null, a local BrokerMessage or a
 * new stub. type() creates the interface TypeCode on first use, and insert needs it to retype the
 * Any.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for reading, writing, inserting, extracting and narrowing
 * <code><strong>BrokerMessage</strong></code> object references.
 *
 * @see com.zallador.entirex.corba.aci
 */


public class BrokerMessageHelper
{
  private static TypeCode _tc;

  private BrokerMessageHelper() {
  }

  public static BrokerMessage extract (Any a) {
    return read (a.create_input_stream());
  }

  public static String id() {
    return "IDL:com/zallador/entirex/corba/aci/BrokerMessage:1.0";
  }

  public static void insert (Any any, BrokerMessage t) {
    OutputStream out = any.create_output_stream ();
    write (out, t);
    // read_value replaces both the Any's value and its type code with the marshalled reference.
    any.read_value (out.create_input_stream (), type ());
  }

  public static BrokerMessage narrow (org.omg.CORBA.Object objref) throws BAD_PARAM {
    if (objref == null)
      return null;
    if (objref instanceof BrokerMessage)
      return (BrokerMessage)objref;
    // Only a reference whose remote object accepts this repository id gets a stub; any other
    // raises BAD_PARAM.
    if (!objref._is_a (id ()))
      throw new BAD_PARAM ();
    Delegate delegate = ((ObjectImpl)objref)._get_delegate ();
    return new _BrokerMessageStub (delegate);
  }

  public static BrokerMessage read (InputStream in) {
    return narrow (in.read_Object());
  }

//
// The TypeCode is created once and cached.
//

  public static synchronized TypeCode type () {

    if (_tc == null) {
      ORB orb = ORB.init ();
      _tc = orb.create_interface_tc (id (), "BrokerMessage");
    }

    return _tc;
  }

  public static void write (OutputStream out, BrokerMessage t) {
    out.write_Object (t);
  }
}
