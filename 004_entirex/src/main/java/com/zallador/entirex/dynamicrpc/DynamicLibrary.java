package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.rpcbridge.MappingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Contains a set of {@link DynamicProgram} objects initialized from {@link IDLMetadata}.
 *
 */
@SuppressWarnings("javadoc")
public class DynamicLibrary {

    private   IDLMetadata        metadata;
    private final boolean              reliable;

    /**
     * Built once under the lock by createProgramInfos; null until the first program lookup.
     */
    private volatile HashMap<String,DynamicProgram> programInfos;              // In createProgramInfos
    /**
     * May be replaced by the real program name when the constructor was given an alias.
     */
    private String                     singleProgramName;       // In createProgramInfos
    private String                     metaData;
    private String                     svmData;
    private String detailedSVMError;
    
    /**
     * Guards the one-time build of programInfos when several threads look up programs.
     */
    private final ReentrantLock lock = new ReentrantLock();
    
    public DynamicLibrary(final String metaData, final String svmData,
            final boolean reliable) {
    	this(metaData,svmData,reliable,null);
    }

    /**
     * Create DynamicLibrary from IDL metadata. If provided, an external
     * properties file takes precedence over the following single metadata
     * parameter.
     * 
     * @param propertyFile
     *            Name of optional properties file
     * @param metaData
     *            Single metadata string
     * @param svmData
     *            Single SVM data string
     * @param reliable
     *            true, if only reliable programs exist in library
     */
    public DynamicLibrary(final String propertyFile, final String metaData, final String svmData,
            final boolean reliable) {
        // A non-empty property file name is passed on in place of the metadata string.
        this(propertyFile != null && propertyFile.length() > 0 ? propertyFile
                : metaData, svmData, reliable, null);
    }

    public DynamicLibrary(final String metaData, final String svmData,
            final boolean reliable, final String progName) {
        this.reliable = reliable;
        singleProgramName = progName;
        this.metaData = metaData;
        this.svmData = svmData;
    }

    /**
     * Get the programs of the library. If program name was specified in constructor, only this program will be returned.
     * 
     * @return Collection<DynamicProgram> the programs of the library
     * @throws MetaDataException no program found
     */
    public Collection<DynamicProgram> getPrograms() throws MetaDataException {
        // Get the program-Infos
        createProgramInfos();
        return programInfos.values();
    }
    
    // Get the program-Infos
    private void createProgramInfos() throws MetaDataException {
    	// Fast path once programInfos is set. The map is filled completely in a local variable and
    	// assigned last, so a set field is never partial.
    	if (programInfos != null) {
    		return; // first check without taking the lock
    	}
    	
    	lock.lock();
		try {
	    	// Rechecked under the lock because another thread may have built the map meanwhile.
	    	if (programInfos == null) {
	    		final HashMap<String,DynamicProgram> pi = new HashMap<String,DynamicProgram>();    	    
	    		createMetadata();
	    		// A single program name that is not a program in the metadata is treated as an
	    		// alias and resolved to its program.
	    		if (singleProgramName != null && metadata.getProgramInfo(singleProgramName) == null) {
	    			singleProgramName = metadata.getProgramOfAlias(singleProgramName);
	    		}
	    		for (final String p : metadata.getProgramNames()) {
	    			// Match is case-insensitive; with no single program every program in the
	    			// metadata is built.
	    			if (singleProgramName == null || p.equalsIgnoreCase(singleProgramName)) {
	    				MappingData programCobolMetadata = null;
	    				if (metadata.getCobolMapping() != null) {
	    					programCobolMetadata = metadata.getCobolMapping().get(IDLMetadata.createKey(metadata.getLibraryOfProgram(p),p));
	    				}
	    				final DynamicProgram prog = new DynamicProgram(p,this,metadata.getProgramInfo(p),programCobolMetadata,reliable,metadata.getProgramInfoChoice(p));
	    				pi.put(p, prog);
	    			}
	    		}
				programInfos = pi;
	    	}
		}
		finally {
			lock.unlock();
		}
    }

    /**
     * Get the single program name (if specified in constructor)
     * 
     * @return single program name, if specified in constructor
     */
    public String getSingleProgramName() throws MetaDataException {
        // Get the program-Infos
        createProgramInfos();
    
        return singleProgramName;
    }

    /**
     * Lazy and unlocked: concurrent first callers may each build an IDLMetadata, the last
     * assignment wins.
     */
    private void createMetadata() throws MetaDataException {
        if (metadata == null) {
        	metadata = new IDLMetadata(metaData, svmData);
        }
    }
    
    /**
     * Get the library-name for a given alias or program name.
     * 
     * @param progName an alias or program name
     * @return the library name
     * @throws MetaDataException 
     */
    public String getLibraryName(final String progName) throws MetaDataException {
        createMetadata();
        return metadata.getLibraryOfProgram(progName);
    }

    /**
     * Get all contained RPC-programs
     * 
     * @return ArrayList of all RPC-program-names
     * @throws MetaDataException 
     */
    public ArrayList<String> getProgramNames() throws MetaDataException {
        createMetadata();
        return metadata.getProgramNames();
    }

    /**
     * Find a program for the given name. If program exists returns the program. If it is an alias for a program, returns the program of the source program.
     * 
     * @param name (program name or alias name)
     * @return the RPC program
     * @throws MetaDataException 
     */
    public DynamicProgram getProgram (final String name) throws MetaDataException {
        createProgramInfos();
        String alias;
        String programName;
        // Lookup order: exact name, then the alias of that name, then the program an alias stands
        // for.
        DynamicProgram p = programInfos.get(name);
        if (p == null) {
        	alias = metadata.getAliasOfProgram(name);    		
        	p = programInfos.get(alias);
        }
        if (p == null) {
        	programName = metadata.getProgramOfAlias(name);
            p = programInfos.get(programName);
        }
        // The error lists all built programs separated by spaces, so a misspelled name can be
        // compared.
        if (p == null) {
        	final Set<String> progs = programInfos.keySet();
        	final StringBuilder sb = new StringBuilder();
        	for (final String s : progs) {
        		sb.append(s);
        		sb.append(' ');
        	}
        	throw new MetaDataException("program " + name + " not found in metadata (available programs=" + sb.toString().trim() + ")");
        }
        return p;
    }

    /**
     * Calls the program named in 'params'. 
     * The service 'r' is used as transport to call the program.
     * 
     * @param r the rpcservice
     * @param idataIn input objects to the rpc
     * @param idataOut returned objects from rpc
     * @param params the call parameters of the RPC call
     * 
     * @throws DynamicRPCException
     * @throws BrokerException
     */
	public void call(final DynamicRPCService r, final Object idataIn,
			final Object idataOut, final CallParameters params)
			throws DynamicRPCException, BrokerException {
		getProgram(params.getProgName()).call(r, idataIn, idataOut, params);
	}

    /**
     * Returns a list of Entries describing the data elements of the program.
     * 
     * @param progName The program name
     * @return a list of Entries describing the data elements
     * @throws DynamicRPCException
     */
	public FormatBufferEntries getFormatBufferEntries(final String progName)
			throws DynamicRPCException {
		return getProgram(progName).getFormatBufferEntries();
	}
	
    public HashMap<String,MappingData> getCobolMapping () throws MetaDataException {
    	createMetadata();
    	return metadata.getCobolMapping();
    }
    
    public String getMetaData() throws MetaDataException {
    	createMetadata();
        return metadata.getMetaData();
    }
    
    public String getSVMData() throws MetaDataException {
    	createMetadata();
        return metadata.getSvmData();
    }

	public ArrayList<String> getInputParameterTypes(final String name,
			final boolean mapToString) throws DynamicRPCException {
		return getProgram(name).getInputParameterTypes(mapToString);
	}

	public ArrayList<String> getInputParameterNames(final String name)
			throws DynamicRPCException {
		return getProgram(name).getInputParameterNames();
	}

	public ArrayList<String> getInputParameterIdls(final String name)
			throws DynamicRPCException {
		return getProgram(name).getInputParameterIdls();
	}

	public ArrayList<String> getOutputParameterTypes(final String name,
			final boolean mapToString) throws DynamicRPCException {
		return getProgram(name).getOutputParameterTypes(mapToString);
	}

	public ArrayList<String> getOutputParameterNames(final String name)
			throws DynamicRPCException {
		return getProgram(name).getOutputParameterNames();
	}

	public ArrayList<String> getOutputParameterIdls(final String name)
			throws DynamicRPCException {
		return getProgram(name).getOutputParameterIdls();
	}
	
	public void setDetailedSVMError(final String detailedSVMError) {
		this.detailedSVMError = detailedSVMError;
	}

	String getDetailedSVMError() {
		return detailedSVMError;
	}
}
