/*
 * Marker type for payloads passed to transformers; declares no methods.
 */
package com.zallador.entirex.rpcbridge;

public interface RequestResponseData {
}
