/*
 * Dispatches incoming CORBA requests for the UnitofWork interface through the Dynamic Skeleton
 * Interface to abstract methods that a concrete servant subclass implements. The ORB calls invoke
 * with a ServerRequest. invoke maps the operation name to an index through the static _methods
 * table, declares and reads the in-arguments, calls the matching abstract method, and hands back
 * either its result or a BrokerException wrapped in an Any. The static tables are filled once at
 * class load and only read afterwards, so every instance shares them. _ids reports the repository
 * ids the servant answers to.
 */
package com.zallador.entirex.corba.aci;

/**
 * Concrete servants extend the class and implement each abstract operation. The class keeps no
 * per-instance fields, so all dispatch state lives in the static tables below.
 */
public abstract class _UnitofWorkImplBase extends org.omg.CORBA.DynamicImplementation implements com.zallador.entirex.corba.aci.UnitofWork
{

  // Constructor
  public _UnitofWorkImplBase () {
    // Nothing is registered with an ORB here. The servant must be connected to one before invoke
    // can reach _orb().
    super ();
  }

  // Type strings for this class and its superclases
  private static final String[] _type_ids = {
          "IDL:com/zallador/entirex/corba/aci/UnitofWork:1.0",
          "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
  };

  public String[] _ids() {
    // Returns a copy, so a caller that edits the array cannot change the ids seen by later
    // callers. The first entry is the most derived interface.
    return _type_ids.clone();
  }

  /**
   * Each abstract operation may throw BrokerException, which invoke turns into an exception reply
   * to the client instead of letting it reach the ORB.
   */
  public abstract String asString () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void backout () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void cancel () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void commit () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void commitBoth () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void commitCancelConversation () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void commitEndConversation () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void delete () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void dispose () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void endConversation () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract int getAttemptedDeliveryCount () throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * The returned object is marshalled with BrokerServiceHelper in case 3, so it must be something
   * that helper can insert.
   */
  public abstract BrokerService getBrokerService () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract String getLifetime () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract String getStatus () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract String getUnitofWorkID () throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * The bytes go back through BinaryHelper in case 4. setUserData takes the same byte
   * representation on the way in.
   */
  public abstract byte[] getUserData () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract String getUserStatus () throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * Maps each operation name, case-sensitively, to the case label that invoke switches on. The
   * keys must match exactly the operation names clients send, or the request is rejected.
   */
  private static java.util.Dictionary _methods = new java.util.Hashtable();
  /**
   * Runs once at class load and assigns the thirty names the distinct indices 0 through 29, one
   * per case below. Adding an operation means adding both an entry here and a case with the same
   * number. A name put twice would keep only its last index.
   */
  static
  {
    // isNull is the only operation here whose method declares no BrokerException.
    _methods.put ("isNull", new java.lang.Integer (0));
    _methods.put ("asString", new java.lang.Integer (1));
    _methods.put ("dispose", new java.lang.Integer (2));
    _methods.put ("getBrokerService", new java.lang.Integer (3));
    _methods.put ("getUserData", new java.lang.Integer (4));
    _methods.put ("setUserData", new java.lang.Integer (5));
    _methods.put ("backout", new java.lang.Integer (6));
    _methods.put ("cancel", new java.lang.Integer (7));
    _methods.put ("commit", new java.lang.Integer (8));
    _methods.put ("commitBoth", new java.lang.Integer (9));
    _methods.put ("commitCancelConversation", new java.lang.Integer (10));
    _methods.put ("commitEndConversation", new java.lang.Integer (11));
    _methods.put ("delete", new java.lang.Integer (12));
    _methods.put ("endConversation", new java.lang.Integer (13));
    _methods.put ("getAttemptedDeliveryCount", new java.lang.Integer (14));
    _methods.put ("getLifetime", new java.lang.Integer (15));
    _methods.put ("getStatus", new java.lang.Integer (16));
    _methods.put ("getUnitofWorkID", new java.lang.Integer (17));
    _methods.put ("getUserStatus", new java.lang.Integer (18));
    _methods.put ("query", new java.lang.Integer (19));
    _methods.put ("receive", new java.lang.Integer (20));
    _methods.put ("receiveByWaittime", new java.lang.Integer (21));
    _methods.put ("send", new java.lang.Integer (22));
    _methods.put ("sendCommit", new java.lang.Integer (23));
    _methods.put ("setDataPersistence", new java.lang.Integer (24));
    _methods.put ("setLifetime", new java.lang.Integer (25));
    _methods.put ("setStatusPersistenceMultiplier", new java.lang.Integer (26));
    _methods.put ("setStatusPersistence", new java.lang.Integer (27));
    _methods.put ("setUserStatus", new java.lang.Integer (28));
    _methods.put ("updateUserStatus", new java.lang.Integer (29));
  }

  /**
   * Called by the ORB for each request on this servant. Every case follows the same order: build
   * an NVList describing the in-arguments, pass it to $request.params so the ORB fills those Anys
   * from the request, extract the Java values, call the abstract method, then report one outcome,
   * either result or except.
   */
  public void invoke (org.omg.CORBA.ServerRequest $request)
  {
    org.omg.CORBA.Any __any;
    // Example: op_name "commit" yields Integer 8 and reaches case 8, while "Commit" yields null
    // because the lookup is case-sensitive.
    java.lang.Integer __method = (java.lang.Integer) _methods.get ($request.op_name ());
    // Unknown operation names are rejected like any other unsupported operation
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    // A value with no matching case falls to default and is rejected the same way as an unknown
    // name.
    switch (__method.intValue ())
    {
      case 0: // isNull
      {
        // Even with no arguments, params must be called before result. An empty list tells the ORB
        // there is nothing to decode.
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        // There is no exception path around this call, since isNull declares no checked exception.
        boolean $result = isNull ();
        __any = _orb().create_any ();
        // The boolean goes back as an IDL boolean Any.
        __any.insert_boolean ($result);
        $request.result (__any);
        break;
      }

      case 1: // asString
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        String $result = null;
        try
        {
          // If asString throws, $result stays null and is never sent, because the catch below
          // replies with the exception instead.
          $result = asString ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          // BrokerExceptionHelper stores the exception with its IDL type, so the client receives a
          // BrokerException rather than a generic system exception.
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          // Returning skips the result step below, so the request gets exactly one reply. Every
          // catch in this switch ends the same way.
          return;
        }
        __any = _orb().create_any ();
        // A string result travels as an IDL string Any. Cases 15 to 18 reply the same way.
        __any.insert_string ($result);
        $request.result (__any);
        break;
      }

      case 2: // dispose
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          // dispose is dispatched like any other void operation. Nothing in the skeleton
          // deactivates the servant afterwards.
          dispose ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // Operations without a return value still report a result, an Any typed tk_void, so the
        // ORB can complete the request normally.
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 3: // getBrokerService
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        BrokerService $result = null;
        try
        {
          $result = getBrokerService ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // Object results are marshalled through their type-specific helper rather than an insert_
        // method on Any.
        BrokerServiceHelper.insert (__any, $result);
        $request.result (__any);
        break;
      }

      case 4: // getUserData
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        // Starts as null so the variable is definitely assigned. It is only read after a
        // successful call.
        byte $result[] = null;
        try
        {
          $result = getUserData ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // BinaryHelper writes the byte array with its declared IDL type, matching how setUserData
        // reads it in case 5.
        BinaryHelper.insert (__any, $result);
        $request.result (__any);
        break;
      }

      case 5: // setUserData
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any buffer = _orb().create_any ();
        // The Any must carry the declared type before params is called, because the ORB uses that
        // type to decode the in-argument from the request.
        buffer.type (BinaryHelper.type ());
        // ARG_IN marks the value as travelling from client to server only, so nothing is written
        // back into buffer.
        __params.add_value ("buffer", buffer, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        byte[] $arg;
        // Extraction has to follow params, since before that call the Any holds only a type and no
        // value.
        $arg = BinaryHelper.extract (buffer);
        try
        {
          setUserData ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      // backout, cancel, commit, commitBoth, commitCancelConversation, commitEndConversation,
      // delete and endConversation (cases 6 to 13) share one shape: no arguments, a void result,
      // and a BrokerException mapped to the except reply.
      case 6: // backout
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          backout ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 7: // cancel
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          cancel ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 8: // commit
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          commit ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 9: // commitBoth
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          commitBoth ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 10: // commitCancelConversation
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          commitCancelConversation ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 11: // commitEndConversation
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          commitEndConversation ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 12: // delete
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          delete ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 13: // endConversation
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          endConversation ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 14: // getAttemptedDeliveryCount
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        // The initial 0 is never sent, because the exception path returns before the result is
        // built.
        int $result = (int) 0;
        try
        {
          $result = getAttemptedDeliveryCount ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // insert_long writes an IDL long, which is 32 bits and matches the Java int exactly, so no
        // value is narrowed.
        __any.insert_long ($result);
        $request.result (__any);
        break;
      }

      // Cases 15 to 18 return strings and differ only in which getter they call.
      case 15: // getLifetime
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        String $result = null;
        try
        {
          $result = getLifetime ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.insert_string ($result);
        $request.result (__any);
        break;
      }

      case 16: // getStatus
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        String $result = null;
        try
        {
          $result = getStatus ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.insert_string ($result);
        $request.result (__any);
        break;
      }

      case 17: // getUnitofWorkID
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        String $result = null;
        try
        {
          $result = getUnitofWorkID ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.insert_string ($result);
        $request.result (__any);
        break;
      }

      case 18: // getUserStatus
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        String $result = null;
        try
        {
          $result = getUserStatus ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.insert_string ($result);
        $request.result (__any);
        break;
      }

      case 19: // query
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        com.zallador.entirex.corba.aci.UnitofWork $result = null;
        try
        {
          $result = query ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // query returns another UnitofWork, which UnitofWorkHelper marshals into the reply as an
        // object reference.
        UnitofWorkHelper.insert (__any, $result);
        $request.result (__any);
        break;
      }

      case 20: // receive
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        BrokerMessage $result = null;
        try
        {
          $result = receive ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        // receive and receiveByWaittime (case 21) both return a BrokerMessage that
        // BrokerMessageHelper marshals.
        BrokerMessageHelper.insert (__any, $result);
        $request.result (__any);
        break;
      }

      case 21: // receiveByWaittime
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any _wait = _orb().create_any ();
        _wait.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_string));
        // The list entry is named "_wait" while the Java parameter is waitTime. Arguments are
        // decoded by position and type, so the label does not affect decoding.
        __params.add_value ("_wait", _wait, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        String $arg;
        // The wait time arrives as a string and is passed on unchanged. Interpreting its format is
        // left to receiveByWaittime.
        $arg = _wait.extract_string ();
        BrokerMessage $result = null;
        try
        {
          $result = receiveByWaittime ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        BrokerMessageHelper.insert (__any, $result);
        $request.result (__any);
        break;
      }

      case 22: // send
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any message = _orb().create_any ();
        message.type (BrokerMessageHelper.type ());
        // send and sendCommit (case 23) decode the same single message argument and differ only in
        // the method they call.
        __params.add_value ("message", message, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        BrokerMessage $arg;
        $arg = BrokerMessageHelper.extract (message);
        try
        {
          send ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 23: // sendCommit
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any message = _orb().create_any ();
        message.type (BrokerMessageHelper.type ());
        __params.add_value ("message", message, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        BrokerMessage $arg;
        $arg = BrokerMessageHelper.extract (message);
        try
        {
          sendCommit ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 24: // setDataPersistence
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any flag = _orb().create_any ();
        // One IDL boolean comes in. setStatusPersistence (case 27) decodes its flag the same way.
        flag.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean));
        __params.add_value ("flag", flag, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        boolean $arg;
        $arg = flag.extract_boolean ();
        try
        {
          setDataPersistence ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 25: // setLifetime
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any str = _orb().create_any ();
        // setLifetime and setUserStatus (case 28) each take one string argument named "str" and
        // pass it on without checking it.
        str.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_string));
        __params.add_value ("str", str, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        String $arg;
        $arg = str.extract_string ();
        try
        {
          setLifetime ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 26: // setStatusPersistenceMultiplier
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any lifetimeMulitplier = _orb().create_any ();
        // tk_long is the 32-bit IDL integer, so extract_long yields a Java int over its full
        // range, negatives included. No bounds are checked before setStatusPersistenceMultiplier
        // is called.
        lifetimeMulitplier.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long));
        __params.add_value ("lifetimeMulitplier", lifetimeMulitplier, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        int $arg;
        $arg = lifetimeMulitplier.extract_long ();
        try
        {
          setStatusPersistenceMultiplier ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 27: // setStatusPersistence
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any flag = _orb().create_any ();
        flag.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean));
        __params.add_value ("flag", flag, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        boolean $arg;
        $arg = flag.extract_boolean ();
        try
        {
          setStatusPersistence ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 28: // setUserStatus
      {
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        org.omg.CORBA.Any str = _orb().create_any ();
        str.type (org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_string));
        __params.add_value ("str", str, org.omg.CORBA.ARG_IN.value);
        $request.params (__params);
        String $arg;
        $arg = str.extract_string ();
        try
        {
          setUserStatus ($arg);
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      case 29: // updateUserStatus
      {
        // updateUserStatus receives nothing from the request itself: it takes no arguments and
        // gets a void reply.
        org.omg.CORBA.NVList __params = _orb().create_list (0);
        $request.params (__params);
        try
        {
          updateUserStatus ();
        }
        catch (com.zallador.entirex.corba.aci.BrokerException $ex)
        {
          __any = _orb().create_any ();
          BrokerExceptionHelper.insert (__any, $ex);
          $request.except (__any);
          return;
        }
        __any = _orb().create_any ();
        __any.type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_void));
        $request.result (__any);
        break;
      }

      default:
        // Reachable only if the table holds an index with no case. COMPLETED_MAYBE tells the
        // client it cannot be known whether any work was done.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
  }

  /**
   * Declares no checked exception. Any runtime exception it throws escapes invoke and is left to
   * the ORB to report.
   */
  public abstract boolean isNull ();

  public abstract com.zallador.entirex.corba.aci.UnitofWork query () throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract BrokerMessage receive () throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * waitTime is the raw string read from the "_wait" argument in case 21.
   */
  public abstract BrokerMessage receiveByWaittime (String waitTime) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void send (BrokerMessage message) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void sendCommit (BrokerMessage message) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void setDataPersistence (boolean flag) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void setLifetime (String lifetime) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void setStatusPersistence (boolean flag) throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * Receives the int decoded from the IDL long in case 26.
   */
  public abstract void setStatusPersistenceMultiplier (int lifetimeMultiplier) throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * buffer is the byte array that BinaryHelper extracted in case 5.
   */
  public abstract void setUserData (byte[] buffer) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void setUserStatus (String status) throws com.zallador.entirex.corba.aci.BrokerException;

  public abstract void updateUserStatus () throws com.zallador.entirex.corba.aci.BrokerException;
} // class _UnitofWorkImplBase
