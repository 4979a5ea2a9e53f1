/*
 * Passes EntireXSecurity object references through CORBA Any values and streams, and narrows
 * generic CORBA objects to EntireXSecurity. extract and read both go through narrow, and insert
 * writes the reference and reloads it into the Any with the cached interface TypeCode, so an Any
 * always carries the type along with the object.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class EntireXSecurityHelper
{

  private EntireXSecurityHelper ()
  {
  }

  public static EntireXSecurity extract( Any a )
  {
    return read( a.create_input_stream() );
  }

  private static TypeCode _tc;
  public static String id()
  {
    return "IDL:com/zallador/entirex/corba/aci/EntireXSecurity:1.0";
  }

  public static void insert( Any a, EntireXSecurity that )
  {
    OutputStream out = a.create_output_stream();
    write( out, that );
    a.read_value( out.create_input_stream(), type() );
  }

  public static EntireXSecurity narrow( org.omg.CORBA.Object obj ) throws org.omg.CORBA.BAD_PARAM
  {
    if ( obj == null ) return null;
    // A null reference gives null and a local EntireXSecurity is returned unchanged. Otherwise
    // _is_a must confirm the repository id before the delegate is wrapped in a stub, or BAD_PARAM
    // is thrown.
    if ( obj instanceof EntireXSecurity ) return (EntireXSecurity) obj; else if ( !obj._is_a( id() ) ) throw new org.omg.CORBA.BAD_PARAM(); else return new _EntireXSecurityStub( ((ObjectImpl) obj)._get_delegate() );
  }

  public static EntireXSecurity read( InputStream in )
  {
    return narrow( in.read_Object() );
  }

  public static synchronized TypeCode type()
  {
    // Lazily created under the class lock and then reused by every later insert.
    if ( _tc == null ) _tc = ORB.init().create_interface_tc( id(), "EntireXSecurity" );
    return _tc;
  }

  public static void write( OutputStream out, EntireXSecurity that )
  {
    out.write_Object( that );
  }

}
