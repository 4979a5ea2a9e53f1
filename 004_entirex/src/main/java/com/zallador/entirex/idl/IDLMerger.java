package com.zallador.entirex.idl;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The IDLMerger class merges several interface definitions into one single IDLRoot node. Libraries with the same name are merged; structures and
 * programs with the same name must be equal. When IDL files are merged, comment lines showing the file names are added to the first library.
 *
 */
public class IDLMerger {
    /**
     * Special string to define the beginning of a comment outside of the IDL.
     */
    private static final String COMMENT = "/* ";
    /**
     * Intermediately saves the merged root node.
     */
    private IDLRoot idlMergingRoot = new IDLRoot();

    /**
     * The merged libraries by name and by alias name.
     */

    private final HashMap<String, IDLLibrary> libraryNames = new HashMap<>();

    /**
     * Adds the specified IDLRoot object to the IDLMerger's root node.
     * 
     * @param idlRoot a IDLRoot object that will be added to the IDLMerger's root node.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */
    public void add(IDLRoot idlRoot) throws IDLMergerException {
        if (idlRoot == null) { 
            throw new IDLMergerException(IDLMessages.getString("IDLMerger.null.root"));
        }
        addRoot(idlRoot, false);
    }

    /**
     * Adds all specified IDLRoot objects to the IDLMerger's root node.
     * 
     * @param idlRoots the IDLRoot objects that will be added to the IDLMerger's root node.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */
    public void add(IDLRoot[] idlRoots) throws IDLMergerException {
        if (idlRoots == null) { 
            throw new IDLMergerException(IDLMessages.getString("IDLMerger.null.roots"));
        }
        for (IDLRoot idlRoot : idlRoots) {
            add(idlRoot);
        }
    }

    /**
     * Parses the specified IDL file and adds it to the IDLMerger's root node.
     * 
     * @param idlFile a String that will be added to the IDLMerger's root node.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */

    public void add(String idlFile) throws IDLMergerException {
        if (idlFile == null) { 
            throw new IDLMergerException(IDLMessages.getString("IDLMerger.null.file"));
        }
        Reader reader = null;
        try {
            // Computed before parsing so the file-list header is written only when this file
            // supplies the first library of the merged root.
            boolean isFirst = idlMergingRoot.getLibrary(0) == null;
            reader = new FileReader(idlFile);
            // Parsed roots are passed on as already checked, so addRoot skips the per-library
            // validation that add(IDLRoot) performs.
            IDLRoot root = IDLRoot.parse((PrintStream) null, reader, false);
            addRoot(root, true);
            // the merged file names are listed in the comment lines of the first library
            Vector<String> commentLines = idlMergingRoot.getLibrary(0).getCommentLines();
            if (isFirst) {
                commentLines.add(COMMENT);
                commentLines.add(IDLMessages.get("IDLMerger.comment.header.list", COMMENT));
            }
            commentLines.add(COMMENT + idlFile);
        } catch (ParserException e) {
            throw new IDLMergerException(IDLMessages.get("IDLMerger.invalid.idl", idlFile, e.getMessage()));
        } catch (FileNotFoundException notFound) {
            throw new IDLMergerException(IDLMessages.get("IDLMerger.idl.not.found", idlFile));
        } finally {
            if (reader != null) {
                try {
                    // A failure while closing is ignored so it cannot replace the exception
                    // already thrown from the try block.
                    reader.close();
                } catch (IOException e) { // ignore
                }
            }
        }
    }

    /**
     * Adds all specified IDL files to the IDLMerger's root node.
     * 
     * @param idlFiles the file names that will be added to the IDLMerger's root node.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */

    public void add(String[] idlFiles) throws IDLMergerException {
        if (idlFiles == null) { 
            throw new IDLMergerException(IDLMessages.getString("IDLMerger.null.files"));
        }
        for (String idlFile : idlFiles) {
            add(idlFile);
        }
    }

    /**
     * Adds the specified IDLRoot object to the IDLMerger's root node.
     * 
     * @param idlRoot a IDLRoot object that will be added to the IDLMerger's root node.
     * @param isChecked indicates whether this IDL is already checked for consistency.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */

    private void addRoot(IDLRoot idlRoot, boolean isChecked) throws IDLMergerException {
        Vector<IDLLibrary> libraries = idlRoot.getLibraries();
        if (libraries != null) {
            String faultLib = null;
            try {
                for (IDLLibrary idlLibrary : libraries) {
                    if (!isChecked) {
                        // Recorded before validation so the error message names the library that
                        // failed; it stays null when isChecked is true.
                        faultLib = idlLibrary.getIdlName();
                        idlLibrary.validateStructures();
                        idlLibrary.validatePrograms();
                    }
                    // Libraries are merged in order, so libraries added before a failure stay in
                    // the merged root.
                    addIDLLibrary(idlLibrary);
                }
            } catch (ParserException e) {
                throw new IDLMergerException(IDLMessages.get("IDLMerger.invalid.library", faultLib));
            }
        }
    }

    /**
     * Removes all libraries and resets the existing libraries.
     */
    public void reset() {
        // A new root is created rather than cleared, so a root returned earlier by getRoot stays
        // unchanged.
        idlMergingRoot = new IDLRoot();
        libraryNames.clear();
    }

    /**
     * Returns the merged root node.
     *
     * @return actual merged IDL root node.
     */
    public IDLRoot getRoot() {
        return idlMergingRoot;
    }

    /**
     * Returns the merged root node and resets the merger.
     *
     * @return the merged IDLRoot node.
     */
    public IDLRoot getRootWithCleanUp() {
        // The caller receives the finished root while the merger starts over with an empty one.
        IDLRoot result = idlMergingRoot;
        reset();
        return result;
    }

    /**
     * Adds the specified IDLLibrary node to the root node.
     * 
     * @param idlLibrary a library object.
     * @exception com.zallador.entirex.idl.IDLMergerException an exception occurring when updating the existing IDL.
     */
    private void addIDLLibrary(IDLLibrary idlLibrary) throws IDLMergerException {
        String libName = idlLibrary.getIdlName();
        String libAliasName = idlLibrary.getIdlAliasName();
        IDLLibrary existingLib = null;
        // The map is keyed by both names, so libName may match the alias of a library merged
        // earlier.
        if (libraryNames.containsKey(libName)) {
            IDLLibrary compareLib = libraryNames.get(libName);
            String compareAlias = compareLib.getIdlAliasName();
            // If either side has an alias, both must have one and they must match ignoring case;
            // two libraries without an alias are merged.
            if (libAliasName != null || compareAlias != null) {
                if (libAliasName == null || !libAliasName.equalsIgnoreCase(compareAlias)) {
                    throw new IDLMergerException(IDLMessages.get("IDLMerger.conflict.alias", libName, libAliasName, compareAlias));
                }
            }
            existingLib = compareLib;
        }
        // An alias already used as a key must belong to a library with this exact name and alias,
        // which blocks one alias for two libraries.
        if (libAliasName != null && libraryNames.containsKey(libAliasName)) {
            IDLLibrary compareLib = libraryNames.get(libAliasName);
            String compareName = compareLib.getIdlName();
            String compareAlias = compareLib.getIdlAliasName();
            if (!libName.equalsIgnoreCase(compareName) || !libAliasName.equalsIgnoreCase(compareAlias)) {
                throw new IDLMergerException(IDLMessages.get("IDLMerger.conflict.name.alias", libName, compareName, libAliasName, compareAlias));
            }
        }
        if (existingLib == null) {
            // A new library object is taken over as is, so later merges change this instance.
            idlMergingRoot.addLibrary(idlLibrary, null);
            libraryNames.put(libName, idlLibrary);
            if (libAliasName != null) {
                libraryNames.put(libAliasName, idlLibrary);
            }
        } else {
            Vector<RPCStructure> structs = idlLibrary.getStructs();
            if (structs != null) {
                Enumeration<RPCStructure> pEnum = structs.elements();
                while (pEnum.hasMoreElements()) {
                    RPCStructure newStruct = pEnum.nextElement();
                    RPCStructure existingStructure;
                    // A structure with a known name must be equal to the existing one; otherwise
                    // it is added to the existing library.
                    if ((existingStructure = existingLib.getStructureByIdlName(newStruct.getIdlName())) != null) {
                        if (!newStruct.isEqual(existingStructure)) {
                            throw new IDLMergerException(IDLMessages.get("IDLMerger.conflict.structures", newStruct.getIdlName()));
                        }
                    } else {
                        // New structures are added relative to the first structure of the existing
                        // library.
                        existingLib.addNode(newStruct, existingLib.getStructureAtIndex(0));
                    }
                }
            }
            structs = null;
            Vector<RPCProgram> progs = idlLibrary.getProgs();
            if (progs != null) {
                Enumeration<RPCProgram> pEnum = progs.elements();
                while (pEnum.hasMoreElements()) {
                    RPCProgram newProg = pEnum.nextElement();
                    RPCProgram existingProgram;
                    if ((existingProgram = existingLib.getProgramByIDLName(newProg.getIdlName())) != null) {
                        if (!newProg.isEqual(existingProgram)) {
                            throw new IDLMergerException(IDLMessages.get("IDLMerger.conflict.programs", newProg.getIdlName()));
                        }
                    } else {
                        // New programs are added with no reference node.
                        existingLib.addNode(newProg, null);
                    }
                }
            }
            progs = null;
            try {
                // The combined library is validated again because the added nodes may reference
                // each other.
                existingLib.validateStructures();
                existingLib.validatePrograms();
                existingLib.complete();
            } catch (ParserException e) {
                throw new IDLMergerException(IDLMessages.get("IDLMerger.conflict", e.getMessage()));
            }
        }
    }
}
