package com.zallador.entirex.xml.rt;

/**
 * Leading and trailing white space are trimmed from the value.
 */

class RPCValueTrimmedScalar
 extends RPCValueScalar
{
  /**
   * Trims the initial value, if any.
   */
  public RPCValueTrimmedScalar(RPCTypeScalar type, String value)
  {
    super(type, value != null ? value.trim() : null);
  }

  public void setValue(String value) 
  {
    // Trimming happens on every set as well as at construction, so stored values never carry
    // surrounding blanks.
    this.value = value != null ? value.trim() : null;
  }
}
