/*
 * Reports connection state for brokers, services and listeners, all read from one statistics
 * document that the adapter Admin service "getConnectionStatistics" returns. Each public service
 * first calls retrieveConnectionData with its optional refreshData input, which refetches only
 * when nothing is cached or the cache is older than the given milliseconds. It then reads one list
 * ("brokers", "services" or "listeners") from the shared cursor under the class lock. The list
 * services return names or reduced records, while brokerInfo and serviceInfo pick one entry by
 * case-insensitive name and return its error flag and status text.
 */
package pub.wmentirex;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public final class connectioninfo
{
  // ---( internal utility methods )---

  final static connectioninfo _instance = new connectioninfo();

  static connectioninfo _newInstance() { return new connectioninfo(); }

  static connectioninfo _cast(Object o) { return (connectioninfo)o; }

  // ---( server methods )---




  public static void brokerList (IData pipeline)
      throws ServiceException
  {
      // --- <<IS-START(brokerList)>> ---
      // [i] field:0:required refreshData
      // [o] field:1:required brokerIDs
      try {
          // pipeline
          IDataCursor pipelineCursor = pipeline.getCursor();
          	
          // get inputs
          String refreshData = IDataUtil.getString( pipelineCursor, "refreshData" );
          pipelineCursor.destroy();
          
          
          // Must run before the read below so that connectionData is set; a fetch failure arrives
          // here as a ServiceException, which the catch below does not handle.
          retrieveConnectionData(refreshData);
          
          IData[] brokers;
          synchronized (connectioninfo.class) {
              // The "brokers" value is cast to IData[], so a value of any other type fails with
              // ClassCastException.
              brokers = (IData[]) IDataUtil.get( connectionData, "brokers" );
          }
          String[] brokerIDs;
          // A statistics document without "brokers" gives an empty array rather than null, so
          // brokerIDs is still written.
          if (brokers == null)
              brokerIDs = new String[0];
          else {
              brokerIDs = new String[brokers.length];
              // Output keeps the order of the statistics list, and each entry's cursor is
              // destroyed once its brokerID is read.
              for (int i=0; i<brokers.length; i++) {
                  IDataCursor brokerCursor = brokers[i].getCursor();
                  brokerIDs[i] = IDataUtil.getString(brokerCursor, "brokerID");
                  brokerCursor.destroy();
              }
          }
          
          IDataCursor output = pipeline.getCursor();
          IDataUtil.put(output, "brokerIDs", brokerIDs);
          output.destroy();
      }
      catch (connectioninfoInitException e) {
          // ignored
      }
      	
      // --- <<IS-END>> ---

  }



  /**
   * Returns the "name" of each entry in "services" under the output key "connections"; unlike
   * brokerList it has no connectioninfoInitException handler.
   */
  public static void serviceList (IData pipeline)
      throws ServiceException
  {
      // --- <<IS-START(serviceList)>> ---
      // [i] field:0:required refreshData
      // [o] field:1:required connections
      // pipeline
      IDataCursor pipelineCursor = pipeline.getCursor();
      	
      // get inputs
      String refreshData = IDataUtil.getString( pipelineCursor, "refreshData" );
      pipelineCursor.destroy();
      
      retrieveConnectionData(refreshData);
          
      // Reads from the shared connectionData cursor under the lock that retrieveConnectionData
      // holds, so a concurrent refresh can replace it between these steps but not during the read.
      IData[] services;
      synchronized (connectioninfo.class) {
          services = (IData[]) IDataUtil.get( connectionData, "services" );
      }
      String[] serviceNames;
      if (services == null)
          serviceNames = new String[0];
      else {
          serviceNames = new String[services.length];
          for (int i=0; i<services.length; i++) {
              IDataCursor serviceCursor = services[i].getCursor();
              serviceNames[i] = IDataUtil.getString(serviceCursor, "name");
              serviceCursor.destroy();
          }
      }
      
      IDataCursor output = pipeline.getCursor();
      IDataUtil.put(output, "connections", serviceNames);
      output.destroy();
      	
      // --- <<IS-END>> ---

  }



  public static void listenerList (IData pipeline)
      throws ServiceException
  {
      // --- <<IS-START(listenerList)>> ---
      // [i] field:0:required refreshData
      // [o] recref:1:required listeners
      try {
          IDataCursor pipelineCursor = pipeline.getCursor();
          // get inputs
          String refreshData = IDataUtil.getString( pipelineCursor, "refreshData" );
          pipelineCursor.destroy();
          retrieveConnectionData(refreshData);
          	
          IData[] connections;
          synchronized (connectioninfo.class) {
              connections = (IData[]) IDataUtil.get( connectionData, "listeners" );
          }
          IData[] listeners;
          if (connections == null)
              listeners = new IData[0];
          else {
              // Builds new records instead of returning the statistics entries, so only the five
              // copied keys reach the caller, and adding or removing keys in the output cannot
              // alter the cached entries.
              listeners = new IData[connections.length];
              for (int i=0; i<listeners.length; i++) {
                  IDataCursor connectionCursor = connections[i].getCursor();
                  listeners[i] = IDataFactory.create(); 
                  IDataCursor listenerCursor = listeners[i].getCursor();
                  // insertAfter appends in call order, so each record lists name, brokerID,
                  // serverAddress, listenerStatus and listenerText in that order.
                  listenerCursor.insertAfter("name", IDataUtil.get(connectionCursor, "name"));
                  listenerCursor.insertAfter("brokerID", IDataUtil.get(connectionCursor, "brokerID"));
                  listenerCursor.insertAfter("serverAddress", IDataUtil.get(connectionCursor, "serverAddress"));
                  listenerCursor.insertAfter("listenerStatus", IDataUtil.get(connectionCursor, "listenerStatus"));
                  listenerCursor.insertAfter("listenerText", IDataUtil.get(connectionCursor, "listenerText"));
                  listenerCursor.destroy();
                  connectionCursor.destroy();
              }
          }
          	
          IDataCursor output = pipeline.getCursor();
          IDataUtil.put(output, "listeners", listeners);
          output.destroy();
      }
      catch (connectioninfoInitException e) {
          // ignored
      }
      	
      // --- <<IS-END>> ---

  }



  public static void brokerInfo (IData pipeline)
      throws ServiceException
  {
      // --- <<IS-START(brokerInfo)>> ---
      // [i] field:0:required brokerID
      // [i] field:0:required refreshData
      // [o] field:0:required errorFlag
      // [o] field:0:required message
      // pipeline
      IDataCursor pipelineCursor = pipeline.getCursor();
      	
      // get inputs
      String broker = IDataUtil.getString( pipelineCursor, "brokerID" );
      String refreshData = IDataUtil.getString( pipelineCursor, "refreshData" );
      pipelineCursor.destroy();
      // brokerID is required; it is trimmed before matching, so " b1 " matches an entry "B1"
      // through equalsIgnoreCase.
      if (broker == null)
          throw new ServiceException("No brokerID specified");
      broker = broker.trim();
      
      retrieveConnectionData(refreshData);
          
      IDataCursor connectionCursor = null;
      IData[] brokers;
      synchronized (connectioninfo.class) {
          brokers = (IData[]) IDataUtil.get( connectionData, "brokers" );
      }
      // Scans in list order and stops at the first match with its cursor still open; each
      // non-matching cursor is destroyed and reset to null, so a null cursor after the loop means
      // no match, also when "brokers" is missing or empty.
      if (brokers != null)
          for (int i=0; i<brokers.length; i++) {
              connectionCursor = brokers[i].getCursor();
              if (IDataUtil.getString(connectionCursor, "brokerID").equalsIgnoreCase(broker))
                   break;
              connectionCursor.destroy();
              connectionCursor = null;
          }
      if (connectionCursor == null)
          throw new ServiceException("BrokerID '"+broker+"' not found in connection list");
      
      String errorFlag = IDataUtil.getString(connectionCursor, "isError");
      // An empty isError is reported as "false"; serviceInfo passes isError through unchanged.
      if ("".equals(errorFlag))
          errorFlag = "false";
      String message = IDataUtil.getString(connectionCursor, "brokerStatus");
      connectionCursor.destroy();
      
      IDataCursor output = pipeline.getCursor();
      IDataUtil.put(output, "errorFlag", errorFlag);
      IDataUtil.put(output, "message", message);
      output.destroy();
      	
      // --- <<IS-END>> ---

  }



  public static void serviceInfo (IData pipeline)
      throws ServiceException
  {
      // --- <<IS-START(serviceInfo)>> ---
      // [i] field:0:required connection
      // [i] field:0:required refreshData
      // [o] field:0:required errorFlag
      // [o] field:0:required message
      // pipeline
      IDataCursor pipelineCursor = pipeline.getCursor();
      	
      // get inputs
      String connection = IDataUtil.getString( pipelineCursor, "connection" );
      String refreshData = IDataUtil.getString( pipelineCursor, "refreshData" );
      pipelineCursor.destroy();
      if (connection == null)
          throw new ServiceException("No connection specified");
      connection = connection.trim();
      
      retrieveConnectionData(refreshData);
          
      IDataCursor connectionCursor = null;
      IData[] connections;
      synchronized (connectioninfo.class) {
          connections = (IData[]) IDataUtil.get( connectionData, "services" );
      }
      // Same first-match scan as brokerInfo, but keyed on the service "name", and the message is
      // taken from "serverStatus" instead of "brokerStatus".
      if (connections != null)
          for (int i=0; i<connections.length; i++) {
              connectionCursor = connections[i].getCursor();
              if (IDataUtil.getString(connectionCursor, "name").equalsIgnoreCase(connection))
                   break;
              connectionCursor.destroy();
              connectionCursor = null;
          }
      if (connectionCursor == null)
          throw new ServiceException("Connection '"+connection+"' not found");
      
      String errorFlag = IDataUtil.getString(connectionCursor, "isError");
      String message = IDataUtil.getString(connectionCursor, "serverStatus");
      connectionCursor.destroy();
      
      IDataCursor output = pipeline.getCursor();
      IDataUtil.put(output, "errorFlag", errorFlag);
      IDataUtil.put(output, "message", message);
      output.destroy();
      	
      // --- <<IS-END>> ---

  }

  // --- <<IS-START-SHARED>> ---
  
  private static IDataCursor connectionData = null;
  /**
   * Epoch milliseconds of the last successful fetch; it changes only after a fetch succeeds, so a
   * failed fetch leaves the data stale and the next call tries again.
   */
  private static long        connectionTime = 0;
  
  // The refreshData parameter tells after how many milliseconds the connection data should be refreshed.
  // If the parameter is not a numeric value, the default value of 10000 milliseconds is taken.
  private static synchronized void retrieveConnectionData( String refreshData ) throws ServiceException {
      long updateTime = 10000;
      if (refreshData != null)
          try {
              // The value is trimmed first, so " 5000 " gives 5000, while "5s" fails to parse and
              // the default stays.
              updateTime = Long.parseLong(refreshData.trim());
          }
          catch (Exception e) { /* ignore, use default value */ }
      
      // Example with 5000: a fetch at 100000 ms is reused until the clock passes 105000. With 0,
      // any elapsed millisecond triggers a refetch, and a negative value refetches on practically
      // every call. A cursor on the returned document, not the document itself, is cached.
      if (connectionData == null || System.currentTimeMillis()>connectionTime+updateTime)
          try {
              // get the connection data
              connectionData = Service.doInvoke(
                      "com.zallador.entirex.wmadapter.Admin", 
                      "getConnectionStatistics", 
                      IDataFactory.create( )).getCursor( );
              // The timestamp is taken after the call returns, so the refresh window counts from
              // the end of the fetch.
              connectionTime = System.currentTimeMillis();
          }
          catch (Exception e) {
              // Any failure is wrapped in ServiceException before connectionData or connectionTime
              // are assigned, so both keep their earlier values.
              throw new ServiceException(e);
          }
  }
  
  // --- <<IS-END-SHARED>> ---
}
