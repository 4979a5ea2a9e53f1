/*
 * Converts UnitofWork CORBA references to and from Any values and CDR streams, and narrows generic
 * object references to UnitofWork. insert serialises through write and then loads the Any with the
 * type code from type(). extract and read both pass the stream's object through narrow, so a
 * reference of another interface raises BAD_PARAM. The type code is built on first use and then
 * cached in a static field.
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
 * The UnitofWorkHelper provides the <var>narrow</var> method which casts an 
 * UnitofWork, received from method calls or from resolve_initial_references(), 
 * to a reference of the type UnitofWork. 
 */
public class UnitofWorkHelper
{
	private static TypeCode _tc;

	private UnitofWorkHelper() { }

	public static UnitofWork extract(Any any) {	return UnitofWorkHelper.read( any.create_input_stream() );            }

	public  static  String id() { return "IDL:com/zallador/entirex/corba/aci/UnitofWork:1.0"; }

	public static void insert(Any any, UnitofWork work)
	{
		OutputStream stream = any.create_output_stream();
		UnitofWorkHelper.write( stream, work );
		any.read_value( stream.create_input_stream(), UnitofWorkHelper.type() );
	}

	public static UnitofWork narrow(org.omg.CORBA.Object object) throws BAD_PARAM
	{
		    if( object == null )                          { return null; }
		    if( object instanceof UnitofWork)              { return (UnitofWork)object;            }
		    // A reference that is neither null nor already a local UnitofWork is accepted only if
		    // it reports exactly the repository id returned by id().
		    if( ! object._is_a( UnitofWorkHelper.id() ) ) throw new BAD_PARAM();
		    Delegate delegate = ( (ObjectImpl)object )._get_delegate();
		    // The new stub shares the remote object's delegate, so calls made on the returned
		    // reference reach the same remote object.
		    _UnitofWorkStub  stub = new _UnitofWorkStub( delegate );
		    return (UnitofWork) stub;
	}

	public static UnitofWork read(InputStream stream) { return UnitofWorkHelper.narrow  ( stream.read_Object() );              }

	public static synchronized TypeCode type()
	{
		// Because the method is synchronized, two callers racing on first use cannot each create
		// and store a separate type code.
		if ( UnitofWorkHelper._tc == null )
		{  	UnitofWorkHelper._tc = ORB.init().create_interface_tc( UnitofWorkHelper.id() , "UnitofWork");           }
		return UnitofWorkHelper._tc;
	}

	public static void write(OutputStream stream, UnitofWork work) { stream.write_Object( work ); }
}
