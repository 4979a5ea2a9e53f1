/*
 * Holds the lookup state of one XML runtime. This includes program and fault contexts keyed by
 * name, tables from library and program to an XML adapter, tables from that adapter to service and
 * server descriptors, per-session descriptors and context info, and loaded mapping files. Both
 * constructors fill the fault table from the SOAP and XML fault documents, and the server flag
 * picks the mapping direction. Callers queue XMM file names with addToXmmFileList and then call
 * read, which hands each file to an XMMReader bound to this repository. addToProgramTree and
 * removeFromProgramTree keep the counters of a type tree in step.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.ServletFileLoader;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletContext;
import javax.xml.stream.XMLStreamException;

public final class XMLRuntimeRepository
{
	// Enum to distinguish between call method logon and logoff or only logon implicit
	static final int EXX_MEP_LOGON_LOGOFF = 0;
	static final int EXX_MEP_LOGON = 1;

	// Default
	static final int EXX_MEP_DEFAULT = EXX_MEP_LOGON_LOGOFF;
	/**
	 * Holds EXX_MEP_LOGON_LOGOFF or EXX_MEP_LOGON only, because setExxMep maps any other value to
	 * the default.
	 */
	private int exxMep = EXX_MEP_LOGON_LOGOFF;
	private boolean isServer = false;

	private boolean isWebService = false;

	// Encoding
	private boolean useIncomingEncoding = true;
	private String defaultEncoding = "UTF-8";
	ClientConfiguration configuration;

	/**
	 * Keys come from XMLRuntimeMethods.unifiedName(library, program); the sId overloads of
	 * getProgramContext expect a key already in that form.
	 */
	private HashMap<String, ProgramContext> hmProgramContext;
	/**
	 * Keys are full fault names stored as given, for example the names added by registerDefaults.
	 */
	private HashMap<String, FaultContext> hmFaultContext;
	
	private String xmlSpaceValue; // Value of the xml:space attribute
	
	boolean isServer()
	{
		return this.isServer;
	}
	
	void setServer(boolean serverFlag)
	{
		this.isServer = serverFlag;
	}
	
	boolean isWebService()
	{
		return this.isWebService;
	}
	
	/**
	 * Turning web-service mode on also clears the server flag; turning it off leaves the server
	 * flag as it was.
	 */
	void setWebService(boolean webServiceFlag)
	{
		this.isWebService = webServiceFlag;
		if (webServiceFlag) this.isServer = false;
	}
		
	/**
	 * 
	 * @param library
	 * @param program
	 * @return null if not found
	 */
	ProgramContext getProgramContext(String library, String program)
	{
		return getProgramContext(library, program, true);
	}
	
	/**
	 * Looks the context up by its unified name. With increment set, a found context is returned
	 * only if its incAccess call returns true, and otherwise null, the same result as when nothing
	 * is stored. With increment false the stored context is returned without calling incAccess.
	 */
	ProgramContext getProgramContext(String library, String program, boolean increment)
	{
		ProgramContext programContext=null;
		String sId=XMLRuntimeMethods.unifiedName(library, program);
		programContext=hmProgramContext.get(sId);
		if (increment && programContext!=null)
		{
			if (!programContext.incAccess())
			{
				programContext=null;
			}
		}
		return programContext;
	}

	ProgramContext getProgramContext(String sId)
	{
		return getProgramContext(sId, true);
	}

	/**
	 * Same as the library/program form, but takes the key already unified as stored in
	 * hmProgramContext.
	 */
	ProgramContext getProgramContext(String sId, boolean increment)
	{
		ProgramContext programContext=hmProgramContext.get(sId);
		if (increment && programContext!=null)
		{
			if (!programContext.incAccess())
			{
				programContext=null;
			}
		}
		return programContext;
	}
	

	/**
	 * Replaces any fault context stored under the same id, including a default put there by
	 * registerDefaults.
	 */
	void addFaultContext(String id, FaultContext faultContext)
	{
		hmFaultContext.put(id, faultContext);
	}

	FaultContext getFaultContext(String sId)
	{
		return getFaultContext(sId, true);
	}
	
	/**
	 * Null when no context is stored or when, with increment set, incAccess on it returns false.
	 */
	FaultContext getFaultContext(String sId, boolean increment)
	{
		FaultContext faultContext=hmFaultContext.get(sId);
		if (increment && faultContext!=null)
		{
			if (!faultContext.incAccess())
			{
				faultContext=null;
			}
		}
		return faultContext;
	}
	

	/**
	 * Get a new program context. If the context already exists, throw an exception.
	 * 
	 * @param library
	 * @param program
	 * @param serverFlag
	 * @return the new program context
	 * @throws XMLException
	 */
	ProgramContext getNewProgramContext(String library, String program, boolean serverFlag) throws XMLException
	{
		ProgramContext programContext = null;
		// The key is built the same way as in getProgramContext, so a context created here is the
		// one those lookups return.
		String sId=XMLRuntimeMethods.unifiedName(library, program);
		programContext=hmProgramContext.get(sId);
		if (programContext != null)
		{
			String[] args = { library, program };
			// Rejects a second context for the same library and program, passing both names as the
			// message arguments.
			throw new XMLException(70, args);
		}
		programContext = new ProgramContext(library, program, serverFlag);
		hmProgramContext.put(sId, programContext);
		return programContext;
	}
	
	void removeProgramContext(String id)
	{
		hmProgramContext.remove(id);
	}
	
	/**
	 * Keys the context by its own library and program names and overwrites any context already
	 * stored under that key, unlike getNewProgramContext, which throws.
	 */
	void addProgramContext(ProgramContext pc)
	{
		String id=XMLRuntimeMethods.unifiedName(pc.getLibraryName(), pc.getProgramName());
		hmProgramContext.put(id, pc);
	}
	
	/**
	 * toArray returns a new array of the current values in HashMap order, so later adds and
	 * removes don't change it.
	 */
	Object[] getAllProgramContexts()
	{
		Collection<ProgramContext> collection=hmProgramContext.values();
		return collection.toArray();
	}
	

	/**
	 * Root of the type tree handed out by getXmlTreeProgFromXml.
	 */
	private XMLTypeElementExtension xmlTypeTreeFromXml_Prog=new XMLTypeElementExtension("rp-from");
	
	XMLTypeElementExtension getXmlTreeProgFromXml()
	{
		return xmlTypeTreeFromXml_Prog;
	}
	
	/**
	 * iterate along
	 * @param root of the XML tree
	 * @param t list of the child (!) elements!!
	 */
	void addToProgramTree(XMLTypeElementExtension root, ArrayList<XMLTypeElement> t) 
	{
		// Each entry of t is added as its full ancestor path below root. The path is collected
		// bottom-up on a stack and then replayed top-down with addChild, and root's counter goes
		// up once per entry.
		Stack<XMLTypeElement> stack=new Stack<XMLTypeElement>();
		int nodeCount=t.size();
		for (int i=0;i<nodeCount;i++)
		{
			XMLTypeElement node=t.get(i);
			stack.clear();
			// Example: for an entry c whose parent p has a parent that is not an XMLTypeElement,
			// the stack ends as c, p, placeholder. The placeholder is popped, then p goes under
			// root and c goes under p.
			while (node!=null)
			{
				stack.push(node);
				try 
				{
					// The climb stops at a null parent, or at a parent that is not an
					// XMLTypeElement, in which case a placeholder named "root" stands for the top.
					node=(XMLTypeElement) node.getParent();
				}
				catch (ClassCastException e)
				{
					XMLTypeElement temp = new XMLTypeElement("root");
					stack.push(temp);
					node=null;
				}						
			}
			/*
			 * remove the last, since assigned to XMLTypeTreeFromXml_Prog
			 */
			stack.pop();
			/*
			 * traverse along the root
			 */
			XMLTypeElementExtension lastOne = root;
			XMLTypeElementExtension currentOne = null;
			// Counted once per entry; removeFromProgramTree decrements once per entry so the count
			// stays balanced.
			lastOne.incrementCounter();
			while(!stack.isEmpty())
			{
				XMLTypeElement xte=stack.pop();
				// A null result means the element conflicts with what is already at this place in
				// the tree.
				currentOne=lastOne.addChild(xte);
				if (currentOne==null)
				{
					// Walks from the node reached so far back up to the top, decrementing each
					// counter and dropping the program info of the matching element, so the
					// partial path of this entry is taken back.
					currentOne=lastOne;
					xte=(XMLTypeElement) xte.getParent();
					/*
					 * Would have gone too deep. Step back along "my" path.
					 */
					while(currentOne != null)
					{
						currentOne.decrementCounter();
						// remove pi from XMLTypeElementExtension, if existing
						XMLProgramInfo pi=xte.getXmlProgramInfo();
						if (pi!=null)
						{
							currentOne.removeProgramInfo(pi);
						}
						currentOne=currentOne.getParent();
						xte=(XMLTypeElement) xte.getParent();
					}
					// Undoes the paths of entries 0..i-1 that were fully added. The partly added
					// path of entry i was already stepped back above, so the count i leaves it
					// out.
					removeFromProgramTree(root,t,i);
					throw new IllegalArgumentException("XMLRuntime: Conflict within XMM");
				}
				lastOne=currentOne;
			}
		}
	}

	/**
	 * Undoes addToProgramTree for every entry of t.
	 */
	protected void removeFromProgramTree(XMLTypeElementExtension root, ArrayList<XMLTypeElement> t)
	{
		removeFromProgramTree(root, t, t.size());
	}

	/**
	 * count is capped at t.size(), so only the first count entries are undone, and a count of 0
	 * changes nothing. Example: with 3 entries and count 5, all 3 are undone.
	 */
	protected void removeFromProgramTree(XMLTypeElementExtension root, ArrayList<XMLTypeElement> t, int count)
	{
		Stack<XMLTypeElement> stack=new Stack<XMLTypeElement>();
		int iNodes=count;
		if (count>t.size()) iNodes=t.size();
		for (int i=0;i<iNodes;i++)
		{
			XMLTypeElement node=t.get(i);
			stack.clear();
			while (node!=null)
			{
				stack.push(node);
				// No ClassCastException is caught here, so every parent up the chain must be an
				// XMLTypeElement or null.
				node=(XMLTypeElement) node.getParent();
			}
			/*
			 * remove the last, since assigned to XMLTypeTreeFromXml_Prog
			 */
			stack.pop();
			/*
			 * traverse along the root, decrement root counter
			 */
			XMLTypeElementExtension current = root;
			current.decrementCounter();
			while(!stack.isEmpty())
			{
				XMLTypeElement xte=stack.pop();
				// The child is looked up by internal name and is not checked for null, so the path
				// must already be in the tree.
				XMLTypeElementExtension child = current.getChild(xte.getInternalName());
				// remove pi from XMLTypeElementExtension
				XMLProgramInfo pi=xte.getXmlProgramInfo();
				if (pi!=null)
				{
					child.removeProgramInfo(pi);
				}
				child.remove();
				current=child;
			}
		}
	}

	/**
	 * A single service descriptor for the whole repository, replaced by setExxServiceDescriptor.
	 */
	private EXXServiceDescriptor oExxServiceDescriptor;
	/**
	 * Keys are library and program joined with a dot and passed through replaceSpecialChars. Only
	 * the accessor methods apply that step, so reads and writes must go through them. Hashtable
	 * rejects null keys and values with NullPointerException, unlike the HashMap tables.
	 */
	private Hashtable<String, String> htLibraryNameToXmlAdapter;
	private Hashtable<String, EXXServiceDescriptor> htXmmToExxServiceDescriptor;
	private Hashtable<String, ServerDescriptor> htXmmToServerDescriptor;
	private Hashtable<String, EXXServiceDescriptor> htSessionIDToExxServiceDescriptor;
	private Hashtable<String, ContextInfo> htSessionIDToContextInfo;

	private ArrayList<String> xmmFilenames;
	/**
	 * Keyed by library name in getTargetDescription and by server name in the server-name
	 * accessors; both use this one map.
	 */
	private Map<String, ServerDescriptor> hmLibraryList;

	/**
	 * Creates a new instance of XMLRuntimeRepository
	 */
	public XMLRuntimeRepository()
	{
		oExxServiceDescriptor = new EXXServiceDescriptor();
		htLibraryNameToXmlAdapter = new Hashtable<String, String>();
		htXmmToExxServiceDescriptor = new Hashtable<String, EXXServiceDescriptor>();
		htXmmToServerDescriptor = new Hashtable<String,ServerDescriptor>();
		htSessionIDToExxServiceDescriptor = new Hashtable<String, EXXServiceDescriptor>();
		htSessionIDToContextInfo = new Hashtable<String, ContextInfo>();
		
		hmProgramContext = new HashMap<String, ProgramContext>();
		hmFaultContext = new HashMap<String, FaultContext>();
		
		xmmFilenames = new ArrayList<String>();
		hmLibraryList = new HashMap<String, ServerDescriptor>();
		// Register default fault contexts
		try
		{
			// A failure while registering the defaults is only traced. The repository is still
			// built, possibly with only the fault contexts stored before the failure.
			registerDefaults();
		}
		catch (XMLException e)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 9, 8, e.toString());
			}
		}
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.checkpoint(Trace.CP4, 5, 9, 8);
			Trace.showMemoryUsage(Trace.RM, 5);
		}
	}
	
	/**
	 * Sets the server flag before registerDefaults runs, because registerDefaults reads it to pick
	 * the mapping direction of each default fault. Otherwise the same as the no-argument
	 * constructor.
	 */
	public XMLRuntimeRepository(boolean isserver)
	{
		//same as XMLRuntimeRepository, but with isserver property set
		setServer(isserver);
		oExxServiceDescriptor = new EXXServiceDescriptor();
		htLibraryNameToXmlAdapter = new Hashtable<String, String>();
		htXmmToExxServiceDescriptor = new Hashtable<String, EXXServiceDescriptor>();
		htXmmToServerDescriptor = new Hashtable<String,ServerDescriptor>();
		htSessionIDToExxServiceDescriptor = new Hashtable<String, EXXServiceDescriptor>();
		htSessionIDToContextInfo = new Hashtable<String, ContextInfo>();
		
		hmProgramContext = new HashMap<String, ProgramContext>();
		hmFaultContext = new HashMap<String, FaultContext>();
		
		xmmFilenames = new ArrayList<String>();
		hmLibraryList = new HashMap<String, ServerDescriptor>();
		// Register default fault contexts
		try
		{
			registerDefaults();
		}
		catch (XMLException e)
		{
			if (XMLRuntimeTrace.bTraceOn)
			{
				Trace.checkpoint(Trace.CP1, 5, 9, 8, e.toString());
			}
		}
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.checkpoint(Trace.CP4, 5, 9, 8);
			Trace.showMemoryUsage(Trace.RM, 5);
		}
	}

	/**
	 * This method adds one entry to the internal filename list.
	 * 
	 * @param xmmName
	 */
	void addToXmmFileList(String xmmName)
	{
		// Duplicates are kept, and read loads every entry in list order.
		xmmFilenames.add(xmmName);
	}

	/**
	 * Get the internal list of XMM file names.
	 * 
	 * @return the list of XMM file names
	 */
	ArrayList<String> getXmmFileList()
	{
		// Returns the live list, so a caller's changes affect later read calls.
		return xmmFilenames;
	}
	
	/**
	 * Remove entry filename from the internal arraylist.
	 * @param xmmName
	 */
	void removeFromXmmFileList(String xmmName)
	{
		// Removes only the first equal entry. A name not in the list leaves the list unchanged,
		// and a null name throws NullPointerException from equals.
		int index=0;
		int numberOfArrayElements=xmmFilenames.size();
		boolean found=false;
		for(index=0;index<numberOfArrayElements;index++)
		{
			if(xmmName.equals(xmmFilenames.get(index)))
			{
				found=true;
				break;
			}
		}
		if(found)
		{
			xmmFilenames.remove(index);
		}
	}


	/**
	 * Read XMM files from classpath context
	 * @throws XMLException
	 */
	void read() throws XMLException
	{
		read(null, null, false);
	}
	
	/**
	 * Read XMM file from file system
	 * @throws XMLException
	 */
	void read(String pathName) throws XMLException
	{
		read(pathName, null, false);
	}

	void read(ServletContext servletContext) throws XMLException
	{
		read(null, servletContext, false);
	}
	
	void read(boolean bServerReading) throws XMLException
	{
		read(null, null, bServerReading);
	}
	
	/**
	 * Loop over the list of file names to load.
	 * @param pathName
	 * @param servletContext
	 * @param bServerReading
	 * @throws XMLException
	 */
	void read(String pathName, ServletContext servletContext, boolean bServerReading) throws XMLException
	{
		// Files load in list order, and each is parsed into this repository by an XMMReader. The
		// first failing file stops the loop with an XMLException, and files parsed before it stay
		// loaded. Example: with names a, b and c where b can't be read, a is loaded and c is never
		// tried.
		XMMReader xmmReader = null;
		InputStream inputStream = null;
		String xmmName;
		int max = xmmFilenames.size();
		int index;
		for (index = 0; index < max; index++)
		{
			xmmName = xmmFilenames.get(index);
			Dump.log("Loading XMM File: " + xmmName + ".");
			try
			{
				ServletFileLoader entirexFileLoader = new ServletFileLoader(xmmName, pathName, servletContext);
				inputStream = entirexFileLoader.getFileAsInputStream();
				xmmReader = new XMMReader(xmmName, this, bServerReading);
				xmmReader.parse(inputStream, xmmName);
			}
			catch (IOException | XMLStreamException e)
			{
				if (XMLRuntimeTrace.bTraceOn)
				{
					Trace.checkpoint(Trace.CP1, 5, 9, 93, "Loading XMM File: " + xmmName + " - Failed. Reason:" + e.toString());
				}
				Dump.log("Loading XMM File: " + xmmName + " - Failed. Reason:" + e.toString());
				throw new XMLException(e);
			}
			finally
			{
				// The stream is closed after each file whether parsing worked or not, and a close
				// error is ignored. The variable is reset so the next file doesn't see the stale
				// stream.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
					}
					inputStream = null;
				}
			}
			Dump.log("Loading XMM File: " + xmmName + " - OK.");
		}
		// The names are traced only after every file has loaded, because a failure leaves the
		// method earlier.
		if (XMLRuntimeTrace.bTraceOn)
		{
			for (index = 0; index < max; index++)
			{
				Trace.checkpoint(Trace.CP1, 5, 9, 93, "Loaded XMM: " + xmmFilenames.get(index));
			}
		}
	}
	
	ServerDescriptor getTargetDescription(String libraryname)
	{
		return hmLibraryList.get(libraryname);
	}
	void setExxServiceDescriptor(EXXServiceDescriptor exxServiceDescriptor)
	{
		oExxServiceDescriptor = exxServiceDescriptor;
	}

	EXXServiceDescriptor getExxServiceDescriptor()
	{
		return oExxServiceDescriptor;
	}

	/**
	 * Builds the same normalized key as setLibraryNameToXmlAdapter, and returns null when no
	 * adapter is set for it.
	 */
	String getLibraryNameToXmlAdapter(String sLibraryName, String sProgramName)
	{
		String sNormalized=XMLRuntimeConstants.replaceSpecialChars(sLibraryName + "." + sProgramName);
		return htLibraryNameToXmlAdapter.get(sNormalized);
	}

	EXXServiceDescriptor getXmlAdapterToExxServiceDescriptor(String sXmlAdapter)
	{
		return htXmmToExxServiceDescriptor.get(sXmlAdapter);
	}
	
	ServerDescriptor getXmlAdapterToServerDescriptor(String sXmlAdapter)
	{
		return htXmmToServerDescriptor.get(sXmlAdapter);
	}

	EXXServiceDescriptor getSessionIdToExxServiceDescriptor(String sSessionId)
	{
		return htSessionIDToExxServiceDescriptor.get(sSessionId);
	}

	ContextInfo getSessionIdToContextInfo(String sSessionId)
	{
		return htSessionIDToContextInfo.get(sSessionId);
	}

	ServerDescriptor getServerNameToServerDescriptor(String servername)
	{
		return hmLibraryList.get(servername);
	}

	void setLibraryNameToXmlAdapter(String sLibraryName, String sProgramName, String sXmlAdapter)
	{
		String sNormalized=XMLRuntimeConstants.replaceSpecialChars(sLibraryName + "." + sProgramName);
		htLibraryNameToXmlAdapter.put(sNormalized, sXmlAdapter);
	}

	void removeLibraryNameToXmlAdapter(String sLibraryName, String sProgramName)
	{
		String sNormalized=XMLRuntimeConstants.replaceSpecialChars(sLibraryName + "." + sProgramName);
		htLibraryNameToXmlAdapter.remove(sNormalized);
	}

	void setXmlAdapterToExxServiceDescriptor(String sXmlAdapter, EXXServiceDescriptor exxServiceDescriptor)
	{
		htXmmToExxServiceDescriptor.put(sXmlAdapter, exxServiceDescriptor);
	}

	void removeXmlAdapterToExxServiceDescriptor(String sXmlAdapter)
	{
		htXmmToExxServiceDescriptor.remove(sXmlAdapter);
	}
	
	void setXmlAdapterToServerDescriptor(String sXmlAdapter, ServerDescriptor oServerDescriptor)
	{
		htXmmToServerDescriptor.put(sXmlAdapter, oServerDescriptor);
	}
	void setServerNameToServerDescriptor(String servername, ServerDescriptor serverDescriptor)
	{
		hmLibraryList.put(servername, serverDescriptor);
	}
	
	void setSessionIdToExxServiceDescriptor(String sSessionId, EXXServiceDescriptor exxServiceDescriptor)
	{
		htSessionIDToExxServiceDescriptor.put(sSessionId, exxServiceDescriptor);
	}
	
	void setSessionIdToContextInfo(String sessionId, ContextInfo contextInfo)
	{
		htSessionIDToContextInfo.put(sessionId, contextInfo);
	}

	/**
	 * Clears both session tables, so later lookups for this id return null from each.
	 */
	void deleteSessionId(String sessionId)
	{
		htSessionIDToContextInfo.remove(sessionId);
		htSessionIDToExxServiceDescriptor.remove(sessionId);
	}
	
	/**
	 * Builds one fault context per fault name, first from the SOAP document and then from the XML
	 * document. Names are stored as given, so a later context with the same name replaces an
	 * earlier one.
	 */
	void registerDefaults() throws XMLException
	{
		RPCType rpcRoot = new RPCType(0);
		// SOAP
		int numberOfFaults = FaultDocumentSOAP.getNumberOfFaults();
		String[] namesOfFaults = FaultDocumentSOAP.getNamesOfFaults();
		XMLTypeElement[] xmlRoots = FaultDocumentSOAP.getXmlRoots();
		int i;
		int ipos;
		RPCType rpcLib;
		MapNode mapRoot;
		String[][] mapping;
		int lenMapping;
		FaultContext fc;
		int j;
		for (i = 0; i < numberOfFaults; i++)
		{
			// fill rpctree and set xmlContext for client
			ipos = namesOfFaults[i].indexOf('{');
			// The name is split at its first '{', so "a{b" gives library "a" and program "b". A
			// name without '{' makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			rpcLib=(RPCType) rpcRoot.addChild(new RPCTypeLibrary(namesOfFaults[i].substring(0, ipos)));
			rpcLib.addChild(new RPCTypeProgram(namesOfFaults[i].substring(ipos + 1)));
			mapRoot = new MapNode(0, namesOfFaults[i]);
			mapping = FaultDocumentSOAP.getMapping(i);
			lenMapping = mapping.length;
			// The server side adds each pair as given, while the client side swaps the two
			// columns, so one mapping table serves both directions.
			if (isServer())
			{
				for (j = 0; j < lenMapping; j++)
				{
					MapNode.addMapNode(mapRoot, mapping[j][0], mapping[j][1]);
				}
			} else
			{
				// Take mapping one and change values
				for (j = 0; j < lenMapping; j++)
				{
					MapNode.addMapNode(mapRoot, mapping[j][1], mapping[j][0]);
				}
			}
			fc = new FaultContext(namesOfFaults[i], xmlRoots[i], mapRoot);
			fc.setStatus(0);
			hmFaultContext.put(namesOfFaults[i], fc);
		}
		// XML
		numberOfFaults = FaultDocumentXML.getNumberOfFaults();
		namesOfFaults = FaultDocumentXML.getNamesOfFaults();
		xmlRoots = FaultDocumentXML.getXmlRoots();
		// Same steps as the SOAP loop above, applied to the XML fault document.
		for (i = 0; i < numberOfFaults; i++)
		{
			// fill rpctree and set xmlContext for client
			ipos = namesOfFaults[i].indexOf('{');
			rpcLib=(RPCType) rpcRoot.addChild(new RPCTypeLibrary(namesOfFaults[i].substring(0, ipos)));
			rpcLib.addChild(new RPCTypeProgram(namesOfFaults[i].substring(ipos + 1)));
			mapRoot = new MapNode(0, namesOfFaults[i]);
			mapping = FaultDocumentXML.getMapping(i);
			lenMapping = mapping.length;
			if (isServer())
			{
				for (j = 0; j < lenMapping; j++)
				{
					MapNode.addMapNode(mapRoot, mapping[j][0], mapping[j][1]);
				}
			} else
			{
				// Take mapping one and change values
				for (j = 0; j < lenMapping; j++)
				{
					MapNode.addMapNode(mapRoot, mapping[j][1], mapping[j][0]);
				}
			}
			fc = new FaultContext(namesOfFaults[i], xmlRoots[i], mapRoot);
			fc.setStatus(0);
			hmFaultContext.put(namesOfFaults[i], fc);
		}
	}
	
	/**
	 * Only one callback is kept; addCallback replaces any earlier one.
	 */
	private XMLRPCServerInterface callbackInterface=null;
	
	void addCallback(XMLRPCServerInterface callback)
	{
		callbackInterface=callback;
	}
	
	XMLRPCServerInterface getCallback()
	{
		return callbackInterface;
	}
	

	/**
	 * Returns one {library, program} row per context whose library is not "0", in HashMap order,
	 * or an empty array when there are none.
	 */
	protected String[][] getKnownRpcPrograms()
	{
		String[][] result=(String[][])null;
		Collection<ProgramContext> valueCollection=hmProgramContext.values();
		int original_size=valueCollection.size();
		Object[] values= valueCollection.toArray();
		// One row for each context that is not of library "0".
		int size=0;
		// The first pass counts rows so the array can be sized exactly. Example: contexts with
		// libraries "0", "L1" and "L2" give 2 rows.
		for (ProgramContext pc : valueCollection)
		{
			if (!pc.getLibraryName().equals("0"))
			{
				size+=1;
			}
		}
		int index=0;
		if (size>0)
		{
			result=new String[size][2];
			int count=0;
			while(index<original_size)
			{
				ProgramContext pc=(ProgramContext)values[index];
				String sLib= pc.getLibraryName();
				if (!sLib.equals("0"))
				{	
					String sPrg=pc.getProgramName();
					result[count][0]=sLib;
					result[count][1]=sPrg;
					count+=1;
				}
				index+=1;
			}
		}
		else
		{
			result=new String[0][0];
		}
		return result;
	}

	/**
	 * Keyed by the name given to addMappingFileInfo; registeredMappingFile and both remove methods
	 * look up the same name.
	 */
	Hashtable<String, MappingFileInfo> htMappingFileInfo = new Hashtable<String, MappingFileInfo>();

	void addMappingFileInfo(String name, MappingFileInfo mfi)
	{
		htMappingFileInfo.put(name, mfi);
	}

	boolean registeredMappingFile(String name)
	{
		boolean result=false;
		if (htMappingFileInfo.get(name)!=null)
		{		
			result=true;
		}
		return result;
	}
	/**
	 * First mappings are removed and then XML Types.
	 * @param name
	 */
	void removeMappingFileInfo(String name)
	{
		// Throws IllegalArgumentException for an unknown name. The entry is dropped only when
		// mfi.remove(this) returns true, and otherwise stays registered.
		MappingFileInfo mfi = htMappingFileInfo.get(name);
		if (mfi == null)
		{
			throw new IllegalArgumentException("File not found:" + name);
		}
		if (mfi.remove(this))
		{
			htMappingFileInfo.remove(name);
		}
	}

	void removeMappingFileInfo2(String name)
	{
		// Drops the entry without calling MappingFileInfo.remove on it, unlike
		// removeMappingFileInfo.
		MappingFileInfo mfi = htMappingFileInfo.get(name);
		if (mfi == null)
		{
			throw new IllegalArgumentException("File not found:" + name);
		}
		htMappingFileInfo.remove(name);
	}

	Iterator<MappingFileInfo> getAllMappingFileInfo()
	{
		Collection<MappingFileInfo> values= htMappingFileInfo.values();
		return values.iterator();
	}
	void removeFaultContext(String id)
	{
		hmFaultContext.remove(id);
	}

	/**
	 * Appends the default fault name for the protocol: 11 gives "soap11{default", 12 gives
	 * "soap12{default", and any other value gives "xml{default". All three have the
	 * library{program form that registerDefaults splits.
	 */
	static void getDefaultFault(int protocol, ArrayList<String> faults)
	{
		switch (protocol)
		{
			case 11:
				faults.add("soap11{default");
				break;
			case 12:
				faults.add("soap12{default");
				break;
			default:
				faults.add("xml{default");
		}
	}

	ClientConfiguration getConfiguration()
	{
		return configuration;
	}

	void setConfiguration(ClientConfiguration config)
	{
		configuration = config;
	}
	
	int getExxMep()
	{
		return this.exxMep;
	}

	void setExxMep(int mep)
	{
		// Values outside EXX_MEP_LOGON_LOGOFF..EXX_MEP_LOGON fall back to the default, so
		// setExxMep(5) or setExxMep(-1) stores 0.
		if (mep > EXX_MEP_LOGON || mep < EXX_MEP_LOGON_LOGOFF)
		{
			this.exxMep = EXX_MEP_DEFAULT;
		}
		else
		{
			this.exxMep = mep;
		}
	}
	
	boolean compatibleDocParms=false;
	boolean isCompatibleDocParms()
	{
		return compatibleDocParms;
	}
	
	void setCompatibleDocParms(boolean compatible)
	{
		compatibleDocParms=compatible;
	}

	private ServerConfigurationManager serverManager;
	
	MappingFileInfo getMappingFileInfo(String xmm)
	{
		return htMappingFileInfo.get(xmm);
	}
	
	void setServerManager(ServerConfigurationManager manager)
	{
		serverManager = manager;
	}
	
	ServerConfigurationManager getServerManager()
	{
		return serverManager;
	}
	
	/**
	 * Adds the server descriptor to the server manager.
	 * @param sd
	 */
	void addServerDescriptor(ServerDescriptor sd)
	{
		// setServerManager must be called first; with no manager set this throws
		// NullPointerException.
		getServerManager().addServerDescriptor(sd);
	}
	
	boolean isUseIncomingEncoding()
	{
		return useIncomingEncoding;
	}
	
	void setUseIncomingEncoding(boolean useIncoming)
	{
		useIncomingEncoding = useIncoming;
	}
	
	String getDefaultEncoding()
	{
		return defaultEncoding;
	}
	
	void setDefaultEncoding(String encoding)
	{
		defaultEncoding = encoding;
	}

	String getXmlSpaceValue()
	{
		return this.xmlSpaceValue;
	}
	
	void setXmlSpaceValue(String value)
	{
		this.xmlSpaceValue = value;
	}
}
