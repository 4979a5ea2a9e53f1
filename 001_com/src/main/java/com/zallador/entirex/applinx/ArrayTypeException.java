package com.zallador.entirex.applinx;

/**
 * Array exception
 * 
 */

public class ArrayTypeException extends RuntimeException
{
}
