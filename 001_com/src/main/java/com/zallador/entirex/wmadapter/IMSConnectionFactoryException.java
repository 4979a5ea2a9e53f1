/*
 * Unchecked exception type with no members of its own.
 */
package com.zallador.entirex.wmadapter;

public class IMSConnectionFactoryException extends RuntimeException {
}
