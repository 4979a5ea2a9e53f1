/*
 * Builds command lines to compile a generated source or run a class, runs each one as an external
 * process, and echoes the process output to a MessageWriter. A RunCommand instance is a thread
 * that reads one process stream into its buffer. runCmd starts two of them, one for the error
 * stream and one for the output stream, waits for the process, joins both readers, then prints the
 * error text before the standard output text. compile and test take the tool name from
 * PropertyFile and, when it is empty, choose one from the JVM vendor and store it back.
 */
package com.zallador.entirex.wrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles and runs simple commands serving as a wrapper for 
 * Javac/Jvc compilers and Javaw interpreter.
 * */

final class RunCommand extends Thread
{
    /**
     * The process stream that run drains until end of stream.
     */
    InputStream stream;
    /**
     * Holds everything read from the stream; getString may only be read after join, when run has
     * finished.
     */
    StringBuffer buffer = new StringBuffer();
    private final static String
                CLASS_SEP   = System.getProperty("path.separator"),
                CLASS_PATH  = System.getProperty("java.class.path");
    /**
     * True when java.vendor contains "microsoft" in any case; this picks jvc or wjview and the
     * "/cp:p" and "/d" option syntax.
     */
    private final static boolean
                MS = System.getProperty("java.vendor", "").toLowerCase().indexOf("microsoft") != -1;

    RunCommand ( InputStream stream )
    {
	this.stream = stream;
    }

/**
 * @param src The source file.
 * @param pf  Settings specified in the property file.
 * @param classDir Location/directory of the class file. 
 *                 Needed by the compiler.
 * @param mw  Output stream.
 * */

    public static void compile ( String            src,
                                 PropertyFile      pf,
                                 String            classDir,
                                 MessageWriter     mw )
    {
    	PropertyFile gpf = PropertyFile.getGlobals();
        String arg, opt="-classpath ", dst="-d ",
               compiler  = PropertyFile.getCompiler( );
        // An empty compiler setting is replaced by a vendor default, and gpf.write saves that
        // choice for later runs.
        if( compiler.equals( "" ) )
        {
            if ( MS ) compiler = "jvc";
            else      compiler = "javac";
            PropertyFile.setCompiler( compiler );
            gpf.write();
        }
        // Any compiler name containing "jvc" uses jvc option syntax instead of "-classpath" and
        // "-d".
        if( compiler.indexOf("jvc") != -1 ) { opt="/cp:p "; dst="/d "; }
    	String pf_package = pf.getPackageName(),
               classpath  = CLASS_PATH; 
        if(classDir.equals("")) classDir=".";
        // The class directory is put before the JVM's own class path. Example: classDir "out",
        // separator ":", class path "a.jar" gives "javac -classpath out:a.jar -d out Src.java".
        classpath = classDir + CLASS_SEP + classpath;
        // A class path, source or directory that contains a space is wrapped in double quotes.
        if( classpath.indexOf(' ') != -1 ) classpath = '"' + classpath + '"';
        arg = opt + classpath + ' ';
        src = ( src.indexOf( ' ') == -1 ) ? src : ('"' + src + '"' );
        dst+= ( classDir.indexOf( ' ') == -1 ) ? classDir + ' ' : ( '"' + classDir + "\" " );
        if( classDir.equals("") && pf_package.equals("") )
	    arg = src;
        else arg+= dst + src;

        runCmd ( mw, compiler + ' ' + arg );
    }

    String getString ( )
    {
	return buffer.toString();
    }

    public void run()
    {
	try{
            int c;
            // Reads one byte at a time until -1 and casts each byte straight to a char, so no
            // charset decoding is done.
            for ( c = stream.read (); c != -1; c = stream.read () )
	    {
		buffer.append((char)c);
	    }
	}catch( IOException e )
	{
            // Text read before the failure stays in the buffer, and the exception text follows it
            // on a new line.
            buffer.append('\n');
	    buffer.append( e.toString() );
	}
    }

    static int runCmd ( MessageWriter mw, String cmd )
    {
	return runCmd ( mw, cmd, true );
    }

    /**
     * Returns the process exit code, or -1 when exec throws or the wait is interrupted.
     */
    static int runCmd ( MessageWriter mw, String cmd, boolean showCmd )
    {
	Process p;
	int h=-1;

	if(showCmd)
	{
	    mw.println("Starting: "+cmd+" ...");
	    mw.flush(); //flush all messages
	}

        try
        {
	    p = Runtime.getRuntime().exec(cmd);
	    // Both streams are drained on their own threads while waitFor blocks, so the child never
	    // stalls on a full output pipe.
	    RunCommand rer = new RunCommand(p.getErrorStream());
	    rer.start();
	    RunCommand ror = new RunCommand(p.getInputStream());
	    ror.start();
	    h = p.waitFor();
	    if(showCmd)
	    {
		mw.println("... returns: "+h);
	    }
	    // Joining both readers ensures their buffers are complete before they are printed.
	    rer.join();
	    ror.join();
	    mw.print(rer.getString());
	    mw.print(ror.getString());
	}
	catch (InterruptedException e) {
	    mw.println("\n"+e.toString());
	}
	catch (IOException e) {
	    mw.println("\n"+e.toString());
	}
        return h;
    }

/**
 * @param file  The class to run.
 * @param classDir  directory, where to look for the class to start.
 * @param mw   Output stream.
 * */

    public static void test ( String file, String classDir, MessageWriter mw )
    {
        String arg, opt="-classpath ", dst="-d ";
    	PropertyFile gpf = PropertyFile.getGlobals();
        String interpreter= PropertyFile.getInterpreter();
        if( interpreter.equals("") )
	{
            if( MS ) interpreter = "wjview";
            else     interpreter = "javaw";
            PropertyFile.setInterpreter( interpreter );
        }
        // Unlike compile, the option syntax here follows the JVM vendor, not the interpreter name.
        if( MS ) { opt="/cp:p "; dst="/d "; }
    	String classpath  = CLASS_PATH; 
        if( classDir == null ) classDir=".";
        classpath = classDir + CLASS_SEP + classpath;
        if( classpath.indexOf(' ') != -1 ) classpath = '"' + classpath + '"';
        arg = opt + classpath + ' ' + file;

        // When javaw exits non-zero, the command is run again with "java", and that choice is
        // saved to the global settings.
        if( runCmd ( mw, interpreter + ' ' + arg ) != 0 )
	{ 	  
	    if( interpreter.equals("javaw") )
	    {
		interpreter = "java";
		PropertyFile.setInterpreter( interpreter );
		gpf.write();
		runCmd ( mw, interpreter + ' ' + arg );
            }
	}
    }
}
