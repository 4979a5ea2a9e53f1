package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * Process-wide settings of the XML runtime (fault document format, proxy settings, ...). A value
 * set here wins over a system property of the same name, which wins over the default.
 */
public final class UserSettings
{
	private static final Properties DEFAULTS = new Properties();
	private static final Properties SETTINGS = new Properties();

	static
	{
		DEFAULTS.setProperty("entirex.sdk.xml.runtime.defaultFaultDocumentFormat", "xml");
	}

	private UserSettings()
	{
	}

	/**
	 * @return the value set here, else the system property, else the default; null if none.
	 */
	public static String getUserProperty(String key)
	{
		synchronized (SETTINGS)
		{
			String value = SETTINGS.getProperty(key);
			if (value == null)
			{
				value = System.getProperty(key, DEFAULTS.getProperty(key));
			}
			return value;
		}
	}

	public static void setUserProperty(String key, String value)
	{
		synchronized (SETTINGS)
		{
			if (value == null)
			{
				SETTINGS.remove(key);
			}
			else
			{
				SETTINGS.setProperty(key, value);
			}
		}
	}
}
