package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Helper class for IDL defined type "Integer_1"
*/
public class Integer_1Helper{

    /**
     * Built lazily by the synchronized type() and then reused.
     */
    private static TypeCode _tc; 

    // private constructor
    private Integer_1Helper()
    {
    }

    /** for internal use only. */
    public static byte extract(Any a)
    {
        return read(a.create_input_stream());
    }

    /** Returns the interface id as String.
     */
    public static String id()
    {
        return "IDL:com/zallador/entirex/corba/rpc/Integer_1:1.0"; 
    }

    /** for internal use only. */
    public static void insert(Any a, byte s)
    {
        // The value is written to a fresh stream and read back into the Any, so the Any holds it
        // under the Integer_1 alias type code.
        OutputStream out = a.create_output_stream ();
        a.type (type ());
        write(out, s);
        a.read_value(out.create_input_stream (), type());
    }

    /** for internal use only. */
    public static byte read(InputStream _input)
    {
        return _input.read_octet();
    }

    /** returns the internal stored type code object */
    public static synchronized TypeCode type()
    {
        if (_tc == null)
        {
            // Aliases the CORBA octet type, so values travel as single unsigned bytes.
            _tc = ORB.init().create_alias_tc(Integer_1Helper.id(),"Integer_1",
            ORB.init().get_primitive_tc(TCKind.tk_octet));
        }
        return _tc;
    }

    /** for internal use only. */
    public static void write(OutputStream _output,byte s)
    {
        _output.write_octet(s);
    }  

}
