/*
 * Passes Conversation object references through CORBA Any values and streams, and narrows generic
 * CORBA objects to Conversation. A generic object is checked with _is_a against the repository id
 * and then wrapped in a _ConversationStub. The interface TypeCode is built once and cached.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class ConversationHelper
{

  private ConversationHelper ()
  {
  }

  public static Conversation extract( Any a )
  {
    return read( a.create_input_stream() );
  }

  private static TypeCode _tc;
  public static String id()
  {
    return "IDL:com/zallador/entirex/corba/aci/Conversation:1.0";
  }

  public static void insert( Any a, Conversation that )
  {
    OutputStream out = a.create_output_stream();
    write( out, that );
    a.read_value( out.create_input_stream(), type() );
  }

  public static Conversation narrow( org.omg.CORBA.Object obj ) throws org.omg.CORBA.BAD_PARAM
  {
    if ( obj == null ) return null;
    // A null reference yields null. A local Conversation is returned as it is. Any other object
    // must answer _is_a(id()) with true, or BAD_PARAM is thrown.
    if ( obj instanceof Conversation ) return (Conversation) obj; else if ( !obj._is_a( id() ) ) throw new org.omg.CORBA.BAD_PARAM(); else return new _ConversationStub( ((ObjectImpl) obj)._get_delegate() );
  }

  public static Conversation read( InputStream in )
  {
    return narrow( in.read_Object() );
  }

  public static synchronized TypeCode type()
  {
    // Synchronized, so concurrent first calls build the cached TypeCode only once, using the
    // singleton ORB from ORB.init().
    if ( _tc == null ) _tc = ORB.init().create_interface_tc( id(), "Conversation" );
    return _tc;
  }

  public static void write( OutputStream out, Conversation that )
  {
    out.write_Object( that );
  }

}
