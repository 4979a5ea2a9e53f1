package com.zallador.entirex.rpcbridge;

import java.nio.ByteBuffer;

/**
 * Converts between the RPC value buffer (intern) and the data of the target (extern).
 *
 * @param <T> the type of the target data
 */
public interface TransformerInterface<T>
{
	/**
	 * Converts the request value buffer to the target's data.
	 *
	 * @param f the formatter of the request
	 * @param valueArea the RPC value buffer
	 * @param rpcVersion the RPC protocol version of the request
	 */
	T internToExtern(Formatter f, ByteBuffer valueArea, int rpcVersion) throws TransformerException;

	/**
	 * Converts the target's reply to the reply value buffer.
	 */
	ByteBuffer externToIntern(Formatter f, T data) throws TransformerException;
}
