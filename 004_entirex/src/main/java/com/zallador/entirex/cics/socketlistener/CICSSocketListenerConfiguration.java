/*
 * Supplies the CICS socket listener transporter to the generic bridge configuration, together with
 * the property keys read by CICSSocketListener, the call types it accepts and its defaults; the
 * no-argument form configures an RPC server.
 */
package com.zallador.entirex.cics.socketlistener;

import com.zallador.entirex.rpcbridge.Configuration;

/**
 * @suppress
 */
public class CICSSocketListenerConfiguration extends Configuration {

	/**
	 * Prefix of every error code written in the "EC=" log entries.
	 */
	private static final String CICS_SL_ERROR_CLASS = "2016"; 

	public static final String CICS_SL_HOST = "cics.sl.host";
	public static final String CICS_SL_PORT = "cics.sl.port";

	public static final String CICS_SL_USERID = "cics.sl.userid";
	public static final String CICS_SL_PASSWORD = "cics.sl.password";

	public static final String CICS_SL_SOCKET_TIMEOUT = "cics.sl.sockettimeout";
	public static final String CICS_SL_SSL_PARAMS = "cics.sl.sslparams";

	public static final String CICS_SL_TRANSACTION_ID = "cics.sl.transaction";
	public static final String CICS_SL_APPLICATION_NAME = "cics.sl.application.name";
	public static final String CICS_SL_SECURED_SIGNON_KEY = "cics.sl.secured.signonkey";

	public static final String CICS_SL_USER_TRANSACTION_ID = "cics.sl.user.transaction.id";
	
	// Defaults to an RPC server
	public CICSSocketListenerConfiguration() {
		// CICSSocketListener names its component "CICS SL Server" for this type and "EntireX
		// Adapter" otherwise.
		this(Configuration.ImplementationType.IMPL_RPC_SERVER);
	}

	public CICSSocketListenerConfiguration(ImplementationType itype) {
		super(new CICSSocketListenerTransporter(), "CICS Socket Listener", MessageType.MSG_TYPE_CVM_SVM, itype);

		// The three interface types that sendReceive handles: D, C and W.
		setSupportedCallType('D');
		setSupportedCallType('C');
		setSupportedCallType('W');

	}

	@Override
	public String getErrorClass() {
		return CICS_SL_ERROR_CLASS;
	}

	@Override
	protected char getBufferTypeDefault() {
		return 'S';
	}

}
