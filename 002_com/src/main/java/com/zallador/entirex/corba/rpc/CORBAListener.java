/*
 * Server entry point: main takes defaults from Configuration, lets command-line options override
 * them, loads the RPC repository, publishes the EntireXControl object in the naming service,
 * starts the objects monitor and then blocks. The block ends when shutdown, called from
 * EntireXControlImpl.shutdown, notifies the shared lock; main then stops the monitor and exits. An
 * exception during startup is printed and stops the monitor if one was started.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * CORBAListener is a server tool to create wrappers for
 * the natural rpc servers
 */
public class CORBAListener {      

    /**
     * listen waits on this lock and shutdown notifies it, so both must synchronize on this same
     * object.
     */
    private static Object sync = new Object();   // synchronisation point

    /**
     * Static so that the exception handler in main can stop a monitor that was already started.
     */
    private static ObjectsMonitor Monitor = null;

    /**
     * Starts the listener loop.
     */
    private static void listen()
    {
        try {            
            synchronized (sync) {
                // Blocks the main thread with no timeout; an interrupt also ends the wait, and
                // main then shuts down just as after a notify.
                sync.wait();         // Wait for someone to call shutdown                
            }
        } catch (InterruptedException ie) { 
        }
    }

    /**
     *  Entry point to CORBA listener
     */
    public static void main(String[] args) 
    {
        try 
            {       
                String nameserviceContext;
                String nameserviceAlias;
                String repositoryFile             = null;
                int    ObjectsMonitoringInterval;
                int    ObjectsTimeout;

                nameserviceContext = Configuration.getNameServiceContext();                
                nameserviceAlias = Configuration.getNameServiceAlias();
                ObjectsMonitoringInterval = Configuration.getObjectsMonitorInterval();
                ObjectsTimeout = Configuration.getObjectsMonitorTimeout();

                int i = 0;
                
                // Options are read left to right and value options consume the next argument; only
                // the first non-option argument is taken as the repository file, and later ones
                // are ignored.
                while (i < args.length) 
                {
                    if (args[i].charAt(0) == '-')
                        {
                            switch (args[i].charAt(1)) 
                                {											
                                // Interval and timeout are in seconds and become milliseconds
                                // below; a missing or non-numeric value throws, and the outer
                                // catch reports it.
                                case 'i':   
                                    ObjectsMonitoringInterval 
                                        = Integer.parseInt(args[++i]);
                                    break;                                         
                                case 't':    
                                    ObjectsTimeout 
                                        = Integer.parseInt(args[++i]);
                                    break;                                      
                                case 'n':   
                                    nameserviceAlias = args[++i];
                                    break;
                                // args goes to ORB.init whole, so ORB options reach the ORB;
                                // -ORBInitialHost and -ORBInitialPort have their value skipped
                                // here so it is not taken as the repository file.
                                case 'O':
                                    // ORB Command Line args;
                                    if (args[i].equals("-ORBInitialHost") ||
                                        args[i].equals("-ORBInitialPort"))
                                        i++; // skip the argument also 
                                    else
                                        System.err.println
                                            ("unknown option '" + args[i] + "', skipping");
                                    break;
                                default: 
                                    System.err.println
                                        ("unknown option '" + args[i] + "', skipping");
                                }
                        }
                    else if (repositoryFile == null) 
                        repositoryFile = args[i]; 
                    
                    i++;
                }
                // A repository path from the command line wins, then gateway.xml.repository; with
                // neither, the usage text is shown and the process exits with status 1.
                if ((repositoryFile == null) || repositoryFile.equals(""))
                    repositoryFile = Configuration.getRepositoryName();
                
                if ((repositoryFile == null) || repositoryFile.equals("")) {
                    usage();
                    System.exit(1);
                }

                // create the ORB
                ORB orb     = ORB.init(args, null);

                System.out.println("ORB Initialized successfully");

                RPCRepository repository = 
                RPCRepository.Init(repositoryFile);        

                if (repository == null) 
                { System.err.println("Error initializing the repository");
                System.exit(1);
                };

                System.out.println("Repository initialized successfully");
                try {
                    // A SystemException here, such as the INTERNAL raised when binding in the
                    // naming service fails, ends the process with status 1.
                    EntireXControlImpl.Init(orb, repository, 
                                       nameserviceContext, nameserviceAlias,
                                       ObjectsTimeout * 1000);
                } catch (SystemException e)
                    { System.err.println("Error initializing CORBA factory");
                    System.err.println
                        ("Probably name service error (" + e.toString() +")");
                    System.exit(1);
                    }

                System.out.println
                    ("Root CORBA Object created and exported. export name : '"
                     + nameserviceContext + "." + nameserviceAlias + "'");
                
                System.out.println("Initializing objects monitor...");
                
                Monitor = ObjectsMonitor.Run(ObjectsMonitoringInterval * 1000);
                
                System.out.println("Listening to incomming calls...");
                                
                listen();

                // Reached only after listen returns, that is after shutdown or an interrupt.
                Monitor.Stop();
                Monitor = null;
                
                System.out.println("Exiting server...");

                System.exit(0);
            }
        catch (Exception e) 
            { 
                System.err.println("ERROR: " + e);
                e.printStackTrace(System.out);
                if (Monitor != null) Monitor.Stop();
            }
        
    } // main
    
    /**
     * Wakes every thread waiting in listen; EntireXControlImpl.shutdown calls it after
     * disconnecting the control object.
     */
    static public void shutdown()
    {
        synchronized (sync) { 
            sync.notifyAll();
        }    
    }

    private static void usage()
    { 
        System.err.println("Usage: CORBAListener options <xml repository>");
        System.err.println("options are");
        System.err.println("\t-n <NS export name>   : specify the EntireXControl object NameService name, default is 'zallador'");
        System.err.println("\t-i <interval>         : specify objects timeout monitoring interval in seconds, default is 1 minutes");
        System.err.println("\t-t <time out>         : specify wrapper objects timeout in seconds, default is 10 minutes");        
    }
}
