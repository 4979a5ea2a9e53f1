/*
 * Acts as a broker server that receives non-conversational messages, decodes their bytes with the
 * message encoding's charset and hands the text to the ApplicationMonitoringDataCollector.
 * processProperties overwrites the server settings with a fixed service address, one fixed server
 * and JMX disabled. The collector is created in init, either from the Properties constructor or
 * lazily by getDC, and is stopped and cleared by finalShutdown when serving stops. The same object
 * acts as call handler and RPC handler; conversation, unit-of-work and RPC callbacks do nothing.
 */
package com.zallador.entirex.appmondc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.IServerCall;
import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.Server;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.directrpc.DirectRPC;

import java.util.Properties;

/**
 * Application Monitoring Data Collector. This class is a broker server that
 * receives monitoring messages and passes them to the data collector.
 */
public abstract class AbstractCollector extends Server implements IServerCall, IServerRPCMessageHandler {
	private DataCollectorCommandLine commandLine = new DataCollectorCommandLine();
	protected ApplicationMonitoringDataCollector dc;
	protected AppMonDCConfiguration configuration;
	protected Log log;
	protected DirectRPC directRPC;

	/**
	 * This constructor does not call init itself, so dc stays null until getDC runs, and
	 * doNonConversation drops messages until then.
	 */
	public AbstractCollector() {
		setCommandlineParser(commandLine);
	}

	public AbstractCollector(Properties prop) throws CollectorException {
		super(prop);
		// init runs after super(prop) because it reads getProperties() to build the configuration.
		init();
	}

	protected void processProperties() {
		Properties p = getProperties();
		// These values replace whatever the caller supplied for the same keys.
		p.setProperty("entirex.server.serveraddress", AppMonDCConfiguration.APPMON_DC_SERVICE);
		p.setProperty("entirex.server.jmxenabled", "no");
		p.setProperty("entirex.server.fixedservers", "yes");
		p.setProperty("entirex.server.minservers", "1");
		p.setProperty("entirex.server.name", "Server for Application Monitoring Data Collector");
		p.setProperty("entirex.server.userid", "appmondcuser");
		p.setProperty("entirex.server.waitserver", "60m");
	}

	@Override
	protected void startServing(BrokerService service) throws Exception, Error {
	}

	@Override
	protected void stopServing() throws BrokerException {
		finalShutdown();
	}

	/**
	 * Synchronized and nulling dc make repeated shutdowns stop the collector once; a later getDC
	 * would initialize a new one.
	 */
	protected synchronized void finalShutdown() {
		if (dc != null) {
			dc.stop();
			dc = null;
		}
	}

	@Override
	protected IServerCall createCallHandler() {
		return this;
	}

	@Override
	protected IServerRPCMessageHandler createRpcHandler() {
		return this;
	}

	@Override
	protected int getCommunicationModes() {
		return 2;
	}

	/**
	 * Returns null when initialization fails; init has already logged the reason.
	 */
	public ApplicationMonitoringDataCollector getDC() {
		if (dc == null) {
			try {
				init();
			} catch (CollectorException e) {
				return null;
			}
		}
		return dc;
	}

	/**
	 * Builds the configuration and logger before the collector, so log is set even when
	 * getInstance throws.
	 */
	protected void init() throws CollectorException {
		configuration = new AppMonDCConfiguration(this.getProperties());
		log = configuration.getLogger();
		try {
			dc = ApplicationMonitoringDataCollector.getInstance(configuration);
		} catch (CollectorException e) {
			log.error("Cannot initialize Data Collector: " + e.getMessage());
			throw e;
		} catch (Exception e) {
			log.error("Cannot initialize Data Collector: " + e);
			throw e;
		}
		log.info("Application Monitoring Data Collector, Version: "
				+ EntireXVersion.getVersionString());
	}

	/*******************
	 * IServerCall methods
	 **************************/

	@Override
	public void doNonConversation(BrokerMessage brokerMessage, ByteConstants encodingConstants) throws BrokerException {
		// Messages arriving while no collector exists are dropped without logging.
		if (dc != null) {
			try {
				String message = new String(brokerMessage.getMessage(), encodingConstants.getCharset());
				// An empty payload is logged as invalid and not passed to processEvent.
				if (!message.isEmpty()) {
					if (Dump.getTrace() >= 2) {
						log.trace("MSM: " + message); //$NON-NLS-1$
					}
					dc.processEvent(message);
				} else {
					log.error(Messages.getString("Collector.invalidMessage")); //$NON-NLS-1$
				}
			} catch (RuntimeException e) {
				log.error("Fatal error in DataCollector: " + e.toString());
			}
		}
	}

	@Override
	public void doConversation(BrokerMessage message, ByteConstants encodingConstants) throws BrokerException {
		// no-op
	}

	@Override
	public void doUOW(BrokerMessage message, ByteConstants encodingConstants) throws BrokerException {
		// no-op
	}

	/******************** IServerRPCMessageHandler methods **************************/
	@Override
	public boolean isRPCServer() {
		// Returning false marks this server as not an RPC server.
		return false;
	}

	@Override
	public void processReliableMessage(RPCMessage message) throws Exception {
		// no op
	}

	@Override
	public RPCMessage processMessage(RPCMessage request) throws Exception {
		// no op
		return null;
	}

	@Override
	public RPCMessage processConversational(RPCMessage request)
			throws Exception {
		// no op
		return null;
	}
}
