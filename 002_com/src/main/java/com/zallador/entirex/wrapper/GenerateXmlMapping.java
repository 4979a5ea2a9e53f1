/*
 * Generates the Java source of an XML adapter class from the IDL and XML mapping inputs held by
 * the superclass, then compiles it. generate skips the work when the output file is newer than the
 * inputs; otherwise it writes the header (imports, class declaration, static fields, the in/out
 * mapping string arrays and accessors) and then the body (a static initializer that builds the RPC
 * and XML type trees and the adapter info). Every helper appends text to the shared source writer,
 * so the order of calls is the order of the generated code. For each program, getXMLRootNodes is
 * called before pXMLInRoot or pXMLOutRoot is read.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.xml.me.IDL;
import com.zallador.entirex.xml.me.Part;
import com.zallador.entirex.xml.me.TaminoMapping;
import com.zallador.entirex.xml.me.TaminoMappingPart;
import com.zallador.entirex.xml.me.XMLTreePart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 ** The class GenerateXmlMapping generates the Java Class
 ** that implements the mapping adapter for a XML wrapper.
 **/
public class GenerateXmlMapping extends GenerateXML
{

	/**
	 ** Constructor.
	 **
	 ** @param mw MessageWriter for message output
	 ** @param fidl IDL XML input file
	 ** @param fxml XML AdapterControl input file
	 ** @throws FileNotFoundException
	 ** @throws ParseException
	 **/

	public GenerateXmlMapping (MessageWriter mw, String fidl, String fxml)
		throws FileNotFoundException, ParseException
	{
		super (mw, fidl, fxml);
	}

	/**
	 * Returns the source text of an RPCType direction constant: 'I' gives DIRECT_IN, 'O' gives
	 * DIRECT_OUT, and any other character falls back to DIRECT_INOUT.
	 */
	private String findDir (char direction)
	{
		String sDir = "RPCType.DIRECT_INOUT";
		if (direction == 'I')
		{
			sDir = "RPCType.DIRECT_IN";
		}
		else if (direction == 'O')
		{
			sDir = "RPCType.DIRECT_OUT";
		}
		return sDir;
	}

	/**
	 * Returns the suffix that callers append to "RPCType" to form a generated class name; for
	 * example 'P' yields RPCTypeNumber. 'N' and 'P' share Number and are told apart later by a
	 * TYPE_N or TYPE_P argument. Unlisted codes such as 'A' or 'K' yield String.
	 */
	private String findType (char type)
	{
		String sType = "String";

		if (type == 'F')
		{
			sType = "Float";
		}
		else if (type == 'N' || type == 'P')
		{
			sType = "Number";
		}
		else if (type == 'I')
		{
			sType = "Int";
		}
		else if (type == 'B')
		{
			sType = "Binary";
		}
		else if (type == 'L')
		{
			sType = "Boolean";
		}
		else if (type == 'G') /* structure */
		{
			sType = "Structure";
		}
		return sType;
	}

	/** 
	 ** Generate the adapter's source file.
	 **
	 ** @param mw MessageWriter to use for message output
	 **/

	public void generate (MessageWriter mw)
	{
		// Messages from this run go to the writer passed in here, which may differ from the one
		// given to the constructor.
		out = mw;
		File fJavaClass
			= null;
		long tIDL;
		long tJavaClass;
		String javaFileName;

		// Get latest time stamp
		tIDL = Math.max (prop.getTS(), fIDLfile.lastModified ());
		// The result is the newer of the property timestamp and the IDL file's modification time,
		// so a change to either forces regeneration.
		try
		{
			setClassName (fXMLfile, "XmlAdapter"); //$NON-NLS-1$

			// Check if the output file is newer than the inputs
			javaFileName = fileParent + className + "." + "java"; //$NON-NLS-1$ //$NON-NLS-2$
			fJavaClass = new File (javaFileName);
			// File.lastModified returns 0 when the file does not exist, so tIDL < 0 is false and
			// generation goes ahead. The test is strict: with tIDL 1000 and an output time of 2000
			// the run is skipped, but equal times regenerate.
			tJavaClass = fJavaClass.lastModified ();
			if (tIDL < tJavaClass)
			{
				out.println("Client is up to date"); //$NON-NLS-1$
				return;
			}

			// Order matters: newSource opens the writer that writeHeader and writeBody append to,
			// and closeSource must finish the file before compile reads outFileName.
			newSource (fileParent + className);
			writeHeader (sIDLFileName, sXMLFileName);
			writeBody ();
			closeSource ("Mapping Class"); //$NON-NLS-1$
			compile (outFileName);
		}
		catch (IOException e)
		{
			// IO errors are reported but not rethrown, so the caller cannot tell a failed run from
			// a successful one, and the finally block still prints "Generation completed."
			out.println(
				"IO Exception on file " + outFileName + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			out.println ("Generation completed."); //$NON-NLS-1$
			out.flush ();
			try
			{
				// The finally block runs on every path, including the up-to-date early return and
				// the IOException path. A failure to close is reported and ignored.
				if (source != null)
				{
					source.close ();
				}
			}
			catch (IOException e)
			{
				out.println ("Can not close source file (ignored)."); //$NON-NLS-1$
				out.flush ();
			}
		}
	}

	/**
	 * Emits code into the static initializer that creates an XMLAdapterInfo. Nothing is emitted
	 * unless prop, its broker and its server are all non-null. The compression setting is always
	 * written, while setBrokerID and setServerAddress appear only for non-empty strings, so two
	 * empty strings give an object that carries compression only.
	 */
	private void writeAdapterInfoObject ()
		throws IOException
	{
	// Only if attributes of adapter info are set
		if (prop == null || prop.getBroker () == null
				|| prop.getServer () == null)
		{
			return;
		}

	// Write initialization of new adapter info object
		source
			.write (
				"\n\t\t// Generate new adapter info object for this adapter\n");
		source.write ("\t\tadapterInfo = new XMLAdapterInfo();\n");
		source
			.write ("\t\tadapterInfo.setCompression(" //$NON-NLS-1$
				+ prop.getCompression () + ");\n"); //$NON-NLS-1$

	// Write object attributes if necessary
		if (prop.getBroker ().length () > 0)
		{
			source.write ("\t\tadapterInfo.setBrokerID(\""); //$NON-NLS-1$
			source.write (prop.getBroker ());
			source.write ("\");\n"); //$NON-NLS-1$
		}
		if (prop.getServer ().length () > 0)
		{
			source.write ("\t\tadapterInfo.setServerAddress(\""); //$NON-NLS-1$
			source.write (prop.getServer ());
			source.write ("\");\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Emits the static initializer. It creates the RPC and XML root nodes, then adds one library
	 * node per library and, for each program that has an output XML root, an RPC program node with
	 * its parameter tree and an XML element with its tree. It also closes the static block and the
	 * class itself, so writeHeader must have run first.
	 */
	protected void writeBody ()
	throws IOException
	{
		IDLLibrary lib;
		RPCProgram program;
		String progID;
		String libName;
		String libID;
		int program_counter;

		lib = null;
		program = null;
		progID = null;
		libID = null;

		source.write ("\t// Define the BaseNode IDL and XML trees\n"); //$NON-NLS-1$
		source.write ("\tstatic {\n"); //$NON-NLS-1$
		source.write ("\t\t// Definition of the root elements\n"); //$NON-NLS-1$
		source.write ("\t\trpcRoot = new BaseNodeImpl (\"RPC\");\n"); //$NON-NLS-1$
		source.write ("\t\txmlRoot = new BaseNodeImpl (\"XML\");\n"); //$NON-NLS-1$

		source.write (
					"\t\t// Define variable for the RPC type program node(s)\n"); //$NON-NLS-1$
		source.write ("\t\tRPCTypeProgram pRPCTP = null;\n"); //$NON-NLS-1$

		// program_counter counts every program across all libraries, including programs skipped
		// for lack of an output root. Variable names such as p3Node and x3Node therefore stay
		// unique across libraries, though the numbering may have gaps.
		program_counter = 0;

		for (Enumeration e = libs.elements(); e.hasMoreElements();)
		{
			lib = (IDLLibrary) e.nextElement();
			libName = lib.getLibName ();

			source.write ("\n\t\t// Definition of the IDL lib node\n"); //$NON-NLS-1$
			
			// Characters not allowed in Java identifiers
			libID = libName.replace('-', '_');
			// Only '-' and '#' are replaced: "MY-LIB#1" becomes MY_LIB_1, giving the variable
			// rLibNodeMY_LIB_1. The unmodified name is still used as the string literal passed to
			// RPCTypeLibrary.
			libID = libID.replace('#', '_');
			
			source.write ("\t\tBaseNode rLibNode" + libID //$NON-NLS-1$
				+ " = rpcRoot.addChild(new RPCTypeLibrary(\""); //$NON-NLS-1$
			source.write (libName);
			source.write ("\"));\n"); //$NON-NLS-1$

			// A program without an output root is skipped
			for (program = lib.getFirst ()
				; program != null
				; program = lib.getNext ())
			{
				program_counter++;
				// progID first holds the program name for the generated comment and is later
				// reused for the p…Node and x…Node variable names.
				progID = program.getProgramName ();
				
				// This call runs for every program, so the check below sees the roots of the
				// current program rather than the previous one.
				getXMLRootNodes (lib.getLibName (), program);
				if (pXMLOutRoot != null)
				{
					source.write ("\n\t\t// IDL Definitions for Program: "); //$NON-NLS-1$
					source.write (progID);
					source.write ("\n"); //$NON-NLS-1$
					
					progID = "p" + Integer.toString (program_counter) //$NON-NLS-1$
						+ "Node"; //$NON-NLS-1$
					// Construct the RPCTypeProgram
					source.write ("\t\tpRPCTP = new RPCTypeProgram(\""); //$NON-NLS-1$
					source.write (program.getProgramName ());
					// The RPCTypeProgram constructor arguments are, in order: program name, format
					// string, IN length, INOUT length, OUT length and required protocol.
					source.write ("\",\"" + program.getFormatString () //$NON-NLS-1$
						+ "\"," + program.getInParameterLength () //$NON-NLS-1$
						+ "," + program.getInOutParameterLength () //$NON-NLS-1$
						+ "," + program.getOutParameterLength () //$NON-NLS-1$
						+ "," + program.getRequiredProtocol ()); //$NON-NLS-1$
					source.write (");\n"); //$NON-NLS-1$
					source.write ("\t\tBaseNode " + progID + " = "); //$NON-NLS-1$ //$NON-NLS-2$
					source.write ("rLibNode" + libID + ".addChild(pRPCTP);\n"); //$NON-NLS-1$ //$NON-NLS-2$

					// The parameter nodes become children of the p<n>Node variable just declared,
					// with names derived from it, for example p2Nodei0.
					writeRpcTree (program.params, progID);

					source.write ("\n\t\t// XML Definitions for Program: "); //$NON-NLS-1$
					source.write (program.progName);
					source.write ("\n"); //$NON-NLS-1$

					progID = "x" + Integer.toString (program_counter) //$NON-NLS-1$
						+ "Node"; //$NON-NLS-1$
					source.write ("\t\tXMLTypeElement " + progID + " = "); //$NON-NLS-1$ //$NON-NLS-2$
					source.write ("XMLTypeElement.register(xmlRoot, \""); //$NON-NLS-1$
					// The output root is registered directly under xmlRoot here, so
					// writeXmlAndTaminoTree writes only its attributes and children, not the root
					// element again.
					source.write (pXMLOutRoot.getName () + "\");\n"); //$NON-NLS-1$
					writeXmlAndTaminoTree (pXMLOutRoot, progID);
				}
			}
		}

		// The adapter info is written once, after every library, and still inside the static
		// block.
		writeAdapterInfoObject ();
		source.write ("\t} // static\n"); //$NON-NLS-1$

		// The class's closing brace is emitted here, so nothing can be added to the generated
		// class after writeBody.
		source.write ("} // class\n"); //$NON-NLS-1$
	}

	/**
	 * Wraps the default in double quotes for types 'A', 'N', 'K' and 'P', so packed and unpacked
	 * numbers are passed as string literals while 'I', 'F' and 'L' defaults are written raw. For
	 * example, type 'P' with 12.5 gives "12.5", and type 'I' with 7 gives 7. The default text is
	 * written as it stands.
	 */
	private void writeDefaultValue (String sDefault, char type)
	throws IOException
	{
		switch (type)
		{
			case 'A' :
			case 'N' :
			case 'K' :
			case 'P' :
				source.write ("\"");
				break;
			default :
				break;
		}
		source.write (sDefault);
		switch (type)
		{
			case 'A' :
			case 'N' :
			case 'K' :
			case 'P' :
				source.write ("\"");
				break;
			default :
				break;
		}
	}

	/**
	 * Writes everything in the class that comes before the static initializer, and leaves the
	 * class body open for writeBody. The class is declared public only when prop.getPublic is
	 * true.
	 */
	private void writeHeader (String idlFile, String xmlFile)
	throws IOException
	{
		boolean makePublic;

		makePublic = prop.getPublic ();

		writeCopyright (idlFile, xmlFile);

		source.write ("// Imports for this XML adapter class\n"); //$NON-NLS-1$
		source.write (
			"import java.util.*;\nimport java.math.BigDecimal;\n"); //$NON-NLS-1$
		source.write (
			"import com.zallador.entirex.xml.rt.*;\n\n"); //$NON-NLS-1$

		source.write ("/**\n ** Class " + className + " is the XML adapter for\n"); //$NON-NLS-1$ //$NON-NLS-2$
		source.write (" ** IDL file " + idlFile + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		source.write (" ** and XML file " + xmlFile + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		source.write (" **\n"); //$NON-NLS-1$
		source.write (" ** @author\t\tXML Wrapper, Example Vendor\n"); //$NON-NLS-1$
		source.write (" **/\n"); //$NON-NLS-1$

		if (makePublic)
		{
			source.write ("public "); //$NON-NLS-1$
		}
		source.write ("class "); //$NON-NLS-1$
		source.write (className);
		source.write (" implements XMLAdapter {\n"); //$NON-NLS-1$

		source.write ("\t/**\n\t ** FIELD for the adapter info with broker address etc\n\t **/\n"); //$NON-NLS-1$
		source.write (
			"\tprivate static XMLAdapterInfo adapterInfo = null;\n\n"); //$NON-NLS-1$
		source.write ("\t/**\n\t ** FIELDS for the IDL and XML type node trees\n\t **/\n"); //$NON-NLS-1$
		source.write ("\tprivate static BaseNode rpcRoot, xmlRoot;\n\n"); //$NON-NLS-1$

		source
			.write (
				"\t/**\n\t ** FIELDS for the InMapping and OutMapping"); //$NON-NLS-1$
		source
			.write (
				" string arrays\n\t **/\n"); //$NON-NLS-1$

		// Each call walks every library and program again and calls getXMLRootNodes itself, so the
		// IN array is complete before the OUT array starts.
		writeMappingArray ('I');

		writeMappingArray ('O');

		source.write ("\n"); //$NON-NLS-1$
		source
			.write ("\t/**\n\t ** Method to get the InMapping Entries.\n"); //$NON-NLS-1$
		source
			.write ("\t **\n\t ** @return MapEntries the InMapping Entries.\n"); //$NON-NLS-1$
		source
			.write ("\t **/\n"); //$NON-NLS-1$
		// The generated accessors wrap the static arrays in a new StringMapEntries on each call.
		source
			.write ("\tpublic MapEntries getInMappings() {\n"); //$NON-NLS-1$
		source
			.write (
				"\t\treturn new StringMapEntries(inMappings); \n"); //$NON-NLS-1$
		source.write ("\t} // method\n\n"); //$NON-NLS-1$
		source
			.write ("\t/**\n\t ** Method to get the OutMapping Entries.\n"); //$NON-NLS-1$
		source
			.write ("\t **\n\t ** @return MapEntries the OutMapping Entries.\n"); //$NON-NLS-1$
		source
			.write ("\t **/\n"); //$NON-NLS-1$
		source
			.write ("\tpublic MapEntries getOutMappings() {\n"); //$NON-NLS-1$
		source
			.write (
				"\t\treturn new StringMapEntries(outMappings); \n"); //$NON-NLS-1$
		source.write ("\t} // method\n\n"); //$NON-NLS-1$
		source
			.write ("\t/**\n\t ** Method to get the RPC type tree root node.\n"); //$NON-NLS-1$
		source
			.write ("\t **\n\t ** @return BaseNode The RPC type tree root node.\n"); //$NON-NLS-1$
		source
			.write ("\t **/\n"); //$NON-NLS-1$
		source
			.write ("\tpublic BaseNode getRPCTypeRoot() {\n"); //$NON-NLS-1$
		source.write ("\t\treturn rpcRoot; \n"); //$NON-NLS-1$
		source.write ("\t} // method\n\n"); //$NON-NLS-1$
		source
			.write ("\t/**\n\t ** Method to get the XML type tree root node.\n"); //$NON-NLS-1$
		source
			.write ("\t **\n\t ** @return BaseNode The XML type tree root node.\n"); //$NON-NLS-1$
		source
			.write ("\t **/\n"); //$NON-NLS-1$
		source
			.write ("\tpublic BaseNode getXMLTypeRoot() {\n"); //$NON-NLS-1$
		source.write ("\t\treturn xmlRoot; \n"); //$NON-NLS-1$
		source.write ("\t} // method\n\n"); //$NON-NLS-1$
		source
			.write ("\t/**\n\t ** Method to get the associated adapter info object.\n"); //$NON-NLS-1$
		source
			.write ("\t **\n\t ** @return XMLAdapterInfo The associated adapter info object.\n"); //$NON-NLS-1$
		source
			.write ("\t **/\n"); //$NON-NLS-1$
		source
			.write ("\tpublic XMLAdapterInfo getAdapterInfo() {\n"); //$NON-NLS-1$
		source.write ("\t\treturn adapterInfo; \n"); //$NON-NLS-1$
		source.write ("\t} // method\n\n"); //$NON-NLS-1$

	}

	/**
	 * Emits a static String[][] named inMappings for 'I' and outMappings for any other direction.
	 * The comme flag records whether a row has already been written; it is threaded through the
	 * helpers so a separator goes only between rows. For each program the Tamino rows come before
	 * the element rows, and a program with no root for this direction adds no rows.
	 */
	private void writeMappingArray (char direction)
		throws IOException
	{
		IDLLibrary lib;
		RPCProgram program;
		XMLTreePart pXMLRoot;
		String libID;
		boolean comme;

		comme = false;

		source.write ("\tprivate final static String [][] "); //$NON-NLS-1$
		if (direction == 'I')
		{
			source.write ("in"); //$NON-NLS-1$
		}
		else
		{
			source.write ("out"); //$NON-NLS-1$
		}
		source.write ("Mappings = {\n"); //$NON-NLS-1$

		for (Enumeration e = libs.elements(); e.hasMoreElements();)
		{
			lib = (IDLLibrary) e.nextElement();
			libID = lib.getLibName ();

			for (program = lib.getFirst ()
				; program != null
				; program = lib.getNext ())
			{
				getXMLRootNodes (lib.getLibName (), program);
				pXMLRoot
					= direction == 'I'
						? pXMLInRoot
						: pXMLOutRoot;
				// A program that maps no root for this direction has no rows
				if (pXMLRoot == null)
				{
					continue;
				}
				comme
					= writeTaminoMappingEntry (
						direction, 
						pXMLRoot.getName(), 
						libID, 
						comme);
				comme = writeMappingEntry (pXMLRoot, direction, libID, comme);
			}
		}

		// A final newline is written only after at least one row, so an empty array closes
		// directly with "};".
		if (comme)
		{
			source.write ("\n"); //$NON-NLS-1$
		}
		source.write ("\t};\n"); //$NON-NLS-1$
	}

	/**
	 * Depth-first walk over an XML tree that writes a mapping row for each node mapped to an IDL
	 * parameter, skipping nodes with format "-" and structure parameters (type 'G'). A node
	 * without a parameter mapping still gets a row when it is mapped to the IDL program. Child
	 * parts are always visited, whether or not the node itself produced a row. Returns the updated
	 * comme flag.
	 */
	private boolean writeMappingEntry (
		XMLTreePart pXMLNode,
		char direction,
		String libID,
		boolean comme)
		throws IOException
	{
		Part part;
		RPCParam rparam;

		if (pXMLNode != null)
		{
			rparam = pXMLNode.getIDLMapping ();
			if (rparam != null)
			{
				// Skip unformatted nodes and structures
				if (!pXMLNode.getFormat().equals("-") && (rparam == null || rparam.getType() != 'G'))
				{
					comme = writeMappingEntryLine (
								pXMLNode.getFullPathWithIterators (),
								IDL.getFullPathWithIterators (
									pXMLNode.getIDLProgram (),
									pXMLNode.getIDLMapping ()),
								libID,
								direction,
								comme);
				}
			}
			else if (pXMLNode.isIDLProgramMapping ())
			{
				comme = writeMappingEntryLine (
							pXMLNode.getFullPathWithIterators (),
							IDL.getFullPathWithIterators (
								pXMLNode.getIDLProgram (),
								pXMLNode.getIDLMapping ()),
							libID,
							direction,
							comme);
			}
		}

		for (int no_parts = 0;
				no_parts < pXMLNode.getNumberOfParts();
				no_parts++)
		{
			part = (Part) pXMLNode.getPart (no_parts);
			comme
				= writeMappingEntry ((XMLTreePart) part, direction, libID, comme);
		}
		return comme;
	}

	/**
	 * Writes one array row. Every row except the first is preceded by ",\n", and the method always
	 * returns true. The IDL path is prefixed with the library name and "/". With XML path
	 * Order/Id, IDL path PROG/ID and library LIB, direction 'I' gives {"Order/Id", "LIB/PROG/ID"},
	 * and any other direction gives {"LIB/PROG/ID", "Order/Id"}.
	 */
	private boolean writeMappingEntryLine (
		String ps1,
		String ps2,
		String libID,
		char direction,
		boolean comme)
		throws IOException
	{
		String tmp;

		if (comme)
		{
			source.write (",\n"); //$NON-NLS-1$
		}
		else
		{
			comme = true;
		}

		tmp = ps1;
		ps1 = libID + "/" + ps2; //$NON-NLS-1$

		if (direction != 'I')
		{
			ps2 = tmp;
		}
		else
		{
			ps2 = ps1;
			ps1 = tmp;
		}
		source.write (
			"\t\t{ \"" + ps1 + "\"\t, \t\"" + ps2 + "\" }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return comme;
	}

	private void writeRpcArrayNode (RPCParam pParam, String pNodeName,
									String pNewNodeName)
		throws IOException
	{
		int dim;

	// Direction attribute for RPC Node type
		String sDir
			= findDir (pParam.getDirection ());
		// The element type is declared first, in a variable named after the array with the suffix
		// "et", because RPCTypeArray.create needs it as its last argument.
		String sElemName = pNewNodeName + "et";

		// write array elements
		if (pParam.getType () == 'G') //structure
		{
			source
				.write (
					"\t\tRPCTypeStructure " + sElemName + " = new "); //$NON-NLS-1$ //$NON-NLS-2$
			source.write ("RPCTypeStructure"); //$NON-NLS-1$
			source.write ("();\n"); //$NON-NLS-1$
			writeRpcNodeDefault(pParam, sElemName);
		}
		else
		{
			source
				.write (
					"\t\tRPCType" + findType (pParam.getType ())
						+ " "); //$NON-NLS-1$
			source.write (sElemName + " = new "); //$NON-NLS-1$
			source
				.write (
					"RPCType" + findType (pParam.getType ())); //$NON-NLS-1$
			source.write ("("); //$NON-NLS-1$
			// Constructor arguments follow the type: numbers get the TYPE_N or TYPE_P selector and
			// then len1,len2; Boolean gets no length; every other type gets only len1. For
			// example, 'P' with len1 7 and len2 2 gives new
			// RPCTypeNumber(RPCTypeNumber.TYPE_P,7,2).
			if (pParam.getType () == 'N')
			{
				source.write ("RPCTypeNumber.TYPE_N,"); //$NON-NLS-1$
			}
			else if (pParam.getType () == 'P')
			{
				source.write ("RPCTypeNumber.TYPE_P,"); //$NON-NLS-1$
			}
			if (pParam.getType () != 'L')
			{
				source.write (Integer.toString (pParam.len1));
				if (pParam.getType () == 'N'
					|| pParam.getType () == 'P')
				{
					source
						.write (
							"," + Integer.toString (pParam.len2)); //$NON-NLS-1$
				}
			}
			source.write (");\n"); //$NON-NLS-1$
			writeRpcNodeDefault(pParam, sElemName);
			if (pParam.isVariableSize ())
			{
				writeRpcNodeVSize(pParam, sElemName);
			}
		}

		source.write ("\t\tRPCTypeArray "); //$NON-NLS-1$
		source.write (
			pNewNodeName + " = " //$NON-NLS-1$
				+ "(RPCTypeArray)"); //$NON-NLS-1$
		source.write (pNodeName);
		source.write (
			".addChild (RPCTypeArray.create(\""); //$NON-NLS-1$
		source.write (pParam.idlName);
		source.write ("\""); //$NON-NLS-1$
		// Dimensions are read 1-based. Two dimensions of 10 and 5 produce
		// create("NAME",10,5,<name>et).
		dim = pParam.getNumberOfDimensions ();
		for (int i = 1; i <= dim; i++)
		{
			source.write ("," + pParam.getDim (i)); //$NON-NLS-1$
		}
		source.write ("," + sElemName + "));\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// For arrays the direction is set on the array node with setDirection, not passed to a
		// constructor as writeRpcParamNode does.
		source.write ( // $NON-NLS-1$
				"\t\t" + pNewNodeName + ".setDirection (" //$NON-NLS-1$
				+ sDir + ");\n"); //$NON-NLS-1$

		if (pParam.getType () == 'G')	//structure
		{
			// Structure fields are attached to the element node, not to the array, and are written
			// only after the array line.
			writeRpcTree (pParam.fields, sElemName);
		}
	}

	private void writeRpcNodeDefault(RPCParam pParam,
									String pNodeName)
	throws IOException
	{
		// Binary ('B') and any unlisted type code also get no default.
		char type = pParam.getType ();
		if (type == 'I'
			|| type == 'F'
			|| type == 'A'
			|| type == 'K'
			|| type == 'N'
			|| type == 'P'
			|| type == 'L')
		{
			// Defaults are looked up only in the input XML tree; a missing tree or mapping or an empty
			// default writes nothing. Type 'G' is not listed, so structures never get a default.
			XMLTreePart xmlPart = pXMLInRoot == null ? null : (XMLTreePart) pXMLInRoot.getPartWithIDLMapping(pParam);
			if ((xmlPart != null)
				&& (xmlPart.getDefault ().length () > 0))
			{
				source.write ("\t\t" //$NON-NLS-1$
					+ pNodeName + ".setDefaultValue (");
				writeDefaultValue(xmlPart.getDefault(), type);
				source.write (");\n"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Emits setVSize with len1 + len2 when that sum is positive, for example setVSize (100) for
	 * lengths 100 and 0. Otherwise it writes an empty argument list.
	 */
	private void writeRpcNodeVSize(RPCParam pParam,
								   String pNodeName)
	throws IOException
	{
		source.write ("\t\t" + pNodeName + ".setVSize ("); //$NON-NLS-1$
		int vsize = pParam.len1 + pParam.len2;
		if (vsize > 0)
		{
			source.write (String.valueOf (vsize));
		}
		source.write (");\n"); //$NON-NLS-1$
	}

	/**
	 * Emits a non-array parameter as a child of pNodeName. A structure is created with its name
	 * and direction and its fields follow recursively. A scalar is created with its typed
	 * constructor, its lengths and the direction, and the addChild result is cast back to that
	 * type. For example, 'A' with len1 20 and direction 'I' gives new
	 * RPCTypeString("NAME",20,RPCType.DIRECT_IN).
	 */
	private void writeRpcParamNode (RPCParam pParam, String pNodeName,
									String pNewNodeName)
		throws IOException
	{
		// Direction attribute for RPC Node type
		String sDir = findDir (pParam.getDirection ());

		source.write ("\t\t"); //$NON-NLS-1$

		if (pParam.getType () == 'G') //structure
		{
			source.write ("RPCTypeStructure"); //$NON-NLS-1$
			source.write (" "); //$NON-NLS-1$
			source.write (pNewNodeName + " = "); //$NON-NLS-1$
			source.write ("(RPCTypeStructure)"); //$NON-NLS-1$
			source.write (pNodeName);
			source.write (".addChild (new RPCTypeStructure(\""); //$NON-NLS-1$
			source.write (pParam.idlName + "\","); //$NON-NLS-1$
			source.write (sDir + "));\n"); //$NON-NLS-1$
			writeRpcNodeDefault(pParam, pNewNodeName);
			writeRpcTree (pParam.fields, pNewNodeName);
		}
		else
		{
			source
				.write (
					"RPCType" + findType (pParam.getType ())); //$NON-NLS-1$
			source.write (" "); //$NON-NLS-1$
			source.write (pNewNodeName + " = "); //$NON-NLS-1$
			source
				.write (
					"(RPCType" + findType (pParam.getType ()) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			source.write (pNodeName);

			source.write (".addChild (new "); //$NON-NLS-1$
			source
				.write (
					"RPCType" + findType (pParam.getType ())); //$NON-NLS-1$
			source.write ("(\""); //$NON-NLS-1$
			source.write (pParam.idlName + "\","); //$NON-NLS-1$

			if (pParam.getType () == 'N')
			{
				source.write ("RPCTypeNumber.TYPE_N,"); //$NON-NLS-1$
			}
			else if (pParam.getType () == 'P')
			{
				source.write ("RPCTypeNumber.TYPE_P,"); //$NON-NLS-1$
			}
			if (pParam.getType () != 'L')
			{
				source
					.write (
						Integer.toString (pParam.len1) + ","); //$NON-NLS-1$
				if (pParam.getType () == 'N'
					|| pParam.getType () == 'P')
				{
					source
						.write (
							Integer.toString (pParam.len2) + ","); //$NON-NLS-1$
				}
			}
			source.write (sDir + "));\n"); //$NON-NLS-1$
			writeRpcNodeDefault(pParam, pNewNodeName);
			if (pParam.isVariableSize ())
			{
				writeRpcNodeVSize(pParam, pNewNodeName);
			}
		}
	}

	/**
	 * Names each child by appending "i" and its index to the parent's name: the second parameter
	 * of p3Node is p3Nodei1, and that parameter's first field is p3Nodei1i0. A positive first
	 * dimension marks the parameter as an array.
	 */
	private void writeRpcTree (Vector pParamList, String pNodeName)
		throws IOException
	{
		RPCParam pParam;
		for (int i = 0; i < pParamList.size (); i++)
		{
			pParam = (RPCParam) pParamList.elementAt (i);
			String sNewNodeName = pNodeName + "i" + Integer.toString (i); //$NON-NLS-1$

			// Check if it is an array or not
			if (pParam.getDim(1) > 0)	// array
			{
				writeRpcArrayNode (pParam, pNodeName, sNewNodeName);
			}
			else
			{
				writeRpcParamNode (pParam, pNodeName, sNewNodeName);
			}
		}
	}

	private boolean writeTaminoMappingEntry (
		char direction,
		String xmlRootname,
		String libID,
		boolean comme)
		throws IOException
	{
		if (pTM.isValid() == false)
		{
			return comme;
		}
		Vector mappings = pTM.getTaminoMappingParts (direction);
		for (int i = 0; i < mappings.size(); i++)
		{
			TaminoMappingPart part = (TaminoMappingPart)mappings.elementAt(i);
			if (part.getIDLMapping() != null)
			{
				comme = writeMappingEntryLine (
							pXMLStructure.getTaminoRootName() + "@ino:" + part.getName(),
							IDL.getFullPathWithIterators (part.getIDLProgram (), part.getIDLMapping ()),
							libID,
							direction,
							comme);
			}
		}
		return comme;
	}

	private void writeXmlAndTaminoTree (XMLTreePart pParamList, String pNodeName)
		throws IOException
	{
		// The ino: attributes are registered on the root element before its own attributes and
		// child elements.
		writeXmlTaminoTree(pTM, pNodeName);
		writeXmlTree (pParamList, pNodeName, false);
	}

	/**
	 * Emits addAttribute on the parent element, prefixing the name with the namespace prefix when
	 * one exists, for example ns:code. A null default is written as the literal null.
	 */
	private void writeXmlAttributeNode (XMLTreePart pParam, String pNodeName)
		throws IOException
	{
		String attributeName = pParam.getName();
		String namespacePrefix = pParam.getNamespacePrefix();
		if (namespacePrefix.length() > 0)
		{
			attributeName = namespacePrefix + ":" + attributeName;
		}
		source.write ("\t\t" + pNodeName + ".addAttribute (\"" + filter(attributeName) + "\", ");
		if (pParam.getDefault() != null)
		{
			source.write ("\"" + filter(pParam.getDefault()) + "\"");
		}
		else
		{
			source.write ("null");
		}
		source.write (");\n");
	}

	private void writeXmlElementNode (XMLTreePart pParam, String pNodeName, String pOldNodeName)
		throws IOException
	{
		source.write ("\t\t"); //$NON-NLS-1$

		// A local variable is declared only when the element has parts or a default value;
		// otherwise the register call is written as a bare statement.
		if (pParam.getParts().size() > 0
		|| pParam.getDefault().length() > 0)
		{
			source.write ("XMLTypeElement " + pNodeName + " = ");
		}

		String elementName = pParam.getName();
		String namespacePrefix = pParam.getNamespacePrefix();
		if (namespacePrefix.length() > 0)
		{
			elementName = namespacePrefix + ":" + elementName;
		}

		source.write ("XMLTypeElement.register("); // $NON-NLS-1$
		source.write (pOldNodeName);
		source.write (", \"");
		source.write (filter(elementName));
		source.write ("\"," + pParam.getMinOccurrences() + ", ");
		// A maximum occurrence below 1, for example 0, is written as RPCType.VSIZE instead of a
		// number.
		if (pParam.getMaxOccurrences() < 1)
		{
			source.write ("RPCType.VSIZE");
		}
		else
		{
			source.write (String.valueOf(pParam.getMaxOccurrences()));
		}
		source.write (");\n");

		if (pParam.getDefault().length() > 0)
		{
			source.write ("\t\t" + pNodeName + ".setDefaultValue (\"" + pParam.getDefault() + "\");\n");
		}

		if (pParam.getNamespaceURI().length() > 0)
		{
			source.write ("\t\t" + pNodeName + ".setNamespaceURI (\"" + pParam.getNamespaceURI() + "\");\n");
		}

	// Write xml tree if present
		if (pParam.getParts().size() > 0)
		{
			// Child elements are named after this element, so recursion yields names such as
			// x3Nodee1e0.
			writeXmlTree (pParam, pNodeName, false);
		}
	}

	/**
	 * Adds an ino:-prefixed attribute for each output-direction Tamino part that has an IDL
	 * mapping, with its default or null. Nothing is written when the mapping is invalid.
	 */
	private void writeXmlTaminoTree (TaminoMapping taminoMapping, String pNodeName)
		throws IOException
	{
		if (taminoMapping.isValid() == false)
		{
			return;
		}
		Vector taminoMappingParts = taminoMapping.getTaminoMappingParts('O');
		for (int i = 0; i < taminoMappingParts.size(); i++)
		{
			TaminoMappingPart part = (TaminoMappingPart)taminoMappingParts.elementAt(i);
			if (part.getIDLMapping() != null)
			{
				source.write ("\t\t" + pNodeName + ".addAttribute (\"");
				source.write ("ino:" + part.getName() + "\", ");
				if (part.getDefault() != null)
				{
					source.write ("\"" + filter(part.getDefault()) + "\"");
				}
				else
				{
					source.write ("null");
				}
				source.write (");\n");
			}
		}
	}

	/**
	 * Writes every part of pParamList under pNodeName. Attributes are added to the parent, and
	 * each element gets the variable name parent + "e" + index. The index counts attributes too,
	 * so with parts [attribute, element] under x3Node the element becomes x3Nodee1. With isRoot
	 * true, the list node itself is first registered as <name>Root.
	 */
	private void writeXmlTree (XMLTreePart pParamList, String pNodeName, boolean isRoot)
		throws IOException
	{
	// Create root node
		String oldNodeName = pNodeName;
		if (isRoot)
		{
			pNodeName = pNodeName + "Root";
			writeXmlElementNode (pParamList, pNodeName, oldNodeName);
		}

		for (int i = 0; i < pParamList.getNumberOfParts(); i++)
		{
			XMLTreePart param = (XMLTreePart) pParamList.getPart(i);
			if (param.isAttribute() == true)
			{
				writeXmlAttributeNode(param, pNodeName);
			}
			else
			{
				String newNodeName = pNodeName + "e" + i; //$NON-NLS-1$
				writeXmlElementNode(param, newNodeName, pNodeName);
			}
		}
	}
}
