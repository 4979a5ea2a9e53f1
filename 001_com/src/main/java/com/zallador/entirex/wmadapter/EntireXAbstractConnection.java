/*
 * Base for adapter connections that answer resource-domain lookups from a DynamicLibrary's
 * metadata. The constructor gives each connection a sequential id, turns dots in the extra
 * parameter names into underscores and takes the adapter singleton and its logger.
 * registerResourceDomain registers this connection as the lookup for each domain name, and
 * adapterResourceDomainLookup answers each name with fixed option lists, program names, raw
 * metadata, or parameter names and Java types built by merging library parameters with fixed error
 * fields and extra dynamic parameters. Client services and listeners see input and output swapped,
 * and any failure in a lookup is rethrown as an adapter exception with code 228.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;

/** Abstract class with common operations, inherited by connection classes. */
abstract class EntireXAbstractConnection extends WmManagedConnection {

	/**
	 * Shared by all instances and incremented in each constructor, so ids start at "1" and follow
	 * construction order.
	 */
	private static int counter = 1;
	// Used to identify the resource adapter connection in log messages
	protected String id;
	private boolean mapToString;
	protected EntireXAdapter instance;
	protected ARTLogger logger;
	/**
	 * Fixed at construction; decides which listening service kinds are rejected in the function
	 * name lookup.
	 */
	private final boolean reliable;
	protected DynamicLibrary library;
	/**
	 * Extra signature entries placed after throwException in inputSignatureNames; never null after
	 * construction.
	 */
	private String[] dynamicInputParams;
	/**
	 * Entries appended after the three error fields in outputSignatureNames; null is handled the
	 * same as empty.
	 */
	private String[] dynamicOutputParams;

	public EntireXAbstractConnection(String[] outputParameters, DynamicLibrary library, boolean reliable) {
		this.id = Integer.toString(counter++);
		this.library = library;
		this.reliable = reliable;
		// A null array yields no extra entries, so the input signature then ends at
		// throwException.
		if (outputParameters == null)
			dynamicInputParams = new String[0];
		else {
			dynamicInputParams = outputParameters;
			// The caller's array is changed in place: "a.b" becomes "a_b".
			for (int i = 0; i < dynamicInputParams.length; i++)
				dynamicInputParams[i] = dynamicInputParams[i].replace('.', '_');
		}
		instance = EntireXAdapter.getInstance();
		logger = instance.getLogger();
		logger.logDebugPlus(5, 225, id);
	}

	final boolean isReliable() {
		return reliable;
	}

	final boolean getMapToString() {
		return mapToString;
	}

	final void setMapToString(boolean mapToString) {
		this.mapToString = mapToString;
	}

	/**
	 * Gets the DynamicLibrary.
	 * 
	 * @return the library
	 */
	final DynamicLibrary getLibrary() {
		return library;
	}

	public void setDynamicOutputParams(String[] dynamicOutputParams) {
		this.dynamicOutputParams = dynamicOutputParams;
	}

	/**
	 * Registers the resource domains of this connection.
	 * 
	 * @param accessProvider
	 *            -- the access the resource domains are registered at.
	 * @throws AdapterException
	 */
	public final void registerResourceDomain(WmAdapterAccess accessProvider) throws AdapterException {
		// Each lookup names this connection as its handler, so these names later arrive in
		// adapterResourceDomainLookup.
		accessProvider.addResourceDomainLookup(null, "functionNames", this);
		accessProvider.addResourceDomainLookup(null, "decimalParams", this);
		accessProvider.addResourceDomainLookup(null, "alphanumericParams", this);
		accessProvider.addResourceDomainLookup(null, "justifyNumericParams", this);
		accessProvider.addResourceDomainLookup(null, "justifyAlphaParams", this);
		// Registered with fixed values, so this domain has no branch in the lookup method.
		accessProvider.addResourceDomain(new ResourceDomainValues("nullvalueSuppressionParams", new String[] {
			"No suppression", "Suppress null elements", "Suppress null elements and trim array cells at end",
			"Suppress null elements and trim array cells at end containing null elements and zero numbers" }));
		accessProvider.addResourceDomainLookup(null, "inputParameterTypes", this); // types of input parms for a function
		accessProvider.addResourceDomainLookup(null, "inputParameterNames", this); // names of input parms for a function
		accessProvider.addResourceDomainLookup(null, "inputParameterIdls", this); // IDL types of input parms for a function
		accessProvider.addResourceDomainLookup(null, "inputSignatureNames", this); // input signature for a function
		accessProvider.addResourceDomainLookup(null, "inputSignatureTypes", this); // corresponding Java types for signature

		accessProvider.addResourceDomainLookup(null, "outputParameterTypes", this); // types of output parms for a function
		accessProvider.addResourceDomainLookup(null, "outputParameterNames", this); // names of output parms for a function
		accessProvider.addResourceDomainLookup(null, "outputParameterIdls", this); // IDL types of output parms for a function
		accessProvider.addResourceDomainLookup(null, "outputSignatureNames", this);
		accessProvider.addResourceDomainLookup(null, "outputSignatureTypes", this);

		// notificationNames is answered by the same branch as functionNames.
		String namesParam = "notificationNames";
		accessProvider.addResourceDomainLookup(null, namesParam, this);
		namesParam = "metaData";
		accessProvider.addResourceDomainLookup(null, namesParam, this);
		namesParam = "svmData";
		accessProvider.addResourceDomainLookup(null, namesParam, this);
	}

	/**
	 * Maps from resource domain name to the values of that domain.
	 */
	public final ResourceDomainValues[] adapterResourceDomainLookup(String adapterServiceName, String resourceDomainName,
		String[][] qualifiers) throws AdapterException {
		// Getting the library name can fail with MetaDataException; the same debug entry is then
		// logged with "no library" in its place.
		try {
			logger.logDebugPlus(5, 200, new String[] { resourceDomainName, library.getLibraryName(null),
				id, adapterServiceName, dispValues(qualifiers) });
		} catch (MetaDataException e1) {
			logger.logDebugPlus(5, 200, new String[] { resourceDomainName, "no library", id,
				adapterServiceName, dispValues(qualifiers) });
		}
		// Only service names ending in "Client" count as clients; every other service is handled
		// as a listener, which swaps input and output parameters below.
		boolean isClient = adapterServiceName.endsWith("Client");
		try {
			ResourceDomainValues[] values = null;
			if (resourceDomainName.equals("functionNames") || resourceDomainName.equals("notificationNames")) {
				// A reliable connection rejects services ending in "SyncListening" with code 230,
				// and a non-reliable one rejects those ending in "AsyncListening" with 231.
				if (reliable && adapterServiceName.endsWith("SyncListening")) {
					throw instance.createAdapterException(230);
				} else if (!reliable && adapterServiceName.endsWith("AsyncListening")) {
					throw instance.createAdapterException(231);
				}
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, library.getProgramNames()
					.toArray(new String[] {})) };
			} else if (resourceDomainName.equals("decimalParams")) {
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] {
					"Remove leading zeroes & keep decimal point", "Remove leading zeroes & remove decimal point",
					"Keep leading zeroes & keep decimal point", "Keep leading zeroes & remove decimal point" }) };
			} else if (resourceDomainName.equals("justifyNumericParams")) {
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] { "not justified",
					"left justified", "right justified" }) };
			} else if (resourceDomainName.equals("justifyAlphaParams")) {
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] { "not justified",
					"left justified", "right justified" }) };
			} else if (resourceDomainName.equals("alphanumericParams")) {
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] {
					"Remove whitespace characters", "Keep whitespace characters" }) };
			} else if (resourceDomainName.equals("metaData")) {
				// A single value holding the library's whole metadata string.
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] { library.getMetaData() }) };
			} else if (resourceDomainName.equals("svmData")) {
				values = new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName, new String[] { library.getSVMData() }) };
			} else if (resourceDomainName.equals("inputParameterNames")) {
				// qualifiers[0][0] is the function name and qualifiers[1][0] the flag; only the
				// exact string "true" selects the synchronous types. Missing qualifiers throw a
				// runtime exception that ends as code 228.
				String functionName = qualifiers[0][0];
				String sLevel = qualifiers[1][0];
				boolean canBeSynchronous = sLevel.equals("true");
				if (isClient /* service */) {
					String[] names = library.getInputParameterNames(functionName).toArray(new String[] {});
					String[] idls = library.getInputParameterIdls(functionName).toArray(new String[] {});
					String[] types = library.getInputParameterTypes(functionName, canBeSynchronous).toArray(new String[] {});
					values = new ResourceDomainValues[] { new ResourceDomainValues("inputParameterNames", names),
						new ResourceDomainValues("inputParameterIdls", idls),
						new ResourceDomainValues("inputParameterTypes", types) };
				} else { /* listener */
					// The listener reports the library's output parameters under the input domain
					// names.
					values = new ResourceDomainValues[] {
						new ResourceDomainValues("inputParameterNames", library.getOutputParameterNames(functionName)
							.toArray(new String[] {})),
						new ResourceDomainValues("inputParameterIdls", library.getOutputParameterIdls(functionName)
							.toArray(new String[] {})),
						new ResourceDomainValues("inputParameterTypes", library.getOutputParameterTypes(functionName, canBeSynchronous)
							.toArray(new String[] {})) };
				}
			} else if (resourceDomainName.equals("inputSignatureNames")) {
				String functionName = qualifiers[0][0];
				String sLevel = qualifiers[1][0];
				boolean canBeSynchronous = sLevel.equals("true");
				
				String[] inParamInterface = library.getInputParameterNames(functionName).toArray(new String[] {});
				String[] idls2 = library.getInputParameterTypes(functionName, canBeSynchronous).toArray(new String[] {});
				// Layout is library inputs, then throwException, then the extra parameters. With
				// inputs a, b and extras {"x", "BLOB_y"}: length 2+1+2=5, names inRec.a, inRec.b,
				// throwException, x, y with types lib, lib, String, String, Object.
				String[] names = new String[inParamInterface.length + 1/*throwException*/+ dynamicInputParams.length];
				String[] types = new String[names.length];
				// copy input types
				System.arraycopy(idls2, 0, types, 0, idls2.length);
				int inputparam = 0;
				for(int i = 0; i < names.length; i++) {
					if (i < inParamInterface.length) {
						names[i] = "inRec." + inParamInterface[i];
					} else if (i == inParamInterface.length) {
						names[i] = "throwException";
						types[i] = "java.lang.String";
					} else {
						// A "BLOB_" prefix is stripped from the name and the entry is typed as
						// Object instead of String.
						if ( dynamicInputParams[inputparam].startsWith("BLOB_")) {
							names[i] = dynamicInputParams[inputparam++].substring("BLOB_".length());
							types[i] = "java.lang.Object";
						} else {
							names[i] = dynamicInputParams[inputparam++];
							types[i] = "java.lang.String";
						}
					}
				}
				values = new ResourceDomainValues[] { new ResourceDomainValues("inputSignatureNames", names),
					new ResourceDomainValues("inputSignatureTypes", types) };
			} else if (resourceDomainName.equals("outputParameterNames")) {
				String functionName = qualifiers[0][0];
				String bool = qualifiers[1][0];
				boolean canBeSynchronous = bool.equals("true");
				if (isClient /*service*/) {
					String[] names = library.getOutputParameterNames(functionName).toArray(new String[] {});
					String[] idls = library.getOutputParameterIdls(functionName).toArray(new String[] {});
					String[] types = library.getOutputParameterTypes(functionName, canBeSynchronous).toArray(new String[] {});
					values = new ResourceDomainValues[] { new ResourceDomainValues("outputParameterNames", names),
						new ResourceDomainValues("outputParameterIdls", idls),
						new ResourceDomainValues("outputParameterTypes", types) };
				} else { /* listener */
					// The listener reports the library's input parameters under the output domain
					// names.
					values = new ResourceDomainValues[] {
						new ResourceDomainValues("outputParameterNames", library.getInputParameterNames(functionName)
							.toArray(new String[] {})),
						new ResourceDomainValues("outputParameterIdls", library.getInputParameterIdls(functionName)
							.toArray(new String[] {})),
						new ResourceDomainValues("outputParameterTypes", library.getInputParameterTypes(functionName, canBeSynchronous)
							.toArray(new String[] {})) };
				}
			} else if (resourceDomainName.equals("outputSignatureNames")) {
				// Output layout is library outputs with an "outRec." prefix, then errorFlag,
				// errorMessage and errorCode, then the extra output params. With output r and
				// extras {"BLOB_doc"}: names outRec.r, errorFlag, errorMessage, errorCode, doc and
				// types lib, String, String, String, Object.
				String[] outputParamInterface1 = new String[] { "errorFlag", "errorMessage", "errorCode" };
				String[] outputParamInterface;
				// With no extra output params the signature ends at the three error fields.
				if (dynamicOutputParams == null || dynamicOutputParams.length == 0)
					// only default Errorhandling
					outputParamInterface = outputParamInterface1;
				else {
					outputParamInterface = new String[outputParamInterface1.length + dynamicOutputParams.length];
					System.arraycopy(outputParamInterface1, 0, outputParamInterface, 0, outputParamInterface1.length);
					System.arraycopy(dynamicOutputParams, 0, outputParamInterface, outputParamInterface1.length, dynamicOutputParams.length);
				}
				String functionName = qualifiers[0][0];
				String sLevel = qualifiers[1][0];
				boolean canBeSynchronous = sLevel.equals("true");
				
				String[] outParamlib = library.getOutputParameterNames(functionName).toArray(new String[] {});
				String[] idls = library.getOutputParameterTypes(functionName, canBeSynchronous).toArray(new String[] {});
				String[] names = new String[outParamlib.length + outputParamInterface.length ];
				String[] types = new String[names.length];
				// copy output types
				System.arraycopy(idls, 0, types, 0, idls.length);
				int outputparam = 0;
				for(int i = 0; i < names.length; i++) {
					if (i < outParamlib.length) {
						names[i] = "outRec." + outParamlib[i];
					}
					else {
						if ( outputParamInterface[outputparam].startsWith("BLOB_")) {
							names[i] = outputParamInterface[outputparam++].substring("BLOB_".length());
							types[i] = "java.lang.Object";
						} else {
							names[i] = outputParamInterface[outputparam++];
							types[i] = "java.lang.String";
						}
					}
				}
				values = new ResourceDomainValues[] { new ResourceDomainValues("outputSignatureNames", names),
					new ResourceDomainValues("outputSignatureTypes", types) };
			} else
				throw new EntireXException(215, new String[] { resourceDomainName });
			// NB values must be non-null
			return values;
		} catch (RuntimeException | EntireXException | DynamicRPCException e) {
			// An unknown domain name (215), bad qualifiers and library errors all end here,
			// wrapped in an adapter exception with code 228 that keeps the cause.
			throw EntireXException.createAdapterException(228, e);
		}
	}

	private String dispValues(String[][] qualifiers)
	{
		// Builds a log string only: each qualifier becomes "[x,y]value " and null rows are
		// skipped, so {{"F"},{"true"}} gives "[0,0]F [1,0]true ".
		StringBuilder xy = new StringBuilder(128);
		if(qualifiers != null) {
			for(int x = 0; x < qualifiers.length; x++) {
				String[] q2 = qualifiers[x];
				if(q2 != null) {
					for(int y = 0; y < q2.length; y++) {
						xy.append("[" + x + "," + y + "]" + q2[y] + ' ');
						}
					}
				}
			}
		return xy.toString();
		}

	public final Boolean adapterCheckValue(String adapterServiceName, String resourceDomainName, String[][] qualifiers, String value)
		throws AdapterException {
		// Every value is accepted, whatever the domain.
		return Boolean.TRUE;
	}

	/** Sets the application monitor of this connection. */
	public abstract void setAppMon(AppMon appMon);

	/**
	 * @returns true if the connection requires initialization.
	 */
	protected boolean initializationRequired() {
		// Default answer; subclasses that need initialization override it.
		return false;
	}

} // end class EntireXAbstractConnection
