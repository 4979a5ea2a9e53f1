/*
 * Streamable holder for an EntireXControl reference in out and inout parameters; reading and
 * writing go through EntireXControlHelper, so a value that is read is already narrowed.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder for the EntireXControl Type
 */
public final class EntireXControlHolder implements Streamable {
  public EntireXControl value;

  public EntireXControlHolder() {
    this(null);
  }
  public EntireXControlHolder(EntireXControl initial) {
    this.value = initial;
  }
  public void _read(InputStream i)  {
         value = EntireXControlHelper.read(i);
  }
  public TypeCode _type() {
         return EntireXControlHelper.type();
  }
  public void _write(OutputStream o) {
         EntireXControlHelper.write(o, value);
  }
}
