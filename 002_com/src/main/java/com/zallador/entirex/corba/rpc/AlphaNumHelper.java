/*
 * Marshals the AlphaNum IDL type, an alias of string, to and from CORBA streams and Any values;
 * insert and extract reuse read and write, and type() builds the alias TypeCode once.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Typecode extra helper for basic string type. 
 */
public class AlphaNumHelper
{
    private AlphaNumHelper() {};  // Prevent Instantiation

    public static String extract(Any a) { return read(a.create_input_stream()); };

    public static String id() 
    { return "IDL:com/zallador/entirex/corba/rpc/AlphaNum:1.0"; };

    public static void insert(Any a, java.lang.String that) 
    {
        // The value is written to a stream the Any created and then read back into the Any under
        // the alias TypeCode, so the Any carries AlphaNum rather than plain string.
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    };

    public static java.lang.String read(InputStream istream) 
    { return istream.read_string(); };

    private static TypeCode _tc;
    /**
     * Return the "com::zallador::entirex::corba::rpc::AlphaNum" TypeCode
     */
    synchronized public static TypeCode type() 
    {
        if (_tc == null)
            _tc = 
                ORB.init().create_alias_tc(id(), "AlphaNum",
                                           ORB.init().get_primitive_tc(TCKind.tk_string));

        return _tc;
    };
    
    public static void write(OutputStream    out, java.lang.String value) 
    { out.write_string(value);
    };
};
