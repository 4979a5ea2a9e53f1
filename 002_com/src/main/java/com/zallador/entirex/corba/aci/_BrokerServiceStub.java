/*
 * Client-side proxy for the BrokerService CORBA interface that calls each remote operation through
 * the dynamic invocation interface. Every method builds a Request named after the operation,
 * declares its return TypeCode, adds in arguments in signature order, lists the BrokerException
 * TypeCode, invokes synchronously and then inspects the request environment. A reported
 * BrokerException is unpacked and thrown, a CORBA system exception is rethrown, and otherwise the
 * result is taken from the returned Any. The only state is the delegate set in the constructor,
 * which every _request call goes through, so it must be supplied before any operation runs.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Each public method maps onto the remote operation whose name it passes to _request. No results
 * are cached here, so every call, including simple getters, is a separate round trip to the
 * servant.
 */
public class _BrokerServiceStub extends ObjectImpl implements BrokerService {
  /**
   * Repository IDs reported by _ids. The stub's own interface comes first, followed by the
   * CanBeNull interface it also claims to support. The array is static and shared by every
   * instance, which is why _ids hands out a copy.
   */
  private static final String[] _type_ids = { "IDL:com/zallador/entirex/corba/aci/BrokerService:1.0",
      "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0" };

  /**
   * The delegate binds this proxy to one remote object reference and its ORB. ObjectImpl routes
   * _request and the other object operations through it, and it throws if no delegate has been
   * set, so this constructor is what makes the stub usable.
   */
  public _BrokerServiceStub(Delegate delegate) {
    _set_delegate(delegate);
  }

  public String[] _ids() {
    try {
      // The copy keeps a caller that modifies the returned array from changing the IDs seen by all
      // other stubs.
      String[] clone = _type_ids.clone();
      return clone;
    } catch (Throwable thrown) {
      // Any throwable from the copy propagates unchanged rather than being wrapped, because
      // rethrow throws it as is.
      throw rethrow(thrown);
    }
  }

  public String asString() throws BrokerException {
    Request request = _request("asString");
    // The return TypeCode must be set before invoke so the ORB knows how to unmarshal the reply
    // into return_value. tk_string corresponds to a Java String.
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    // Listing BrokerException lets the ORB recognise that user exception in a reply and hand it
    // back as an UnknownUserException that holds it in an Any.
    request.exceptions().add(BrokerExceptionHelper.type());
    // invoke blocks until a reply or an error arrives. It stores an error in the request
    // environment rather than throwing it, which is why the checks below are needed.
    request.invoke();
    // This is null after a successful call, so both instanceof tests fail and control falls
    // through to reading the result.
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      // Matching on the TypeCode picks out BrokerException. extract rebuilds the exception from
      // the Any so it reaches the caller as the checked exception this method declares.
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    // System exceptions, such as a communication failure, are unchecked, so they are rethrown
    // without conversion.
    if (exception instanceof SystemException) throw (SystemException) exception;
    // extract_string reads the Any that invoke filled in. It matches only because the return type
    // was declared as tk_string above.
    String result = request.return_value().extract_string();
    return result;
  }

  /**
   * No return type is set, so the reply carries no value and return_value is never read. The call
   * succeeds when it reaches the end without either exception check firing.
   */
  public void cancelallConversations() throws BrokerException {
    Request request = _request("cancelallConversations");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  /**
   * This method follows the same sequence as cancelallConversations and differs only in the
   * operation name. That name string must match the remote operation exactly, since the server
   * side dispatches on it.
   */
  public void deregister() throws BrokerException {
    Request request = _request("deregister");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  /**
   * This is the same void pattern as deregister, with no arguments and no result. Only a
   * BrokerException or a system exception reports a problem.
   */
  public void deregisterImmediate() throws BrokerException {
    Request request = _request("deregisterImmediate");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  /**
   * This is another no-argument void call. The exception list must be filled before invoke, or a
   * BrokerException in the reply could not be unmarshalled.
   */
  public void endallConversations() throws BrokerException {
    Request request = _request("endallConversations");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public Broker getBroker() throws BrokerException {
    Request request = _request("getBroker");
    // The structured result type comes from BrokerHelper. It must agree with the
    // BrokerHelper.extract call further down, or extracting the returned Any would not match its
    // TypeCode.
    request.set_return_type(BrokerHelper.type());
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    Broker broker = BrokerHelper.extract(request.return_value());
    return broker;
  }

  /**
   * The string result is read with extract_string once both exception checks pass.
   */
  public String getDefaultWaittime() throws BrokerException {
    Request request = _request("getDefaultWaittime");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    String result = request.return_value().extract_string();
    return result;
  }

  /**
   * The method follows the same string-returning sequence as getDefaultWaittime and sends no
   * arguments.
   */
  public String getEnvironment() throws BrokerException {
    Request request = _request("getEnvironment");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    String result = request.return_value().extract_string();
    return result;
  }

  public int getMaxReceiveLen() throws BrokerException {
    Request request = _request("getMaxReceiveLen");
    // tk_long is the 32-bit IDL long, which maps to Java int. For example, a server value of 32767
    // comes back through extract_long as the int 32767.
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_long));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    int result = request.return_value().extract_long();
    return result;
  }

  /**
   * This getter takes no arguments and follows the same string-returning sequence as the other
   * getters.
   */
  public String getServerClass() throws BrokerException {
    Request request = _request("getServerClass");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    String result = request.return_value().extract_string();
    return result;
  }

  /**
   * Its structure is identical to getServerClass. Only the operation name sent to the servant
   * changes.
   */
  public String getServerName() throws BrokerException {
    Request request = _request("getServerName");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    String result = request.return_value().extract_string();
    return result;
  }

  /**
   * Its structure is identical to getServerName. Only the operation name sent to the servant
   * changes.
   */
  public String getServiceName() throws BrokerException {
    Request request = _request("getServiceName");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    String result = request.return_value().extract_string();
    return result;
  }

  public boolean isGeneric() throws BrokerException {
    Request request = _request("isGeneric");
    // The boolean TypeCode pairs with extract_boolean further down. Both must change together if
    // the remote result type changes.
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_boolean));
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    boolean result = request.return_value().extract_boolean();
    return result;
  }

  /**
   * Unlike the other operations, this method registers no exception TypeCode and is not declared
   * to throw BrokerException. After invoke it goes straight to extracting the boolean result.
   */
  public boolean isNull() {
    Request request = _request("isNull");
    request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_boolean));
    request.invoke();
    boolean result = request.return_value().extract_boolean();
    return result;
  }

  public BrokerMessage receive() throws BrokerException {
    Request request = _request("receive");
    // The message result type comes from BrokerMessageHelper. The reply Any is decoded with the
    // same helper after the exception checks.
    request.set_return_type(BrokerMessageHelper.type());
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public BrokerMessage receiveAny() throws BrokerException {
    // This has the same shape as receive. Only the operation name differs, so the servant decides
    // which message is returned.
    Request request = _request("receiveAny");
    request.set_return_type(BrokerMessageHelper.type());
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public BrokerAttachInfo receiveAttachInfo() throws BrokerException {
    Request request = _request("receiveAttachInfo");
    // The result is decoded through BrokerAttachInfoHelper. The declared TypeCode and the extract
    // call must use the same helper.
    request.set_return_type(BrokerAttachInfoHelper.type());
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerAttachInfo attachInfo = BrokerAttachInfoHelper.extract(request.return_value());
    return attachInfo;
  }

  public BrokerMessage receiveByWaittime(String waittime) throws BrokerException {
    Request request = _request("receiveByWaittime");
    request.set_return_type(BrokerMessageHelper.type());
    // The wait time is passed as a string exactly as given. Arguments are read by position, so the
    // order of add_in_arg calls must follow the remote signature.
    request.add_in_arg().insert_string(waittime);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public BrokerMessage receiveOld() throws BrokerException {
    // This has the same shape as receive, with its own operation name and a BrokerMessage result.
    Request request = _request("receiveOld");
    request.set_return_type(BrokerMessageHelper.type());
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public void register() throws BrokerException {
    // This is a no-argument void call. Success is signalled only by the absence of an exception in
    // the request environment.
    Request request = _request("register");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void registerAttach() throws BrokerException {
    // This has the same void pattern as register, under its own operation name.
    Request request = _request("registerAttach");
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void send(BrokerMessage message) throws BrokerException {
    Request request = _request("send");
    // BrokerMessageHelper.insert writes the message into the newly added in-argument Any. No
    // return type is set, so only success or an exception comes back.
    BrokerMessageHelper.insert(request.add_in_arg(), message);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public BrokerMessage sendReceive(BrokerMessage message) throws BrokerException {
    Request request = _request("sendReceive");
    // One round trip carries the message out and the reply message back. The return type is
    // declared here, before the argument is added.
    request.set_return_type(BrokerMessageHelper.type());
    BrokerMessageHelper.insert(request.add_in_arg(), message);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public BrokerMessage sendReceiveByWaittime(BrokerMessage message, String waittime) throws BrokerException {
    Request request = _request("sendReceiveByWaittime");
    request.set_return_type(BrokerMessageHelper.type());
    // The message is added first and the wait time second. Swapping these two lines would send the
    // arguments to the servant in the wrong positions.
    BrokerMessageHelper.insert(request.add_in_arg(), message);
    request.add_in_arg().insert_string(waittime);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
    BrokerMessage reply = BrokerMessageHelper.extract(request.return_value());
    return reply;
  }

  public void setAdjustReceiveLen(boolean adjust) throws BrokerException {
    Request request = _request("setAdjustReceiveLen");
    // The flag is sent as an IDL boolean in the only argument position.
    request.add_in_arg().insert_boolean(adjust);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void setDefaultWaittime(String waittime) throws BrokerException {
    Request request = _request("setDefaultWaittime");
    // The wait time string is passed unchanged. This method does not validate its format.
    request.add_in_arg().insert_string(waittime);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void setEnvironment(String environment) throws BrokerException {
    Request request = _request("setEnvironment");
    // The environment string is sent as the single in argument, with no result expected.
    request.add_in_arg().insert_string(environment);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void setMaxReceiveLen(int maxReceiveLen) throws BrokerException {
    Request request = _request("setMaxReceiveLen");
    // insert_long encodes the Java int as a 32-bit IDL long. This matches the tk_long result of
    // getMaxReceiveLen, so a value of 4096 set here is read back there as the int 4096.
    request.add_in_arg().insert_long(maxReceiveLen);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  public void useCodePage(boolean use) throws BrokerException {
    Request request = _request("useCodePage");
    // The boolean is sent as the only argument. Like the other setters, it returns nothing and
    // reports problems only through exceptions.
    request.add_in_arg().insert_boolean(use);
    request.exceptions().add(BrokerExceptionHelper.type());
    request.invoke();
    Exception exception = request.env().exception();
    if ((exception instanceof UnknownUserException)) {
      UnknownUserException userException = (UnknownUserException) exception;
      if (userException.except.type().equals(BrokerExceptionHelper.type()))
        throw BrokerExceptionHelper.extract(userException.except);
    }
    if (exception instanceof SystemException) throw (SystemException) exception;
  }

  // Throws any throwable unchecked; the return type only lets callers write "throw rethrow(...)".
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // T is erased, so this cast is unchecked and does nothing at runtime. The original throwable,
    // checked or not, is thrown without the call site needing a throws clause.
    throw ((T) t);
  }
}
