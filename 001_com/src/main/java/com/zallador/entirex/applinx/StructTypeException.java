package com.zallador.entirex.applinx;

/**
 * Struct exception
 * 
 */

public class StructTypeException extends RuntimeException
{
}
