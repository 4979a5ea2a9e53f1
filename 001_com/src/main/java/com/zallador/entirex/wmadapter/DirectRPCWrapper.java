/*
 * Loads Direct RPC settings from an XML properties file in the server configuration directory,
 * builds a Configuration from them and creates the DirectRPC instance through that configuration's
 * processor factory. A missing file is logged only at debug level, and malformed or unreadable
 * files are logged as critical; in every case construction goes on with whatever properties were
 * loaded, which may be none. After creation the wrapper registers itself as a config listener, so
 * update() writes changed properties back to the same file. It also installs a callback that picks
 * out ping and inquire messages, and key and trust store factories on the DirectRPC state.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.directrpc.ConfigListener;
import com.zallador.entirex.directrpc.Configuration;
import com.zallador.entirex.directrpc.DirectRPC;
import com.zallador.entirex.directrpc.Message;
import com.zallador.entirex.directrpc.RPCCallback;
import com.zallador.entirex.directrpc.State;
import com.zallador.entirex.directrpc.Util;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.ServerAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class DirectRPCWrapper implements ConfigListener {

	private DirectRPC directRPC;
	private ARTLogger logger;
	/**
	 * The one file both read by the constructor and overwritten by update(), so loaded and saved
	 * settings always share a location.
	 */
	private File directRPCConfigurationFile;

	DirectRPCWrapper(ARTLogger logger, String rpcServerWithInstallPath, String notificationCenterWithInstallPath) {
		this.logger = logger;
		Properties properties = new Properties();
		directRPCConfigurationFile = new File(ServerAPI.getServerConfigDir(), "wmentirex.directrpc.xml");
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(directRPCConfigurationFile);
			properties.loadFromXML(fileInputStream);
		} catch (InvalidPropertiesFormatException ipfe) {
			logger.logCritical(701, ipfe.toString());
		} catch (FileNotFoundException fnfe) {
			logger.logDebugPlus(5, 701, "no configuration file "
					+ directRPCConfigurationFile.getAbsolutePath());
		} catch (IOException ioe) {
			logger.logCritical(701, ioe.toString());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ioe) {
					// ignore
				}
			}
		}
		// The properties may be empty at this point if the file was missing or could not be
		// parsed.
		Configuration config = new Configuration(properties, rpcServerWithInstallPath, EntireXVersion.getProductDate(),
				"EntireX Direct RPC", "EntireX Direct RPC");

		// Recognizes Direct RPC ping and inquire requests by their packet type.
		config.setRpcCallback(new RPCCallback() {

			@Override
			public boolean isPingOrInquire(Message message) {
				// The message data is parsed with the message's own charset; only packet types 6
				// and 7 count as a match.
				try {
					RPCMessage buffer = new RPCMessage(Util.getByteArray(message.getData()),
							ByteConstants.getInstance(message.getCharset().name()), true);
					switch (buffer.getPacketType()) {
					case 6:
					case 7:
						return true;
					default:
						return false;
					}
				} catch (RuntimeException e) {
					return false;
				} catch (RPCMessageException e) {
					return false;
				}
			}
		});
		directRPC = config.getProcessorFactory().createDirectRPC(config, notificationCenterWithInstallPath,
				"wmentirex.directrpc", null, null);
		// Registration comes after the DirectRPC is created, and from then on configuration
		// changes passed to this listener reach update().
		config.registerConfigListener(this);
		State state = directRPC.getState();
		// Both factories get the configuration held by the DirectRPC state, not the local config
		// object.
		state.setKeyStoreFactory(new ISKeyStoreFactory(logger, state.getConfig()));
		state.setTrustStoreFactory(new ISTrustStoreFactory(logger, state.getConfig()));
	}

	DirectRPC getDirectRPCInstance() {
		return directRPC;
	}

	@Override
	public void update(Properties properties) {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(directRPCConfigurationFile);
			properties.storeToXML(fileOutputStream, "EntireX Direct RPC Configuration");
		} catch (IOException ioe) {
			logger.logCritical(701, ioe.toString());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ioe) {
					logger.logCritical(701, ioe.toString());
				}
			}
		}
	}
}
