/*
 * Runs Entire RPC calls through an ISAdapterBridge wrapped in a DynamicBridgeRPCService. The
 * constructor builds the bridge from the configuration and properties, then sets up the service
 * with the shared-library flag, reliable mode and an optional target encoding. Each call pushes
 * the session's dynamic parameters into the bridge, then lets a DynamicLibrary drive the service
 * for the named program. Broker and RPC failures are converted to EntireXException, and
 * destroyConnection stops the bridge.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.ISAdapterBridge;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.data.IDataCursor;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class EntireXBridgeConnection extends EntireXAbstractServiceConnection
{
	private final DynamicBridgeRPCService service;
	private final ISAdapterBridge bridge;
	private final String encoding;

	public EntireXBridgeConnection(String[] dynamicParams,
	                               Configuration configuration,
	                               DynamicLibrary library,
	                               Properties props,
	                               boolean hasSharedLibSet)
	                                            throws UnsupportedEncodingException,
	                                                   XMLException,
	                                                   MetaDataException,
	                                                   BrokerException
	{
		super(dynamicParams, library, false, false);
		// Route the bridge's log output through the adapter
		configuration.getLogger().setLoggerCallback(EntireXAdapter.getInstance());
		// The bridge must exist before the service, which wraps it; the same props also supply the
		// target encoding read below.
		bridge = new ISAdapterBridge(configuration, props);
		service = new DynamicBridgeRPCService(bridge, library, IDataMarshallerImplementation.getInstance());
		service.setHasInternalSvm(hasSharedLibSet);
		// Null when the property is absent; getEncoding and the check below treat null and empty
		// the same way.
		encoding = props.getProperty("entirex.bridge.targetencoding");
		if (isReliable())
		{
			service.setReliable(1);
		}
		if (encoding != null && encoding.length() > 0) {
			service.setCharacterEncoding(encoding);
		}
	}

	/**
	 * Call a service.
	 */
	protected void call(IDataCursor inputDocCursor,
	          IDataCursor outputDocCursor,
	          CallParameters callParameters,
	          DynamicLibrary library,
	          Properties dynamicParameters) throws EntireXException
	{
		String progName = callParameters.getProgName();
		// Debug message 204 carries the program name and this connection's id.
		logger.logDebugPlus(5, 204, new String[]{progName, id});
		// Dynamic parameters:
		bridge.setDynamicParameters(dynamicParameters);
		// The dynamic parameters are set on the shared bridge before the call, so each call runs
		// with its own session's values.
		try
		{
			// A library passed in overrides the connection's own one. The library name is taken
			// from the same library that runs the call, so the service targets the library whose
			// metadata describes progName.
			if (library != null)
			{
				service.setLibraryName(library.getLibraryName(progName));
				library.call(service, inputDocCursor, outputDocCursor, callParameters);
			}
			else
			{
				service.setLibraryName(this.library.getLibraryName(progName));
				this.library.call(service, inputDocCursor, outputDocCursor, callParameters);
			}
		}
		catch (DynamicRPCException ex)
		{
			// RPC-layer failures are wrapped with message 211; broker failures below are wrapped
			// without a message number.
			throw new EntireXException(211, ex);
		}
		catch (BrokerException ex)
		{
			throw new EntireXException(ex);
		}
	}


	protected void destroyConnection()
	{
		if (bridge != null) {
			bridge.stop();
		}
	}

	/**
	 * Ping the server
	 */
	String pingServer() throws BrokerException
	{
		// A BrokerException from the ping propagates to the caller; only the guard exception
		// yields null.
		try {
			return service.ping();
		} catch (BridgeConnectionGuardException e) {
		    return null;
		}
	}

	protected String getEncoding()
	{
		try {
			// With the property unset or set to "", this returns the ByteConstants default
			// encoding; otherwise it returns the configured property value unchanged.
			return (encoding == null || encoding.length() == 0)
				     ? ByteConstants.getInstance().getCharacterEncoding()
				     : encoding;
		} catch (BridgeConnectionGuardException e) {
		    return null;
		}
	}

	public void setAppMon(AppMon appMon)
	{
		try {
			// Set the AppMon object which should get processed.
			service.setAppMon(appMon);
		} catch (BridgeConnectionGuardException e) {
			// ignored
		}
	}

	public void setDynamicOutputParams(String[] dynamicParams)
	{
		try {
			super.setDynamicOutputParams(dynamicParams);
		} catch (BridgeConnectionGuardException e) {
			// ignored
		}
	}
}
