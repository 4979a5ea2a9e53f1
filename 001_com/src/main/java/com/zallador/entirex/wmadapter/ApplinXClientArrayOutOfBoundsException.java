/*
 * Empty unchecked exception; it adds no fields and has only the implicit constructor.
 */
package com.zallador.entirex.wmadapter;

public class ApplinXClientArrayOutOfBoundsException extends RuntimeException {

}
