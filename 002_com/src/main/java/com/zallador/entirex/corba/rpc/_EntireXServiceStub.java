/*
 * Client-side proxy for the EntireX service object: every interface method builds a dynamic CORBA
 * request through the delegate set in the constructor, names the operation with the same strings
 * that the server skeleton's dispatch table maps ("_get_Library", "_set_Compression", "destroy"
 * and so on), invokes it and, for getters, reads the typed return value.
 */
package com.zallador.entirex.corba.rpc;

public class _EntireXServiceStub extends org.omg.CORBA.portable.ObjectImpl implements EntireXService {
    /**
     * The delegate carries the object reference, so it must be set before any request is built,
     * since _request depends on it.
     */
    public _EntireXServiceStub(org.omg.CORBA.portable.Delegate delegate) {
	super();
	_set_delegate(delegate);
    }//_EntireXServiceStub

    // Type strings for this class and its superclases
    //
    private static final String _type_ids[] = {
	"IDL:com/zallador/entirex/corba/rpc/EntireXService:1.0"
    };

    /**
     * Returns a copy so callers cannot alter the shared static repository-id array.
     */
    public String[] _ids() {
	return (String[]) _type_ids.clone();
    }//_ids

    ////// Methods to handle CORBA special operations

    public void destroy() {
	org.omg.CORBA.Request request = _request("destroy");
	request.invoke();
    }//destroy()

    ////// Methods for IDL operations

    public String Library() {
	org.omg.CORBA.Request request = _request("_get_Library");
	// The return TypeCode must be declared before invoke so the reply's string result can be
	// decoded into the return Any.
	request.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
	request.invoke();
	// extract_string reads the Any filled by the reply; it relies on the tk_string type set above.
	return request.return_value().extract_string();
    }

    public String Broker() {
	org.omg.CORBA.Request request = _request("_get_Broker");
	request.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
	request.invoke();
	return request.return_value().extract_string();
    }

    public String Service() {
	org.omg.CORBA.Request request = _request("_get_Service");
	request.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
	request.invoke();
	return request.return_value().extract_string();
    }

    public String User() {
	org.omg.CORBA.Request request = _request("_get_User");
	request.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
	request.invoke();
	return request.return_value().extract_string();
    }

    public boolean Compression() {
	org.omg.CORBA.Request request = _request("_get_Compression");
	// Same pattern as the string getters, but the result is declared and extracted as a CORBA
	// boolean.
	request.set_return_type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
	request.invoke();
	return request.return_value().extract_boolean();
    }

    public void Compression(boolean value) {
	org.omg.CORBA.Request request = _request("_set_Compression");
	// The setter sends its value as the single in-argument and declares no return type, matching
	// the void result the skeleton writes.
	request.add_in_arg().insert_boolean(value);
	request.invoke();
    }

}//_EntireXServiceStub
