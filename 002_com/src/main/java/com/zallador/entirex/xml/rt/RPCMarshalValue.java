/*
 * Values that can queue their own writes and reads on an RPCMarshal.
 */
package com.zallador.entirex.xml.rt;

//
// Interface: RPCMarshalValue
//

interface RPCMarshalValue extends ValueNode {

  void marshalAdd(RPCMarshal marshal);
  void marshalGet(RPCMarshal marshal);
}
