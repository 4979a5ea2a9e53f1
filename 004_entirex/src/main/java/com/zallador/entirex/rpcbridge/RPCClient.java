/*
 * Sends one request message from the bridge to an RPC server through a broker and, for synchronous
 * calls, turns the reply back into bytes. The constructor picks either an XMLProcessor (XMM file)
 * or an IDL-driven Transformer, then builds the Broker and RPCService from BridgeProperties with
 * security, compression, wait time and user settings. Each public callServer call resolves program
 * and library, picks an RPC version, marshals and sends the request, and converts the response
 * unless the call is asynchronous. A logon-required or dropped-connection failure triggers one
 * retry through the private recursive callServer. The static init sets process-wide trace, output
 * and transport timeout settings.
 */
package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerSecurity;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.NatSecurity;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicProgram;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.xml.rt.XMLException;
import com.zallador.entirex.xml.rt.XMLProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class RPCClient
{
	//constants used when chaining send retries
	private final static int NO_ERROR = 0;
	/**
	 * A call carrying one of these markers was started as a retry for that cause and will not
	 * retry for the same cause again; the same ints are also passed as codes into
	 * TransporterException.
	 */
	private final static int LOGON_REQUIRED_ERROR = 1;
	private final static int CONNECTION_ERROR = 2;

	/**
	 * Keys looked up in BridgeProperties; createRPCService supplies defaults for some of them,
	 * such as the broker host, the service name and the compression level.
	 */
	private final static String TARGET_USER_ID = "entirex.server.userid";
	private final static String TARGET_SERVER = "entirex.server.serveraddress";
	private final static String TARGET_BROKER = "entirex.server.brokerid";
	private final static String TARGET_PASSWORD = "entirex.server.password";
	private final static String TARGET_SECURITY = "entirex.server.security";
	private final static String TARGET_ENCRYPT_LEVEL = "entirex.server.encryptionlevel";
	private final static String TARGET_COMPRESS_LEVEL = "entirex.server.compresslevel";
	private final static String TARGET_WAIT_TIME = "entirex.server.waitserver";
	private final static String TARGET_RPC_LIBNAME = "entirex.server.libname";
	private final static String TARGET_RPC_AUTH = "entirex.server.naturallogon";
	private final static String TARGET_RPC_USER = "entirex.server.rpcuser";
	private final static String TARGET_RPC_PWD = "entirex.server.rpcpassword";
	private final static String TARGET_TIMEOUT = "entirex.timeout";
	private final static String TARGET_LOGFILE = "entirex.server.logfile";
	private final static String TARGET_TRACE = "entirex.trace";
	private final static String TARGET_RELIABLE = "entirex.server.reliableRPC";

	/**
	 * Created once in createRPCService and reused by every call; password also serves the re-logon
	 * after a logon-required error and the constructor's logon in reliable mode.
	 */
	private RPCService service;
	private Broker broker;
	private String password;
	/**
	 * Set only when an XMM file is configured; idl is then null, so the XML path handles
	 * preparing, naming and converting.
	 */
	private XMLProcessor xmlprocessor;
	/**
	 * Cache of RPC versions keyed by library name, filled by getRpcVersion so each library is
	 * inquired about once per client.
	 */
	private HashMap<String, Integer> rpcVersions = new HashMap<>();

	/**
	 * Differs from building an RPCService directly only in passing true as the third constructor
	 * argument.
	 */
	private static class InternalRPCService extends RPCService
	{
		public InternalRPCService(BrokerService brokerService, String libname)
		{
			super(brokerService, libname, true);
		}
	}

	private Configuration configuration;

	/**
	 * Rebuilt from the IDL on every public callServer call when idl is set; prepareRequest then
	 * selects program from it.
	 */
	private DynamicLibrary library;
	private Transformer idlTransformer;
	private String idl;
	private DynamicProgram program;
	/**
	 * libname is the library used by the current call and is overwritten by each call when
	 * configuredLibname is null; configuredLibname keeps the configured value, with an empty
	 * setting stored as null.
	 */
	private String libname;
	private String configuredLibname;
	/**
	 * Identity put into the request properties; rpcPassword stays null unless TARGET_RPC_AUTH is
	 * true.
	 */
	private String rpcUserID;
	private String rpcPassword;
	/**
	 * Trimmed program name from the caller, null when blank; with null, the IDL must contain
	 * exactly one program.
	 */
	private String serverProgramName;
	/**
	 * In reliable mode only asynchronous calls are accepted, RPC version 0 is used, the
	 * constructor logs on at once and dropped connections are not retried.
	 */
	private boolean reliable;

	/**
	 * With a nonempty log file, System.out, System.err and the broker trace all write to that
	 * file; otherwise only the trace level is set. Any failure is wrapped as TransporterException
	 * with code NO_ERROR.
	 */
	public static void init(BridgeProperties p) throws TransporterException
	{
		try
		{
			String logfile = p.getStringProperty(TARGET_LOGFILE);
			int trace = p.getIntProperty(TARGET_TRACE);
			int timeout = p.getIntProperty(TARGET_TIMEOUT);

			if (logfile.length() > 0)
			{
				FileOutputStream fos = new FileOutputStream(logfile);
				PrintWriter printWriter = new PrintWriter(fos, true);
				PrintStream log = new PrintStream(fos);
				System.setErr(log);
				System.setOut(log);
				Broker.setTrace(trace, printWriter);
			}
			else
			{
				Broker.setTrace(trace);
			}

			Broker.setTransportTimeout(timeout);
		}
		catch (Exception e)
		{
			throw new TransporterException(NO_ERROR, e);
		}
	}

	/**
	 * Exactly one of the XMM and IDL properties must be nonempty. An XMM sets xmlprocessor and
	 * clears idl so callServer skips the IDL library; an IDL sets up idlTransformer. In reliable
	 * mode the broker logs on with the configured password right after the service is built.
	 */
	public RPCClient(Configuration bridgeConfiguration) throws Exception
	{
		configuration = bridgeConfiguration;
		String xmm = configuration.getBridgeProperties().getStringProperty("entirex.bridge.xmm");
		idl = configuration.getBridgeProperties().getStringProperty("entirex.bridge.idl");
		if (xmm.length() > 0 && idl.length() > 0)
		{
			throw new IllegalArgumentException("Both XMM and IDL file specified");
		}
		if (xmm.length() > 0)
		{
			xmlprocessor = new XMLProcessor(xmm, false);
			idl = null;
		}
		else if (idl.length() > 0)
		{
			idlTransformer = new Transformer(bridgeConfiguration);
		}
		else
		{
			throw new IllegalArgumentException("Neither XMM nor IDL file specified");
		}
		createRPCService(configuration.getBridgeProperties());
		if (reliable)
		{
			broker.logon(password);
		}
	}

	/**
	 * Defaults: the user ID falls back to the JVM user.name, the broker to "localhost", the
	 * service to "RPC/SRV1/CALLNAT" and compression to "0". An empty library name becomes null, so
	 * each request supplies its own library.
	 */
	private void createRPCService(BridgeProperties p)
	{
		String userID = p.getStringProperty(TARGET_USER_ID, System.getProperty("user.name"));
		String serviceName = p.getStringProperty(TARGET_SERVER, "RPC/SRV1/CALLNAT");

		broker = new Broker(p.getStringProperty(TARGET_BROKER, "localhost"), userID);

		BrokerService brokerService = new BrokerService(broker, serviceName);
		libname = p.getStringProperty(TARGET_RPC_LIBNAME, null);
		if (libname != null && libname.length() == 0)
		{
			libname = null;
		}
		configuredLibname = libname;
		service = new InternalRPCService(brokerService, libname);

		password = p.getStringProperty(TARGET_PASSWORD, null);
		String security = p.getStringProperty(TARGET_SECURITY);
		int encryptionLevel = p.getIntProperty(TARGET_ENCRYPT_LEVEL);

		// "auto" (any case) enables security with an extra true flag, a value starting with y or Y
		// enables it plainly, empty or n-prefixed values leave it off, and any other value is
		// loaded as a BrokerSecurity class name; each enabled branch sets autoLogon with the
		// password.
		if (security.equalsIgnoreCase("auto"))
		{
			broker.useEntireXSecurity(encryptionLevel, true);
			broker.autoLogon(password);
		}
		else if (security.toLowerCase().startsWith("y"))
		{
			broker.useEntireXSecurity(encryptionLevel);
			broker.autoLogon(password);
		}
		else if (security.length() > 0 && !security.toLowerCase().startsWith("n"))
		{
			try
			{
				// security specifies class name of custom BrokerSecurity implementation
				BrokerSecurity b = (BrokerSecurity) Class.forName(security).newInstance();
				broker.setSecurity(b, encryptionLevel);
				broker.autoLogon(password);
			}
			catch (Throwable e)
			{
				// Any failure loading, casting or applying the class is logged and rethrown as
				// IllegalArgumentException, which aborts construction.
				Dump.loga(e.toString());
				Dump.loga("Illegal value for entirex.server.security = " + security);
				throw new IllegalArgumentException(e.toString());
			}
		}

		broker.setCompressionLevel(p.getStringProperty(TARGET_COMPRESS_LEVEL, "0"));

		// A wait time ending in a digit gets an S suffix, so "30" becomes "30S", while "5M" passes
		// unchanged; an empty value leaves the service default.
		String waitTime = p.getStringProperty(TARGET_WAIT_TIME).trim();
		if (waitTime.length() > 0)
		{
			if (Character.isDigit(waitTime.charAt(waitTime.length() - 1)))
			{
				waitTime = waitTime + "S";
			}
			service.setDefaultWaittime(waitTime);
		}

		// With RPC authentication on, RPC user and password default to the broker user ID and
		// password; otherwise the broker user ID is sent with no RPC password.
		boolean natsec = p.getBooleanProperty(TARGET_RPC_AUTH);
		if (natsec)
		{
			rpcUserID = p.getStringProperty(TARGET_RPC_USER, userID);
			rpcPassword = p.getStringProperty(TARGET_RPC_PWD, password);
		}
		else
		{
			rpcUserID = userID;
			rpcPassword = null;
		}
		reliable = p.getBooleanProperty(TARGET_RELIABLE);
	}

	/**
	 * Reliable mode rejects synchronous calls, since no reply can be returned. On the IDL path the
	 * library is rebuilt for every call and a blank program name counts as absent. Delegates with
	 * NO_ERROR, so both kinds of retry are still available.
	 */
	public byte[] callServer(byte[] message,
					  boolean async,
					  String programName,
					  boolean use1140,
					  boolean force2000x) throws TransporterException
	{
		if (reliable && ( ! async ) )
		{
			throw new TransporterException(CONNECTION_ERROR, "MQ message expects a reply, not possible with Reliable RPC");
		}
		
		if (idl != null)
		{
			library = new DynamicLibrary(idl, null, reliable);
			if (programName != null)
			{
				programName = programName.trim();
				if (programName.length() == 0)
				{
					programName = null;
				}
			}
			serverProgramName = programName;
		}
		return callServer(message, NO_ERROR, async, use1140, force2000x);
	}

	/**
	 * One send attempt; error records which retry led here. prepareRequest must run first because
	 * it sets program, which retrieveProgramName and convertToRPC read; the version is chosen
	 * before marshalling because the request is built for it. Returns null for async calls,
	 * otherwise the converted reply bytes.
	 */
	private byte[] callServer(byte[] message,
					   int error,
					   boolean async,
					   boolean force1140,
					   boolean force2000x) throws TransporterException
	{
		try
		{
			int rpcVersion;
			ByteArrayInputStream is = new ByteArrayInputStream(message);
			String currentLibname = prepareRequest(is);
			// A configured library name is never replaced; without one, each call uses the library
			// named by its own request.
			if (configuredLibname == null)
			{
				libname = currentLibname;
			}
			Formatter formatter = null;

			// force1140 wins outright; reliable mode uses 0; otherwise the server is asked.
			// force2000x only raises lower values: an answer of 1140 or reliable's 0 becomes 2000,
			// while 2050 stays.
			if (force1140)
			{
				rpcVersion = 1140;
			}
			else
			{
				if (reliable)
				{
					rpcVersion = 0;
					if (libname == null)
					{
						// Without a configured library name, the name from this request is used.
						libname = currentLibname;
					}
				}
				else if (libname != null)
				{
					rpcVersion = getRpcVersion(libname, service.getEncodingConstants());
				}
				else
				{
					rpcVersion = getRpcVersion(currentLibname, service.getEncodingConstants());
					libname = currentLibname;
				}

				if (force2000x && rpcVersion < 2000)
				{
					rpcVersion = 2000;
				}
			}
			RPCMessage request;
			if (xmlprocessor == null)
			{
				formatter = convertToRPC(rpcVersion, async, is);
				request = formatter.getRPCMessage();
			}
			else
			{
				request = xmlprocessor.XMLToRPCRequest(rpcVersion, ByteConstants.getInstance().getCharacterEncoding(), async, reliable);
			}

			byte[] ebuf = request.getRPCValuebuffer();
			request.setRPCValuebuffer(ebuf);

			Properties properties = new Properties();
			// The same Properties object, holding library, program and user, is handed to
			// NatSecurity.addNaturalSecurity together with version, reliable flag and RPC
			// credentials before being attached to the request.
			properties.put("LB", libname);
			properties.put("PM", retrieveProgramName());
			properties.put("UID", rpcUserID);
			NatSecurity.addNaturalSecurity(service, rpcVersion, reliable, properties, libname, rpcUserID, rpcPassword);
			request.setProperties(properties);
			request.setReliable(reliable);
			
			// Only the IDL path has a formatter; its complete format entry count is sent as the
			// parameter count.
			if (formatter != null)
			{
				request.setNumberParameter(formatter.getCompleteFormat().size());
			}
			RPCMessage response = RPCMessage.send(service, request);

			byte[] result;
			// For synchronous calls the reply is decoded by the same formatter that built the
			// request, or by the XML processor using the configured XML encoding.
			if (async)
			{
				result = null;
			}
			else
			{
				byte[] b = response.getRPCValuebuffer();
				response.setRPCValuebuffer(b);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if (xmlprocessor == null)
				{
					convertFromRPC(response, os, formatter);
				}
				else
				{
					xmlprocessor.RPCToXMLResponse(response, configuration.getXmlEncoding(), os);
				}
				result = os.toByteArray();
			}

			return result;
		}
		catch (RuntimeException |
			   XMLException |
			   DynamicRPCException |
			   BrokerException |
			   TransformerException |
			   IOException |
			   RPCMessageException e)
		{
			//logon required: log on once and retry
			if (logonRequiredError(e) && error != LOGON_REQUIRED_ERROR)
			{
				// The marker guards only the next attempt: a retry started with
				// LOGON_REQUIRED_ERROR does not log on again if it fails the same way.
				Dump.log(e.toString());
				try
				{
				broker.logon(password);
				}
				catch (BrokerException ee)
				{
					// A failed logon ends the call with CONNECTION_ERROR and no further retry.
					throw new TransporterException(CONNECTION_ERROR, ee);
				}
				return callServer(message, LOGON_REQUIRED_ERROR, async, force1140, force2000x);
			}
			//connection to broker was dropped
			else if (connectionError(e) && error != CONNECTION_ERROR && ! reliable)
			{
				// Resends the same message once without a new logon; reliable mode never takes
				// this branch.
				Dump.log(e.toString());
				return callServer(message, CONNECTION_ERROR, async, force1140, force2000x);
			}
			else
			{
				// Every other failure, including a repeat of an already retried cause, is logged
				// with its stack trace and wrapped in TransporterException.
				Dump.printStackTrace(e);
				throw new TransporterException(LOGON_REQUIRED_ERROR, e);
			}
		}
	}

	/**
	 * Returns the cached version, or sends an inquire request through the service, parses the
	 * reply using the server's key version and caches it. If the inquiry throws, nothing is cached
	 * and the next call asks again.
	 */
	private int getRpcVersion(String libraryName, ByteConstants encodingConstants) throws BrokerException
	{
		Integer version = rpcVersions.get(libraryName);
		int v;
		if (version == null)
		{
			RPCMessage request = RPCMessage.createInquireRequest(libraryName, encodingConstants);
			BrokerMessage msg = service.sendReceive(new BrokerMessage(request.getRPCMessage()));
			v = RPCMessage.parseInquireResponse(msg.getMessage(), encodingConstants, service.getKeyServerVersion());
			rpcVersions.put(libraryName, v);
		}
		else
		{
			v = version.intValue();
		}
		return v;
	}

	/**
	 * Logon-required means error class 20 with code 134 on a BrokerException or XMLException; an
	 * XMLException wrapping another exception is judged only by the wrapped one, recursively.
	 * Other types never match.
	 */
	private boolean logonRequiredError(Exception e)
	{
		if (e instanceof BrokerException)
		{
			BrokerException be = (BrokerException) e;
			return be.getErrorClass() == 20 && be.getErrorCode() == 134;
		}
		else if (e instanceof XMLException)
		{
			XMLException xe = (XMLException) e;
			if (xe.getException() != null)
			{
				return logonRequiredError(xe.getException());
			}
			else
			{
				return xe.getErrorClass() == 20 && xe.getErrorCode() == 134;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Follows the same unwrapping rules as logonRequiredError but matches error class 13 with code
	 * 313.
	 */
	private boolean connectionError(Exception e)
	{
		if (e instanceof BrokerException)
		{
			BrokerException be = (BrokerException) e;
			return be.getErrorClass() == 13 && be.getErrorCode() == 313;
		}
		else if (e instanceof XMLException)
		{
			XMLException xe = (XMLException) e;
			if (xe.getException() != null)
			{
				return connectionError(xe.getException());
			}
			else
			{
				return xe.getErrorClass() == 13 && xe.getErrorCode() == 313;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the library name the request targets. The XML path lets the processor read the
	 * stream and report it; the IDL path ignores the stream and sets program to the named one, or
	 * to the only program in the IDL, failing for zero or several.
	 */
	private String prepareRequest(ByteArrayInputStream is) throws XMLException, DynamicRPCException
	{
		if (xmlprocessor != null)
		{
			return xmlprocessor.prepareXMLToRPCRequest(is);
		}
		if (serverProgramName == null)
		{
			ArrayList<String> names = library.getProgramNames();
			if (names.size() != 1)
			{
				throw new IllegalArgumentException(
					"No program name found in the MQ message, IDL file has " + names.size() + " programs (should be 1)"
				);
			}
			program = library.getProgram(names.get(0));
		}
		else
		{
			program = library.getProgram(serverProgramName);
		}
		return library.getLibraryName(program.getName());
	}

	/**
	 * Reads the whole message, builds an RPCMessage from the program's format buffer and those
	 * bytes, derives a Formatter from the format entries, and then lets idlTransformer turn the
	 * external bytes into the internal value buffer. The returned formatter is reused to decode
	 * the reply.
	 */
	private Formatter convertToRPC(int rpcVersion,
							  boolean async,
							  ByteArrayInputStream is)
	throws XMLException, TransformerException, IOException, RPCMessageException
	{
		// version 0 (reliable RPC) is built as 2000
		if (rpcVersion == 0)
		{
			rpcVersion = 2000;
		}
		// reset goes back to position 0 because no mark was set, so the full message is read even
		// if the stream was advanced; available then gives its total length.
		is.reset();
		byte[] b = new byte[is.available()];
		is.read(b);

		RPCMessage myRPCMessage = new RPCMessage(
			program.getFormat().getBytes(),
			b,
			null,
			rpcVersion,
			ByteConstants.getInstance()
		);
		myRPCMessage.setLibraryName(libname);
		myRPCMessage.setProgramName(program.getName());

		Formatter formatter;
		try
		{
			formatter = new Formatter(program.getFormatBufferEntries(), configuration, myRPCMessage);
		}
		catch (FormatBufferException e)
		{
			// Rethrown as TransformerException so callServer handles it like any other marshalling
			// failure.
			throw new TransformerException(e.toString());
		}
		b = idlTransformer.externToIntern(formatter.getRequestFormat(),
				new ByteBufferRequestResponseData(b));
		myRPCMessage.setRPCValuebuffer(b);
		return formatter;
	}

	/**
	 * Value for the PM property; on the IDL path it depends on program, so it must follow
	 * prepareRequest.
	 */
	private String retrieveProgramName()
	{
		if (xmlprocessor != null)
		{
			return xmlprocessor.getProgramName();
		}
		return program.getName();
	}

	private void convertFromRPC(RPCMessage response, ByteArrayOutputStream os, Formatter formatter) throws XMLException, TransformerException
	{
		// Decodes with the reply format and the version the response itself reports, which can
		// differ from the version requested.
		byte[] responseData = idlTransformer.internToExtern(formatter.getReplyFormat(),
				ByteBuffer.wrap(response.getRPCValuebuffer()),
				response.getRPCVersion()).getByteArray();

		os.write(responseData, 0, responseData.length);
	}
}
