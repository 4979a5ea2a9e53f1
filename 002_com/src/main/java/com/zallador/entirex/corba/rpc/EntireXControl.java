package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.portable.IDLEntity;

/**
 * EntireXControl<br>
 * Interface of EntireXControl.
 * The method create is used to create Object wrappers for rpc servers
 */
public interface EntireXControl extends org.omg.CORBA.Object, IDLEntity
{                
    /**
     * Throws EntireXException when the library can't be found in the repository.
     */
    public EntireXService create(String library, String id, String password, String broker_id, String server_class)
        throws EntireXException;
}
