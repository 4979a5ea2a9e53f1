package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.ParserException;

/**
 * An exception thrown from Server Mapping validation
 * 
 */
public class SVMException extends ParserException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Generates a ParserException with a error number and a line number where
	 * the error occured.
	 * 
	 * @param errornumber
	 *            int error number
	 * @param lineno
	 *            int linenumber of the input text where the error occured
	 */
	public SVMException(int errornumber, int lineno)
	{
		super(errornumber, lineno);
	}

	/**
	 * Generates a ParserException with a error number without a line number.
	 * 
	 * @param errornumber
	 *            int error number
	 */
	public SVMException(int errornumber)
	{
		// A line number of -1 means that no input line applies to the error.
		this(errornumber, -1);
	}

	/**
	 * Generates a ParserException with a error number, an additional text and a
	 * line number where the error occured.
	 * 
	 * @param errornumber
	 *            int error number
	 * @param moreinfo
	 *            String additional information to the standard error output
	 *            String
	 * @param lineno
	 *            int linenumber of the input text (Server Mapping File) where
	 *            the error occurred
	 */
	public SVMException(int errornumber, String moreinfo, int lineno)
	{
		// The error number and line number are passed through unchanged, so any message lookup by
		// number happens in ParserException.
		super(errornumber, moreinfo, lineno);
	}
}
