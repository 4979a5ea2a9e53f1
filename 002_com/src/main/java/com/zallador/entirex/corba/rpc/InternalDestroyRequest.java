/*
 * A ServerRequest whose operation is always "destroy", letting code drive a DynamicImplementation
 * servant's destroy handling without a client call. Arguments, results and exceptions are
 * discarded, and the context is null.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.Context;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;

class InternalDestroyRequest extends ServerRequest {
    
    /**
     * Leaves the servant's list unfilled, so it receives no argument values.
     */
    public void arguments(NVList list) {
    }

    public Context ctx() {
        return null;
    }

    public void except(Any any) {
        set_exception(any);
    }

    // sends a "destroy" request to the servant, ignoring any failure
    public static void invoke(DynamicImplementation servant) {
        InternalDestroyRequest req = new InternalDestroyRequest();
        try {
            servant.invoke(req);
        }
        catch (Exception e) {
        }
    }

    public String op_name() {
        return operation();
    }

    public String operation() {
        return "destroy";
    }

    public void params(NVList list) {
        arguments(list);
    }

    public void result(Any any) {
        set_result(any);
    }

    public void set_exception(Any any) {
    }

    public void set_result(Any any) {
    }

}
