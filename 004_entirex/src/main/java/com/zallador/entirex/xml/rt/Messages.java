package com.zallador.entirex.xml.rt;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the XML runtime (deployment and configuration messages), from the bundle
 * com.zallador.entirex.xml.rt.messages. A missing key gives '!' + key + '!'.
 */
public final class Messages
{
	private static final String BUNDLE_NAME = "com.zallador.entirex.xml.rt.messages"; //$NON-NLS-1$

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String arg)
	{
		return getString(key, new String[] { arg });
	}

	public static String getString(String key, String arg1, String arg2)
	{
		return getString(key, new String[] { arg1, arg2 });
	}

	public static String getString(String key, int arg)
	{
		return getString(key, new String[] { Integer.toString(arg) });
	}

	public static String getString(String key, String[] args)
	{
		return MessageFormat.format(getString(key), (Object[]) args);
	}
}
