package com.zallador.entirex.directrpc;

import java.util.Properties;

/**
 * To be notified on configuration changes.
 */
public interface ConfigListener {
    /**
     * Notify about configuration change.
     * @param config properties after change.
     */
    public void update(Properties config);
}
