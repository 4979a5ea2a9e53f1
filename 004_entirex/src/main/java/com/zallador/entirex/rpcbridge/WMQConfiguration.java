/*
 * Keeps the IBM MQ bridge settings and a process-wide status view that both RPC server and
 * listener instances share. The status strings, the connection counter and the CCSID are static.
 * Synchronized static setters update the status, and they are called from MQ transport and
 * listener code. getServerEnhancedInfo reads the same fields back as a label/value table. The
 * constructor flag picks the implementation type and decides which queue rows that table shows.
 */
package com.zallador.entirex.rpcbridge;

import com.ibm.mq.MQEnvironment;

import java.util.Date;

public class WMQConfiguration extends Configuration {
    static final String                     MQB_PROPERTIES_FILE   = "entirex.wmqbridge.properties";

    /**
     * Selectors for setQueueStatus; any other value falls into the default branch and changes
     * nothing.
     */
    static final int                        INPUT_QUEUE     = 0;
    static final int                        OUTPUT_QUEUE    = 1;
    static final int                        LISTEN_QUEUE    = 2;


    /**
     * Static, so setCcsid on any instance changes the value that getCcsid returns for every
     * instance.
     */
    private static int ccsid = 0;


    private boolean isListener;

    // Status support: static status (connected, CCSID, ...)
    //                 transient status (open, ...)
    private static final String DEFAULT_QUEUE_MANAGER_STATUS  = "Not connected";
    private static String                   queueManagerStatus    = DEFAULT_QUEUE_MANAGER_STATUS;

    private static String                   inputQueueStatus      = "";
    private static String                   outputQueueStatus     = "";
    private static String                   listenQueueStatus     = "";

    /**
     * Counts connections: setQueueManagerStatus adds one and resetQueueManagerStatus takes one
     * away, so the two calls must come in pairs.
     */
    private static int                      numConnected          = 0;

    boolean isListener() {
        return isListener;
    }

    public WMQConfiguration() {
        this(false);
    }
    
    /**
     * The public no-argument constructor passes false, which gives the RPC server type.
     */
    WMQConfiguration(boolean isListener) {
        super(new WMQTransporter(), "IBM(R) MQ",
                Configuration.MessageType.MSG_TYPE_STRUCT_DATA,
                isListener ? Configuration.ImplementationType.IMPL_LISTENER
                        : Configuration.ImplementationType.IMPL_RPC_SERVER);
        this.isListener = isListener;
    }

    @Override
    public String getErrorClass()  {
        return "2010";
    }
    
    /**
     * Prefixes the text with the current Date's toString, giving "<date>: Opened successfully", so
     * the display shows when each queue status last changed.
     */
    static synchronized void setQueueStatus(int type, String newStatus) {
        switch (type) {
            case INPUT_QUEUE:
                inputQueueStatus = new Date() + ": " + newStatus;
                break;
            case OUTPUT_QUEUE:
                outputQueueStatus = new Date() + ": " + newStatus;
                break;
            case LISTEN_QUEUE:
                listenQueueStatus = new Date() + ": " + newStatus;
                break;
            default:
                break;
        }
    }

    /**
     * Only the call that takes the count from 0 to 1 writes the text, so with two connections the
     * CCSID and command level shown are those of the first.
     */
    static synchronized void setQueueManagerStatus(int ccsid, int commandLevel) {
        numConnected++;
        if (numConnected == 1)
            queueManagerStatus = "Connected, characterSet = " + MQUtil.getCharSetName(ccsid) +
                    ", command level = " + commandLevel;
    }
    
    /**
     * The default returns only when the count falls below 1; with two connections one reset leaves
     * the status as Connected.
     */
    static synchronized void resetQueueManagerStatus() {
        numConnected--;
        if (numConnected < 1)
            queueManagerStatus = DEFAULT_QUEUE_MANAGER_STATUS;
    }
    
    /**
     * Builds a new array on each call, with a "-" separator row first. For a listener the queue
     * rows show the listen queue, the output rows show "n/a" and the wait time shows "unlimited".
     * Otherwise the wait time is the property value with "ms" appended.
     */
    public String [] [] getServerEnhancedInfo() {
        int port = MQEnvironment.port;

        String[][] status = new String[][] {
                {"-", "-",},
                {"Class Version",        MQEnvironment.getVersionNotice(),},
                {"MQ Host",              MQEnvironment.hostname + ":" + port,},
                {"Channel",              MQEnvironment.channel,},
                {"Queue Manager Name",   props.getStringProperty("entirex.wmqbridge.queuemanager"),},
                {"Queue Manager Status", queueManagerStatus, },
                {isListener ? "Listen Queue Name"   : "Input Queue Name",	props.getStringProperty(isListener ? "entirex.wmqbridge.listenqueue" : "entirex.wmqbridge.inputqueue"), },
                {isListener ? "Listen Queue Status" : "Input Queue Status", isListener ? listenQueueStatus : inputQueueStatus, },
                {"Output Queue Name",    isListener ? "n/a" : props.getStringProperty("entirex.wmqbridge.outputqueue"),},
                {"Output Queue Status",  isListener ? "n/a" : outputQueueStatus,},
                {"CCSID",                MQUtil.getCharSetName(MQEnvironment.CCSID),},
                {"MQ wait time",         isListener ? "unlimited" : props.getStringProperty("entirex.wmqbridge.waittime") + "ms",},
                {"MQ user ID",           props.getStringProperty("entirex.wmqbridge.userid"),},
        };

        return status;
    }

    public int getCcsid() {
        return ccsid;
    }

    public void setCcsid(int ccsid) {
        WMQConfiguration.ccsid = ccsid;
    }
}
