package com.zallador.entirex.wmadapter;

/**
 * Exception created when creating a connection.
 */
public class CreateConnection$Exception extends RuntimeException
{
}
