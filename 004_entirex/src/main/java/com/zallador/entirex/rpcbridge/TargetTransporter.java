package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.appmon.AppMon;

/**
 * The transport of a bridge to its target. The {@link Processor} hands each request to one of
 * these methods, chosen by the request type of its {@link Formatter}.
 *
 * @param <T> the type of the data exchanged with the target
 */
public interface TargetTransporter<T>
{
	/**
	 * Called once by the {@link BridgeMachine} before start, with the configuration holding this
	 * transporter.
	 */
	void init(Configuration configuration);

	void start(BridgeMachine machine) throws TransporterException;

	void shutdown() throws TransporterException;

	/** Request type 3: send the request and wait for the reply. */
	T sendReceive(TransporterProperties props, T message) throws TransporterException;

	/** Request type 2: only OUT parameters. */
	T receiveOnly(TransporterProperties props) throws TransporterException;

	/** Request type 1: only IN parameters. */
	void sendOnly(TransporterProperties props, T message) throws TransporterException;

	/** Request type 6: reliable RPC. */
	void reliableSend(TransporterProperties props, T message) throws TransporterException;

	void startSession(TransporterProperties props) throws TransporterException;

	void commitSession(TransporterProperties props) throws TransporterException;

	void abortSession(TransporterProperties props) throws TransporterException;

	/**
	 * @return a text telling whether the target answers
	 */
	String ping();

	void setAppMon(AppMon appMon);
}
