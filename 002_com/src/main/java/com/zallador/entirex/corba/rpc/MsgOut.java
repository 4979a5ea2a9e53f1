/*
 * Forwards each MessageWriter call unchanged to standard error; IDLImport hands one to the Parser
 * for its messages.
 */
package com.zallador.entirex.corba.rpc;

class MsgOut implements MessageWriter
{
    public void flush()
    {
        System.err.flush();
    }

    public void print(char c)
    {
        System.err.print(c);
    }

    public void print(String s)
    {
        System.err.print(s);
    }

    public void printStackTrace(Exception e)
    {
        e.printStackTrace(System.err);
    }

    public void println(String s)
    {
        System.err.println(s);
    }
}
