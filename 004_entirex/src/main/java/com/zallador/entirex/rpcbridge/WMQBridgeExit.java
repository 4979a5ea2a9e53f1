package com.zallador.entirex.rpcbridge;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;

/**
 * User exit of the IBM MQ bridge and listener, named by {@code entirex.wmqbridge.userexit} (and
 * loaded from {@code entirex.wmqbridge.userexit.classpath}). It may change the message and its
 * options around each put and get; a throw fails the put or get (errors 213, 214, 215).
 */
public interface WMQBridgeExit
{
	/** Called before a message is put, after the data have been written into it. */
	void beforePut(MQMessage msg, MQPutMessageOptions pmo);

	/** Called before a message is got. */
	void beforeGet(MQGetMessageOptions gmo);

	/** Called after a message has been got, before its data are read. */
	void afterGet(MQMessage msg);
}
