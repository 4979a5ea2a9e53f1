/*
 * Stores an HTTP basic-auth user and password, given by the constructor or the setters; both stay
 * null until set.
 */
package com.zallador.entirex.base;

public class HttpBasicAuthentication implements IHttpBasicAuthentication {
  private String username = null;
  private String password = null;

  public HttpBasicAuthentication() {
  }

  public HttpBasicAuthentication(String user, String pwd) {
    username = user;
    password = pwd;
  }

  /**
   * Always false, so callers are never told to prompt for new credentials.
   */
  public boolean canRequestCredits() {
    return false;
  }

  public String getUser() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public void setUser(String user) {
    username = user;
  }

  public void setPassword(String pwd) {
    password = pwd;
  }

}
