/*
 * Server-side dispatch for BrokerAttachInfo objects through the CORBA dynamic skeleton interface.
 * The ORB hands every incoming call to invoke, which looks the operation name up in a static
 * name-to-code table. It then decodes any argument from the request and calls the matching
 * abstract method that a subclass must supply. Finally it packs the return value, or a
 * BrokerException, into an Any on the same request. Attribute reads and writes arrive as separate
 * "_get_" and "_set_" operations, and the table is filled once in the static initializer and only
 * read afterwards.
 */
package com.zallador.entirex.corba.aci;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;

public abstract class _BrokerAttachInfoImplBase extends DynamicImplementation implements BrokerAttachInfo {

  // 
  // Data members
  //
  private static final String[] _type_ids = { "IDL:com/zallador/entirex/corba/aci/BrokerAttachInfo:1.0", "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0" };
  /**
   * Maps each wire operation name to the int code the switch in invoke branches on; any name
   * missing here is rejected before the switch.
   */
  private static Dictionary _methods = new Hashtable();
  /**
   * First code for the attribute accessors, after codes 0 and 1 for the two plain operations; each
   * getter takes an even offset and its setter the next one, e.g. reading replicates is 2 + 2 = 4
   * and writing it is 5.
   */
  private static final int METHOD_CODE_BASE = 2;
  
  static {
    _methods.put ("isNull", new Integer (0));
    _methods.put ("asString", new Integer (1));
    _methods.put ("_get_missingServers", new Integer(METHOD_CODE_BASE));
    _methods.put ("_set_missingServers", new Integer(METHOD_CODE_BASE + 1));
    _methods.put ("_get_replicates", new Integer(METHOD_CODE_BASE + 2));
    _methods.put ("_set_replicates", new Integer(METHOD_CODE_BASE + 3));
    _methods.put ("_get_pendingConversations", new Integer(METHOD_CODE_BASE + 4));
    _methods.put ("_set_pendingConversations", new Integer(METHOD_CODE_BASE + 5));
    _methods.put ("_get_activeConversations", new Integer(METHOD_CODE_BASE + 6));
    _methods.put ("_set_activeConversations", new Integer(METHOD_CODE_BASE + 7));
    _methods.put ("_get_serverAddress", new Integer(METHOD_CODE_BASE + 8));
    _methods.put ("_set_serverAddress", new Integer(METHOD_CODE_BASE + 9));
  }

  // 
  // Implementation of ObjectImpl's abstract ids () method.
  //
  public String[] _ids () {
    // Hands out a copy so a caller that changes the array cannot alter the shared static list.
    return (String[]) _type_ids.clone ();
  }

  //
  // IDL operations
  //
  public abstract boolean isNull ();
  public abstract String asString () throws BrokerException;
  public abstract int missingServers ();
  public abstract void missingServers (int arg);
  public abstract int replicates ();
  public abstract void replicates (int arg);
  public abstract int pendingConversations ();
  public abstract void pendingConversations (int arg);
  public abstract int activeConversations ();
  public abstract void activeConversations (int arg);
  public abstract String serverAddress ();
  public abstract void serverAddress (String arg);

  //
  // Invoke handler for dynamic implementation
  //
  public void invoke (ServerRequest _orbix_r) {
    // op_name is the name the client sent, e.g. "_get_replicates" when it reads the replicates
    // attribute.
    Integer _orbix_method = (Integer) _methods.get (_orbix_r.op_name ());
    if (_orbix_method == null)
      throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);

    switch (_orbix_method.intValue ()) {
      case 0: {
        // Even with no arguments, params is given an empty list before result is set, because the
        // dynamic skeleton interface expects the arguments to be read first.
        _orbix_r.params (_orb ().create_list (0));
        boolean result = isNull ();
	Any _orbix_result = _orb ().create_any ();
	// The boolean goes back inside an Any, since a request result is always an Any.
	_orbix_result.insert_boolean (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case 1: {
        _orbix_r.params (_orb ().create_list (0));
	String result;
        try {
          // A BrokerException from the subclass is not rethrown; it is wrapped in an Any and sent
          // as the reply's user exception, and the early return keeps result from also being set.
          result = asString ();
        }
        catch (BrokerException e) {
          Any _orbix_except = _orb ().create_any ();
          BrokerExceptionHelper.insert (_orbix_except, e);
          _orbix_r.except (_orbix_except);
          return;
        }
	Any _orbix_result = _orb ().create_any ();
	_orbix_result.insert_string (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 0: { 
        _orbix_r.params (_orb ().create_list (0));
        int result = missingServers ();
	Any _orbix_result = _orb ().create_any ();
	// The IDL long type maps to a Java int, so the int value goes in with insert_long.
	_orbix_result.insert_long (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 1: { 
        // Setter cases build a one-entry list holding an Any typed as long and marked as input;
        // params fills that Any with the caller's value, so extract_long only works after params
        // has run.
        NVList _orbix_args1 = _orb ().create_list (0);
        Any _orbix_arg = _orb ().create_any ();
        _orbix_arg.type(ORB.init ().get_primitive_tc(TCKind.tk_long));
        _orbix_args1.add_value("arg", _orbix_arg, ARG_IN.value);
        _orbix_r.params (_orbix_args1);
        missingServers (_orbix_arg.extract_long ());
        Any _orbix_result = _orb ().create_any ();
        // A setter returns nothing, so the result is an Any carrying only the void typecode.
        _orbix_result.type (_orb ().get_primitive_tc (TCKind.tk_void));
        _orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 2: { 
        _orbix_r.params (_orb ().create_list (0));
        int result = replicates ();
	Any _orbix_result = _orb ().create_any ();
	_orbix_result.insert_long (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 3: { 
        NVList _orbix_args1 = _orb ().create_list (0);
        Any _orbix_arg = _orb ().create_any ();
        _orbix_arg.type(ORB.init ().get_primitive_tc(TCKind.tk_long));
        _orbix_args1.add_value("arg", _orbix_arg, ARG_IN.value);
        _orbix_r.params (_orbix_args1);
        replicates (_orbix_arg.extract_long ());
        Any _orbix_result = _orb ().create_any ();
        _orbix_result.type (_orb ().get_primitive_tc (TCKind.tk_void));
        _orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 4: { 
        _orbix_r.params (_orb ().create_list (0));
        int result = pendingConversations ();
	Any _orbix_result = _orb ().create_any ();
	_orbix_result.insert_long (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 5: { 
        NVList _orbix_args1 = _orb ().create_list (0);
        Any _orbix_arg = _orb ().create_any ();
        _orbix_arg.type(ORB.init ().get_primitive_tc(TCKind.tk_long));
        _orbix_args1.add_value("arg", _orbix_arg, ARG_IN.value);
        _orbix_r.params (_orbix_args1);
        pendingConversations (_orbix_arg.extract_long ());
        Any _orbix_result = _orb ().create_any ();
        _orbix_result.type (_orb ().get_primitive_tc (TCKind.tk_void));
        _orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 6: { 
        _orbix_r.params (_orb ().create_list (0));
        int result = activeConversations ();
	Any _orbix_result = _orb ().create_any ();
	_orbix_result.insert_long (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 7: { 
        NVList _orbix_args1 = _orb ().create_list (0);
        Any _orbix_arg = _orb ().create_any ();
        _orbix_arg.type(ORB.init ().get_primitive_tc(TCKind.tk_long));
        _orbix_args1.add_value("arg", _orbix_arg, ARG_IN.value);
        _orbix_r.params (_orbix_args1);
        // Same setter pattern as missingServers, storing the caller's value through the abstract
        // method.
        activeConversations (_orbix_arg.extract_long ());
        Any _orbix_result = _orb ().create_any ();
        _orbix_result.type (_orb ().get_primitive_tc (TCKind.tk_void));
        _orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 8: { 
        _orbix_r.params (_orb ().create_list (0));
        String result = serverAddress ();
	Any _orbix_result = _orb ().create_any ();
	// A null from the subclass is passed straight to insert_string.
	_orbix_result.insert_string (result);
	_orbix_r.result (_orbix_result);
        break;
      }
      case METHOD_CODE_BASE + 9: { 
        NVList _orbix_args1 = _orb ().create_list (0);
        Any _orbix_arg = _orb ().create_any ();
        // Here the argument Any is typed as a string rather than a long, matching the
        // extract_string call below.
        _orbix_arg.type(ORB.init ().get_primitive_tc(TCKind.tk_string));
        _orbix_args1.add_value("arg", _orbix_arg, ARG_IN.value);
        _orbix_r.params (_orbix_args1);
        serverAddress (_orbix_arg.extract_string ());
        Any _orbix_result = _orb ().create_any ();
        _orbix_result.type (_orb ().get_primitive_tc (TCKind.tk_void));
        _orbix_r.result (_orbix_result);
        break;
      }
      default:
        // Every code put in the table has a case, so this is reached only if a table entry is
        // added without a matching case.
        throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
    }
  }
}
