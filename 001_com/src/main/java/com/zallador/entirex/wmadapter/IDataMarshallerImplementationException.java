/*
 * Unchecked exception without members; the IData marshaller's methods catch it and return null.
 */
package com.zallador.entirex.wmadapter;

public class IDataMarshallerImplementationException extends RuntimeException {}
