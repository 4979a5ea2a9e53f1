/*
 * Server-side skeleton for the security interface, using the CORBA dynamic skeleton interface. A
 * concrete subclass supplies the eight abstract operations. The ORB calls invoke() for each
 * incoming request, which maps the operation name to an index through a static table. For that
 * operation, invoke() declares the expected in-arguments with their TypeCodes, lets the request
 * fill them, and calls the subclass method. It then returns either the result in an Any or a
 * BrokerException marshalled as a user exception.
 */
package com.zallador.entirex.corba.aci;

import java.util.Dictionary;

import org.omg.CORBA.Any;
import org.omg.CORBA.DynamicImplementation;

/**
 * Subclasses must implement every abstract operation; all request decoding and reply encoding is
 * done here in invoke().
 */
public abstract class _EntireXSecurityImplBase extends DynamicImplementation implements   EntireXSecurity
{
  /**
   * Repository IDs this servant reports as supported, with the most specific interface first.
   */
  private static final String []_type_ids={
    "IDL:com/zallador/entirex/corba/aci/EntireXSecurity:1.0",
    "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
  };


  public String[] _ids() {
    try {
      return _type_ids.clone();
    }
    catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public abstract java.lang.String asString () throws BrokerException
  ;


  public abstract void decryptData (byte[] buffer) throws BrokerException
  ;


  public abstract void encryptData (byte[] buffer) throws BrokerException
  ;


  public abstract byte[] getNewpassword () throws BrokerException
  ;

  public abstract byte[] getPassword () throws BrokerException
  ;

  public abstract byte[] getSecurityToken () throws BrokerException
  ;


  public abstract boolean isNull ()
  ;


  public abstract void prepareLogon (java.lang.String str,byte[] buffer,byte[] buffer1,byte[] buffer2) throws BrokerException
  ;


  /**
   * Static name-to-index table filled once in the static block and only read afterwards; each
   * index must match a case label in invoke().
   */
  private static Dictionary _methods = new java.util.Hashtable();
  static
  {
    _methods.put("isNull" , new java.lang.Integer(0));
    _methods.put("asString" , new java.lang.Integer(1));
    _methods.put("decryptData" , new java.lang.Integer(2));
    _methods.put("encryptData" , new java.lang.Integer(3));
    _methods.put("getNewpassword" , new java.lang.Integer(4));
    _methods.put("getPassword" , new java.lang.Integer(5));
    _methods.put("getSecurityToken" , new java.lang.Integer(6));
    _methods.put("prepareLogon" , new java.lang.Integer(7));
  }

  /**
   * Dispatch follows the fixed DSI order: look up the operation, call params() once with the
   * argument list, read the arguments, call the implementation, then set exactly one of result()
   * or except() before returning.
   */
  public void invoke (org.omg.CORBA.ServerRequest $request0) {
    java.lang.Integer $method=(java.lang.Integer)_methods.get($request0.op_name());
    // unknown operation names are rejected like the default case
    if ($method == null) {
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    switch ($method.intValue()) {
      case 0: /*isNull*/{

        // Even an operation with no parameters must call params() with an empty list before
        // setting a result.
        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        $request0.params($arglist);

        /*invoke*/
        boolean $result=isNull();

        Any $result0=_orb().create_any();
        $result0.insert_boolean($result);
        $request0.result($result0);
        return;
      }
      case 1: /*asString*/{

        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        $request0.params($arglist);

        /*invoke*/
        java.lang.String $result=null;
        // A BrokerException from the implementation is sent back as a user exception Any through
        // except(), and the method returns without setting a result.
        try{
          $result=asString();
        } catch(BrokerException ex) {
          Any $any=_orb().create_any();
          BrokerExceptionHelper.insert($any,ex);
          $request0.except($any);
          return;
        }

        Any $result0=_orb().create_any();
        $result0.insert_string($result);
        $request0.result($result0);
        return;
      }
      case 2: /*decryptData*/{

        // Each argument Any is given its TypeCode and the ARG_IN mode before params(), so the ORB
        // knows how to unmarshal the incoming value into it.
        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        Any $any=_orb().create_any();
        // Without this TypeCode, params() could not decode the buffer and BinaryHelper.extract
        // would fail on an untyped Any.
        $any.type(BinaryHelper.type());
        $arglist.add_value("buffer", $any, org.omg.CORBA.ARG_IN.value);
        $request0.params($arglist);

        /*extract*/
        byte[] buffer=BinaryHelper.extract($any);

        /*invoke*/
        try{
          decryptData(buffer);
        } catch(BrokerException ex) {
          Any $any0=_orb().create_any();
          BrokerExceptionHelper.insert($any0,ex);
          $request0.except($any0);
          return;
        }

        Any $result0=_orb().create_any();
        // Void operations still reply with an Any whose TypeCode is void to signal normal
        // completion.
        $result0.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
        $request0.result($result0);
        return;
      }
      case 3: /*encryptData*/{

        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        Any $any=_orb().create_any();
        $any.type(BinaryHelper.type());
        $arglist.add_value("buffer", $any, org.omg.CORBA.ARG_IN.value);
        $request0.params($arglist);

        /*extract*/
        byte[] buffer=BinaryHelper.extract($any);

        /*invoke*/
        try{
          encryptData(buffer);
        } catch(BrokerException ex) {
          Any $any0=_orb().create_any();
          BrokerExceptionHelper.insert($any0,ex);
          $request0.except($any0);
          return;
        }

        Any $result0=_orb().create_any();
        $result0.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
        $request0.result($result0);
        return;
      }
      case 4: /*getNewpassword*/{

        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        $request0.params($arglist);

        /*invoke*/
        byte[] $result=null;
        try{
          $result=getNewpassword();
        } catch(BrokerException ex) {
          Any $any=_orb().create_any();
          BrokerExceptionHelper.insert($any,ex);
          $request0.except($any);
          return;
        }

        Any $result0=_orb().create_any();
        BinaryHelper.insert($result0,$result);
        $request0.result($result0);
        return;
      }
      case 5: /*getPassword*/{

        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        $request0.params($arglist);

        /*invoke*/
        byte[] $result=null;
        try{
          $result=getPassword();
        } catch(BrokerException ex) {
          Any $any=_orb().create_any();
          BrokerExceptionHelper.insert($any,ex);
          $request0.except($any);
          return;
        }

        Any $result0=_orb().create_any();
        BinaryHelper.insert($result0,$result);
        $request0.result($result0);
        return;
      }
      case 6: /*getSecurityToken*/{

        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        $request0.params($arglist);

        /*invoke*/
        byte[] $result=null;
        try{
          $result=getSecurityToken();
        } catch(BrokerException ex) {
          Any $any=_orb().create_any();
          BrokerExceptionHelper.insert($any,ex);
          $request0.except($any);
          return;
        }

        Any $result0=_orb().create_any();
        BinaryHelper.insert($result0,$result);
        $request0.result($result0);
        return;
      }
      case 7: /*prepareLogon*/{

        // Four in-arguments are declared in the operation's order (a string, then three binary
        // buffers), because params() fills them by position.
        org.omg.CORBA.NVList $arglist=_orb().create_list(0);
        Any $any=_orb().create_any();
        $any.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        $arglist.add_value("str", $any, org.omg.CORBA.ARG_IN.value);
        Any $any1=_orb().create_any();
        $any1.type(BinaryHelper.type());
        $arglist.add_value("buffer", $any1, org.omg.CORBA.ARG_IN.value);
        Any $any2=_orb().create_any();
        $any2.type(BinaryHelper.type());
        $arglist.add_value("buffer1", $any2, org.omg.CORBA.ARG_IN.value);
        Any $any3=_orb().create_any();
        $any3.type(BinaryHelper.type());
        $arglist.add_value("buffer2", $any3, org.omg.CORBA.ARG_IN.value);
        // All four Anys become readable only after this call, so the extraction steps must stay
        // below it.
        $request0.params($arglist);

        /*extract*/
        java.lang.String str=$any.extract_string();

        /*extract*/
        byte[] buffer=BinaryHelper.extract($any1);

        /*extract*/
        byte[] buffer1=BinaryHelper.extract($any2);

        /*extract*/
        byte[] buffer2=BinaryHelper.extract($any3);

        /*invoke*/
        try{
          prepareLogon(str,buffer,buffer1,buffer2);
        } catch(BrokerException ex) {
          Any $any0=_orb().create_any();
          BrokerExceptionHelper.insert($any0,ex);
          $request0.except($any0);
          return;
        }

        Any $result0=_orb().create_any();
        $result0.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
        $request0.result($result0);
        return;
      }
      default: {
        // Reached only if the table holds an index without a matching case, which the current
        // table entries 0 to 7 do not.
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
    }

  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
    throw (T) ex;
  }
}
