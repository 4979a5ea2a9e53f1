/*
 * Sends dynamic RPC calls and pings through an ISAdapterBridge. call() hands the bridge the
 * program's format buffer entries, the marshalled send message, the app monitor and a flag read
 * from the adapter's Direct RPC configuration, then stores the bridge's reply as the receive
 * buffer for unmarshalling. ping() builds a ping request in this service's encoding and parses the
 * version string from the bridge's reply.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AbstractClientAppMon;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface;
import com.zallador.entirex.dynamicrpc.DynamicProgram;
import com.zallador.entirex.dynamicrpc.DynamicRPCService;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.rpcbridge.ISAdapterBridge;

public class DynamicBridgeRPCService extends DynamicRPCService {

	private ISAdapterBridge bridge;

	public DynamicBridgeRPCService(ISAdapterBridge bridge, DynamicLibrary library, DynamicMarshallerInterface dmi)
		throws MetaDataException {
		super(library, dmi);
		this.bridge = bridge;
	}

	protected void call(DynamicProgram dynamicProgram) throws BrokerException, RPCMessageException {
		try {
			byte[] rpcCallMessage = super.getSendMessage();
			// The flag comes from the adapter singleton's DirectRPC configuration, so the adapter
			// and its DirectRPC must already exist.
			boolean isAppl = EntireXAdapter.getInstance().getDirectRPCInstance().getConfiguration()
				.isAppmondcEnabledExternal();
			// The app monitor must be an AbstractClientAppMon, or the cast throws
			// ClassCastException.
			super.setReceiveBuffer(bridge.call(dynamicProgram.getFormatBufferEntries(), new RPCMessage(rpcCallMessage, getEncodingConstants()),
				(AbstractClientAppMon) getAppMon(), isAppl).getRPCMessage());
		} catch (DynamicBridgeRPCServiceException e) {
		}
	}

	@Override
	public String ping() throws BrokerException {
		try {
			RPCMessage message = RPCMessage.createPingRequest(getEncodingConstants());
			// Ping passes no format buffer entries, no app monitor and a false flag.
			return RPCMessage.parsePingResponse(bridge.call(null, message, null, false).getRPCMessage(), getEncodingConstants());
		} catch (DynamicBridgeRPCServiceException e) {
		}
		// Reached only when the bridge throws DynamicBridgeRPCServiceException, so callers must
		// allow for a null result.
		return null; 
	}

	/**
	 * Inquire packets are not used for ping calls over the bridge.
	 */
	public boolean useInquirePingCall() {
		return false;
	}
}
