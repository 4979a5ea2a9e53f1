package com.zallador.entirex.rpcbridge;

import java.util.Iterator;

/**
 * Defines the interface for retrieving typed properties. A typed property is typically defined by a key value pair,
 * where the key is of type String, referencing one value of a specific type. See :
 * {@linkplain #getIntProperty(String)} as an example.
 */
public abstract class BridgeProperties
{
	/**
	 * Implementations return null for a missing key; every typed getter below maps null to its own
	 * default.
	 */
	abstract protected String getValue(String key);

	/**
	 * Returns all existing keys of properties.
	 *
	 * @return An {@code Iterator<Object>} with all properties' keys.
	 */
	public abstract Iterator<?> propertyNames();

	/**
	 * Returns a {@code java.lang.String} property. Returns {@code ""} if key does not exist.<br>
	 * Values might be <@code null> in case the {@code BridgeProperties} was not correctly initialized.<br>
	 * Trims property value unconditionally and ensures that values are <@code non-null>.
	 *
	 * @param key
	 *            the key
	 * @return the string property
	 */
	public final String getStringProperty(String key)
	{
		return getStringProperty(key, "");
	}

	/**
	 * Returns a {@code java.lang.String} property. Returns {@code _default} if key does not exist. Values might be
	 * <@code null> in case the {@code BridgeProperties} was not correctly initialized. Trims property value
	 * unconditionally.
	 *
	 * @param key
	 *            the key
	 * @param _default
	 *            a default value
	 * @return the string property
	 */
	public final String getStringProperty(String key, String _default)
	{
		String value = getValue(key);
		// A present value is trimmed, so "  abc " becomes "abc"; the default is returned
		// untrimmed.
		return (value == null) ? _default : value.trim();
	}

	/**
	 * Returns an {@code int} property. Returns {@code 0} if key does not exist. Values might be <@code null> in case
	 * the {@code BridgeProperties} was not correctly initialized. Trims property value unconditionally.
	 *
	 * @param key
	 *            the key
	 * @return the int property
	 */
	public final int getIntProperty(String key)
	{
		try
		{
			// A missing key (null), blank or non-numeric text, or a value outside the int range
			// all end in the catch and yield 0, so 0 cannot be told apart from "not set".
			return Integer.parseInt(getValue(key).trim());
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/**
	 * Returns a {@code boolean} property. Returns {@code false} if key does not exist. Values might be <@code null> in
	 * case the {@code BridgeProperties} was not correctly initialized.
	 *
	 * @param key
	 *            the key
	 * @return the boolean property
	 */
	public final boolean getBooleanProperty(String key)
	{
		// A missing key reaches checkBooleanProperty as null and gives false.
		return checkBooleanProperty(getValue(key));
	}

	/**
	 * Checks if provided {@code String} can be parsed to boolean value {@code true}.
	 * This method trims leading and trailing white spaces and checks for the following (case insensitive) values:
	 * <ul>
	 * <li>y (check for 'yes')</li>
	 * <li>true</li>
	 * </ul>
	 * All other inputs are interpreted as boolean value {@code false}.
	 *
	 * @param s the string to check
	 * @return {@code true} if the input is boolean {@code true}, else {@code false}
	 */
	static public final boolean checkBooleanProperty(String s)
	{
		if (s == null)
			return false; // missing value

		s = s.trim().toLowerCase();
		// Any value starting with "y" counts as true, so "yes", "Y" and also "yellow" give true;
		// "1" or "on" give false.
		return s.startsWith("y") || "true".equals(s);
	}

}
