/*
 * Unchecked exception that declares no members beyond those RuntimeException supplies.
 */
package com.zallador.entirex.wmadapter;

public class IMSClientException extends RuntimeException { }
