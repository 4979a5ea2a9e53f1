package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.RPCMessage;

/**
 * Callback used to deliver a reply message.
 */
public interface XICallback
{
    /**
     * Delivers a reply message.
     * 
     * @param msg the reply message
     */
    public void callback (RPCMessage msg);
}
