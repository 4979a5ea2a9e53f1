package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteBufferUtil;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferException;

import java.nio.ByteBuffer;

/**
 * The engine of a bridge: it turns each RPC request into a call of the target transporter, with
 * the transformer of the configuration converting the data both ways, and builds the reply.
 * Errors become RPC error replies; their codes are in {@link RPCErrors}.
 */
class Processor
{
	private final Configuration configuration;
	private final BridgeMachine machine;
	private final TargetTransporter<RequestResponseData> transporter;

	private boolean error = false;
	private boolean sessionOpen = false;
	private boolean endOfSession = false;
	private TransporterProperties sessionProps;

	Processor(Configuration configuration, BridgeMachine machine)
	{
		this.configuration = configuration;
		this.machine = machine;
		this.transporter = configuration.getTargetTransporter();
	}

	/**
	 * Starts the transporter; a failure is logged and reported by {@link #hasError()}.
	 */
	void start()
	{
		try
		{
			transporter.start(machine);
		}
		catch (TransporterException e)
		{
			error = true;
			Dump.loga(configuration.getComponentNameVersion() + ": start failed, EC=" + errorCode(e) + " " + e.getMessage());
		}
	}

	void shutdown()
	{
		try
		{
			transporter.shutdown();
		}
		catch (TransporterException e)
		{
			Dump.loga(configuration.getComponentNameVersion() + ": shutdown failed, EC=" + errorCode(e) + " " + e.getMessage());
		}
	}

	boolean hasError()
	{
		return error;
	}

	boolean endofSession()
	{
		return endOfSession;
	}

	/**
	 * Aborts an open session, e.g. when its conversation ends without a close.
	 */
	void terminateSession()
	{
		if (sessionOpen)
		{
			sessionOpen = false;
			endOfSession = true;
			try
			{
				transporter.abortSession(sessionProps);
			}
			catch (TransporterException e)
			{
				Dump.loga("Abort session failed, EC=" + errorCode(e) + " " + e.getMessage());
			}
		}
	}

	void setAppMon(AppMon appMon)
	{
		transporter.setAppMon(appMon);
	}

	/**
	 * Processes one request: packet type 5 is a call, 1-4 open, continue, commit and back out a
	 * conversation (a session of the transporter), 6 is a ping and 7 an inquire.
	 *
	 * @param request the RPC request
	 * @param fbes the format buffer entries of the request, null to take them from the request
	 * @return the reply or an error reply
	 */
	RPCMessage processRequestReply(RPCMessage request, FormatBufferEntries fbes)
	{
		int version = 2000;
		ByteConstants bc = request.getEncodingConstants();
		error = false;
		try
		{
			version = request.getRPCVersion();
			int packetType = request.getPacketType();
			switch (packetType)
			{
			case 6:
				return request.createPingResponse(transporter.ping());

			case 7:
				return RPCMessage.createInquireResponse(configuration.getMaxRPCProtocolVersion(), bc);

			case 1:
				// a conversation that ended without a close leaves its session open
				terminateSession();
				endOfSession = false;
				sessionProps = properties(request, null);
				transporter.startSession(sessionProps);
				sessionOpen = true;
				return call(request, fbes, version);

			case 2:
				if (!sessionOpen)
					return errorReply(RPCErrors.UOW_ERR_NO_UOW, "No conversation open", version, bc);
				return call(request, fbes, version);

			case 3:
			case 4:
				if (!sessionOpen)
					return errorReply(RPCErrors.UOW_ERR_NO_UOW, "No conversation open", version, bc);
				RPCMessage reply = request.getRPCFormatbufferString().trim().isEmpty()
						? request.createResponse(new byte[0]) : call(request, fbes, version);
				// An error reply of the call has aborted the session already.
				if (sessionOpen)
				{
					sessionOpen = false;
					endOfSession = true;
					if (packetType == 3)
						transporter.commitSession(sessionProps);
					else
						transporter.abortSession(sessionProps);
				}
				return reply;

			case 5:
				return call(request, fbes, version);

			default:
				return errorReply(RPCErrors.ERX_RC_RPC_UNKNOWN_PACKET_TYPE, "Unknown packet type " + packetType, version, bc);
			}
		}
		catch (TransporterException e)
		{
			Dump.printStackTrace(e);
			return errorReply(e.getErrorNumber(), e.getMessage(), version, bc);
		}
		catch (RPCMessageException e)
		{
			error = true;
			return RPCMessage.createRPCServerErrorMessage(RPCMessageException.getErrorClass(), e.getErrorCode(),
					e.getMessage(), version, bc);
		}
		catch (ResponseBufferHandlingException e)
		{
			// carries the converted data to the caller of an in-process bridge
			throw e;
		}
		catch (Exception e)
		{
			Dump.printStackTrace(e);
			return errorReply(RPCErrors.MSG_ERR_EXCEPTION, e.toString(), version, bc);
		}
	}

	/**
	 * Converts the request, hands it to the transporter by the request type and converts the
	 * reply.
	 */
	private RPCMessage call(RPCMessage request, FormatBufferEntries fbes, int version) throws Exception
	{
		ByteConstants bc = request.getEncodingConstants();
		if (!configuration.checkRPCProtocolVersion(version))
			return errorReply(RPCErrors.MSG_ERR_MARSHALLING_NOT_ALLOWED, "RPC protocol version " + version
					+ " not allowed, maximum is " + configuration.getMaxRPCProtocolVersion(), version, bc);
		Formatter formatter;
		RequestResponseData data;
		try
		{
			formatter = new Formatter(fbes, configuration, request);
			data = configuration.getTransformer().internToExtern(formatter,
					ByteBuffer.wrap(request.getRPCValuebuffer()), version);
		}
		catch (FormatBufferException | TransformerException e)
		{
			Dump.printStackTrace(e);
			return errorReply(RPCErrors.ERX_RC_RPC_FORMAT_BUFFER_ERROR, e.getMessage(), version, bc);
		}
		TransporterProperties props = properties(request, formatter);
		RequestResponseData reply = null;
		switch (formatter.getRequestType())
		{
		case Formatter.REQUEST_SEND:
			transporter.sendOnly(props, data);
			break;
		case Formatter.REQUEST_RECEIVE:
			reply = transporter.receiveOnly(props);
			break;
		case Formatter.REQUEST_SEND_RECEIVE:
			reply = transporter.sendReceive(props, data);
			break;
		case Formatter.REQUEST_RELIABLE_SEND:
			transporter.reliableSend(props, data);
			break;
		default:
			return errorReply(RPCErrors.PROC_ILLEGAL_ACTION, "Illegal request type " + formatter.getRequestType(), version, bc);
		}
		byte[] valueBuffer = new byte[0];
		if (reply != null)
		{
			try
			{
				valueBuffer = ByteBufferUtil.getByteArray(configuration.getTransformer().externToIntern(formatter, reply));
			}
			catch (TransformerException e)
			{
				Dump.printStackTrace(e);
				return errorReply(RPCErrors.ERX_RC_RPC_FORMAT_BUFFER_ERROR, e.getMessage(), version, bc);
			}
		}
		return request.createResponse(valueBuffer);
	}

	/**
	 * The user goes on only with its RPC password; without one, the message's user ID is the
	 * client's broker user ID, and the transporter takes its own user.
	 */
	private TransporterProperties properties(RPCMessage request, Formatter formatter)
	{
		String password = request.getPassword();
		return new TransporterProperties(request.getProgramName(), request.getLibraryName(),
				password == null || password.isEmpty() ? "" : request.getUserID(), password, formatter);
	}

	private RPCMessage errorReply(int errorNumber, String text, int version, ByteConstants bc)
	{
		return errorReply(String.format("%04d", errorNumber), text, version, bc);
	}

	/**
	 * An error reply with the error class of the configuration, logged as EC=classcode.
	 */
	private RPCMessage errorReply(String errorCode, String text, int version, ByteConstants bc)
	{
		error = true;
		if (sessionOpen)
			terminateSession();
		Dump.loga("EC=" + configuration.getErrorClass() + errorCode + " " + text);
		return RPCMessage.createRPCServerErrorMessage(configuration.getErrorClass(), errorCode, text, version, bc);
	}

	private String errorCode(TransporterException e)
	{
		return configuration.getErrorClass() + String.format("%04d", e.getErrorNumber());
	}
}
