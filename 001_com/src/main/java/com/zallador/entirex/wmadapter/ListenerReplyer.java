/*
 * Callback through which a running request hands back its reply RPCMessage.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.RPCMessage;

interface ListenerReplyer {

	void reply(RPCMessage msg);
}
