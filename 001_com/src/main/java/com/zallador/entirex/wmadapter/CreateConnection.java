/*
 * Creates or updates the adapter listener bound to one connection alias, and for reliable RPC
 * listener connections it also creates or refreshes one listener notification and one trigger per
 * program. createRpcConnection1 builds an instance from the pipeline and calls handleListener,
 * which asks the server for the connection's dependents and collects the names of those typed
 * AdapterRuntimeListener. If none is found it creates the listener; if any are found it updates
 * them instead. On the update path, mergeListenerSettings replaces the programNames and
 * serviceNames fields with merged arrays before createListenerSettings reads them. Either path
 * returns a program-to-service map that createNotificationAndTrigger walks, and each server action
 * is a Service.doInvoke call with an IData built for that call.
 */
package com.zallador.entirex.wmadapter;

import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public final class CreateConnection
{
  /**
   * To update the specified connection which already has a listener,
   * otherwise to create a new listener for the specified service template.
   */
  private final boolean      update;

  /**
   * Namespace name of the connection: it is the node whose dependents are queried, and it is
   * passed to listener creation, listener update and the resource-domain lookup.
   */
  private final String       connectionAlias;
  /**
   * Compared only with CONNECTION_TYPE_RELIABLE_LISTENER; any other value skips notifications and
   * triggers entirely.
   */
  private final String       connectionType;

  /**
   * Built as folder:name by the constructor and used only when a new listener is created; updates
   * use the listener names found among the connection's dependents.
   */
  private final String       listenerName;
  /**
   * Package that receives the new listener, notifications and triggers.
   */
  private final String       packageName;

  /**
   * Parallel arrays pairing program i with service i. They are not final because
   * mergeListenerSettings replaces both with the merged lists, so on update the merge must run
   * before createListenerSettings serialises them.
   */
  private String[]           programNames;
  private String[]           serviceNames;

  /**
   * Common service template to all programs and services in the connection.
   */
  private final String       serviceTemplate;

  /**
   * Adapter-wide logger taken from the EntireXAdapter singleton at construction time.
   */
  private final ARTLogger    logger;

   /**
    * Pipeline keys and fixed values for the built-in services called below; BLANK is the separator
    * used to split the program and service lists stored in listener settings.
    */
   private static final String BLANK = " "                               //$NON-NLS-1$
   , CONNECTION_TYPE_RELIABLE_LISTENER = "ReliableRpcListenerConnection" //$NON-NLS-1$
   , INPUT_PARAMETER_NAMES = "inputParameterNames"                       //$NON-NLS-1$
   , KEY_CONDITION_NAME = "conditionName"                                //$NON-NLS-1$
   , KEY_CONNECTION_ALIAS = "connectionAlias"                            //$NON-NLS-1$
   , KEY_CONNECTION_TYPE = "connectionType"                              //$NON-NLS-1$
   , KEY_CREATE_LISTENER = "createAdapterListener"                       //$NON-NLS-1$
   , KEY_EVENT_NAME = "eventName"                                        //$NON-NLS-1$
   , KEY_FOLDER_NAME = "folderName"                                      //$NON-NLS-1$
   , KEY_INPUT_PARAMETER_IDLS = "inputParameterIdls"                     //$NON-NLS-1$
   , KEY_INPUT_PARAMETER_NAMES = INPUT_PARAMETER_NAMES
   , KEY_INPUT_PARAMETER_TYPES = "inputParameterTypes"                   //$NON-NLS-1$
   , KEY_JOIN_TYPE = "joinType"                                          //$NON-NLS-1$
   , KEY_LISTENER_NAME = "listenerName"                                  //$NON-NLS-1$
   , KEY_LISTENER_NODE = "listenerNode"                                  //$NON-NLS-1$
   , KEY_LISTENER_SETTINGS = "listenerSettings"                          //$NON-NLS-1$
   , KEY_LISTENER_STATE = "listenerState"                                //$NON-NLS-1$
   , KEY_LISTENER_TEMPLATE = "listenerTemplate"                          //$NON-NLS-1$
   , KEY_MESSAGE_TYPE = "messageType"                                    //$NON-NLS-1$
   , KEY_MESSAGE_TYPE_FILTER_PAIRS = "messageTypeFilterPairs"            //$NON-NLS-1$
   , KEY_NAME = "name"                                                   //$NON-NLS-1$
   , KEY_NODE = "node"                                                   //$NON-NLS-1$
   , KEY_NOTIFICATION_NAME = "notificationName"                          //$NON-NLS-1$
   , KEY_NOTIFICATION_SETTINGS = "notificationSettings"                  //$NON-NLS-1$
   , KEY_NOTIFICATION_STATE = "notificationState"                        //$NON-NLS-1$
   , KEY_NOTIFICATION_TEMPLATE = "notificationTemplate"                  //$NON-NLS-1$
   , KEY_OUTPUT_PARAMETER_IDLS = "outputParameterIdls"                   //$NON-NLS-1$
   , KEY_OUTPUT_PARAMETER_NAMES = "outputParameterNames"                 //$NON-NLS-1$
   , KEY_OUTPUT_PARAMETER_TYPES = "outputParameterTypes"                 //$NON-NLS-1$
   , KEY_PACKAGE = "package"                                             //$NON-NLS-1$
   , KEY_PACKAGE_NAME = "packageName"                                    //$NON-NLS-1$
   , KEY_PROGRAM_NAMES = "programNames"                                  //$NON-NLS-1$
   , KEY_PUBLISHABLE_RECORD_DEF = "publishableRecordDef"                 //$NON-NLS-1$
   , KEY_RESOURCE_DOMAIN_NAME = "resourceDomainName"                     //$NON-NLS-1$
   , KEY_RESOURCE_DOMAIN_VALUES = "resourceDomainValues"                 //$NON-NLS-1$
   , KEY_RETRY_BACKOFF_TIMEOUT = "retryBackoffTimeout"                   //$NON-NLS-1$
   , KEY_RETRY_LIMIT = "retryLimit"                                      //$NON-NLS-1$
   , KEY_SERVICE_NAME = "serviceName"                                    //$NON-NLS-1$
   , KEY_SERVICE_NAMES = "serviceNames"                                  //$NON-NLS-1$
   , KEY_SERVICE_TEMPLATE = "serviceTemplate"                            //$NON-NLS-1$
   , KEY_TRIGGER_CONDITIONS = "conditions"                               //$NON-NLS-1$
   , KEY_TRIGGER_NAME = "triggerName"                                    //$NON-NLS-1$
   , KEY_UPDATE = "update"                                               //$NON-NLS-1$
   , KEY_VALUES = "values"                                               //$NON-NLS-1$
   , LISTENER_TEMPLATE = "com.zallador.entirex.wmadapter.EntireXListener"
   , NOTIFICATION_TEMPLATE = "com.zallador.entirex.wmadapter.AsyncListening"
   , PUBLISH_DOCUMENT = "PublishDocument";                               //$NON-NLS-1$

   /**
    * Written into the listener settings as a decimal string next to RETRY_LIMIT.
    */
   private static final int RETRY_BACKOFF_TIMEOUT = 20;

  /**
   * Retry up to 10 times to disable/enable listener.
   */
   private static final int RETRY_LIMIT = 10;

   /**
    * Fully qualified service names passed to NSName.create. STATE_DISABLED and STATE_ENABLED are
    * compared with the results of the state-query services. TRIGGER is appended to a notification
    * path to name that notification's trigger.
    */
   private static final String SRV_CREATE_LISTENER = "wm.art.dev.listener:createListenerNode"
   , SRV_CREATE_NOTIFICATION = "wm.art.dev.notification:createListenerNotificationNode"
   , SRV_CREATE_TRIGGER = "pub.trigger:createTrigger"
   , SRV_DELETE_NODE = "wm.server.ns:deleteNode"
   , SRV_DISABLE_LISTENER = "pub.art.listener:disableListener"
   , SRV_DISABLE_NOTIFICATION = "pub.art.notification:disableListenerNotification"
   , SRV_DOMAIN_LOOKUP_VALUES = "wm.art.metadata:resourceDomainLookupValues"
   , SRV_ENABLE_LISTENER = "pub.art.listener:enableListener"
   , SRV_ENABLE_NOTIFICATION = "pub.art.notification:enableListenerNotification"
   , SRV_GET_NODE = "wm.server.ns:getNode"
   , SRV_NOTIFICATION_STATE = "pub.art.notification:queryListenerNotificationState"
   , SRV_QUERY_LISTENER_STATE = "pub.art.listener:queryListenerState"
   , SRV_UPDATE_LISTENER = "wm.art.dev.listener:updateListenerNode"
   , SRV_UPDATE_NOTIFICATION = "wm.art.dev.notification:updateListenerNotificationNode"
   , STATE_DISABLED = "disabled"                                         //$NON-NLS-1$
   , STATE_ENABLED = "enabled"                                           //$NON-NLS-1$
   , TRIGGER = "Trigger";                                                //$NON-NLS-1$

  /**
   * Extract parameter values from IDataCursor and memorize them in member fields.
   * 
   * @param pipeline
   *                       input/output parameters of the services
   */
  private CreateConnection(IData pipeline)
  {
    // The constructor only reads the pipeline; nothing is invoked until handleListener runs.
    final IDataCursor pipelineCursor = pipeline.getCursor();
    update = IDataUtil.getBoolean(pipelineCursor, KEY_UPDATE);

    connectionAlias = IDataUtil.getString(pipelineCursor, KEY_CONNECTION_ALIAS);
    connectionType = IDataUtil.getString(pipelineCursor, KEY_CONNECTION_TYPE);

    packageName = IDataUtil.getString(pipelineCursor, KEY_PACKAGE_NAME);

    // Save program names and service names for minimal impact in the outputs later on:
    serviceNames = IDataUtil.getStringArray(pipelineCursor, KEY_SERVICE_NAMES);
    programNames = IDataUtil.getStringArray(pipelineCursor, KEY_PROGRAM_NAMES);

    serviceTemplate = IDataUtil.getString(pipelineCursor, KEY_SERVICE_TEMPLATE);
    // Example: folderName "a.b" and listenerName "L1" give "a.b:L1". A missing key becomes the
    // text null in its half, because string concatenation turns a null reference into "null".
    listenerName = IDataUtil.getString(pipelineCursor, KEY_FOLDER_NAME) + ':' + IDataUtil.getString(pipelineCursor, KEY_LISTENER_NAME);

    // Fetched once per request, so every log call in this instance goes to the same logger.
    logger = EntireXAdapter.getInstance().getLogger();
  }

  /**
   * Creates the listener node from the template with the current settings, unlocks it, enables it
   * and marks it loaded in the package state. It returns the program-to-service map built from the
   * unmerged request arrays.
   */
  private Map<String, String> createListener(String name) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_LISTENER_NAME, name);
      IDataUtil.put(cursor, KEY_PACKAGE_NAME, packageName);
      IDataUtil.put(cursor, KEY_CONNECTION_ALIAS, connectionAlias);
      IDataUtil.put(cursor, KEY_LISTENER_TEMPLATE, LISTENER_TEMPLATE);
      IDataUtil.put(cursor, KEY_LISTENER_SETTINGS, createListenerSettings());
      // The cursor is only a view; the values put so far stay in idata after it is destroyed.
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_CREATE_LISTENER), idata);
       CreateAssets.unLockNode(name);
      enableListener(name);
      // Records the new node name as loaded in the package's state object, right after the
      // listener is enabled.
      PackageManager.getPackage(packageName).getState().setLoaded(name);

      // This map drives the notifications and triggers created in createNotificationAndTrigger.
      return MergeMaps.stringArrayToMap(programNames, serviceNames);
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Reads the programNames and serviceNames fields at call time. Example: programNames {"P1","P2"}
   * and serviceNames {"S1","S2"} are stored as "P1 P2" and "S1 S2", and mergeListenerSettings
   * later splits these strings on BLANK to read them back.
   */
  private IData createListenerSettings()
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_RETRY_LIMIT, Integer.toString(RETRY_LIMIT));
      IDataUtil.put(cursor, KEY_RETRY_BACKOFF_TIMEOUT, Integer.toString(RETRY_BACKOFF_TIMEOUT));
      IDataUtil.put(cursor, KEY_PROGRAM_NAMES, blankSeparatedString(programNames));
      IDataUtil.put(cursor, KEY_SERVICE_NAMES, blankSeparatedString(serviceNames));

      cursor.destroy();
      return idata;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * The caller passes a program name as serviceName; that value becomes both the lookup value for
   * the resource domain and the notification's event name.
   */
  private void createNotification(String name, String serviceName, String listenerPath) throws Exception
  {
    try
    {
      // A single lookup feeds both the notification settings and the publishable record
      // definition, so the two describe the same parameter list.
      final Map<String, String[]> resourceDomainValues = resourceDomainValues(resourceDomainLookupValues(serviceName));
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_NOTIFICATION_NAME, name);
      IDataUtil.put(cursor, KEY_PACKAGE_NAME, packageName);
      IDataUtil.put(cursor, KEY_LISTENER_NODE, listenerPath);
      IDataUtil.put(cursor, KEY_NOTIFICATION_TEMPLATE, NOTIFICATION_TEMPLATE);
      IDataUtil.put(cursor, KEY_NOTIFICATION_SETTINGS, createNotificationSettings(serviceName, resourceDomainValues));
      IDataUtil.put(cursor, KEY_PUBLISHABLE_RECORD_DEF, createPublishableRecordDef(resourceDomainValues));
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_CREATE_NOTIFICATION), idata);

       // Both the notification node and its companion publish document, named by appending
       // PUBLISH_DOCUMENT, are unlocked after creation.
       CreateAssets.unLockNode(name);

       CreateAssets.unLockNode(name + PUBLISH_DOCUMENT);
    }
    catch (final CreateConnection$Exception ex)
    {
      return;
    }
  }

  /**
   * For each program-to-service pair, this ensures that a notification named listenerPath+program
   * exists and carries current settings, then rebuilds the trigger that links that notification's
   * document to the service.
   */
  private void createNotificationAndTrigger(Map<String, String> programServicePairs, String listenerPath) throws ServiceException
  {
    // Currently, only for type ReliableRpcListenerConnection:
    if (!CONNECTION_TYPE_RELIABLE_LISTENER.equals(connectionType))
    {
      return;
    }

    // Map program name to service name:
    Iterator<Entry<String, String>> it = programServicePairs.entrySet().iterator();
    Map.Entry<String, String> pair = null;
    String programName = null;
    String serviceName = null;
    String absolutePath = null;
    String state = null;
    String triggerPath = null;

    try
    {
      while (it.hasNext())
      {
        pair = it.next();
        programName = pair.getKey();
        serviceName = pair.getValue();
        // The names are joined with no separator. Example: listenerPath "a.b:L1" and program "P1"
        // give the notification "a.b:L1P1", the trigger "a.b:L1P1Trigger" and the document
        // "a.b:L1P1PublishDocument".
        absolutePath = listenerPath + programName;

        // An existing notification is disabled before it is updated and then re-enabled only if
        // its state before the update was enabled, so a notification that was disabled stays
        // disabled. A new notification is enabled right away.
        if (nodeExists(absolutePath))
        {
          state = getNotificationState(absolutePath);
          disableNotification(absolutePath);
          updateNotification(absolutePath, programName, listenerPath);

          if (STATE_ENABLED.equals(state))
          {
            enableNotification(absolutePath);
          }
        }
        else
        {
          createNotification(absolutePath, programName, listenerPath);
          enableNotification(absolutePath);
        }

        triggerPath = absolutePath + TRIGGER;

        // An existing trigger is deleted and created again rather than updated, so its condition
        // always names the service from the current pair.
        if (nodeExists(triggerPath))
        {
          deleteTrigger(triggerPath);
        }

        createTrigger(triggerPath, serviceName);
      }
    }
    catch (final Exception ex)
    {
      throw new ServiceException(ex);
    }
  }

  /**
   * Creates a trigger in this package. A condition linking the publish document to the service is
   * attached only when the service node exists in the namespace; otherwise the trigger is created
   * without conditions.
   */
  private void createTrigger(String triggerPath, String serviceName) throws Exception
  {
    final IData idata = IDataFactory.create();
    final IDataCursor cursor = idata.getCursor();

    IDataUtil.put(cursor, KEY_TRIGGER_NAME, triggerPath);
    IDataUtil.put(cursor, KEY_PACKAGE, packageName);

    if (nodeExists(serviceName))
    {
      // Example: trigger path "a.b:L1P1Trigger" turns into message type "a.b:L1P1PublishDocument",
      // the document that createNotification or updateNotification unlocked.
      IDataUtil.put(cursor, KEY_TRIGGER_CONDITIONS, createTriggerConditions(serviceName, triggerPath.replace(TRIGGER, PUBLISH_DOCUMENT)));
    }

    cursor.destroy();

    Service.doInvoke(NSName.create(SRV_CREATE_TRIGGER), idata);

     CreateAssets.unLockNode(triggerPath);
  }

  /**
   * One call to the disable service; updateListener checks the outcome by polling
   * getListenerState.
   */
  private void disableListener(String listenerName) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_LISTENER_NAME, listenerName);
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_DISABLE_LISTENER), idata);
    }
    catch (final CreateConnection$Exception ex)
    {
      return;
    }
  }

  /**
   * One call to the enable service; the resulting state is not read back here.
   */
  private void enableListener(String listenerName) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_LISTENER_NAME, listenerName);
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_ENABLE_LISTENER), idata);
    }
    catch (final CreateConnection$Exception ex)
    {
      return;
    }
  }

  /**
   * Returns the listenerState string reported by the query service; updateListener compares it
   * with STATE_DISABLED and STATE_ENABLED.
   */
  static String getListenerState(String listenerName) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_LISTENER_NAME, listenerName);
      cursor.destroy();

      final IDataCursor resultCursor = Service.doInvoke(NSName.create(SRV_QUERY_LISTENER_STATE), idata).getCursor();
      final String state = IDataUtil.getString(resultCursor, KEY_LISTENER_STATE);
      resultCursor.destroy();

      return state;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Finds the listeners that depend on the connection, enforces that update mode needs at least
   * one and create mode needs none, and then updates each found listener or creates the configured
   * one. Notifications and triggers follow each listener.
   */
  private void handleListener() throws ServiceException
  {
    Map<String, String> result;

    try
    {
      /*
       * Retrieve list of listener names of connection:
       */
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      // Input parameters for service wm.server.ns.dependency:getDependent
      IDataUtil.put(cursor, KEY_NODE, connectionAlias);
      // The outputs are read back through the cursor on idata itself, not from the value this call
      // returns.
      Service.doInvoke(NSName.create("wm.server.ns.dependency:getDependent"), idata);

      final List<String> listenerNames = new ArrayList<String>();
      final String listenerText = "AdapterRuntimeListener";                 //$NON-NLS-1$
      String dependentName = null;
      String dependentNameType = null;

      // Output parameters from service wm.server.ns.dependency:getDependent
      if (cursor.first("dependent"))                                        //$NON-NLS-1$
      {
        // Type dependent: {name, type, referencedBy (list of {name, type})}
        final IDataCursor dependentCursor = ((IData) cursor.getValue()).getCursor();
        final String referencedBy = "referencedBy";                         //$NON-NLS-1$

        // Without a dependent or referencedBy entry, listenerNames stays empty, which means the
        // connection has no listener.
        if (dependentCursor.first(referencedBy))
        {
          // Type referencedBy: {name, type}
          final IData[] referencedByArray = (IData[]) dependentCursor.getValue();
          dependentCursor.destroy();

          for (int i = 0; i < referencedByArray.length; ++i)
          {
            final IDataCursor referencedByCursor = referencedByArray[i].getCursor();
            dependentName = IDataUtil.getString(referencedByCursor, KEY_NAME);
            dependentNameType = IDataUtil.getString(referencedByCursor, "type"); //$NON-NLS-1$
            referencedByCursor.destroy();

            // Only references of type AdapterRuntimeListener count. The part after the last '/' is
            // kept, so "x/y:L" yields "y:L", and a name without '/' is kept whole.
            if (listenerText.equals(dependentNameType))
            {
              final int index = dependentName.lastIndexOf('/');

              if (index > -1)
              {
                listenerNames.add(dependentName.substring(index + 1));
              }
              else
              {
                listenerNames.add(dependentName);
              }
            }
          }
        }
      }

      cursor.destroy();

      /*
       * Create new listener or update existing listeners:
       */
      if (update)
      {
        if (listenerNames.isEmpty())
        {
          logger.logDebugPlus(5, 804, "Cannot update connection " //$NON-NLS-1$
              + connectionAlias + " because it has no listener");                                                                     //$NON-NLS-1$
          throw new ServiceException("Cannot update connection because it has no listener");                                         //$NON-NLS-1$
        }
        else
        {
          for (final String listenerName : listenerNames)
          {
            logger.logDebugPlus(5, 804, "Update listener " //$NON-NLS-1$
                + listenerName + " (connection " + connectionAlias + ')');                                                  //$NON-NLS-1$

            result = updateListener(listenerName);
            createNotificationAndTrigger(result, listenerName);
          }
        }
      }
      else
      {
        // In create mode an existing listener is an error, so a connection gets at most one
        // listener created through this path.
        if (!listenerNames.isEmpty())
        {
          logger.logDebugPlus(5, 804, "Cannot create listener " //$NON-NLS-1$
              + listenerName + " because connection " + connectionAlias + " already has a listener");                                 //$NON-NLS-1$ //$NON-NLS-2$

          throw new ServiceException("Cannot create listener " + listenerName //$NON-NLS-1$
              + " because connection already has a listener");                //$NON-NLS-1$
        }
        else
        {
          logger.logDebugPlus(5, 804, "Create listener " + listenerName + " (connection " // $NON-NLS-2$
              + connectionAlias + ')');                                                                                               //$NON-NLS-1$

          result = createListener(listenerName);
          createNotificationAndTrigger(result, listenerName);
        }
      }
    }

    catch (final Exception ex)
    {
      throw new ServiceException(ex);
    }
  }

  /**
   * Minimal impact on program names and service names of the connection:
   * 
   * Only for service names and program names which refer to an existing service, add the resp.
   * program names and service names to the current ones.
   * 
   * @return merged pairs of program name and service name
   */
  private Map<String, String> mergeListenerSettings(String absolutePath) throws ServiceException
  {
    // Stays empty, and the fields stay unchanged, when the node returned by getNode is not a
    // ListenerNode.
    Map<String, String> programServicePairs = new TreeMap<String, String>();
    final IData listenerNode = getNode(absolutePath);

    final IDataCursor listenerNodeCursor = listenerNode.getCursor();
    final Object nodeObject = IDataUtil.get(listenerNodeCursor, KEY_NODE);
    listenerNodeCursor.destroy();

    if (nodeObject instanceof com.wm.pkg.art.ns.ListenerNode)
    {
      final IData idata = ((com.wm.pkg.art.ns.ListenerNode) nodeObject).getListenerProperties();
      final IDataCursor cursor = idata.getCursor();

      // The stored lists are the blank-separated strings written by createListenerSettings.
      final String programNameString = IDataUtil.getString(cursor, KEY_PROGRAM_NAMES);
      final String serviceNameString = IDataUtil.getString(cursor, KEY_SERVICE_NAMES);
      cursor.destroy();

      programServicePairs = MergeMaps.mergeProgramsServices(programNameString.split(BLANK), serviceNameString.split(BLANK), programNames,
          serviceNames);

      // Row 0 holds the program names and row 1 the service names; assigning them to the fields
      // makes the next createListenerSettings call store the merged lists.
      final String[][] programServiceArrays = MergeMaps.mapToStringArrays(programServicePairs);
      programNames = programServiceArrays[ 0 ];
      serviceNames = programServiceArrays[ 1 ];
    }

    return programServicePairs;
  }

  /**
   * Asks the adapter metadata service, for this connection and service template, for the
   * INPUT_PARAMETER_NAMES resource domain, passing the service name and the string "true" as
   * lookup values. It returns the raw resourceDomainValues array that
   * resourceDomainValues(IData[]) flattens.
   */
  private IData[] resourceDomainLookupValues(String serviceName) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_CONNECTION_ALIAS, connectionAlias);
      IDataUtil.put(cursor, KEY_SERVICE_TEMPLATE, serviceTemplate);
      IDataUtil.put(cursor, KEY_RESOURCE_DOMAIN_NAME, INPUT_PARAMETER_NAMES);
      IDataUtil.put(cursor, KEY_VALUES, new String[]{ serviceName, "true" }); //$NON-NLS-1$

      cursor.destroy();

      return IDataUtil.getIDataArray(Service.doInvoke(NSName.create(SRV_DOMAIN_LOOKUP_VALUES), idata).getCursor(), KEY_RESOURCE_DOMAIN_VALUES);
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  private Map<String, String> updateListener(String listenerName) throws Exception
  {
    // The merge runs first so that the settings built below already contain the merged program and
    // service lists.
    final Map<String, String> programServicePairs = mergeListenerSettings(listenerName);

    // The state before the update decides afterwards whether the listener is enabled again.
    final String state = getListenerState(listenerName);

    String nextState = state;

    int attempts = 0;
    // Polls up to RETRY_LIMIT times, each time disabling, sleeping 100 ms and querying again.
    // Example: a listener that is already disabled takes zero attempts; one that never reports
    // disabled takes 10 attempts and about one second of sleep.
    while (!STATE_DISABLED.equals(nextState) && attempts < RETRY_LIMIT)
    {
      attempts++;
      disableListener(listenerName);
      Thread.sleep(100L);
      nextState = getListenerState(listenerName);
    }

    // The update runs even when the listener never reported disabled within the retry limit.
    final IData idata = IDataFactory.create();
    final IDataCursor cursor = idata.getCursor();

    IDataUtil.put(cursor, KEY_LISTENER_NAME, listenerName);
    IDataUtil.put(cursor, KEY_CONNECTION_ALIAS, connectionAlias);
    IDataUtil.put(cursor, KEY_LISTENER_SETTINGS, createListenerSettings());

    Service.doInvoke(NSName.create(SRV_UPDATE_LISTENER), idata);

    // The listener is re-enabled only if it was enabled before and the disable was confirmed. If
    // it was enabled but never reached disabled, only a log entry with the listener, its last
    // state and the thread name and id is written. A listener that was not enabled before is left
    // as it is.
    if (STATE_ENABLED.equals(state))
    {
      if (STATE_DISABLED.equals(nextState))
      {
        enableListener(listenerName);
      }
      else
      {
        logger.logDebugPlus(3, 803, new String[]
        {
            listenerName, nextState, Thread.currentThread().getName() + " - " + Long.toString(Thread.currentThread().getId()) }); //$NON-NLS-1$
      }
    }

    return programServicePairs;
  }

  /**
   * Same inputs as createNotification except the package and template, which an existing node
   * already has. The caller again passes a program name as serviceName.
   */
  private void updateNotification(String name, String serviceName, String listenerPath) throws Exception
  {
    try
    {
      final Map<String, String[]> resourceDomainValues = resourceDomainValues(resourceDomainLookupValues(serviceName));
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_NOTIFICATION_NAME, name);
      IDataUtil.put(cursor, KEY_LISTENER_NODE, listenerPath);
      IDataUtil.put(cursor, KEY_NOTIFICATION_SETTINGS, createNotificationSettings(serviceName, resourceDomainValues));
      IDataUtil.put(cursor, KEY_PUBLISHABLE_RECORD_DEF, createPublishableRecordDef(resourceDomainValues));
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_UPDATE_NOTIFICATION), idata);

       // Unlocks the notification and its publish document again after the update, as is done
       // after creation.
       CreateAssets.unLockNode(name);

       CreateAssets.unLockNode(name + PUBLISH_DOCUMENT);
    }
    catch (final CreateConnection$Exception ex)
    {
      return;
    }
  }

  /**
   * Creates or updates the adapter listener of a connection if the pipeline requests it.
   */
  public static void createRpcConnection1(IData pipeline) throws ServiceException
  {
    // When createAdapterListener is false or absent, the method returns without building an
    // instance or calling any service.
    final IDataCursor cursor = pipeline.getCursor();
    final boolean createAdapterListener = IDataUtil.getBoolean(cursor, KEY_CREATE_LISTENER);
    cursor.destroy();

    if (createAdapterListener)
    {
      final CreateConnection listener = new CreateConnection(pipeline);
      listener.handleListener();
    }
  }

  /**
   * Joins the non-null elements with single blanks and returns "" for a null array. A blank is
   * appended after each non-null element that is not at the last index, so {"P1","P2","P3"} gives
   * "P1 P2 P3", {"A",null} gives "A " and {null,"B"} gives "B".
   */
  static String blankSeparatedString(String[] a)
  {
    final StringBuffer sb = new StringBuffer();

    if (a != null)
    {
      for (int i = 0; i < a.length; ++i)
      {
        if (a[ i ] != null)
        {
          sb.append(a[ i ]);
          if (i < a.length - 1) // Not the last element?
          {
            sb.append(' ');
          }
        }
      }
    }

    return sb.toString();
  }

  /**
   * The service's input parameter names, types and IDLs, as returned by the resource-domain
   * lookup, become the output parameters of the notification, and the event is named by
   * serviceName.
   */
  private static IData createNotificationSettings(String serviceName, Map<String, String[]> resourceDomainValues) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_EVENT_NAME, serviceName);
      // Each domain name doubles as the map key, so a domain missing from the lookup puts a null
      // value under its key.
      IDataUtil.put(cursor, KEY_OUTPUT_PARAMETER_NAMES, resourceDomainValues.get(INPUT_PARAMETER_NAMES));
      IDataUtil.put(cursor, KEY_OUTPUT_PARAMETER_TYPES, resourceDomainValues.get(KEY_INPUT_PARAMETER_TYPES));
      IDataUtil.put(cursor, KEY_OUTPUT_PARAMETER_IDLS, resourceDomainValues.get(KEY_INPUT_PARAMETER_IDLS));
      cursor.destroy();

      return idata;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Describes the published document with the same parameter names and types as the notification's
   * outputs, which keeps the document and the notification in step.
   */
  private static IData createPublishableRecordDef(Map<String, String[]> resourceDomainValues)
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, "fieldNames", resourceDomainValues.get(INPUT_PARAMETER_NAMES)); //$NON-NLS-1$
      IDataUtil.put(cursor, "fieldTypes", resourceDomainValues.get(KEY_INPUT_PARAMETER_TYPES)); //$NON-NLS-1$
      cursor.destroy();

      return idata;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Builds exactly one condition, "condition1", that invokes serviceName for documents of type
   * messageType, with one filter pair and join type "N/A".
   */
  private static IData[] createTriggerConditions(String serviceName, String messageType)
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_CONDITION_NAME, "condition1"); //$NON-NLS-1$
      IDataUtil.put(cursor, KEY_SERVICE_NAME, serviceName);
      IDataUtil.put(cursor, KEY_JOIN_TYPE, "N/A"); //$NON-NLS-1$

      final IData idata2 = IDataFactory.create();
      final IDataCursor cursor2 = idata2.getCursor();
      IDataUtil.put(cursor2, KEY_MESSAGE_TYPE, messageType);
      cursor2.destroy();

      IDataUtil.put(cursor, KEY_MESSAGE_TYPE_FILTER_PAIRS, new IData[]
      { idata2 });
      cursor.destroy();

      return new IData[]
      { idata };
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Deletes the node through the namespace service, which needs the owning package; that package
   * is read from the node in the current namespace, so the node must exist when this is called.
   */
  private static void deleteTrigger(String name) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      final String packageName = Namespace.current().getNode(NSName.create(name)).getPackage().getName();

      IDataUtil.put(cursor, "node_nsName", name); //$NON-NLS-1$
      IDataUtil.put(cursor, "node_pkg", packageName); //$NON-NLS-1$
      cursor.destroy();

      Service.doInvoke(NSName.create(SRV_DELETE_NODE), idata);
    }
    catch (final CreateConnection$Exception ex)
    {
      return;
    }
  }

  private static void disableNotification(String name) throws Exception
  {
    final IData idata = IDataFactory.create();
    final IDataCursor cursor = idata.getCursor();

    // The cursor is destroyed in finally, so it is released even when the disable service fails.
    try
    {
      IDataUtil.put(cursor, KEY_NOTIFICATION_NAME, name);
      Service.doInvoke(NSName.create(SRV_DISABLE_NOTIFICATION), idata);
    }
    finally
    {
      cursor.destroy();
    }
  }

  private static void enableNotification(String name) throws Exception
  {
    final IData idata = IDataFactory.create();
    final IDataCursor cursor = idata.getCursor();

    // Same pattern as disableNotification, calling the enable service instead.
    try
    {
      IDataUtil.put(cursor, KEY_NOTIFICATION_NAME, name);
      Service.doInvoke(NSName.create(SRV_ENABLE_NOTIFICATION), idata);
    }

    finally
    {
      cursor.destroy();
    }
  }

  /**
   * Returns the whole output of the getNode service; mergeListenerSettings reads the node object
   * from its node key.
   */
  private static IData getNode(String absolutePath) throws ServiceException
  {
    final IData idata = IDataFactory.create();
    final IDataCursor cursor = idata.getCursor();

    IDataUtil.put(cursor, KEY_NAME, absolutePath);
    cursor.destroy();

    try
    {
      return Service.doInvoke(NSName.create(SRV_GET_NODE), idata);
    }
    catch (final Exception ex)
    {
      throw new ServiceException(ex);
    }
  }

  /**
   * Returns the notificationState string; createNotificationAndTrigger re-enables a notification
   * only when this equals STATE_ENABLED.
   */
  private static String getNotificationState(String name) throws Exception
  {
    try
    {
      final IData idata = IDataFactory.create();
      final IDataCursor cursor = idata.getCursor();

      IDataUtil.put(cursor, KEY_NOTIFICATION_NAME, name);
      cursor.destroy();

      final IDataCursor resultCursor = Service.doInvoke(NSName.create(SRV_NOTIFICATION_STATE), idata).getCursor();
      final String state = IDataUtil.getString(resultCursor, KEY_NOTIFICATION_STATE);
      resultCursor.destroy();

      return state;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }

  /**
   * Checks the current server namespace directly instead of invoking a service.
   */
  private static boolean nodeExists(String absolutePath)
  {
    final boolean exists;

    try
    {
      exists = Namespace.current().nodeExists(NSName.create(absolutePath));
    }
    catch (final CreateConnection$Exception ex)
    {
      return false;
    }

    return exists;
  }

  /**
   * Flattens the lookup output into a map from resource domain name to the list of value names.
   * Example: an entry with resourceDomainName "inputParameterNames" and values
   * [{name:"A"},{name:"B"}] maps to {"A","B"}. If a domain name repeats, the later entry replaces
   * the earlier one.
   */
  private static Map<String, String[]> resourceDomainValues(IData[] resourceDomainLookupValues)
  {
    try
    {
      final Map<String, String[]> result = new TreeMap<String, String[]>();
      String name = null;
      IDataCursor cursor2 = null;
      IDataCursor cursor3 = null;
      IData[] resourceDomainValues = null;

      for (int i = 0; i < resourceDomainLookupValues.length; ++i)
      {
        cursor2 = resourceDomainLookupValues[ i ].getCursor();
        name = IDataUtil.getString(cursor2, KEY_RESOURCE_DOMAIN_NAME);

        resourceDomainValues = IDataUtil.getIDataArray(cursor2, KEY_VALUES);
        // Sized to the values array, so a domain with no values maps to an empty array.
        final String[] value = new String[resourceDomainValues.length];

        for (int j = 0; j < resourceDomainValues.length; ++j)
        {
          cursor3 = resourceDomainValues[ j ].getCursor();
          value[ j ] = IDataUtil.getString(cursor3, KEY_NAME);
        }

        result.put(name, value);
      }

      return result;
    }
    catch (final CreateConnection$Exception ex)
    {
      return null;
    }
  }
}
