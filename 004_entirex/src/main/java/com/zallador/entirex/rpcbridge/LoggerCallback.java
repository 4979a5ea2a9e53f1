package com.zallador.entirex.rpcbridge;

/**
 * Implemented by a program hosting a bridge in-process, to set the level of the bridge's
 * {@link Logger}.
 */
public interface LoggerCallback
{
	/**
	 * @return the trace level: 0 errors only, 1 log lines, 2 and up also byte dumps
	 */
	int getLoggingLevel();
}
