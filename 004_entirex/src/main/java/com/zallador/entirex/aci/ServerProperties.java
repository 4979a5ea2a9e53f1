package com.zallador.entirex.aci;

/**
 * Marks the interfaces that hold the property names of an RPC server's settings, such as
 * <code>entirex.server.brokerid</code>, read from <code>entirex.server.properties</code>.
 */
public interface ServerProperties {
}
