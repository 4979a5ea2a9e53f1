/*
 * Unchecked exception that declares no fields, constructors or methods.
 */
package com.zallador.entirex.applinx;

public class TypeException extends RuntimeException {
}
