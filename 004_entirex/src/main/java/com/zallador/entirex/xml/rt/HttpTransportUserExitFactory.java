package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.trace.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This factory provides an instance of a HTTP transport user exit. The
 * implementation of this user exit is in the user space implementing the
 * java package interface
 * <b>com.zallador.entirex.xml.rt.IHttpTransportUserExit</b>.
 * 
 */

public class HttpTransportUserExitFactory {

	// classname / IHttpTransportUserExit
	private static Map<String, IHttpTransportUserExit> cache = new HashMap<String, IHttpTransportUserExit>();

	/**
	 * Returns the instance for the classname
	 * <b>com.zallador.entirex.xml.rt.IHttpTransportUserExit</b> or null if
	 * there is no implementation.
	 * 
	 * @param userExitClassname
	 * @return IHttpTransportUserExit or null
	 */
	public final static IHttpTransportUserExit getInstance(
			final String userExitClassname) {

		// A blank or null class name skips loading and yields null.
		IHttpTransportUserExit userExit = null;
		if (EntireXStringUtil.isNonBlankString(userExitClassname)) {
			try {
				// A new instance is created on every call; the cache is written but never read
				// here, so a later call with the same name replaces the cached entry.
				userExit = (IHttpTransportUserExit) Class.forName(
						userExitClassname).newInstance();
				// The lock on the map guards concurrent puts from several callers.
				synchronized (cache) {
					cache.put(userExitClassname, userExit);
				}
			} catch (InstantiationException | IllegalAccessException
					| ClassNotFoundException e) {
				// A class that cannot be loaded or instantiated yields null and a trace entry
				// only; a class that does not implement the interface raises ClassCastException
				// instead.
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5, 34, 25, "User exit ("
									+ userExitClassname + ") not found.");
				}
			}
		}

		return userExit;
	}
}
