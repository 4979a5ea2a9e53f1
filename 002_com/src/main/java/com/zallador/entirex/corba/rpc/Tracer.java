package com.zallador.entirex.corba.rpc;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Node;

/*
 * Defines the Tracer class which provides functionality to log data to a logfile specified by command line argument.
 */

public class Tracer extends PrintWriter
{

	// --- Private static variables
	/** The static tracer variable. */
	static Tracer m_tracer = null;

	// --- Constructor
	/**
	 * Constructor. Initializes a Tracer object.
	 * 
	 * @param anotherOut
	 *            The OutputStream to write the trace data to.
	 */
	Tracer(OutputStream anotherOut)
	{
		// Instances come from init(); the static m_tracer is the one the static Print methods use.
		super(anotherOut, true);
	}

	// --- Public static methods
	/**
	 * Gets the name of a node type as string.
	 * 
	 * @return The name of a node types as string.
	 */
	public static String GetNodeType(Node node)
	{
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE:
				return "ELEMENT_NODE";
			case Node.ATTRIBUTE_NODE:
				return "ATTRIBUTE_NODE";
			case Node.TEXT_NODE:
				return "TEXT_NODE";
			case Node.CDATA_SECTION_NODE:
				return "CDATA_SECTION_NODE";
			case Node.ENTITY_REFERENCE_NODE:
				return "ENTITY_REFERENCE_NODE";
			case Node.ENTITY_NODE:
				return "ENTITY_NODE";
			case Node.PROCESSING_INSTRUCTION_NODE:
				return "PROCESSING_INSTRUCTION_NODE";
			case Node.COMMENT_NODE:
				return "COMMENT_NODE";
			case Node.DOCUMENT_NODE:
				return "DOCUMENT_NODE";
			case Node.DOCUMENT_TYPE_NODE:
				return "DOCUMENT_TYPE_NODE";
			case Node.DOCUMENT_FRAGMENT_NODE:
				return "DOCUMENT_FRAGMENT_NODE";
			case Node.NOTATION_NODE:
				return "NOTATION_NODE";
			default:
				return "<unknown>";
		}
	}

	/**
	 * Initialize the tracer if necessary.
	 * 
	 * @return The static tracer instance.
	 */
	public static Tracer Init()
	{

		// --- Initialize the printer if not already done
		if (m_tracer == null)
		{
			// --- No tracer yet, so we use 'con'
			init("con");
		}

		// --- Return the tracer instance
		return m_tracer;
	}

	/**
	 * Initialize the tracer if necessary.
	 * 
	 * @param args
	 *            The command line arguments which might specify the tracer file.
	 * @return The static tracer instance.
	 */
	public static Tracer Init(String[] args)
	{

		// --- Start searching tracers file info in the command line arguments
		String trace = null;

		// Only the first "-trace" followed by a value counts; a trailing "-trace" with no value is
		// ignored.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-trace") && i + 1 < args.length)
			{
				// --- Found the trace file argument
				trace = args[i + 1];
				break;
			}
		}

		// --- Initialize the printer if not already done
		init(trace);

		// --- Call the standard Init() function
		return Init();
	}

	/**
	 * Prints a char to the current tracer file if tracing is enabled.
	 */
	public static void Print(char c)
	{
		// Every static print is a no-op until a tracer exists, so callers need no check of their
		// own.
		if (m_tracer != null)
		{
			m_tracer.print(c);
		}
	}

	/**
	 * Prints a double to the current tracer file if tracing is enabled.
	 */
	public static void Print(double d)
	{
		if (m_tracer != null)
		{
			m_tracer.print(d);
		}
	}

	/**
	 * Prints a float to the current tracer file if tracing is enabled.
	 */
	public static void Print(float f)
	{
		if (m_tracer != null)
		{
			m_tracer.print(f);
		}
	}

	/**
	 * Prints a int to the current tracer file if tracing is enabled.
	 */
	public static void Print(int i)
	{
		if (m_tracer != null)
		{
			m_tracer.print(i);
		}
	}

	/**
	 * Prints a long to the current tracer file if tracing is enabled.
	 */
	public static void Print(long l)
	{
		if (m_tracer != null)
		{
			m_tracer.print(l);
		}
	}

	/**
	 * Prints a Object to the current tracer file if tracing is enabled.
	 */
	public static void Print(Object obj)
	{
		if (m_tracer != null)
		{
			m_tracer.print(obj);
		}
	}

	/**
	 * Prints a String to the current tracer file if tracing is enabled.
	 */
	public static void Print(String s)
	{
		if (m_tracer != null)
		{
			m_tracer.print(s);
		}
	}

	/**
	 * Prints a boolean to the current tracer file if tracing is enabled.
	 */
	public static void Print(boolean b)
	{
		if (m_tracer != null)
		{
			m_tracer.print(b);
		}
	}

	/**
	 * Prints a char[] to the current tracer file if tracing is enabled.
	 */
	public static void Print(char[] c)
	{
		if (m_tracer != null)
		{
			m_tracer.print(c);
		}
	}

	/**
	 * Prints a line break character to the current tracer file if tracing is enabled.
	 */
	public static void Println()
	{
		if (m_tracer != null)
		{
			m_tracer.println();
		}
	}

	/**
	 * Prints a char to the current tracer file if tracing is enabled.
	 */
	public static void Println(char c)
	{
		if (m_tracer != null)
		{
			m_tracer.println(c);
		}
	}

	/**
	 * Prints a double to the current tracer file if tracing is enabled.
	 */
	public static void Println(double d)
	{
		if (m_tracer != null)
		{
			m_tracer.println(d);
		}
	}

	/**
	 * Prints a float to the current tracer file if tracing is enabled.
	 */
	public static void Println(float f)
	{
		if (m_tracer != null)
		{
			m_tracer.println(f);
		}
	}

	/**
	 * Prints a int to the current tracer file if tracing is enabled.
	 */
	public static void Println(int i)
	{
		if (m_tracer != null)
		{
			m_tracer.println(i);
		}
	}

	/**
	 * Prints a long to the current tracer file if tracing is enabled.
	 */
	public static void Println(long l)
	{
		if (m_tracer != null)
		{
			m_tracer.println(l);
		}
	}

	/**
	 * Prints a Object to the current tracer file if tracing is enabled.
	 */
	public static void Println(Object obj)
	{
		if (m_tracer != null)
		{
			m_tracer.println(obj);
		}
	}

	/**
	 * Prints a String to the current tracer file if tracing is enabled.
	 */
	public static void Println(String s)
	{
		if (m_tracer != null)
		{
			m_tracer.println(s);
		}
	}

	/**
	 * Prints a boolean to the current tracer file if tracing is enabled.
	 */
	public static void Println(boolean b)
	{
		if (m_tracer != null)
		{
			m_tracer.println(b);
		}
	}

	/**
	 * Prints a char[] to the current tracer file if tracing is enabled.
	 */
	public static void Println(char[] c)
	{
		if (m_tracer != null)
		{
			m_tracer.println(c);
		}
	}

	// --- Private static methods
	/**
	 * Initializes the private tracer instance.
	 * 
	 * @param aLogFile
	 *            The logfile to write to.
	 */
	private static void init(String aLogFile)
	{

		// --- Declare the output stream
		OutputStream outputStream = null;

		// --- Check if a valid file was specified
		if (aLogFile != null)
		{
			// --- Open an output filestream on the specified logfile
			if (aLogFile.equals("con"))
			{
				// "con" selects standard output rather than a file of that name.
				outputStream = System.out;
			}
			else
			{
				try
				{
					// An existing file is truncated, not appended to.
					outputStream = new FileOutputStream(aLogFile);
				}
				catch (FileNotFoundException exc)
				{
					// --- Ignore and continue
					outputStream = null;
				}
			}
		}
		// On a failed open any earlier tracer is kept.
		if (outputStream != null)
		{
			m_tracer = new Tracer(outputStream);
		}
	}

	/**
	 * Prints a char to the current tracer file if tracing is enabled.
	 */
	public void print(char c)
	{
		super.print(c);
	}

	/**
	 * Prints a double to the current tracer file if tracing is enabled.
	 */
	public void print(double d)
	{
		super.print(d);
	}

	/**
	 * Prints a float to the current tracer file if tracing is enabled.
	 */
	public void print(float f)
	{
		super.print(f);
	}

	/**
	 * Prints a int to the current tracer file if tracing is enabled.
	 */
	public void print(int i)
	{
		super.print(i);
	}

	/**
	 * Prints a long to the current tracer file if tracing is enabled.
	 */
	public void print(long l)
	{
		super.print(l);
	}

	/**
	 * Prints a Object to the current tracer file if tracing is enabled.
	 */
	public void print(Object obj)
	{
		super.print(obj);
	}

	/**
	 * Prints a String to the current tracer file if tracing is enabled.
	 */
	public void print(String s)
	{
		super.print(s);
	}

	/**
	 * Prints a boolean to the current tracer file if tracing is enabled.
	 */
	public void print(boolean b)
	{
		super.print(b);
	}

	/**
	 * Prints a char[] to the current tracer file if tracing is enabled.
	 */
	public void print(char[] c)
	{
		super.print(c);
	}

	/**
	 * Prints a line break character to the current tracer file if tracing is enabled.
	 */
	public void println()
	{
		super.println();
	}

	/**
	 * Prints a char to the current tracer file if tracing is enabled.
	 */
	public void println(char c)
	{
		super.println(c);
	}

	/**
	 * Prints a double to the current tracer file if tracing is enabled.
	 */
	public void println(double d)
	{
		super.println(d);
	}

	/**
	 * Prints a float to the current tracer file if tracing is enabled.
	 */
	public void println(float f)
	{
		super.println(f);
	}

	/**
	 * Prints a int to the current tracer file if tracing is enabled.
	 */
	public void println(int i)
	{
		super.println(i);
	}

	/**
	 * Prints a long to the current tracer file if tracing is enabled.
	 */
	public void println(long l)
	{
		super.println(l);
	}

	/**
	 * Prints a Object to the current tracer file if tracing is enabled.
	 */
	public void println(Object obj)
	{
		super.println(obj);
	}

	/**
	 * Prints a String to the current tracer file if tracing is enabled.
	 */
	public void println(String s)
	{
		super.println(s);
	}

	/**
	 * Prints a boolean to the current tracer file if tracing is enabled.
	 */
	public void println(boolean b)
	{
		super.println(b);
	}

	/**
	 * Prints a char[] to the current tracer file if tracing is enabled.
	 */
	public void println(char[] c)
	{
		super.println(c);
	}
}
