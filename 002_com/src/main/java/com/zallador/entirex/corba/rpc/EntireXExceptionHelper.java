/*
 * Marshals EntireXException to and from CORBA streams and Any values, and supplies its exception
 * TypeCode and repository id. On the wire the exception is the repository id string, then two
 * longs, then the message string, so write and read must keep that sequence. read consumes the id
 * without comparing it to id(). type() builds the TypeCode with create_exception_tc rather than
 * create_struct_tc and caches it for all later calls.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class EntireXExceptionHelper
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

   private static TypeCode _tcEntireXException = null;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private EntireXExceptionHelper()
	{
	}
//______________________________________________________________________________

	public static void insert(Any any, EntireXException that)
	{
		OutputStream out = any.create_output_stream ();
		write (out, that);
		// The stream handed back to the Any begins with the repository id, which is where read
		// expects to find it during extract.
		any.read_value (out.create_input_stream (), EntireXExceptionHelper.type());
	}
//______________________________________________________________________________

	public static EntireXException extract(Any any)
	{
		return read(any.create_input_stream());
	}

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public static synchronized TypeCode type()
	{
		if (_tcEntireXException == null)
		{
			StructMember _struct_members[] =
			{
				new StructMember("lErrorClass",
					                ORB.init().get_primitive_tc(TCKind.tk_long),
					                null),
				new StructMember("lErrorCode",
					                ORB.init().get_primitive_tc(TCKind.tk_long),
					                null),
				new StructMember("sErrorMessage",
					                ORB.init().get_primitive_tc(TCKind.tk_string),
					                null)
			};

			_tcEntireXException =
				ORB.init().create_exception_tc(id(), "EntireXException", _struct_members);
		}

		return _tcEntireXException;
	}
//______________________________________________________________________________

	public static String id()
	{
		return "IDL:com/zallador/entirex/corba/rpc/EntireXException:1.0";
	}
//______________________________________________________________________________

	public static EntireXException read(InputStream _in)
	{
		EntireXException that = new EntireXException();
		// skip the repository id
		_in.read_string();
		// The remaining reads mirror write: two 4-byte IDL longs, then the message string.
		that.lErrorClass = _in.read_long();
		that.lErrorCode = _in.read_long();
		that.sErrorMessage = _in.read_string();
		return that;
	}
//______________________________________________________________________________

	public static void write(OutputStream oOutputStream,
		                      EntireXException that
		                     )
	{
		// The id must go first, because read discards exactly one leading string before the
		// members. A null exception argument throws NullPointerException on the next line.
		oOutputStream.write_string(id());
		oOutputStream.write_long(that.lErrorClass);
		oOutputStream.write_long(that.lErrorCode);
		oOutputStream.write_string(that.sErrorMessage);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
