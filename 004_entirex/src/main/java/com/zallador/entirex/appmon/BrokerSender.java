/*
 * Delivers measurement strings to data collectors through one background daemon thread. The first
 * sendData starts the thread, and later calls queue data only while the thread runs. The thread
 * takes each entry, asks the shared DataCollectorCache for a BrokerService matching the collector
 * ID inside the string, and sends it. When interrupted, it sends what is left in the queue,
 * stopping at the first failure, and then disconnects every cached broker. The static flags
 * threadStarted and threadRunning are shared between callers and the thread.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.ThreadRunner;
import com.zallador.entirex.directrpc.DirectRPC;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BrokerSender
{
    private static final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    /**
     * Set once a start has been attempted, even if it failed, so a failed start is never retried.
     * Data sent while threadRunning is false is dropped.
     */
    private static boolean threadStarted = false;
    private static boolean threadRunning = false;
    private static final DataCollectorCache dcc = new DataCollectorCache();

    public static void setDirectRPC(final DirectRPC directRPC)
    {
        dcc.setDirectRPC(directRPC);
    }

    public static void sendData(String data)
    {
        // This check is not synchronized; startThread checks again under the class lock, so only
        // one Sender is created.
        if (!threadStarted)
        {
            startThread();
        }
        if (threadRunning)
        {
            // The queue has no bound, so add does not block the caller.
            queue.add(data);
        }
    }

    private synchronized static void startThread()
    {
        if (threadStarted)
        {
            return;
        }
        Thread runner = new Sender();
        runner.setDaemon(true);
        runner.setPriority(Thread.NORM_PRIORITY);
        runner.setName("EntireX-Application-Monitoring");
        ThreadRunner threadRunner = Broker.getThreadRunner();
        try
        {
            threadRunner.startThread(runner);
            // Only a start that did not throw lets sendData queue data.
            threadRunning = true;
        }
        catch (Exception e)
        {
            Dump.log("Starting thread for Application Monitoring Data Collector failed: " + e);
            Dump.log("No data will be send to the Application Monitoring Data Collector");
        }
        threadStarted = true;
    }

    private static boolean processData(String data)
    {
        if (Dump.getLogging())
        {
            Dump.log("MSM " + data, 1);
            Analyzer.dumpTimeValuesOrdered(data, 3);
        }
        BrokerService bs = null;
        try
        {
            bs = dcc.getBroker(data);
            if (bs == null)
            {
                // Data with no collector ID is dropped but counts as success, so draining
                // continues.
                return true;
            }
            send(bs, new BrokerMessage(data), true);
            return true;
        }
        catch (Exception e)
        {
            if (bs == null)
            {
                Dump.log("Cannot send measurement data to Application Monitoring Data Collector: " + e.getMessage());
            }
            else
            {
                Dump.log("Cannot send measurement data to Application Monitoring Data Collector "
                        + bs.getBroker().getBrokerID() + ": " + e.getMessage());
            }
            // A false result stops the final draining loop at this entry.
            return false;
        }
    }

    /**
     * The recursive call passes false, so a message is tried at most twice. Every other
     * BrokerException reaches processData.
     */
    private static void send(BrokerService bs, BrokerMessage msg, boolean retry) throws BrokerException
    {
        try
        {
            bs.send(msg);
        }
        catch (BrokerException e)
        {
            // retry once on broker error 13/313
            if (retry && (e.getErrorClass() == 13 &&
                          e.getErrorCode() == 313))
            {
                send(bs, msg, false);
            }
            else
            {
                throw e;
            }
        }
    }

    public static class Sender extends Thread implements Thread.UncaughtExceptionHandler
    {
        public void run()
        {
            try
            {
                Dump.log("Starting thread for Application Monitoring Data Collector.");
                // If the handler cannot be installed, the thread is marked not running and exits
                // before taking any entry.
                setUncaughtExceptionHandler(this);
            }
            catch (RuntimeException e)
            {
                threadRunning = false;
                return;
            }
            while (true)
            {
                try
                {
                    while (!isInterrupted())
                    {
                        String data = queue.take();
                        // The result is ignored here, so a failed send is only logged and the next
                        // entry is taken.
                        processData(data);
                    }
                    Dump.log("Thread for Application Monitoring Data Collector interrupted.");
                }
                catch (InterruptedException e)
                {
                    Dump.log("Thread for Application Monitoring Data Collector interrupted.");
                }
                catch (RuntimeException e)
                {
                    Dump.log("Processing data for Application Monitoring Data Collector failed: " + e);
                    // A RuntimeException restarts the loop; only an interrupt, by flag or by
                    // InterruptedException, reaches the break.
                    continue;
                }
                break;
            }
            // Cleared before draining so that sendData stops adding entries while the remainder is
            // processed.
            threadRunning = false;
            if (!queue.isEmpty())
            {
                Dump.log("Thread for Application Monitoring Data Collector: process remaining " + queue.size() +
                        " entries.");
                ArrayList<String> remainingEntries = new ArrayList<String>();
                queue.drainTo(remainingEntries);
                for (int i = 0; i < remainingEntries.size(); i++)
                {
                    if (!processData(remainingEntries.get(i)))
                    {
                        break; // Error, do not continue
                    }
                }
            }
            // Disconnects and forgets every cached broker once no more data will be sent.
            dcc.cleanup();
            Dump.log("Thread for Application Monitoring Data Collector stopped.");
        }

        public void uncaughtException(Thread t, Throwable e)
        {
            // Runs for throwables that escape run. It marks the thread not running, so later data
            // is dropped.
            threadRunning = false;
            Dump.log("Thread for Application Monitoring Data Collector stopped abnormally");
            Dump.printStackTrace(e);
        }
    }
}
