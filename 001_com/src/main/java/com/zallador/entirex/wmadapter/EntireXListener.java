/*
 * Runs a listener that receives RPC messages from a backend connection, maps each RPC program name
 * to a configured webMethods service, and carries the call across. listenerStartup must run first:
 * it fetches the connection, validates the properties, splits the parallel program and service
 * name lists, resolves the handler services and optionally builds a worker pool. waitForData then
 * takes one message per call. A reliable message is unmarshalled (plus entry handler) and handed
 * back as AsyncData, with no reply sent from here. A synchronous message goes through
 * runSynchronRpc, either inline or on a pool worker: unmarshal, optional credential switch, entry
 * handler, service invocation, exit handler, marshal, and exactly one reply. The connection, the
 * appMon instance and the two name arrays are shared by these paths and by the shutdown methods.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.appmon.ServerAppMon;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicMarshaller;
import com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.Justified;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.WmConnectedListener;
import com.wm.app.audit.IAuditRuntime;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.UnknownServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.text.UUID;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * Configuration properties are kept as strings set through the bean setters, and are only parsed
 * and checked when listenerStartup runs.
 */
public class EntireXListener extends WmConnectedListener implements EntireXAdapterConstants {

    /**
     * Error text sent back to the RPC client when the client's user ID and password do not resolve
     * to a server user.
     */
    private static final String INVALID_UID_PASSWORD = "invalid userid password combination";

    /**
     * Assigned in listenerStartup and null before then, which is why listenerShutdown checks it.
     * It also acts as the replyer for calls processed on the listener thread.
     */
    private transient EntireXAbstractListenerConnection connection;

    private String           nodeName;

    private transient ARTLogger   logger;
    private transient EntireXAdapter instance;
    /**
     * A single marshalling implementation passed to every DynamicMarshaller built for input and
     * output.
     */
    private transient DynamicMarshallerInterface imm = IDataMarshallerImplementation.getInstance();

    /**
     * Non-null only when the maximum thread count is above 1. When null, synchronous requests run
     * on the listener thread inside waitForData.
     */
    private transient ListenerWorkerPool workerPool = null;
    /**
     * Null when the corresponding handler property is null or empty, and every call site skips the
     * handler in that case.
     */
    private transient NSName entryHandlerService;
    private transient NSName exitHandlerService;

    /**
     * Created only for non-reliable connections. It is replaced with a fresh instance each time a
     * request is handed to a worker.
     */
    private transient ServerAppMon appMon;

    /* PROGRAM&SERVICE */
    private String programNames;                        // RPC server program names
    private String serviceNames;                        // webMethods server services
    /**
     * Parallel arrays split from the two space-separated properties. Index i of listProgramNames
     * maps to index i of listServiceNames.
     */
    private String[] listProgramNames;
    private String[] listServiceNames;

    /* ADVANCED */
    private String minListenerThreads = "1";            // Minimum concurrent listener threads
    private String maxListenerThreads = "1";            // Maximum concurrent listener threads

    /* ADDITIONAL - HANDLERS */
    private String entryHandler;                        // Result of entry handler is input to service
    private String exitHandler;                         // Exit handler input is the output of service

    /* ADDITIONAL - SECURITY */
    private String executeServiceWithClientCredentials = "false";   // Execute service in the RPC client context?

    private String     trimalpha;
    private String     nullvalueSuppressionParams;
    /**
     * Starts as true and stays true, because setMapToString ignores its argument.
     */
    private boolean mapToString = true;

    public String getProgramNames() {
        return programNames;
    }

    /**
     * Stores the trimmed value, so a property made only of blanks becomes empty and is rejected by
     * listenerStartup.
     */
    public void setProgramNames(String programNames) {

        try {
            this.programNames = programNames.trim();
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getServiceNames() {
        return serviceNames;
    }

    public void setServiceNames(String serviceNames) {

        try {
            this.serviceNames = serviceNames.trim();
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getMinListenerThreads() {
        return minListenerThreads;
    }

    /**
     * Stored untrimmed; stringToInt trims the value when listenerStartup parses it.
     */
    public void setMinListenerThreads(String minListenerThreads) {

        try {
            this.minListenerThreads = minListenerThreads;
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getMaxListenerThreads() {
        return maxListenerThreads;
    }

    public void setMaxListenerThreads(String maxListenerThreads) {

        try {
            this.maxListenerThreads = maxListenerThreads;
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getEntryHandler() {
        return entryHandler;
    }

    public void setEntryHandler(String entryHandler) {

        try {
            this.entryHandler = entryHandler.trim();
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getExitHandler() {
        return exitHandler;
    }

    public void setExitHandler(String exitHandler) {

        try {
            this.exitHandler = exitHandler.trim();
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    public String getExecuteServiceWithClientCredentials() {
        return executeServiceWithClientCredentials;
    }

    public void setExecuteServiceWithClientCredentials(String executeServiceWithClientCredentials) {

        try {
            this.executeServiceWithClientCredentials = executeServiceWithClientCredentials;
        } catch (ListenerIOException e) {
            //do nothing
        }
    }

    
    public String getTrimalpha() {
		return trimalpha;
	}

	public void setTrimalpha(String trimalpha) {
		try {
            this.trimalpha = trimalpha;
        } catch (ListenerIOException e) {
            //do nothing
        }
	}

	public String getNullvalueSuppressionParams() {
		return nullvalueSuppressionParams;
	}

	public void setNullvalueSuppressionParams(String nullvalueSuppressionParams) {
		try {
            this.nullvalueSuppressionParams = nullvalueSuppressionParams;
        } catch (ListenerIOException e) {
            //do nothing
        }
	}

	public boolean getMapToString() {
        return mapToString;
    }

    /**
     * The argument is ignored, so mapToString keeps its initial true. The property is also hidden
     * in fillWmDescriptor.
     */
    public void setMapToString(boolean mapToString) {
        // Do nothing here
    }

    /**
     * Caches the adapter singleton and its logger. Later calls use these for the resource bundle
     * and for log output.
     */
    public EntireXListener() {

        instance = EntireXAdapter.getInstance();
        logger   = instance.getLogger();
    }


    /**
     * Any failure, including the IllegalArgumentExceptions raised by the checks below, leaves the
     * listener unstarted and is reported as adapter error 301.
     */
    public void listenerStartup() throws ResourceException {

        nodeName = getConnDataNodeName();

        try {
            try {
                connection = (EntireXAbstractListenerConnection) retrieveConnection();
                // Listing the programs forces a round trip, so an unreachable backend fails
                // startup here instead of on the first request.
                connection.getLibrary().getPrograms();  // test whether backend is available
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Connection " + nodeName + " for " + getLoggableName() + " is of wrong type");
            }

            if ((programNames == null) || (programNames.length() == 0)) {
                throw new IllegalArgumentException("No Subprogram Names defined");
            }
            if ((serviceNames == null) || (serviceNames.length() == 0)) {
                throw new IllegalArgumentException("No Service Names defined");
            }
            // Splitting is on single spaces, so two adjacent blanks produce an empty entry. For
            // example, "P1  P2" yields three entries and needs three service names. With "P1 P2"
            // and "a:s1 a:s2", a request for P2 maps to a:s2.
            listProgramNames = programNames.split(" ");
            listServiceNames = serviceNames.split(" ");
            if (listProgramNames.length != listServiceNames.length) {
                throw new IllegalArgumentException("Length of Subprogram and Service Names not identical (" +
                                                   listProgramNames.length + '/' + listServiceNames.length + ')');
            }

            connection.setListenerName(getLoggableName());

            // Application monitoring is attached only to non-reliable connections. Reliable calls
            // are never routed through runSynchronRpc, which is the code that uses appMon.
            if (!connection.isReliable()) {
                appMon = new ServerAppMon();
                connection.setAppMon(appMon);
            }

            // A null property parses to 0. With min "3" and max "2" the check below rejects the
            // configuration, while min "0" and max "0" passes.
            int max = stringToInt(maxListenerThreads, "Maximum Listener Threads");
            int min = stringToInt(minListenerThreads, "Minimum Listener Threads");
            if (min > max) {
                throw new IllegalArgumentException("Value " + max + " for Maximum Listener Threads less than value " + min + " for Minimum Listener Threads");
            }

            entryHandlerService = createHandlerService(entryHandler);
            exitHandlerService  = createHandlerService(exitHandler);
            // A reliable connection allows at most one thread and no exit handler. Reliable
            // messages are returned as AsyncData from waitForData, so no output reaches this
            // listener for an exit handler to process.
            if (connection.isReliable()) {
                if (exitHandlerService != null) {
                    throw new IllegalArgumentException("Cannot specify an exit handler for a Reliable Listener Connection");
                }
                if (max > 1) {
                    throw new IllegalArgumentException("Cannot specify multiple listener threads for a Reliable Listener Connection");
                }
            }

            ListenerWorkerFactory listenerWorkerFactory = null;
            // The factory is obtained before connection.startup, but the pool is built only after
            // startup succeeds. With max 1 (or 0) no pool exists and requests run inline.
            if (max > 1) {
                listenerWorkerFactory = connection.createListenerWorkerFactory();
            }
            connection.startup();
            if (listenerWorkerFactory != null) {
                workerPool = new ListenerWorkerPool(listenerWorkerFactory,
                                                    logger,
                                                    this,
                                                    connection,
                                                    min,
                                                    max);
            } else {
                workerPool = null;
            }

            logger.logDebugPlus(5, 302, new String[] { nodeName, connection.id });

        } catch (MetaDataException | BrokerException | RuntimeException e) {

            // Metadata and broker failures and the IllegalArgumentExceptions thrown above surface as
            // adapter error 301.
            throw EntireXException.createAdapterException(301, e);
        }
    }


    /**
     * The shutdown flag is set before the connection is closed, so a concurrent waitForData
     * returns null instead of receiving again. The worker pool is stopped after the connection.
     */
    public void listenerShutdown() {

        logger.logDebugPlus(5, 303, nodeName);
        if (connection != null) {
            connection.setShutdownInProgress(true);
            connection.shutdown();
        }
        if (workerPool != null) {
            workerPool.stop();
        }
    }

    /**
     * Called for the managed connection. It marks shutdown and wakes a thread blocked in the
     * receive inside waitForData, which then sees the flag on its next call.
     */
    public void shutdownCallBack(WmManagedConnection mc) throws ResourceException {

        try {
            logger.logDebugPlus(5, 304, new String[] { nodeName, connection.id });

            connection.setShutdownInProgress(true);
            connection.interruptWaitForData();

        } catch (ListenerIOException e) {
            // do nothing
        }
    }

    public void fillWmDescriptor(WmDescriptor descriptor, Locale loc) throws AdapterException {

        try {
            descriptor.setDescriptions(instance.getAdapterResourceBundleManager(), loc);
            descriptor.setShowConnectionName(false);

            // The two groups control how properties are laid out in the configuration UI. The
            // valid-value lists below limit the choices for the security, trimming,
            // null-suppression and mapToString properties.
            descriptor.createGroup("ProgramGroup", new String[] { "programNames", "serviceNames" });
            descriptor.createGroup("ListenerAdditionalGroup", new String[] { "minListenerThreads",
                                                                             "maxListenerThreads",
                                                                             "entryHandler",
                                                                             "exitHandler",
                                                                             "executeServiceWithClientCredentials",
                                                                             "trimalpha",
                                                                             "nullvalueSuppressionParams",
                                                                             "mapToString" });

            descriptor.setValidValues("executeServiceWithClientCredentials", new String[] { "false", "true" });
            descriptor.setValidValues("trimalpha", new String[] { ALPHANUMERIC_PARAM_TRIM_YES_L, ALPHANUMERIC_PARAM_TRIM_NO_L });
            descriptor.setValidValues("nullvalueSuppressionParams", new String[] {  NULLVALUE_SUPPRESSION_NONE_L, NULLVALUE_SUPPRESSION_ELEMENTS_L, NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_L, NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L });
            descriptor.setValidValues("mapToString", new String[] { "true", "false" });
            descriptor.setHidden("mapToString");

        } catch (ListenerIOException e) {
            // do nothing
        }
    }

    /**
     * Returns an AsyncData only for a reliable message that was prepared successfully. Every other
     * outcome returns null: shutdown, nothing received, a synchronous call (already answered), or
     * a failed reliable preparation.
     */
    public Object waitForData() throws ResourceException {

        logger.logDebugPlus(5, 305, new String[] { nodeName, connection.id });

        if (connection.isShutdownInProgress()) {
            try {
                // A short pause before returning null, so a listener loop that keeps calling
                // during shutdown does not spin at full speed.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // do nothing
            }
            logger.logDebugPlus(5, 306, new String[] { nodeName, "*shutdown*", connection.id });
            return null;
        }
        RPCMessage rMsg = connection.receive();
        // The literal "null" is what gets logged below when receive returns no message.
        String programName = "null";

        if (rMsg != null) {
            programName = rMsg.getProgramName();
            if (rMsg.isReliable()) {
                long stop;
                long start = System.currentTimeMillis();
                Monitor monitor = Monitor.getListenerMonitor(getLoggableName(), programName);
                try {
                    logger.logDebugPlus(5, 306,  new String[] { nodeName, programName, connection.id });
                    // The message ID travels with the prepared document. Only the input side is
                    // produced here; no reply is sent for reliable messages.
                    AsyncData obj = new AsyncData(prepareReliableRpc(rMsg, programName), programName, rMsg.getMessageId());
                    stop = System.currentTimeMillis();
                    monitor.addCall(programName + " / " + getServiceName(programName),
                                    stop - start,
                                    false,
                                    "Successful");
                    return obj;
                } catch (ResourceException e) {
                    logger.logError(311, e.toString());
                    // On any failure the message is cancelled on the connection and recorded as a
                    // failed call. Control then falls through to return null.
                    connection.cancelMessage(e);
                    stop = System.currentTimeMillis();
                    monitor.addCall(programName + " / " + getServiceName(programName),
                                    stop - start,
                                    true,
                                    e.toString());
                } catch (Exception e) {
                    logger.logError(311, e.toString());
                    connection.cancelMessage(e);
                    stop = System.currentTimeMillis();
                    monitor.addCall(programName + " / " + getServiceName(programName),
                                    stop - start,
                                    true,
                                    e.toString());
                }
            } else {
                // In a synchronous call the reply is sent inside these methods, so waitForData
                // itself still returns null.
                if (workerPool != null) {
                    runSynchronRpcInSeparateThread(rMsg, programName);
                } else {
                    runSynchronRpc(rMsg, programName, connection, appMon);
                }
            }
        }
        logger.logDebugPlus(5, 306, new String[] { nodeName, programName, connection.id });
        return null;
    }

    /**
     * retrieveWorker can block, and an interrupt while waiting is only logged, so that message is
     * not processed. After a handoff the worker keeps the current appMon and the connection gets a
     * new one, so the next request does not share monitoring state with the running call.
     */
    private void runSynchronRpcInSeparateThread(RPCMessage rMsg, String programName) {
        try {
            ListenerWorker listenerWorker = workerPool.retrieveWorker();
            listenerWorker.execute(rMsg, programName, appMon);
            ServerAppMon newAppMon = new ServerAppMon();
            connection.setAppMon(newAppMon);
            appMon = newAppMon;
        } catch (InterruptedException e) {
            logger.logError(314, e.toString());
        }
    }

    /**
     * Every path sends exactly one message through replyer: the credential error (early return),
     * the normal response, or the error built in the catch block. The appMon parameter, not the
     * field, is the one updated here.
     */
    void runSynchronRpc(RPCMessage  rMsg,
                        String      programName,
                        ListenerReplyer replyer,
                        ServerAppMon    appMon) {
        String      key;  // logging purposes: <programName> / <serviceName>
        String      serviceName;
        IData       service;               // IData object for webMethods service
        Monitor     monitor;
        RPCMessage  outMsg;

        long start = System.currentTimeMillis();

        appMon.setRpcProgramName(programName);

        logger.logDebugPlus(5, 330, new String[] { programName, connection.id });
        monitor = Monitor.getListenerMonitor(getLoggableName(), programName);

        serviceName = getServiceName(programName);
        try {

            // getServiceName returns an empty string for an unknown program. This is turned into
            // an error reply instead of an invocation of an empty service name.
            if (serviceName.isEmpty()) {
                throw new IllegalArgumentException(programName + " not found in Subprogram Names");
            }

            // Must be set on the connection before the format buffer entries are fetched below.
            connection.setMapToString(mapToString); // Configured property 'mapToString' is set here.
            FormatBufferEntries entries = connection.getLibrary().getFormatBufferEntries(programName);
            DynamicMarshaller   dm      = createMarshaller(rMsg);
            service = IDataFactory.create();

            // (1) Marshal over from RPC to webMethods server
            // (1.1) Format Buffer -> IData
            IDataCursor cursor = service.getCursor();
            // Only entries flagged as input are read from the request buffer, in format-buffer
            // order, into top-level pipeline fields.
            for (int i = 0; i < entries.size(); i++) {
                FormatBufferEntry entry = entries.getEntry(i);
                if (entry.isIn()) {
                    dm.marshalfromRPC(entry, cursor);
                }
            }
            cursor.destroy();
            logger.logDebugPlus(5, 331, service.toString());

            // New context stack for each incoming request
            InvokeState istate = InvokeState.getCurrentState();
            // Each request gets a fresh audit context ID in place of the thread's current context
            // stack.
            createNewContextStack(istate);

            Session       session;
            session = istate.getSession();
            // With no session on the invoke state, a new one is built whose name combines the
            // listener node's full name with the program name.
            if (session == null) {
                session = new Session(UUID.generate(),
                                      0L,
                                      _listenerNodeName.getFullName() + ':' + programName);
            }

            // (1.2) Switch security context
            if ("true".equals(executeServiceWithClientCredentials)) {
                String uid = rMsg.getUserID();
                String pwd = rMsg.getPasswordFromNS();
                // Only the password length is logged, or "0" when no password came with the
                // message.
                String len = "0";

                if (pwd != null) {
                    len = Integer.toString(pwd.length());
                }
                logger.logDebugPlus(5, 316, new String[] { uid, len });
                User user = UserManager.getUser(uid, pwd);
                // Unknown credentials produce an error reply and the service is not invoked. The
                // finally-free early return flushes the dump itself.
                if (user == null) {
                    logger.logError(315);
                    outMsg = rMsg.createRPCServerErrorMessage("0800", EntireXException.getNumberAsString(315), INVALID_UID_PASSWORD);
                    replyer.reply(outMsg);
                    Dump.flush();
                    return;
                }
                logger.logDebugPlus(5, 317, new String[] { user.getName() });
                istate.setUser(user);
            }

            // (2) Entry handler which adds, removes or modifies IData in input of webMethods service
            if (entryHandlerService != null) {
                service = callHandler(true, entryHandlerService, service, programName, serviceName, rMsg.getUserID(), false);
            }

            // (3) Call webMethods service
            appMon.setServerApplicationEnterTimeStamp();
            // Runs the mapped service with the session prepared above and waits for its output
            // pipeline.
            IData output = Service.doThreadInvoke(NSName.create(serviceName), session, service, 0).getIData();
            appMon.setServerApplicationLeaveTimeStamp();
            logger.logDebugPlus(5, 332, output.toString());

            // (4) Exit handler
            if (exitHandlerService != null) {
                // The exit handler's returned payload replaces the service output, so only what
                // the handler returns is marshalled back.
                output = callHandler(false, exitHandlerService, output, programName, serviceName, rMsg.getUserID(), false);
            }

            // (5) Marshal output to RPC client
            // (5.1) IData -> Format Buffer
            cursor = output.getCursor();
            // The response uses the same RPC version and encoding as the request. Only
            // output-flagged entries are written, read from the top level of the output pipeline.
            Marshal marshal = new Marshal(rMsg.getRPCVersion(), rMsg.getEncoding());
            DynamicMarshaller dmComplete = new DynamicMarshaller(imm, marshal);
            for (int i = 0; i < entries.size(); i++) {
                FormatBufferEntry entry = entries.getEntry(i);
                if (entry.isOut()) {
                    dmComplete.marshaltoRPC(entry, cursor);
                }
            }
            cursor.destroy();

            // Response is ready
            outMsg = rMsg.createResponse(marshal.toByteArray());
            long stop = System.currentTimeMillis();
            key = programName + " / " + serviceName;
            monitor.addCall(key, stop - start, false, "Successful");

        } catch (Exception e) {

            Dump.printStackTrace(e);
            String errorMessage;
            // The cause's text is reported when a distinct cause exists. For example, an
            // IllegalArgumentException wrapping an UnknownServiceException reports the wrapped
            // exception's message; otherwise the exception's own text is used.
            if (((e.getCause() == null) || (e.equals(e.getCause())))) {
                errorMessage = e.toString();
            } else {
                errorMessage = e.getCause().toString();
            }

            logger.logError(310, errorMessage);
            outMsg = rMsg.createRPCServerErrorMessage("0800", EntireXException.getNumberAsString(310), errorMessage);
            long stop = System.currentTimeMillis();
            key = programName + " / " + serviceName;
            monitor.addCall(key, stop - start, true, errorMessage);
        }

        replyer.reply(outMsg);
        Dump.flush();
    }

    /**
     * The null-suppression flags are cumulative. ELEMENTS sets only elements; ELEMENTS_ARRAYS adds
     * arrays; ELEMENTS_ARRAYS_NUMBERS sets all three. Any other value, including null or NONE,
     * leaves all three false.
     */
    private DynamicMarshaller createMarshaller(RPCMessage rpcMessage) throws BrokerException {
        try {
            Marshal marshal = new Marshal(rpcMessage.getRPCVersion(), rpcMessage.getEncoding());
            // Reading of the incoming value buffer starts at offset 0.
            marshal.setBuffer(rpcMessage.getRPCValuebuffer(), 0);
            DynamicMarshaller marshaller = new DynamicMarshaller(imm, marshal);

            boolean nvSupNullValueElements = false;
            boolean nvSupNullValueArrays = false;
            boolean nvSupNullValueNumbers = false;

            if (NULLVALUE_SUPPRESSION_ELEMENTS_L.equals(nullvalueSuppressionParams)) {
                nvSupNullValueElements = true;
            } else if (NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_L.equals(nullvalueSuppressionParams)) {
                nvSupNullValueElements = true;
                nvSupNullValueArrays = true;
            } else if (NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L.equals(nullvalueSuppressionParams)) {
                nvSupNullValueElements = true;
                nvSupNullValueArrays = true;
                nvSupNullValueNumbers = true;
            }

            CallParameters callParams = new CallParameters(
                    null,
                    mapToString,
                    true,
                    true,
                    !ALPHANUMERIC_PARAM_TRIM_NO_L.equals(trimalpha),
                    Justified.None,
                    Justified.None,
                    nvSupNullValueElements,
                    nvSupNullValueArrays,
                    nvSupNullValueNumbers
            );

            marshaller.setCallParameters(callParams);

            return marshaller;
        } catch (ListenerIOException e) {
            // do nothing
            return null;
        }
    }


    /**
     * Creates an {@link NSName} from entry or exit handler. Is set to null if handler is empty or null.
     * @param handler Name of entry/exit handler.
     * @return Entry/exit {@link NSName}.
     */
    private NSName createHandlerService(String handler) {
        try {
            // A blank-but-non-empty name is not rejected here, but handler properties were already
            // trimmed by their setters.
            return (handler == null || handler.isEmpty()) ? null : NSName.create(handler);
        } catch (ListenerIOException e) {
            // do nothing
            return null;
        }
    }

    /**
     * Calls entry or exit handler dynamically.
     * @param isEntry       Indicate if exit or entry handler needs to be loaded.
     * @param handler       The {@link NSName} of the handler.
     * @param sourceObject  The {@link IData} that needs to be passed to handler.
     * @param programName   The current RPC program name.
     * @param serviceName   The corresponding service name of the RPC program.
     * @param userid        The user ID of the RPC client.
     * @param asynchronous  Indicator if reliable rpc.
     * @return              The {@link IData} object that is returned from entry or exit handler.
     * @throws Exception If the handler service could not be invoked
     */
    private IData callHandler(boolean  isEntry,
                              NSName   handler,
                              IData    sourceObject,
                              String   programName,
                              String   serviceName,
                              String   userid,
                              boolean  asynchronous) throws Exception {
        String type = isEntry ? "entry" : "exit";
        try {
            IData pipeline = IDataFactory.create();
            IDataCursor cursor = pipeline.getCursor();
            // The handler receives the document under "payload", together with the program name,
            // service name, user ID, and "true" or "false" for asynchronous.
            cursor.insertAfter("payload",      sourceObject);
            cursor.insertAfter("programName",  programName);
            cursor.insertAfter("serviceName",  serviceName);
            cursor.insertAfter("userid",       userid);
            cursor.insertAfter("asynchronous", asynchronous ? "true" : "false");
            cursor.destroy();
            logger.logDebugPlus(5, 340, new String[] { type, handler.getFullName(), pipeline.toString() });
            // The handler works on the same pipeline object, and its result is read back from
            // "payload". A handler that leaves no IData there makes the call fail at the following
            // log step.
            Service.doInvoke(handler, pipeline);
            cursor = pipeline.getCursor();
            IData resultObject = IDataUtil.getIData(cursor, "payload");
            cursor.destroy();
            logger.logDebugPlus(5, 341, new String[] { type, handler.getFullName(), resultObject.toString() });
            return resultObject;
        } catch (UnknownServiceException e) {
            logger.logError(343, new String[] { type, handler.getFullName() });
            throw new IllegalArgumentException("Listener " + type + " handler "+ handler.getFullName() + " is not a service");
        } catch (RuntimeException e) {
            logger.logError(342, new String[] { type, handler.getFullName(), e.toString() });
            throw e;
        }
    }

    private void createNewContextStack(InvokeState istate) {
        try {
            IAuditRuntime auditRuntime = istate.getAuditRuntime();
            // The new stack holds one freshly generated context ID and replaces whatever the
            // thread carried from earlier work.
            String[] newContextStack = { auditRuntime.generateContextId() };
            auditRuntime.setContextStack(newContextStack);

        } catch (ListenerIOException e) {
            // do nothing
        }
    }


    /**
     * Matching is case-insensitive and the first match wins. For example, "prog2" against
     * ["PROG1", "PROG2"] returns the second service name. The result is an empty string when no
     * program matches.
     */
    private String getServiceName(String programName) {

        try {
            for (int i = 0; i < listProgramNames.length; i++) {
                if (programName.equalsIgnoreCase(listProgramNames[i])) {
                    return listServiceNames[i];
                }
            }
            return "";
        } catch (ListenerIOException e) {
            // do nothing
            return null;
        }
    }

    /**
     *
     * @param rMsg incoming rpc message
     * @param programName current rpc program name
     * @return webMethods document
     * @throws ResourceException
     */
    private IData prepareReliableRpc(RPCMessage rMsg,
                                     String     programName) throws ResourceException {
        // Performs the same input unmarshalling as the synchronous path and calls the entry
        // handler with asynchronous true, but invokes no service. Here the context stack is
        // renewed after the handler, whereas the synchronous path renews it before.
        try {
            ARTLogger l = instance.getLogger();
            l.logDebugPlus(5, 360, programName);

            connection.setMapToString(mapToString); // Configured property 'mapToString' is set here.
            FormatBufferEntries entries = connection.getLibrary().getFormatBufferEntries(programName);
            DynamicMarshaller   dm      = createMarshaller(rMsg);
            IData               idoc    = IDataFactory.create();

            // Marshal over from RPC to webMethods server
            IDataCursor cursor = idoc.getCursor();
            for (int i = 0; i < entries.size(); i++) {
                FormatBufferEntry entry = entries.getEntry(i);
                if (entry.isIn()) {
                    dm.marshalfromRPC(entry, cursor);
                }
            }
            cursor.destroy();
            l.logDebugPlus(5, 361, idoc.toString());

            // Entry handler which adds, removes or modifies IData in input of webMethods service
            if (entryHandlerService != null) {
                idoc = callHandler(true, entryHandlerService, idoc, programName, getServiceName(programName), rMsg.getUserID(), true);
            }
            // New context stack for each incoming request
            InvokeState istate = InvokeState.getCurrentState();
            createNewContextStack(istate);

            l.logDebugPlus(5, 361, idoc.toString());
            return idoc;

        } catch (ResourceException e) {

            // A ResourceException passes through unchanged; any other failure is wrapped as
            // adapter error 362. The dump is flushed in either case.
            throw e;

        } catch (Exception e) {

            throw EntireXException.createAdapterException(362, e);

        } finally {

            Dump.flush();
        }
    }

    /**
     * A null value yields 0. Otherwise the trimmed text must parse to a non-negative int: " 4 "
     * gives 4, while "-1" and "abc" both reach the throw below with the untrimmed value in the
     * message.
     */
    private int stringToInt(String value, String property) throws IllegalArgumentException {
        int number = 0;
        if (value != null) {
            try {
                number = Integer.parseInt(value.trim());
                if (number >= 0) return number;
            } catch (NumberFormatException e) {
                // do nothing
            }
            throw new IllegalArgumentException("Illegal value \"" + value + "\" for " + property);
        }
        return number;
    }
}
