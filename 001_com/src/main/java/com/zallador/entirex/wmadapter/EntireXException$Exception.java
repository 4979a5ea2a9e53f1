/*
 * Unchecked exception with no added members; several EntireXException helpers catch it.
 */
package com.zallador.entirex.wmadapter;

public class EntireXException$Exception
    extends RuntimeException
{}
