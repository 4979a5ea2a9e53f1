package com.zallador.entirex.applinx;

/**
 * Request exception 
 */


public class ApplinXRequestException extends RuntimeException
{
}
