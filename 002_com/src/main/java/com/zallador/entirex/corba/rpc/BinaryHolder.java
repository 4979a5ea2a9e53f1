/*
 * Streamable holder carrying a Binary byte array for out and inout parameters, with marshalling
 * done by BinaryHelper.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder for the Binary buffer value Type
 */
public final class BinaryHolder implements Streamable {
    /**
     * Null after the no-argument constructor; set it before _write, which reads its length.
     */
    public byte[] value;
    
    public BinaryHolder() 
    { 
        this(null); 
    }
    
    public BinaryHolder(byte[] initial) 
    { 
        this.value = initial; 
    }
    
    public void _read(InputStream i)  
    { 
        value = BinaryHelper.read(i); 
    }
    
    public TypeCode _type() 
    { 
        return BinaryHelper.type(); 
    }
    
    public void _write(OutputStream o) 
    { BinaryHelper.write(o, value); 
    } 
}
