package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The IDL struct EntireXTime (rpc.idl): year, month, day, hour, minute, second, milli_second,
 * each an unsigned short. EntireXTimeHelper reads and writes the members in this order.
 */
public final class EntireXTime
	implements IDLEntity
{
	public short year;
	public short month;
	public short day;
	public short hour;
	public short minute;
	public short second;
	public short milli_second;

	public EntireXTime()
	{
	}
}
