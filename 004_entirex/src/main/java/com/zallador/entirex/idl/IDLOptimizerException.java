package com.zallador.entirex.idl;

/**
 * Thrown if an IDL cannot be optimized.
 */
public class IDLOptimizerException extends Exception
{
  /**
   * Fixed serial version for this exception type.
   */
  private static final long serialVersionUID = 1L;

  public IDLOptimizerException()
  {
  }

  public IDLOptimizerException(String message)
  {
    super(message);
  }

}
