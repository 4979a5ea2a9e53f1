package com.zallador.entirex.wrapper;

/**
 * <code>MessageWriter</code> is responsible for writing
 * messages to the appropriate output stream e.g. STDOUT.
 */
public interface MessageWriter {
  /**
   * Flushes this writer's output stream.
   */
  public void flush();

  /**
   * Prints a character to this writer.
   *
   * @param c the <code>char</code> to be printed.
   */
  public void print(char c);

  /**
   * Prints a string to this writer.
   *
   * @param text the <code>String</code> to be printed.
   */
  public void print(String text);

  /**
   * Prints the stack trace of an exception to this writer.
   *
   * @param exception the <code>Exception</code> instance whose stack
   * trace should be printed.
   */
  public void printStackTrace(Exception exception);

  /**
   * Prints a string as a single line to this writer.
   *
   * @param text the <code>String</code> to be printed.
   */
  public void println(String text);

}
