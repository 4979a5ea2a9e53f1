package com.zallador.entirex.corba.rpc;

/** This interface can be used for customizing warning/error messages.
*/
public interface MessageWriter {

    /**
     * Implementations decide where messages go; MsgOut sends them to standard error.
     */
    public void flush();

    public void print(char c);

    public void print(String s);

    public void printStackTrace(Exception e);

    public void println(String s);

}
