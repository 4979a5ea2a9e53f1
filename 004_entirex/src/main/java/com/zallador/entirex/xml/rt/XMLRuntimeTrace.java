/*
 * Switches the runtime's trace flag on and off under one fair lock, so concurrent calls don't both
 * call Trace.on or Trace.off. bTraceOn takes the result of Trace.on, and callers such as the
 * repository read it without the lock.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XMLRuntimeTrace
{
	private static Lock mutex = new ReentrantLock(true);
	public static boolean bTraceOn = false;

	static void traceOn()
	{
		mutex.lock();
		try
		{
			if (!bTraceOn)
			{
				bTraceOn = Trace.on(5, XMLRuntimeTrace.class);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	/**
	 * Like traceOn() but registers the given object with Trace. Once the flag is on, a later call
	 * with another object does nothing.
	 */
	static void traceOn(Object clazz)
	{
		mutex.lock();
		try
		{
			if (!bTraceOn)
			{
				bTraceOn = Trace.on(5, clazz);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	static void traceOff()
	{
		mutex.lock();
		try
		{
			if (bTraceOn)
			{
				Trace.off(XMLRuntimeTrace.class);
				bTraceOn = false;
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	static void traceOff(Object clazz)
	{
		mutex.lock();
		try
		{
			if (bTraceOn)
			{
				Trace.off(clazz);
				bTraceOn = false;
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

}
