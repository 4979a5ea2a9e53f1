package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.cics.socketlistener.CICSSocketListenerError;

/**
 * A call to the target failed. It carries the error number (see {@link RPCErrors}) that the
 * {@link Processor} sends back in the error reply, after the error class of the configuration.
 */
public class TransporterException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int errorNumber;

	public TransporterException(int errorNumber, String text)
	{
		super(text);
		this.errorNumber = errorNumber;
	}

	public TransporterException(int errorNumber, Throwable cause)
	{
		super(cause.toString(), cause);
		this.errorNumber = errorNumber;
	}

	public TransporterException(int errorNumber, String text, Throwable cause)
	{
		super(text, cause);
		this.errorNumber = errorNumber;
	}

	public TransporterException(CICSSocketListenerError error, Object... params)
	{
		this(error.getNumber(), error.getMessage(params));
	}

	public TransporterException(CICSSocketListenerError error, Throwable cause)
	{
		this(error.getNumber(), error.getMessage(cause.toString()), cause);
	}

	public int getErrorNumber()
	{
		return errorNumber;
	}
}
