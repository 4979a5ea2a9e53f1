/*
 * Marshals an EntireXDate struct of three unsigned shorts (year, month, day) to and from CORBA
 * streams and Any values, and supplies its TypeCode and repository id. insert and extract both
 * route through write and read, so the member order in write, read and type() must stay the same:
 * year, month, day. type() builds the struct TypeCode on its first call, and every later caller
 * gets that same instance.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class EntireXDateHelper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private static TypeCode _tcEntireXDate = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private EntireXDateHelper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any any, EntireXDate that)
	{
		OutputStream out = any.create_output_stream ();
		write (out, that);
		// read_value stores the marshalled bytes and also sets the Any's type to the struct
		// TypeCode, which is what lets extract decode them later.
		any.read_value (out.create_input_stream (), EntireXDateHelper.type());
	}
//______________________________________________________________________________

	public static EntireXDate extract(Any any)
	{
		return read(any.create_input_stream());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		if (_tcEntireXDate == null)
		{
			StructMember _struct_members[] =
			{
				new StructMember("year",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null),
				new StructMember("month",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null),
				new StructMember("day",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null)
			};

			_tcEntireXDate =
				ORB.init().create_struct_tc(id(), "EntireXDate", _struct_members);
		}

		return _tcEntireXDate;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/EntireXDate:1.0";
	}
//______________________________________________________________________________

	public static EntireXDate read(InputStream in)
	{
		EntireXDate that = new EntireXDate();

		// read_ushort returns a Java short, so a wire value above 32767 arrives negative; for
		// example, 40000 becomes -25536.
		that.year = in.read_ushort();
		that.month = in.read_ushort();
		that.day = in.read_ushort();

		return that;
	}
//______________________________________________________________________________

	public static void write(OutputStream out,
		                      EntireXDate that
		                     )
	{
		// Writes three 2-byte values in the order read consumes them. A null argument throws
		// NullPointerException here.
		out.write_ushort (that.year);
		out.write_ushort (that.month);
		out.write_ushort (that.day);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
