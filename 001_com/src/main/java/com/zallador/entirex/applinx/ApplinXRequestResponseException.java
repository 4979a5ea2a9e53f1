package com.zallador.entirex.applinx;

/**
 * Request and response exception
 */


public class ApplinXRequestResponseException extends RuntimeException
{
}
