package com.zallador.entirex.rpcbridge;

/**
 * The values of one call that a transporter needs besides the data: the names from the RPC
 * request, the RPC user's credentials and, from the formatter, the target program, interface
 * type and layout.
 */
public class TransporterProperties
{
	private final String idlProg;
	private final String library;
	private final String userID;
	private final String password;
	private final Formatter formatter;

	/**
	 * @param idlProg the program name of the RPC request (IDL program)
	 * @param library the library name of the RPC request
	 * @param userID the RPC user ID
	 * @param password the RPC password
	 * @param formatter the formatter of the request; null where only the names are used
	 */
	public TransporterProperties(String idlProg, String library, String userID, String password, Formatter formatter)
	{
		this.idlProg = idlProg;
		this.library = library;
		this.userID = userID;
		this.password = password;
		this.formatter = formatter;
	}

	/**
	 * @return the target program of the mapping, else the IDL program name
	 */
	public String getTargetProgram()
	{
		return formatter != null ? formatter.getTargetProgram() : idlProg;
	}

	public String getLibrary()
	{
		return library;
	}

	public String getIdlProg()
	{
		return idlProg;
	}

	public char getInterfaceType()
	{
		return formatter != null ? formatter.getInterfaceType() : ' ';
	}

	/**
	 * @return the formatter of the request, null where only the names are used
	 */
	public Formatter getFormatter()
	{
		return formatter;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getPassword()
	{
		return password;
	}
}
