/*
 * Server-side skeleton for the Conversation interface using the CORBA Dynamic Skeleton Interface:
 * the ORB hands each incoming call to invoke as a ServerRequest. invoke maps the operation name to
 * an index through the static _methods table. The matching case then describes the expected
 * in-parameters in an NVList, lets the request fill it, converts the values and calls one of the
 * abstract methods a subclass must implement. The outcome goes back either as a result Any, with a
 * void TypeCode for operations without a return value, or as a BrokerException packed into an Any
 * through except. Operation names missing from the table raise BAD_OPERATION.
 */
package com.zallador.entirex.corba.aci;

public abstract class _ConversationImplBase extends org.omg.CORBA.DynamicImplementation implements com.zallador.entirex.corba.aci.Conversation {

    /**
     * Repository IDs returned by _ids, Conversation first and CanBeNull second, shared by all
     * servants of this class.
     */
    private static final String[] _type_ids = {
        "IDL:com/zallador/entirex/corba/aci/Conversation:1.0",
        "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
    };

    /**
     * The constructor sets no state; invoke obtains the ORB through _orb() on each request, so the
     * servant must be attached to an ORB before requests arrive.
     */
    public _ConversationImplBase() {
        super();
    }

    public String[] _ids() {
        // Returns a copy so that a caller changing the array cannot alter the IDs shared by every
        // servant.
        return (String[]) _type_ids.clone();
    }

    /**
     * Each abstract method is reached from exactly one case of invoke; a BrokerException thrown by
     * a subclass is sent back to the caller as the IDL user exception rather than propagating out
     * of invoke.
     */
    public abstract void end() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract byte[] getUserData() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract void dispose() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract void setUserData(byte[] userData) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerService getBrokerService() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract void cancel() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract void send(com.zallador.entirex.corba.aci.BrokerMessage message) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage receiveLast() throws com.zallador.entirex.corba.aci.BrokerException;
    /**
     * isNull declares no checked exception, so case 0 calls it without a try block and any runtime
     * exception it throws leaves invoke unhandled.
     */
    public abstract boolean isNull();
    public abstract com.zallador.entirex.corba.aci.BrokerMessage sendReceive(com.zallador.entirex.corba.aci.BrokerMessage message) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage receive() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage receiveByWaittime(String _wait) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage receivePreviewByWaittime(String _wait) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage sendReceiveByWaittime(com.zallador.entirex.corba.aci.BrokerMessage message, String _wait) throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract com.zallador.entirex.corba.aci.BrokerMessage receivePreview() throws com.zallador.entirex.corba.aci.BrokerException;
    public abstract String asString() throws com.zallador.entirex.corba.aci.BrokerException;

    /**
     * Maps each operation name, as the client sends it, to a case label in invoke; names are
     * case-sensitive and must match exactly, and each number must match a label, so adding an
     * operation means adding both an entry and a case.
     */
    private static java.util.Dictionary _methods = new java.util.Hashtable();

    static {
        // Example: a request named receiveByWaittime looks up 9 and runs case 9; the table is
        // filled once when the class loads and only read afterwards, with 16 entries for labels 0
        // through 15.
        _methods.put("isNull", new java.lang.Integer(0));
        _methods.put("asString", new java.lang.Integer(1));
        _methods.put("dispose", new java.lang.Integer(2));
        _methods.put("getBrokerService", new java.lang.Integer(3));
        _methods.put("getUserData", new java.lang.Integer(4));
        _methods.put("setUserData", new java.lang.Integer(5));
        _methods.put("cancel", new java.lang.Integer(6));
        _methods.put("end", new java.lang.Integer(7));
        _methods.put("receive", new java.lang.Integer(8));
        _methods.put("receiveByWaittime", new java.lang.Integer(9));
        _methods.put("receiveLast", new java.lang.Integer(10));
        _methods.put("receivePreview", new java.lang.Integer(11));
        _methods.put("receivePreviewByWaittime", new java.lang.Integer(12));
        _methods.put("send", new java.lang.Integer(13));
        _methods.put("sendReceive", new java.lang.Integer(14));
        _methods.put("sendReceiveByWaittime", new java.lang.Integer(15));
    }

    /**
     * The ORB calls this once per incoming request; every case calls params once before reading
     * any argument and then answers with either result or except, never both.
     */
    public void invoke(org.omg.CORBA.ServerRequest _orbServerRequest) {

        // get returns null for an operation name missing from the table, and the check below turns
        // that into BAD_OPERATION before intValue could throw a NullPointerException.
        java.lang.Integer _opIndex = (java.lang.Integer) _methods.get(_orbServerRequest.op_name());
        // Unknown operation names are rejected like the default branch
        if (_opIndex == null) {
            throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }

        switch (_opIndex.intValue()) {

            // Operation isNull
            case 0: {
                // An operation without parameters still passes an empty list to params, because
                // the request's arguments must be read before a result can be set.
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                boolean _result;
                // Execution
                _result = this.isNull();
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // The boolean result is wrapped in an Any created by this servant's ORB and handed
                // to the request as the normal reply.
                _orbAny.insert_boolean(_result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation asString
            case 1: {
                // asString, like isNull, has no parameters, so the list passed to params is empty.
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                String _result;
                // Execution
                try {
                    // asString may throw BrokerException, so the call is wrapped and a failure is
                    // turned into a user-exception reply.
                    _result = this.asString();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    // BrokerExceptionHelper.insert packs the exception together with its TypeCode,
                    // which lets the caller identify it as a BrokerException.
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    // Returning here skips the result conversion, so no result is set on a request
                    // that has already been answered through except.
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                _orbAny.insert_string(_result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation dispose
            case 2: {
                // dispose has no parameters and no result; only the BrokerException path and the
                // tk_void reply remain.
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                // Execution
                try {
                    this.dispose();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // A void operation still answers with an Any whose TypeCode is tk_void, marking a
                // normal reply that carries no value.
                _orbAny.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation getBrokerService
            case 3: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerService _result;
                // Execution
                try {
                    // The BrokerException from getBrokerService takes the same except path as the
                    // other exception-declaring cases.
                    _result = this.getBrokerService();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // The returned BrokerService is written with its helper, so the reply carries it
                // under the BrokerService TypeCode.
                com.zallador.entirex.corba.aci.BrokerServiceHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation getUserData
            case 4: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                byte[] _result;
                // Execution
                try {
                    _result = this.getUserData();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // getUserData's byte array is sent with BinaryHelper's TypeCode, the same one
                // setUserData expects for its argument in case 5.
                com.zallador.entirex.corba.aci.BinaryHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation setUserData
            case 5: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                // The Any gets BinaryHelper's TypeCode before params so the ORB knows how to
                // decode the incoming argument into it; the name buffer is only a label, because
                // arguments are matched by position.
                _anyParam0.type(com.zallador.entirex.corba.aci.BinaryHelper.type());
                _nvList.add_value("buffer", _anyParam0, org.omg.CORBA.ARG_IN.value);
                // params fills _anyParam0 from the request, so userData can be extracted only
                // after this call; before it the Any has a TypeCode but no value.
                _orbServerRequest.params(_nvList);
                byte[] userData;
                // Parameter Conversion
                userData = com.zallador.entirex.corba.aci.BinaryHelper.extract(_anyParam0);
                // Execution
                try {
                    // setUserData receives the extracted bytes; a BrokerException here is reported
                    // through except as in the other cases, and no void result is set.
                    this.setUserData(userData);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                _orbAny.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                // Reached only when setUserData returned normally; the tk_void Any confirms
                // completion to the caller.
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation cancel
            case 6: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                // Execution
                try {
                    // cancel and end (case 7) take no arguments and return nothing, so their cases
                    // differ only in the method they call.
                    this.cancel();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                _orbAny.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation end
            case 7: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                // Execution
                try {
                    // end is handled like cancel: no arguments, a void reply, and any
                    // BrokerException packed with its helper.
                    this.end();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                _orbAny.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation receive
            case 8: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                // Execution
                try {
                    // receive, receiveLast and receivePreview (cases 8, 10 and 11) share this
                    // shape: no arguments, and a BrokerMessage result written with
                    // BrokerMessageHelper.
                    _result = this.receive();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation receiveByWaittime
            case 9: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                // The singleton ORB is used only to obtain the string TypeCode; the Any itself
                // comes from this servant's ORB.
                _anyParam0.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                _nvList.add_value("_wait", _anyParam0, org.omg.CORBA.ARG_IN.value);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                String _wait;
                // Parameter Conversion
                _wait = _anyParam0.extract_string();
                // Execution
                try {
                    // The wait string is passed on unchanged; how it is interpreted is left to the
                    // subclass's receiveByWaittime.
                    _result = this.receiveByWaittime(_wait);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // A BrokerMessage result is written with BrokerMessageHelper, the TypeCode a
                // client must declare as its return type.
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation receiveLast
            case 10: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                // Execution
                try {
                    // receiveLast is dispatched through the same steps as receive in case 8.
                    _result = this.receiveLast();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation receivePreview
            case 11: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                // Execution
                try {
                    _result = this.receivePreview();
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation receivePreviewByWaittime
            case 12: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                // Declared exactly like case 9's _wait parameter, so a client sends
                // receivePreviewByWaittime with the same single string argument.
                _anyParam0.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                _nvList.add_value("_wait", _anyParam0, org.omg.CORBA.ARG_IN.value);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                String _wait;
                // Parameter Conversion
                _wait = _anyParam0.extract_string();
                // Execution
                try {
                    // The preview variant receives the same string argument as receiveByWaittime
                    // and, like it, returns a BrokerMessage.
                    _result = this.receivePreviewByWaittime(_wait);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation send
            case 13: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                // The message parameter is declared with BrokerMessageHelper's TypeCode so that
                // params can decode the structured message into the Any.
                _anyParam0.type(com.zallador.entirex.corba.aci.BrokerMessageHelper.type());
                _nvList.add_value("message", _anyParam0, org.omg.CORBA.ARG_IN.value);
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage message;
                // Parameter Conversion
                message = com.zallador.entirex.corba.aci.BrokerMessageHelper.extract(_anyParam0);
                // Execution
                try {
                    this.send(message);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // send returns nothing, so the reply is the tk_void Any once send completes
                // without a BrokerException.
                _orbAny.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation sendReceive
            case 14: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                _anyParam0.type(com.zallador.entirex.corba.aci.BrokerMessageHelper.type());
                _nvList.add_value("message", _anyParam0, org.omg.CORBA.ARG_IN.value);
                _orbServerRequest.params(_nvList);
                // sendReceive takes one message and returns one; both directions use
                // BrokerMessageHelper, to decode the argument and to encode the result.
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                com.zallador.entirex.corba.aci.BrokerMessage message;
                // Parameter Conversion
                message = com.zallador.entirex.corba.aci.BrokerMessageHelper.extract(_anyParam0);
                // Execution
                try {
                    _result = this.sendReceive(message);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    // On failure the BrokerException goes back through except, and the unset
                    // _result is never read because the return leaves invoke first.
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;

            // Operation sendReceiveByWaittime
            case 15: {
                org.omg.CORBA.NVList _nvList = _orb().create_list(0);
                org.omg.CORBA.Any _anyParam0 = _orb().create_any();
                _anyParam0.type(com.zallador.entirex.corba.aci.BrokerMessageHelper.type());
                // message is declared before _wait because the ORB fills the list by position from
                // the request's arguments; reversing the two add_value calls would decode each
                // value against the wrong TypeCode.
                _nvList.add_value("message", _anyParam0, org.omg.CORBA.ARG_IN.value);
                org.omg.CORBA.Any _anyParam1 = _orb().create_any();
                _anyParam1.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                _nvList.add_value("_wait", _anyParam1, org.omg.CORBA.ARG_IN.value);
                // A single params call fills both Anys, after which each one is extracted
                // independently.
                _orbServerRequest.params(_nvList);
                com.zallador.entirex.corba.aci.BrokerMessage _result;
                com.zallador.entirex.corba.aci.BrokerMessage message;
                String _wait;
                // Parameter Conversion
                message = com.zallador.entirex.corba.aci.BrokerMessageHelper.extract(_anyParam0);
                _wait = _anyParam1.extract_string();
                // Execution
                try {
                    // Both converted arguments are passed in IDL order to the subclass
                    // implementation.
                    _result = this.sendReceiveByWaittime(message, _wait);
                } catch (com.zallador.entirex.corba.aci.BrokerException _exception) {
                    // Raise user defined exception
                    org.omg.CORBA.Any _any = _orb().create_any();
                    com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert(_any, _exception);
                    _orbServerRequest.except(_any);
                    return;
                }
                // Result Conversion
                org.omg.CORBA.Any _orbAny = _orb().create_any();
                // The returned BrokerMessage is packed with BrokerMessageHelper; what it contains
                // is up to the subclass's sendReceiveByWaittime.
                com.zallador.entirex.corba.aci.BrokerMessageHelper.insert(_orbAny, _result);
                _orbServerRequest.result(_orbAny);
            }
            break;
            // With one case for each of the 16 table entries, this branch is reached only if
            // _methods held an index that has no case label.
            default:
                throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
    }
}
