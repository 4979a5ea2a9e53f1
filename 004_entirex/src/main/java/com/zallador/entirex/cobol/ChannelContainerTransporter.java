package com.zallador.entirex.cobol;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.cics.bridge.CicsConfiguration;
import com.zallador.entirex.rpcbridge.ByteArrayRequestResponseData;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/*
 * Implement a transport for CICS Channel/Container based applications, based on the standard CobolTransporter.
 */
public class ChannelContainerTransporter extends CobolTransporter {
	private String userId;
	private String encoding;

	/**
	 * Delegates to CobolTransporter.init, then takes the CICS user ID and the target encoding
	 * from the bridge properties, as the CICS transporter does.
	 */
	@Override
	public void init(Configuration configuration) {
		super.init(configuration);
		userId = getPropAccess().getStringProperty(CicsConfiguration.CICS_ECI_USERID);
		encoding = getPropAccess().getStringProperty(Configuration.TARGET_ENCODING);
	}

	/**
	 * AppMon is ignored by this transporter.
	 */
	@Override
	public void setAppMon(AppMon appmon) {

	}

	@Override
	public RequestResponseData sendReceive(String server, String rpcServer,
			RequestResponseData decoratedData) throws TransporterException {
		// Prefix the outbound data with the user ID
		try {
			// The cast requires a ByteArrayRequestResponseData. Any other type throws
			// ClassCastException.
			byte[] bytes = ((ByteArrayRequestResponseData) decoratedData).getByteArray();
			// The buffer holds exactly 8 bytes of user ID followed by the payload. A user ID over
			// 8 encoded bytes does not fit.
			ByteBuffer b = ByteBuffer.allocate(8 + bytes.length);
			ChannelContainerTransformer.putString(b, userId, 8, encoding);
			b.put(bytes);

			return null;
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding is reported as a TransporterException with the cause
			// attached.
			throw new TransporterException(1111, e.toString(), e);
		}
	}

	@Override
	public void startSession(String server, String rpcServer)
			throws TransporterException {
	}

	@Override
	public RequestResponseData receiveOnly(String server, String rpcServer)
			throws TransporterException {
		// nothing to decorate
		return null;
	}

	@Override
	public void commitSession(String server, String rpcServer)
			throws TransporterException {
		// nothing to decorate
	}

	@Override
	public void abortSession(String server, String rpcServer)
			throws TransporterException {
		// nothing to decorate
	}

	@Override
	public void sendOnly(String server, String rpcServer,
			RequestResponseData requestResponseData)
			throws TransporterException {
		// nothing to decorate
	}

	@Override
	public void reliableSend(String server, String rpcServer,
			RequestResponseData requestResponseData)
			throws TransporterException {
		// nothing to decorate
	}

	@Override
	public String ping() {
		// nothing to decorate
		return null;
	}

	@Override
	public void shutdown() throws TransporterException {
		// nothing to decorate
	}
}
