/*
 * Server-side skeleton for BrokerSecurity using the CORBA Dynamic Skeleton Interface. A subclass
 * supplies the seven abstract operations, and the ORB hands each incoming call to invoke, which
 * maps the operation name to an index through the static _methods table and switches on it. Each
 * branch builds an NVList of typed in-argument Anys and lets the ORB fill them through
 * ServerRequest.params. It then extracts the values, calls the abstract method, and answers with
 * either a result Any or a BrokerException packed with r.except.
 */
package com.zallador.entirex.corba.aci;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;

/**
 * Concrete servants extend this class, and the ORB dispatches requests for them to invoke.
 */
public abstract class _BrokerSecurityImplBase extends DynamicImplementation implements BrokerSecurity {
    /**
     * Repository IDs reported by _ids, the BrokerSecurity interface first and then its CanBeNull
     * base.
     */
    private static final String[] _type_ids = {
            "IDL:com/zallador/entirex/corba/aci/BrokerSecurity:1.0",
            "IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
    };


    public String[] _ids() {
        try {
            return (String[]) _type_ids.clone();
        } catch (final Throwable $ex) {
            // Anything caught is thrown on unchanged, and rethrow lets it pass without a throws
            // declaration.
            throw rethrow($ex);
        }
    }

    public abstract boolean isNull();

    public abstract void decryptData(final byte[] p0) throws BrokerException;

    public abstract void encryptData(final byte[] p0) throws BrokerException;

    public abstract byte[] getNewpassword() throws BrokerException;

    public abstract byte[] getPassword() throws BrokerException;

    public abstract byte[] getSecurityToken() throws BrokerException;

    public abstract void prepareLogon(final String p0, final byte[] p1, final byte[] p2, final byte[] p3) throws BrokerException;

    /**
     * Maps each operation name to the case number used in invoke. It is filled once in the static
     * initializer and only read afterwards. Keys must match the names clients send exactly, for
     * example "prepareLogon" selects case 6.
     */
    private static Dictionary _methods;

    static {
        (_methods = new Hashtable()).put("isNull", new Integer(0));
        _methods.put("decryptData", new Integer(1));
        _methods.put("encryptData", new Integer(2));
        _methods.put("getNewpassword", new Integer(3));
        _methods.put("getPassword", new Integer(4));
        _methods.put("getSecurityToken", new Integer(5));
        _methods.put("prepareLogon", new Integer(6));
    }

    public void invoke(final ServerRequest r) {
        // The Hashtable lookup is case-sensitive, so "getPassword" yields 4 while "getpassword"
        // yields null.
        final Integer __method = (Integer) _methods.get(r.op_name());
        // unknown operation names are rejected like unmatched ones
        if (__method == null) {
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }
        switch (__method) {
            case 0: {
                // An empty NVList is still passed to params, so the argument step happens before
                // the result is set even when the operation takes no arguments.
                final NVList _nv = this._orb().create_list(0);
                r.params(_nv);
                final boolean __result = this.isNull();
                final Any __any = this._orb().create_any();
                __any.insert_boolean(__result);
                r.result(__any);
                break;
            }
            case 1: {
                final NVList _nv = this._orb().create_list(0);
                Any _any = this._orb().create_any();
                _any.type(BinaryHelper.type());
                // Flag 1 is ARG_IN. Only the Any's TypeCode is set here, and the ORB supplies the
                // value when params runs.
                _nv.add_value("buffer", _any, 1);
                r.params(_nv);
                // Extraction must follow params, because before that call the Any carries a
                // TypeCode but no value.
                final byte[] buffer = BinaryHelper.extract(_any);
                try {
                    this.decryptData(buffer);
                } catch (final BrokerException $ex) {
                    _any = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any, $ex);
                    r.except(_any);
                    return;
                }
                _any = this._orb().create_any();
                // A void operation answers with an Any typed tk_void as its result.
                _any.type(this._orb().get_primitive_tc(TCKind.tk_void));
                r.result(_any);
                break;
            }
            case 2: {
                final NVList _nv = this._orb().create_list(0);
                Any _any = this._orb().create_any();
                _any.type(BinaryHelper.type());
                _nv.add_value("buffer", _any, 1);
                r.params(_nv);
                final byte[] buffer = BinaryHelper.extract(_any);
                try {
                    this.encryptData(buffer);
                } catch (final BrokerException $ex) {
                    _any = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any, $ex);
                    r.except(_any);
                    return;
                }
                _any = this._orb().create_any();
                _any.type(this._orb().get_primitive_tc(TCKind.tk_void));
                r.result(_any);
                break;
            }
            case 3: {
                final NVList _nv = this._orb().create_list(0);
                r.params(_nv);
                byte[] __result;
                try {
                    __result = this.getNewpassword();
                } catch (final BrokerException $ex2) {
                    final Any _any = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any, $ex2);
                    r.except(_any);
                    return;
                }
                // The byte array is marshalled with BinaryHelper, matching the return type the
                // client stub decodes.
                final Any __any2 = this._orb().create_any();
                BinaryHelper.insert(__any2, __result);
                r.result(__any2);
                break;
            }
            case 4: {
                final NVList _nv = this._orb().create_list(0);
                r.params(_nv);
                byte[] __result;
                try {
                    __result = this.getPassword();
                } catch (final BrokerException $ex3) {
                    final Any _any = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any, $ex3);
                    r.except(_any);
                    return;
                }
                final Any __any2 = this._orb().create_any();
                BinaryHelper.insert(__any2, __result);
                r.result(__any2);
                break;
            }
            case 5: {
                final NVList _nv = this._orb().create_list(0);
                r.params(_nv);
                byte[] __result;
                try {
                    __result = this.getSecurityToken();
                } catch (final BrokerException $ex4) {
                    final Any _any = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any, $ex4);
                    r.except(_any);
                    return;
                }
                final Any __any2 = this._orb().create_any();
                BinaryHelper.insert(__any2, __result);
                r.result(__any2);
                break;
            }
            case 6: {
                // Four in arguments are declared in the order the client adds them, a string then
                // three binary buffers. The ORB fills them by position, so this order must stay
                // aligned with the client.
                final NVList _nv = this._orb().create_list(0);
                Any _any = this._orb().create_any();
                _any.type(ORB.init().get_primitive_tc(TCKind.tk_string));
                _nv.add_value("str", _any, 1);
                Any _any2 = this._orb().create_any();
                _any2.type(BinaryHelper.type());
                _nv.add_value("buffer", _any2, 1);
                final Any _any3 = this._orb().create_any();
                _any3.type(BinaryHelper.type());
                _nv.add_value("buffer1", _any3, 1);
                final Any _any4 = this._orb().create_any();
                _any4.type(BinaryHelper.type());
                _nv.add_value("buffer2", _any4, 1);
                r.params(_nv);
                // Values are read back from the Anys registered above, so buffer2 holds the
                // parameter named "buffer", buffer3 "buffer1" and buffer4 "buffer2".
                final String str = _any.extract_string();
                final byte[] buffer2 = BinaryHelper.extract(_any2);
                final byte[] buffer3 = BinaryHelper.extract(_any3);
                final byte[] buffer4 = BinaryHelper.extract(_any4);
                try {
                    this.prepareLogon(str, buffer2, buffer3, buffer4);
                } catch (final BrokerException $ex5) {
                    _any2 = this._orb().create_any();
                    BrokerExceptionHelper.insert(_any2, $ex5);
                    r.except(_any2);
                    return;
                }
                // _any2 is reused for the void result once its argument value has already been
                // extracted.
                _any2 = this._orb().create_any();
                _any2.type(this._orb().get_primitive_tc(TCKind.tk_void));
                r.result(_any2);
                break;
            }
            default: {
                // Reached only if _methods holds an index with no matching case, so the table and
                // the switch must be kept in step.
                throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable $ex) throws T {
        throw (T) $ex;
    }
}
