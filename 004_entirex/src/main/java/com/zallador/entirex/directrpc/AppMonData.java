package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

/**
 * Application monitoring data support
 */
final class AppMonData {
    
   private static final String BROKER_STAGES = "EXXBRKAPPMSTAGES";
    
   private static final String BROKER_STAGE_TO_SERVER = BROKER_STAGES + "=SERVEROUT";
   
   private static final String BROKER_STAGE_TO_CLIENT = BROKER_STAGES + "=CLIENTOUT";
   
   /** time when entry in broker */
   private long brokerTimeEntry;
   
   /** time when message sent to server */
   private long brokerTimeSendToServer;
   
   /** time when message received from server*/
   private long brokerTimeReceiveFromServer;
   
   /** time when wait on server started */
   private long waitOnServerTimeEntry;
   
   /** time when wait on server completed */
   private long waitOnServerTimeCompleted;
   
   /** time when message send to client*/
   private long brokerTimeExit;

   /** string which is appended to the message to the client*/
   private String appMonString;
   
   /** flag if added to server request*/
   private boolean isServerEntry;
   
   /** client application name, maybe empty */
   private String clientAppName;
   
   /** host name of client application, maybe empty */
   private String clientHostName;
   
   /** user id of client application, maybe empty */
   private String clientUserid;

   /** broker service group/class/server for performance monitoring */
   private String serviceName;

   /** AppMon collector id, maybe empty */
   private String collectorID;

   /** logger object */
   private Logger logger;
   
   /**
    * Constructor
    * @param state state object
    * @param appMonString appMon string maybe empty
    * @param clientAppName client application name, maybe empty
    * @param clientHostName client host name  if length>0 insert this value into the data
    * @param clientUserid client userid if length>0 insert this value into the data
    * @param serviceName service name
    * @param timeEnter System.nanoTime() when message received
    */
   public AppMonData(State state, String appMonString, String clientAppName, String clientHostName, String clientUserid, String serviceName, long timeEnter) {
      isServerEntry = false;
      logger = state.getLogger();
      // Only one leading comma is stripped. This keeps addString from producing an empty entry
      // such as "a,,b".
      if (appMonString.length() > 0 && appMonString.charAt(0) == ',') {
          // user specified string can start with ,
          appMonString=appMonString.substring(1);
      }
      collectorID = state.getConfig().getAppmondcCollectorID();
      brokerTimeEntry = timeEnter;
      this.appMonString = appMonString;
      this.clientAppName = clientAppName;
      this.clientHostName = clientHostName;
      this.clientUserid = clientUserid;
      this.serviceName = serviceName;
      if (logger.traceEnabled()) {
         logger.log("AppMonData(): " + this.toString());
      }
   }
   
   /**
    * add two strings separated by a , 
    */
   private String addString(String s1, String s2) {
      // When either side is null or empty, the other side is returned without a separator. When
      // both are empty, s2 is returned as it is, which may be null.
      if (s1 == null || s1.length() == 0) {
         return s2;
      }
      if (s2 == null || s2.length() == 0) {
         return s1;
      }
      return s1 + ',' + s2; 
   }
   
   /**
    * Get the string for client application monitoring 
    * @return string 
    */
   public String getAppMonString() {
      if (logger.traceEnabled()) {
         logger.log("AppMonData.getAppMonString: " + this.toString());
      }
      // Inter-broker requests always get a SERVEROUT stage appended, even if the string already
      // holds a stage entry.
      if (isServerEntry) {
          return addString(appMonString, BROKER_STAGE_TO_SERVER);
      }
      // A string that came back from a server carries SERVEROUT. It is rewritten to CLIENTOUT, so
      // the client side sees one stage and never both.
      if (appMonString.contains(BROKER_STAGE_TO_SERVER)) {
         return appMonString.replace(BROKER_STAGE_TO_SERVER, BROKER_STAGE_TO_CLIENT);
      }        
      if (appMonString.contains(BROKER_STAGE_TO_CLIENT)) {
         return appMonString;
      }
      return addString(appMonString, BROKER_STAGE_TO_CLIENT);
   }
   
   /**
    * Set the time when broker request handling was finished and a reply or error message is send to the client application
    */
   public void setBrokerTimeExit() {
      // This must run before computeAllValues(), otherwise the exit time is still 0 and every
      // client duration comes out negative.
      brokerTimeExit = System.nanoTime();
   }
   
   /**
    * Get broker time when request was received 
    * @return System.nanoTime() 
    */
   public long getBrokerTimeEntry() {
      return brokerTimeEntry;
   }

   /**
    * Set the time when response is received from server
    * @param time in java.lang.System.nanoTime()
    */
   public void setBrokerTimeReceiveFromServer(long time) {
      brokerTimeReceiveFromServer = time;
   }
   
   /**
    * Set time when an inter broker request is sent to the server.
    * Write the timer directly
    */
   public void setBrokerTimeSendToServer() {
      brokerTimeSendToServer = System.nanoTime();
   }
   
   /**
    * Set time when the thread waits on server 
    * Write the timer directly
    */
   public void setWaitOnServerTimeEntry() {
      waitOnServerTimeEntry = System.nanoTime();
   }
   
   /**
    * Set time when the wait on server finishes
    * Write the timer directly
    */
   public void setWaitOnServerTimeCompleted() {
      waitOnServerTimeCompleted = System.nanoTime();
   }
   
   /**
    * Mark this appMonData object to be generated for inter broker calls
    */
   public void setServer() {
       if (logger.traceEnabled()) {
          logger.log("AppMonData.setServer: " + this.toString());
       }
       isServerEntry = true; 
   }
   
   /**
    * Test if this appMon data are send from an inter broker call
    * @return true if used for inter broker call
    */
   public boolean isServer() {
       return isServerEntry;
   }
   
   /**
    * Add the data from otherData to this
    * @param otherData data from server
    */
   public void addAppMonData(AppMonData otherData) {
      // The server's entries are appended after this object's entries. Duplicate keys are kept.
      appMonString = addString(appMonString, otherData.appMonString);
      if (logger.traceEnabled()) {
         logger.log("AppMonData.addAppMonData: " + this.toString());
      }
   }
   
   /**
    * Compute all times and build string
    */
   public void computeAllValues() {
      // All timestamps come from System.nanoTime(), so dividing by 1000 gives microseconds. For
      // example, entry 1,000,000 ns and exit 5,000,000 ns give 4000. A pair that was never set
      // stays 0 and yields 0.
      long timeToClient = (brokerTimeExit - brokerTimeEntry) / 1000;     
      long serverTime = (brokerTimeReceiveFromServer - brokerTimeSendToServer) / 1000;     
      long waitOnServer = (waitOnServerTimeCompleted - waitOnServerTimeEntry) / 1000;     
       
      // The collector entry is placed ahead of the measured values.
      if (!collectorID.isEmpty()) {
          appMonString = addString(appMonString, "EXXBRKCOLLECTORS=" + collectorID);
      }
      // Broker-only time is the total minus server time minus wait time. For example, 4000 - 1500
      // - 500 = 2000 µs. Empty client fields are left out completely, not sent as empty values.
      appMonString = addString(appMonString, 
          "EXXBRKWAITSERVRM=" + waitOnServer + ",EXXBRKTIMBROKERM=" + (timeToClient - serverTime - waitOnServer) 
          + ",EXXBRKCLIENTDURM=" + timeToClient + ",EXXBRKSERVERDURM=" + serverTime + (clientAppName.length() > 0 ? ",EXXBRKCLIAPPNAMS=" + clientAppName : "")
          + (clientHostName.length() > 0 ? ",EXXBRKCLIHOSTNAS=" + clientHostName : "")
          + (clientUserid.length() > 0 ? ",EXXBRKCLIUSERIDS=" + clientUserid : "")
          + ",EXXBRKAPPLINAMES=" + serviceName 
          + ",EXXBRKCLIENTINCT=" + brokerTimeEntry
          + ",EXXBRKCLIENTOUTT=" + brokerTimeExit
          + ",EXXBRKSERVERWAIT=" + waitOnServerTimeEntry 
          + ",EXXBRKSERVERWAOT=" + waitOnServerTimeCompleted 
          + ",EXXBRKSERVEROUTT=" + brokerTimeSendToServer 
          + ",EXXBRKSERVERINCT=" + brokerTimeReceiveFromServer 
         );
      
      if (logger.traceEnabled()) {
         logger.log("AppMonData.computeAllValues: " + this.toString());
      }
    }

   /**
    * To String
    * We skip all those fields
    */
   @Override
   public String toString() {
      return "AppMonData [appMonString=" + appMonString + ", isServerEntry=" + isServerEntry + ", hashCode="
            + hashCode() + "]";
   }

    /**
     * Test if a collector id is set.
     * @return true if it is set  
     */
    boolean hasCollectorID() {
        return !collectorID.isEmpty(); 
    }
}
