package com.zallador.entirex.aci;

/**
 * This class describes a server side exception. It contains beyond information as the base class BrokerException the
 * server's severity. With this information the user program is able to continue on some level, terminate the
 * conversation or to stop all program activities. <br>
 */
public class ServerException extends BrokerException {

  private static final long serialVersionUID = 1L; 
  
  
  /**
   * Zero is the value an unset severity would hold. The constructor and setSeverity store any int
   * unchecked, so callers should compare against these constants rather than assume the value lies
   * in 0 to 3.
   */
  static public final int SEVERITY_UNKNOWN      = 0;
  /** Continue conversation */
  static public final int SEVERITY_CONTINUE     = 1;
  /** Request termination of the thread. */
  static public final int SEVERITY_STOP_THREAD  = 2;
  /** Request immediate termination of the server. */
  static public final int SEVERITY_STOP_SERVER  = 3;
  
  /**
   * Severity of the exception. See <i>SEVERITY_ ...</i>
   */
  private int severity;


  /**
   * Creates a new <i>ServerException</i> with the specified data and severity.
   * 
   * @param errorClass
   *          Description of the class
   * @param errorCode
   *          Description of the code
   * @param errorText
   *          Error message from server or locally
   * @param severityValue
   *          See <i>SEVERITY_ ...</i>
   * @param linkedException
   *          A chained exception
   */
  public ServerException(String errorClass, String errorCode, String errorText, int severityValue, Exception linkedException) {

    // Two BrokerException arguments are passed as null. Only class, code, text and the linked
    // exception come from the caller.
    super(errorClass, errorCode, errorText, null, null, linkedException);
    this.severity = severityValue;
  }


  /**
   * @return The severity (see <i>SEVERITY_ ...</i> ) of the exception.
   */

  public int getSeverity() {

    return severity;
  }


  /**
   * Set the severity of the exception.
   * 
   * @param severityValue
   *          The severity value as described with <i>SEVERITY_ ...</i> .
   */
  public void setSeverity(int severityValue) {

    severity = severityValue;
  }
}
