/*
 * Lets a CORBA reference report that it stands for no underlying object.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

public interface CanBeNull
  extends org.omg.CORBA.Object, IDLEntity {

  boolean isNull();
}
