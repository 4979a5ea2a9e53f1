/*
 * Client-side proxy for a remote conversation object, built on the CORBA dynamic invocation
 * interface. Each interface method builds a fresh Request on the object's delegate: it names the
 * operation, declares the return TypeCode and BrokerException as a possible user exception, and
 * adds in-arguments in parameter order. It then invokes synchronously and inspects the reply
 * environment. A BrokerException from the server is rebuilt locally and thrown, and a CORBA system
 * exception is rethrown unchanged. Otherwise the typed result is read from the return value
 * through the helper classes. Requests are local to each call, so calls share no per-call state.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Proxy whose every call is forwarded through the delegate supplied at construction, so the remote
 * target is whatever object reference that delegate represents.
 */
public class _ConversationStub extends ObjectImpl   implements  Conversation
{
  /**
   * Repository IDs reported by _ids(), with the most specific interface first followed by the
   * CanBeNull base it also supports.
   */
  private static final String []_type_ids={
    "IDL:com/zallador/entirex/corba/aci/Conversation:1.0",
    "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
  };

  /**
   * The delegate must be in place before any method runs, because _request() and invoke() both go
   * through it.
   */
  public _ConversationStub(Delegate d) {
    _set_delegate(d);
  }

  /**
   * Returns a copy so callers cannot change the shared static array seen by every stub instance.
   */
  public String[] _ids() {
    try {
      return _type_ids.clone();
    }
    catch (Throwable ex) {
      // Rethrows the caught Throwable unchanged without wrapping it, because sneakyThrow's cast to
      // an erased type variable escapes checked-exception rules.
      throw sneakyThrow(ex);
    }
  }

  public java.lang.String asString () throws BrokerException
  {
    // Creates a new DII request for the named operation on this object's target, and this name
    // must match the server's operation name exactly.
    Request $req=_request("asString");
    // The no-argument ORB.init() returns the singleton ORB, which is enough to obtain a primitive
    // TypeCode without a fully initialised application ORB.
    $req.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));

    // Registers BrokerException's TypeCode in the request's exception list so the ORB can report
    // that user exception as an UnknownUserException carrying an Any, which the checks below
    // unpack.
    $req.exceptions().add(BrokerExceptionHelper.type());

    // invoke() blocks until the reply arrives and records any failure in the request's environment
    // instead of throwing it, which is why the environment is read on the next line.
    $req.invoke();
    // Null when the call completed normally, in which case neither check below fires.
    java.lang.Exception ignoredC2JException=$req.env().exception();
    // Only a user exception whose Any has exactly the BrokerException TypeCode is rethrown here as
    // BrokerException, and a system exception is thrown as it is. Control reaches the extraction
    // below in every other case.
    if (ignoredC2JException instanceof org.omg.CORBA.UnknownUserException){
      org.omg.CORBA.UnknownUserException $e=((org.omg.CORBA.UnknownUserException)(ignoredC2JException));
      if ($e.except.type().equals(BrokerExceptionHelper.type())) {
        throw BrokerExceptionHelper.extract($e.except);
      }

    }
    // Rethrows system exceptions such as COMM_FAILURE or OBJECT_NOT_EXIST to the caller as
    // unchecked exceptions.
    if (ignoredC2JException instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) ignoredC2JException;

    /*extract*/
    java.lang.String $result=$req.return_value().extract_string();
    return $result;
  }


  public void cancel () throws BrokerException
  {
    // A void operation, so no return type is set and nothing is extracted after the exception
    // checks.
    Request $req=_request("cancel");

    $req.exceptions().add(BrokerExceptionHelper.type());

    // Same reply handling as asString: only a BrokerException or a system exception leaves this
    // method by throwing.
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


  public void dispose () throws BrokerException
  {
    Request $req=_request("dispose");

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


  public void end () throws BrokerException
  {
    Request $req=_request("end");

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


  public BrokerService getBrokerService () throws BrokerException
  {
    Request $req=_request("getBrokerService");
    // The return TypeCode must match what the server sends for BrokerServiceHelper.extract to
    // accept the reply Any.
    $req.set_return_type(BrokerServiceHelper.type());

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
    BrokerService $result=BrokerServiceHelper.extract($req.return_value());
    return $result;
  }


  public byte[] getUserData () throws BrokerException
  {
    Request $req=_request("getUserData");
    // The result is marshalled as BinaryHelper's type and converted back to a byte array by
    // BinaryHelper.extract after the checks.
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
    // isNull declares no user exception and never reads the environment, so only the boolean from
    // the return value is passed back.
    Request $req=_request("isNull");
    $req.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));

    // Unlike the other operations, a failure recorded in the environment is not checked here
    // before the boolean is extracted.
    $req.invoke();

    /*extract*/
    boolean $result=$req.return_value().extract_boolean();
    return $result;
  }


  public BrokerMessage receive () throws BrokerException
  {
    Request $req=_request("receive");
    $req.set_return_type(BrokerMessageHelper.type());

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public BrokerMessage receiveByWaittime (java.lang.String waitTime) throws BrokerException
  {
    // The receive variants differ only in the operation name and in whether a waitTime string is
    // sent, and each returns a BrokerMessage extracted with BrokerMessageHelper.
    Request $req=_request("receiveByWaittime");
    $req.set_return_type(BrokerMessageHelper.type());

    /*insertParam*/
    Any any=$req.add_in_arg();
    // The wait time is passed as an opaque string; the client does not parse or validate it, so
    // its format is whatever the server accepts.
    any.insert_string(waitTime);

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public BrokerMessage receiveLast () throws BrokerException
  {
    Request $req=_request("receiveLast");
    $req.set_return_type(BrokerMessageHelper.type());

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public BrokerMessage receivePreview () throws BrokerException
  {
    Request $req=_request("receivePreview");
    $req.set_return_type(BrokerMessageHelper.type());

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public BrokerMessage receivePreviewByWaittime (java.lang.String waitTime) throws BrokerException
  {
    Request $req=_request("receivePreviewByWaittime");
    $req.set_return_type(BrokerMessageHelper.type());

    /*insertParam*/
    Any any=$req.add_in_arg();
    any.insert_string(waitTime);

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public void send (com.zallador.entirex.corba.aci.BrokerMessage msg) throws BrokerException
  {
    // The message is marshalled into the first in-argument by BrokerMessageHelper, and the
    // operation returns nothing.
    Request $req=_request("send");

    /*insertParam*/
    BrokerMessageHelper.insert($req.add_in_arg(),msg);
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


  public BrokerMessage sendReceive (com.zallador.entirex.corba.aci.BrokerMessage msg) throws BrokerException
  {
    Request $req=_request("sendReceive");
    $req.set_return_type(BrokerMessageHelper.type());

    /*insertParam*/
    BrokerMessageHelper.insert($req.add_in_arg(),msg);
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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public BrokerMessage sendReceiveByWaittime (com.zallador.entirex.corba.aci.BrokerMessage msg, java.lang.String waitTime) throws BrokerException
  {
    // Two in-arguments are added, and their order must match the operation's parameters: the
    // message first, then the wait-time string.
    Request $req=_request("sendReceiveByWaittime");
    $req.set_return_type(BrokerMessageHelper.type());

    /*insertParam*/
    BrokerMessageHelper.insert($req.add_in_arg(),msg);
    /*insertParam*/
    Any any=$req.add_in_arg();
    // Adding waitTime before the message would send the arguments in the wrong positions, because
    // DII arguments are positional.
    any.insert_string(waitTime);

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
    BrokerMessage $result=BrokerMessageHelper.extract($req.return_value());
    return $result;
  }


  public void setUserData (byte[] userData) throws BrokerException
  {
    Request $req=_request("setUserData");

    /*insertParam*/
    BinaryHelper.insert($req.add_in_arg(),userData);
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


  /**
   * Casting to the unchecked type parameter T lets any Throwable, checked or not, propagate from a
   * method that declares no checked exceptions; the declared RuntimeException return is never
   * actually produced.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
    throw (T) ex;
  }
}
