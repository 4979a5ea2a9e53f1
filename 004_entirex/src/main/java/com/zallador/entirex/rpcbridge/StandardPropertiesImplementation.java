package com.zallador.entirex.rpcbridge;

import java.util.Iterator;
import java.util.Properties;

/**
 * {@link BridgeProperties} over a {@code java.util.Properties} object.
 */
public class StandardPropertiesImplementation extends BridgeProperties
{
	private final Properties properties;

	public StandardPropertiesImplementation(Properties properties)
	{
		this.properties = properties;
	}

	@Override
	protected String getValue(String key)
	{
		return properties.getProperty(key);
	}

	@Override
	public Iterator<?> propertyNames()
	{
		return properties.stringPropertyNames().iterator();
	}
}
