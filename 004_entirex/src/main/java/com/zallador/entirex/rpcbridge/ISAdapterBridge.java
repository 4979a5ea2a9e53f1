package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.appmon.AbstractClientAppMon;
import com.zallador.entirex.base.VS;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.xml.rt.XMLException;

import java.util.Properties;

/** The ISAdapterBridge class acts as a wrapper for the BridgeMachine class.
 * For invocation from IS Adapter, methods and processing are restricted.
 *
 */
public class ISAdapterBridge {
	private final BridgeMachine machine;

	private final Configuration configuration;

	private final VS vStatistics;

	/** The constructor of the IS Adapter: as the 3-argument one, with statistics of its own.
	 *
	 * @param conf RPCBridge Configuration object
	 * @param properties Properties object containing bridge properties
	 * @throws XMLException if XML Parsing error occurred
	 */
	public ISAdapterBridge(final Configuration conf, final Properties properties) throws XMLException {
		this(conf, properties, new VS());
	}

	/** The constructor configures internal bridging and starts the Bridge.
	 * The names file of the configuration is processed before the bridge is started.
	 *
	 * @param conf RPCBridge Configuration object
	 * @param properties Properties object containing bridge properties
	 * @param vs statistics of the transferred value buffer sizes
	 * @throws XMLException if XML Parsing error occurred
	 */
	public ISAdapterBridge(final Configuration conf, final Properties properties, final VS vs) throws XMLException {
		final BridgeProperties prop = new StandardPropertiesImplementation(properties);
		configuration = conf;
		// The configuration is changed in place before the machine is created, so BridgeMachine
		// sees internal bridging, RPC source messages and monitoring turned off.
		configuration.setInternalBridge(true);
		configuration.setBridgeProperties(prop);
		configuration.setSourceMsgType(Configuration.MessageType.MSG_TYPE_RPC_MESSAGE);
		configuration.setMonitoringEnabled(false);
		vStatistics = vs;
		machine = new BridgeMachine(configuration);
		// The names file is processed after the machine is built but before it starts.
		configuration.processNamesFile();
		machine.start();
	}

	/** Main processing method. IS Adapter calls this.
	 *
	 * @param formatBufferEntries format buffer entries
	 * @param request ACI message buffer
	 * @param appMon AppMon object
	 * @param appMonEnabled is monitoring enabled
	 * @return message buffer
	 */
	public RPCMessage call(FormatBufferEntries formatBufferEntries, RPCMessage request, AbstractClientAppMon appMon,
			boolean appMonEnabled) {
		// The AppMon object is replaced on every call, and its enabled flag is set only when it is
		// non-null.
		machine.setAppMon(appMon);
		if (appMon != null) {
			appMon.setEnabled(appMonEnabled);
		}
		// The request is counted in bytes, but the response is counted in string characters.
		vStatistics.add(request.getRPCValuebuffer().length);
		RPCMessage response = machine.processRequestReply(request, formatBufferEntries);
		vStatistics.add(response.getRPCValuebufferString().length());
		return response;
	}

	/** Stop the Bridge.
	 */
	public void stop() {
		machine.shutdown();
	}

	/** The IS Adapter sets the bridge parameters between operations.
	 *
	 * @param dynamicParams additional parameters
	 */
	public void setDynamicParameters(Properties dynamicParams) {
		machine.setDynamicParameters(dynamicParams);
	}

	/**
	 * Needed for IS Adapter
	 * 
	 * @return machine
	 */
	public BridgeMachine getMachine() {
		return machine;
	}
}
