/*
 * A background thread started by Run that waits interval milliseconds, then calls
 * GenericServiceServant.checkExpired, and repeats. Stop interrupts the wait and ends the loop.
 */
package com.zallador.entirex.corba.rpc;

/** 
 * ObjectsMonitor
 * This class is used to delete expired objects
 */
public class ObjectsMonitor extends Thread
{
    private int interval;

    private ObjectsMonitor(int interval)
    {
        super();
        this.interval = interval;
    }

    public static ObjectsMonitor Run(int interval)
    {
        ObjectsMonitor monitorThread = new ObjectsMonitor(interval);
        monitorThread.start();
        return monitorThread;
    }

    public synchronized void Stop()
    {
        interrupt();
    }

    public void run()
    {
        for(;;)
        {
            synchronized (this)
            {
                try
                {
                    // An interval of 0 waits without timeout. checkExpired runs while this thread
                    // still holds its own monitor.
                    wait(interval);
                }
                catch (InterruptedException e)
                {
                    return;
                }

                GenericServiceServant.checkExpired();
            }
        }
    }
}
