/*
 * Holds a structure's IDL name and its parameter list, which complete sets after construction.
 * structuresInUse walks a parameter list, recording the IDL name of each 'S' parameter and
 * descending into the fields of each 'G' parameter.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Enumeration;
import java.util.Vector;

public class RPCStructure {

  private String idlName;
  private String javaName;
  private Vector params;
  private StringBuffer structFormat = new StringBuffer();

  public RPCStructure( String n) {
    idlName = new String(n);
  }

  public void complete( Vector v ) {
    params = v;
  }

  public String getFormatString() {
    return structFormat.toString();
  }
  public String getIdlName() {
    return idlName;
  }

  public String getJavaName() {
    return javaName;
  }

  public RPCStructure getStructure( String name ) {
    return null;
  }

  public void structuresInUse( Vector v, Vector inUse ) {
    if( inUse == null )
      inUse = new Vector();

    // With v null the walk starts from the list given to complete, so complete must run first.
    // Recursive calls pass the group's own fields instead.
    Enumeration e = (v != null ? v : params).elements();

    while(e.hasMoreElements() ) {
      RPCParam param = (RPCParam) e.nextElement();
      if( param.getType() == 'S' )
        inUse.addElement(param.getIdlName());
      if( param.getType() == 'G' )
        structuresInUse( param.fields, inUse);
    }
  }


}
