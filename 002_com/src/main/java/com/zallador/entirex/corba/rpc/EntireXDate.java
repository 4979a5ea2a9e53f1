package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The IDL struct EntireXDate (rpc.idl): year, month, day, each an unsigned short.
 * EntireXDateHelper reads and writes the members in this order.
 */
public final class EntireXDate
	implements IDLEntity
{
	public short year;
	public short month;
	public short day;

	public EntireXDate()
	{
	}
}
