/*
 * Unchecked exception with no members of its own beyond RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class EntireXAdapterConstantsArrayOutOfBoundsException extends RuntimeException{

}
