package com.zallador.entirex.wrapper;

/**
 * Message writer that displays its output on standard output.
 *
 * @see TextAreaOut
 * */

public class SysOut implements MessageWriter
{
    public SysOut()                         { }
    public void flush()                     { System.out.flush(); }
    public void print( char c )             { System.out.print( c ); }
    public void print( String s )           { System.out.print( s ); }
    public void printStackTrace(Exception e) { e.printStackTrace( System.out ); }
    public void println( String s )         { System.out.println( s ); }
}
