/*
 * Implements MessageWriter by appending all output to an AWT TextArea. Each call appends at once,
 * so flush has nothing to do.
 */
package com.zallador.entirex.wrapper;

import java.awt.TextArea;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * Message writer that displays its output on a text area.
 *
 * @see java.awt.TextArea
 * */

public class TextAreaOut implements MessageWriter
{
    private TextArea textArea;
    /**
     * Reused one-element buffer that print(char) turns into a String.
     */
    private char[]   singleChar = {' '};
	 
    public TextAreaOut( TextArea textArea ) { this.textArea = textArea; }
    public void flush()                     { }
    public void print( char c )             
    {
       singleChar[0] = c;
       textArea.append( new String( singleChar ) );
    }
    public void print( String s )           { textArea.append( s ); }
    public void printStackTrace(Exception e)  
    { 
        // The stack trace is written into memory, flushed by close, then appended to the text area
        // as one block.
        CharArrayWriter caw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(caw);
        e.printStackTrace(pw);
        pw.close();
        textArea. append( new String( caw.toCharArray() ) );
    }
    public void println( String s )         { textArea.append( s ); textArea.append( "\n" ); }
}
