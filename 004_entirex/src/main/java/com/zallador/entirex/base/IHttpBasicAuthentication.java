package com.zallador.entirex.base;

/**
 * This interface defines basic HTTP authentication credit operations
 * for HTTP client connections.
 */
public interface IHttpBasicAuthentication {

  /**
   * Return true if a credit request should be done. This can be used for prompting for
   * credits via a dialog and is useful if the stored credits are not correct.
   *
   * @return true - a credit request should be done.
   */
  public boolean canRequestCredits();

  /**
   * Return the user name or null if no user is set.
   *
   * @return the user name or null if no user is set.
   */
  public String getUser();

  /**
   * Return the password or null if no user is set.
   *
   * @return the password or null if no user is set.
   */
  public String getPassword();

  /**
   * Stores the HTTP user - Username.
   *
   * @param user the HTTP user
   */
  public void setUser(String user);

  /**
   * Stores the HTTP password - Pass Phrase, password.
   *
   * @param pwd the password
   */
  public void setPassword(String pwd);

}
