/*
 * Converts EntireXControl references to and from CORBA streams and Any values, and narrows generic
 * references to the interface by wrapping them in a _EntireXControlStub; read and extract both end
 * in narrow.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for the EntireXControl Type
 */
public class EntireXControlHelper {
  private EntireXControlHelper() {}  // Prevent Instantiation

   public static EntireXControl extract(Any a) { return read(a.create_input_stream()); }

   public static String id() { return "IDL:com/zallador/entirex/corba/rpc/EntireXControl:1.0"; }

   public static void insert(Any a, EntireXControl that) {
     OutputStream out = a.create_output_stream();
     write(out, that);
     a.read_value(out.create_input_stream(), type());
   }

   public static EntireXControl narrow(org.omg.CORBA.Object obj) 
       throws BAD_PARAM {
     // A null reference narrows to null, and an object already implementing the interface is
     // returned unchanged; any other must pass a remote _is_a check against id(), or BAD_PARAM is
     // thrown.
     if (obj == null)
       return null;
     else if (obj instanceof EntireXControl)
       return (EntireXControl) obj;
     else if (!obj._is_a(id()))
       throw new BAD_PARAM();
     // The stub shares the original reference's delegate, so its calls reach the same remote
     // object.
     Delegate delegate = ((ObjectImpl)obj)._get_delegate();
     _EntireXControlStub stub =  new _EntireXControlStub(delegate);
     return stub;
   }

   public static EntireXControl read(InputStream istream) { return narrow(istream.read_Object()); }

   private static TypeCode _tc;
   synchronized public static TypeCode type() {
     // Interface TypeCode built once from the singleton ORB and reused.
     if (_tc == null)
       _tc = ORB.init().create_interface_tc(id(), "EntireXControl");
     return _tc;
   }

   public static void write(OutputStream    out, EntireXControl value) {
       out.write_Object((org.omg.CORBA.Object) value);
   }
}
