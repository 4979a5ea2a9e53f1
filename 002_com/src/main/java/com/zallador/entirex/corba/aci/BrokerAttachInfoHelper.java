/*
 * Converts between generic CORBA object references and the BrokerAttachInfo interface. narrow
 * returns null for null, casts objects already implementing the interface, and otherwise asks the
 * object whether it supports id(); on yes it wraps the object's delegate in a
 * _BrokerAttachInfoStub, on no it throws BAD_PARAM. read and write move object references on
 * streams, with read narrowing what it gets, and insert and extract do the same through an Any
 * using the cached interface TypeCode built by type.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.ORB;

public class BrokerAttachInfoHelper {
    private BrokerAttachInfoHelper() {}

    public static BrokerAttachInfo narrow(org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM {
        if (obj == null) {
            return null;
        } else if (obj instanceof BrokerAttachInfo) {
            return (BrokerAttachInfo) obj;
        } else if (!obj._is_a(id())) {
            throw new org.omg.CORBA.BAD_PARAM();
        } else {
            org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            return new _BrokerAttachInfoStub(dele);
        }
    }

    public static BrokerAttachInfo extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        return read(in);
    }

    public static String id() {
        return "IDL:com/zallador/entirex/corba/aci/BrokerAttachInfo:1.0";
    }

    public static void insert(org.omg.CORBA.Any any, BrokerAttachInfo s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out,s);
        any.read_value(out.create_input_stream(),type());
    }

    public static BrokerAttachInfo read(org.omg.CORBA.portable.InputStream _in) {
        BrokerAttachInfo __result = null;
        {
            org.omg.CORBA.Object obj = _in.read_Object();
            // A null reference on the stream comes back as null through narrow.
            __result = BrokerAttachInfoHelper.narrow(obj);
        }
        return __result;
    }

    static private org.omg.CORBA.TypeCode _tc;
    synchronized static public org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            _tc = ORB.init().create_interface_tc( id(), "BrokerAttachInfo");
        }
        return _tc;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _out, BrokerAttachInfo __value) {
        _out.write_Object(__value);
    }
}
