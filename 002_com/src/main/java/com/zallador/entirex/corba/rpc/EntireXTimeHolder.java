/*
 * Keeps an EntireXTime reference as a CORBA Streamable, so the struct can be passed where the
 * callee may set or replace it. Every stream and type operation goes straight to
 * EntireXTimeHelper.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EntireXTimeHolder
	implements Streamable
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXTime value;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXTimeHolder()
	{
		// The value begins null and must be set before _write, which dereferences each field
		// through the helper.
		this (null);
	}
//______________________________________________________________________________

	public EntireXTimeHolder(EntireXTime val)
	{
		value = val;
	}
//______________________________________________________________________________

	public void _read(InputStream i)
	{
		// Overwrites value with a new EntireXTime built from the next seven shorts in the stream.
		value = EntireXTimeHelper.read (i);
	}
//______________________________________________________________________________

	public TypeCode _type()
	{
		return EntireXTimeHelper.type ();
	}
//______________________________________________________________________________

	public void _write(OutputStream o)
	{
		EntireXTimeHelper.write (o, value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
