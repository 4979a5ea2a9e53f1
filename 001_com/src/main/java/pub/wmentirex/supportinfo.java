/*
 * Writes a plain-text support report for one named package. createInfo reads "packageName" from
 * the pipeline and looks up the server host and port. A fresh instance then walks the package
 * namespace recursively and sorts the nodes into three sets. createFromPackage writes a header and
 * one section per node through FileCreator, and createInfo puts the outcome text under "result".
 * The print order is services, then listeners, then connections. The listener pass adds connection
 * nodes to the set that the last loop prints.
 */
package pub.wmentirex;

import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.wmadapter.FileCreator;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class supportinfo {

    /**
     * Holds connection nodes found during traversal plus any that outputListener looks up by name.
     * Because it is a set, an entry that is already equal to one present is not added twice.
     */
    private Set<NSNode> adapterConnections = new HashSet<NSNode>();

    private Set<NSNode> services = new HashSet<NSNode>();

    private Set<NSNode> listeners = new HashSet<NSNode>();

    /**
     * Reads "packageName" and always writes a "result" string, whether it holds a success message,
     * a not-found message or exception text.
     */
    public static void createInfo(IData pipeline) {
        IDataCursor pipelineCursor = pipeline.getCursor();
        String result;
        PackageManager.init();
        IData idata = IDataFactory.create();
        IDataCursor idatacursor;
        String hostName;
        // Empty by default, so if the host lookup fails the header still prints, for example as
        // "<exception text>:" with no port.
        String portNumber = "";
        try {
            // Passes an empty input record to the host lookup service.
            IData hostData = Service.doInvoke("wm.server.admin", "getServerHost", idata);
            idatacursor = hostData.getCursor();
            hostName = IDataUtil.getString(idatacursor, "serverHost");
            portNumber = IDataUtil.getString(idatacursor, "serverPort");
            idatacursor.destroy();
        } catch (Exception e) {
            hostName = e.toString();
        }
        String packageName = IDataUtil.getString(pipelineCursor, "packageName");
        // An unknown package writes only a message, and no report file is created.
        if (PackageManager.getPackage(packageName) != null) {
            try {
                // process returns this, so createFromPackage runs on the same instance whose three
                // sets the traversal just filled.
                result = new supportinfo().process(packageName)
                    .createFromPackage(packageName, hostName, portNumber);
            } catch (Exception e) {
                // Any exception, including the ServiceException that process throws, becomes the
                // result text instead of propagating.
                e.printStackTrace();
                result = e.toString();
            }
        } else {
            result = "Package \"" + packageName + "\" not found";
        }
        IDataUtil.put(pipelineCursor, "result", result);
        pipelineCursor.destroy();
    }

    /**
     * Seeds the lookup input with the "package" key and wraps any traversal failure in a
     * ServiceException.
     */
    private supportinfo process(String packageName) throws ServiceException {
        try {
            IData idata = IDataFactory.create();
            IDataCursor idatacursor = idata.getCursor();
            IDataUtil.put(idatacursor, "package", packageName);
            travers(idata, idatacursor);
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e);
        }
    }

    /**
     * Every level of recursion shares one input record. Before each child lookup, the "interface"
     * key is overwritten, so a deeper level leaving a stale value has no effect. Node types other
     * than the four checked here are ignored.
     */
    private void travers(IData idata, IDataCursor idatacursor) throws Exception {
        NSNode[] nodes = getNodes(idata);
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                String type = nodes[i].getNodeTypeObj().getType();
                if ("interface".equals(type)) {
                    IDataUtil.put(idatacursor, "interface", nodes[i].getNSName().getFullName());
                    travers(idata, idatacursor);
                } else if ("ConnectionData".equals(type)) {
                    adapterConnections.add(nodes[i]);
                } else if ("service".equals(type)) {
                    services.add(nodes[i]);
                } else if ("AdapterRuntimeListener".equals(type)) {
                    listeners.add(nodes[i]);
                }
            }
        }
    }

    /**
     * Returns null only when supportinfo$NullPointerException is thrown, and travers treats a null
     * array as having no children. Any other exception propagates up through process.
     */
    private NSNode[] getNodes(IData idata) throws Exception {
        try {
            IData nodesData = Service.doInvoke("wm.server.ns", "getNodes", idata);
            IDataCursor idatacursor = nodesData.getCursor();
            NSNode[] nodes = (NSNode[]) IDataUtil.getObjectArray(idatacursor, "nodes");
            idatacursor.destroy();
            return nodes;
        } catch (supportinfo$NullPointerException vex) {
            return null;
        }
    }

    /**
     * Writes to a file named after the package with a ".txt" suffix. If an output method throws,
     * the finally block still flushes and closes the stream. An IllegalArgumentException becomes
     * an "Error: " result, and any other exception goes back to createInfo.
     */
    private String createFromPackage(
        String packageName,
        String hostName,
        String portNumber) throws Exception {
        String result;

        try {
            FileCreator helper = new FileCreator(packageName + ".txt", ".txt");
            PrintStream ps = helper.getPrintStream();
            ps.println("Created on " + new Date() + " from IS package " + packageName
                + " on Integration Server " + hostName + ':' + portNumber + " by "
                + EntireXVersion.getVersionString());
            try {
                // Listeners must be printed before connections. outputListener adds to
                // adapterConnections, and adding to a HashSet while it is being iterated would
                // throw ConcurrentModificationException.
                for (NSNode myService : services) {
                    outputService(ps, myService);
                }
                for (NSNode myListener : listeners) {
                    outputListener(ps, myListener);
                }
                for (NSNode myConnection : adapterConnections) {
                    outputConnection(ps, myConnection);
                }
                result = "File " + helper.getFileName() + " on host " + hostName + " created";
            } finally {
                ps.flush();
                ps.close();
            }
        } catch (IllegalArgumentException exri) {
            result = "Error: " + exri.getMessage();
        }
        return result;
    }

    /**
     * Turns the string into UTF-8 bytes, Base64-decodes them and decodes the binary IData from the
     * result. A null argument throws NullPointerException at getBytes. A failure when closing the
     * stream is ignored.
     */
    public static IData stringToIDataNodeProperties(String propertyString)
        throws InvalidDatatypeException, IOException
    {
        ByteArrayInputStream bais = null;
        try
        {
            IDataBinCoder binCoder = new IDataBinCoder();
            bais = new ByteArrayInputStream(Base64.decode(propertyString.getBytes("UTF8")));
            return binCoder.decode(bais);
        }
        finally
        {
            if (bais != null) {
                try
                {
                    bais.close();
                }
                catch (IOException ioex)
                {
                }
            }
        }
    }

    /**
     * The cast relies on travers putting only nodes of type "service" into this set. A node of
     * another class would throw ClassCastException.
     */
    private void outputService(PrintStream ps, NSNode node) {
        ps.println();
        NSService service = (NSService) node;
        if (service instanceof AdapterServiceNode) {
            ps.print(node.getNSName().getFullName() + " is an Adapter Service");
            AdapterServiceNode adapterService = (AdapterServiceNode) node;
            ps.print(", Adapter Type Name=" + adapterService.getAdapterTypeName());
            String connectionName = adapterService.getConnectionName();
            ps.println(", Connection Name=" + connectionName);
            // When the adapter type matches the literal checked here, the method reads the
            // IRTNODE_PROPERTIES record and then its templateProperties record. Both must be
            // present, because a missing one throws NullPointerException at getCursor.
            if ("WmEntireX".equals(adapterService.getAdapterTypeName())) {
                IDataCursor idatacursor = adapterService.getAsData().getCursor();
                IData nodeProperties = IDataUtil.getIData(idatacursor, "IRTNODE_PROPERTIES");
                idatacursor.destroy();
                idatacursor = nodeProperties.getCursor();
                ps.println("  Service Template Name=" + IDataUtil.getString(idatacursor, "serviceTemplateName"));
                IData templateProperties = IDataUtil.getIData(idatacursor, "templateProperties");
                idatacursor.destroy();
                idatacursor = templateProperties.getCursor();
                String functionName = IDataUtil.getString(idatacursor, "functionName");
                ps.println("  Function Name=" + functionName);
                String metaData = IDataUtil.getString(idatacursor, "metaData");
                ps.println("  Meta Data=" + metaData);
                String svmData = IDataUtil.getString(idatacursor, "svmData");
                ps.println("  SVM Data=" + svmData);
                ps.println("  Justify Alpha Params=" + IDataUtil.getString(idatacursor, "justifyAlphaParams"));
                ps.println("  Alphanumeric Params=" + IDataUtil.getString(idatacursor, "alphanumericParams"));
                ps.println("  Justify Numeric Params=" + IDataUtil.getString(idatacursor, "justifyNumericParams"));
                ps.println("  Decimal Params=" + IDataUtil.getString(idatacursor, "decimalParams"));
                ps.println("  Null Value Suppression=" + IDataUtil.getString(idatacursor, "nullvalueSuppressionParams"));
                idatacursor.destroy();
                // Appends IDL built from the same metadata, function name and SVM data to the
                // service's section.
                IDLMetadata.createIDL(ps, metaData, functionName, svmData, true, "    ");
            }
        } else {
            ps.print(node.getNSName().getFullName() + " is a Service of type ");
            ps.println(service.getServiceType().getType());
        }
    }

    /**
     * Listener properties are stored as an encoded string under IRTNODE_PROPERTY, not as a record,
     * so they are decoded through stringToIDataNodeProperties first.
     */
    private void outputListener(PrintStream ps, NSNode node) throws Exception {
        ps.println();
        ps.print(node.getNSName().getFullName() + " is an Adapter Listener");
        IDataCursor idatacursor = node.getAsData().getCursor();
        String irtProperty = IDataUtil.getString(idatacursor, "IRTNODE_PROPERTY");
        idatacursor.destroy();
        IData nodeProperties = supportinfo.stringToIDataNodeProperties(irtProperty);
        idatacursor = nodeProperties.getCursor();
        String connectionName = IDataUtil.getString(idatacursor, "connDataNodeName");
        String adapterTypeName = IDataUtil.getString(idatacursor, "adapterTypeName");
        ps.print(", Adapter Type Name=" + adapterTypeName);
        ps.println(", Connection Name=" + connectionName);
        idatacursor.destroy();
        if ("WmEntireX".equals(adapterTypeName)) {
            ps.println("  Listener Properties=" + nodeProperties);
            // Looks up the listener's connection by its name alone, which can add a connection to
            // the set that the package traversal did not find.
            IData idata = IDataFactory.create();
            idatacursor = idata.getCursor();
            IDataUtil.put(idatacursor, "name", connectionName);
            idatacursor.destroy();
            IData result = IDataFactory.create();
            result = Service.doInvoke("wm.server.ns", "getNode", idata);
            idatacursor = result.getCursor();
            Object resultNode = IDataUtil.get(idatacursor, "node");
            idatacursor.destroy();
            // A missing or non-connection node fails this instanceof check and is not added.
            if (resultNode instanceof ConnectionDataNode) {
                ConnectionDataNode connection = (ConnectionDataNode) resultNode;
                adapterConnections.add(connection);
            }
        }
    }

    /**
     * The cast relies on the set holding only connection nodes, whether they came from traversal
     * or from the listener lookup.
     */
    private void outputConnection(PrintStream ps, NSNode node) {
        ConnectionDataNode connection = (ConnectionDataNode) node;
        String adapterTypeName = connection.getAdapterTypeName();
        ps.println();
        ps.println(node.getNSName().getFullName() + " is an Adapter Connection, Package="
            + connection.getPackage().getName() + ", Adapter Type Name=" + adapterTypeName);
        if ("WmEntireX".equals(adapterTypeName)) {
            // Keeps the last dot-separated segment, so "a.b.TcpFactory" prints "TcpFactory". A
            // name with no dot prints whole.
            String[] typeNames = connection.getConnectionFactoryTypeName().split("\\.");
            ps.println("  Connection Type=" + typeNames[typeNames.length - 1]);
            IData connectionProperties = connection.getConnectionProperties();
            ps.println("  Connection Properties= " + connectionProperties);
            IDataCursor idatacursor = connectionProperties.getCursor();
            // The property file value is passed in the metadata argument with a null function
            // name, unlike the service case, which passes a function name.
            IDLMetadata.createIDL(
                ps,
                IDataUtil.getString(idatacursor, "propertyFile"),
                null,
                IDataUtil.getString(idatacursor, "cobolMetadataInformation"),
                true,
                "    ");
            idatacursor.destroy();
        }
    }

    // --- <<IS-START-SHARED>> ---
static supportinfo _newInstance() {
  // Returns a new supportinfo, or null only when construction throws
  // supportinfo$NullPointerException.
  try {
    return new supportinfo();
  } catch (supportinfo$NullPointerException vex) { }
  return null;
}

/**
 * Plain cast: a non-null object of another type throws ClassCastException, and null comes back as
 * null.
 */
static supportinfo _cast(Object o) {
  return (supportinfo)o;
}

/**
 * This shared instance is never used by createInfo, which builds a fresh instance on each call so
 * the node sets start empty.
 */
static supportinfo _instance;
static { try { _instance = new supportinfo(); } catch (supportinfo$NullPointerException vex) { } }

    // --- <<IS-END-SHARED>> ---
}
