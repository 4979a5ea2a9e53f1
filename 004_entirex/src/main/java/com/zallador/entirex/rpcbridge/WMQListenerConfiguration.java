package com.zallador.entirex.rpcbridge;

/**
 * The listener form of the IBM MQ configuration, for {@link Bridge}, which creates its
 * configuration without arguments.
 */
public class WMQListenerConfiguration extends WMQConfiguration {

    public WMQListenerConfiguration() {
        super(true);
    }
}
