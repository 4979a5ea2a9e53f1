package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Helper class for IDL defined type "Integer_2"
*/
public class Integer_2Helper {

    /**
     * Built lazily by the synchronized type() and then reused.
     */
    private static TypeCode _tc; 

    // private constructor
    private Integer_2Helper()
    {
    }

    /** for internal use only. */
    public static short extract(Any a)
    {
        return read(a.create_input_stream());
    }

    /** Returns the interface id as String.
     */
    public static String id()
    {
        return "IDL:com/zallador/entirex/corba/rpc/Integer_2:1.0"; 
    }

    /** for internal use only. */
    public static void insert(Any a, short s)
    {
        // The value is written to a fresh stream and read back into the Any under the Integer_2
        // alias type code.
        OutputStream out = a.create_output_stream ();
        a.type (type ());
        write(out, s);
        a.read_value(out.create_input_stream (), type());
    }

    /** for internal use only. */
    public static short read(InputStream _input)
    {
        return _input.read_short();
    }

    /** returns the internal stored type code object */
    public static synchronized TypeCode type()
    {
        if (_tc == null)
        {
            // Aliases CORBA short, which maps to a 16-bit Java short.
            _tc = ORB.init().create_alias_tc(Integer_2Helper.id(),"Integer_2",
            ORB.init().get_primitive_tc(TCKind.tk_short));
        }
        return _tc;
    }

    /** for internal use only. */
    public static void write(OutputStream _output,short s)
    {
        _output.write_short(s);
    }  

}
