/*
 * Marshals an EntireXTime struct of seven unsigned shorts, from year down to milli_second, to and
 * from CORBA streams and Any values, and supplies its TypeCode and repository id. insert writes
 * the struct into a scratch stream and has the Any read it back with the struct TypeCode. extract
 * decodes the Any's stream with read. The member list in type(), the reads and the writes all
 * follow one order, and changing only one of them would assign values to the wrong fields on the
 * other side.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class EntireXTimeHelper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private static TypeCode _tcEntireXTime = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private EntireXTimeHelper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any any, EntireXTime that)
	{
		OutputStream out = any.create_output_stream ();
		write (out, that);
		any.read_value (out.create_input_stream (), EntireXTimeHelper.type());
	}
//______________________________________________________________________________

	public static EntireXTime extract(Any any)
	{
		return read(any.create_input_stream());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		if (_tcEntireXTime == null)
		{
			// These member names and this order define the struct as other CORBA parties see it,
			// and they must match the read and write sequences below.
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
					                null),
				new StructMember("hour",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null),
				new StructMember("minute",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null),
				new StructMember("second",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null),
				new StructMember("milli_second",
					                ORB.init().get_primitive_tc(TCKind.tk_ushort),
					                null)
			};

			_tcEntireXTime =
				ORB.init().create_struct_tc(id(), "EntireXTime", _struct_members);
		}

		return _tcEntireXTime;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/EntireXTime:1.0";
	}
//______________________________________________________________________________

	public static EntireXTime read(InputStream in)
	{
		EntireXTime that = new EntireXTime();

		// Each read_ushort yields a Java short, so wire values above 32767 become negative; for
		// example, a wire value of 65535 arrives as -1.
		that.year = in.read_ushort();
		that.month = in.read_ushort();
		that.day = in.read_ushort();
		that.hour = in.read_ushort();
		that.minute = in.read_ushort();
		that.second = in.read_ushort();
		that.milli_second = in.read_ushort();

		return that;
	}
//______________________________________________________________________________

	public static void write(OutputStream out,
		                      EntireXTime that
		                     )
	{
		// Writes seven 2-byte values, 14 bytes of payload in all, in exactly the order read
		// expects. A null argument throws NullPointerException on the first field.
		out.write_ushort (that.year);
		out.write_ushort (that.month);
		out.write_ushort (that.day);
		out.write_ushort (that.hour);
		out.write_ushort (that.minute);
		out.write_ushort (that.second);
		out.write_ushort (that.milli_second);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
