/*
 * Groups the bridge's error codes by area: generic packet handling, units of work, MQ, IMS and
 * CICS, message handling and ERX return codes. The int codes lie in separate ranges, 1–4, 101–107,
 * 201–218 and 301–354, so the area follows from the value. String codes are four-digit texts;
 * MSG_ERR_MARSHALLING_NOT_ALLOWED and ERX_RC_RPC_UNKNOWN_PACKET_TYPE both use "0011", so such a
 * string alone does not show its group. Only the IMS, CICS and ERX constants are public; the rest
 * are visible within the package only.
 */
package com.zallador.entirex.rpcbridge;

public class RPCErrors {

	//RPC error for generic packet handling
	static final int PROC_ILLEGAL_ACTION = 1;
	static final int ERR_SEND = 2;
	static final int ERR_RECEIVE = 3;
	static final int ERR_SHUTDOWN = 4;

	//UOW error informations
	static final int UOW_ERR_NO_UOW = 101;
	static final int UOW_ERR_INOUT = 102;
	static final int UOW_ERR_COMMIT = 103;
	static final int UOW_ERR_ABORT = 104;
	static final int UOW_ERR_MUL_UOW = 105;
	static final int UOW_ERR_END_UOW = 106;
	static final int UOW_ERR_SHUT_IMMED = 107;

	//MQ error informations constants
	static final int MQ_ERR_INOUT = 201;
	static final int MQ_ERR_SEND = 202;
	static final int MQ_ERR_COMMIT = 203;
	static final int MQ_ERR_BACKOUT = 204;
	static final int MQ_ERR_SHUTDOWN = 205;
	static final int MQ_ERR_RECEIVE = 206;
	static final int MQ_ERR_CREA_QUEUE = 207;
	static final int MQ_ERR_CREA_QMANAGER = 208;
	static final int MQ_ERR_NO_INPUT_QUEUE = 209;
	static final int MQ_ERR_NO_OUTPUT_QUEUE = 210;
	static final int MQ_ERR_NO_QUEUE = 211;
	static final int MQ_ERR_SAME_QUEUE = 212;
	static final int MQ_ERR_UEXIT_PUT = 213;
	static final int MQ_ERR_UEXIT_GETB = 214;
	static final int MQ_ERR_UEXIT_GETA = 215;
	static final int MQ_ERR_CREA_UEXIT = 216;
	static final int MQ_ERR_LISTEN_FAILED = 217;
	static final int MQ_ERR_MQ_ENV = 218;

	//IMS and CICS error informations
	public static final int IMS_ERR_RECEIVE_ONLY = 301;
	/**
	 * IMS codes run 301–304 and CICS codes 351–354, in the same order of receive-only, send-only,
	 * error and conversation.
	 */
	public static final int IMS_ERR_SEND_ONLY = 302;
	public static final int IMS_ERR_ERROR = 303;
	public static final int IMS_ERR_CONVERSATION = 304;
	public static final int CICS_ERR_RECEIVE_ONLY = 351;
	public static final int CICS_ERR_SEND_ONLY = 352;
	public static final int CICS_ERR_ERROR = 353;
	public static final int CICS_ERR_CONVERSATION = 354;

	//message error constants
	static final String MSG_ERR_COMPRESSION_OFF_FAILED = "0010";
	static final String MSG_ERR_MARSHALLING_NOT_ALLOWED = "0011";
	//unknown exception
	static final String MSG_ERR_EXCEPTION = "0012";

	//ERX_RC errors constants
	public final static String ERX_RC_RPC_INTERNAL_ERROR = "0007";
	public final static String ERX_RC_RPC_FORMAT_BUFFER_ERROR = "0009";
	public final static String ERX_RC_RPC_UNKNOWN_PACKET_TYPE = "0011";
	public final static String ERX_RC_RPC_RESPONSE_BY_USER_PGM = "0017";
	public final static String ERX_RC_RPC_UNKNOWN_SERVER_COMMAND = "0022";
}
