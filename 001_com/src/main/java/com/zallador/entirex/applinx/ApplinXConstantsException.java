package com.zallador.entirex.applinx;

/**
 * Constants exception
 */


public class ApplinXConstantsException extends RuntimeException
{
}
