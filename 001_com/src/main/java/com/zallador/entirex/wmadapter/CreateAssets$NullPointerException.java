/*
 * An unchecked, memberless exception caught by several CreateAssets methods.
 */
package com.zallador.entirex.wmadapter;

public class CreateAssets$NullPointerException extends RuntimeException
{
}
