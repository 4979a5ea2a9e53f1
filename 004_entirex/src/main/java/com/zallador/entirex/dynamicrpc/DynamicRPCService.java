package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.IDLtoProperties;
import com.zallador.entirex.idl.IdlModel;
import com.zallador.entirex.idl.ParserException;
import com.zallador.entirex.rpcbridge.MappingData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * RPC service which calls server programs described by Natural IDL or by a
 * given {@link DynamicLibrary}, without generated stubs.
 */
public class DynamicRPCService extends RPCService {
	private final DynamicMarshaller marshaller;
	private final DynamicLibrary library;
	private IDLRoot idlRoot = null;
	private boolean hasInternalSvm = false;

	/**
	 * Creates a new service and sets up the Cobol SVM by parsing IDL statements
	 * in given IDL text.
	 *
	 * @param broker
	 *            Broker stub ID (e.g.
	 *            <i>broker.example:57811</i>).
	 * @param serverAddr
	 *            Server address, where the RPC is running.
	 * @param idlText
	 *            Program interfaces for this service to be defined as Natural
	 *            IDL statement. The Natural-IDL statement will be parsed and
	 *            interpreted. The resulting meta data is stored in a simple
	 *            tree. The tree is mapped to the MRPC SVM format for the ENTIRE
	 *            broker.
	 * @param reliable
	 *            If <code>true</code>, request only-once delivery of the
	 *            message.
	 * @param dmi
	 *            Implementation class for {@link DynamicMarshallerInterface}.
	 *            The default implementation is class
	 *            {@link DynamicMarshaller}.
	 * @throws MetaDataException
	 *             A parsing problem of the IDL statement
	 * @throws java.io.IOException
	 *             IO
	 */
	public DynamicRPCService(Broker broker, String serverAddr, InputStream idlText, boolean reliable,
			DynamicMarshallerInterface dmi) throws MetaDataException, IOException {
		// The IDL text is parsed before delegating, so a syntax error surfaces as
		// MetaDataException with the parser's line number appended.
		this(broker, serverAddr, createIDLRoot(idlText), reliable, dmi);
	}

	/**
	 * Creates a new service and sets up the Cobol SVM by parsing the IDL tree .
	 *
	 * @param broker
	 *            Broker stub ID (e.g.
	 *            <i>broker.example:57811</i>).
	 * @param serverAddr
	 *            Server address, where the RPC is running.
	 * @param root
	 *            With Natural IDL interface information in root.
	 *            The tree is mapped to the MRPC SVM format for the ENTIRE
	 *            broker.
	 * @param reliable
	 *            If <code>true</code>, request only-once delivery of the
	 *            message.
	 * @param dmi
	 *            Implementation class for {@link DynamicMarshallerInterface}.
	 *            The default implementation is class
	 *            {@link DynamicMarshaller}.
	 * @throws MetaDataException
	 *             A parsing problem of the IDL statement
	 * @throws java.io.IOException
	 *             IO
	 */
	public DynamicRPCService(Broker broker, String serverAddr, IDLRoot root, boolean reliable,
			DynamicMarshallerInterface dmi) throws MetaDataException, IOException {
		// A null SVM is passed on to the DynamicLibrary, which then works from the IDL-derived
		// descriptor alone.
		this(broker, serverAddr, root, reliable, dmi, null);
	}

	/**
	 * Creates a new service with the same library data object as given;
	 * similar to subclassing {@link com.zallador.entirex.aci.RPCService}.
	 *
	 * @param broker
	 *            Broker stub ID (e.g.
	 *            <i>broker.example:57811</i>).
	 * @param serverAddr
	 *            Server address, where the RPC is running.
	 * @param dynamicLibrary
	 *            Library data.
	 * @param dmi
	 *            Implementation class for {@link DynamicMarshallerInterface}.
	 *            The default implementation is class
	 *            {@link DynamicMarshaller}.
	 * @throws MetaDataException
	 *             SVM problem
	 */
	public DynamicRPCService(Broker broker, String serverAddr, DynamicLibrary dynamicLibrary,
			DynamicMarshallerInterface dmi) throws MetaDataException {
		// The library name is read once for the superclass constructor and set again afterwards,
		// so the base service always carries the name reported by this library.
		super(broker, serverAddr, dynamicLibrary.getLibraryName(null), true);
		this.library = dynamicLibrary;
		super.setLibraryName(dynamicLibrary.getLibraryName(null));
		// The marshaller is built after super() has returned, because it needs the inherited
		// marshal object that the superclass constructor sets up.
		marshaller = new DynamicMarshaller(dmi, marshal);
	}

	/**
	 * Creates a service without library data and marshaller.
	 */
	public DynamicRPCService(Broker broker, String serverAddr) {
		// Services built this way have no library or marshaller, so the call, getter and
		// program-name methods that use library throw NullPointerException on them; only
		// broker-level methods such as ping are usable.
		super(broker, serverAddr, "lib", true);
		marshaller = null;
		library = null;
	}

	/**
	 * Creates a new service for the given port and server address.
	 * 
	 * @param port
	 *            RPC service port
	 * @param host
	 *            RPC service address
	 * @param dynamicLibrary
	 *            Library data.
	 * @param dmi
	 *            Marshaller/unmarshaler
	 * @throws BrokerException
	 *             Create stub
	 * @throws MetaDataException
	 *             Invalid SVM
	 */
	public DynamicRPCService(int port, String host, DynamicLibrary dynamicLibrary, DynamicMarshallerInterface dmi)
			throws BrokerException, MetaDataException {
		super(port, host, dynamicLibrary.getLibraryName(null));
		library = dynamicLibrary;
		marshaller = new DynamicMarshaller(dmi, marshal);
	}

	/**
	 * Creates a service without library data and marshaller.
	 */
	public DynamicRPCService(int port, String host) throws BrokerException {
		super(port, host,"lib");
		marshaller = null;
		library = null;
	}

	/**
	 * Creates a new service. Same as new
	 * {@link #DynamicRPCService(Broker,java.lang.String,com.zallador.entirex.dynamicrpc.DynamicLibrary,com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface)}
	 * with a new internal broker stub.
	 * 
	 * @param dynamicLibrary
	 *            Library data.
	 * @param dmi
	 *            Implementation class for {@link DynamicMarshallerInterface}.
	 *            The default implementation is class
	 *            {@link DynamicMarshaller}.
	 * @throws MetaDataException
	 *             SVM problem
	 */
	public DynamicRPCService(DynamicLibrary dynamicLibrary, DynamicMarshallerInterface dmi) throws MetaDataException {
		super(dynamicLibrary.getLibraryName(null));
		this.library = dynamicLibrary;
		marshaller = new DynamicMarshaller(dmi, marshal);
	}

	/**
	 * Creates a new service and sets up the Cobol SVM by parsing the IDL tree .
	 *
	 * @param broker
	 *            Broker stub ID (e.g.
	 *            <i>broker.example:57804</i>).
	 * @param serverAddr
	 *            Server address, where the RPC is running.
	 * @param root
	 *            Program interfaces for this service to be defined as
	 *            Natural-IDL statement. The Natural-IDL statement will be
	 *            parsed and interpreted. The resulting meta data is stored in a
	 *            simple tree. The tree is mapped to the MRPC SVM format for the
	 *            ENTIRE broker.
	 * @param reliable
	 *            If <code>true</code>, request only-once delivery of the
	 *            message.
	 * @param dmi
	 *            Implementation class for {@link DynamicMarshallerInterface}.
	 *            The default implementation is class
	 *            {@link DynamicMarshaller}.
	 * @param svm
	 *            With text-based Cobol SVM.
	 * @throws MetaDataException
	 *             A parsing problem of the IDL statement
	 * @throws java.io.IOException
	 *             IO
	 */
	public DynamicRPCService(Broker broker, String serverAddr, IDLRoot root, boolean reliable,
			DynamicMarshallerInterface dmi, String svm) throws IOException, MetaDataException {
		// The library name is unknown until the IDL tree has been turned into a descriptor, so
		// null is passed here and the real name is set once the library exists.
		super(broker, serverAddr, null, true);
		this.idlRoot = root;
		String ddl;
		try {
			IDLtoProperties idlProp = new IDLtoProperties();
			// The IDL tree is converted to a property descriptor and then to its text form, which
			// is the input DynamicLibrary expects.
			idlProp.createDescriptor(root);
			ddl = idlProp.idlPropertiesToString();
		} catch (ParserException e) {
			// ParserException is rewrapped so callers only deal with MetaDataException, keeping
			// the parser's line number in the message.
			throw new MetaDataException(e.toString() + " (line " + e.getLineNumber() + ")");
		}
		library = new DynamicLibrary(ddl, svm, reliable);
		super.setLibraryName(library.getLibraryName(null));
		marshaller = new DynamicMarshaller(dmi, marshal);
	}

	/**
	 * Throws NullPointerException for services created without library data.
	 */
	public String getDefaultLibraryName() throws MetaDataException {
		return library.getLibraryName(null);
	}

	private static IDLRoot createIDLRoot(InputStream idlText) throws MetaDataException {
		try {
			return (new IdlModel(idlText)).getRoot();
		} catch (ParserException e) {
			throw new MetaDataException(e.toString() + " (line " + e.getLineNumber() + ")");
		}
	}

	/**
	 * Reads the program's header fields by position: 0 parameter count, 1 in/out length, 2 out
	 * length, 3 requested version, 4 groups flag, 5 variable-length flag, 6 client stub version.
	 * Numeric fields must parse as integers or NumberFormatException is thrown.
	 */
	void buildHeader(DynamicProgram dynamicProgram) throws BrokerException {
		String[] headerInfos = dynamicProgram.getHeaderInfos();

		String numParms = headerInfos[0];
		int inoutLen = Integer.parseInt(headerInfos[1]);
		int outLen = Integer.parseInt(headerInfos[2]);
		MappingData cobolMetadata = dynamicProgram.getCobolMetadata();
		int iClientStubVersion = Integer.parseInt(headerInfos[6]);
		int reqVersion = Integer.parseInt(headerInfos[3]);
		// Requests below version 2030 are raised to 2030 when Cobol meta data is present
		if (reqVersion < 2030) {
			if (cobolMetadata.getMetaData() != null) {
				// A stub older than 2030 is accepted with Cobol meta data only when character 16
				// of the meta data is 'N', or when the SVM is internal; otherwise the call is
				// rejected before anything is sent.
				if ((iClientStubVersion < 2030)
						&& (cobolMetadata.getMetaData().charAt(15) != 'N')) {
					// Without an internal SVM the mismatch is logged and then thrown as broker
					// error class 1001, code 0007, so the failure shows in both the log and the
					// exception.
					if (!hasInternalSvm) {
						String detailedSVMError = dynamicProgram.getDetailedSVMError();
						Dump.log("Invalid Cobol SVM meta data for program " + dynamicProgram.getName()
								+ " detected, call rejected. " + detailedSVMError);
						throw BrokerExceptionFactory.createBrokerException(
								"Invalid meta data for program " + dynamicProgram.getName() + " detected. "
										+ detailedSVMError,
								"1001", "0007", null);
					} else {
						// With an internal SVM the same meta data is trusted, and the request
						// version is raised to 2030 so the Cobol meta data is sent along.
						reqVersion = 2030;
					}
				} else {
					reqVersion = 2030;
				}
			}
		}
		boolean hasGroups = headerInfos[4].equals("true");
		boolean hasVars = headerInfos[5].equals("true");
		// The format string is encoded with the service's charset, so the bytes match the encoding
		// used for the rest of the message.
		byte[] formatBytes = dynamicProgram.getFormat().getBytes(charset);
		super.buildHeader(formatBytes, numParms, inoutLen, outLen, dynamicProgram.getName(), true, reqVersion,
				hasGroups, hasVars, iClientStubVersion, cobolMetadata.getMetaData(), cobolMetadata.getValueArea(),
				cobolMetadata.getStringArea());
	}

	/**
	 * The program argument is not used; the header built beforehand by buildHeader determines what
	 * the server call sends.
	 */
	protected void call(DynamicProgram program) throws BrokerException, RPCMessageException {
		super.callServer();
	}

	/**
	 * Main method for doing an RPC. The call is delegated to the library
	 * data of this service.
	 *
	 * @param inputHandle
	 *            Input parameter entries pushed to the server
	 * @param outputHandle
	 *            Output parameter entries fetched from the server
	 * @param callParams
	 *            Parameters specific to the call, for example the program name
	 *            <i>FSEQIN</i>.
	 * @throws BrokerException
	 *             Errors thrown by the standard EntireX API.
	 * @throws DynamicRPCException
	 *             Errors thrown by the DynamicRPC wrapping.
	 */
	public void call(Object inputHandle, Object outputHandle, CallParameters callParams)
			throws BrokerException, DynamicRPCException {
		library.call(this, inputHandle, outputHandle, callParams);
	}

	/**
	 * Call method with defaults.
	 *
	 * @param programName
	 *            Natural program name
	 * @param inputHandle
	 *            Input parameter entries pushed to the server
	 * @param outputHandle
	 *            Output parameter entries fetched from the server
	 * @param mapToString
	 *            Return the call loosely coupled (primitive types as
	 *            java.lang.String)
	 * @throws BrokerException
	 *             Errors thrown by the standard EntireX API.
	 * @throws DynamicRPCException
	 *             Errors thrown by the DynamicRPC wrapping.
	 */
	public void call(String programName, Object inputHandle, Object outputHandle, boolean mapToString)
			throws BrokerException, DynamicRPCException {
		// Defaults: zero removal, decimal point keeping and alpha trimming on, no justification,
		// and the last three flags off.
		call(inputHandle, outputHandle,
				new CallParameters(programName, mapToString, true, true, true, Justified.None, Justified.None, 
						false, false,false));
	}

	/**
	 * Call method without defaults.
	 *
	 * @param programName
	 *            Natural program name
	 * @param inputHandle
	 *            Input parameter entries pushed to the server
	 * @param outputHandle
	 *            Output parameter entries fetched from the server
	 * @param mapToString
	 *            Return the call loosely coupled (primitive types as
	 *            java.lang.String)
	 * @param removeZeroes
	 *            Whether to remove VT zeroes
	 * @param keepDecimalPoint
	 *            Whether to keep the decimal point
	 * @param trimAlpha
	 *            Whether to trim alphanumeric values
	 * @param justifiedNumeric
	 *            Justification of numeric values
	 * @param justifiedAlpha
	 *            Justification of alphanumeric values
	 * @throws BrokerException
	 *             Errors thrown by the standard EntireX API.
	 * @throws DynamicRPCException
	 *             Errors thrown by the DynamicRPC wrapping.
	 */
	public void call(String programName, Object inputHandle, Object outputHandle, boolean mapToString,
			boolean removeZeroes, boolean keepDecimalPoint, boolean trimAlpha, Justified justifiedNumeric, 
			Justified justifiedAlpha)
			throws BrokerException, DynamicRPCException {
		call(inputHandle, outputHandle,
				new CallParameters(programName, mapToString, removeZeroes, keepDecimalPoint, trimAlpha, 
						justifiedNumeric, justifiedAlpha, false, false, false));
	}

	/**
	 * Just exposing the derived method.
	 *
	 * @return The ping result
	 * @throws BrokerException
	 *             Errors thrown by the standard EntireX API.
	 */
	@Override
	public String ping() throws BrokerException {
		return super.ping();
	}

	public DynamicMarshaller getMarshaller() {
		return marshaller;
	}

	public ArrayList<String> getProgramNames() throws MetaDataException {
		return library.getProgramNames();
	}

	public ArrayList<String> getInputParameterNames(String name) throws DynamicRPCException {
		return library.getProgram(name).getInputParameterNames();
	}

	public ArrayList<String> getOutputParameterNames(String name) throws DynamicRPCException {
		return library.getProgram(name).getOutputParameterNames();
	}

	public ArrayList<String> getInputParameterIdls(String name) throws DynamicRPCException {
		return library.getProgram(name).getInputParameterIdls();
	}

	public ArrayList<String> getOutputParameterIdls(String name) throws DynamicRPCException {
		return library.getProgram(name).getOutputParameterIdls();
	}

	public ArrayList<String> getInputParameterTypes(String name, boolean mapToString)
			throws DynamicRPCException {
		return library.getProgram(name).getInputParameterTypes(mapToString);
	}

	public ArrayList<String> getOutputParameterTypes(String name, boolean mapToString)
			throws DynamicRPCException {
		return library.getProgram(name).getOutputParameterTypes(mapToString);
	}

	public IDLRoot getIdlRoot() {
		return idlRoot;
	}

	/**
	 * Set a string which identifies the client.
	 *
	 * @param id
	 *            The client identification.
	 */
	@Override
	public void setClientIdentity(String id) {
		super.setClientIdentity(id);
	}

	/**
	 * Must be set before a call is made for it to affect how buildHeader treats old client stub
	 * versions.
	 */
	public void setHasInternalSvm(boolean hasInternalSvm) {
		this.hasInternalSvm = hasInternalSvm;
	}
}
