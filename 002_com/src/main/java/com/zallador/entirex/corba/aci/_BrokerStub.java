/*
 * Client-side proxy for the remote Broker object, built on the CORBA Dynamic Invocation Interface.
 * Each method creates a Request named after the operation through the delegate set in the
 * constructor, declares the return TypeCode and the BrokerException TypeCode, appends any
 * in-arguments in declaration order, and invokes. Afterwards it reads the request's environment: a
 * reported BrokerException is unpacked and rethrown as the Java exception, a system exception is
 * rethrown as it is, and otherwise the typed return value is extracted. The only per-instance
 * state is the delegate, so calls do not depend on one another.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;

public class _BrokerStub extends org.omg.CORBA.portable.ObjectImpl implements com.zallador.entirex.corba.aci.Broker {

    /**
     * Repository IDs returned by _ids, with the Broker interface first and CanBeNull second; the
     * array is static and shared by every instance of the stub.
     */
    private static final String[] _type_ids = {
        "IDL:com/zallador/entirex/corba/aci/Broker:1.0",
        "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
    };

    /**
     * Each operation below builds its Request through _request, which goes to the delegate set
     * here, so a stub must hold its delegate before any method is called.
     */
    public _BrokerStub(org.omg.CORBA.portable.Delegate _delegate) {
        super();
        this._set_delegate(_delegate);
    }

    public String[] _ids() {
        // Returns a copy so that a caller changing the array cannot alter the shared IDs seen by
        // other stubs.
        return (String[]) _type_ids.clone();
    }

    /**
     * asString shows the sequence every exception-checked operation in this class repeats: build
     * the request, declare types, invoke, check the environment, then extract the result.
     */
    public String asString() throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("asString");
        // ORB.init() without arguments yields the singleton ORB, used here only as a TypeCode
        // factory; the string TypeCode tells the Request how to decode the reply value.
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        // Declaring the BrokerException TypeCode lets the ORB recognise that user exception in the
        // reply and report it as an UnknownUserException carrying the exception in an Any.
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        // invoke waits for the reply and records a raised exception in the request's environment
        // rather than throwing it, which is why the checks below follow.
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            // Only an exception whose TypeCode equals the BrokerException TypeCode is converted;
            // BrokerExceptionHelper.extract rebuilds the Java exception from the Any in except,
            // and it is thrown as a checked exception.
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        // CORBA system exceptions are unchecked, so they are rethrown as recorded without
        // appearing in the throws clause.
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        // Reached when neither check above threw; extract_string reads the string the server
        // placed in its result.
        return __request.return_value().extract_string();
    }

    public void disconnect() throws com.zallador.entirex.corba.aci.BrokerException {

        // A void operation sets no return type, so after invoke only the two exception checks run
        // and nothing is read from the return value.
        org.omg.CORBA.Request __request = _request("disconnect");
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public String getBrokerID() throws com.zallador.entirex.corba.aci.BrokerException {

        // Same steps as asString; only the operation name sent to the server differs.
        org.omg.CORBA.Request __request = _request("getBrokerID");
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        return __request.return_value().extract_string();
    }

    public String getConnInfo() throws com.zallador.entirex.corba.aci.BrokerException {

        // getConnInfo follows the same request, check and string-extract sequence; the value is
        // whatever string the server returns for this operation.
        org.omg.CORBA.Request __request = _request("getConnInfo");
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        return __request.return_value().extract_string();
    }

    public byte[] getSecurityToken() throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("getSecurityToken");
        // The result TypeCode comes from BinaryHelper rather than from a primitive kind, and
        // BinaryHelper.extract on the return value turns the reply back into a byte array.
        __request.set_return_type(com.zallador.entirex.corba.aci.BinaryHelper.type());
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        // The exception checks run before the result is read, so a BrokerException or system
        // exception is thrown before any attempt to extract the byte array.
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        return com.zallador.entirex.corba.aci.BinaryHelper.extract(__request.return_value());
    }

    public String getToken() throws com.zallador.entirex.corba.aci.BrokerException {

        // getToken and getUserID below use the same string-returning sequence as asString.
        org.omg.CORBA.Request __request = _request("getToken");
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        return __request.return_value().extract_string();
    }

    public String getUserID() throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("getUserID");
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
        return __request.return_value().extract_string();
    }

    public boolean isNull() {

        org.omg.CORBA.Request __request = _request("isNull");
        // isNull declares no user exception and its environment is never inspected; the boolean is
        // taken straight from the return value after invoke.
        __request.set_return_type(ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
        __request.invoke();
        return __request.return_value().extract_boolean();
    }

    public void logoff() throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("logoff");
        // logoff and logon take no arguments, so the Request carries only the operation name and
        // the exception declaration.
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void logon() throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("logon");
        // logon is sent with the same exception handling as logoff; a failure the server reports
        // as BrokerException is rethrown to the caller.
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void logonByNewPassword(String oldPassword, String newPassword) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("logonByNewPassword");
        // In-arguments are matched by position on the receiving side, so oldPassword must be added
        // before newPassword; swapping these two lines would swap the values the server sees.
        __request.add_in_arg().insert_string(oldPassword);
        __request.add_in_arg().insert_string(newPassword);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void logonByPassword(String password) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("logonByPassword");
        // The single string in-argument must be appended before invoke, because invoke sends the
        // request as it has been built so far.
        __request.add_in_arg().insert_string(password);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void reconnect(String _wait) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("reconnect");
        // The wait time travels as a string, so the stub passes whatever format the caller
        // supplies without checking it.
        __request.add_in_arg().insert_string(_wait);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void reconnectByToken(String userID, String token) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("reconnectByToken");
        // userID is the first in-argument and token the second; the receiving side reads them in
        // this order.
        __request.add_in_arg().insert_string(userID);
        __request.add_in_arg().insert_string(token);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void setSecurity(com.zallador.entirex.corba.aci.BrokerSecurity library, boolean func) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("setSecurity");
        // BrokerSecurityHelper.insert writes the security object into the Any that add_in_arg
        // appends, making it the first argument and func the second.
        com.zallador.entirex.corba.aci.BrokerSecurityHelper.insert(__request.add_in_arg(), library);
        __request.add_in_arg().insert_boolean(func);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }

    public void setSecurityToken(byte[] brokerSecurityToken) throws com.zallador.entirex.corba.aci.BrokerException {

        org.omg.CORBA.Request __request = _request("setSecurityToken");
        // The byte array is wrapped with BinaryHelper, the same TypeCode getSecurityToken declares
        // for its result, so a token read there has the matching type to be sent back here.
        com.zallador.entirex.corba.aci.BinaryHelper.insert(__request.add_in_arg(), brokerSecurityToken);
        __request.exceptions().add(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type());
        __request.invoke();
        if (__request.env().exception() instanceof org.omg.CORBA.UnknownUserException) {
            org.omg.CORBA.UnknownUserException _cuex = (org.omg.CORBA.UnknownUserException) __request.env().exception();
            if (_cuex.except.type().equals(com.zallador.entirex.corba.aci.BrokerExceptionHelper.type())) {
                throw com.zallador.entirex.corba.aci.BrokerExceptionHelper.extract(_cuex.except);
            }
        }
        if (__request.env().exception() instanceof org.omg.CORBA.SystemException) throw (org.omg.CORBA.SystemException) __request.env().exception();
    }
}
