package com.zallador.entirex.applinx;

/**
 * Response exception
 */


public class ApplinXResponseException extends RuntimeException
{
}
