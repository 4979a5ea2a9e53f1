/*
 * Client-side proxy for a remote BrokerSecurity object using the Dynamic Invocation Interface,
 * sending the operation names that the skeleton's dispatch table expects. Each method builds a
 * Request named after the operation, marshals in arguments with BinaryHelper or insert_string,
 * registers BrokerException as the expected user exception and invokes synchronously. Afterwards a
 * BrokerException found inside an UnknownUserException is rethrown, a SystemException is rethrown
 * as is, and byte-array results are decoded with BinaryHelper.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

public class _BrokerSecurityStub extends ObjectImpl implements BrokerSecurity {
    private static final String[] _type_ids = {
            "IDL:com/zallador/entirex/corba/aci/BrokerSecurity:1.0",
            "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
    };

    /**
     * The delegate ties this stub to one remote reference, and every _request call below goes
     * through it.
     */
    public _BrokerSecurityStub(final Delegate delegate) {
        this._set_delegate(delegate);
    }

    public String[] _ids() {
        try {
            // A copy is returned so the static ID list stays unchanged, and anything caught is
            // thrown on through rethrow.
            return (String[]) _type_ids.clone();
        } catch (final Throwable $ex) {
            throw rethrow($ex);
        }
    }

    public void decryptData(final byte[] buffer) throws BrokerException {
        final Request _request = this._request("decryptData");
        // The buffer is sent as an in argument only, so whatever the remote side does with its
        // copy is not written back into this array.
        BinaryHelper.insert(_request.add_in_arg(), buffer);
        _request.exceptions().add(BrokerExceptionHelper.type());
        _request.invoke();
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
    }

    public void encryptData(final byte[] buffer) throws BrokerException {
        final Request _request = this._request("encryptData");
        BinaryHelper.insert(_request.add_in_arg(), buffer);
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

    public byte[] getNewpassword() throws BrokerException {
        final Request _request = this._request("getNewpassword");
        // BinaryHelper's TypeCode tells the ORB how to decode the reply, and the same helper
        // extracts the byte array once no exception was recorded.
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

    public byte[] getPassword() throws BrokerException {
        final Request _request = this._request("getPassword");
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

    public byte[] getSecurityToken() throws BrokerException {
        final Request _request = this._request("getSecurityToken");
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

    public boolean isNull() {
        final Request _request = this._request("isNull");
        // No user exception is declared for isNull, so the boolean is read from the reply right
        // after invoke.
        _request.set_return_type(ORB.init().get_primitive_tc(TCKind.tk_boolean));
        _request.invoke();
        return _request.return_value().extract_boolean();
    }

    public void prepareLogon(final String str, final byte[] ticket, final byte[] bndsecret, final byte[] bndcol) throws BrokerException {
        final Request _request = this._request("prepareLogon");
        // Arguments are added in the order the server reads them: str, then ticket, bndsecret and
        // bndcol. Reordering these calls would swap the buffers on the receiving side.
        _request.add_in_arg().insert_string(str);
        BinaryHelper.insert(_request.add_in_arg(), ticket);
        BinaryHelper.insert(_request.add_in_arg(), bndsecret);
        BinaryHelper.insert(_request.add_in_arg(), bndcol);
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
     * declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $ex) throws T {
        throw (T) $ex;
    }
}
