package com.zallador.entirex.applinx;

/**
 * Request and response data exception
 */


public class ApplinXRequestResponseDataException extends RuntimeException
{
}
