/*
 * Sends ApplinX procedure calls from the bridge through the GXService base class. init stores the
 * bridge properties and logger, and start reads the server address, port and HTTPS flag from them,
 * so init must precede start. Every send and receive path goes through sendReceive_2. It splits
 * the library name into application and service, sets them on the service, and executes the method
 * named by the target program, wrapping the reply for the transformer. Session, shutdown and
 * setAppMon hooks do nothing, and reliableSend is refused.
 */
package com.zallador.entirex.applinx;

import com.sabratec.applinx.binary.GXService;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.BridgeProperties;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.Logger;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TargetTransporter;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.IOException;
import java.util.LinkedList;

/**
 * ApplinX specific transport (to the ApplinX Server) implementation.
 */


public class ApplinXTransporter extends GXService implements TargetTransporter<RequestResponseData> {

	private BridgeProperties propAccess;
	private Logger logger;

	public ApplinXTransporter()
	{
	}

	public void abortSession(TransporterProperties props) throws TransporterException
	{
	}

	public void commitSession(TransporterProperties props) throws TransporterException
	{
	}

	/**
	 * Must run before start, which reads the properties stored here.
	 */
	public void init(Configuration configuration)
	{
		propAccess = configuration.getBridgeProperties();
		logger = configuration.getLogger();
	}

	public String ping()
	{
		try
		{
			// A connect followed by a disconnect checks reachability; an IOException is reported
			// as an "Error:" string instead of being thrown.
			connect();
			disconnect();
			return "ApplinX Server available";
		}
		catch (IOException _ex)
		{
			return "Error: " + _ex.getMessage();
		}
	}

	public ApplinXRequestResponseData receiveOnly_2(String _progName, String _libName) throws TransporterException
	{
		// Null data marks a receive-only call, for which sendReceive_2 builds an empty request.
		return sendReceive_2(_progName, _libName, null);
	}

	public void reliableSend(TransporterProperties props, RequestResponseData _data)
		throws TransporterException
	{
		throw new TransporterException(1, "reliableSend not supported");
	}

	public void sendOnly(TransporterProperties props, RequestResponseData _x)
		throws TransporterException
	{
		// The response is discarded.
		sendReceive_2(props.getTargetProgram(), props.getLibrary(), _x);
	}

	public ApplinXRequestResponseData sendReceive_2(String methodName, final String libName, final RequestResponseData rr)
			throws TransporterException {

		try {
			// If this is a Receive Only, we only get the method and library name
			// and we have to create an 'empty' request.
			// If this is a Send Only or Send/Receive, we already have a request
			// containing the data.
			final ApplinXRequest req;
			if(rr == null) {
				req = new ApplinXRequest();
				// An empty layout makes writeObject serialize no fields; addRequest also clears
				// any layouts left on this thread.
				ApplinXRequestResponse.addRequest(new LinkedList<Type>());
			} else {
				req = ((ApplinXRequestResponseData)rr).getRequest();
			}

			req.setMethodName(methodName);

			// This library name is formatted like this : '<Application>.<Service>'
			// We expect it to be split in 2, or we throw a TransporterException.
			final String[] split = libName.split("\\.");
			if (split.length != 2) {
				throw new TransporterException(2, "Invalid library name \"" + libName + "\"");
			}

			final String apxApplication = split[0];
			final String apxService = split[1];

			// Application and service are set on this GXService instance before execute, so they
			// apply to this call.
			setApplinXApplication(apxApplication);
			setApplinXService(apxService);
			req.setServiceName(apxService);

			logger.log("Calling method " + apxApplication + "." + apxService + "." + methodName + " on ApplinX Server " + getApplinXServerAddress() + ":" + getApplinXServerPort());

			@SuppressWarnings("unchecked")
			final ApplinXResponse response = (ApplinXResponse)this.execute(methodName, req, ApplinXResponse.class);

			return new ApplinXRequestResponseData(response);
		}
		catch (final IOException _ex) {
			_ex.printStackTrace();
			// I/O failures become TransporterException code 3; codes 1 and 2 mark reliableSend and
			// a bad library name.
			throw new TransporterException(3, _ex);
		}
	}

	public void shutdown() throws TransporterException
	{
	}

	/**
	 * Relies on init having set propAccess; reads the server address, port and HTTPS flag from the
	 * bridge properties.
	 */
	public void start(BridgeMachine _bridgeMachine) throws TransporterException
	{
		 // ApplinX Server address
		setApplinXServerAddress(propAccess.getStringProperty(ApplinXConfiguration.APX_SERVER_ADDRESS));
		 // ApplinX Server port
		 setApplinXServerPort(propAccess.getIntProperty(ApplinXConfiguration.APX_SERVER_PORT));
		// ApplinX Server HTTPS
		setSecured(propAccess.getBooleanProperty(ApplinXConfiguration.APX_SERVER_ISSECURED));
	}

	public void startSession(TransporterProperties props) throws TransporterException
	{
	}

	public void setAppMon(AppMon appMon)
	{
	}

	public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException
	{
		return receiveOnly_2(props.getTargetProgram(), props.getLibrary());
	}

	public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData _x)
		throws TransporterException
	{
		return sendReceive_2(props.getTargetProgram(), props.getLibrary(), _x);
	}
}
