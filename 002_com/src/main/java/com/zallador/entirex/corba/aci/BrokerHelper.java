/*
 * Moves Broker object references across CORBA streams and Any values, and narrows generic
 * references to Broker. read and extract go through narrow, so each returns null, a local Broker
 * or a stub. insert writes the reference, then reloads the Any with the type code that type()
 * caches.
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
 * <code><strong>Broker</strong></code> object references.
 *
 * @see com.zallador.entirex.corba.aci
 */


public class BrokerHelper
{
  private static TypeCode _tc;

  private BrokerHelper() {
  }

  public static Broker extract (Any a) {
    return read (a.create_input_stream());
  }

  public static String id() {
    return "IDL:com/zallador/entirex/corba/aci/Broker:1.0";
  }

  public static void insert (Any any, Broker t) {
    OutputStream out = any.create_output_stream ();
    write (out, t);
    any.read_value (out.create_input_stream (), type ());
  }

  public static Broker narrow (org.omg.CORBA.Object objref) throws BAD_PARAM {
    if (objref == null)
      return null;
    if (objref instanceof Broker)
      return (Broker)objref;
    // A reference that is not a local Broker must confirm the Broker repository id remotely;
    // otherwise BAD_PARAM is thrown.
    if (!objref._is_a (id ()))
      throw new BAD_PARAM ();
    // The stub reuses the existing delegate, so calls still reach the same remote object.
    Delegate delegate = ((ObjectImpl)objref)._get_delegate ();
    return new _BrokerStub (delegate);
  }

  public static Broker read (InputStream in) {
    return narrow (in.read_Object());
  }

  // The TypeCode is created once and cached.

  public static synchronized TypeCode type () {

    if (_tc == null) {
      ORB orb = ORB.init ();
      _tc = orb.create_interface_tc (id (), "Broker");
    }

    return _tc;
  }

  public static void write (OutputStream out, Broker t) {
    out.write_Object (t);
  }
}
