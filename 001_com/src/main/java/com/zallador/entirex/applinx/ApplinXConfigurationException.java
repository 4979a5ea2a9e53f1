package com.zallador.entirex.applinx;

/**
 * Configuration exception
 */


public class ApplinXConfigurationException extends RuntimeException
{
}
