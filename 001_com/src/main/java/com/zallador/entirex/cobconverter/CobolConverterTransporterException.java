/*
 * Unchecked exception that declares no fields, constructors or methods.
 */
package com.zallador.entirex.cobconverter;

public class CobolConverterTransporterException extends RuntimeException {
}
