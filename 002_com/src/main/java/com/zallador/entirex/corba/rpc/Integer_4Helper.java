package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Helper class for IDL defined type "Integer_4"
*/
public class Integer_4Helper {

    /**
     * Built lazily by the synchronized type() and then reused.
     */
    private static TypeCode _tc; 

    // private constructor
    private Integer_4Helper()
    {
    }

    /** for internal use only. */
    public static int extract(Any a)
    {
        return read(a.create_input_stream());
    }

    /** Returns the interface id as String.
     */
    public static String id()
    {
        return "IDL:com/zallador/entirex/corba/rpc/Integer_4:1.0"; 
    }

    /** for internal use only. */
    public static void insert(Any a, int s)
    {
        // The value is written to a fresh stream and read back into the Any under the Integer_4
        // alias type code.
        OutputStream out = a.create_output_stream ();
        a.type (type ());
        write(out, s);
        a.read_value(out.create_input_stream (), type());
    }

    /** for internal use only. */
    public static int read(InputStream _input)
    {
        return _input.read_long();
    }

    /** returns the internal stored type code object */
    public static synchronized TypeCode type()
    {
        if (_tc == null)
        {
            // Aliases CORBA long, which is 32 bits and maps to a Java int.
            _tc = ORB.init().create_alias_tc(Integer_4Helper.id(),"Integer_4",
            ORB.init().get_primitive_tc(TCKind.tk_long));
        }
        return _tc;
    }

    /** for internal use only. */
    public static void write(OutputStream _output,int s)
    {
        _output.write_long(s);
    }  

}
