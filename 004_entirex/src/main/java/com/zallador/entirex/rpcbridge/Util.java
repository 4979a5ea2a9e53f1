package com.zallador.entirex.rpcbridge;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the bridges and the application monitoring data collector.
 */
public class Util
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @return two upper-case hex digits per byte, e.g. {1, (byte) 0xAF} gives "01AF"
	 */
	public static String byteArrayToHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte element : b)
		{
			sb.append(HEX[(element >> 4) & 0x0F]).append(HEX[element & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Loads a user class that must implement {@code iface}.
	 *
	 * @param className the fully qualified class name
	 * @param classPath jar files and directories, separated by the path separator, searched after
	 *            the default class path; empty for the default class path only
	 * @param iface the interface the class must implement
	 * @return the class
	 * @throws Exception if the class cannot be found or does not implement {@code iface}
	 */
	public static <T> Class<? extends T> loadClass(String className, String classPath, Class<T> iface) throws Exception
	{
		ClassLoader loader = Util.class.getClassLoader();
		if (classPath != null && !classPath.isEmpty())
		{
			List<URL> urls = new ArrayList<URL>();
			for (String entry : classPath.split(File.pathSeparator))
			{
				if (!entry.isEmpty())
					urls.add(new File(entry).toURI().toURL());
			}
			loader = new URLClassLoader(urls.toArray(new URL[0]), loader);
		}
		Class<?> c = Class.forName(className, true, loader);
		if (!iface.isAssignableFrom(c))
			throw new ClassCastException(className + " does not implement " + iface.getName());
		return c.asSubclass(iface);
	}
}
