package com.zallador.entirex.rpcbridge;

/**
 * A conversion between the RPC value buffer and the target's data failed.
 */
public class TransformerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TransformerException(String message)
	{
		super(message);
	}

	public TransformerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
