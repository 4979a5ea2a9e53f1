package com.zallador.entirex.brokerlog;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>
 * Error is the class representing error codes and error messages.
 * </p>
 * 
 */
public final class Error {
	/**
	 * Throws even if reached by reflection, so no instance can exist.
	 */
	private Error() { throw new IllegalStateException("Non-instantiable utility class: " + getClass().getName()); }
  public static final int ERROR_MESSAGE                       =  1;
  public static final int ERROR_MESSAGE_WRONG_BINPART_LENGTH  =  2;
  public static final int ERROR_MESSAGE_WRONG_USER_LENGTH     =  3;
  public static final int ERROR_MESSAGE_TRACE_INCOMPLETE      =  4;
  public static final int ERROR_MESSAGE_TOO_MANY_REQUESTS     =  5;
  public static final int ERROR_MESSAGE_MISSING_REPLY         =  8;
  public static final int ERROR_MESSAGE_ERRONEOUS_OUTPUT      =  9;
  public static final int ERROR_MESSAGE_FILE                  = 10;
  public static final int ERROR_MESSAGE_OUT_OF_MEMORY         = 11;
  public static final int ERROR_MESSAGE_DIFFERENT_SEQUENCE_IDS    = 12;
  public static final int ERROR_MESSAGE_FOUND                     = 13;
  public static final int ERROR_MESSAGE_APPMON_DATA               = 14;


  /**
   * Stays null when the bundle is missing; errorText checks for that.
   */
  private static ResourceBundle bundle;
  static {
    try {
      // Forces properties-file lookup only, skipping class-based bundles.
      bundle = ResourceBundle.getBundle("com.zallador.entirex.brokerlog.Errors",
      	ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    } catch (MissingResourceException e) {}	// errorText falls back to a generic message
  }


  static void error(int number, String param, int lineno) {
    // Wraps a single parameter into the array form.
    error(number, new String[] { param }, lineno);
  }

  /**
   * <p>
   * error calls <code>errorText</code> and writes the result as a line to System.err.
   * </p>
   * 
   * @param number the error number
   * @param params the replacement texts
   */
  static void error(int number, String[] params, int lineno) {
    System.err.println(errorText(number, params, lineno));
  }


  static void exception(int number, String param, int lineno) throws ProcessingException {
    // Unlike error, this aborts processing with the formatted message.
    throw new ProcessingException(errorText(number, new String[] { param }, lineno));
  }

  /**
   * <p>
   * errorText translates an internal error number into a text, if <code>Errors</code> is accessible.<br/>
   * It replaces all occurrences of <code>{0}</code>, <code>{1}</code>, ... in the expanded text by the corresponding elements of <code>params</code>.<br/>
   * If <code>Errors</code> is not accessible, that is if the resource couldn't be loaded as a <code>ResourceBundle</code>, it returns a line stating that
   * <code>Errors</code> could not be loaded.
   * </p>
   * 
   * @param number the error number
   * @param params the replacement texts
   * @param lineno the line in the trace file, or 0 if none
   * @return expanded error string
   */
  private static String errorText(int number, String[] params, int lineno) {
    String msg = null;
    if (bundle == null) {
      msg = "Resource Errors could not be loaded for error code " + number;
    } else {
      // Null parameters print as "<null>" instead of "null".
      String[] noNullParams = null;
      if (params != null) {
        noNullParams = new String[params.length];
        for (int i = 0; i < params.length; i++) {
          if (params[i] == null) {
            noNullParams[i] = "<null>";
          } else {
            noNullParams[i] = params[i];
          }
        }
      }
      try {
        // Keys are the decimal error numbers, e.g. "2" for the bin-part length error.
        msg = MessageFormat.format(bundle.getString(Integer.toString(number)), (Object[]) noNullParams);
      }
      catch (MissingResourceException e) {
        msg = "Error not defined in Resource Errors";
      }
      catch (NullPointerException e) {
        msg = "Error " + number;
      }
    }
    // A line number of 0 or less omits the trace-file location.
    if (lineno > 0) {
        return "Error " + number + " in trace file (line " + lineno + "): " + msg;
    } else {
        return "Error " + number + ": " + msg;
    }
  }
}
