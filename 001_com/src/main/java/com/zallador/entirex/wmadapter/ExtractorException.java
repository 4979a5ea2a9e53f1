/*
 * Declares an unchecked exception type that callers need not declare or catch.
 */
package com.zallador.entirex.wmadapter;

/**
 * Only the implicit no-argument constructor exists, so no message or cause is set.
 */
public class ExtractorException extends RuntimeException {

}
