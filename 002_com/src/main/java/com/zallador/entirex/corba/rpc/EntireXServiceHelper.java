/*
 * Converts EntireXService object references to and from CORBA streams and Any values, and turns
 * generic CORBA objects into typed references through narrow. read takes a plain object reference
 * from the stream and hands it to narrow. The result is null, an object that already is an
 * EntireXService, or a new _EntireXServiceStub that shares the original's delegate. type() caches
 * an interface TypeCode built from id().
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

public class EntireXServiceHelper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private static TypeCode _tc = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private EntireXServiceHelper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any any, EntireXService that)
	{
		OutputStream out = any.create_output_stream ();
		write (out, that);
		any.read_value (out.create_input_stream (), EntireXServiceHelper.type());
	}
//______________________________________________________________________________

	public static EntireXService extract(Any any)
	{
		return read(any.create_input_stream());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		// Built once and reused afterwards. The synchronized method keeps two concurrent first
		// callers from creating separate instances.
		if (_tc == null)
			_tc = ORB.init().create_interface_tc(id(), "EntireXService");

		return _tc;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/EntireXService:1.0";
	}
//______________________________________________________________________________

	public static EntireXService read(InputStream in)
	{
		// If narrow's type check fails, that failure surfaces here as BAD_PARAM.
		return narrow( in.read_Object() );
	}
//______________________________________________________________________________

	public static void write(OutputStream out,
		                      EntireXService val
		                     )
	{
		out.write_Object (val);
	}
//______________________________________________________________________________

	public static EntireXService narrow(org.omg.CORBA.Object that)
		throws BAD_PARAM
	{
		// Checks run from cheapest to costliest: null passes straight through, a local instance
		// needs only a cast, and only otherwise is _is_a consulted.
		if (that == null)
			return null;

		if (that instanceof EntireXService)
			return (EntireXService) that;

		// An object that does not report support for this repository id is rejected with
		// BAD_PARAM.
		if (!that._is_a(id()))
			throw new BAD_PARAM ();

		// The new stub reuses the existing delegate, so calls on it go through the same underlying
		// reference as that.
		Delegate _delegate = ((ObjectImpl) that)._get_delegate ();
		return new _EntireXServiceStub (_delegate);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
