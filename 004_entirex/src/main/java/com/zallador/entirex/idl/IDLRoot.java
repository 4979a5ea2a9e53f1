package com.zallador.entirex.idl;

import com.zallador.entirex.idl.svm.SVMLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

/**
 * Root of the {@link IDLNode} tree. It holds the {@link IDLLibrary} instances
 * of a parsed IDL source and offers the methods to parse IDL text (optionally
 * merged with an SVM source) into such a tree.
 * 
 * @see IDLLibrary
 */
public class IDLRoot extends IDLNode {

	/**
	 * A new root counts as completed for IDL until completeForSVM or completeForIDL sets a mode.
	 */
	private int completeMode = COMPLETE_FOR_IDL;
	private static int COMPLETE_FOR_SVM = 1;
	private static int COMPLETE_FOR_IDL = 2;
	

	private Vector<IDLLibrary> vIDLLibraries = new Vector<IDLLibrary>();

	public IDLRoot() {
		this (new Vector<IDLLibrary>());
	}

	/**
	 * Construct an IDLRoot object.
	 * 
	 * @param vIDLLibs
	 *        List of IDLLibrary's
	 */
	public IDLRoot(Vector<IDLLibrary> vIDLLibs) {
		this.vIDLLibraries = vIDLLibs;
	}

	/**
	 * Get the {@link java.util.Vector} of {@link IDLLibrary}s.
	 * 
	 * @return list of IDLLibrary.
	 */
	public Vector<IDLLibrary> getLibraries() {
		return this.vIDLLibraries;
	}

	/**
	 * Get the number of {@link IDLLibrary}s.
	 * 
	 * @return Number of libraries.
	 */
	public int getNumberOfLibraries() {
		if (this.vIDLLibraries != null)
			return this.vIDLLibraries.size();
		return 0;
	}

	/**
	 * Get the IDLLibrary out of the collection by index.
	 * 
	 * @param iLib
	 *        index of the library
	 * @return IDLLibrary instance
	 */
	public IDLLibrary getLibrary(int iLib) {
		// An index past the end returns null instead of throwing, but a negative index still
		// throws.
		if (this.vIDLLibraries != null && this.vIDLLibraries.size() > iLib)
			return this.vIDLLibraries.get(iLib);
		return (null);
	}

	/**
	 * Has at least one library.
	 * 
	 * @return true when the parsed contains one or more libraries, false
	 *         otherwise.
	 */
	public boolean hasLibrary() {
		return getNumberOfLibraries() > 0;
	}

	/**
	 * Sets a List of IDLLibrary's.
	 * 
	 * @param vIDLLibs
	 *        IDLLibraries
	 */
	public void setLibraries(Vector<IDLLibrary> vIDLLibs) {
		this.vIDLLibraries = vIDLLibs;
	}

	/**
	 * Get the {@link RPCProgram} from the library name and the program name.
	 * 
	 * @param sLibrary
	 *        library filter
	 * @param sProgram
	 *        program name filter
	 * @return {@link RPCProgram} instance or <code>null</code>
	 */
	public RPCProgram getProgram(String sLibrary, String sProgram)
	{
		return getProgram(sLibrary, sProgram, false);
	}

	/**
	 * Get the {@link RPCProgram} from the library name and the program name.
	 * 
	 * @param sLibrary
	 *        library filter
	 * @param sProgram
	 *        program name filter
	 * @param ignoreCase
	 *        boolean to return the Program without exact matching of the input string
	 * @return {@link RPCProgram} instance or <code>null</code>
	 */
	public RPCProgram getProgram(String sLibrary, String sProgram, boolean ignoreCase) {
		RPCProgram pResult = null;
		// Iterate over libraries
		for (int iLib = 0; iLib < getNumberOfLibraries(); ++iLib) {
			// Get the library
			IDLLibrary pLib = getLibrary(iLib);
			boolean useLib = false;
			// Check name
			if (ignoreCase) {
				// A library whose IDL name is null throws here, because the name is the receiver
				// of the comparison.
				if (pLib.getIdlName().equalsIgnoreCase(sLibrary)) {
					useLib = true;
				}
			} else {
				if (pLib.getIdlName().equals(sLibrary)) {
					useLib = true;
				}
			}
			if (useLib) {
				// Filter over the programs
				Vector<RPCProgram> vProgs = pLib.getProgs();
				for (int iProg = 0; iProg < vProgs.size(); ++iProg) {
					// Get the program
					RPCProgram pProg = vProgs.elementAt(iProg);
					if (ignoreCase) {
						if (pProg.getIdlName().equalsIgnoreCase(sProgram)) {
							pResult = pProg;
						}
					}
					else {
						if (pProg.getIdlName().equals(sProgram)) {
							pResult = pProg;
						}
					}
				}
			}
		}
		return pResult;
	}
  
  /**
   * From all library returns the one library that contains the given program.
   *
   * @param pProg
   *        a parsed program from a service
   * @return IDLLibrary
   */
  public IDLLibrary getLibraryForProgram(RPCProgram pProg)
  {
    IDLLibrary pRes = null;
    int iRes = getLibraryIndexForProgram(pProg);
    if (iRes >= 0)
    {
      pRes = getLibrary(iRes);
    }
    return pRes;
  }

  /**
   * Returns the library index from parsed library collection.
   *
   * @param pProg
   *        a program passed in
   * @return library index in collection vector
   */
  public int getLibraryIndexForProgram(RPCProgram pProg)
  {
    int iRes = -1;
    // iterate over the parsed collection:
    for (int iLib = 0; iLib < getNumberOfLibraries(); ++iLib) {
      IDLLibrary pLib = getLibrary(iLib);

      Vector <RPCProgram > vProg = pLib.getProgs();
      if (vProg.contains(pProg))
      {
        iRes = iLib;
      }
    }
    return iRes;
  }

  /**
   * Return the program index for a library.
   *
   * @param iLib
   *        index of IDLLibrary
   * @param pProg
   *        RPCProgram
   * @return index of RPCProgram or -1 on error
   */
  public int getProgramIndexForLibraryIndex(int iLib, RPCProgram pProg)
  {
    // An index out of range gives a null library and so -1 here, the same result as a program that
    // is not in the library.
    IDLLibrary pLib = getLibrary(iLib);
    if (pLib != null) {
      Vector<RPCProgram> vProgs = pLib.getProgs();
      return vProgs.indexOf(pProg);
    }
    return -1;
  }

	/**
	 * Get the {@link RPCStructure} from a given library name and structure name.
	 * 
	 * @param sLibrary
	 *        library name
	 * @param sStruct
	 *        structure name
	 * @param ignoreCase
	 *        <code>true</code> for case insensitive, <code>false</code> for case
	 *        strict
	 * @return A structure instance or <code>null</code> if the structure could
	 *         not be found
	 */
	public RPCStructure getStructure(String sLibrary, String sStruct, boolean ignoreCase) {
		RPCStructure struct = null;
		// Iterate over libraries
		for (int iLib = 0; iLib < getNumberOfLibraries(); ++iLib) {
			// Get the library
			IDLLibrary pLib = getLibrary(iLib);
			
			boolean useLib = false;
			// Check name
			if (ignoreCase) {
				if (pLib.getIdlName().equalsIgnoreCase(sLibrary)) {
					useLib = true;
				}
			} else {
				if (pLib.getIdlName().equals(sLibrary)) {
					useLib = true;
				}
			}

			if (useLib) {
				// Filter over the structures
				Vector<RPCStructure> vStructs = pLib.getStructs();
				for (int iStruct = 0; iStruct < vStructs.size(); ++iStruct) {
					// Get the structure
					RPCStructure pStruct = vStructs.elementAt(iStruct);
					if (ignoreCase) {
						if (pStruct.getIdlName().equalsIgnoreCase(sStruct)) {
							struct = pStruct;
						}
					}
					else {
						if (pStruct.getIdlName().equals(sStruct)) {
							struct = pStruct;
						}
					}
				}
			}
		}
		return struct;
	}

	/**
	 * <p>
	 * Parse the IDL file.
	 * </p>
	 * <p>
	 * This is the same as <code>parse(messages, toParse, true)</code>.
	 * </p>
	 * 
	 * @param messages
	 *        writer to report warning messages
	 * @param toParse
	 *        file to parse
	 * @return IDLRoot instance or <code>null</code> if an error occurs
	 */
	public static IDLRoot parse(PrintWriter messages, File toParse) {
		return parse(messages, toParse, true);
	}

	/**
	 * Parse idl file.
	 * 
	 * @param messages
	 *        the report writer
	 * @param toParse
	 *        the file to parse
	 * @return The IDLRoot instance or <code>null</code> if parsing <code>toParse</code> failed
	 */
	public static IDLRoot parse(PrintWriter messages, File toParse, boolean bMessageClear) {
		IDLRoot pIDLRoot = null;

		boolean fileFound = true;
		FileReader reader = null;
		try {
			reader = new FileReader(toParse);
			pIDLRoot = parse(messages, reader, bMessageClear);
		}
		catch (FileNotFoundException fnf) {
			fileFound = false;
			messages.println(IDLMessages.get("IPA00900", fnf.getMessage()));
		}
		finally {
			// The reader is closed only when the file was opened; if FileReader threw, reader is
			// still null and there is nothing to close.
			if ((fileFound == true) && (reader != null)) {
				try {
					reader.close();
				}
				catch (IOException ioe) {
					// should not happen
				}
			}
		}
		return pIDLRoot;
	}

	/**
	 * <p>
	 * Parse the IDL text in a string reader.
	 * </p> 
	 * <p> 
	 * This is the same as <code>parse(messages, new StringReader(idlText), bMessageClear)</code>. 
	 * @param messages
	 *        writer to report warning message 
	 * @param idlText 
	 * @param bMessageClear passed on to the reader based parse method 
	 * @return IDLRoot instance 
	 */ 
	public static IDLRoot parse(PrintWriter messages, String idlText,
			boolean bMessageClear) { 
		return parse(messages, new StringReader(idlText),bMessageClear); 
	} 
	
	/**
	 * Creates a deep copy of this node with no parent.
	 * 
	 * @return a new node instance which has all children of this node children
	 *         too. 
	 */
	@Override 
	public IDLNode deepCopy() { 
		IDLRoot root = new IDLRoot(); 
		int length = getNumberOfLibraries(); 
		for (int i = 0; i < length; i++) { 
			// Each library is deep-copied and attached to the new root, which becomes the parent
			// of every copy.
			IDLLibrary copy = (IDLLibrary)(getLibrary(i).deepCopy()); 
			root.addLibrary(copy, null); 
		} 
		return root; 
	} 
	
	/**
	 * Parse the IDL entry from a reader with error messages printed to a writer.
	 * 
	 * @param messages
	 *        report message
	 * @param rdr
	 *        reader with the IDL context
	 * @param bMessageClear
	 *        not evaluated
	 * @return IDLRoot instance or <code>null</code> if an error occurs
	 */
	public static IDLRoot parse(PrintWriter messages, Reader rdr,
				boolean bMessageClear)
	{
		IDLRoot pIDLRoot = null;
		try
		{
			// read the context 
			Scanner s = new Scanner(rdr);
			// setup the parser:
			Parser p = new Parser(s, messages);

			// parse the context:
			Vector<IDLLibrary> vIDLLibs = p.parse();
			// create instance of IDLRoot
			pIDLRoot = new IDLRoot (vIDLLibs);
		}

		catch (ParserException pex)
		{
			// Parser line numbers of zero or less are reported as line 1, so the message always
			// names a positive line.
			int errln = (pex.getLineNumber() > 0) ?  pex.getLineNumber() : 1;
			// raise message parse error occurred message
			messages.println(IDLMessages.get ("IPA00901",
				Integer.toString(errln),	pex.getMessage()));
		}
		finally {
			try {
				// The reader is closed on every path, including parse errors, so callers must not
				// reuse it after this call.
				rdr.close();
			} catch (IOException ioe) {
				// should not happen
			}
		}	

		// if the instance has been created then complete the libraries:
		if (pIDLRoot != null)
		{
			try {
				IDLLibrary.complete (pIDLRoot.getLibraries());
			}
			catch (Exception ex)
			{
				// raise message exception no <code>pIDLRoot</code> created
				messages.println(IDLMessages.get ("IPA00902", ex.toString()));
				// A failure while completing discards the whole tree, so callers get null rather
				// than a half-completed root.
				pIDLRoot = null;
			}
		}

		// return the created class base object.
		return pIDLRoot;
	}

	/**
	 * Parse the Reader containing the IDL without adding choice alternatives.
	 * 
	 * @param writer
	 *        errors
	 * @param rdr
	 *        a reader already created
	 * @param allowIms 
	 *        allow IMS 
	 * @return An IDLRoot object for the IDL data 
	 * @throws ParserException 
	 */
	public static IDLRoot parse(PrintStream writer, Reader rdr, boolean allowIms) throws ParserException {
		return parse(writer, rdr, allowIms, false);
	}

	/**
	 * Parse the Reader containing the IDL into an instance of {@link IDLRoot}.
	 * 
	 * @param writer
	 *        error writer, may be <code>null</code>
	 * @param rdr
	 *        a reader already created
	 * @param allowIms
	 *        allow ims?
	 * @param addChoiceAlternatives
	 *        add choice alternatives
	 * @return Object {@link IDLRoot}
	 * @throws ParserException
	 *         parsing failed
	 */
	public static IDLRoot parse(PrintStream writer, Reader rdr, boolean allowIms, boolean addChoiceAlternatives)
		throws ParserException
	{
    // The root exists before parsing because the parser receives it as an argument, letting parsed
    // nodes refer to it while the libraries are built.
    IDLRoot pIDLRoot = new IDLRoot();

		try
		{
			// read the context
			Scanner s = new Scanner(rdr);
			// setup the parser:
			Parser p = new Parser(s, writer);
			// set the flag if IMS should be processed
			p.setAllowIms(allowIms);
			// parse the context:
			Vector<IDLLibrary> vIDLLibs = p.parse(pIDLRoot);
			pIDLRoot.setLibraries(vIDLLibs);
			// complete the parsed libraries:
			IDLLibrary.complete (pIDLRoot.getLibraries(), addChoiceAlternatives);
		}
		catch (ParserException pex)
		{
			int errln = (pex.getLineNumber() > 0) ?  pex.getLineNumber() : 1;
			// raise message parse error occurred message
			if (writer != null) {
				writer.println(IDLMessages.get("IPA00901", Integer.toString(errln),	pex.getMessage()));
			}
			// The exception is rethrown after the message is written, so callers see both the
			// report and the ParserException; the returned root is never used on this path.
			pIDLRoot = null;
			throw pex;
		} finally  {
			try {
				rdr.close();
			} catch (IOException ioe) {
				// should not happen
			}
		}	
		// return the created class base object.
		return pIDLRoot;
	}

	/**
	 * @param writer
	 *        errors
	 * @param idlrdr
	 *        IDL
	 * @param svmrdr
	 *        SVM
	 * @param allowIms
	 *        allow IMS 
	 */
	public static IDLRoot parse(PrintStream writer, Reader idlrdr, Reader svmrdr, boolean allowIms) throws ParserException {
	
		// The SVM reader is applied only after the IDL tree has been parsed and completed, because
		// the loader adds its parts into that finished tree.
		IDLRoot pIDLRoot = IDLRoot.parse(writer, idlrdr, allowIms);
	
		if (svmrdr != null) {
			// incorporate the SVM file
			SVMLoader svmFile = new SVMLoader();
			svmFile.addSvmPartsToIdlTree(svmrdr, pIDLRoot);
		}
		return pIDLRoot;
	}
	
	/**
	 * @param pIDLRoot
	 *        {@link IDLRoot} instance
	 * @param messages
	 *        {@link PrintWriter} instance
	 * @param toParse
	 *        {@link File} instance
	 * @throws ParserException
	 *         parsing failed
	 */
	public static void parseAndThrowsParserException(IDLRoot pIDLRoot, PrintWriter messages,
			File toParse) throws ParserException {
		Parser p = null;
		boolean fileFound = true;
		FileReader reader = null;
		try {
			reader = new FileReader(toParse);
			// read the context
			Scanner s = new Scanner(reader);
			// setup the parser:
			p = new Parser(s, messages);

			// parse the context:
			Vector<IDLLibrary> vIDLLibs = p.parse();
			pIDLRoot.setLibraries(vIDLLibs);
			// complete the parsed libraries:
			IDLLibrary.complete(pIDLRoot.getLibraries());

		}
		catch (FileNotFoundException fnfe) {
			fileFound = false;
			// A missing file is turned into a ParserException, so this method reports every
			// failure through one exception type.
			throw new ParserException(ParserException.JAVAPARSER_CLASS, ParserException.E_IO_ERROR, fnfe.toString(), 0);
		}
		finally {
			// Closing is skipped when the file could not be opened, since no reader exists then.
			if ((fileFound == true) && (reader != null)) {
				try {
					reader.close();
				}
				catch (IOException ioe) {
					// should not happen
				}
			}
		}
	}

	/**
	 * Parse and validate idl from a string.
	 * 
	 * @param idlText string that should parsed
	 * @throws ParserException If there are syntax errors in the idl string
	 */ 
	public static void parseAndValidate(String idlText) throws ParserException {
		if (idlText != null) {
			StringReader idl = new StringReader(idlText);
			// Only the syntax is checked here: the parsed libraries are neither kept nor
			// completed.
			Parser p = new Parser(new Scanner(idl), (PrintWriter) null);
			// Ignore the result.
			p.parse();
		}else {
			// There is no idl text
			throw new ParserException(IDLMessages.getString("parseAndValidate.error.noIdlText")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns all children of this tree element.
	 * 
	 * @return array of {@link IDLNode}s or <code>null</code>
	 */
	@Override
	public IDLNode[] getChildren() {
		if (this.vIDLLibraries == null)
			return NO_CHILDREN;
		int size = this.vIDLLibraries.size();
		if (size > 0) {
			IDLNode nodes[] = new IDLNode[size];
			return this.vIDLLibraries.toArray(nodes);
		}
		// An empty library vector returns null rather than NO_CHILDREN; only a null vector yields
		// NO_CHILDREN.
		return null;
	}
	
	/**
	 * @return true when there are Library elements
	 */
	@Override
	public boolean hasChildren() { 
		// Unlike getChildren, this assumes the library vector is not null.
		return !this.vIDLLibraries.isEmpty(); 
	}

  /**
   * Removes all *irrelevant* Structure references at all <code>Vector</code> items.
   * 
   * @param vLibs parsed library list
   */
  public void cutOffStructureRefs (Vector<IDLLibrary> vLibs)
  {
    if (vLibs != null)
    for (int i = 0; i < vLibs.size(); i++)
    {
      // get each library:
      IDLLibrary pLib = vLibs.get (i);
      cutOffStructureRefs (pLib);
    }
  }

  /**
   * Removes all *irrelevant* Structure references at the <code> lItemList </code> collection items.
   * 
   * @param pLib library
   */
  public void cutOffStructureRefs (IDLLibrary pLib)
  {
    if (pLib.olGetSize() > 0) 
    {
      // process the parameters of each node in turn
      IDLNode node = pLib.olGetFirst();
      for (int i=0; i < pLib.olGetSize(); i++)
      {
      	Vector<RPCParam> vPar = node.getParams();
      	cutOffStructureRefsPar (vPar);
      	node = pLib.olGetNext();
      }
    }
  }

  /**
   * Removes all structure references from the <code>Vector&lt;RPCParam&gt;</code> collection.
   * 
   * @param vPar parameter vector
   */
  void cutOffStructureRefsPar (Vector <RPCParam> vPar)
  {
    for (int i=0; i < vPar.size();i++)
    {
      RPCParam pPar = vPar.get (i);
      cutOffStructureRefsPar (pPar);
    }
  }

  /**
   * Removes all Structure references from one Parameter object.
   * <p>
   * A structure parameter of type 'G' gets its fields set to null; otherwise
   * the fields are processed recursively.
   * 
   * @param pPar parameter {@link RPCParam} instance
   */
  void cutOffStructureRefsPar (RPCParam pPar)
  {
    // A parameter of type 'G' that is a structure loses its whole field list; other parameters
    // keep their fields and are processed recursively.
    if ((pPar.getType() == 'G') &&
         pPar.isStructure())
    {
			pPar.fields = null;
    }
    else if (pPar.fields != null && 
             pPar.fields.size() > 0)
    {
			cutOffStructureRefsPar (pPar.fields);
    }
  }

	/**
	 * Completes all libraries for IDL.
	 * 
	 * @deprecated use {@link #completeForIDL()}
	 * @throws ParserException
	 *         complete check has failed
	 */
	@Deprecated
	public void complete() throws ParserException
	{
		complete(COMPLETE_FOR_IDL);
	}

	/**
	 * Complete for idl.
	 * 
	 * @throws ParserException
	 *         complete check has failed
	 */
	public void completeForIDL() throws ParserException {
		this.complete(COMPLETE_FOR_IDL);
	}

	/**
	 * Complete for svm.
	 * 
	 * @throws ParserException
	 *         complete check has failed
	 */
	public void completeForSVM() throws ParserException {
		this.complete(COMPLETE_FOR_SVM);
	}

	/**
	 * @return the true of complete for svm
	 */
	public boolean isCompleteForSVM() {
		return this.completeMode == COMPLETE_FOR_SVM;
	}

	/**
	 * @return the true of complete for idl
	 */
	public boolean isCompleteForIDL() {
		return this.completeMode == COMPLETE_FOR_IDL;
	}

	/**
	 * Stores the completion mode, then validates and completes every library.
	 * 
	 * @throws ParserException
	 *         complete check has failed
	 */
	private void complete(int completeMode) throws ParserException
	{

		// The mode is stored before any library is checked, so isCompleteForSVM and
		// isCompleteForIDL report the requested mode even if validation throws.
		this.completeMode = completeMode;

		// For each library the steps run in a fixed order: Java name checking is switched off,
		// structures and then programs are validated, and only then is the library completed.
		for (int i=0; i < getNumberOfLibraries(); i++)
		{
			// get each library:
			getLibrary(i).switchOffJavaNameChecking();
			getLibrary(i).validateStructures();
			getLibrary(i).validatePrograms();
			getLibrary(i).complete();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Clears the trim setting of all parameters of all programs in all
	 * libraries.
	 */
	public void clearParametersTrim() {
		if (hasLibrary()) {
			for (int i = 0; i < getNumberOfLibraries(); ++i) {
				IDLLibrary lib = getLibrary(i);
				Vector<RPCProgram> progs = lib.getProgs();
				if (progs != null) {
					for (int j = 0; j < progs.size(); ++j) {
						RPCProgram  program = progs.elementAt(j);
						Vector<RPCParam> parameters = program.getParams();
						if (parameters != null) {
							for (int k = 0; k < parameters.size(); ++k) {
								RPCParam parameter = parameters
										.elementAt(k);
								parameter.clearTrim();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks that a program name does not occur more than once across the
	 * libraries when there is more than one library.
	 *
	 * @param fileName
	 *        file name
	 * @throws ParserException
	 *         a program name occurs twice
	 */
	public void checkForXmmXsdConflicts(String fileName) throws ParserException {
		int size = getNumberOfLibraries();
		// With a single library no check is made, so duplicate program names inside one library
		// are accepted here.
		if (size > 1) {
			// Filter over the programs
			HashMap<String, RPCProgram> progNames = new HashMap<String, RPCProgram>();
			for (int i=0;i < size; i ++) {
				IDLLibrary lib = getLibrary(i);
				Vector<RPCProgram> progs = lib.getProgs();
				if (progs != null) {
					int pSize = progs.size();
					for (int j=0; j < pSize; j ++) {
						RPCProgram prog = progs.elementAt(j);
						String name = prog.getIdlName();
						// The first program seen with a name is kept in the map, and the message
						// reports both the later duplicate and that first occurrence with their
						// line numbers.
						if (progNames.containsKey(name)) {
							// duplicate program name
							RPCProgram firstProg = progNames.get(name);
							int lineNumber = prog.getLineNumber();
							int firstLineNumber = firstProg.getLineNumber();
							String[] resourceArgs = { prog.getIdlName(), Integer.toString(lineNumber),firstProg.getIdlName(), Integer.toString(firstLineNumber)};
							throw new ParserException(ParserException.E_PROGRAM_CONFLICT, resourceArgs, null, null, lineNumber);
						}
						progNames.put(name,prog);
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Add a library to the vector before a given library.
	 *
	 * @param newLib
	 *        the library that should be added
	 * @param idlNode
	 *        the library new library should added before
	 */
	public void addLibrary(IDLLibrary newLib, IDLNode idlNode) {
		int iIndex;

		// When there is no library, even a non-null empty vector is replaced by a new vector, so a
		// vector passed to the constructor or to setLibraries is no longer shared after this call.
		if (!hasLibrary()) {
			this.vIDLLibraries = new Vector<>();
		}

		// if the given library exists, then add the new library before the
		// given library
		iIndex = this.vIDLLibraries.indexOf(idlNode);
		// indexOf gives -1 when idlNode is null or not in the list, so the new library is then
		// appended at the end.
		if (iIndex >= 0) {
			this.vIDLLibraries.add(iIndex, newLib);
		} else { // add new library at end
			this.vIDLLibraries.add(newLib); 
		} 
		// set the parent of the library
		newLib.setParent(this);
	}

	/** {@inheritDoc} */
	@Override
	public Vector<RPCParam> getParams() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean removeChild(IDLNode node) { 
		// The parent link is cleared even when the node is not in the list, in which case remove
		// returns false.
		node.setParent(null); 
		return this.vIDLLibraries.remove(node); 
	} 

	///////////////////////////////////////////////////////////////////////////
	// Test Print support
	/**
	 * Dump the print of the structure.
	 */
	public void dump() {
		System.out.println("IDLRoot: numberOfLibraries=" + getNumberOfLibraries());
		for (int i = 0; i < getNumberOfLibraries(); i++) {
			IDLLibrary lib = getLibrary(i);
			System.out.print(((i + 1) + "/" + getNumberOfLibraries()) + ": IDLLibrary: ");
			System.out.println(lib.getIdlName());
			if (lib.getProgs() != null && lib.getProgs().size() > 0) {
				System.out.println("   Program(s):");
				for (int j = 0; j < lib.getProgs().size(); j++) {
					RPCProgram prog = lib.getProgs().get(j);
					System.out.println(prog.getIdlName());
				}
			}
			if (lib.getStructs() != null && lib.getStructs().size() > 0) {
				System.out.println("   Structure(s):");
				for (int j = 0; j < lib.getStructs().size(); j++) {
					RPCStructure struct = lib.getStructs()
							.get(j);
					System.out.println(struct.getIdlName());
				}
			}
		}
	}
}
