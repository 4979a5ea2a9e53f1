/*
 * Marshals the Binary IDL type, an alias of an unbounded octet sequence, as a long length followed
 * by that many octets; the holder and the Any methods all go through read and write.
 */
package com.zallador.entirex.corba.rpc;

import java.io.ByteArrayOutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for the Binary buffer Type
 */
public class BinaryHelper
{
    private BinaryHelper() {};  // Prevent Instantiation

    public static byte[] extract(Any a) { return read(a.create_input_stream()); };

    public static String id() 
    { return "IDL:com/zallador/entirex/corba/rpc/Binary:1.0"; };

    public static void insert(Any a, byte[] that) 
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    };

    public static byte[] read(InputStream istream) 
    { int length = istream.read_long();
        // A negative length is rejected with MARSHAL before any buffer is allocated.
        if (length < 0)
            throw new MARSHAL("Invalid Binary length: " + length);
        // Reading in chunks of at most 8192 bytes lets the result grow with the data actually
        // received rather than allocating the announced length at once; 20000 is read as 8192,
        // 8192 and 3616 bytes, and 0 yields an empty array.
        byte chunk[] = new byte[ Math.min(length, 8192) ];
        ByteArrayOutputStream value = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            istream.read_octet_array(chunk, 0, n);
            value.write(chunk, 0, n);
            remaining -= n;
        }
        return value.toByteArray();
    };

    private static TypeCode _tc;
    /**
     * Return the "com::zallador::entirex::corba::rpc::Binary" TypeCode
     */
    synchronized public static TypeCode type() 
    {
        if (_tc == null)
            _tc = ORB.init().create_alias_tc(id(), "Binary", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.tk_octet)   ));

        return _tc;
    };
    

    public static void write(OutputStream    out, byte[] value) 
    { 
        // The value must be non-null; its length goes first, as read expects.
        out.write_long(value.length);
        out.write_octet_array(value, 0, value.length);
    };
};
