package com.zallador.entirex.corba.rpc;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Vector;

/**
 * Scanner.
 */
public class Scanner
{
	//----------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------

	/** Max size of datatypes that has sizes */
	protected static final int TYPE_MAXSIZE = 1073741824;

	/**
	 * Token codes returned by scan(); keyword codes start at 9 so getKeyWord results never collide
	 * with punctuation tokens.
	 */
	public static final int T_EOF = 0;
	public static final int T_NUMBER = 1;
	public static final int T_LPAR = 2;
	public static final int T_RPAR = 3;
	public static final int T_DIM = 4;
	public static final int T_DIM_SEP = 5;
	public static final int T_STRING = 6;
	public static final int T_WORD = 7;
	public static final int T_DEC_POINT = 8;

	public static final int T_LIBRARY = 9;
	public static final int T_IS = 10;
	public static final int T_PROGRAM = 11;
	public static final int T_DEFINE = 12;
	public static final int T_DATA = 13;
	public static final int T_PARAM = 14;
	public static final int T_IN = 15;
	public static final int T_OUT = 16;
	public static final int T_END = 17;
	public static final int T_TYPE = 18;
	public static final int T_DIM_IND = 19;
	public static final int T_STRUCT = 20;
	public static final int T_SQUOTE = 21;
	public static final int T_ALIGN = 22;

	//----------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------

	private StreamTokenizer tokens;
	/**
	 * Updated from the tokenizer after each scan, so exceptions report the line of the last token
	 * read.
	 */
	private int lineNumber = 0;
	private WrapperProtocolInfo wpInfo;
	private boolean isType;
	/**
	 * Set when scan() read one token too many after '/'; the next scan() reuses tokens.ttype
	 * instead of reading again.
	 */
	private boolean lookAhead = false;
	private int numberValue;
	private String stringValue;
	private String stringIdlValue;
	private char typeValue;
	private String typeLen;
	private int result;
	/**
	 * Options collected for the current type: "V" for variable length, "P" for the U suffix, "S"
	 * for a quoted type; cleared only by resetAttributes().
	 */
	private Vector vecOption = new Vector();

	//----------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------

	/**
	 * Creates a tokenizer on the given reader with line ends significant.
	 */
	public Scanner(FileReader file_reader)
	{
		isType = false;
		tokens = new StreamTokenizer(file_reader);
		tokens.eolIsSignificant(true);
		// The quote must be ordinary, otherwise StreamTokenizer would swallow 'x' as a quoted
		// string and T_SQUOTE would never appear.
		tokens.ordinaryChar('\''); // Needed for T_SQUOTE
		tokens.ordinaryChar('*'); // Comment in idl
		tokens.ordinaryChar('/'); // Comment in idl
		// With '.' ordinary, "12.3" scans as NUMBER, DEC_POINT, NUMBER; digits still parse as
		// numbers.
		tokens.ordinaryChar('.'); // No parsenumbers
		tokens.wordChars('_', '_'); // Allow identifiers like foo#baa and
		// foo_baa
		tokens.wordChars('#', '#');
	}

	//----------------------------------------------------------------
	// Meathods
	//----------------------------------------------------------------

	/**
	 * Performs semantic validation on datatype definitions.
	 * 
	 * @param type
	 *            field type
	 * @param typelen
	 *            field length
	 * @throws ParseException
	 */
	private void checkType(char type, String typelen) throws ParseException
	{
		boolean illegal = false;
		int len = 0;

		// Any option on the field, such as V or P, raises the required protocol to 1140.
		if (vecOption.size() > 0)
		{ // Variable field
			wpInfo.incRequiredProtocol(1140);
		}

		// A length that is empty or not numeric leaves len at 0, which the per-type checks below
		// then reject or ignore.
		try
		{
			len = Integer.parseInt(typelen);
		}
		catch (NumberFormatException e)
		{
			// NP
		}

		switch (type)
		{
			// No break here: K also gets the A length rules after raising the protocol to 1120 and
			// flagging Kanji.
			case 'K':
				wpInfo.incRequiredProtocol(1120); // Min version
				wpInfo.hasKanji(true);
			case 'A':
				if (len > 0)
				{ // len > 0
					if (len > TYPE_MAXSIZE) illegal = true;
					if (len > 253)
					{ // Alphanumeric max > 253
						wpInfo.incRequiredProtocol(1140);
					}
				}
				break;
			case 'B':
				if (len > 0)
				{ // len > 0
					if (len > TYPE_MAXSIZE) illegal = true;
					if (len > 126)
					{ // Binary max > 126
						wpInfo.incRequiredProtocol(1140);
					}
				}
				break;
			case 'P':
			case 'N':
				// Packed and numeric accept 1 to 29; "N0" or an unparsable length such as "N7.2"
				// fails here.
				if (len < 1 || len > 29) illegal = true;
				break;
			case 'I':
				if (len != 1 && len != 2 && len != 4) illegal = true;
				break;
			case 'F':
				if (len != 4 && len != 8) illegal = true;
				break;
			case 'T':
			case 'D':
				// Time and date take no length; "D" passes, "D8" raises an exception.
				if (typelen.length() > 0) illegal = true;
				break;
			case 'L':
				if (typelen.length() > 0) illegal = true;
				break;
			default:
				// Raises immediately, so the length check below is never reached for an unknown
				// type.
				raiseException("Syntax error: illegal type \"" + type + '\"');
		}
		if (illegal) raiseException("Syntax error: illegal length / type combination \"" + type + typelen + '\"');
	}

	/**
	 * @return the idl string the scanner read last
	 */
	public String getIdlString()
	{
		return stringIdlValue;
	}

	/**
	 * Returns a int to represent the passed string.
	 */
	private static int getKeyWord(String word)
	{
		word = word.toUpperCase();

		if (word.equals("LIBRARY")) return T_LIBRARY;
		else if (word.equals("IS")) return T_IS;
		else if (word.equals("PROGRAM")) return T_PROGRAM;
		else if (word.equals("STRUCT")) return T_STRUCT;
		else if (word.equals("DEFINE")) return T_DEFINE;
		else if (word.equals("DATA")) return T_DATA;
		else if (word.equals("PARAMETER")) return T_PARAM;
		else if (word.equals("IN")) return T_IN;
		else if (word.equals("OUT")) return T_OUT;
		else if (word.equals("END-DEFINE")) return T_END;
		else if (word.equals("ALIGN")) return T_ALIGN;
		else return T_WORD;
	}

	/**
	 * @return the last number read
	 */
	public int getNumber()
	{
		return numberValue;
	}

	/**
	 * @return a copy of the current option list
	 */
	public Vector getOptionList()
	{
		return (Vector) vecOption.clone();
	}

	/**
	 * @return the last string scanned
	 */
	public String getString()
	{
		return stringValue;
	}

	/**
	 * @return the last token scanned
	 */
	public int getToken()
	{
		return result;
	}

	/**
	 * @return the type char to the last data field
	 */
	public char getType()
	{
		return typeValue;
	}

	/**
	 * @return last type len scanned
	 */
	public String getTypeLen()
	{
		return typeLen;
	}

	/**
	 * Raises a parse exception with the given message.
	 */
	public void raiseException(String msg) throws ParseException
	{
		throw new ParseException(msg, lineNumber);
	}

	/**
	 * Reset the options and the type length.
	 */
	public void resetAttributes()
	{
		vecOption = new Vector();
		typeLen = "";
	}

	/**
	 * Parses the stream and return the next token.
	 */
	public int scan() throws ParseException
	{
		// Starting at TT_EOL makes the loop read at least once and also skip blank lines.
		int tkn = StreamTokenizer.TT_EOL;

		// A token left over from a '/' lookahead is reused first; it still passes through the EOL
		// loop, so a pending newline is skipped too.
		if (lookAhead)
		{
			lookAhead = false;
			tkn = tokens.ttype;
		}

		try
		{
			while (tkn == StreamTokenizer.TT_EOL)
			{
				tkn = tokens.nextToken();
				if (tkn == '*')
				{ // Comment line
					// Skip until end of line
					while (tkn != StreamTokenizer.TT_EOL && tkn != StreamTokenizer.TT_EOF)
					{
						tkn = tokens.nextToken();
					}
				}
				else if (tkn == '/')
				{
					tkn = tokens.nextToken();
					if (tkn == '*')
					{ // Comment line
						// Skip until end of line
						while (tkn != StreamTokenizer.TT_EOL && tkn != StreamTokenizer.TT_EOF)
						{
							tkn = tokens.nextToken();
						}
					}
					else
					{
						// Keep the token read after '/' for the next call
						lookAhead = true;
						// Returns '/' as T_DIM now; the token after it stays in tokens.ttype for
						// the next call.
						tkn = '/';
					}
				}
			}
		}
		catch (IOException aIOException)
		{
			raiseException("Exception in nextToken: " + aIOException);
		}

		// Read after comment skipping so the number belongs to the token being returned.
		lineNumber = tokens.lineno();
		switch (tkn)
		{
			case StreamTokenizer.TT_EOF:
				result = T_EOF;
				break;
			case '\'':
				if (isType)
				{
					try
					{
						// Inside a type, 'name' becomes type G with option S, and both the word
						// and the closing quote are consumed here.
						if (tokens.nextToken() == StreamTokenizer.TT_WORD)
						{
							stringIdlValue = new String(tokens.sval);
							stringValue = new String(tokens.sval.replace('#', '_'));
							typeValue = 'G';
							vecOption.addElement(new String("S"));
						}
						else
						{
							raiseException("Unexpected token. Expected string.");
						}
						if (tokens.nextToken() != '\'') raiseException("Unexpected token. Expected (').");
					}
					catch (IOException e)
					{
						raiseException("Error while reading idl file. ");
					}
				}
				result = T_SQUOTE;
				break;
			case StreamTokenizer.TT_NUMBER:
				// Fractions are truncated toward zero, so 3.9 gives 3 (though '.' is ordinary, so
				// fractions rarely arrive here).
				numberValue = new Double(tokens.nval).intValue();
				result = T_NUMBER;
				break;
			case '(':
				// isType makes words up to ')' or '/' be scanned as type codes rather than
				// identifiers.
				isType = true;
				result = T_LPAR;
				break;
			case ')':
				isType = false;
				result = T_RPAR;
				break;
			case '/':
				isType = false;
				result = T_DIM;
				break;
			case ':':
				result = T_DIM_IND;
				break;
			case ',':
				result = T_DIM_SEP;
				break;
			case '.':
				result = T_DEC_POINT;
				break;
			case StreamTokenizer.TT_WORD:
				int optionLen = 0;
				if (isType)
				{
					// First letter is the type; "AV20" gives type A, option V, length "20".
					typeValue = Character.toUpperCase(tokens.sval.charAt(0));

					if (tokens.sval.length() > 1)
					{
						switch (typeValue)
						{
							case 'A':
							case 'B':
							case 'K':
								optionLen = 1;

								if (Character.toUpperCase(tokens.sval.charAt(1)) == 'V')
								{
									vecOption.addElement(new String("V"));
									optionLen = 2;
								}
								break;

							case 'N':
							case 'P':
							case 'I':
								optionLen = 1;

								if (Character.toUpperCase(tokens.sval.charAt(1)) == 'U')
								{
									vecOption.addElement(new String("P"));
									optionLen = 2;
								}
								break;

							case 'T':
							case 'L':
							case 'D':
								// These types take no length text, so typeLen keeps its previous
								// value, normally "" after resetAttributes().
								optionLen = 0;
								break;
							default:
								optionLen = 1;
						}
					} // End var option

					// Single-letter words leave optionLen at 0, so typeLen is not replaced.
					if ((optionLen != 0) && (tokens.sval.length() >= optionLen))
						typeLen = tokens.sval.substring(optionLen);

					// Needs setWrapperProtocolInfo() to have been called first, since checkType
					// writes to wpInfo.
					checkType(typeValue, typeLen);

					result = T_TYPE;
				}
				else
				{
					stringIdlValue = new String(tokens.sval);
					// '#' is replaced by '_' for getString(); getIdlString() keeps the spelling
					// from the file.
					stringValue = new String(tokens.sval.replace('#', '_'));
					result = getKeyWord(stringIdlValue);
				}
				break;
			default:
				// Any other character, including '*' inside a line or quotes, aborts with its
				// character and code.
				raiseException("Error: Illegal token " + (char) tkn + "(" + tkn + ")");
		}
		return result;
	}

	/**
	 * Calls the method scan() and compares the result with the parameter
	 * expectedToken. If it not matches the error handling is called.
	 */
	public void scan(int expectedToken) throws ParseException
	{
		int tkn = scan();
		if (tkn != expectedToken) syntaxException(tkn, expectedToken);
	}

	/**
	 * @param wpi
	 *            the WrapperProtocolInfo for storing special infos for the
	 *            wrapper protocol
	 */
	public void setWrapperProtocolInfo(WrapperProtocolInfo wpi)
	{
		wpInfo = wpi;
	}

	/**
	 * Raises a parse exception
	 */
	public void syntaxException(int found, int expected) throws ParseException
	{
		raiseException("Syntax Error: Found \"" + tokenString(found) + "\" instead of \"" + tokenString(expected)
				+ '\"');
	}

	/**
	 * Raises a parse exception
	 */
	public void syntaxException(int found, int expected, int alternative) throws ParseException
	{
		raiseException("Syntax Error: Found \"" + tokenString(found) + " instead of " + tokenString(expected) + " or "
				+ tokenString(alternative));
	}

	/**
	 * Returns a string which represents the given int value.
	 */
	private String tokenString(int token)
	{
		// Unlisted codes such as T_SQUOTE and T_ALIGN-free values give null, which appears as
		// "null" in messages.
		String tokenStr = null;

		switch (token)
		{
			case T_EOF:
				tokenStr = "end-of-file";
				break;
			case T_NUMBER:
				tokenStr = "number";
				break;
			case T_STRUCT:
				tokenStr = "struct";
				break;
			case T_LPAR:
				tokenStr = "(";
				break;
			case T_RPAR:
				tokenStr = ")";
				break;
			case T_DIM:
				tokenStr = "/";
				break;
			case T_DIM_SEP:
				tokenStr = ",";
				break;
			case T_DEC_POINT:
				tokenStr = ".";
				break;
			case T_DIM_IND:
				tokenStr = ":";
				break;
			case T_WORD:
				tokenStr = "identifier";
				break;
			case T_STRING:
				tokenStr = "string";
				break;
			case T_TYPE:
				tokenStr = "type";
				break;
			case T_LIBRARY:
				tokenStr = "library";
				break;
			case T_IS:
				tokenStr = "is";
				break;
			case T_PROGRAM:
				tokenStr = "program";
				break;
			case T_DEFINE:
				tokenStr = "define";
				break;
			case T_END:
				tokenStr = "end-define";
				break;
			case T_DATA:
				tokenStr = "data";
				break;
			case T_PARAM:
				tokenStr = "parameter";
				break;
			case T_IN:
				tokenStr = "in";
				break;
			case T_OUT:
				tokenStr = "out";
				break;
			case T_ALIGN:
				tokenStr = "align";
				break;
		}
		return tokenStr;
	}

	/**
	 * Raises an Exception with msg.
	 */
	public void validateException(String msg) throws ParseException
	{
		raiseException("Validation of " + msg + " failed.");
	}
}
