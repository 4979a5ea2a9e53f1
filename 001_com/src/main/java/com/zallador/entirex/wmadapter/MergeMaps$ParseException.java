/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package com.zallador.entirex.wmadapter;

public class MergeMaps$ParseException extends RuntimeException {
}
