/*
 * Unchecked exception with no state; CobolConverterConnectionFactory methods catch and ignore it.
 */
package com.zallador.entirex.cobconverter;

public class CobolConverterConnectionFactoryException extends RuntimeException {
}
