package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.idl.svm.SVMParser;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.util.QueryDocument;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.ns.ARTNSNodeUtil;
import com.wm.pkg.art.ns.ConnectionDataNode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * {@code DeploymentImpl} provides services to manage the
 * EntireX Adapter or to perform deployment related tasks.
 */
public class DeploymentImpl {
    /**
     * This value is returned to callers as exxIsVersion by several services.
     */
    private static final String EXX_IS_VERSION = "1";

    private static final String EMPTY_STRING = "";

    private static final NSName NAME_IS_NAME_VALID;
    private static final NSName NAME_LIST_ADAPTER_CONNECTIONS;

    private static final String PACKAGE = "package";
    private static final String PACKAGE_NAME = "packageName";
    private static final String RPC_CLIENT = "com.zallador.entirex.wmadapter.RPCClient";

    private static final String METADATA_INFORMATION = "metadataInformation";

    // Connection settings
    private static final String CONNECTION_TYPE = "connectionType";
    private static final String CONN_SETTINGS = "connSettings";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String DATASTORE_ID = "datastoreid";
    private static final String USERID = "userid";
    private static final String PASSWORD = "password";
    private static final String ENCODING = "encoding";
    private static final String PROPERTY_FILE = "propertyFile";
    private static final String SERVER_MAPPING = "serverMapping";
    private static final String COBOL_METADATA_INFORMATION = "cobolMetadataInformation";
    private static final String SERVER_ADDRESS = "serverAddress";

    private static final String OUTPUT_PARAMETER_NAMES = "outputParameterNames";
    private static final String OUTPUT_PARAMETER_IDLS = "outputParameterIdls";
    private static final String OUTPUT_PARAMETER_TYPES = "outputParameterTypes";

    // Initialize the static class variables
    static {
    	try {
            // The service names are resolved once, at class load. A name that cannot be parsed
            // fails class initialisation.
            NAME_IS_NAME_VALID = NSName.create("wm.server.ns:isNameValid");
            NAME_LIST_ADAPTER_CONNECTIONS = NSName.create("pub.art.connection:listAdapterConnections");
        } catch (ParseException e) {
        	throw new ExceptionInInitializerError(e);
        }
    }

	/**
	 * Adds a dependency for WmEntireX to the supplied package.
	 * @param pipeline  input:
	 *                    packageName: name of package
	 *                  output:
	 */
	public static final void addPackageDependency(IData pipeline) {
    	// Failures from the package services are logged, not rethrown, so callers get no error
    	// signal from this service.
    	ARTLogger alog = EntireXAdapter.getInstance().getLogger();

		// Input values
        IDataCursor cursor = pipeline.getCursor();
        String packageName = null;
        if (cursor.first(PACKAGE_NAME)) {
        	packageName = (String) cursor.getValue();
    	}
        cursor.destroy();
		if (packageName == null) {
	    	alog.logError(108, "package name is null");
	    	return;
		}
		// Packages whose names start with "Wm" are never given the dependency.
		if (packageName.startsWith("Wm")) {
	    	alog.logError(108, "update not done for system package " + packageName);
	    	return;
		}

		try {
			// call getDependenciesList. All dependencies of the current package are returned.
			IData pipeline_list_dep = IDataFactory.create();
	        IDataCursor cursor_list_dep = pipeline_list_dep.getCursor();
	        IDataUtil.put(cursor_list_dep, PACKAGE, packageName);
			cursor_list_dep.destroy();

			IData svcOut = Service.doInvoke("wm.server.packages", "getDependenciesList", pipeline_list_dep);

			cursor = svcOut.getCursor();
			IData[] dependList = IDataUtil.getIDataArray(cursor, "dependList");
			cursor.destroy();

			boolean foundCurrentDep = false;
			String foundVersion = EMPTY_STRING;
			// check if dependencies already set
			if (dependList != null) {
				// Only the first WmEntireX entry is used. Later entries with the same package name
				// are not looked at.
				for (IData d : dependList) {
					cursor = d.getCursor();
					String depPackageName = IDataUtil.getString(cursor, "package");
					if ("WmEntireX".equals(depPackageName)) {
						foundVersion = IDataUtil.getString(cursor, "version");
						foundCurrentDep = true;
						alog.logDebugPlus(5, 108, "found WmEntireX with version " + foundVersion);
						break;
					}
					cursor.destroy();
				}
			}
			int entireXCurrentMAJOR = 0;
			int entireXCurrentMINOR = 0;
	    	int entireXCurrentMICRO = 0;
	    	int entireXFoundMAJOR = -1;
			int entireXFoundMINOR = -1;
	    	int entireXFoundMICRO = -1;

	    	// on error value is set to default version 0.0.0
	    	String version = EntireXAdapter.getInstance().getVersion();
	    	String[] versionArray = version.split("\\.");
	    	// If the adapter version has fewer than three dot-separated parts, the current version
	    	// stays 0.0.0. A non-numeric part throws NumberFormatException, which the outer catch
	    	// logs, and no dependency is changed.
	    	if (versionArray.length >= 3) {
	    		entireXCurrentMAJOR = Integer.parseInt(versionArray[0]);
	    		entireXCurrentMINOR = Integer.parseInt(versionArray[1]);
	    		entireXCurrentMICRO = Integer.parseInt(versionArray[2]);
	    	}
			if (foundCurrentDep) {
				// current dependency already set
				// check if it must be modified
		    	if (foundVersion != null) {
		    		versionArray = foundVersion.split("\\.");
		    		// Parse failures are ignored on purpose. Parts parsed before the failure keep
		    		// their values and the rest stay -1. A found version of "10.5" with no third
		    		// part therefore leaves micro at -1.
		    		try {
		    			entireXFoundMAJOR = Integer.parseInt(versionArray[0]);
		    			entireXFoundMINOR = Integer.parseInt(versionArray[1]);
		    			entireXFoundMICRO = Integer.parseInt(versionArray[2]);
		    		} catch (Exception e) {
		    		}
		    	}
 				// An update is triggered when the current version is greater than the found
 				// version, comparing major, then minor, then micro. If a found part could not be
 				// parsed it stays -1, so any current value of 0 or more counts as greater at that
 				// position. Example: current 10.5.0 and found 10.4.0 trigger an update because 5 > 4.
 				if ((entireXCurrentMAJOR > entireXFoundMAJOR)
					 ||
					(entireXCurrentMAJOR == entireXFoundMAJOR && entireXCurrentMINOR > entireXFoundMINOR)
					 ||
					(entireXCurrentMAJOR == entireXFoundMAJOR && entireXCurrentMINOR == entireXFoundMINOR && entireXCurrentMICRO > entireXFoundMICRO)
				   )
				{
		    		// set to false
		    		foundCurrentDep = false;
		    		// delete old entry
					// call delDepend.
					IData delep_input = IDataFactory.create();
			        IDataCursor cursorDelDep = delep_input.getCursor();

			        IDataUtil.put(cursorDelDep, PACKAGE, packageName);

					String[] dependsList = new String[1];
					// The entry to delete must match the stored dependency exactly, as
					// "WmEntireX;<found version>". That is why the found version string is used as
					// read, not the parsed numbers.
					dependsList[0] = "WmEntireX;" + foundVersion;
					IDataUtil.put(cursorDelDep, "dependsList", dependsList);

					Service.doInvoke("wm.server.packages", "delDepend", delep_input);
		            alog.logDebugPlus(5, 108, "old entry deleted");
					cursorDelDep.destroy();
				}
			}

			if (!foundCurrentDep) {
				// set current dependency
		    	alog.logDebugPlus(5, 108, "add new entry with version " + entireXCurrentMAJOR + '.' + entireXCurrentMINOR + '.' + entireXCurrentMICRO);
				// call adddepend.
				IData adddep_input = IDataFactory.create();
		        IDataCursor cursorAddDep = adddep_input.getCursor();
		        IDataUtil.put(cursorAddDep, PACKAGE, packageName);
		        IDataUtil.put(cursorAddDep, "allow", "WmEntireX;" + entireXCurrentMAJOR + '.' + entireXCurrentMINOR + '.' + entireXCurrentMICRO);

				Service.doInvoke("wm.server.packages", "addDepend", adddep_input);
			}
		} catch (Exception e) {
			Dump.printStackTrace(e);
			alog.logError(108, e.toString());
		}
	}

	/**
	 * Determines if the given node can be created.
	 * 
	 * @param pipeline  input:
	 *                    packageName: name of package
	 *                    nodeName: namespace name of node
	 *                  output:
	 *                    canCreateNode: whether the node can be created
	 *                    reason: reason for cannot create the node
	 *                    exxIsVersion: WmEntireX Adapter version 1
	 * 
	 * @throws ServiceException
	 */
	public static final void canCreateNode(IData pipeline) throws ServiceException {
		try {
			// This binds packageName and nodeName from the pipeline's XML document before they are
			// read. A missing document makes createXmlBinding throw.
			createXmlBinding(pipeline, new String [] { PACKAGE_NAME, "nodeName" });

			getExxIsVersion(pipeline);

			com.wm.app.b2b.server.Package wpkg = null;

			// Input values
	        IDataCursor cursor = pipeline.getCursor();
	        if (cursor.first(PACKAGE_NAME)) {
	        	String packageName = (String) cursor.getValue();
	        	if (packageName != null) {
	        		if (!packageName.isEmpty()) {
	        			wpkg = new com.wm.app.b2b.server.Package(packageName);
	        		}
	        	}
	    	}
			NSName nsName = null;
	        if (cursor.first("nodeName")) {
	        	String str = (String) cursor.getValue();
	        	// The node name comes from the XML binding done above, which reads it from the
	        	// document's first Values entry.
	        	nsName = NSName.create(str);
	    	}

			if (nsName != null) {
				boolean canCreateNode = true;
				// Without a package name, the node name is checked against every installed
				// package. With one, only that package is checked.
				com.wm.app.b2b.server.Package[] wpkgs = (wpkg == null ? PackageManager.getAllPackages() : new com.wm.app.b2b.server.Package[] { wpkg });
				for (com.wm.app.b2b.server.Package pkg : wpkgs) {
					if (ARTNSNodeUtil.ARTnodeExists(pkg, nsName)) {
						canCreateNode = false;
						break;
					}
				}
			    cursor.insertAfter("canCreateNode", Boolean.toString(canCreateNode));
			    cursor.destroy();
			    return;
			}
		    // If no nodeName is bound, the result is false with a reason rather than an error.
		    cursor.insertAfter("canCreateNode", Boolean.toString(false));
		    cursor.insertAfter("reason", "nodeName is null");
		    cursor.destroy();
		} catch (Exception e) {
			Dump.printStackTrace(e);
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			}
			throw new ServiceException(e);
		}
	}

	/**
	 * Creates connection settings for ApplinX connections.
	 * 
	 * @param pipeline  input:
	 *                    host: hostname
	 *                    port: port number
	 *                    propertyFile: name of the property file  
	 *                    metadataInformation: name of the metadata information variable
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createApplinXConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			// If a server mapping is given, it is validated before any setting is copied, so an
			// invalid mapping produces no connSettings.
			checkSVM(topCursor);
			copyKeyValue(topCursor, appCur, HOST);
			copyKeyValue(topCursor, appCur, PORT);
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, METADATA_INFORMATION);

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates adapter service settings for Exx connections.
	 * 
	 * @param pipeline  input:
	 *                    functionName: RPC function name
	 *                    metaData: Designer IDL metadata
	 *                    svmData: SVM data
	 *                    inputFieldNames: table field names
	 *                    inputFieldTypes: table field types
	 *                    inputSignatureNames: parameter names in nested structure format
	 *                    inputSignatureTypes: parameter types in nested structure format
	 *                    inputParameterNames: parameter names in CORBA IDL format
	 *                    inputParameterIdls: parameter types in CORBA IDL format
	 *                    inputParameterTypes: parameter types in Application Step format
	 *                    outputFieldNames: table field names
	 *                    outputFieldTypes: table field types
	 *                    outputSignatureNames: parameter names in nested structure format
	 *                    outputSignatureTypes: parameter types in nested structure format
	 *                    outputParameterNames: parameter names in CORBA IDL format
	 *                    outputParameterIdls: parameter types in CORBA IDL format
	 *                    outputParameterTypes: parameter types in Application Step format
	 *                  output:
	 *                    adapterServiceSettings: IS with settings
	 * 
	 * @throws ServiceException
	 */
	public static final void createASSettings(IData pipeline) throws ServiceException {
		IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			final String functionName = IDataUtil.getString(topCursor, "functionName");
			final String metaData = IDataUtil.getString(topCursor, "metaData");

			IDLMetadata md = new IDLMetadata(metaData, null);
			// If alias is completely specified with program name, we can take the program name as function name. 
			String fname = functionName;
			String serverInfo = md.getProgramInfo(fname);

			// If alias is completely specified with program name and file name, we also can take the program name as function name. 
			if (serverInfo == null) {
				String progfile = md.getProgramOfAlias(functionName);
				if (progfile != null) {
					fname = progfile;
					serverInfo = md.getProgramInfo(progfile);
				}
			}

			if (serverInfo != null) {
				
				// reject programs that require an unsupported RPC protocol version
				String pListStr[] = serverInfo.split(";", 3);

				if (pListStr.length == 3) { 
					String infoStr[] = pListStr[2].split(";");
					if (infoStr.length == 7) {
						// The fourth field after the first two ';'-separated parts is read as the
						// RPC level. A non-numeric value there throws NumberFormatException, which
						// is wrapped in a ServiceException.
						int RPCLevel = Integer.parseInt(infoStr[3]);
						// 2040 is the highest protocol level accepted. A program that needs a
						// higher level fails the whole service before any settings are built.
						if (RPCLevel > 2040)
							throw new ServiceException("Program " + fname + " requires unsupported RPC protocol version " + RPCLevel + " (highest supported protocol version of Adapter is " + 2040 + ')');
					}
				}
			}

			// This is the resolved program name when an alias matched, otherwise the name as
			// given.
			appCur.insertAfter("functionName", fname);

			copyKeyValue(topCursor, appCur, "metaData");
			copyKeyValue(topCursor, appCur, "svmData");

			// Table input
			copyKeyValue(topCursor, appCur, "inputFieldNames");
			copyKeyValue(topCursor, appCur, "inputFieldTypes");

			// Nest input
			copyKeyValue(topCursor, appCur, "inputSignatureNames");
			copyKeyValue(topCursor, appCur, "inputSignatureTypes");

			// IDL input
			copyKeyValue(topCursor, appCur, "inputParameterNames");
			copyKeyValue(topCursor, appCur, "inputParameterIdls");
			copyKeyValue(topCursor, appCur, "inputParameterTypes");

			// Table output
			copyKeyValue(topCursor, appCur, "outputFieldNames");
			copyKeyValue(topCursor, appCur, "outputFieldTypes");

			// Nest output
			copyKeyValue(topCursor, appCur, "outputSignatureNames");
			copyKeyValue(topCursor, appCur, "outputSignatureTypes");

			// IDL output
			copyKeyValue(topCursor, appCur, "outputParameterNames");
			copyKeyValue(topCursor, appCur, "outputParameterIdls");
			copyKeyValue(topCursor, appCur, "outputParameterTypes");

			// These fixed values are added to every generated service and are not taken from the
			// pipeline.
			appCur.insertAfter("mapToString", "true");
			appCur.insertAfter("decimalParams", "Remove leading zeroes & keep decimal point");
			appCur.insertAfter("justifyNumericParams", "not justified");
			appCur.insertAfter("alphanumericParams", "Remove whitespace characters");
			appCur.insertAfter("justifyAlphaParams", "not justified");

			appCur.destroy();
			IDataUtil.put(topCursor, "adapterServiceSettings", appSettings);
		} catch (MetaDataException | RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates connection settings for CICS connections.
	 * 
	 * @param pipeline  input:
	 *                    host: hostname
	 *                    port: port number
	 *                    transactionName: transaction id
	 *                    userid: user name
	 *                    password: password
	 *                    encoding: EntireX code page
	 *                    propertyFile: name of the property file  
	 *                    serverMapping: CVM/SVM
	 *                    metadataInformation: name of the metadata information variable
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createCICSConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			checkSVM(topCursor);

			copyKeyValue(topCursor, appCur, HOST);
			copyKeyValue(topCursor, appCur, PORT);
			// The CICS settings store the user and password under their own key names.
			copyKeyValue(topCursor, appCur, USERID, "cicsUserid");
			copyKeyValue(topCursor, appCur, PASSWORD, "cicsPassword");
			copyKeyValue(topCursor, appCur, ENCODING);
			copyKeyValue(topCursor, appCur, "transactionName", "transactionId");
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, "metadataInformation");
			// The mapping is stored under the key name that mergePropertyFiles reads back.
			copyKeyValue(topCursor, appCur, SERVER_MAPPING, "cobolMetadataInformation");

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates connection settings for broker based connections.
	 * 
	 * @param pipeline  input:
	 *                    brokerID: broker id
	 *                    userid: user name
	 *                    password: password
	 *                    encoding: EntireX code page
	 *                    serverAddress: server address
	 *                    propertyFile: name of the property file  
	 *                    metadataInformation: name of the metadata information variable
	 *                    serverMapping: CVM/SVM
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			checkSVM(topCursor);

			copyKeyValue(topCursor, appCur, "brokerID");
			copyKeyValue(topCursor, appCur, USERID);
			copyKeyValue(topCursor, appCur, PASSWORD);
			copyKeyValue(topCursor, appCur, ENCODING);
			copyKeyValue(topCursor, appCur, SERVER_ADDRESS);
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, METADATA_INFORMATION);
			copyKeyValue(topCursor, appCur, SERVER_MAPPING, COBOL_METADATA_INFORMATION);

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates connection settings for DirectRpc connections.
	 * 
	 * @param pipeline  input:
	 *                    serverAddress: Broker string
	 *                    propertyFile: name of the property file  
	 *                    metadataInformation: name of the metadata information variable
	 *                    serverMapping: CVM/SVM
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createDirectConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			checkSVM(topCursor);

			copyKeyValue(topCursor, appCur, SERVER_ADDRESS);
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, METADATA_INFORMATION);
			copyKeyValue(topCursor, appCur, SERVER_MAPPING, COBOL_METADATA_INFORMATION);

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates connection settings for IMS connections.
	 * 
	 * @param pipeline  input:
	 *                    host: hostname
	 *                    port: port number
	 *                    datastoreid: IMS CONNECT datastore id
	 *                    userid: user name
	 *                    password: password
	 *                    encoding: EntireX code page
	 *                    propertyFile: name of the property file  
	 *                    serverMapping: CVM/SVM
	 *                    metadataInformation: name of the metadata information variable
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createIMSConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			checkSVM(topCursor);

			copyKeyValue(topCursor, appCur, HOST);
			copyKeyValue(topCursor, appCur, PORT);
			copyKeyValue(topCursor, appCur, DATASTORE_ID);
			// The IMS settings store the user and password under their own key names.
			copyKeyValue(topCursor, appCur, USERID, "imsuserid");
			copyKeyValue(topCursor, appCur, PASSWORD, "imspassword");
			copyKeyValue(topCursor, appCur, ENCODING);
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, METADATA_INFORMATION);
			copyKeyValue(topCursor, appCur, SERVER_MAPPING, COBOL_METADATA_INFORMATION);

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Creates connection settings for COBOL Converter connections.
	 * 
	 * @param pipeline  input:
	 *                    encoding: EntireX code page
	 *                    propertyFile: name of the property file  
	 *                    metadataInformation: name of the metadata information variable
	 *                    serverMapping: CVM/SVM
	 *                  output:
	 *                    connSettings: IS with settings
	 */
	public static final void createCobolConverterConnSettings (IData pipeline)
			throws ServiceException
	{
        IDataCursor topCursor = pipeline.getCursor();
		IData appSettings = IDataFactory.create();
		IDataCursor appCur = appSettings.getCursor();

		try {
			checkSVM(topCursor);

			copyKeyValue(topCursor, appCur, ENCODING);
			copyKeyValue(topCursor, appCur, PROPERTY_FILE);
			copyKeyValue(topCursor, appCur, METADATA_INFORMATION);
			copyKeyValue(topCursor, appCur, SERVER_MAPPING, COBOL_METADATA_INFORMATION);

			appCur.destroy();
           IDataUtil.put(topCursor, CONN_SETTINGS, appSettings);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			topCursor.destroy();
		}
	}

	/**
	 * Returns array of character encoding aliases
	 * @param pipeline  input:
	 *                  output:
	 *                    encodings: list of character encoding aliases
	 */
	public static final void getEncodings(IData pipeline) {
        IDataCursor cursor = pipeline.getCursor();

        Charset cs;
        Map.Entry<String, Charset> pair;
        Iterator<Map.Entry<String, Charset>> itr = Charset.availableCharsets().entrySet().iterator();

		ArrayList<String> list = new ArrayList<String>();
		String[] names;
        while (itr.hasNext())
        {
            pair = itr.next();
            cs = pair.getValue();
            names = cs.aliases().toArray(new String[0]);
            for (String name : names) {
            	list.add(name);
            }
        }
        String[] a = new String[0];
        // Aliases of all available charsets are merged into one sorted list. The charset canonical
        // names themselves are not added unless they are also aliases.
        if (!list.isEmpty()) {
        	a = list.toArray(a);
            Arrays.sort(a);
        }
        IDataUtil.put(cursor, "encodings", a);

        cursor.destroy();
	}

	/**
	 * Returns adapter version.
	 * @param pipeline  input:
	 *                  output:
	 *                    exxIsVersion: WmEntireX Adapter version 1
	 */
	public static final void getExxIsVersion(IData pipeline) {
		try {
			IDataCursor cursor = pipeline.getCursor();
			IDataUtil.put(cursor, "exxIsVersion", EXX_IS_VERSION);
			cursor.destroy();
		} catch (ParseException e) {
		}
	}
	
	public static void isNameValid(IData pipeline) throws ServiceException {
	    try {
			createXmlBinding(pipeline, new String [] { "nsName" });
			Service.doInvoke(NAME_IS_NAME_VALID, pipeline);

			IDataCursor cursor = pipeline.getCursor();
			IDataUtil.put(cursor, "exxIsVersion", EXX_IS_VERSION);
			cursor.destroy();
	    } catch (Exception e) {
	        Dump.printStackTrace(e);
	        if (e instanceof ServiceException) {
	            throw (ServiceException) e;
	        }
	        throw new ServiceException(e);
	    }
	}
	
	/**
	 * Gets all the connections defined for the WmEntireX adapter.
	 * 
	 * @param pipeline  input:
	 *                  output:
	 *                    listConnections
	 * 
	 * @throws ServiceException
	 */
	public static final void listConnections(IData pipeline) throws ServiceException {
    	IData input = IDataFactory.create();
    	IDataCursor inputCur = input.getCursor();
		inputCur.insertAfter("adapterTypeName", "WmEntireX");

		try {
			IData output = Service.doInvoke(NAME_LIST_ADAPTER_CONNECTIONS, input);
			IDataCursor outputCur = output.getCursor();

			// If the result has no connectionDataList, listConnections is not set in the pipeline
			// at all.
			if (outputCur.first("connectionDataList")) {
				IData[] ConnectionDataList = (IData[]) (outputCur.getValue());
				if (ConnectionDataList != null) {
					for (int i = 0; i < ConnectionDataList.length; i++) {
						IDataCursor idc = ConnectionDataList[i].getCursor();
						String connectionAlias = null;
						if (idc.first("connectionAlias")) {
							connectionAlias = (String) (idc.getValue());
						}
						
						String conType = null;
						if (idc.first(CONNECTION_TYPE)) {
							conType = (String) (idc.getValue());
						}
						// The connection type is fetched from the resource configuration only when
						// it is missing and an alias exists. It is then written into the returned
						// entry, so callers see a type for each aliased connection.
						if (conType == null && connectionAlias != null) {
							conType = getConnectionType(connectionAlias);
							idc.insertAfter(CONNECTION_TYPE, conType);
						}
					}
				}
				IDataCursor pipelineCursor = pipeline.getCursor();
				pipelineCursor.insertAfter("listConnections", ConnectionDataList);
				pipelineCursor.destroy();
			}
		} catch (Exception e) {
            Dump.printStackTrace(e);
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            throw new ServiceException(e);
		}
	}

	/**
	 * Gets a list of all currently enabled packages
	 * 
	 * @param pipeline  input:
	 *                  output:
	 *                    packages: package list
	 *                    exxIsVersion: WmEntireX Adapter version 1
	 * 
	 * @throws ServiceException
	 */
    public static final void listEnabledPackages (IData pipeline)
    		throws ServiceException
    {
        try {
        	IDataCursor cursor = pipeline.getCursor();
        	// The enabled packages are taken from the server's getEnabledPackages service output.
        	IData packages = Service.doInvoke(NSName.create("wm.server.ns:getEnabledPackages"), (IData) null);
			IDataCursor cur_packages = packages.getCursor();
			IDataUtil.put(cursor, "packages", packages);
			IDataUtil.put(cursor, "exxIsVersion", EXX_IS_VERSION);
		    cursor.destroy();
		    cur_packages.destroy();
        } catch (Exception e) {
            Dump.printStackTrace(e);
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            throw new ServiceException(e);
        }
    }

	/**
	 * Marks the service with given name in package as loaded.
	 * 
	 * @param pipeline  input:
	 *                    serviceName
	 *                    packageName
	 *                  output:
	 */
	public static final void loadAS(IData pipeline) {
        String serviceName = EMPTY_STRING;
        String pkg = EMPTY_STRING;

		// Input values
        IDataCursor cursor = pipeline.getCursor();
        if (cursor.first("serviceName")) {
        	serviceName = (String) cursor.getValue();
    	}
        if (cursor.first(PACKAGE_NAME)) {
        	pkg = (String) cursor.getValue();
    	}

		// An unknown package name makes getPackage return nothing usable, and the next call fails
		// with an unchecked exception. This service has no catch for that.
		com.wm.app.b2b.server.Package wpkg = PackageManager.getPackage(pkg);
		wpkg.getState().setLoaded(serviceName);

		cursor.destroy();
	}
	
	/**
	 * Merge the property file from the utilities with property file from the configuration.
	 * 
	 * @param pipeline  input:
	 *                    connSettings
	 *                    connectionName
	 *                  output:
	 *                    connSettings
	 *                    propertyFile
	 *                    serverMapping
	 * 
	 * @throws ServiceException
	 */
    public static final void mergePropertyFiles (IData pipeline)
    		throws ServiceException
    {
        String uPF = EMPTY_STRING;
        String cPF = EMPTY_STRING;
        String uCP = EMPTY_STRING;
        String cCP = EMPTY_STRING;
        String cNS = EMPTY_STRING;
		ConnectionDataNode cdn = null;

        IDataCursor cursor = pipeline.getCursor();
		IData ndInput = IDataFactory.create();
        IDataCursor cur = ndInput.getCursor();
        if (cursor.first("connectionName")) {
        	String conName = (String) cursor.getValue();
        	IDataUtil.put(cur, "name", conName);
    	}
        cur.destroy();

        IDataFactory.create();
        try {
			IData ndOutput = Service.doInvoke("wm.server.ns", "getNode", ndInput);

			IDataCursor cur_nd = ndOutput.getCursor();
			Object nd = IDataUtil.get(cur_nd, "node");

   			// Values from the stored connection are used only if the named node is a connection
   			// node. Otherwise they stay "" and only the pipeline settings take part in the merge.
   			if (nd instanceof ConnectionDataNode) {
				cdn = (ConnectionDataNode) nd;
				cur_nd.destroy();
				IData conPro = cdn.getConnectionProperties();
				IDataCursor cpcur = conPro.getCursor();

				// Get from connection properties
				uPF = IDataUtil.getString(cpcur, "propertyFile");
				uCP = IDataUtil.getString(cpcur, COBOL_METADATA_INFORMATION);

		        cpcur.destroy();
			}
			
   			// Get from connection settings
   			if (cursor.first(CONN_SETTINGS)) {
   				IData input = (IData) cursor.getValue();

	   			IDataCursor cs = input.getCursor();
	   			if (cs.first(PROPERTY_FILE)) {
	       			cPF = (String) cs.getValue();
	   			}

	   			if (cs.first(COBOL_METADATA_INFORMATION)) {
	       			cCP  = (String) cs.getValue();
	       			// A null mapping is normalised to "" so merge never receives null for the
	       			// connection-side mapping. The property file value is not normalised in this
	       			// way.
	       			if (cCP == null) {
	       				cCP = EMPTY_STRING;
	       			}
	   			}

				// merge returns a pair. An empty first element means failure, and the second
				// element then holds the error text. Otherwise the two elements are the merged
				// property file and the merged server mapping.
				String[] ret = IDLMetadata.merge(cPF, uPF, cCP, uCP);

				if (EMPTY_STRING.equals(ret[0])) {
					throw new ServiceException(ret[1]);
				}

				cPF = ret[0];
				cCP = ret[1];
	
				// The property file is updated only if connSettings already has that key. The
				// mapping is inserted when it is missing, so the merged mapping is always present
				// afterwards.
				if (cs.first(PROPERTY_FILE)) {
		   			cs.setValue(cPF);
				}
				if (cs.first(COBOL_METADATA_INFORMATION)) {
		   			cs.setValue(cCP);
				} else {
					cs.insertAfter(COBOL_METADATA_INFORMATION, cCP);
				}
   				cs.destroy();
	
				// put merge values
				if (cursor.first(PROPERTY_FILE)) {
	    			cursor.setValue(cPF);
	   			} 
				if (cursor.first(SERVER_MAPPING)) {
					cursor.setValue(cCP);
	   			} else {
	   				cursor.insertAfter(SERVER_MAPPING, cCP);
	   			}

			    cursor.destroy();
   			}
		} catch (Exception e) {
            Dump.printStackTrace(e);
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            throw new ServiceException(e);
		}
	}

	/**
	 * Replaces all unsupported character with "_<digit>" or "_<character>".
	 * 
	 * @param pipeline  input:
	 *                    inString
	 *                  output:
	 *                    outString
	 */
	public static final void replaceInvalidNSChars (IData pipeline) {
        // A missing inString is treated as "", which yields "". An inString key that is present
        // but null fails in the replacement.
        String inString = EMPTY_STRING;
		String outString = null;

        IDataCursor cursor = pipeline.getCursor();
        if (cursor.first("inString")) {
        	inString = (String) cursor.getValue();
    	}
        outString = replaceInvalidNamespaceCharacters(inString);

        IDataUtil.put(cursor, "outString", outString);
        cursor.destroy();
	}

	/**
	 * Replaces all unsupported character with "_<digit>" or "_<character>".
	 * 
	 * @param inString
	 *            input string
	 * @return output string.
	 **/
	static public String replaceInvalidNamespaceCharacters (final String inString) {
		try {
			// A null input throws NullPointerException here. It is not caught, because only
			// ParseException is handled.
			final int len = inString.length();
			final StringBuilder outString = new StringBuilder(len);
			char next_ch;
			// Each listed character becomes '_' followed by one fixed character, and '-' becomes a
			// bare '_'. All other characters are copied unchanged. Example: "a.b c" gives
			// "a_9b_Vc". The output can be longer than the input, and different inputs can give
			// the same output.
			for (int i = 0; i < len; i++) {
				next_ch = inString.charAt(i);
				switch (next_ch) {
				case '!':
					outString.append("_5");
					break;
				case '%':
					outString.append("_6");
					break;
				case '&':
					outString.append("_2");
					break;
				case '+':
					outString.append("_1");
					break;
				case '-':
					outString.append("_");
					break;
				case '.':
					outString.append("_9");
					break;
				case ':':
					outString.append("_8");
					break;
				case '?':
					outString.append("_4");
					break;
				case '*':
					outString.append("_7");
					break;
				case '~':
					outString.append("_H");
					break;
				case ' ':
					outString.append("_V");
					break;
				case '=':
					outString.append("_I");
					break;
				case '<':
					outString.append("_S");
					break;
				case '>':
					outString.append("_T");
					break;
				case '@':
					outString.append("_E");
					break;
				case '\'':
					outString.append("_J");
					break;
				case '#':
					outString.append("_3");
					break;
				case '/':
					outString.append("_D");
					break;
				case '\\':
					outString.append("_A");
					break;
				case ';':
					outString.append("_B");
					break;
				case '$':
					outString.append("_C");
					break;
				case '[':
					outString.append("_P");
					break;
				case ']':
					outString.append("_Q");
					break;
				case '{':
					outString.append("_N");
					break;
				case '}':
					outString.append("_O");
					break;
				case '(':
					outString.append("_L");
					break;
				case ')':
					outString.append("_M");
					break;
				case '|':
					outString.append("_R");
					break;
				case '"':
					outString.append("_U");
					break;
				case '^':
					outString.append("_F");
					break;
				case ',':
					outString.append("_G");
					break;
				case '`':
					outString.append("_K");
					break;
				default:
					outString.append(next_ch);
					break;
				}
			}
			return outString.toString();
		} catch (ParseException e) {
		}

		return null;
	}

	/**
	 * Sets connectionType and sets ConnFactoryClass and serviceTemplate
	 * based on the connection type.
	 * 
	 * @param pipeline  input:
	 *                    connectionType
	 *                  output:
	 *                    ConnFactoryClass
	 *                    connectionType
	 *                    serviceTemplate
	 * 
	 * @throws ServiceException
	 */
	public static final void setConnType (IData pipeline)
			throws ServiceException
	{
        String type = null;
        String conFactoryClass = null;
 		String serviceTemplate = null;

        IDataCursor cursor = pipeline.getCursor();
		try {
			// These defaults apply when the pipeline carries no connectionType key.
			conFactoryClass = "com.zallador.entirex.wmadapter.EntireXConnectionFactory";
			serviceTemplate = RPC_CLIENT;
	        if (cursor.first(CONNECTION_TYPE)) {
	        	type = (String) cursor.getValue();

	        	// A connectionType key that is present but null is treated as RpcConnection. If
	        	// the key is absent entirely, the RpcConnection defaults set above are used, and a
	        	// null type is written back.
	        	if (type == null) {
	        		type = "RpcConnection";
	        	}

	        	switch (type) {
				case "RpcConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXConnectionFactory";
	        		serviceTemplate = RPC_CLIENT;
					break;
				case "ReliableRpcConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXReliableConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.wmadapter.ReliableRPCClient";
					break;
				case "RpcListenerConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXListenerConnectionFactory";
	        		serviceTemplate = RPC_CLIENT;
					break;
				case "ReliableRpcListenerConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXReliableListenerConnectionFactory";
	        		serviceTemplate = RPC_CLIENT;
					break;
				case "ImsConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.IMSConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.wmadapter.IMSClient";
					break;
				case "CicsConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.CicsConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.wmadapter.CicsClient";
					break;
				case "ApplinXConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.ApplinXConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.wmadapter.ApplinXClient";
					break;
				case "DirectRpcConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXDirectConnectionFactory";
	        		serviceTemplate = RPC_CLIENT;
					break;
				case "DirectRpcListenerConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.EntireXDirectListenerConnectionFactory";
	        		serviceTemplate = RPC_CLIENT;
					break;
				case "ACIConnection":
	        		conFactoryClass = "com.zallador.entirex.wmadapter.ACIConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.wmadapter.ACIClient";
					break;
				case "CobolConverterConnection":
	        		conFactoryClass = "com.zallador.entirex.cobconverter.CobolConverterConnectionFactory";
	        		serviceTemplate = "com.zallador.entirex.cobconverter.CobolConverterClient";
					break;
				// An unrecognised type fails the service before any output is written.
				default:
		        	throw new ServiceException("setConnType: unknown connection type " + type);
				}
	    	}
        	IDataUtil.put(cursor, "ConnFactoryClass", conFactoryClass);
        	// a present but null connectionType is stored as RpcConnection
        	IDataUtil.put(cursor, CONNECTION_TYPE, type);
            IDataUtil.put(cursor, "serviceTemplate", serviceTemplate);
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw new ServiceException(e);
		} finally {
			cursor.destroy();
		}
	}

	static void copyKeyValue(IDataCursor tc, IDataCursor dc, String key) {
		try {
			// The value is copied under the same key name it had in the source.
			copyKeyValue(tc, dc, key, key);
		} catch (ParseException e) {
		}
	}
	
	static void copyKeyValue (IDataCursor tc, IDataCursor dc, String key,
			String newkey) {
		try {
			if (tc.first(key)) {
				Object val = tc.getValue();
				if (val instanceof String) {
					// Empty strings and nulls are not copied, so the target never gets a key whose
					// value is empty. A missing key is also skipped, and the target keeps no entry
					// for it.
					if (!EMPTY_STRING.equals(val)) {
						// insertAfter adds a new entry after the cursor position. It does not
						// replace an existing key, so copying the same key twice leaves
						// duplicates.
						dc.insertAfter(newkey, val);
					}
				} else if (val != null) {
					dc.insertAfter(newkey, val);
				}
			}
		} catch (ParseException e) {
		}
  	}

	static void createXmlBinding(IData pipeline, String [] propertyNames) throws Exception {
		// create fields for XML binding
		IData[] fields = new IData[propertyNames.length];
		for (int i = 0; i < fields.length; i++) {
			IData field = IDataFactory.create();
			fields[i] = field;
			IDataCursor fc = field.getCursor();
			IDataUtil.put(fc, "name", propertyNames[i]);
			IDataUtil.put(fc, "resultType", "String");
			IDataUtil.put(fc, "onnull", "continue");
			IDataUtil.put(fc, "queryType", "WQL");
			// Each property is read from the first Values element of the bound document. If a
			// value is absent, the field continues without it instead of failing.
			IDataUtil.put(fc, "query", "doc.Values[0]." + propertyNames[i] + ".text");
			fc.destroy();
        }
		IDataCursor cursor = pipeline.getCursor();
        IDataUtil.put(cursor, "fields", fields);
        cursor.destroy();
        
        // bind XML document fields to pipeline
        QueryDocument doc = QueryDocument.create(pipeline);
		// Binding needs a document that can be built from the pipeline. Without one the service
		// fails here.
		if (doc == null) {
			throw new ServiceException("Could not bind XML document.");
    	}
		doc.bindFieldsFromPipe(pipeline);
	}
	
	private static String getConnectionType(final String connectionAlias) throws Exception {
		// get ART connection properties
		IData ins = IDataFactory.create();
		IDataCursor idc = ins.getCursor();
		idc.insertAfter("connectionAlias", connectionAlias);
		idc.destroy();

        IData outs = Service.doInvoke(NSName.create("wm.art.admin.connection:getResourceConfiguration"), ins);
		idc = outs.getCursor();
        String conType = null;
		// This returns null when the configuration has no mcfDisplayName. The listed entry then
		// gets a null connectionType.
		if (idc.first("mcfDisplayName")) {
			conType = (String)(idc.getValue());
          }
		idc.destroy();

		return conType;
	}

	/*
	 * If SVM defined, ApplinX and ACI connections are rejected and
	 * the mappings of IMS, CICS and COBOL Converter connections are validated.
	 */
	private static void checkSVM(IDataCursor topCursor) throws ServiceException {
		final String serverMapping = IDataUtil.getString(topCursor, SERVER_MAPPING);
		// Validation runs only for a non-empty serverMapping. A null or empty mapping accepts
		// every connection type without reading connectionType.
		if (serverMapping != null && serverMapping.length() != 0) {
	        final String type = IDataUtil.getString(topCursor, CONNECTION_TYPE);

            // A switch on a null String throws NullPointerException. So a serverMapping without a
            // connectionType fails, and callers wrap that in a ServiceException. Types not listed
            // fall through without any check.
            switch (type) {
            case "ApplinXConnection":
            case "ACIConnection":
                throw new ServiceException(type + " does not support CVM/SVM");
            case "RpcConnection":
            case "ReliableRpcConnection":
            case "DirectRpcConnection":
            case "RpcListenerConnection":
            case "ReliableRpcListenerConnection":
            case "DirectRpcListenerConnection":
                break;
            case "ImsConnection":
            case "CicsConnection":
            case "CobolConverterConnection":
				// The mapping holds one SVM entry per CRLF-separated line. Empty lines are
				// skipped. Every remaining line must pass the checks, and the first failing line
				// stops validation.
				String[] clines = serverMapping.split("\r\n");
				for (String line: clines) {
					if (line.length() > 0) {
		            	SVMParser svmp = new SVMParser(line);
		            	char tlang = svmp.getTargetLanguage();
		            	char itype = svmp.getSourceType();
		            	char inf = svmp.getTargetLanguageFlavour();
		            	
		            	switch (type) {
		            	case "ImsConnection":
			                if (tlang != 'O') {
			                   	throw new ServiceException("IMS Connect connections only support language COBOL (actual language=" + IDLMetadata.targetlanguageAsString(tlang) + ')');
			                }
			                if (itype != 'M') {
				               	throw new ServiceException("IMS Connect connections only support interface type IMS MPP (actual interface type=" + IDLMetadata.interfaceTypeAsString(itype, tlang, inf) + ')');
		                	}
		            		break;
		            	case "CicsConnection":
			                if (tlang != 'O') {
			                	throw new ServiceException("CICS ECI connections only support language COBOL (actual language=" + IDLMetadata.targetlanguageAsString(tlang) + ')');
			                }
			                if (itype != 'D') {
				               	throw new ServiceException("CICS ECI connections only support interface type CICS DFHCOMAREA (actual interface type=" + IDLMetadata.interfaceTypeAsString(itype, tlang, inf) + ')');
		            		}
		                	break;
		            	case "CobolConverterConnection":
			                if (tlang != 'O') {
			                	throw new ServiceException("COBOL Converter connections only support language COBOL (actual language=" + IDLMetadata.targetlanguageAsString(tlang) + ')');
			                }
			                // The COBOL Converter accepts source types 'B', 'D' and 'W'. Any other
			                // type is rejected.
			                if (itype != 'B' && (itype != 'D' && itype != 'W')) {
			                	throw new ServiceException("COBOL Converter connections only support interface type Batch or CICS DFHCOMAREA (actual interface type=" + IDLMetadata.interfaceTypeAsString(itype, tlang, inf) + ')');
		            		}
		            		break;
		            	// This branch can only be reached if the outer case list gains a type
		            	// without a matching inner case.
		            	default:
		            		throw new ServiceException("setConnType: unknown connection type " + type);
		            	}
					}
				}
            }
		}
    }

	public static void deleteAdapterServiceNode (IData pipeline)
			throws ServiceException
	{
        IDataCursor cursor = pipeline.getCursor();
        String nodeName = IDataUtil.getString(cursor, "nodeName");
        // A nodeName that is missing or malformed fails in NSName.create or getNode before the try
        // block, so it is not wrapped like the delete failure.
        NSNode nsNode = Namespace.current().getNode(NSName.create(nodeName));
        if (nsNode == null) {
        	throw new ServiceException("Node " +  nodeName + " is null");
        }
		// The delete service reads the node name and its owning package from these keys, so both
		// must be set before the call.
		IDataUtil.put(cursor, "node_nsName", nodeName);
		IDataUtil.put(cursor, "node_pkg", nsNode.getPackage().getName());
	    cursor.destroy();	

        try {
			Service.doInvoke(NSName.create("wm.server.ns:deleteNode"), pipeline);
        } catch (Exception e) {
            Dump.printStackTrace(e);
            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            }
            throw new ServiceException(e);
        }
	}

	/**
	 * Returns list of connection types,
	 * corresponding connection settings (service name) and
	 * whether these types are enabled in the license (and other data per connection type)
	 */
	public static void getConnectionTypes(IData pipeline) {

    	// EntireX specific values
		final String[] connectionTypes = {"RpcConnection", "DirectRpcConnection", "ReliableRpcConnection", "RpcListenerConnection", "DirectRpcListenerConnection", 
										  "ReliableRpcListenerConnection", "ImsConnection", "CicsConnection", "ACIConnection", "CobolConverterConnection"};
		final String[] connectionTypeDisplayNames = {"EntireX RPC Connection", "EntireX Direct RPC Connection", "EntireX Reliable RPC Connection", "EntireX RPC Listener Connection", 
			"EntireX Direct RPC Listener Connection", "EntireX Reliable RPC Listener Connection","IMS Connect Connection", "CICS ECI Connection", "ACI Server Connection",
			"COBOL Converter Connection"};
		final String[] connectionSettings =  {"DialogSettingsPsp", "DialogSettingsPsp", "DialogSettingsPsp", "DialogSettingsPsl", "DialogSettingsPsl",
											  "DialogSettingsPsl", "DialogSettingsPsi","DialogSettingsPsc" , "DialogSettingsAci", "DialogSettingsCob"};
		final String[] listenerAttribute  =  {"false", "false", "false", "true", "true",
											  "true", "false","false" , "false", "false" };
		final String[] reliableAttribute =   {"false", "false", "true", "false", "false",
											  "true", "false","false" , "false", "false" };
		String serviceLicenseFilename = EntireXAdapter.getInstance().getLicenseFilename();

		// License flags are evaluated on each call. Only the Direct RPC, IMS, CICS and COBOL
		// Converter types depend on the license, and the others are always "true".
		LicenseCheck lc = new LicenseCheck(serviceLicenseFilename);
		lc.checkLicense();
		final String[] lisenseAttribute  =  {"true", (lc.hasDirectRpcLicense()?"true":"false"), "true", "true", (lc.hasDirectRpcLicense()?"true":"false"),
											 "true", (lc.hasIMSLicense()?"true":"false"),(lc.hasCICSLicense()?"true":"false") , "true", (lc.hasCobolConverterLicense()?"true":"false") };
		// These are the types whose mapping is validated in checkSVM, and they are marked as
		// needing an SVM.
		final String[] needsSVMAttribute  =  {"false", "false", "false", "false", "false", 
											   "false", "true","true" , "false", "true" };

        IDataCursor cur = pipeline.getCursor();
		IDataUtil.put(cur, "connections", connectionTypes);
        IDataUtil.put(cur, "connectionDisplayNames", connectionTypeDisplayNames);
        IDataUtil.put(cur, "settings", connectionSettings);
        IDataUtil.put(cur, "listenerAttribute", listenerAttribute);
        IDataUtil.put(cur, "reliableAttribute", reliableAttribute);
        IDataUtil.put(cur, "lisenseAttribute", lisenseAttribute);
        IDataUtil.put(cur, "needsSVMAttribute", needsSVMAttribute);
		cur.destroy();

		getExxIsVersion(pipeline);
	}

	/**
	 * Never thrown; it only appears in catch clauses of this class.
	 */
	public static class ParseException extends RuntimeException {
	}

}
