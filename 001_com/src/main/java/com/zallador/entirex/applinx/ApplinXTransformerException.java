package com.zallador.entirex.applinx;

/**
 * Transformer exception
 */


public class ApplinXTransformerException extends RuntimeException
{
}
