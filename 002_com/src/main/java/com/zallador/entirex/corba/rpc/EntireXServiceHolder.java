/*
 * Holds an EntireXService reference as a CORBA Streamable so a service reference can be passed
 * back through an out or inout parameter. _read narrows the incoming reference through
 * EntireXServiceHelper. _write hands the held reference to the stream as a plain object.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EntireXServiceHolder
	implements Streamable
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXService value;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXServiceHolder()
	{
		// Starts with no reference; the value is filled in by _read or by direct assignment.
		this (null);
	}
//______________________________________________________________________________

	public EntireXServiceHolder(EntireXService initial)
	{
		value = initial;
	}
//______________________________________________________________________________

	public void _read(InputStream i)
	{
		// The helper narrows the decoded reference, so value may end up as a new stub rather than
		// the same object the sender wrote.
		value = EntireXServiceHelper.read (i);
	}
//______________________________________________________________________________

	public TypeCode _type()
	{
		return EntireXServiceHelper.type ();
	}
//______________________________________________________________________________

	public void _write(OutputStream o)
	{
		EntireXServiceHelper.write (o, value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
