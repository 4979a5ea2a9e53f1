/*
 * Holds an EntireXException reference as a CORBA Streamable so it can be passed wherever a
 * Streamable is expected, such as an out or inout argument. Reading, writing and the TypeCode all
 * delegate to EntireXExceptionHelper, so the wire form includes the leading repository id.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EntireXExceptionHolder
	implements Streamable
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

   public EntireXException value;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXExceptionHolder()
	{
		// The value stays null until it is assigned or read. _write needs it set, since the helper
		// reads its fields.
		this (null);
	}
//______________________________________________________________________________

	public EntireXExceptionHolder(EntireXException val)
	{
		value = val;
	}
//______________________________________________________________________________

	public void _read(InputStream i)
	{
		// Assigns a fresh exception object each time; any earlier reference held elsewhere keeps
		// its old contents.
		value = EntireXExceptionHelper.read (i);
	}
//______________________________________________________________________________

	public TypeCode _type()
	{
		return EntireXExceptionHelper.type ();
	}
//______________________________________________________________________________

	public void _write(OutputStream o)
	{
		EntireXExceptionHelper.write (o, value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
