/*
 * Turns the Scanner's token stream into a Vector of IDLLibrary objects, each holding the programs
 * and structures declared inside one library block. parse drives the outer grammar and hands each
 * T_PROGRAM or T_STRUCT to parseProgram or parseStructure. Those read the header, then call
 * parseParameters, which builds a tree of RPCParam objects from the level numbers. Progress lines
 * go to the MessageWriter. wrapperProtInfo is replaced for every program and shared with the
 * scanner while that program's parameters are read, so it describes only the most recent program.
 */
package com.zallador.entirex.corba.rpc;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

public class Parser {
  private Scanner   scanner;
  private MessageWriter out;
  /**
   * Set from the constructor's updJavaNames flag and passed to RPCParam.complete for every program
   * parameter.
   */
  private boolean   oldFieldName;
  /**
   * A fresh instance is created at the start of each parseProgram call, so after parse returns it
   * holds the data of the last program read.
   */
  public WrapperProtocolInfo wrapperProtInfo;

/**
 * @param s com.zallador.entirex.corba.rpc.Scanner
 * @param o com.zallador.entirex.corba.rpc.MessageWriter
 */
public Parser(Scanner s, MessageWriter o, boolean updJavaNames) 
{
	scanner = s;
	out = o;
	oldFieldName = updJavaNames;
}
/**
 * The input must hold libraries only and end with T_EOF. Validation runs only after every
 * library is read, so a syntax error anywhere is reported before any validation error.
 */
public Vector parse() throws ParseException 
{
	Vector librarys = new Vector();
	int token = scanner.scan();
	// each library definition starts with T_LIBRARY
	while (token == Scanner.T_LIBRARY)
	{
		// The library name must be a single word between quotes; each scan(expected) call reports
		// the scanner's error if another token appears.
		scanner.scan(Scanner.T_SQUOTE);
		scanner.scan(Scanner.T_WORD);
		String name = scanner.getString();
        String aliasName = null;
		out.println("  Reading library " + name + " ...");
		scanner.scan(Scanner.T_SQUOTE);
		// An optional alias clause starts with T_DIM_IND. Without it, aliasName stays null.
		token = scanner.scan();
        if (token == Scanner.T_DIM_IND) 
        {
		  scanner.scan(Scanner.T_SQUOTE);
		  scanner.scan(Scanner.T_WORD);
          aliasName = scanner.getString();
		  scanner.scan(Scanner.T_SQUOTE);
		  token = scanner.scan();
        }
		if (token != Scanner.T_IS)
			scanner.syntaxException(token, Scanner.T_IS);
		token = scanner.scan();
		// A library body needs at least one T_PROGRAM or T_STRUCT. An empty body is a
		// syntax error.
		if (token != Scanner.T_PROGRAM
			&& token != Scanner.T_STRUCT)
			scanner.syntaxException(token, 
									Scanner.T_STRUCT,
									Scanner.T_PROGRAM);
		// p collects RPCProgram objects and r collects RPCStructure objects for this library only.
		Vector p = new Vector();
		Vector r = new Vector();
		do
		{
			switch (token)
			{
			case Scanner.T_PROGRAM:
				parseProgram(p);
				break;
			case Scanner.T_STRUCT:
				parseStructure(r);
				break;
			}
			// Any token other than T_PROGRAM or T_STRUCT ends this library. The outer loop then expects
			// T_LIBRARY for the next library, or T_EOF.
			token = scanner.scan();
		}
		while (token == Scanner.T_PROGRAM
				|| token == Scanner.T_STRUCT);
		// aliasName is still null here when no alias clause was given.
		IDLLibrary lib = new IDLLibrary(name,aliasName,p,r);
		librarys.addElement(lib);
	}
	// Any token after the last library other than T_EOF is a syntax error.
	if (token != Scanner.T_EOF)
		scanner.syntaxException(token, Scanner.T_EOF);
		
	Enumeration e = librarys.elements();
	while (e.hasMoreElements())
	{
		IDLLibrary lib = (IDLLibrary)e.nextElement();
		// Libraries are checked in the order they were read, and a library's structures are
		// checked before its programs.
		if (!lib.validateStructures())
			scanner.validateException("structures");
		if (!lib.validatePrograms())
			scanner.validateException("programs");
	}
	return librarys;
}
/**
 * Reads parameter lines of one level until T_END. The current token must already be the level
 * number (T_NUMBER). A group recurses one level deeper.
 */
private Vector parseParameters (
	RPCProgram library,
	RPCStructure structure,
	int level,
	RPCParam parent) throws ParseException 
{
	// library is null when a structure is read, which skips RPCParam.complete; structure is only
	// handed on to nested calls.
	Vector params = new Vector();
	while (true)
	{
		// getToken returns the current token without advancing, because the caller or the previous
		// iteration has already scanned the level number.
		int token = scanner.getToken();
		if (token != Scanner.T_NUMBER)
			scanner.syntaxException(token, Scanner.T_NUMBER);
        int leni = 0;
		int actLevel = scanner.getNumber();
		// a lower level ends the current group
		if (params.isEmpty() == false 
		    && actLevel < level
		    && actLevel > 0)
			break;
		// These all reach raiseException: a deeper level than expected, a lower level on the first
		// parameter of a group, or a level of zero or below. So every group needs at least one
		// child. Example: inside a level-2 group, a 1 after one child breaks out, but a 1 before
		// any child raises the error.
		if (actLevel != level)
			scanner.raiseException("Error: actual level " 
			+ actLevel
			+ " is different from expected level "
			+ level); 
		RPCParam p = new RPCParam();
		// Clears the options the scanner has collected, so the option list added further down
		// belongs to this parameter only.
		scanner.resetAttributes();
		// A parameter with no type in parentheses stays a group ('G'), and the lines after it are
		// read as its children.
		p.setType('G');
		p.parent = parent;
		p.level = actLevel;
		scanner.scan(Scanner.T_WORD);
		p.idlName = scanner.getString();
		token = scanner.scan();
		if (token == Scanner.T_LPAR)
		{
			token = scanner.scan();
			if (token == Scanner.T_TYPE)
			{
				p.setType(scanner.getType());
				try {
					// If the type length text is not an integer, len1 is left unchanged.
					p.len1 = Integer.parseInt(scanner.getTypeLen());
				} catch (NumberFormatException ex) { }
				token = scanner.scan();
				if (token == Scanner.T_DEC_POINT) 
				{
					if (p.getType() == 'N' || p.getType() == 'P') 
					{
						scanner.scan(Scanner.T_NUMBER);
						p.len2 = scanner.getNumber();
						// For decimal types, len1 plus len2 may be at most 29 and len2 at most 7.
						// Example: N22.7 passes (29), N23.7 fails (30), and N10.8 fails on the
						// fraction.
						if (p.len1 + p.len2 > 29 || p.len2 > 7)
							scanner.raiseException("Illegal Type " 
									+ p.getType() + p.len1 + "." + p.len2);
						token = scanner.scan();
					}
					else scanner.raiseException("Illegal type syntax.");
				}
			} 
			else if (token == Scanner.T_SQUOTE)
			{
				// A quoted name in place of a type sets the type from the scanner and keeps the
				// quoted text as the type name.
				p.setType(scanner.getType());
				p.setTypeName(scanner.getString());
				token = scanner.scan();
			}
			// array dimensions, up to three
			if (token == Scanner.T_DIM)
			{	
				// Each dimension is either a single size, a lower and an upper bound, or a word
				// starting with V that marks a variable bound.
				token = scanner.scan();
				switch (token)
				{
				case Scanner.T_NUMBER:
					p.dim1 = scanner.getNumber();
					token = scanner.scan();
					if (token == Scanner.T_DIM_IND)
					{
						token = scanner.scan();
						switch (token)
						{
						case Scanner.T_NUMBER:
							// A bound pair becomes an element count: lower bound 3 and upper bound
							// 7 give dim1 = 7 - 3 + 1 = 5.
							p.dim1 = scanner.getNumber() - p.dim1 + 1;
							token = scanner.scan();
							break;
						case Scanner.T_WORD:
							{
								String d = (new String(scanner.getString()));
								if (Character.toUpperCase(d.charAt(0)) != 'V')
									scanner.raiseException("Syntax Error.");
								p.dim1_v = true;
								// Example: lower bound 1 and V20 give dim1 = 20 - 1 + 1 = 20; V
								// alone sets dim1 to 0.
								if (d.length() > 1)
									p.dim1 = Integer.parseInt(d.substring(1)) - p.dim1 + 1;
								else p.dim1 = 0;
								token = scanner.scan();
							}
							break;
						default:
							scanner.raiseException("Syntax Error");
						}
					}
					break;
				case Scanner.T_WORD:
					// A V word with no lower bound: V10 gives dim1 = 10, V alone gives 0, and
					// dim1_v is set in both cases.
					p.dim1 = 0;
					String d = (new String(scanner.getString()));
					if (Character.toUpperCase(d.charAt(0)) != 'V')
						scanner.raiseException("Syntax Error.");
					p.dim1_v = true;
					if (d.length() > 1)
						p.dim1 = Integer.parseInt(d.substring(1));
					token = scanner.scan();
					break;
				default:
					scanner.raiseException("Syntax Error.");
				}
				// T_DIM_SEP separates dimensions.
				if (token == Scanner.T_DIM_SEP)
				{
					token = scanner.scan();
					switch (token)
					{
					case Scanner.T_NUMBER:
						p.dim2 = scanner.getNumber();
						token = scanner.scan();
						if (token == Scanner.T_DIM_IND)
						{
							token = scanner.scan();
							switch (token)
							{
							case Scanner.T_NUMBER:
								p.dim2 = scanner.getNumber() - p.dim2 + 1;
								break;
							case Scanner.T_WORD:
								{
									String d2 = (new String(scanner.getString()));
									if (Character.toUpperCase(d2.charAt(0)) != 'V')
										scanner.raiseException("Syntax Error.");
									if (d2.length() > 1)
										p.dim2 = Integer.parseInt(d2.substring(1)) - p.dim2 + 1;									
									else p.dim2 = 0;
									p.dim2_v = true;
								}
								break;
							default: scanner.raiseException("Syntax Error");
							}
							// For the second dimension the token after the upper bound is scanned
							// once here, after the switch, while the other two dimensions scan
							// inside each case.
							token = scanner.scan();
						}
						break;
					case Scanner.T_WORD:
						{
							p.dim2 = 0;
							String d2 = (new String(scanner.getString()));
							if (Character.toUpperCase(d2.charAt(0)) != 'V')
								scanner.raiseException("Syntax Error.");
							if (d2.length() > 1)
								p.dim2 = Integer.parseInt(d2.substring(1));
							p.dim2_v = true;
							token = scanner.scan();
						}
						break;
					default:
						scanner.raiseException("Syntax Error.");
					}
					if (token == Scanner.T_DIM_SEP)
					{
						token = scanner.scan();
						switch (token)
						{
						case Scanner.T_NUMBER:
							p.dim3 = scanner.getNumber();
							token = scanner.scan();
							  if (token == Scanner.T_DIM_IND)
							  {
								token = scanner.scan();
								switch (token)
								{
								case Scanner.T_NUMBER:
									p.dim3 = scanner.getNumber() - p.dim3 + 1;
									token = scanner.scan();
									break;
								case Scanner.T_WORD:
									{
										String d3 = (new String(scanner.getString()));
										if (Character.toUpperCase(d3.charAt(0)) != 'V')
											scanner.raiseException("Syntax Error.");
										if (d3.length() > 1)
											p.dim3 = Integer.parseInt(d3.substring(1)) - p.dim3 + 1;
										else p.dim3 = 0;
										p.dim3_v = true;
										token = scanner.scan();
									}
									break;
								default:
									scanner.raiseException("Syntax Error");
								}
							  }
							break;
						case Scanner.T_WORD:
							{
								p.dim3 = 0;
								String d3 = (new String(scanner.getString()));
								if (Character.toUpperCase(d3.charAt(0)) != 'V')
									scanner.raiseException("Syntax Error.");
								if (d3.length() > 1)
									p.dim3 = Integer.parseInt(d3.substring(1));
								p.dim3_v = true;
								token = scanner.scan();
							}
							break;
						default:
							scanner.raiseException("Syntax Error.");
						}
					}
				}
			}
			// Every parenthesized part must end with T_RPAR, whatever it held.
			if (token != Scanner.T_RPAR)
				scanner.syntaxException(token, Scanner.T_RPAR);
			token = scanner.scan();
		}
		// Option "U" is added when any of the three dimensions is variable.
		if (p.dim1_v || p.dim2_v || p.dim3_v)
			p.addOption("U");
		boolean bOption = true;
		// A blank direction means none was given; after the loop it becomes 'M'.
		p.setDirection(' ');
		// T_IN and T_OUT in either order give 'M'. T_IN alone gives 'I' and T_OUT alone gives 'O',
		// however often repeated. T_ALIGN adds option "A".
		while (bOption)
		{
			switch (token)
			{
			case Scanner.T_IN:
				if (p.getDirection() == 'O')
					p.setDirection('M');
				else 
					p.setDirection('I');
				break;
			case Scanner.T_OUT:
				if (p.getDirection() == 'I')
					p.setDirection('M');
				else 
					p.setDirection('O');
				break;
			case Scanner.T_ALIGN:
				p.addOption(new String("A"));
				break;
			default:
				bOption = false;
			}
			// The scanner advances only after a consumed option, so the token that ended the loop
			// stays current for the checks below.
			if (bOption) token = scanner.scan();
		}
		p.addOptions(scanner.getOptionList());
		if (p.getDirection() == ' ')				
		  p.setDirection('M');
		// Every child of a group takes the parent's direction, overriding any direction written on
		// its own line.
		if (actLevel > 1) 
		  p.setDirection(parent.getDirection());
		if (library != null)
			p.complete(library, oldFieldName);
		// This limit is checked after complete has run; numDims itself is not set in this class.
		if (p.numDims > 3)
			scanner.raiseException("More than 3 dimensions for field " + p.name);
		params.addElement(p);
		if (p.getType() == 'G')
		{
			// The recursive call stops on T_END or on a lower level number. getToken re-reads that
			// token, so this loop either ends or treats it as the next sibling's level.
			p.fields = parseParameters(library, structure, actLevel+1, p);
			token = scanner.getToken();
		}
		// T_END ends the list at every nesting level, because each caller re-reads it.
		if (token == Scanner.T_END) break;
	}
	return params;
}
private void parseProgram(Vector into) throws ParseException 
{
  // Each program gets a new protocol record, shared with the scanner, so whatever the scanner
  // records while this program is read lands in it.
  wrapperProtInfo = new WrapperProtocolInfo();
  scanner.setWrapperProtocolInfo(wrapperProtInfo);
	scanner.scan(Scanner.T_SQUOTE);
	scanner.scan(Scanner.T_WORD);
	String name = scanner.getString();
  String aliasName = null;
	out.println("    Reading program " + name + " ...");
	scanner.scan(Scanner.T_SQUOTE);

  // An optional alias follows the name, introduced by T_DIM_IND as for libraries.
  int token = scanner.scan();
  if (token == Scanner.T_DIM_IND) 
  {
    scanner.scan(Scanner.T_SQUOTE);
    scanner.scan(Scanner.T_WORD);
    scanner.scan(Scanner.T_SQUOTE);
    aliasName = scanner.getString();
    token = scanner.scan();
  }
  if (token != Scanner.T_IS)
		scanner.syntaxException(token, Scanner.T_IS);

	scanner.scan(Scanner.T_DEFINE);
	scanner.scan(Scanner.T_DATA);
	scanner.scan(Scanner.T_PARAM);
	// Consumes the level number of the first parameter and leaves it current, because
	// parseParameters starts by reading it with getToken.
	scanner.scan(Scanner.T_NUMBER);
	RPCProgram p = new RPCProgram(name,aliasName);
	// Passing the program lets each parameter complete itself against it before the whole list
	// goes to RPCProgram.complete.
	p.complete(parseParameters(p, null, 1, null));
        // Copies the protocol level gathered during parameter parsing into the program's own
        // record.
        p.setRequiredProtocol(wrapperProtInfo.getRequiredProtocol());
	into.addElement(p);
}
private void parseStructure(Vector into) throws ParseException 
{
	// Structures take no alias clause, so T_IS must follow the quoted name directly.
	scanner.scan(Scanner.T_SQUOTE);
	scanner.scan(Scanner.T_WORD);
	String name = new String(scanner.getString());
	out.println("    Reading structure " + name + " ...");
	scanner.scan(Scanner.T_SQUOTE);
	int token = scanner.scan();
	if (token != Scanner.T_IS)
		scanner.syntaxException(token, Scanner.T_IS);
	scanner.scan(Scanner.T_DEFINE);
	scanner.scan(Scanner.T_DATA);
	scanner.scan(Scanner.T_PARAM);
	scanner.scan(Scanner.T_NUMBER);
	RPCStructure s = new RPCStructure(name);

	// With a null program, parseParameters does not call RPCParam.complete on the structure's
	// fields.
	s.complete(parseParameters(null, s, 1, null));

	into.addElement(s);
}
}
