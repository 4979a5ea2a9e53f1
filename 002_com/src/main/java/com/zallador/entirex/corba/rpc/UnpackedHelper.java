/*
 * Moves a plain CORBA string under the alias type Unpacked. write and read put the string on a
 * CORBA stream or take it off, insert and extract move it through an Any, and type builds the
 * shared alias TypeCode that insert tags the Any with.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * UnpackedHelper.
 */
public class UnpackedHelper
{
	private static TypeCode _tc = null;

	private UnpackedHelper()
	{}

	public static String extract(Any extractfrom)
	{
		return read(extractfrom.create_input_stream());
	}

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/Unpacked:1.0";
	}

	public static void insert(Any insertinto, String extract)
	{
		OutputStream outputstream = insertinto.create_output_stream();
		insertinto.type(type());
		write(outputstream, extract);
		insertinto.read_value(outputstream.create_input_stream(), type());
	}

	public static String read(InputStream inputstream)
	{
		return inputstream.read_string();
	}

	public static synchronized TypeCode type()
	{
		// The alias TypeCode is built on the first call only; synchronized makes concurrent first
		// callers share one instance.
		if (_tc == null)
		{
			_tc = ORB.init().create_alias_tc(id(), "Unpacked",
					ORB.init().get_primitive_tc(TCKind.tk_string));
		}
		return _tc;
	}

	public static void write(OutputStream outputstream, String value)
	{
		outputstream.write_string(value);
	}
}
