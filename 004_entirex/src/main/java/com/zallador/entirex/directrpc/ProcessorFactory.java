package com.zallador.entirex.directrpc;

import com.zallador.entirex.base.VS;
import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.logger.LoggerImplementation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * This class is used to create all Processor classes used to process all
 * Messages that flows through it.
 *
 */
public class ProcessorFactory {
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> timeoutAction;
    private DirectRPC directRPCBean;
    private Statistics statistics;
    private String jmxName;
    private Configuration config;
    private VS vStatistics;

    ProcessorFactory(final Configuration config) {
        jmxName = config.getJmxName();
        this.config = config;
    }

    /**
     * Creates the processor
     * @return the processor
     */
    Processor createProcessor(final State state, final TransportSession transportSession) {
        // vStatistics is null until the five-argument createDirectRPC has run, so processors
        // created earlier receive null.
        return new Processor(state, transportSession, vStatistics);
    }

    /**
     * Starts the time out manager thread and the queue manager thread
     * @param state processing state
     */
    void startThreads(final State state) {
        Logger logger = state.getLogger();
        Configuration config = state.getConfig();
        // A single thread runs the timeout sweeps, so two sweeps never overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // The first sweep runs one delta after start and then every delta seconds; with a delta of
        // 5 the sweeps run at 5, 10, 15 seconds.
        timeoutAction = scheduler.scheduleAtFixedRate(state.getTimeoutManager(),
                                                      config.getTimeoutManagerDeltaSeconds(),
                                                      config.getTimeoutManagerDeltaSeconds(), TimeUnit.SECONDS);

        logger.logInfo("TimeoutManager starting");

        QueueManager qm = state.getQueueManager();
        // getThread creates the thread lazily; QueueManager.run sets it back to null when it ends,
        // so a later call builds a new thread rather than restarting a finished one.
        qm.getThread().start();
    }
    /**
    * Shutdown the timeout manager running thread
     * @param state processing state
    */
    void stopTimeoutMananager(final State state) {
        Logger logger = state.getLogger();
        // shutdownNow cancels the repeating timeout task and interrupts a run in progress; the
        // returned list holds tasks that never started.
        List<Runnable> t = scheduler.shutdownNow();
        logger.logInfo("Shutting down TimeoutManager: " + t.size() + " tasks remaining");

        // The scheduler is already shut down here, so cancel(false) only reports whether the
        // periodic future was still pending.
        boolean b = timeoutAction.cancel(false);
        logger.logDebug("Cancel of running TimeoutManager returned: " + b);

        try {
            // Waits at most one second for a running TimeoutManager pass to finish; if it takes
            // longer, shutdown goes on without it.
            scheduler.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.logDebug(e.toString());
        }
    }
    /**
     * Shutdown the queue manager thread
     * @param state processing state
     */
    void stopQueueManager(final State state) {
        Logger logger = state.getLogger();
        QueueManager qm = state.getQueueManager();
        Util.shutdown(logger, qm.getThread(), qm);
    }
    /**
     * creates and returns a new state for this Processor factory
     * @param config used to create the state object
     * @param logger the logger used to create the state object.
     */
    State createState(final Configuration config, final LoggerImplementation logger) {
        State state = new State(config, logger);
        // The statistics bean exposed through JMX is the one from the most recently created state.
        this.statistics = state.getStatistics();
        return state;
    }
   /**
    * returns an array of statistics and peformance MXBeans
    * @return an array objects which provide Statistics and performance data
    */
    Object[] getJMXBeans() {
        // The order and length must match getJMXBeansObjectNames, because the two arrays are
        // paired by index during registration.
        Object[] result;
        // With no DirectRPC created, nothing is registered, not even statistics.
        if (directRPCBean == null) {
            result = new Object[0];
        } else if (config.isStatisticsOnly()) {
            result = new Object[] {statistics };
        } else {
            result = new Object[] {directRPCBean,  statistics };
        }
        return result;
    }

    /**
    * returns an array of MBean ObjectNames for use in the jmx registration process
    * @return an array of MBean ObjectNames for use in the jmx registration process
    * @throws javax.management.MalformedObjectNameException
    *              for things like invalid jmx names
    */
    ObjectName[] getJMXBeansObjectNames() throws MalformedObjectNameException, NullPointerException {
        // Same three cases and order as getJMXBeans: one name per bean, at the same index.
        ObjectName[] result;
        if (directRPCBean == null) {
            result = new ObjectName[0];
        } else if (config.isStatisticsOnly()) {
            result = new ObjectName[]{
                new ObjectName(jmxName + ":type=StatisticsMBean"),
            };
        } else {
            result = new ObjectName[]{
                new ObjectName(jmxName + ":type=DirectRPCMBean"),
                new ObjectName(jmxName + ":type=StatisticsMBean"),
            };
        }
        return result;
    }

    /**
     * Creates the DirectRPC object and keeps the given VS for the processors created later.
     *
     * @param config
     *                config object for DirectRPC
     * @param traceDirectory
     *                trace directory passed to DirectRPC
     * @param prefix
     *                prefix passed to DirectRPC
     * @param appmondcProperties
     *                appmondc properties passed to DirectRPC
     * @param vStatistics
     *                VS used by the created processors
     * @return newly created DirectRPC
     */
    public DirectRPC createDirectRPC(final Configuration config,  final String traceDirectory, final String prefix,
                                     final Map <String, String> appmondcProperties, final VS vStatistics) {
        directRPCBean = new DirectRPC(config, traceDirectory, prefix, appmondcProperties);
        // Only this overload sets vStatistics; the logger overload leaves any earlier value as it
        // was.
        this.vStatistics = vStatistics;
        return directRPCBean;
    }

    /**
     * Creates the DirectRPC object.
     *
     * @param config
     *                config object for DirectRPC
     * @param logger
     *                LoggerImplementation object to use
     * @return newly created DirectRPC
     */
    public DirectRPC createDirectRPC(final Configuration config,  final LoggerImplementation logger) {
        directRPCBean = new DirectRPC(config, logger, null);
        return directRPCBean;
    }
}
