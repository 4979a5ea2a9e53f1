package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.IDLUtilities;
import com.zallador.entirex.idl.ParserException;
import com.zallador.entirex.idl.RPCProgram;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for loading SVM mapping file
 * 
 * It processes the SVM mapping file by parsing and extracting IDL data
 */
public class SVMLoader
{
	private IDLRoot idlRoot;
	private List<String> lines;
	private PrintWriter writer;

	/**
	 * This is the platform line separator, used by subclasses when they build output text.
	 */
	protected static final String LS = System.getProperty("line.separator");

	/**
	 * Creates new instance of <code>SVMLoader</code>
	 */
	public SVMLoader()
	{
		lines = new ArrayList<String>();
	}

	/**
	 * Returns IDL Root tree loaded from SVM file
	 * 
	 * @return {@link IDLRoot} Root element of loaded IDL tree
	 */
	public IDLRoot getIdlRoot()
	{
		return idlRoot;
	}

	/**
	 * Loads specified SVM file to the memory and converts it to the
	 * {@link IDLRoot} structure
	 * 
	 * @param svmFileName
	 *            SVM mapping file name
	 * @throws IOException
	 *             if an error occurs reading the stream from file
	 */
	public void load(String svmFileName) throws IOException
	{
		if (svmFileName != null)
		{
			// Lines from an earlier load are discarded before a new file is read.
			lines.clear();
			File file = new File(svmFileName);
			load(file);
		}
	}

	/**
	 * Loads specified SVM file to the memory and converts it to the
	 * {@link IDLRoot} structure
	 * 
	 * @param svmFile
	 *            SVM mapping file object {@link File}
	 * @throws IOException
	 *             if an error occurs reading the stream from file
	 */
	public void load(File svmFile) throws IOException
	{
		// Unlike load(String), this overload neither clears lines nor checks for null, so lines
		// read earlier stay in place and a null file fails in FileReader.
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(svmFile));
			idlRoot = new IDLRoot();
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Only lines that start with 'M' are kept, so getLines and the line-number
				// accessors index mapping records only.
				if (buildIDLTree(line))
					lines.add(line);
			}
			String idlText = idlRoot.getIdlText(0);
			log("=======================================================");
			log(idlText);
		}
		finally
		{
			if (br != null)
				br.close();
		}
	}

	/**
	 * Loads specified SVM file content to the memory and converts it to the
	 * {@link IDLRoot}
	 * 
	 * @param svmStream
	 *            SVM mapping stream {@link InputStream}
	 * @throws IOException
	 *             if an error occurs reading the stream from file
	 */
	public void load(InputStream svmStream) throws IOException
	{
		lines.clear();
		idlRoot = new IDLRoot();
		// A null stream leaves an empty IDLRoot and an empty line list.
		if (svmStream != null)
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new InputStreamReader(svmStream));
				String line = null;
				while ((line = br.readLine()) != null)
				{
					if (buildIDLTree(line))
						lines.add(line);
				}
				String idlText = idlRoot.getIdlText(0);
				log("=======================================================");
				log(idlText);
			}
			finally
			{
				if (br != null)
					br.close();
			}
		}
	}

	/**
	 * Loads specified SVM strings to the memory and converts it to the
	 * {@link IDLRoot}
	 * 
	 * @param svmLines
	 *            The svm data strings to read
	 * @throws IOException
	 *             if an error occurs reading the stream
	 */
	public void loadLines(List<String> svmLines) throws IOException
	{
		// The caller's list is used directly rather than copied, and comment lines are kept in it.
		// Line-number accessors may therefore land on lines that are not mapping records.
		lines = svmLines;
		idlRoot = new IDLRoot();
		if (lines != null)
		{
			String line = null;
			int size = lines.size();
			for (int i = 0; i < size; i++)
			{
				line = lines.get(i);
				buildIDLTree(line);
			}
			String idlText = idlRoot.getIdlText(0);
			log("=======================================================");
			log(idlText);
		}
	}

	/**
	 * Returns the SVM mapping line string that represents SVM mapping record
	 * for the specified library and program
	 * 
	 * @param libraryName
	 *            The name of the library
	 * @param programName
	 *            The name of the program
	 * @return The {@link String} element that represents the mapping line, or
	 *         <code>null</code> when there is no mapping line exists
	 */
	public String getLine(String libraryName, String programName)
	{
		// Every line is parsed again on each call, so a lookup costs time linear in the number of
		// lines. Names are compared with case taken into account.
		if (!lines.isEmpty())
		{
			for (int i = 0; i < lines.size(); i++)
			{
				SVMParser line = new SVMParser(lines.get(i));
				if (line.getLibraryName().equals(libraryName)
						&& line.getProgramName().equals(programName))
					return lines.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the list of all SVM mapping lines read from mapping file
	 * 
	 * @return the list of all SVM mapping lines read from mapping file
	 */
	public List<String> getLines()
	{
		return lines;
	}

	/**
	 * Returns number of mapping entries found in the mapping file
	 * 
	 * @return number of mapping entries found in the mapping file
	 */
	public int getSize()
	{
		return lines.size();
	}

	/**
	 * Completes SVM information present in the {@link IDLRoot} structure
	 * created from IDL or COBOL file. Extracts following information from SVM :
	 * MetaDataPart, FormatAreaBuffer, ValueAreaBuffer, StringAreaBuffer,
	 * RPCProtocolVersion, SVM mapping string
	 * 
	 * @param svmrdr
	 *            SVM mapping file reader
	 * @param iRoot
	 *            IDLRoot structure created from IDL or COBOL file
	 * @throws ParserException
	 *             if no IDL program exists for a mapping line
	 */
	public void addSvmPartsToIdlTree(Reader svmrdr, IDLRoot iRoot)
			throws ParserException
	{
		BufferedReader br = new BufferedReader(svmrdr);

		try
		{
			String line = null;
			int lineno = 0;
			while ((line = br.readLine()) != null)
			{
				lineno++;
				if (line.length() == 0)
					continue;
				SVMParser svmParser = new SVMParser(line);

				String lib = svmParser.getLibraryName();
				String pgm = svmParser.getProgramName();
				RPCProgram rpcProgram = iRoot.getProgram(lib, pgm, true);
				if (rpcProgram == null)
				{
					// An unknown library or program throws error 49 with the 1-based line number,
					// and processing stops at that line.
					throw new SVMException(ParserException.E_SVM_DOES_NOT_MATCH_WITH_IDL, " "
							+ Messages.getString(
									"SVMValidationEntry.error.no.idl.program", //$NON-NLS-1$
									"'" + lib + "'", "'" + pgm + "'"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							lineno);
				}
				else
				{
					rpcProgram.setSvmMetaDataString(svmParser
							.getMetaDataPart());
					rpcProgram.setSvmFormatAreaString(svmParser
							.getFormatAreaBuffer());
					rpcProgram.setSvmValueAreaString(svmParser
							.getValueAreaBuffer());
					rpcProgram.setSvmStringAreaString(svmParser
							.getStringAreaBuffer());
					// A protocol version that is not a number throws NumberFormatException.
					rpcProgram.setSvmProtocolVersion(Integer
							.parseInt(svmParser.getRpcProtocolVersion()));
					rpcProgram.setSvmMapping(line);
				}
			}
		}
		catch (IOException e)
		{
			// read errors end processing silently
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (IOException e)
			{
				// ignored on close
			}
		}
	}

	/**
	 * Parses the given SVM line and builds equivalent IDL structure
	 * 
	 * @return {@code false} if the line is not a mapping record
	 */
	private boolean buildIDLTree(String line) throws IOException
	{
		boolean result = true;
		// A null line still counts as a mapping record.
		if (line == null)
			return result;

		log("-------------------------------------------------------");
		log(line);
		// An empty line is not a mapping record and is skipped in the same way as a comment
		// line.
		if (line.length() == 0 || line.charAt(0) != SVMConstants.MAPPING_RECORD)
		{
			log("Skip commentline");
			result = false;
			return result;
		}

		String targetProgramName = getTargetName(line);
		log("Program Name=" + targetProgramName);

		String faBuffer = getFABuffer(line);
		log("FA=" + faBuffer);

		IDLRoot iRoot = IDLUtilities.getIdlRootFromFormatBuffer(faBuffer);
		// If no tree can be built from the FA buffer, nothing is added, but the remaining fields
		// are still logged.
		if (iRoot != null && iRoot.getNumberOfLibraries() > 0)
		{
			IDLLibrary lib = iRoot.getLibrary(0);
			String libraryName = getLibraryName(line);
			lib.setIdlName(libraryName);

			String programName = getProgramName(line);
			RPCProgram prog = lib.getProgramAtIndex(0);
			prog.setIdlName(programName);

			IDLUtilities.correctFormatBufferPositions(prog.getParams(), null,
					faBuffer.length());

			IDLLibrary library = null;
			int libs = idlRoot.getNumberOfLibraries();
			for (int i = 0; i < libs; i++)
			{
				IDLLibrary l = idlRoot.getLibrary(i);
				// Libraries are matched by name without regard to case, so records for the same
				// library are merged under the library that was added first.
				if (l.getIdlName().equalsIgnoreCase(libraryName))
				{
					library = l;
					break;
				}
			}

			if (library == null)
			{
				library = lib;
				library.setParent(idlRoot);
				idlRoot.getLibraries().add(library);
			}
			else
				library.olAppend(prog);
		}

		log("VA=" + getVABuffer(line));

		/* source type */
		char sourceType = getSourceType(line);
		log("Source Type=" + sourceType);

		/* buffer type */
		char bufferType = getBufferType(line);
		log("Buffer Type=" + bufferType);

		String deployMethod = getDeployMethod(line);
		log("Deploy Method=" + deployMethod);

		String creatingComponent = getCreatingComponent(line);
		log("Creating Component=" + creatingComponent);

		String protocol = getProtocol(line);
		log("Protocol=" + protocol);

		String svmVersion = getSvmVersion(line);
		log("SVMVersion=" + svmVersion);

		String version = getEntireXVersion(line);
		log("Version=" + version);
		return result;
	}

	/**
	 * Extracts library name from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted library name
	 */
	private String getLibraryName(String line)
	{
		// The record type character sits at position 0. The 127-character library name follows it,
		// then the program name.
		final int beginIndex = 1;
		final int length = 127;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts program name from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted program name
	 */
	private String getProgramName(String line)
	{
		final int beginIndex = 1 + 127;
		final int length = 127;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts target name from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted target name
	 */
	private String getTargetName(String line)
	{
		// Positions from 262 up to 399 are fixed-width fields. A line shorter than the field being
		// read throws StringIndexOutOfBoundsException.
		final int beginIndex = 262;
		final int length = 8;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts language identifier from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted language identifier
	 */
	private char getLanguage(String line)
	{
		final int beginIndex = 270;
		return line.charAt(beginIndex);
	}

	/**
	 * Extracts target flavour from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted target flavour
	 */
	private char getTargetFlavour(String line)
	{
		final int beginIndex = 271;
		return line.charAt(beginIndex);
	}

	/**
	 * Extracts source type from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted source type
	 */
	private char getSourceType(String line)
	{
		final int beginIndex = 272;
		return line.charAt(beginIndex);
	}

	/**
	 * Extracts buffer type from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted buffer type
	 */
	public char getBufferType(String line)
	{
		final int beginIndex = 273;
		return line.charAt(beginIndex);
	}

	/**
	 * Extracts deploy method from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted deploy method
	 */
	private String getDeployMethod(String line)
	{
		final int beginIndex = 274;
		final int length = 1;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts creating component from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted creating component
	 */
	private String getCreatingComponent(String line)
	{
		final int beginIndex = 275;
		final int length = 1;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts protocol version from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted protocol version
	 */
	private String getProtocol(String line)
	{
		final int beginIndex = 364;
		final int length = 4;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts svm version from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted svm version
	 */
	private String getSvmVersion(String line)
	{
		final int beginIndex = 364 + 4;
		final int length = 4;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts entirex version from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted entirex version
	 */
	private String getEntireXVersion(String line)
	{
		final int beginIndex = 372;
		final int length = 28;
		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts FA buffer part from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted FA buffer part
	 */
	private String getFABuffer(String line)
	{
		int beginIndex = 316;
		int length = 8;

		// The FA offset sits at position 316 and its length at position 324. Both are 8-digit text
		// numbers, and a value that cannot be parsed reads as 0.
		int offset = getInt(line.substring(beginIndex, beginIndex + length), 0);

		beginIndex += 8;
		length = getInt(line.substring(beginIndex, beginIndex + length), 0);

		// The data start is offset plus 8*5+4+28, plus 4 more, so offset 0 gives 316+8+76 = 400.
		beginIndex += offset + 8 + 8 + 8 + 8 + 8 + 4 + 28;
		beginIndex += 4;
		// One character is dropped from the end of the FA buffer, while the VA and SA buffers keep
		// their full lengths.
		length--;

		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts VA buffer part from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted VA buffer part
	 */ 
	private String getVABuffer(String line)
	{
		int beginIndex = 332;
		int length = 8;

		int offset = getInt(line.substring(beginIndex, beginIndex + length), 0);
		// An offset of 0 means there is no VA area; the same rule applies to SA. FA has no such
		// check.
		if (offset == 0)
			return ""; //$NON-NLS-1$

		beginIndex += 8;
		length = getInt(line.substring(beginIndex, beginIndex + length), 0);

		// The constants added shrink as the field position moves right, so all three areas are
		// measured from the same base. For example, 332+8+offset+48+4 = 392+offset.
		beginIndex += offset + 8 + 8 + 8 + 4 + 28;
		beginIndex += 4;

		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Extracts SA buffer part from specified SVM mapping line
	 * 
	 * @param line
	 *            The SVM mapping line to parse
	 * @return The extracted SA buffer part
	 */
	private String getSABuffer(String line)
	{
		int beginIndex = 348;
		int length = 8;

		int offset = getInt(line.substring(beginIndex, beginIndex + length), 0);
		if (offset == 0)
			return ""; //$NON-NLS-1$

		beginIndex += 8;
		length = getInt(line.substring(beginIndex, beginIndex + length), 0);

		// For SA: 348+8+offset+40 = 396+offset, which gives 400+offset after the next line.
		beginIndex += offset + 8 + 4 + 28;
		beginIndex += 4;

		return line.substring(beginIndex, beginIndex + length).trim();
	}

	/**
	 * Converts specified string to {@code int} number.
	 * 
	 * @param s
	 *            The string value to convert
	 * @param defInt
	 *            Default int value if specified string could not be parsed
	 * @return Parsed string as {@code int} number
	 */
	private int getInt(String s, int defInt)
	{
		int value = defInt;
		try
		{
			if (s != null)
				value = Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			// A null string returns the default as well, because value starts out as defInt.
			return defInt;
		}
		return value;
	}

	/**
	 * Logs specified message to the writer when one is set.
	 */
	public void log(String message)
	{
		if (writer != null)
			writer.println("SVMLoader: " + message);
	}

	/**
	 * Sets the writer
	 */
	public void setWriter(PrintWriter pw)
	{
		writer = pw;
	}

	/**
	 * Returns the EntireX version string for specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve the version from
	 * @return The EntireX version string
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getEntireXVersion(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getEntireXVersion(lines.get(lineNumber));
	}

	/**
	 * Returns the SVM version for specified line number.
	 * 
	 * @param lineNumber
	 *            The line to retrieve the SVM version from
	 * @return String representing SVM version
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getSvmVersion(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getSvmVersion(lines.get(lineNumber));
	}

	/**
	 * Returns the protocol version for specified line number.
	 * 
	 * @param lineNumber
	 *            The line to retrieve protocol version from
	 * @return String representing RPC protocol version
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getProtocol(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getProtocol(lines.get(lineNumber));
	}

	/**
	 * Returns "deploy via" value of the specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve deploy method from
	 * @return "deploy via" value
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getDeployMethod(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getDeployMethod(lines.get(lineNumber));
	}

	/**
	 * Returns "creating component" value of the specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve creating component from
	 * @return "creating component" value
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getCreatingComponent(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getCreatingComponent(lines.get(lineNumber));
	}

	/**
	 * Returns buffer type of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve buffer type from
	 * @return The buffer type 'D' for different or 'S' for same
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public char getBufferType(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getBufferType(lines.get(lineNumber));
	}

	/**
	 * Returns target language identifier for specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve target language identifier from
	 * @return char which represents language identifier
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public char getLanguage(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getLanguage(lines.get(lineNumber));
	}

	/**
	 * Returns target flavour of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve target flavour from
	 * @return char which represents target flavour
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public char getTargetFlavour(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getTargetFlavour(lines.get(lineNumber));
	}

	/**
	 * Returns source type identifier for specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve source type identifier from
	 * @return char which represents source type identifier
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public char getSourceType(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getSourceType(lines.get(lineNumber));
	}

	/**
	 * Returns target name of the specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve target name from
	 * @return The target name of the mapped server RPC
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getTargetName(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getTargetName(lines.get(lineNumber));
	}

	/**
	 * Returns FA buffer of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve FA buffer from
	 * @return FA buffer string
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getFABuffer(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getFABuffer(lines.get(lineNumber));
	}

	/**
	 * Returns SA buffer of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve SA buffer from
	 * @return SA buffer string if available, empty string if not
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getSABuffer(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getSABuffer(lines.get(lineNumber));
	}

	/**
	 * Returns VA buffer of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve VA buffer from
	 * @return VA buffer string if available, empty string if not
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getVABuffer(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getVABuffer(lines.get(lineNumber));
	}

	/**
	 * Returns program name of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve program name from
	 * @return program name if available, empty string if not
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getProgramName(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getProgramName(lines.get(lineNumber));
	}

	/**
	 * Returns library name of specified data row.
	 * 
	 * @param lineNumber
	 *            The line to retrieve library name from
	 * @return library name if available, empty string if not
	 * @throws IllegalArgumentException
	 *             if specified line number is incorrect
	 */
	public String getLibraryName(int lineNumber)
	{
		assertLineNumber(lineNumber);
		return getLibraryName(lines.get(lineNumber));
	}

	/**
	 * Asserts incorrect line number. Throws an {@link IllegalArgumentException}
	 * if specified line number is not correct.
	 * 
	 * @param lineNumber
	 *            Number of the line to check
	 */
	private void assertLineNumber(int lineNumber)
	{
		// A line number is a 0-based index into lines, not a number from the file.
		if (lines.isEmpty() || lineNumber < 0 || lineNumber >= lines.size())
			throw new IllegalArgumentException("Illegal line number specified!");
	}
}
