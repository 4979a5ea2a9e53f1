/*
 * Marshals BrokerException as a CORBA user exception. write emits the repository id, then error
 * class, error code and message; read consumes the same four values in that order and discards the
 * id. insert and extract route these through an Any, and type builds the exception TypeCode once
 * under a lock and caches it.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;

public class BrokerExceptionHelper {
    private BrokerExceptionHelper() {}

    public static void write(org.omg.CORBA.portable.OutputStream out,BrokerException s) {
        // User exceptions are encoded starting with their repository id, which read skips.
        out.write_string(id());
        out.write_long(s.lErrorClass);
        out.write_long(s.lErrorCode);
        out.write_string(s.sErrorMessage);
    }
    static private org.omg.CORBA.TypeCode _tc;

    public static void insert(org.omg.CORBA.Any any, BrokerException s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out,s);
        any.read_value(out.create_input_stream(),type());
    }
    synchronized static public org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            org.omg.CORBA.StructMember[] _members;
            // Member order must match the stream order used by write and read: class, code,
            // message.
            _members = new org.omg.CORBA.StructMember[3];
            _members[0] = new org.omg.CORBA.StructMember("lErrorClass",ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_long), null);
            _members[1] = new org.omg.CORBA.StructMember("lErrorCode",ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_long), null);
            _members[2] = new org.omg.CORBA.StructMember("sErrorMessage",ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string), null);
            _tc = ORB.init().create_exception_tc(BrokerExceptionHelper.id(),"BrokerException",_members);
        }
        return _tc;
    }

    public static BrokerException extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        return read(in);
    }
    public static String id() {
        return "IDL:com/zallador/entirex/corba/aci/BrokerException:1.0";
    }
    /**
     * Expects the stream positioned at the id string; if the caller has already read the id, every
     * field would be shifted by one value.
     */
    public static BrokerException read(org.omg.CORBA.portable.InputStream _in) {
        BrokerException __result = new BrokerException();
        // skip the repository id
        _in.read_string();
        __result.lErrorClass =
      _in.read_long();
        __result.lErrorCode =
      _in.read_long();
        __result.sErrorMessage =
      _in.read_string();
        return __result;
    }
}
