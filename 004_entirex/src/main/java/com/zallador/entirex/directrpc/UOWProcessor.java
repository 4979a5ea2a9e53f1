package com.zallador.entirex.directrpc;

/**
 * Methods to engage with transactions and units of work.
 */
public interface UOWProcessor {
  /**
   * Process a unit of work in the transaction end point.
   * @param msg the message
   * @return whether the processing was all good or there was some error
   */
  public boolean processUOW(Message msg);
  /**
   * Error details are read after processUOW reports a failure.
   */
  public String getErrorMessage();
  public String getErrorNumber();
  public void stop();
  public String getServerId();
  public void finishCommit();
}
