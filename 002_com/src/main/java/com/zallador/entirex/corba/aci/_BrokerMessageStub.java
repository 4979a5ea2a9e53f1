/*
 * Client-side proxy for a remote BrokerMessage object, built on the CORBA Dynamic Invocation
 * Interface. Each method creates a Request named after the operation through the delegate set in
 * the constructor, adds any in arguments or a return TypeCode, declares BrokerException as the
 * expected user exception and invokes it synchronously. After invoke the request's environment is
 * checked: a BrokerException carried inside an UnknownUserException is extracted and thrown, and a
 * SystemException is rethrown as is. Otherwise the reply is unpacked with the matching helper or
 * primitive extractor.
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
 * Holds no state of its own beyond the delegate inherited from ObjectImpl, so every call is
 * forwarded to the remote object.
 */
public class _BrokerMessageStub extends ObjectImpl implements BrokerMessage {
    /**
     * Repository IDs reported by _ids, the most-derived BrokerMessage interface first and then its
     * CanBeNull base.
     */
    private static final String[] _type_ids = {
            "IDL:com/zallador/entirex/corba/aci/BrokerMessage:1.0",
            "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
    };

    /**
     * The delegate binds this stub to one remote object reference, and every _request call below
     * goes through it, so it must be set before any operation is used.
     */
    public _BrokerMessageStub(final Delegate delegate) {
        this._set_delegate(delegate);
    }

    public String[] _ids() {
        try {
            // A copy is returned so callers cannot alter the shared static array. Anything caught
            // is thrown on unchanged through rethrow.
            return (String[]) _type_ids.clone();
        } catch (final Throwable $ex) {
            throw rethrow($ex);
        }
    }

    public String asString() throws BrokerException {
        final Request _request = this._request("asString");
        // The return TypeCode must be set before invoke so the ORB decodes the reply as an IDL
        // string.
        _request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
        // Registering BrokerException's TypeCode lets the ORB recognise that exception in the
        // reply and deliver it as an UnknownUserException wrapping an Any.
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        // A failure during the call is recorded in the request's environment and read here.
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            // The TypeCode comparison picks out a BrokerException among user exceptions before the
            // helper rebuilds it from the Any.
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        // Reached when no exception was recorded, and the reply Any then holds the string decoded
        // with the TypeCode set above.
        return _request.return_value().extract_string();
    }

    public String getClientUID() throws BrokerException {
        final Request _request = this._request("getClientUID");
        _request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_string));
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        return _request.return_value().extract_string();
    }

    public Conversation getConversation() throws BrokerException {
        final Request _request = this._request("getConversation");
        // Object-reference results use ConversationHelper for both the TypeCode and the extraction
        // that turns the reply Any back into a Conversation.
        _request.set_return_type(ConversationHelper.type());
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        return ConversationHelper.extract(_request.return_value());
    }

    public byte[] getMessage() throws BrokerException {
        final Request _request = this._request("getMessage");
        // BinaryHelper's TypeCode describes the byte sequence in the reply, and the same helper
        // decodes it into a byte array after the call.
        _request.set_return_type(BinaryHelper.type());
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        return BinaryHelper.extract(_request.return_value());
    }

    public BrokerService getService() throws BrokerException {
        final Request _request = this._request("getService");
        _request.set_return_type(BrokerServiceHelper.type());
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        return BrokerServiceHelper.extract(_request.return_value());
    }

    public UnitofWork getUnitofWork() throws BrokerException {
        final Request _request = this._request("getUnitofWork");
        _request.set_return_type(UnitofWorkHelper.type());
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
        return UnitofWorkHelper.extract(_request.return_value());
    }

    public boolean isNull() {
        final Request _request = this._request("isNull");
        // isNull declares no user exception, so the boolean is read from the reply straight after
        // invoke.
        _request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_boolean));
        _request.invoke();
        return _request.return_value().extract_boolean();
    }

    public void reply(final BrokerMessage theBrokerMessage) throws BrokerException {
        final Request _request = this._request("reply");
        // The message goes out as an in argument. reply has no return value, so no return type is
        // set and the method ends after the exception checks.
        BrokerMessageHelper.insert(_request.add_in_arg(), theBrokerMessage);
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
    }

    public void setMessageByBinary(final byte[] content) throws BrokerException {
        final Request _request = this._request("setMessageByBinary");
        BinaryHelper.insert(_request.add_in_arg(), content);
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
    }

    public void setMessageByString(final String content) throws BrokerException {
        final Request _request = this._request("setMessageByString");
        // String content is inserted directly into the new in-argument Any, while
        // setMessageByBinary needs BinaryHelper to marshal the byte sequence.
        _request.add_in_arg().insert_string(content);
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
        final Exception $ex = _request.env().exception();
        if ($ex instanceof UnknownUserException) {
            final UnknownUserException _ex = (UnknownUserException) $ex;
            if (_ex.except.type().equals(BrokerExceptionHelper.type())) {
                throw BrokerExceptionHelper.extract(_ex.except);
            }
        }
        if ($ex instanceof SystemException) throw (SystemException) $ex;
    }

    /**
     * Throws its argument under the inferred type T, so a checked Throwable passes without being
     * declared. Callers write throw rethrow(...) so the compiler treats the call as ending the
     * method.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $ex) throws T {
        throw (T) $ex;
    }
}
