package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.xml.rt.XMLException;

import java.util.Properties;

/**
 * This class implements the target bridging mechanism.
 * <p>
 * In general, the user has to instantiate the MachineClass by providing the back-end specific configuration object.
 * Afterwards, the MachineClass must be started by calling the {@code start()}.
 * <p>
 * In addition to the bridge settings in the {@code Properties} object, dynamic parameters can be set.
 *
 * @see Configuration
 *
 */
public class BridgeMachine
{
/**
 * The executing processor for this bridge.
 */
    private Processor machineClass;
    private Configuration configuration;
    private Properties dynamicParams = null;

    /**
     * Instantiates a new bridge machine.
     *
     * @param c
     *            the configuration for this bridge
     */
    public BridgeMachine(Configuration c)
    {
        configuration = c;
        // The transporter is initialised here, before start(), so a transporter can read the
        // configuration and properties before any transformer is chosen.
        configuration.getTargetTransporter().init(configuration);
    }

    /**
     * Start a new bridge machine.
     */
    public void start() throws XMLException
    {
        TransformerInterface<RequestResponseData> transformer;
        // getStringProperty never returns null, so a missing XMM key yields "" and the length
        // check below selects the default branch.
        String xmm = configuration.getBridgeProperties().getStringProperty(Configuration.XMM_FILENAME);
        if (configuration.getSourceMsgType() == Configuration.MessageType.MSG_TYPE_RPC_MESSAGE && xmm.length() > 0) {
            // An XMM file is configured for RPC messages: use XML transformation.
            transformer = new XMLTransformer(configuration, xmm);
            // The target type is switched to XML here; this overrides the default target type
            // passed to the Configuration constructor.
            configuration.setTargetMsgType(Configuration.MessageType.MSG_TYPE_XML);
        } else {
            // Default: implementation-specific transformation.
            transformer = configuration.getImplementationSpecificTransformer();
        }
        // The transformer must be stored on the configuration before the Processor is built, since
        // the Processor receives only the configuration.
        configuration.setTransformer(transformer);
        // machineClass stays null until start() runs; processRequestReply, hasError, endofSession
        // and setAppMon dereference it without a check, so they require start() first.
        machineClass = new Processor(configuration, this);
        machineClass.start();
    }

    /**
     * Handle an RPCMessage (i.e. an RPC Server ACI request).
     *
     * @param reqMsg the request message received from the RPC Client
     * @param f the format buffer entries
     * @return an RPCMessage containing the response for the RPC Client
     */
    public RPCMessage processRequestReply(RPCMessage reqMsg, FormatBufferEntries f) {
        return this.machineClass.processRequestReply(reqMsg, f);
    }

    /**
     * Returns whether the processor has encountered an error.
     *
     * @return true if the processor has encountered an error, else false.
     */
    public boolean hasError()
    {
        return this.machineClass.hasError();
    }

    /**
     * Returns whether the current session has been ended.
     *
     * @return true if the current session has been ended, else false.
     */
    public boolean endofSession()
    {
        return this.machineClass.endofSession();
    }

    /**
     * Terminates the current session, if a processor exists.
     */
    public void terminateSession()
    {
        // Null check lets terminateSession be called before start() or after a failed start.
        if (this.machineClass != null)
            this.machineClass.terminateSession();
    }

    /**
     * Shuts down the processor, if a processor exists.
     */
    public void shutdown()
    {
        // Null check lets shutdown be called before start() or after a failed start.
        if (this.machineClass != null)
            this.machineClass.shutdown();
    }

    /**
     * Sets the AppMon for this {@code BridgeMachine}.
     *
     * @param appmon the AppMon object
     */
    public void setAppMon(AppMon appmon)
    {
        machineClass.setAppMon(appmon);
    }

    /**
     * Sets the dynamic parameters for this {@code BridgeMachine}.
     *
     * @param dynamicParams the dynamic parameters
     */
    public void setDynamicParameters(Properties dynamicParams)
    {
        // The reference is stored as given, so later changes to the Properties object are seen by
        // getDynamicParameters.
        this.dynamicParams = dynamicParams;
    }

    /**
     * Retreives the dynamic parameters for this {@code BridgeMachine}.
     *
     * @return the dynamic parameters
     */
    public Properties getDynamicParameters()
    {
        return dynamicParams;
    }
}
