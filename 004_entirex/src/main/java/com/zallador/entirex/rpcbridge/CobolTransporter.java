package com.zallador.entirex.rpcbridge;

/**
 * Abstract base class for shared Cobol transporter implementation.
 *
 * @see RequestResponseData
 */
public abstract class CobolTransporter implements TargetTransporter<RequestResponseData>
{
    private Configuration configuration;
    private BridgeProperties propAccess;
    private BridgeMachine machine;

    /**
     * Instantiates a new abstract Cobol transporter.
     */
    public CobolTransporter()
    {
    }

    /**
     * Instantiates a new abstract Cobol transporter for the specified bridge.; used internally.
     *
     * @param bridge
     *            the BridgeMachine
     */
    protected CobolTransporter(BridgeMachine bridge)
    {
        // The machine may also be set or replaced later by start(BridgeMachine).
        this.machine = bridge;
    }

    @Override
    public void init(Configuration configuration)
    {
        // Properties are read when init runs; if setBridgeProperties is called afterwards,
        // getPropAccess still returns the earlier object.
        propAccess = configuration.getBridgeProperties();
        this.configuration = configuration;
    }

    @Override
    public void start(BridgeMachine machine) throws TransporterException
    {
        // Overwrites any machine given to the constructor.
        this.machine = machine;
    }

    /**
     * Accessor for the BridgeProperties.
     *
     * @return the BridgeProperties of this class
     */
    protected BridgeProperties getPropAccess()
    {
        return propAccess;
    }

    /**
     * Accessor for the Configuration.
     *
     * @return the Configuration of this class
     */
    protected Configuration getConfiguration()
    {
        return configuration;
    }

    /**
     * Returns the BridgeMachine being controlled by this TargetTransporter.
     *
     * @return the BridgeMachine
     */
    public BridgeMachine getMachine()
    {
        return machine;
    }
}
