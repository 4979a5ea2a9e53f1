package com.zallador.entirex.applinx;

/**
 * Transporter exception
 */


public class ApplinXTransporterException extends RuntimeException
{
}
