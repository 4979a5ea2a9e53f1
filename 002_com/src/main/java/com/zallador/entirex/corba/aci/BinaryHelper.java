/*
 * Marshals the IDL alias Binary, a length-prefixed octet sequence, to and from CORBA streams and
 * Any values. write emits a long count and then the bytes, and read consumes the count and
 * allocates that many bytes, so both ends depend on that layout. type builds the alias TypeCode
 * once under a lock and caches it; insert tags the Any with it before loading the written stream
 * back in.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;

public class BinaryHelper {
    private BinaryHelper() {}

    public static byte[] extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        return read(in);
    }

    public static String id() {
        return "IDL:com/zallador/entirex/corba/aci/Binary:1.0";
    }

    public static void insert(org.omg.CORBA.Any any, byte[] s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out,s);
        any.read_value(out.create_input_stream(),type());
    }

    public static byte[] read(org.omg.CORBA.portable.InputStream _in) {
        byte __result[];
        // The count is used as read, so a negative value makes the array allocation throw.
        int __length2 = _in.read_long();
        __result = new byte[__length2];
        _in.read_octet_array(__result,0,__length2);
        return __result;
    }

    static private org.omg.CORBA.TypeCode _tc;
    synchronized static public org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            // A sequence bound of 0 means unbounded in CORBA.
            _tc = ORB.init().create_alias_tc(
            id(),
            "Binary", 
            ORB.init().create_sequence_tc( 0, ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)
            ));
        }
        return _tc;
    }
    public static void write(org.omg.CORBA.portable.OutputStream _out, byte __value[]) {
        int __length2 = __value.length;
        _out.write_long(__length2);
        _out.write_octet_array(__value,0,__length2);
    }
}
