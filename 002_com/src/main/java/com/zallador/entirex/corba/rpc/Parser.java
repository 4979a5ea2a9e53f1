package com.zallador.entirex.corba.rpc;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds one IDLLibrary per library definition from the scanner's tokens and reports progress to
 * the message writer.
 */
public class Parser {
  private Scanner   scanner;
  private MessageWriter out;
  private boolean   oldFieldName;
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
 * The input must hold libraries only and end with token 0. Validation runs only after every
 * library is read, so a syntax error anywhere is reported before any validation error.
 */
public Vector parse() throws ParseException 
{
	Vector librarys = new Vector();
	int token = scanner.scan();
	// each library definition starts with token 9
	while (token == 9)
	{
		scanner.scan(21);
		scanner.scan(7);
		String name = scanner.getString();
        String aliasName = null;
		out.println("  Reading library " + name + " ...");
		scanner.scan(21);
		// An optional alias clause starts with token 19. Without it, aliasName stays null.
		token = scanner.scan();
        if (token == 19) 
        {
		  scanner.scan(21);
		  scanner.scan(7);
          aliasName = scanner.getString();
		  scanner.scan(21);
		  token = scanner.scan();
        }
		if (token != 10)
			scanner.syntaxException(token, 10);
		token = scanner.scan();
		// A library body needs at least one program (11) or structure (20). An empty body is a
		// syntax error.
		if (token != 11
			&& token != 20)
			scanner.syntaxException(token, 
									20,
									11);
		Vector p = new Vector();
		Vector r = new Vector();
		do
		{
			switch (token)
			{
			case 11:
				parseProgram(p);
				break;
			case 20:
				parseStructure(r);
				break;
			}
			// Any token other than 11 or 20 ends this library. The outer loop then expects 9 for
			// the next library, or 0.
			token = scanner.scan();
		}
		while (token == 11
				|| token == 20);
		IDLLibrary lib = new IDLLibrary(name,aliasName,p,r);
		librarys.addElement(lib);
	}
	if (token != 0)
		scanner.syntaxException(token, 0);
		
	Enumeration e = librarys.elements();
	while (e.hasMoreElements())
	{
		IDLLibrary lib = (IDLLibrary)e.nextElement();
		if (!lib.validateStructures())
			scanner.validateException("structures");
		if (!lib.validatePrograms())
			scanner.validateException("programs");
	}
	return librarys;
}
/**
 * Reads parameter lines of one level until token 17. The current token must already be the level
 * number (1). A group recurses one level deeper.
 */
private Vector parseParameters (
	RPCProgram library,
	RPCStructure structure,
	int level,
	RPCParam parent) throws ParseException 
{
	Vector params = new Vector();
	while (true)
	{
		int token = scanner.getToken();
		if (token != 1)
			scanner.syntaxException(token, 1);
        int leni = 0;
		int actLevel = scanner.getNumber();
		// a lower level ends the current group
		if (params.isEmpty() == false 
		    && actLevel < level
		    && actLevel > 0)
			break;
		if (actLevel != level)
			scanner.raiseException("Error: actual level " 
			+ actLevel
			+ " is different from expected level "
			+ level); 
		RPCParam p = new RPCParam();
		scanner.resetAttributes();
		// With no type clause, the parameter is a group, and the deeper lines that follow become
		// its fields.
		p.setType('G');
		p.parent = parent;
		p.level = actLevel;
		scanner.scan(7);
		p.idlName = scanner.getString();
		token = scanner.scan();
		if (token == 2)
		{
			token = scanner.scan();
			if (token == 18)
			{
				p.setType(scanner.getType());
				try {
					p.len1 = Integer.parseInt(scanner.getTypeLen());
				} catch (NumberFormatException ex) { }
				token = scanner.scan();
				if (token == 8) 
				{
					if (p.getType() == 'N' || p.getType() == 'P') 
					{
						scanner.scan(1);
						p.len2 = scanner.getNumber();
						// At most 29 digits in total and 7 decimals: N12.7 passes (19), N25.5
						// fails (30), N10.8 fails. Only N and P may have decimals.
						if (p.len1 + p.len2 > 29 || p.len2 > 7)
							scanner.raiseException("Illegal Type " 
									+ p.getType() + p.len1 + "." + p.len2);
						token = scanner.scan();
					}
					else scanner.raiseException("Illegal type syntax.");
				}
			} 
			else if (token == 21)
			{
				p.setType(scanner.getType());
				p.setTypeName(scanner.getString());
				token = scanner.scan();
			}
			// array dimensions, up to three
			if (token == 4)
			{	
				token = scanner.scan();
				switch (token)
				{
				case 1:
					p.dim1 = scanner.getNumber();
					token = scanner.scan();
					if (token == 19)
					{
						token = scanner.scan();
						switch (token)
						{
						case 1:
							// An inclusive bound pair such as 3 to 10 gives 10 - 3 + 1 = 8
							// elements.
							p.dim1 = scanner.getNumber() - p.dim1 + 1;
							token = scanner.scan();
							break;
						case 7:
							{
								String d = (new String(scanner.getString()));
								// A variable bound must start with V or v. A bare V gives 0; V5
								// with lower bound 1 gives 5.
								if (Character.toUpperCase(d.charAt(0)) != 'V')
									scanner.raiseException("Syntax Error.");
								p.dim1_v = true;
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
				case 7:
					// A lone Vn sets n as the size and marks the dimension variable. A plain V
					// leaves 0.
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
				// Token 5 separates dimensions.
				if (token == 5)
				{
					token = scanner.scan();
					switch (token)
					{
					case 1:
						p.dim2 = scanner.getNumber();
						token = scanner.scan();
						if (token == 19)
						{
							token = scanner.scan();
							switch (token)
							{
							case 1:
								p.dim2 = scanner.getNumber() - p.dim2 + 1;
								break;
							case 7:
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
							token = scanner.scan();
						}
						break;
					case 7:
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
					if (token == 5)
					{
						token = scanner.scan();
						switch (token)
						{
						case 1:
							p.dim3 = scanner.getNumber();
							token = scanner.scan();
							  if (token == 19)
							  {
								token = scanner.scan();
								switch (token)
								{
								case 1:
									p.dim3 = scanner.getNumber() - p.dim3 + 1;
									token = scanner.scan();
									break;
								case 7:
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
						case 7:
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
			if (token != 3)
				scanner.syntaxException(token, 3);
			token = scanner.scan();
		}
		// Any variable dimension adds option "U".
		if (p.dim1_v || p.dim2_v || p.dim3_v)
			p.addOption("U");
		boolean bOption = true;
		p.setDirection(' ');
		// Tokens 15 and 16 in either order give 'M'. 15 alone gives 'I' and 16 alone gives 'O',
		// however often repeated. Token 22 adds option "A".
		while (bOption)
		{
			switch (token)
			{
			case 15:
				if (p.getDirection() == 'O')
					p.setDirection('M');
				else 
					p.setDirection('I');
				break;
			case 16:
				if (p.getDirection() == 'I')
					p.setDirection('M');
				else 
					p.setDirection('O');
				break;
			case 22:
				p.addOption(new String("A"));
				break;
			default:
				bOption = false;
			}
			if (bOption) token = scanner.scan();
		}
		p.addOptions(scanner.getOptionList());
		// With no direction keyword, the parameter is 'M'.
		if (p.getDirection() == ' ')				
		  p.setDirection('M');
		// A field inside a group takes its parent's direction, overriding its own keywords. The
		// parent is non-null here because only recursive calls use levels above 1.
		if (actLevel > 1) 
		  p.setDirection(parent.getDirection());
		// Structure fields are parsed with a null library, so only program parameters are
		// completed here.
		if (library != null)
			p.complete(library, oldFieldName);
		if (p.numDims > 3)
			scanner.raiseException("More than 3 dimensions for field " + p.name);
		params.addElement(p);
		if (p.getType() == 'G')
		{
			p.fields = parseParameters(library, structure, actLevel+1, p);
			// The nested call stopped on a token without consuming it, so that token is re-read
			// here.
			token = scanner.getToken();
		}
		// Token 17 ends the list at every nesting level, because each caller re-reads it.
		if (token == 17) break;
	}
	return params;
}
/**
 * A fresh WrapperProtocolInfo goes to the scanner before this program's tokens are read, so what
 * the scanner records belongs to this program only.
 */
private void parseProgram(Vector into) throws ParseException 
{
  wrapperProtInfo = new WrapperProtocolInfo();
  scanner.setWrapperProtocolInfo(wrapperProtInfo);
	scanner.scan(21);
	scanner.scan(7);
	String name = scanner.getString();
  String aliasName = null;
	out.println("    Reading program " + name + " ...");
	scanner.scan(21);

  int token = scanner.scan();
  if (token == 19) 
  {
    scanner.scan(21);
    scanner.scan(7);
    scanner.scan(21);
    aliasName = scanner.getString();
    token = scanner.scan();
  }
  if (token != 10)
		scanner.syntaxException(token, 10);

	// This fixed sequence ends on the first level number, which parseParameters reads with
	// getToken.
	scanner.scan(12);
	scanner.scan(13);
	scanner.scan(14);
	scanner.scan(1);
	RPCProgram p = new RPCProgram(name,aliasName);
	p.complete(parseParameters(p, null, 1, null));
        // Copied only after the parameters are parsed, so it covers everything the scanner
        // recorded for them.
        p.setRequiredProtocol(wrapperProtInfo.getRequiredProtocol());
	into.addElement(p);
}
/**
 * Same layout as a program, but without an alias clause and with no library passed to the
 * parameters.
 */
private void parseStructure(Vector into) throws ParseException 
{
	scanner.scan(21);
	scanner.scan(7);
	String name = new String(scanner.getString());
	out.println("    Reading structure " + name + " ...");
	scanner.scan(21);
	int token = scanner.scan();
	if (token != 10)
		scanner.syntaxException(token, 10);
	scanner.scan(12);
	scanner.scan(13);
	scanner.scan(14);
	scanner.scan(1);
	RPCStructure s = new RPCStructure(name);

	s.complete(parseParameters(null, s, 1, null));

	into.addElement(s);
}
}
