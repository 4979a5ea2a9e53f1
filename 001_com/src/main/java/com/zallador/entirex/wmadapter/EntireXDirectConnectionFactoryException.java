/*
 * Unchecked exception with no members of its own, named in EntireXDirectConnectionFactory's catch
 * clauses.
 */
package com.zallador.entirex.wmadapter;

public class EntireXDirectConnectionFactoryException extends RuntimeException {
}
