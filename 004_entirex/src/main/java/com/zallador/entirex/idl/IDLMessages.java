package com.zallador.entirex.idl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class encapsulating the internationalized output messages.
 */
public final class IDLMessages {
	/**
	 * Property resource file name.
	 */
	private static final String BUNDLE_NAME = "com.zallador.entirex.idl.IDLMessages"; //$NON-NLS-1$

	/**
	 * Property resource bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

    /**
	 * Private constructor for supressing instantiation of this class.
	 */
	private IDLMessages() {
	}

	/**
	 * Retrieves a string in the properties file.
	 * @param key the key identifying the string to retrieve.
	 * @return the string.
	 */
	public static String getString(String key) {
		try {
            // Bundle loading is limited to properties files by the Control passed to getBundle.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
        	// A missing key yields the key wrapped in exclamation marks, for example "!x.y!",
        	// instead of throwing.
        	return '!' + key + '!';
        }
	}

	/**
	 * Retrieves a string in the properties file with one parameter replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param argument1 the argument to replace the string's first element.
	 * @return the string.
	 */
	public static String get(String string, String argument1) {
        // MessageFormat replaces {0} with the argument; single quotes in the text escape braces.
        return MessageFormat.format(getString(string), (Object[]) new String[] { argument1 });
    }

	/**
	 * Retrieves a string in the properties file with two parameters replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param argument1 the argument to replace the string's first element.
	 * @param argument2 the argument to replace the string's second element.
	 * @return the string.
	 */
    public static String get(String string, String argument1, String argument2) {
        return MessageFormat.format(getString(string), (Object[]) new String[] { argument1, argument2 });
    }

	/**
	 * Retrieves a string in the properties file with three parameters replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param argument1 the argument to replace the string's first element.
	 * @param argument2 the argument to replace the string's second element.
	 * @param argument3 the argument to replace the string's third element.
	 * @return the string.
	 */
    public static String get(String string, String argument1, String argument2, String argument3) {
        return MessageFormat.format(getString(string), (Object[]) new String[] { argument1, argument2, argument3 });
    }
    
	/**
	 * Retrieves a string in the properties file with four parameters replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param argument1 the argument to replace the string's first element.
	 * @param argument2 the argument to replace the string's second element.
	 * @param argument3 the argument to replace the string's third element.
	 * @param argument4 the argument to replace the string's fourth element.
	 * @return the string.
	 */
    public static String get(String string, String argument1, String argument2, String argument3, String argument4) {
        return MessageFormat.format(getString(string), (Object[]) new String[] { argument1, argument2, argument3, argument4 });
    }

    /**
	 * Retrieves a string in the properties file with an array of parameters replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param arguments the array arguments to replace the string's elements.
	 * @return the string.
	 */
    public static String get(String string, String[] arguments) {
        // The array is passed as varargs, so its elements fill {0}, {1} and so on in order.
        return MessageFormat.format(getString(string), (Object[]) arguments);
    }

    /**
	 * Retrieves a string in the properties file with one parameter replaces.
	 * @param string the key identifying the string to retrieve.
	 * @param argument1 the argument to replace the string's first element.
	 * @return the string.
	 */
    public static String get(String string, int argument1) {
		// Converted to text first, so the number is inserted without MessageFormat's locale
		// grouping.
		return MessageFormat.format(getString(string), (Object[]) new String[] { Integer.toString(argument1) });
	}    
}
