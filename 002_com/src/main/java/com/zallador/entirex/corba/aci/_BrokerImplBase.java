/*
 * Serves the Broker remote interface through the CORBA dynamic skeleton. The ORB hands each
 * incoming call to invoke. invoke looks up the operation name in a shared static table, unpacks
 * any arguments from the request and calls the matching abstract method that a subclass
 * implements. It then packs the return value, or a BrokerException, back into the same request.
 * Subclasses supply only the sixteen Broker operations, while argument decoding, result encoding
 * and dispatch all stay here; _ids reports the two repository IDs this servant answers to.
 */
package com.zallador.entirex.corba.aci;

/**
 * Abstract servant base. A concrete Broker class extends it, and an instance must be attached to
 * an ORB before invoke runs, because every dispatch branch calls _orb() to build its argument
 * lists and Anys.
 */
public abstract class _BrokerImplBase extends org.omg.CORBA.DynamicImplementation implements com.zallador.entirex.corba.aci.Broker
{
        // Constructor
        public _BrokerImplBase() {
            super();
        }

        // Type strings for this class and its superclases
        private static final String _type_ids[] = {
        "IDL:com/zallador/entirex/corba/aci/Broker:1.0",
        "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
        };

        /**
         * Returns a copy of the repository IDs, so a caller that changes the returned array cannot
         * alter what later calls or other instances report. The first entry is the most derived
         * interface, Broker, followed by CanBeNull.
         */
        public String[] _ids ()
        { return (String[])_type_ids.clone(); }

        // abstract methods
        abstract public String asString() throws com.zallador.entirex.corba.aci.BrokerException;
        /**
         * Each operation here is implemented by a subclass. A BrokerException it throws is turned
         * into a user exception for the remote caller instead of escaping invoke; any other
         * exception is not caught here and goes to the ORB.
         */
        abstract public void disconnect() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public String getBrokerID() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public String getConnInfo() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public byte[] getSecurityToken() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public String getToken() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public String getUserID() throws com.zallador.entirex.corba.aci.BrokerException;
        /**
         * isNull is the one operation that declares no BrokerException, which is why its dispatch
         * branch has no try block.
         */
        abstract public boolean isNull();
        abstract public void logoff() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void logon() throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void logonByNewPassword(String password, String newpassword) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void logonByPassword(String password) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void reconnect(String userId) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void reconnectByToken(String userId, String token) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void setSecurity(com.zallador.entirex.corba.aci.BrokerSecurity security, boolean doEncrypt) throws com.zallador.entirex.corba.aci.BrokerException;
        abstract public void setSecurityToken(byte[] token) throws com.zallador.entirex.corba.aci.BrokerException;

        // Hashtable for method invocation
        private static java.util.Dictionary _methods = new java.util.Hashtable();
        /**
         * Maps each operation name, as sent by the client, to a case label in invoke. The lookup
         * is exact and case-sensitive. The numbers are only switch keys and need not follow
         * declaration order, but each must be unique and match its case label. The table is filled
         * once at class load, shared by all instances, and only read by invoke.
         */
        static
        {
            _methods.put("isNull", new Integer(0));
            _methods.put("asString", new Integer(1));
            _methods.put("disconnect", new Integer(2));
            _methods.put("getBrokerID", new Integer(3));
            _methods.put("getConnInfo", new Integer(4));
            _methods.put("getSecurityToken", new Integer(5));
            _methods.put("getToken", new Integer(6));
            _methods.put("getUserID", new Integer(7));
            _methods.put("logoff", new Integer(8));
            _methods.put("logon", new Integer(9));
            _methods.put("logonByPassword", new Integer(10));
            _methods.put("logonByNewPassword", new Integer(11));
            _methods.put("reconnect", new Integer(12));
            _methods.put("reconnectByToken", new Integer(13));
            _methods.put("setSecurity", new Integer(14));
            _methods.put("setSecurityToken", new Integer(15));
        }

        // DSI Dispatch call
        public void invoke(org.omg.CORBA.ServerRequest r) {
            // For example, the name "reconnect" yields 12 and runs the branch that reads one
            // string argument; a name not in the table yields null.
            Integer __method = (Integer)_methods.get(r.op_name());
            // An unknown operation is rejected with BAD_OPERATION, minor code 0, before any
            // parameters are read or any method is called.
            if (__method == null)
                throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
            switch (__method.intValue()) {
                case 0: // isNull
                {
                    // Even with no arguments, an empty list is passed to params. This completes
                    // the argument step of the request before a result is set.
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    // isNull cannot throw a BrokerException, so its boolean goes straight into the
                    // result Any with no exception handling.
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
                    // Any BrokerException from the call is written into an Any by its helper and
                    // sent with except. The early return keeps result from also being set on the
                    // same request.
                    try {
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
                case 2: // disconnect
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    try {
                        disconnect();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    // A void operation still reports success, with an Any whose TypeCode is
                    // tk_void and which holds no value.
                    __return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                    r.result(__return);
                    break;
                }
                case 3: // getBrokerID
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        __result = (String)getBrokerID();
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
                case 4: // getConnInfo
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        __result = (String)getConnInfo();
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
                case 5: // getSecurityToken
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    byte[] tmp_token;
                    try {
                        // The security token is returned as raw bytes and may be of any length,
                        // including zero.
                        tmp_token = getSecurityToken();
                    } catch (com.zallador.entirex.corba.aci.BrokerException __ex) {
                        org.omg.CORBA.Any __exception = _orb().create_any();
                        com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(__exception, __ex);
                        r.except(__exception);
                        return;
                    }
                    org.omg.CORBA.Any __return = _orb().create_any();
                    // The byte array is written with the TypeCode BinaryHelper supplies, so the
                    // client decodes it as that declared type rather than as a string.
                    com.zallador.entirex.corba.aci.BinaryHelper.insert(__return, tmp_token);
                    r.result(__return);
                    break;
                }
                case 6: // getToken
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        __result = (String)getToken();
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
                case 7: // getUserID
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    String __result;
                    try {
                        __result = (String)getUserID();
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
                case 8: // logoff
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    try {
                        logoff();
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
                case 9: // logon
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    r.params(_params);
                    try {
                        logon();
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
                case 10: // logonByPassword
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    // The argument's Any gets its string TypeCode before params is called, so the
                    // ORB knows how to decode the incoming value into it.
                    org.omg.CORBA.Any _password = _orb().create_any();
                    _password.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    // The name and ARG_IN flag mark an input-only argument. The ORB fills the list
                    // entries in the order they were added, which must be the IDL parameter order.
                    _params.add_value("password", _password, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    // extract_string only succeeds after params has filled the Any. Reading it
                    // before params would find no value.
                    String password = _password.extract_string();
                    try {
                        logonByPassword(password);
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
                case 11: // logonByNewPassword
                {
                    // Two string arguments are declared in order, password then newpassword.
                    // Swapping the add_value calls would hand each decoded value to the other
                    // parameter.
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _password = _orb().create_any();
                    _password.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("password", _password, org.omg.CORBA.ARG_IN.value);
                    org.omg.CORBA.Any _newpassword = _orb().create_any();
                    _newpassword.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("newpassword", _newpassword, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    String password = _password.extract_string();
                    String newpassword = _newpassword.extract_string();
                    try {
                        // Both strings are passed on unchanged; any check of the new password is
                        // left to the subclass.
                        logonByNewPassword(password, newpassword);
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
                case 12: // reconnect
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    // One input string, userId, is declared, filled by params and then passed to
                    // reconnect.
                    org.omg.CORBA.Any _userId = _orb().create_any();
                    _userId.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("userId", _userId, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    String userId = _userId.extract_string();
                    try {
                        reconnect(userId);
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
                case 13: // reconnectByToken
                {
                    // userId is added first and token second, matching the parameter order of
                    // reconnectByToken. Both are plain strings, unlike the binary token taken by
                    // setSecurityToken.
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _userId = _orb().create_any();
                    _userId.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("userId", _userId, org.omg.CORBA.ARG_IN.value);
                    org.omg.CORBA.Any _token = _orb().create_any();
                    _token.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _params.add_value("token", _token, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    String userId = _userId.extract_string();
                    String token = _token.extract_string();
                    try {
                        reconnectByToken(userId, token);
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
                case 14: // setSecurity
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _security = _orb().create_any();
                    // The security argument is a user-defined type, so its TypeCode comes from
                    // BrokerSecurityHelper and its value is read with the helper's extract instead
                    // of a primitive extract call.
                    _security.type(com.zallador.entirex.corba.aci.BrokerSecurityHelper.type());
                    _params.add_value("security", _security, org.omg.CORBA.ARG_IN.value);
                    org.omg.CORBA.Any _doEncrypt = _orb().create_any();
                    // The second argument is a boolean. Its TypeCode must be tk_boolean for
                    // extract_boolean to succeed after params.
                    _doEncrypt.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
                    _params.add_value("doEncrypt", _doEncrypt, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    com.zallador.entirex.corba.aci.BrokerSecurity security = com.zallador.entirex.corba.aci.BrokerSecurityHelper.extract(_security);
                    boolean doEncrypt = _doEncrypt.extract_boolean();
                    try {
                        setSecurity(security, doEncrypt);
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
                case 15: // setSecurityToken
                {
                    org.omg.CORBA.NVList _params = _orb().create_list(0);
                    org.omg.CORBA.Any _token = _orb().create_any();
                    // The binary token uses BinaryHelper both to declare its TypeCode before
                    // params and to read the bytes afterwards.
                    _token.type(com.zallador.entirex.corba.aci.BinaryHelper.type());
                    _params.add_value("token", _token, org.omg.CORBA.ARG_IN.value);
                    r.params(_params);
                    byte[] token = com.zallador.entirex.corba.aci.BinaryHelper.extract(_token);
                    try {
                        setSecurityToken(token);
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
                // Reached only if a table entry has no matching case label; it answers the same
                // way as an unknown operation.
                default: throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
            }
        }

    } // class _BrokerImplBase
