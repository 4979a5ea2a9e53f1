package com.zallador.entirex.wmadapter;

/**
 * An unchecked exception type that declares no members of its own.
 */
public class EntireXDirectConnection$ArrayOutOfBoundsException extends RuntimeException {
}
