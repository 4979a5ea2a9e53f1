/*
 * Unchecked exception with no members of its own, named in EntireXDirectListenerConnection's catch
 * clauses.
 */
package com.zallador.entirex.wmadapter;

public class EntireXDirectListenerConnectionException extends RuntimeException {
}
