/*
 * Client-side proxy for the remote security object, using the CORBA dynamic invocation interface.
 * Each method creates a Request through the delegate, sets the return TypeCode and any
 * in-arguments, and declares BrokerException as a possible user exception. It then invokes the
 * request synchronously and turns a reported BrokerException or system exception into a thrown
 * exception before extracting the result. Binary data travels through BinaryHelper, and strings
 * and booleans travel as primitive TypeCodes.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

public class _EntireXSecurityStub extends ObjectImpl   implements  EntireXSecurity
{
  /**
   * Repository IDs returned by _ids(); the list is the same as the skeleton's, so client and
   * server agree on the supported interfaces.
   */
  private static final String []_type_ids={
    "IDL:com/zallador/entirex/corba/aci/EntireXSecurity:1.0",
    "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
  };

  /**
   * Stores the delegate that every later _request() call depends on.
   */
  public _EntireXSecurityStub(Delegate d) {
    _set_delegate(d);
  }

  /**
   * A copy is returned so callers cannot alter the IDs shared by all instances.
   */
  public String[] _ids() {
    try {
      return _type_ids.clone();
    }
    catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public java.lang.String asString () throws BrokerException
  {
    Request $req=_request("asString");
    // The string TypeCode lets extract_string read the reply after the exception checks.
    $req.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));

    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;

    /*extract*/
    java.lang.String $result=$req.return_value().extract_string();
    return $result;
  }


  public void decryptData (byte[] buffer) throws BrokerException
  {
    // decryptData and encryptData only send the buffer as an in-argument and return nothing, so
    // any transformed data is not written back into the caller's array.
    Request $req=_request("decryptData");

    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),buffer);
    // Declaring the exception TypeCode lets a server-side BrokerException arrive as an
    // UnknownUserException whose Any is tested and unpacked below.
    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;
  }


  public void encryptData (byte[] buffer) throws BrokerException
  {
    Request $req=_request("encryptData");

    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),buffer);
    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;
  }


  public byte[] getNewpassword () throws BrokerException
  {
    Request $req=_request("getNewpassword");
    $req.set_return_type(BinaryHelper.type());

    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;

    /*extract*/
    byte[] $result=BinaryHelper.extract($req.return_value());
    return $result;
  }


  public byte[] getPassword () throws BrokerException
  {
    Request $req=_request("getPassword");
    $req.set_return_type(BinaryHelper.type());

    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;

    /*extract*/
    byte[] $result=BinaryHelper.extract($req.return_value());
    return $result;
  }


  public byte[] getSecurityToken () throws BrokerException
  {
    Request $req=_request("getSecurityToken");
    $req.set_return_type(BinaryHelper.type());

    $req.exceptions().add(BrokerExceptionHelper.type());

    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;

    /*extract*/
    byte[] $result=BinaryHelper.extract($req.return_value());
    return $result;
  }


  public boolean isNull ()
  {
    Request $req=_request("isNull");
    // isNull neither declares nor checks exceptions and returns the boolean read directly from the
    // reply.
    $req.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));

    $req.invoke();

    /*extract*/
    boolean $result=$req.return_value().extract_boolean();
    return $result;
  }


  public void prepareLogon (java.lang.String str,byte[] buffer,byte[] buffer1,byte[] buffer2) throws BrokerException
  {
    // prepareLogon sends four in-arguments whose order must match the skeleton's declared list:
    // str, buffer, buffer1, buffer2.
    Request $req=_request("prepareLogon");

    /*insertParam*/
    Any any=$req.add_in_arg();
    // The string goes in first as a primitive string, and the three byte arrays follow through
    // BinaryHelper.
    any.insert_string(str);

    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),buffer);
    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),buffer1);
    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),buffer2);
    $req.exceptions().add(BrokerExceptionHelper.type());

    // The call blocks until the reply arrives; failures land in the environment read on the next
    // line rather than being thrown by invoke().
    $req.invoke();
    java.lang.Exception ignoredC2JException=$req.env().exception();
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;
  }


  /**
   * Lets _ids() rethrow any Throwable without declaring checked exceptions, because the cast to
   * the type variable T is erased.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
    throw (T) ex;
  }
}
