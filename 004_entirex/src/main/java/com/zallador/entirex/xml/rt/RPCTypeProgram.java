package com.zallador.entirex.xml.rt;

import java.nio.charset.StandardCharsets;

/**
 * Type class for an RPC program. Its children are the parameters; it keeps the format buffer,
 * the IN, INOUT and OUT lengths, the parameter count and the required RPC protocol as the
 * mapping file states them for the program.
 */
public class RPCTypeProgram
	extends RPCTypeStructure
{
	/** minimum RPC protocol version the program needs */
	int headerRequiredProtocol = 2000;

	private byte[] formatBuffer = new byte[] { '.' };
	private long parameterCount = 0;
	private int inLength = 0;
	private int inOutLength = 0;
	private int outLength = 0;
	private int receiveLength = 0;

	/**
	 * Creates a program node; the name has its special characters replaced like a library name.
	 */
	public RPCTypeProgram(String programName)
	{
		super(XMLRuntimeConstants.replaceSpecialChars(programName), STRUCT, INOUT);
	}

	/**
	 * Create a RPCValueProgram.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueProgram(this));
	}

	byte[] getFormatBuffer()
	{
		return formatBuffer;
	}

	void setFormatBuffer(String format)
	{
		if (format != null && format.length() > 0)
		{
			formatBuffer = format.getBytes(StandardCharsets.ISO_8859_1);
		}
	}

	long getParameterCount()
	{
		return parameterCount;
	}

	void setParameterCount(long count)
	{
		parameterCount = count;
	}

	int getInLength()
	{
		return inLength;
	}

	int getInOutLength()
	{
		return inOutLength;
	}

	int getOutLength()
	{
		return outLength;
	}

	void setLengths(int in, int inout, int out)
	{
		inLength = in;
		inOutLength = inout;
		outLength = out;
	}

	synchronized int getReceiveLength()
	{
		return receiveLength;
	}

	synchronized void setReceiveLength(int length)
	{
		receiveLength = length;
	}
}
