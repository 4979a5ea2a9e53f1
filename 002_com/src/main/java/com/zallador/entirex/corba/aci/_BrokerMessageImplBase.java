/*
 * Serves the BrokerMessage remote interface through the CORBA dynamic skeleton, in the same way as
 * the Broker servant. invoke maps the requested operation name through a static table to a switch
 * branch, decodes the arguments and calls the subclass's implementation. It then encodes the
 * return value, or a BrokerException, into the request. Returned Conversation, BrokerService and
 * UnitofWork values are written with their own helpers, and byte arrays with BinaryHelper.
 */
package com.zallador.entirex.corba.aci;

/**
 * Abstract servant base for BrokerMessage. An instance must be attached to an ORB before invoke
 * runs, since each branch builds its lists and Anys through _orb().
 */
public abstract class _BrokerMessageImplBase extends org.omg.CORBA.DynamicImplementation implements com.zallador.entirex.corba.aci.BrokerMessage
{
        // Constructor
        public _BrokerMessageImplBase() {
            super();
        }

        // Type strings for this class and its superclases
        private static final String _type_ids[] = {
        "IDL:com/zallador/entirex/corba/aci/BrokerMessage:1.0",
        "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
        };

        /**
         * Returns a copy of the two repository IDs, BrokerMessage then CanBeNull, so callers
         * cannot change the shared static array.
         */
        public String[] _ids ()
        { return (String[])_type_ids.clone(); }

        // abstract methods
        abstract public String asString() throws com.zallador.entirex.corba.aci.BrokerException;
        /**
         * Each operation here is implemented by a subclass. A BrokerException it throws is sent
         * back as a user exception, while other exceptions are not caught by invoke.
         */
        abstract public String getClientUID() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public com.zallador.entirex.corba.aci.Conversation getConversation() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public byte[] getMessage() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public com.zallador.entirex.corba.aci.BrokerService getService() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public com.zallador.entirex.corba.aci.UnitofWork getUnitofWork() throws com.zallador.entirex.corba.aci.BrokerException;
        /**
         * isNull declares no BrokerException, so its branch calls it without a try block.
         */
        abstract public boolean isNull();
        abstract public void reply(com.zallador.entirex.corba.aci.BrokerMessage message) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void setMessageByBinary(byte[] buffer) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void setMessageByString(String str) throws com.zallador.entirex.corba.aci.BrokerException;

        // Hashtable for method invocation
        private static java.util.Dictionary _methods = new java.util.Hashtable();
        /**
         * Maps the ten operation names to case labels. The lookup is exact and case-sensitive, and
         * each number must be unique and match its case. Filled once at class load and shared by
         * all instances.
         */
        static
        {
            _methods.put("isNull", new Integer(0));
            _methods.put("asString", new Integer(1));
            _methods.put("getClientUID", new Integer(2));
            _methods.put("getConversation", new Integer(3));
            _methods.put("getMessage", new Integer(4));
            _methods.put("getService", new Integer(5));
            _methods.put("getUnitofWork", new Integer(6));
            _methods.put("reply", new Integer(7));
            _methods.put("setMessageByString", new Integer(8));
            _methods.put("setMessageByBinary", new Integer(9));
        }

        // DSI Dispatch call
        public void invoke(org.omg.CORBA.ServerRequest r) {
            // For example, "reply" yields 7 and runs the branch that decodes one BrokerMessage
            // argument; an unlisted name yields null.
            Integer __method = (Integer)_methods.get(r.op_name());
            // An unknown operation is rejected with BAD_OPERATION before any argument is read.
            if (__method == null)
                throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
            switch (__method.intValue()) {
                case 0: // isNull
                {
                    // An empty list is still passed to params, completing the argument step before
                    // the result is set.
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    boolean __result = (boolean)isNull();
                    org.omg.CORBA.Any __return = _orb().create_any();
                    __return.insert_boolean(__result);
                    r.result(__return);
                    break;
                }
                case 1: // asString
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        // A BrokerException becomes an Any through its helper and is sent with
                        // except. The return skips setting a result on the same request.
                        __result = (String)asString();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    __return.insert_string(__result);
                    r.result(__return);
                    break;
                }
                case 2: // getClientUID
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        __result = (String)getClientUID();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    __return.insert_string(__result);
                    r.result(__return);
                    break;
                }
                case 3: // getConversation
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    com.zallador.entirex.corba.aci.Conversation __result;
                    try {
                        // A returned Conversation cannot be written with a primitive insert, so
                        // ConversationHelper below writes it with its own TypeCode.
                        __result = (com.zallador.entirex.corba.aci.Conversation)getConversation();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    com.zallador.entirex.corba.aci.ConversationHelper.insert(__return, __result);
                    r.result(__return);
                    break;
                }
                case 4: // getMessage
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    byte[] tmp_message;
                    try {
                        // The message body comes back as a byte array and is sent with
                        // BinaryHelper's TypeCode, as in the token getter of the Broker servant.
                        tmp_message = getMessage();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    com.zallador.entirex.corba.aci.BinaryHelper.insert(__return, tmp_message);
                    r.result(__return);
                    break;
                }
                case 5: // getService
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    com.zallador.entirex.corba.aci.BrokerService __result;
                    try {
                        // Like getConversation, the BrokerService result is encoded through its
                        // helper rather than a primitive insert.
                        __result = (com.zallador.entirex.corba.aci.BrokerService)getService();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerServiceHelper.insert(__return, __result);
                    r.result(__return);
                    break;
                }
                case 6: // getUnitofWork
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    com.zallador.entirex.corba.aci.UnitofWork __result;
                    try {
                        // The UnitofWork result likewise goes through UnitofWorkHelper so the
                        // client receives it with that type's TypeCode.
                        __result = (com.zallador.entirex.corba.aci.UnitofWork)getUnitofWork();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    com.zallador.entirex.corba.aci.UnitofWorkHelper.insert(__return, __result);
                    r.result(__return);
                    break;
                }
                case 7: // reply
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _message = _orb().create_any();
                    // The argument is declared with BrokerMessageHelper's TypeCode before params,
                    // so the ORB can decode it. It is then extracted and passed to reply, which
                    // may receive a different BrokerMessage than this one.
                    _message.type(com.zallador.entirex.corba.aci.BrokerMessageHelper.type());
                    _params.add_value("message", _message, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    com.zallador.entirex.corba.aci.BrokerMessage message = com.zallador.entirex.corba.aci.BrokerMessageHelper.extract(_message);
                    try {
                        reply(message);
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    // reply returns nothing, so success is reported with an empty Any of TypeCode
                    // tk_void.
                    __return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                    r.result(__return);
                    break;
                }
                case 8: // setMessageByString
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _str = _orb().create_any();
                    // A string argument needs its tk_string TypeCode set before params fills it;
                    // extract_string reads it only afterwards.
                    _str.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("str", _str, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    String str = _str.extract_string();
                    try {
                        setMessageByString(str);
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    __return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                    r.result(__return);
                    break;
                }
                case 9: // setMessageByBinary
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _buffer = _orb().create_any();
                    // The binary buffer is declared and read through BinaryHelper, the same type
                    // used when getMessage returns a body.
                    _buffer.type(com.zallador.entirex.corba.aci.BinaryHelper.type());
                    _params.add_value("buffer", _buffer, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    byte[] buffer = com.zallador.entirex.corba.aci.BinaryHelper.extract(_buffer);
                    try {
                        setMessageByBinary(buffer);
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    __return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                    r.result(__return);
                    break;
                }
                // Reached only if a table entry lacks a matching case; it responds like an unknown
                // operation.
                default: throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
            }
        }

    } // class _BrokerMessageImplBase
