/*
 * Treats Float_4 as a named alias of the IDL float type and marshals it as a plain 4-byte Java
 * float. insert and extract move the value through an Any, while read and write work on raw
 * streams. type() builds the alias TypeCode once and shares it. Because the alias carries its own
 * repository id, an Any filled by insert reports the Float_4 alias rather than bare float.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class Float_4Helper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

	private static TypeCode _tc = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

	private Float_4Helper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any a, float that)
	{
		OutputStream out = a.create_output_stream ();
		// The Any's type is set to the alias before the value goes in. read_value then stores the
		// 4 written bytes with that same TypeCode.
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}
//______________________________________________________________________________

	public static float extract(Any a)
	{
		return read (a.create_input_stream ());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		if (_tc == null)
		{
			_tc =
				ORB.init().create_alias_tc (Float_4Helper.id(),
					                         "Float_4",
					                         ORB.init().get_primitive_tc(TCKind.tk_float)
					                        );
		}

		return _tc;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/Float_4:1.0";
	}
//______________________________________________________________________________

	public static float read(InputStream istream)
	{
		// No conversion takes place: the alias only adds a name, so the value returned is exactly
		// the float on the wire.
		return istream.read_float ();
	}
//______________________________________________________________________________

	public static void write(OutputStream ostream, float value)
	{
		ostream.write_float (value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////
}
