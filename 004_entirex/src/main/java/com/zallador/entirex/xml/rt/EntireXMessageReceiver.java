package com.zallador.entirex.xml.rt;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.api.Adapter;
import com.zallador.wsstack.adapter.api.AdapterContext;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractInOutSyncMessageReceiver;

/**
 * Synchronous in-out receiver: Axis2 calls invokeBusinessLogic once per request, with the out
 * context already created for the reply.
 */
public class EntireXMessageReceiver extends AbstractInOutSyncMessageReceiver {

    /**
     * Main processor that creates adapter contexts for the incoming and
     * outgoing message contexts and lets an EntireXAdapter process them.
     *
     * @param inMessage incoming message context
     * @param outMessage outgoing message context
     * @throws AxisFault
     */
    public void invokeBusinessLogic(MessageContext inMessage,
                                    MessageContext outMessage) throws AxisFault {

        AdapterContext ctxIn = AdapterContextFactory.newContext(inMessage);
        AdapterContext ctxOut = AdapterContextFactory.newContext(outMessage);
        // A fresh adapter is created and prepared per request, so no adapter state is shared
        // between concurrent calls.
        Adapter adapter = new EntireXAdapter();
        adapter.prepare();
        adapter.execute(ctxIn, ctxOut);

    }

}
