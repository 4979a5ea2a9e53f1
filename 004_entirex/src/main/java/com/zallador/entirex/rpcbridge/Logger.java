package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;

import java.nio.charset.Charset;

/**
 * The log of a bridge configuration, written through {@link Dump}. The level is the host's (see
 * {@link LoggerCallback}) when one is set, else the trace level of {@link Dump}.
 */
public class Logger
{
	private LoggerCallback callback;

	public void setLoggerCallback(LoggerCallback callback)
	{
		this.callback = callback;
	}

	private int getLevel()
	{
		return callback != null ? callback.getLoggingLevel() : Dump.getTrace();
	}

	public void log(String s)
	{
		if (getLevel() >= 1)
			Dump.loga(s);
	}

	public void error(String s)
	{
		Dump.loga(s);
	}

	public void dumpBytes(String header, byte[] b)
	{
		if (getLevel() >= 2)
			Dump.dumpBytes(header, b, 0, Charset.defaultCharset());
	}
}
