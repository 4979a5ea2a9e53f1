/*
 * Keeps a static registry of adapter connections keyed by node name and builds a status report on
 * brokers, service connections and listeners. Each constructor adds its instance to the registry,
 * and remove() takes it out and destroys its ping connection. getConnectionStatistics first clears
 * the per-run caches with startPing. It then calls ping on every monitor, so each broker host and
 * each host-plus-server pair is pinged once per run. Finally it writes three IData arrays into the
 * pipeline. Listener state is read from the Integration Server dependency service and from
 * CreateConnection.getListenerState.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.resource.ResourceException;

class ConnectionMonitor implements EntireXAdapterConstants
{
  /**
   * A sorted map, so every report array lists connections in node-name order; written only by the
   * constructors and by remove().
   */
  private static final SortedMap<String, ConnectionMonitor> connectionMonitors; // key = NodeName
  /**
   * Per-run broker status cache: startPing empties it, ping fills it, and its entries become the
   * "brokers" output array in host order.
   */
  private static final SortedMap<String, String> brokers;                       // key = host
  /**
   * The key is host and server address joined with no separator, e.g. "H" and "S" give "HS";
   * direct connections have host "", so their key is the server address alone.
   */
  private static final HashMap<String, String> serversStatus;                   // key = host + server address

  private String name;
  /**
   * Null for bridge, direct and direct-listener monitors, so those never ping a broker.
   */
  private ConnectionUsesBroker connBrokerPing;
  /**
   * Null for both listener kinds, so those never ping a server and keep whatever serverStatus the
   * cache lookup returned.
   */
  private EntireXAbstractServiceConnection connServerPing;
  private String host;
  private String serverAddress;
  private String brokerStatus;
  private String serverStatus;
  /**
   * Chooses whether the monitor is counted and reported under "listeners" or "services".
   */
  private boolean isListener;
  private String type;
  private String encoding;

  static
  {
    connectionMonitors = new TreeMap<String, ConnectionMonitor>();
    brokers = new TreeMap<String, String>();
    serversStatus = new HashMap<String, String>();
  }

  /**
   * Sets brokerStatus, serverStatus and encoding for this monitor, using the static caches. It
   * relies on startPing having cleared them at the start of the same run.
   */
  private void ping()
  {
    if (connBrokerPing != null)
    {
      // Ping each broker only once per statistics run
      brokerStatus = brokers.get(host);
      // Cache miss: ping the broker. Failures become status strings that begin with the error tag,
      // so isError later reports "true" for them.
      if (brokerStatus == null)
      {
        try
        {
          brokerStatus = connBrokerPing.pingBroker();
        }
        catch (BrokerException e)
        {
          brokerStatus = status(e);
        }
        catch (RuntimeException e)
        {
          Dump.printStackTrace(e);
          brokerStatus = status(e);
        }
        // Error results are cached as well, so other monitors on the same host reuse them without
        // pinging the broker again.
        brokers.put(host, brokerStatus);
      }
    } else
    {
      // An empty broker status makes isError return "", not "true", so the server ping below still
      // runs.
      brokerStatus = "";
    }
    
    // Ping each server only once per statistics run; skip it if its broker is not reachable
    String index = host + serverAddress;
    serverStatus = serversStatus.get(index);
    encoding = "?"; // unknown unless a server connection provides it
    
    // The encoding is read before the cache check, so a monitor whose server status comes from the
    // cache still reports its own encoding.
    if (connServerPing != null)
    	encoding = connServerPing.getEncoding();
    
    // On a cache hit the server is not pinged again; the status recorded by an earlier monitor
    // with the same key is used.
    if (serverStatus == null)
    {
      if (connServerPing != null)
      {
        // If the broker could not be reached, the server is not pinged; instead the status is
        // built from the error tag, the connect-error text and the host.
        if (isError(brokerStatus).equals("true"))
          serverStatus = EntireXAdapter.getString("STR_CM_ERROR_TAG")+EntireXAdapter.getString("STR_CM_CONNECT_ERR")+host;
        else 
          try
          {
            serverStatus = connServerPing.pingServer();
            encoding = connServerPing.getEncoding(); // refresh encoding after the ping
          }
          catch (BrokerException e)
          {
            serverStatus = status(e);
          }
          catch (MetaDataException e)
          {
            Dump.printStackTrace(e);
            serverStatus = status(e);
          }
          catch (RuntimeException e)
          {
            Dump.printStackTrace(e);
            serverStatus = status(e);
          }
        // The cache is written only when a server connection exists, so listener monitors never
        // add entries to it.
        serversStatus.put(index, serverStatus);
      }
    }
  }

  /**
   * Clears both caches so the next run pings every broker and server afresh. It must run before
   * the ping loop in getConnectionStatistics.
   */
  private static void startPing()
  {
    brokers.clear();
    serversStatus.clear();
  }

  /**
   * Registers the instance under its node name, so a later monitor with the same node name
   * replaces an earlier one in the registry. isListener is derived from the type of the factory.
   */
  private ConnectionMonitor(WmManagedConnectionFactory connFactory, String host, String server, String type)
  {
    this.name = connFactory.getNodeName();
    this.isListener = connFactory instanceof EntireXListenerConnectionFactory ||
                      connFactory instanceof EntireXDirectListenerConnectionFactory;
    this.host = host;
    this.serverAddress = server;
    this.type = type;
    connectionMonitors.put(this.name, this);
  }

  /**
   * Bridge connections supply a host name and a server name, and are only ever pinged as servers.
   */
  ConnectionMonitor(EntireXBridgeConnectionFactory connFactory,
                    EntireXBridgeConnection conn,
                    String type)
  {
    this(connFactory, connFactory.getHostName(), connFactory.getServerName(), type);
    this.connServerPing = conn;
  }

  ConnectionMonitor(EntireXConnectionFactory connFactory,
                    EntireXConnection conn,
                    String type)
  {
    // An EntireXConnection serves as both the broker-ping and the server-ping connection.
    this(connFactory, connFactory.getBrokerID(), connFactory.getServerAddress(), type);
    this.connBrokerPing = conn;
    this.connServerPing = conn;
  }

  ConnectionMonitor(EntireXListenerConnectionFactory connFactory,
                    EntireXListenerConnection conn,
                    String type)
  {
    // Listener connections are only ever pinged as brokers.
    this(connFactory, connFactory.getBrokerID(), connFactory.getServerAddress(), type);
    this.connBrokerPing = conn;
  }

  ConnectionMonitor(EntireXDirectConnectionFactory connFactory,
                    EntireXDirectConnection conn,
                    String type)
  {
    // Direct connections have no broker host, so only the server is pinged; the cache key is the
    // server address alone.
    this(connFactory, "", connFactory.getServerAddress(), type);
    this.connServerPing = conn;
  }

  ConnectionMonitor(EntireXDirectListenerConnectionFactory connFactory,
                    String type)
  {
    // Gets no ping connection at all: brokerStatus becomes "" and serverStatus stays as the cache
    // lookup left it.
    this(connFactory, "", connFactory.getServerAddress(), type);
  }

  /**
   * Unregisters the monitor and then destroys one connection: the broker-ping one if present,
   * otherwise the server-ping one. When an EntireXConnection fills both fields, it is therefore
   * destroyed only once.
   */
  void remove() throws ResourceException
  {
    connectionMonitors.remove(this.name);
    if (connBrokerPing != null)
      ((WmManagedConnection)connBrokerPing).destroy();
    else
    if (connServerPing != null)
      connServerPing.destroy();
  }

  public String toString()
  { return name;
  }

  /**
   * Pings every registered monitor and then writes the "brokers", "services" and "listeners"
   * arrays into the pipeline.
   */
  static void getConnectionStatistics(IData pipeline)
  {
    // out: IData[] listeners
    //      IData[] services
    //      IData[] brokers

    IDataCursor pCursor = pipeline.getCursor();
    // The services and listeners arrays are sized from these counts, so the registry must hold the
    // same monitors through all the later loops.
    int numListener = 0;
    int numService  = 0;

    startPing();

    for (ConnectionMonitor cm : connectionMonitors.values())
    {
      if (cm.isListener)
        numListener++;
      else
        numService++;
      cm.ping();
    }
    Dump.flush();

    // Put brokers values.
    int k = 0;
    // Sized from the cache, which holds only the hosts pinged in this run; direct, bridge and
    // direct-listener monitors add no entries to it.
    IData [] brokersValues = new IData[brokers.size()];
    for (Map.Entry<String, String> mEntry : brokers.entrySet())
    {
      brokersValues[k] = IDataFactory.create();
      IDataCursor ihCursor = brokersValues[k++].getCursor();

      String brokerStatus = mEntry.getValue();
      ihCursor.insertAfter("brokerStatus", brokerStatus);
      ihCursor.insertAfter("brokerID", mEntry.getKey());
      // isError yields "true", "false" or "" as a string value for the pipeline.
      ihCursor.insertAfter("isError", isError(brokerStatus));
      ihCursor.destroy();
    }
    pCursor.insertAfter("brokers", brokersValues);

    // Put services values.
    k = 0;
    IData [] servicesValues = new IData[numService];
    for (ConnectionMonitor cm : connectionMonitors.values())
    {
      if (cm.isListener)
        continue;

      servicesValues[k] = IDataFactory.create();
      IDataCursor ihCursor = servicesValues[k++].getCursor();

      ihCursor.insertAfter("name",        cm.name);
      ihCursor.insertAfter("serverStatus",cm.serverStatus);
      ihCursor.insertAfter("host",        cm.host);
      ihCursor.insertAfter("server",      cm.serverAddress);
      ihCursor.insertAfter("type",        cm.type);
      ihCursor.insertAfter("encoding",    cm.encoding);
      String count = "";

      // retrieve the total number of connections for each service connection

      IData pipeline1 = IDataFactory.create();
      IDataCursor pCursor1 = pipeline1.getCursor();
      IDataUtil.put(pCursor1, "aliasName", cm.name);
      pCursor1.destroy();

      try {
        // Asks the adapter runtime for this alias's connection statistics and reads
        // TotalConnections as a string.
        IData out = Service.doInvoke("pub.art.connection", "getConnectionStatistics", pipeline1);
        pCursor1 = out.getCursor();
        IData stats = IDataUtil.getIData(pCursor1, "connectionStatistics");
        pCursor1.destroy();
        pCursor1 = stats.getCursor();
        count = IDataUtil.getString(pCursor1, "TotalConnections");
        pCursor1.destroy();
      }
      catch(Exception e)
      {
        // Any failure, including a missing statistics record, puts the exception text into count
        // instead.
        count = e.toString();
      }

      ihCursor.insertAfter("count", count);
      ihCursor.insertAfter("isError", isError(cm.serverStatus));
      ihCursor.destroy();
    }
    pCursor.insertAfter("services", servicesValues);

    // Put listeners values.
    k = 0;
    IData [] listenersValues = new IData[numListener];
    for (ConnectionMonitor cm : connectionMonitors.values())
    {
      if (!cm.isListener)
        continue;

      listenersValues[k] = IDataFactory.create();
      IDataCursor ihCursor = listenersValues[k++].getCursor();

      ihCursor.insertAfter("name", cm.name);

      // State of the listeners that use this connection

      ArrayList<String> stateMsg = getListenerState(cm.name);

      ihCursor.insertAfter("listenerStatus", stateMsg.get(0));
      ihCursor.insertAfter("listenerText",   stateMsg.get(1));

      ihCursor.insertAfter("brokerID",      cm.host);
      ihCursor.insertAfter("serverAddress", cm.serverAddress);
      ihCursor.insertAfter("type",          cm.type);
      ihCursor.destroy();
    }
    pCursor.insertAfter("listeners", listenersValues);

    pCursor.destroy();
  }

  // Are the listeners using this connection enabled:
  // none found -> warning, none enabled -> error, some enabled -> warning, all enabled -> okay
  private static ArrayList<String> getListenerState(String nodeName)
  {
    // Element 0 is "okay", "warning" or "error", and element 1 is the explanatory text.
    ArrayList<String> state = new ArrayList<String>(2);
    try
    {
      IData pipeline = IDataFactory.create();
      IDataCursor pCursor = pipeline.getCursor();
      IDataUtil.put(pCursor, "node", nodeName);
  
      // The service writes its result into the same pipeline, which pCursor then reads.
      Service.doInvoke(NSName.create("wm.server.ns.dependency:getDependent"), pipeline);
  
      List<String> nodeNames = new ArrayList<String>();
  
      String name;
      String type;
  
      if (pCursor.first("dependent"))
      {
        IDataCursor pCursor_1 = ((IData)pCursor.getValue()).getCursor();
        if (pCursor_1.first("referencedBy"))
        {
          IData[] dep = (IData[])pCursor_1.getValue();
          pCursor_1.destroy();
          for (int i = 0; i < dep.length; i++)
          {
            pCursor_1 = dep[i].getCursor();
            name = IDataUtil.getString(pCursor_1, "name");
            type = IDataUtil.getString(pCursor_1, "type");
            pCursor_1.destroy();
            // Only runtime listeners count. The part after the last '/' becomes the name, e.g.
            // "pkg.folder/listenerA" gives "listenerA".
            if ("AdapterRuntimeListener".equals(type))
            {
              int posSlash = name.lastIndexOf('/');
              if (posSlash > -1)
                nodeNames.add(name.substring(posSlash+1));
              else
                nodeNames.add(name);
            }
          }
        }
      }
      pCursor.destroy();
  
      if (nodeNames.isEmpty())
      {
        state.add("warning");
        state.add("no listener");
      } else
      {
        // Example: listeners L1 enabled and L2 disabled leave errorAll false and errorSome true,
        // giving "warning" with text " L1 enabled L2 disabled".
        boolean errorAll      = true;                // All 'disabled'
        boolean errorSome     = false;               // Some 'disabled'
    
        StringBuilder text = new StringBuilder();  // text to return
        String stateVal;
        for (String lName : nodeNames)
        {
          // Is this listener enabled
          stateVal = CreateConnection.getListenerState(lName);
          text.append(' ').append(lName).append(' ').append(stateVal);
          if ("enabled".equals(stateVal))
            errorAll = false;
          else
            errorSome = true;
        }
        if (errorAll)
          state.add("error");
        else if (errorSome)
          state.add("warning");
        else
          state.add("okay");
  
        state.add(text.toString());
      }
    }
    catch(Exception e)
    {
      // The listener state cannot be determined
      e.printStackTrace();
      state.add("error");
      state.add(e.toString());
    }
    return state;
  }

  // Private Methods
  //----------------
  private static String statusBE(BrokerException e)
  {
    try {
    
      // Builds the error tag, then the error class string and code string, a space, and the broker
      // message.
      return EntireXAdapter.getString("STR_CM_ERROR_TAG")+e.getErrorClassString()+e.getErrorCodeString()+" "+e.getMessage();
    
    } catch (ConnectionMonitor$NullPointerException ex) {
    
      return null;
    
    }

  }

  private static String status(Exception e)
  {
    try {
    
      // Broker exceptions go to statusBE. A NullPointerException uses toString, which gives at
      // least the class name even when it has no message.
      if (e instanceof BrokerException)
      return statusBE((BrokerException)e);
    
      if (e instanceof NullPointerException)
      return EntireXAdapter.getString("STR_CM_ERROR_TAG")+e.toString();
    
      return EntireXAdapter.getString("STR_CM_ERROR_TAG")+e.getMessage();

    } catch (ConnectionMonitor$NullPointerException ex) {
    
      return null;
    
    }

  }

  /**
   * Returns "true" for a status that starts with the error tag, "false" for any other non-empty
   * status, and "" for a null or empty one.
   */
  private static String isError(String status)
  {
    try {
    
      if (status == null) return "";
      if (status.startsWith(EntireXAdapter.getString("STR_CM_ERROR_TAG"))) return "true";
      if (status.length() > 0) return "false";
      return "";
    
    } catch (ConnectionMonitor$NullPointerException ex) {
    
      return null;
    
    }

  }


}
