/*
 * Treats Float_8 as a named alias of the IDL double type and marshals it as a plain 8-byte Java
 * double. insert and extract move the value through an Any, while read and write work on raw
 * streams. type() builds the alias TypeCode once and shares it. Because the alias has its own
 * repository id, an Any filled by insert reports the Float_8 alias rather than bare double.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class Float_8Helper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

	private static TypeCode _tc = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

	private Float_8Helper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any a, double that)
	{
		OutputStream out = a.create_output_stream ();
		// The Any's type is set to the alias first. read_value then stores the 8 written bytes
		// with that same TypeCode.
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}
//______________________________________________________________________________

	public static double extract(Any a)
	{
		return read(a.create_input_stream());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		if (_tc == null)
		{
			_tc =
				ORB.init().create_alias_tc (Float_8Helper.id(),
					                         "Float_8",
					                         ORB.init().get_primitive_tc(TCKind.tk_double)
					                        );
		}

		return _tc;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/Float_8:1.0";
	}
//______________________________________________________________________________

	public static double read(InputStream istream)
	{
		// The alias only adds a name, so the double is returned exactly as it was written, with no
		// rounding or conversion.
		return istream.read_double ();
	}
//______________________________________________________________________________

	public static void write(OutputStream ostream, double value)
	{
		ostream.write_double (value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
