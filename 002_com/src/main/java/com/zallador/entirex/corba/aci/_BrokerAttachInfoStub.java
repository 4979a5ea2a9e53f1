/*
 * Client-side proxy for BrokerAttachInfo built on the CORBA dynamic invocation interface. Each
 * method creates a Request named after the operation the server recognises, using "_get_" or
 * "_set_" names for attributes. It declares the return typecode or adds the single input argument,
 * invokes the call synchronously and unpacks the reply. Only asString declares a user exception
 * and examines the request's environment.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

public class _BrokerAttachInfoStub extends ObjectImpl implements BrokerAttachInfo {


  private static final String[] _type_ids = { "IDL:com/zallador/entirex/corba/aci/BrokerAttachInfo:1.0", "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0" };

  /**
   * _request sends through this delegate, so it has to be set before any method here is called.
   */
  public _BrokerAttachInfoStub (Delegate delegate) {
    _set_delegate (delegate);
  }
  

  public String[] _ids () {
    // Returns a copy so callers cannot change the shared static array.
    return (String[]) _type_ids.clone ();
  }

  public int activeConversations () {
    Request request = _request ("_get_activeConversations");
    // The return typecode is set before invoke so the reply can be decoded as a 32-bit IDL long
    // and read back as a Java int.
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_long));
    request.invoke ();
    int result = request.return_value ().extract_long ();
    return result;
  }

  public void activeConversations (int newValue) {
    Request request = _request ("_set_activeConversations");
    // add_in_arg appends an empty input Any; the value put in it is what the server's matching
    // setter case extracts.
    Any value = request.add_in_arg ();
    value.insert_long (newValue);
    // Setters set no return type and read no reply; the call only has to complete.
    request.invoke ();
    return;
  }

  public String asString ()
                    throws BrokerException {
    Request request = _request ("asString");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_string));
    // Registering the exception typecode lets the ORB recognise a BrokerException reply and report
    // it through the environment instead of as a result.
    request.exceptions ().add (BrokerExceptionHelper.type ());
    request.invoke ();
    // On success the environment holds no exception, so neither instanceof test matches and the
    // string result is read.
    Exception ex = request.env ().exception ();
    if (ex instanceof UnknownUserException)
    {
      UnknownUserException uuex = (UnknownUserException) ex;
      // Only a BrokerException is turned back into a Java exception. A system exception on the
      // environment is thrown as it is, below; any other goes on to read the return value.
      if (uuex.except.type ().equals (BrokerExceptionHelper.type()))
         throw BrokerExceptionHelper.extract (uuex.except);
    }
    if (ex instanceof SystemException) throw (SystemException) ex;
    String result = request.return_value ().extract_string ();
    return result;
  }

  public boolean isNull () {
    Request request = _request ("isNull");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_boolean));
    request.invoke ();
    // The reply must carry a boolean to match the typecode set above.
    boolean result = request.return_value ().extract_boolean ();
    return result;
  }

  public int missingServers () {
    Request request = _request ("_get_missingServers");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_long));
    request.invoke ();
    int result = request.return_value ().extract_long ();
    return result;
  }

  public void missingServers (int newValue) {
    Request request = _request ("_set_missingServers");
    Any value = request.add_in_arg ();
    value.insert_long (newValue);
    request.invoke ();
    return;
  }

  public int pendingConversations () {
    Request request = _request ("_get_pendingConversations");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_long));
    request.invoke ();
    int result = request.return_value ().extract_long ();
    return result;
  }

  public void pendingConversations (int newValue) {
    Request request = _request ("_set_pendingConversations");
    Any value = request.add_in_arg ();
    value.insert_long (newValue);
    request.invoke ();
    return;
  }

  public int replicates () {
    Request request = _request ("_get_replicates");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_long));
    request.invoke ();
    int result = request.return_value ().extract_long ();
    return result;
  }

  public void replicates (int newValue) {
    Request request = _request ("_set_replicates");
    Any value = request.add_in_arg ();
    value.insert_long (newValue);
    request.invoke ();
    return;
  }

  public String serverAddress () {
    Request request = _request ("_get_serverAddress");
    request.set_return_type (ORB.init().get_primitive_tc (TCKind.tk_string));
    request.invoke ();
    String result = request.return_value ().extract_string ();
    return result;
  }

  public void serverAddress (String newValue) {
    Request request = _request ("_set_serverAddress");
    Any value = request.add_in_arg ();
    // The string travels unchanged as the single input argument of the "_set_serverAddress" call.
    value.insert_string (newValue);
    request.invoke ();
    return;
  }

}
