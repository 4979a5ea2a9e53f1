/*
 * Wraps a replaceable EntireXDate reference as a CORBA Streamable so the struct can be passed
 * where the callee may set or replace it, such as an out or inout argument. All marshalling and
 * the TypeCode come from EntireXDateHelper.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EntireXDateHolder
	implements Streamable
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

   public EntireXDate value;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXDateHolder()
	{
		// Starts with a null value, which must be set before _write because the helper reads its
		// fields.
		this (null);
	}
//______________________________________________________________________________

	public EntireXDateHolder(EntireXDate val)
	{
		value = val;
	}
//______________________________________________________________________________

	public void _read(InputStream i)
	{
		// Replaces the held reference with a newly built EntireXDate instead of filling in the
		// existing one.
		value = EntireXDateHelper.read (i);
	}
//______________________________________________________________________________

	public TypeCode _type()
	{
		return EntireXDateHelper.type ();
	}
//______________________________________________________________________________

	public void _write(OutputStream o)
	{
		EntireXDateHelper.write (o, value);
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
