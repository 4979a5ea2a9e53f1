/*
 * Servant behind the EntireXControl interface: Init creates it, connects it to the ORB and binds
 * it in the naming service, and clients then call create to get a GenericServiceServant for a
 * library found in the RPC repository. shutdown disconnects the servant and wakes CORBAListener so
 * the process exits.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * EntireXControl implementation.
 */
public class EntireXControlImpl extends _EntireXControlImplBase 
{   
    /**
     * Constructor. It connects this implementation to the orb.
     * 
     */ 
    private EntireXControlImpl(ORB orb, RPCRepository rep, int time_to_live) 
    {
        this.rep = rep;
        this.orb = orb;

        this.time_to_live = time_to_live;

        // Connecting in the constructor makes the object reachable before NSExport publishes it.
        orb.connect(this);        
    }

    public static EntireXControl Init(ORB orb, RPCRepository rep, 
                                      String nameserviceContect, 
                                      String nameserviceAlias,
                                      int    time_to_live)
    {
        EntireXControlImpl res = new EntireXControlImpl(orb, rep, time_to_live);                
        
        res.NSExport(orb, nameserviceContect,
                     nameserviceAlias);
        
        return res;
    }

    /**
     * Exports this object to the NameService.
     * 
     */

    private void NSExport(ORB orb, 
                          String nameserviceContext,
                          String nameserviceAlias)
    {     
        Object rootRef = null;
        CosNamingHelper util;

        try {
            util = new CosNamingHelper(orb);
        } catch (InvalidName in)
            {
                // Naming failures become the CORBA INTERNAL system exception, which
                // CORBAListener.main catches and exits on.
                throw new INTERNAL
                    ("Bad naming service name (resolve_initial_references)", 0, CompletionStatus.COMPLETED_NO);
            }

        // bindObject splits the context on dots into nested contexts, creating missing ones, and
        // rebinds the alias there; an empty context or a naming error returns false.
        if (!util.bindObject(nameserviceContext,
                             nameserviceAlias,
                             this))
            {                
                throw new INTERNAL
                    ("Error accessing the naming service", 0, CompletionStatus.COMPLETED_NO);

            }
    }
    
    /**
     * the create method, that's the wrapper builder
     * 
     */     
    public EntireXService create(String library, String id, 
                          String password, String broker_id, 
                          String server_class)
        throws EntireXException
    {       
        AST_Library ast_library = rep.find(library);
        
        if (ast_library == null) {
            System.err.println("Unable to find library "+ library + " in repository");
            throw new com.zallador.entirex.corba.rpc.EntireXException(13, 600,
                                                                        "Cannot find library: "+library);
            
        }
        
        // Each call builds a new servant from the given id, password, broker and server class,
        // with the time-to-live in milliseconds.
        return new GenericServiceServant(orb, ast_library, id, password, broker_id, server_class, this.time_to_live);
        
    }

    public void shutdown()
    {
        this.orb.disconnect(this);
        CORBAListener.shutdown();
    }
    
    private ORB           orb;
    private RPCRepository rep;
    private int           time_to_live;
}
