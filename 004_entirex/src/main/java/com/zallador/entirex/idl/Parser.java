/*
 * Turns the Scanner's token stream into IDLLibrary objects, each holding RPCProgram and
 * RPCStructure nodes whose fields form trees of RPCParam. parse repeatedly calls parseLibrary,
 * which resets the shared progs, structs, vStructRef and orderedList collections and then reads
 * PROGRAM and STRUCTURE blocks. Both kinds of block go through parseParameters, which reads
 * level-numbered fields and calls itself once per nested group level. Every scan is interleaved
 * with scanner mode switches and comment capture, so source character ranges and comments end up
 * on each node. Each wrapper method tags a ParserException with lastElement, the most recently
 * created node.
 */
package com.zallador.entirex.idl;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Interpreter for IDL definitions read from the scanner provided to the constructor.
 * 
 * <p>
 * This is a recursive descent parser, also referred to as a "top-down parser"
 * built from a set of mutually recursive procedures (or a non-recursive
 * equivalent) where each such procedure implements one of the nonterminals of
 * the grammar. Thus the structure of the resulting program closely mirrors that
 * of the grammar it recognizes.
 */

public class Parser {
	/**
	 * Rebuilt at the start of every library. parseProgramWrapped appends to it, and the IDLLibrary
	 * built in parseLibraryWrapped receives this same vector instance.
	 */
	private Vector<RPCProgram> progs = null;
	private Vector<RPCStructure> structs = null;
	/**
	 * Holds programs and structures in the order they appear in the source. The single-node entry
	 * points create it lazily when no library parse has run.
	 */
	private LinkedList<IDLNode> orderedList = null;
	/**
	 * Type names of every structure reference met while reading parameters. A name is added once
	 * per reference, so duplicates are kept.
	 */
	private Vector<String> vStructRef = null;

	private Scanner scanner = null;
	private PrintStream printStream = null;
	private PrintWriter printWriter = null;

	/**
	 * Replaced for each program and structure and handed to the scanner, so both the scanner and
	 * the type checks here can raise the protocol level that is stored on the node.
	 */
	private WrapperProtocolInfo wrapperProtInfo = null;

	/**
	 * While false, parse removes IMS items from every library and drops any library left with no
	 * children.
	 */
	private boolean allowIms = false;

	/**
	 * If set, parsed programs and structures are marked to use the old field
	 * names.
	 */
	private static boolean oldStylex = false;

	/**
	 * Set old stylex flag.
	 */
	public static void setOldStylex(boolean b) {
		// The field is static, so this setting applies to every Parser and is read each time a
		// program or structure node is created.
		oldStylex = b;
	}

	/**
	 * Get old stylex flag.
	 * 
	 * @return old stylex flag
	 */
	public static boolean getOldStylex() {
		return oldStylex;
	}


	/**
	 * Returns the token that ended the library; parse feeds it back in as lastToken. On failure,
	 * the exception is tagged with the node being built when the error occurred.
	 */
	int parseLibrary(IDLRoot root, Vector<IDLLibrary> libs, int lastToken) throws ParserException {
		int token = 0x40;
		try
		{
		   token = parseLibraryWrapped(root, libs, lastToken);
		}
		catch (ParserException e)
		{
		   e.setIdlNode(lastElement);
		   throw e;
		}
		return token;
	}
	
	/**
	 * Set whenever a library, program, structure or parameter node is created, and never cleared,
	 * so error reports point at the newest node.
	 */
	protected IDLNode lastElement;

	/**
	 * Returns token 9 when the next LIBRARY header has already been consumed, or 0 at end of
	 * input. parse stops on 0.
	 */
	int parseLibraryWrapped(IDLRoot root, Vector<IDLLibrary> libs, int lastToken) throws ParserException {
		int iLineNumber = -1;
		int token = 0x40;
		String libName = null;
		String libAlias = null;
		// Temporary holder for header data only; the library actually stored is built later from
		// the collected programs and copies comments and line number from this one.
		IDLLibrary newLib = new IDLLibrary();
		lastElement = newLib;
		newLib.setParent(root);

		// Fresh collections per library, so programs and structures from an earlier library never
		// leak into the next one.
		progs = new Vector<RPCProgram>();
		structs = new Vector<RPCStructure>();
		vStructRef = new Vector<String>();
		orderedList = new LinkedList<IDLNode>();

		long lStartPos=0;
		long lEndPos=0;
		
		// The node's range starts at the header token, moves back to a preceding comment block if
		// one was captured, and moves further back to the first column if that is earlier still.
		lStartPos = scanner.getCurrentStartPosition();
		if (scanner.getCommentStartPos()!=0 && scanner.getCommentEndPos()!=0) lStartPos = scanner.getCommentStartPos();
		newLib.setFirstColumnPosition(scanner.getFirstColumnPosition());
		if (scanner.getFirstColumnPosition() < lStartPos) lStartPos = scanner.getFirstColumnPosition();
		scanner.setStreamTokenizerSettings(4);
		// When the previous library stopped on the next LIBRARY token, that token is already
		// consumed and is reused rather than scanned again.
		if (lastToken != 9) {
			token = scanner.scan(9, 0); // 09 - INPUTPLIBRARY - Library header
		} else {
			token = lastToken;
		}
		scanner.setReadAsInlineComment(true);

		// Any other token, such as 0 at end of input, skips the whole body and is returned
		// unchanged.
		if (token == 9) {
			scanner.scan(0x15);
			scanner.setStreamTokenizerSettings(5);
			scanner.scan(7); // 07 - INPUTPSTRING - Library Name
			libName = scanner.getString();
			iLineNumber = scanner.lineno();
			newLib.setLineNumber(iLineNumber);
			scanner.setStreamTokenizerSettings(4);
			scanner.scan(0x15);
			scanner.setStreamTokenizerSettings(1);
			// The alias is optional: a colon leads to an alias followed by IS, while IS directly
			// (0x0a) leaves libAlias null.
			token = scanner.scan(0x13, 0x0a); // 13 - INPUTPCOLON - ':' (optional)
			if (token == 0x13) {
				scanner.scan(0x15);
				scanner.setStreamTokenizerSettings(5);
				scanner.scan(7); // 07 - INPUTPSTRING - Library Alias
				libAlias = scanner.getString();
				iLineNumber = scanner.lineno();
				scanner.setStreamTokenizerSettings(4);
				scanner.scan(0x15);
				scanner.scan(0x0a); // 10 - INPUTPIS - IS
				scanner.setStreamTokenizerSettings(1);
			}
			
			// Checked against the libraries accepted so far, before this one is added.
			checkNames(newLib, libs, libName, libAlias);
			
			lEndPos = scanner.getCurrentEndPosition();
			scanner.scanTrailingComment();
			newLib.setCommentLines(scanner.getLineComments());
			newLib.setInlineComment(scanner.getInlineComment());
			newLib.setCommentLineStartPos(scanner.getCommentStartPos());
			newLib.setCommentLineEndPos(scanner.getCommentEndPos());
			newLib.setInlineCommentEndPos(scanner.getInlineCommentEndPos());
			
			// Clears the header's comments so they are not attached to the first program as well.
			scanner.resetCommentLines();
			
			scanner.setReadAsInlineComment(false);
			// The library's end position extends to the end of a trailing inline comment.
			if (scanner.getInlineCommentEndPos() > lEndPos) lEndPos = scanner.getInlineCommentEndPos();

			if (printStream != null || printWriter != null) {
				String message = "LIBRARY = " + libName + (libAlias == null ? "" : " : " + libAlias);
				if (printStream != null)
					printStream.println(message);
				if (printWriter != null)
					printWriter.println(message);
			}
			scanner.setStreamTokenizerSettings(4);
			token = scanner.scan();
			// A header followed by neither PROGRAM nor STRUCTURE creates no library. If the next
			// token is 0 or 9, it is returned quietly; anything else is a syntax error.
			if (token == 0x0b || // PROGRAM
					token == 0x14) { // STRUCTURE
			    IDLLibrary lib = new IDLLibrary(libName, libAlias, progs, structs, newLib.getParent());
				do {
					switch (token) {
					case 0x0b: // PROGRAM
						parseProgram(lib, progs);
						break;
					case 0x14: // STRUCTURE
						parseStructure(lib, structs);
						break;
					}
					scanner.setStreamTokenizerSettings(4);
					token = scanner.scan();
				}
				while (token == 0x0b || token == 0x14);
				// Structures alone do not count: a library needs at least one PROGRAM, or
				// E_LIBRARY_EMPTY is raised.
				if (progs.size() == 0) {
					throw new ParserException(ParserException.E_LIBRARY_EMPTY, new String[] { lib.getIdlName() }, null, null,iLineNumber);
				}
				lib.setStructRefs(vStructRef);
				lib.setOrderedList(orderedList);
				lib.setCharStartPos(lStartPos);
				lib.setCharEndPos(lEndPos);
				
				lib.setCommentLines(newLib.getCommentLines());
				lib.setInlineComment(newLib.getInlineComment());
				lib.setCommentLineStartPos(newLib.getCommentLineStartPos());
				lib.setCommentLineEndPos(newLib.getCommentLineEndPos());
				lib.setInlineCommentEndPos(newLib.getInlineCommentEndPos());
				lib.setLineNumber(newLib.getLineNumber());
				newLib.resetCommentLines();
				
				// Added only after the empty check passes, so a failed library never reaches libs.
				libs.addElement(lib);
				lib.changeLineComment(structs);
				lib.changeLineComment(progs);
			} else if (token != 0 && token != 9) {
				scanner.syntaxException(token, 0, 9);
			}
			// Runs after all blocks are read and flags every field of every structure, at every
			// depth, as a structure child.
			for (RPCStructure rpcStructure : structs) {
				 // Mark all parameters as effected...
				markStructureParameter(rpcStructure.getParams());
			}

		}
		return token;
	}

	/**
	 * Constructor for a Parser instance
	 * 
	 * @param s
	 *            an instance of a Scanner
	 * @param ps
	 *            an instance of a PrintStream
	 */
	public Parser(Scanner s, PrintStream ps) {
		scanner = s;
		printStream = ps;
	}

	/**
	 * Constructor for a Parser instance
	 * 
	 * @param s
	 *            an instance of a Scanner
	 * @param pw
	 *            an instance of a PrintWriter
	 */
	public Parser(Scanner s, PrintWriter pw) {
		scanner = s;
		printWriter = pw;
	}

	/**
	 * Entry point for a single PROGRAM block outside a library. It consumes the PROGRAM token
	 * itself and copies the parsed parameters into the caller's object.
	 */
	void parseProgram(RPCProgram program) throws ParserException {
		/*
		 * Read (and throw away) program token.
		 */
		scanner.scan(0x0b); // INPUTPPROGRAM
		if (orderedList == null) {
			orderedList = new LinkedList<IDLNode>();
		}
		if (vStructRef == null) {
			vStructRef = new Vector<String>();
		}
		Vector<RPCProgram> p = new Vector<RPCProgram>();
		// Parent is null because no library surrounds this program; the temporary vector receives
		// exactly one program.
		parseProgram(null, p);
		program.setParams(p.get(0).getParams());
	}

	private void parseProgram(IDLNode parentL, Vector<RPCProgram> progs) throws ParserException {
		try
		{
		    parseProgramWrapped(parentL, progs);
		}
		catch (ParserException e)
		{
		   e.setIdlNode(lastElement);
		   throw e;
		}
	}


	/*
	 * Parse PROGRAM definition.
	 */
	private void parseProgramWrapped(IDLNode parentL, Vector<RPCProgram> progs) throws ParserException {
		// Reads the name, an optional alias, the header tokens and comments, then level-1
		// parameters until the terminator token 0x11.
		int token = 0;
		String progName = null;
		String aliasName = null;
		RPCProgram prog = null;
		long lStartPos = 0;
		long lEndPos = 0;
		long lFirst = 0;

		lFirst = scanner.getFirstColumnPosition();

		// Fresh protocol info for this program, so the required protocol stored at the end
		// reflects only what this program's parameters raised.
		wrapperProtInfo = new WrapperProtocolInfo();
		scanner.setWrapperProtocolInfo(wrapperProtInfo);

		lStartPos = scanner.getCurrentStartPosition();
		if (scanner.getCommentStartPos()!=0 && scanner.getCommentEndPos()!=0) lStartPos = scanner.getCommentStartPos();

		scanner.scan(0x15);
		scanner.setStreamTokenizerSettings(5);
		scanner.scan(7); // 07 - INPUTPSTRING - Program Name
		progName = scanner.getString();
		int progLineNumber = scanner.lineno();
		scanner.setStreamTokenizerSettings(4);
		scanner.scan(0x15);
		scanner.setStreamTokenizerSettings(1);
		scanner.setReadAsInlineComment(true);
		token = scanner.scan(0x13, 0x0a); // 13 - INPUTPCOLON - ':' (optional)
		if (token == 0x13) {
			scanner.scan(0x15);
			scanner.setStreamTokenizerSettings(5);
			scanner.scan(7); // 07 - INPUTPSTRING - Program Alias
			aliasName = scanner.getString();
			scanner.setStreamTokenizerSettings(4);
			scanner.scan(0x15);
			scanner.scan(0x0a); // 10 - INPUTPIS - IS
			scanner.setStreamTokenizerSettings(1);
		}

		if (printStream != null || printWriter != null) {
			String message = "\tProgram   = " + progName + (aliasName == null ? "" : " : " + aliasName);
			if (printStream != null)
				printStream.println(message);
			if (printWriter != null)
				printWriter.println(message);
		}

		prog = new RPCProgram(progName, aliasName);
		lastElement = prog;

		prog.setParent(parentL);
		prog.setLineNumber(progLineNumber);
		prog.setFirstColumnPosition(lFirst);
		
		// Start position is the earlier of the first column and the header or comment start.
		if (lFirst < lStartPos) lStartPos = lFirst;

		prog.setOldFieldName(Parser.getOldStylex());
		scanner.setStreamTokenizerSettings(4);
		// Three fixed tokens must follow the program header in this order.
		scanner.scan(0x0c);
		scanner.scan(0x0d);
		scanner.scan(0x0e);
		
		scanner.scanTrailingComment();
		// The end position is whichever is later: the end of the trailing comment or the end of
		// the current token.
		lEndPos = (scanner.getCommentEndPos() < scanner.getCurrentEndPosition()) ? scanner.getCurrentEndPosition() : scanner.getCommentEndPos();
		prog.setCommentLines(scanner.getLineComments());
		prog.setInlineComment(scanner.getInlineComment());
		prog.setCommentLineStartPos(scanner.getCommentStartPos());
		prog.setCommentLineEndPos(scanner.getCommentEndPos());
		prog.setInlineCommentEndPos(scanner.getInlineCommentEndPos());
		
		scanner.setReadAsInlineComment(false);

		prog.setCharStartPos(lStartPos);
		prog.setCharEndPos(lEndPos);

		scanner.resetCommentLines();
		
		// Level 1 with no group. The first token is scanned fresh because currLevel is 1.
		prog.setParams(parseParameters(prog, (RPCStructure) null, 1, (RPCParam) null, false, false));

		prog.setRequiredProtocol(wrapperProtInfo.getRequiredProtocol());

		// The program is stored only after its parameters parsed without error.
		progs.addElement(prog);
		orderedList.add(prog);
	}

	/**
	 * Read (and throw away) structure token.
	 */
	void parseStructure(RPCStructure structure) throws ParserException {
		// Single-STRUCTURE counterpart of parseProgram(RPCProgram), with the same lazy creation of
		// shared collections.
		scanner.scan(0x14); // 14 - INPUTPSTRUCTURE - STRUCTURE
		if (orderedList == null) {
			orderedList = new LinkedList<IDLNode>();
		}
		if (vStructRef == null) {
			vStructRef = new Vector<String>();
		}
		Vector<RPCStructure> s = new Vector<RPCStructure>();
		parseStructure(null, s);
		structure.setParams(s.get(0).getParams());
	}

	private void parseStructure(IDLNode parentL, Vector<RPCStructure> structs) throws ParserException {
		try
		{
		    parseStructureWrapped(parentL, structs);
		}
		catch (ParserException e)
		{
		   e.setIdlNode(lastElement);
		   throw e;
		}
	}


	private void parseStructureWrapped(IDLNode parentL, Vector<RPCStructure> structs) throws ParserException {
		String structName = null;
		wrapperProtInfo = new WrapperProtocolInfo();
		// Every structure starts at required protocol 2000; parameter checks can only raise it
		// further.
		wrapperProtInfo.incRequiredProtocol(2000);
		scanner.setWrapperProtocolInfo(wrapperProtInfo);
		long lStartPos = 0;
		long lEndPos = 0;
		long lFirst = 0;

		lStartPos = scanner.getCurrentStartPosition();
		lEndPos = lStartPos;
		lFirst = scanner.getFirstColumnPosition();
		if (scanner.getCommentStartPos()!=0 && scanner.getCommentEndPos()!=0) lStartPos = scanner.getCommentStartPos();

		scanner.setReadAsInlineComment(true);
		scanner.scan(0x15);
		scanner.setStreamTokenizerSettings(5);
		scanner.scan(7); // 07 - INPUTPSTRING - Structure Name
		structName = scanner.getString();
		int structLineNumber = scanner.lineno();
		scanner.setStreamTokenizerSettings(4);
		scanner.scan(0x15);
		// Structures take no alias: IS must follow the name directly.
		scanner.scan(0x0a); // 10 - INPUTPIS - IS

		if (printStream != null || printWriter != null) {
			String message = "\tStructure = " + structName;
			if (printStream != null)
				printStream.println(message);
			if (printWriter != null)
				printWriter.println(message);
		}

		RPCStructure struct = new RPCStructure(structName);
		lastElement = struct;
		struct.setParent(parentL);
		struct.setLineNumber(structLineNumber);
		
		struct.setFirstColumnPosition(lFirst);
		
		if (lFirst < lStartPos) lStartPos = lFirst;
		
		struct.setOldFieldName(Parser.getOldStylex());
		scanner.scan(0x0c);
		scanner.scan(0x0d);
		scanner.scan(0x0e);
		
		scanner.scanTrailingComment();
		lEndPos = (scanner.getCommentEndPos() < scanner.getCurrentEndPosition()) ? scanner.getCurrentEndPosition() : scanner.getCommentEndPos();
		struct.setCommentLines(scanner.getLineComments());
		struct.setInlineComment(scanner.getInlineComment());
		struct.setCommentLineStartPos(scanner.getCommentStartPos());
		struct.setCommentLineEndPos(scanner.getCommentEndPos());
		struct.setInlineCommentEndPos(scanner.getInlineCommentEndPos());
		scanner.setReadAsInlineComment(false);

		struct.setCharStartPos(lStartPos);
		struct.setCharEndPos(lEndPos);
		
		scanner.resetCommentLines();

		// parseParametersWrapped also stores the list on struct itself, because struct is passed
		// as non-null here.
		struct.setParams(parseParameters((RPCProgram) null, struct, 1, (RPCParam) null, false, false));
		structs.addElement(struct);
		orderedList.add(struct);
		
		// Any ParserException from structuresInUse is replaced by E_STRUCTURE_SELF_REFERENCING
		// naming this structure.
		try {
			struct.structuresInUse(struct.getParams());
		} catch (ParserException e) {
			throw new ParserException(ParserException.E_STRUCTURE_SELF_REFERENCING, 
					new String[] { struct.getIdlName() }, 
					new String[] { struct.getIdlName() }, 
					null, 
					struct.getLineNumber());
		}
	}

	/**
	 * Recurses through nested group fields; a null field list ends that branch.
	 */
	private void markStructureParameter(Vector<RPCParam> fields) {
		 // Mark all parameters as effected...
		 if (fields != null)
			for (RPCParam r : fields) {
				r.isChildOfStructure(true);
				markStructureParameter(r.getParams());
			} // end for-loop
	}

	/**
	 * Carries the token that followed a group header into the nested parseParameters call, because
	 * nested levels do not scan their own first token.
	 */
	private int lastToken = 0;

	/*
	 * Parse PROGRAM/STRUCTURE/GROUP parameters.
	 */
	private Vector<RPCParam> parseParameters(RPCProgram prog, RPCStructure struct, int currLevel, RPCParam group,
			boolean justParameter, boolean firstParam) throws ParserException {
		try
		{
		    return parseParametersWrapped(prog, struct, currLevel, group, justParameter, firstParam);
		}
		catch (ParserException e)
		{
			String inlineComment = scanner.getInlineComment();
			if (inlineComment != null && inlineComment.length() > 0 && lastElement != null && (lastElement.getInlineComment() == null || lastElement.getInlineComment().length() == 0)) {
			   lastElement.setInlineComment(inlineComment);
			}
		    e.setIdlNode(lastElement);
		    throw e;
		}
	}

	/**
	 * Reads one parameter per loop pass: level number, name, optional type clause in parentheses,
	 * attribute keywords, then comments. Example with levels 1 A, 2 B, 2 C, 1 D: A gets default
	 * type G and starts a call at level 2. That call reads B and C, then sees level 1 below 2 and
	 * breaks. The outer call takes the token back from the scanner and reads D at level 1.
	 */
	private Vector<RPCParam> parseParametersWrapped(RPCProgram prog, RPCStructure struct, int currLevel, RPCParam group,
			boolean justParameter, boolean firstParam) throws ParserException {
		int iFirstComment = 0;
		long lFirstCommentPosition = 0;

		int iLineNumber = -1;

		Vector<RPCParam> params = new Vector<RPCParam>();

		boolean levelError = false;
		int level = 0;
		int token = 0;
		long lStartPos = 0;
		long lEndPos = 0;
		long lFirst = 0;

		scanner.setStreamTokenizerSettings(4);

		// Top level and single-parameter entry scan their first token: a NUMBER (1) or the
		// terminator (0x11).
		if (currLevel == 1 || firstParam) {
			token = scanner.scan(1, 0x11);
		} else {
			token = lastToken;
		}

		// End of input (0) stops the loop only in single-parameter mode.
		while (token != 0x11 && (token != 0 || justParameter == false)) {
			levelError = false;
			scanner.setStreamTokenizerSettings(4);
			lFirst = scanner.getFirstColumnPosition();
			level = scanner.getNumber();

			scanner.setReadAsInlineComment(true);
			lStartPos = scanner.getLevelStartPos();
			if (scanner.getCommentStartPos()!=0 && scanner.getCommentEndPos()!=0) lStartPos = scanner.getCommentStartPos();
			
			// Counts comment lines seen before this parameter. If there are any, the next comment
			// start is reset to -1 and the end of those comments is remembered.
			iFirstComment = scanner.getLineComments().size();
			
			if (iFirstComment>0) {
			     scanner.setNextCommentStartPos(-1);
			     lFirstCommentPosition = scanner.getCommentEndPos();
			}

			iLineNumber = scanner.lineno();

			if (token != 1) { // all (others) are errors except NUMBER
				scanner.syntaxException(token, 1, 0x11);
				continue;
			}

			// A lower positive level after at least one parameter means the enclosing group has
			// ended; the token stays in the scanner for the caller.
			if (params.isEmpty() == false && level < currLevel && level > 0) {
				// a lower level ends the current group
				break;
			}

			// Any other mismatch raises E_PARAMETER_LEVEL with both levels. Examples are level 3
			// inside a level-1 list, or the first parameter of a nested call not being at the
			// expected level.
			levelError = (level != currLevel);				if (levelError) {
					throw new ParserException(ParserException.E_PARAMETER_LEVEL, new String[] {
							Integer.toString(level), Integer.toString(currLevel) }, 
							new String[] {Integer.toString(level)
							,Integer.toString(currLevel)}, 
							null, iLineNumber);
			}
			RPCParam p = new RPCParam();
			lastElement = p;
			// Parent precedence is program, then structure, then group. The check below resets the
			// parent to the group whenever one is given, because nested calls still pass prog or
			// struct.
			if (prog!=null) p.setParent(prog); else 
			   if(struct!=null) p.setParent(struct); else
			      if(group!=null) p.setParent(group);

			p.setFirstColumnPosition(lFirst);
			
			if (lFirst < lStartPos) lStartPos = lFirst;
			
			scanner.resetAttributes();
			// Default type G. A parameter without a type clause stays G and is treated as a group
			// below.
			p.setType('G');
			if (group != null) {
				p.setParent(group);
			}
			p.setLevel(level);
			if (level > 1) {
				p.isMemberOfGroup(true);
			}
			if (struct != null) {
				p.isChildOfStructure(true);
				p.setRootNode(struct);
			}
			if (prog != null) {
				p.setRootNode(prog);
			}
			scanner.setStreamTokenizerSettings(1);
			scanner.scan(7); // 07 - INPUTPSTRING - Parameter name
			p.setIdlName(scanner.getString());
			p.setLineNumber(scanner.lineno());
			scanner.setStreamTokenizerSettings(4);
			token = scanner.scan(); 

			// Token 2 opens a type clause, which must end with the closing token 3. Inside it,
			// 0x12 is a typed field with a length and 0x15 is a structure reference.
			if (token == 2) { 
				 scanner.setStreamTokenizerSettings(2);
				 token = scanner.scan(); 
				 if (token == 0x12) { // PCHAR
					p.setType(scanner.getType());
					p.len2 = 0;
					 try {
						// A length the scanner reports as non-numeric becomes 0.
						p.len1 = Integer.parseInt(scanner.getTypeLen());
					} catch (NumberFormatException e) {
						p.len1 = 0;
				    } // end try/catch
					token = scanner.scan(); // next character
					
					// The decimal part is allowed only for N and P. The total of len1 and len2
					// must be 1 to 99. For example, N10.2 totals 12 and passes. N25.5 totals 30,
					// which is over 29, and so raises the protocol to 2040. N5.8 does the same
					// because len2 is over 7.
					if(token == 0x08) { // Datatype (N<integer>[.<decimal>])
						if (p.getType() == 'N' || p.getType() == 'P') {
							scanner.scan(1); 
							p.len2 = scanner.getNumber();
							if (p.len1 + p.len2 < 1 || p.len1 + p.len2 > 99)
							{
								throw new ParserException(ParserException.E_TYPE_DECIMAL, 
										null,
										null,
										null, 
										p.getLineNumber());
							} 
							if (p.len1 + p.len2 > 29 || p.len2 > 7)
							{
								/*Large numeric formats require a higher protocol level*/
								wrapperProtInfo.incRequiredProtocol(2040);
							}
							token = scanner.scan(); 
						} else {
							//Only 'N' or 'P' datatypes can have decimal postions specified
							throw new ParserException(ParserException.E_TYPE_DELIMITER, new String[]{Character.toString(p.getType())},
							null,
							null,
							p.getLineNumber());
						}
					}
					if (p.len1 < 0 || p.len2 < 0)
					{
						throw new ParserException(ParserException.E_TYPE_LENGTH_NEGATIVE, 
								new String[]{Character.toString(p.getType()), Integer.toString(p.len1), Integer.toString(p.len2)},
								null,
								null, 
								p.getLineNumber());
					}
					
		     	} else if (token == 0x15) { // structure reference
		     		p.setType(scanner.getType());
		     		p.setTypeName(scanner.getTypeName());
		     		// Programs record the reference both in their own name list and in vStructRef.
		     		// Structures only mark that they contain structures and add to vStructRef.
		     		if (prog != null) {
		     			prog.containsStructure(true);
		     			prog.addStructureName(p.getTypeName());
		     			vStructRef.addElement(p.getTypeName());
		     		}
		     		if (struct != null) {
		     			struct.isContainingStructures(true);
		     			vStructRef.addElement(p.getTypeName());
		     		}
		     		token = scanner.scan(); // next character

		     		scanner.setStreamTokenizerSettings(2);
				
		     	}
				// Token 4 opens up to three dimensions separated by commas (token 5). Each
				// dimension is decoded by doDecodeDimension.
				if (token == 0x04) { // Dimensions ([...])
					// dimensions
					token = doDecodeDimension(p, 1);
					if (token == 5) { // , (comma)
					    token = doDecodeDimension(p, 2);
					    if (token == 5) { // , (comma)
						    token = doDecodeDimension(p, 3);
					    }
					}
				}
				
				// If any dimension is variable, option U is added and the required protocol is
				// raised to at least 2000.
				if (p.dim1_v || p.dim2_v || p.dim3_v) {
					/*Variable dimensions require option U*/
					p.addOption( "U");
					wrapperProtInfo.incRequiredProtocol(2000);
				}

				if (token != 3) { // closing ')'
					scanner.syntaxException(token, 3);
				}
				scanner.setStreamTokenizerSettings(4);
				token = scanner.scan();
			}
			boolean b = true;
			p.setDirection(' ');
			// Consumes attribute keywords until the first other token, which stays in token. INTO
			// and OUT_OF together, in either order, give M. INOUT gives M at once. Repeating INTO
			// alone stays I.
			while (b) {
			   switch (token) {
			    case 0x0f: // INTO
				    if (p.getDirection() == 'O') { // INTO + OUT_OF
				     	p.setDirection('M');
				    } else {
				     	p.setDirection('I');
				    }
				    break;
			    case 0x10: // OUT_OF
				    if (p.getDirection() == 'I') { // INTO + OUT_OF
				    	p.setDirection('M');
				    } else {
				     	p.setDirection('O');
				    }
				    break;
			    case 0x17: // INOUT
				    p.setDirection('M');
				    break;
			    case 0x16: //ANY_LENGTH
			    	p.addOption("A");
			    	break;
			    case 0x18: //IMS 
			    	p.setIms(true);
			    	break;
			    case 0x19: //OPTIONAL
			    	p.setChoice(true);
			    	break;
			    default:
			     	b = false;
			   }
			   if (b) {
			     	token = scanner.scan();
			   }
			}
			// Options the scanner gathered while reading this parameter are merged in after the
			// keywords.
			p.addOptions(scanner.getOptionList());
			// No direction keyword means M.
			if (p.getDirection() == ' ') {
			     	p.setDirection('M');
			}
			// Group members take the group's direction, overriding any keywords written on the
			// member itself.
			if (level > 1) {
			     	p.setDirection(group.getDirection());
			}
			// OPTIONAL is accepted only on groups, and only under an OUT_OF root or inside a
			// structure.
			if(p.isChoice())
				if (isNonValidChoiceParameter(p))
					throw new ParserException(ParserException.E_CHOICE_UNEXPECTED,null,null,null,p.getLineNumber());
			
			scanner.scanTrailingComment();
			p.setCommentLines(scanner.getLineComments());
			p.setInlineComment(scanner.getInlineComment());
			p.setCommentLineStartPos(scanner.getCommentStartPos());
			p.setCommentLineEndPos(scanner.getCommentEndPos());
			p.setInlineCommentEndPos(scanner.getInlineCommentEndPos());
			p.setFirstParameterComment(iFirstComment);
			p.setFirstCommentPosition(lFirstCommentPosition);
			p.setNextCommentPosition(scanner.getNextCommentStartPos());
			scanner.setReadAsInlineComment(false);
			// The end is the character before the next token. It extends to a later comment end,
			// and falls back to start plus the name length if it lands before the start.
			lEndPos = scanner.getCurrentStartPosition()-1;
			if (scanner.getCommentEndPos()>lEndPos) lEndPos = scanner.getCommentEndPos();
			
			if (lEndPos<lStartPos) lEndPos = lStartPos+p.getIdlName().length();
				
			
			p.setCharStartPos(lStartPos);
			p.setCharEndPos(lEndPos);
			
			scanner.resetCommentLines();
			
			params.addElement(p);

			// A G parameter without option S or S= opens a nested level. If the terminator follows
			// at once, the group is empty and an error is raised.
			if(p.getType() == 'G' && p.isOptionSet("S")==false && p.isOptionSet("S=")==false)
			{
				/*Found a group. Now call parseParameters with a higher level*/
				if(token == 0x11)
				{
					throw new ParserException(ParserException.E_GROUP_EMPTY, 
							new String[] {p.getIdlName()}, 
							null, 
							null, 
							p.getLineNumber());
				}
				// The current token is handed to the nested call, which starts from it instead of
				// scanning.
				lastToken = token;
				p.fields=parseParameters(prog, struct, level + 1, p, justParameter, false);			

				// The nested call has consumed tokens, so the token that ended it is read back
				// from the scanner.
				token = scanner.getToken();
			}	
			if (token==0x11) {
				break;
			}  else if (token==0 && justParameter) {
				break;
			}
		} // end while

		if (struct != null) { /* add parameters to the structure object */
			struct.setParams(params);
		}

		// An empty result raises E_PROGRAM_EMPTY, using the program's name and line number for the
		// message.
		if (params.isEmpty()) {
			throw new ParserException(ParserException.E_PROGRAM_EMPTY, new String[] { prog.getIdlName() },null, null, prog.getLineNumber());
		}

		return params;
	}
	
	/**
	 * Checks if a parameter has to be rejected as a parameter 
	 * within a choice
	 * 
	 * @param p the parameter to check
	 * @return <code>true</code> if the parameter has to be rejected, 
	 * <code>false</code> otherwise
	 */
	private boolean isNonValidChoiceParameter(RPCParam p){
		// Rejects non-groups. For groups, it accepts only those whose root-level direction is O or
		// whose root node is a structure. For example, an OUT_OF group in a program passes, while
		// an INTO group in a program is rejected.
		return 
		p.getType()!='G' || 
		(p.getRootLevel().getDirection()!='O' &&
		!(p.getRootNode() instanceof RPCStructure));
	}

	
	void parseParameter(Vector<RPCParam> params, RPCParam group, int level) throws ParserException {
		// Single-parameter mode scans its own first token and also stops at end of input. Only the
		// first parsed parameter is appended; a group brings its nested fields with it.
		Vector<RPCParam> par = parseParameters((RPCProgram) null, (RPCStructure) null, level, group, true, true);
		params.add(par.get(0));
	}


	public boolean isAllowIms() {
		return allowIms;
	}

	public void setAllowIms(boolean allowIms) {
		this.allowIms = allowIms;
	}

	/**
	 * Parses IDL definitions. Start method.
	 * 
	 * @return Vector of IDLLibraries. Each library contains a vector of
	 *         programs.
	 */
	public Vector<IDLLibrary> parse() throws ParserException {
		return parse(null);
	}

	/**
	 * Parses IDL definitions. Start method.
	 * 
	 * @return Vector of IDLLibraries. Each library contains a vector of
	 *         programs.
	 */
	public Vector<IDLLibrary> parse(IDLRoot root) throws ParserException {
		// Shared across all parseLibrary calls so checkNames can compare each new library with the
		// earlier ones.
		Vector<IDLLibrary> libs = new Vector<IDLLibrary>();

		try {
			// Any value other than 9 makes the first call scan a library header itself.
			int lastToken = 0x40; 
			do {
			    lastToken=parseLibrary(root, libs, lastToken);
			} while (lastToken != 0); // 0 - EOF
			if (libs.isEmpty()) {
				throw new ParserException(ParserException.E_NO_LIBRARY, null, null, null,0);
			}
			// For each library, structures are validated before its programs.
			for (IDLLibrary currentLib : libs) {
				currentLib.validateStructures();
				currentLib.validatePrograms();
			}
			if (!isAllowIms()) {
				// Index-based loop: after removing a library, i is decremented so the element
				// shifted into its slot is not skipped.
				for (int i = 0; i < libs.size(); i++) {
					IDLLibrary currentLib = libs.elementAt(i);
					currentLib.removeIms();
					if (!currentLib.hasChildren()) {
						libs.remove(i);
						i--;
					}
				}
				// Every library contained only IMS items, so nothing is left to return.
				if (libs.isEmpty()) {
					throw new ParserException(ParserException.E_LIBRARY_ONLY_IMS, null, null, null,0);
				}
			}
			// complete runs only on libraries that survived validation and IMS removal.
			for (IDLLibrary currentLib : libs) {
				currentLib.complete();
			}
		} catch (ParserException pe) {
			// Parser errors are printed and rethrown unchanged.
			if (printStream != null) {
				printStream.println(pe.toString());
			}
			if (printWriter != null) {
				printWriter.println(pe.toString());
			}
			throw pe;
		} catch (Exception e) {
			if (printStream != null) {
				printStream.println(e.toString());
			}
			if (printWriter != null) {
				printWriter.println(e.toString());
			}
			// Any other exception, for example a NumberFormatException from a malformed V
			// dimension, is printed and wrapped as E_PARSING_ERROR with the scanner's current
			// line.
			throw new ParserException(ParserException.E_PARSING_ERROR,null,null, e.toString(), scanner.lineno());
		}

		return libs;
	}

	/**
	 * Decodes dimension d (1 to 3) and returns the token that follows it. n gives size n. n:m
	 * gives m-n+1, so 3:7 gives 5. 1:V gives a variable dimension of size 0, and 1:V10 gives 10. V
	 * gives 0, and V10 gives 10.
	 */
	private int doDecodeDimension(RPCParam p, int d) throws ParserException {
		int token = scanner.scan();
		String strDim;
		int possibleVArrayLowerBound;
		
		switch (token) {
		case 1: // NUMBER
			// possible lower bound or upper bound (if lower bound == 1)
			possibleVArrayLowerBound = scanner.getNumber();
			p.setDim(d, possibleVArrayLowerBound);
			token = scanner.scan();
			if (token == 0x13) { // COLON
				token = scanner.scan();
				switch (token) {
				case 1: // NUMBER, upper bound
					// The stored lower bound is turned into a count. With 3:7 the first setDim
					// stores 3, then 1 + 7 - 3 = 5.
					p.setDim(d, 1 + scanner.getNumber() - p.getDim(d));
					token = scanner.scan();
					break;
				case 7: // STRING, possible [1:v]
					strDim = scanner.getString();
					 if (Character.toUpperCase(strDim.charAt(0))  == 'V')
					 {
						// A V upper bound requires the lower bound to be exactly 1; 2:V10 is
						// rejected.
						if (possibleVArrayLowerBound != 1)
						{
						 throw new ParserException(ParserException.E_ARRAY_DIMENSIONS,
									new String[] { Integer.toString(possibleVArrayLowerBound) }, null, null,
									p.getLineNumber());
						}
						p.setVDim(d);
				     	if(strDim.length()>1) {
				     		// Only the first character is checked for V. The rest must parse as an
				     		// integer, or Integer.parseInt throws NumberFormatException.
				     		p.setDim(d, 1+ Integer.parseInt(strDim.substring(1)) - p.getDim(d));	
				     	} else {
				     			p.setDim(d, 0);
				     	}
				     	token = scanner.scan();
					 } else {
				     		throw new ParserException(ParserException.E_ARRAY_DIMENSIONS, 
							new String[] {Character.toString(strDim.charAt(0))}, 
							null, 
							null, 
							p.getLineNumber());
					 }

					break;
				default:
					throw new ParserException(ParserException.E_ARRAY_DIMENSIONS, 
							new String[] {scanner.getString()}, 
							null, 
							null, 
							p.getLineNumber());
				}
			}
			break;
		case 7: // STRING Character flags. Only 'V' allowed if begin with a character
			// Size 0 is the default for a bare V. A trailing number such as V20 replaces it with
			// 20.
			p.setDim(d, 0);
			strDim = scanner.getString();
			 if (Character.toUpperCase(strDim.charAt(0)) == 'V')
			 {
		     	p.setVDim(d);
		     	if(strDim.length()>1) {
		     		p.setDim(d, Integer.parseInt(strDim.substring(1)));	
		     	}
		     	token = scanner.scan();
			 } else {
		     		throw new ParserException(ParserException.E_ARRAY_DIMENSIONS, 
					new String[] {Character.toString(strDim.charAt(0))}, 
					null, 
					null, 
					p.getLineNumber());
			 }
			break;
		default:
			// Anything other than a number or a V string opens an invalid dimension.
			throw new ParserException(ParserException.E_ARRAY_DIMENSIONS,
					"\n" + IDLMessages.getString("20010038.explanation.generic")
					+ "\n" + IDLMessages.getString("20010038.action"),
					p.getLineNumber());
		}
		
		return token;
	}


	private void checkNames(IDLLibrary currentLib, Vector<IDLLibrary> libs, String libName, String libAlias)
			throws ParserException {

		// Raises E_LIBRARY_CONFLICT on four matches against each earlier library: same name, same
		// alias, new alias equal to an existing name, or existing alias equal to the new name.
		// Null or empty aliases are skipped, and equals makes the comparison case-sensitive.
		for (int i = 0; i < libs.size(); i++) {
			IDLLibrary currentLibrary = libs.elementAt(i);
			String currentLibraryName = currentLibrary.getIdlName();
			String currentLibraryAlias = currentLibrary.getIdlAliasName();
			if (libName.equals(currentLibraryName)) {
				throw new ParserException(ParserException.E_LIBRARY_CONFLICT,
				    new String[] { libName, Integer.toString(currentLib.getLineNumber())
				                   ,currentLibraryName, Integer.toString(libs.get(i).getLineNumber())} 
				   , null, null, currentLib.getLineNumber());
			}
			if (libAlias!=null && libAlias.length()>0 && libAlias.equals(currentLibraryAlias)) {
				throw new ParserException(ParserException.E_LIBRARY_CONFLICT,
					new String[] { libAlias, Integer.toString(currentLib.getLineNumber())
					        ,currentLibraryAlias, Integer.toString(libs.get(i).getLineNumber())} 
					, null, null, currentLib.getLineNumber());
			}
			if (libAlias!=null && libAlias.length()>0 && libAlias.equals(currentLibraryName)) {
				throw new ParserException(ParserException.E_LIBRARY_CONFLICT,
						new String[] { libAlias, Integer.toString(currentLib.getLineNumber())
							          ,currentLibraryName, Integer.toString(libs.get(i).getLineNumber())}, null, null, currentLib.getLineNumber());
			}
			if (currentLibraryAlias!=null && currentLibraryAlias.length()>0 && currentLibraryAlias.equals(libName)) {
				throw new ParserException(ParserException.E_LIBRARY_CONFLICT,
						    new String[] { libName , Integer.toString(currentLib.getLineNumber())
						                  , currentLibraryAlias 
						                  , Integer.toString(libs.get(i).getLineNumber())}, null, null, currentLib.getLineNumber());
			}
		}
	}
}
