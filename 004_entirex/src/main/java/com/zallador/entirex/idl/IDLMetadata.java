/*
 * Loads program metadata from an IDL file, a properties file or inline property text, optionally
 * with server mapping (SVM/CVM) lines, and indexes it by program name, alias and library. The
 * constructor runs processMetaData, which parses the properties, registers each listed program
 * through processProgramName, and then either parses the SVM lines with parseCobolMetadata or
 * derives alternative program info from embedded IDL source; SVM matching looks up the registered
 * names, so programs must be registered first. Program lookups upper-case names in the English
 * locale, while SVM lines are keyed by createKey's lower-case library|program form. The static
 * merge parses two instances and writes a combined inline property text and SVM text, and
 * createIDL renders an instance as IDL-like text through getFormatBufferEntries and the recursive
 * createParams.
 */
package com.zallador.entirex.idl;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.dynamicrpc.FormatBufferParser;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.idl.svm.SVMParser;
import com.zallador.entirex.rpcbridge.MappingData;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds the IDL metadata of programs, merges metadata and SVM data, and exposes the data via format buffer descriptions.
 */
public class IDLMetadata {

    /**
     * Highest accepted metadata version; processMetaData accepts 0 through 3, and merge always
     * writes this value.
     */
    private static final int MAX_VERSION_INT = 3;

    final static String MAX_VERSION = Integer.toString(MAX_VERSION_INT);
    final static String LIBRARY_KEY = "library"; // $NON-NLS-1$
    final static String PROGRAMS_KEY = "programs"; // $NON-NLS-1$

    final static String VERSION_KEY = "version"; // $NON-NLS-1$
    final static String PROGRAM_PREFIX = "prog."; // $NON-NLS-1$
    final static String DUPLICATE_PROGRAMS_KEY = "duplicateprogs"; // $NON-NLS-1$
    /** Property constant */
    public final static String LANGUAGE = "lang"; // $NON-NLS-1$
    /** Property constant */
    public final static String INTERFACE_TYPE = "itype"; // $NON-NLS-1$
    /**
     * Line break used by merge in inline property text: processMetaData turns '!' into CR and '?'
     * into LF, so "!?" reads back as CRLF when the merged text is loaded again.
     */
    private static final String NEW_LINE_PATTERN = "!?";
    /**
     * Appended after each SVM line in merged SVM text; parseCobolMetadata splits on an optional CR
     * followed by LF, so either platform form reads back.
     */
    private static final String LS = System.getProperty("line.separator");
    /** Value written for the duplicate programs key when a merge keeps programs of the same name from different libraries */
    public static final String DUPLICATE_PROGRAM_VERSION = "9011";

    /**
     * Program names in listed order and original spelling; in duplicate mode this may hold the
     * name{library} form that merge writes.
     */
    private final ArrayList<String> programNames = new ArrayList<String>();
    /**
     * Keyed by upper-case program name, whereas aliasToProgram below is keyed by the alias exactly
     * as written, so alias lookups are case-sensitive.
     */
    private final HashMap<String, String> programAliases = new HashMap<String, String>();
    private final HashMap<String, String> aliasToProgram = new HashMap<String, String>();
    private String libname; // default library
    private String duplicatePrograms; // value of the duplicate programs key
    /**
     * Upper-case program name to its library, falling back to libname when the list entry has no
     * [library] part.
     */
    private final HashMap<String, String> programLibrary = new HashMap<String, String>();
    /**
     * Library to its programs in listed order; getLibraries and createIDL iterate this map, so
     * library order follows HashMap ordering, not the listing.
     */
    private final HashMap<String, ArrayList<String>> programsInLibrary = new HashMap<String, ArrayList<String>>();
    /**
     * Upper-case program name to its info string, which the format buffer methods split at ';'
     * into at least three parts.
     */
    private final HashMap<String, String> programInfo = new HashMap<String, String>();
    /**
     * Filled only when there is no SVM text but an idlSource property exists; the values come from
     * re-parsing that embedded IDL.
     */
    private final HashMap<String, String> programInfoChoice = new HashMap<String, String>();
    /**
     * Stays null until parseCobolMetadata runs with non-null text, so getCobolMapping returns null
     * in that case.
     */
    private HashMap<String, MappingData> cobolMapping = null;
    /**
     * Maps the createKey form (lower-case library|program) to the raw SVM line, used by getSVM and
     * copied out by merge.
     */
    private final HashMap<String, String> svmLines = new HashMap<String, String>();
    private final String metaData;
    private final String svmData;
    /**
     * Static and shared by all instances; only main sets it, from a leading -c argument.
     */
    private static boolean showCobol;

    public IDLMetadata(String metaData, String svmData) throws MetaDataException {
        // Both values are kept as passed; when metaData names an .idl file, the SVM text actually
        // parsed comes from a sibling file instead of svmData.
        this.metaData = metaData;
        this.svmData = svmData;
        processMetaData(metaData, svmData);
    }

    /**
     * To create this instance by using of svm data, only.
     * @param svm  COBOL metadata lines
     */
    public IDLMetadata(String svm) throws MetaDataException {
        // No program names are registered in this form, so parseCobolMetadata's ignoreMetadata
        // path keeps every P or M line, keyed with the program name in the library position, and
        // all program-based lookups stay empty.
        this.svmData = svm;
        this.metaData = "";
        parseCobolMetadata(svm, true);
    }

    private void processMetaData(String metaDataSource, String svmText) throws MetaDataException {
        if (metaDataSource == null || metaDataSource.length() == 0) {
            throw new MetaDataException("No metadata available");
        }
        Properties props = new Properties();
        try {
            // This suffix check is case-sensitive; the branch below rejects other spellings such
            // as X.IDL, so only a lower-case .idl path is read as an IDL file.
            if (metaDataSource.endsWith(".idl")) {
                // Create properties from the IDL file
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(metaDataSource);
                    props = new IDLtoProperties().createDescriptor(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                // Try to get vm data from .svm / .cvm
                String svmFile = metaDataSource.replace(".idl", ".svm");
                FileReader reader = null;
                svmText = null;
                try {
                    reader = new FileReader(svmFile);
                    StringBuilder s = new StringBuilder();
                    // FileReader decodes with the platform default charset; characters are read
                    // one at a time until read returns -1.
                    for (;;) {
                        int ch = reader.read();
                        if (ch == -1) {
                            break;
                        }
                        s.append((char) ch);
                    }
                    svmText = s.toString();
                } catch (FileNotFoundException e) {
                    // ignore
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
                // The .cvm file is tried only when no .svm file was found; an empty .svm file
                // still counts as found, stops this fallback, and is then treated as no SVM text.
                if (svmText == null) {
                    svmFile = metaDataSource.replace(".idl", ".cvm");
                    reader = null;
                    try {
                        reader = new FileReader(svmFile);
                        StringBuilder s = new StringBuilder();
                        for (;;) {
                            int ch = reader.read();
                            if (ch == -1) {
                                break;
                            }
                            s.append((char) ch);
                        }
                        svmText = s.toString();
                    } catch (FileNotFoundException e) {
                        // ignore
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                }
            } else {
                if (metaDataSource.toLowerCase().endsWith(".idl")) {
                    throw new MetaDataException("File must end with .idl: " + metaDataSource);
                }
                // A string without '=' is treated as the path of a properties file; any '=' means
                // the string itself holds the properties.
                if (metaDataSource.indexOf('=') < 0) {
                    FileInputStream inStream = null;
                    try {
                        inStream = new FileInputStream(metaDataSource);
                        props.load(inStream);
                    } finally {
                        if (inStream != null) {
                            inStream.close();
                        }
                    }
                } else {
                    // Inline text carries CR as '!' and LF as '?', the same encoding merge
                    // produces; Properties.load on a byte stream reads ISO-8859-1, matching the
                    // bytes produced here.
                    String s = metaDataSource.replace('?', '\n');
                    s = s.replace('!', '\r');
                    ByteArrayInputStream bi = new ByteArrayInputStream(s.getBytes("iso-8859-1"));
                    props.load(bi);
                }
            }
        } catch (Exception e) {
            // Every failure while reading, including IDL parse errors and missing files, is
            // rethrown as MetaDataException carrying only the original exception's text.
            throw new MetaDataException("Exception processing metadata: " + e.toString());
        }
        // A missing version property counts as 0; a non-numeric value leaves -1, which fails the
        // range check and reaches the invalid-version exception.
        int version = -1;
        try {
            version = Integer.parseInt(props.getProperty(VERSION_KEY, "0"));
        } catch (NumberFormatException e) {
            // ignore
        }
        if (0 <= version && version <= MAX_VERSION_INT) {
            libname = props.getProperty(LIBRARY_KEY);
            if (libname == null) {
                throw new MetaDataException("No library found in metadata");
            }
            duplicatePrograms = props.getProperty(DUPLICATE_PROGRAMS_KEY);
            String ps = props.getProperty(PROGRAMS_KEY);
            if (ps == null) {
                throw new MetaDataException("No program found in metadata");
            }
            // Each comma-separated entry may carry an (alias) and a [library], for example
            // "CALC(C1)[LIBA]".
            String[] pn = ps.split(",");
            for (String p : pn) {
                processProgramName(p);
            }
            String idlSource = props.getProperty("idlSource");
            if (idlSource != null) {
                // Embedded IDL source carries LF as '%' and CR as '$'.
                idlSource = idlSource.replace('%', '\n');
                idlSource = idlSource.replace('$', '\r');
            }
            // Embedded IDL is consulted only without SVM text; with SVM text the mappings come
            // from parseCobolMetadata and programInfoChoice stays empty.
            if (svmText == null || svmText.isEmpty()) {
                if ((idlSource != null) && !(idlSource.isEmpty())) {
                    try {
                        Properties props2 = new IDLtoProperties().createDescriptor(idlSource, true);
                        for (String p : programNames) {
                            String key = PROGRAM_PREFIX + p.replace(' ', '_');
                            programInfoChoice.put(p.toUpperCase(Locale.ENGLISH), props2.getProperty(key));
                        }
                    } catch (ParserException e) {
                        throw new MetaDataException("Exception processing IDL source: " + e.toString());
                    }
                }
            } else {
                parseCobolMetadata(svmText, false);
            }
            for (String p : programNames) {
                // Version 0 stores each program's info under its bare name; later versions use
                // "prog." plus the name with spaces turned into underscores, so "MY PROG" is
                // looked up as "prog.MY_PROG". A missing key stores null, which the format buffer
                // methods report as missing program info.
                String key = (version == 0) ? p : PROGRAM_PREFIX + p.replace(' ', '_');
                programInfo.put(p.toUpperCase(Locale.ENGLISH), props.getProperty(key));
            }
        } else {
            throw new MetaDataException("Invalid version number '" + props.getProperty(VERSION_KEY) + "' found in metadata");
        }
    }

    private void processProgramName(String p) {
        String lib = null;
        String alias = null;
        // Trace: "CALC(C1)[LIBA]" splits at '[' into "CALC(C1)" and library "LIBA", then at '('
        // into name "CALC" and alias "C1"; the library part is cut off first, matching the
        // name(alias)[library] order that merge writes.
        String[] s = p.split("\\[");
        if (s.length > 1) {
            p = s[0];
            lib = s[1].split("\\]")[0];
        }
        s = p.split("\\(");
        if (s.length > 1) {
            p = s[0];
            alias = s[1].split("\\)")[0];
        }
        programNames.add(p);
        if (alias != null) {
            programAliases.put(p.toUpperCase(Locale.ENGLISH), alias);
            aliasToProgram.put(alias, p);
        }
        // Entries without [library] fall back to libname, so libname must already be set;
        // processMetaData reads it before calling here.
        String l = (lib == null) ? libname : lib;
        programLibrary.put(p.toUpperCase(Locale.ENGLISH), l);
        ArrayList<String> progs = programsInLibrary.get(l);
        if (progs == null) {
            progs = new ArrayList<String>();
            programsInLibrary.put(l, progs);
        }
        // The list keeps duplicates: a name listed twice appears twice under its library, while
        // the upper-case maps keep the last values.
        progs.add(p);
    }

    /**
     * Builds the COBOL mappings from SVM text whose lines are separated by "\r\n" or "\n". Only lines
     * starting with 'P' or 'M' are parsed. A line that SVMParser rejects aborts parsing with
     * MetaDataException.
     */
    private void parseCobolMetadata(String cobolMetadata, boolean ignoreMetadata) throws MetaDataException {
        if (cobolMetadata != null) {
            String[] mappings = cobolMetadata.split("\r?\n");
            // The set holds upper-case names and contains is case-sensitive, so a match needs the
            // parser to yield the SVM program name in upper case.
            Set<String> setOfPrograms = new HashSet<String>();
            for (String p : programNames) {
                setOfPrograms.add(p.toUpperCase(Locale.ENGLISH));
            }
            cobolMapping = new HashMap<String, MappingData>();
            for (String mapping : mappings) {
                if (mapping != null && mapping.length() > 0 && (mapping.charAt(0) == 'P' || mapping.charAt(0) == 'M')) {
                    SVMParser parser;
                    try {
                        parser = new SVMParser(mapping);
                    } catch (IllegalArgumentException e) {
                        throw new MetaDataException(e.getMessage());
                    }
                    String svmLibraryName = parser.getLibraryName();
                    String svmProgramName = parser.getProgramName();
                    boolean found = false;
                    String programName = svmProgramName;
                    // In duplicate mode a line for program CALC in library LIBB first tries the
                    // merged name "CALC{LIBB}"; only if that name is absent is the plain name
                    // checked.
                    if (ExtendedSettings.IS_IGNORE_DUPLICATE_PROGRAM) {
                        String p = svmProgramName + '{' + svmLibraryName + '}';
                        found = setOfPrograms.contains(p);
                        if (found) {
                            programName = p;
                        }
                    }
                    if (!found) {
                        found = setOfPrograms.contains(svmProgramName);
                    }
                    if (found || ignoreMetadata) {
                        // With ignoreMetadata the key uses the program name in the library
                        // position, so program CALC gives "calc|calc"; otherwise the registered
                        // library is used, giving for example "liba|calc".
                        String key = createKey(ignoreMetadata ? programName : getLibraryOfProgram(programName), programName);
                        MappingData mappingData = new MappingData(parser, key);
                        mappingData.put(cobolMapping);
                        svmLines.put(key, mapping);
                        // Removing the matched name means only the first SVM line for it is kept;
                        // later lines with that name no longer match and are skipped.
                        setOfPrograms.remove(programName);
                    }
                }
            }
        }
    }

    /**
     * Returns {properties, svm}. When one side's properties are null or empty, the other pair is
     * returned untouched without parsing; otherwise both sides are parsed, so invalid input on
     * either side throws MetaDataException.
     */
    public static String[] merge(String newProperties, String oldProperties, String newSvm, String oldSvm) throws MetaDataException {
        if (newProperties == null || newProperties.length() == 0) {
            return new String[] { oldProperties, oldSvm };
        } else if (oldProperties == null || oldProperties.length() == 0) {
            return new String[] { newProperties, newSvm };
        }
        IDLMetadata newData = new IDLMetadata(newProperties, newSvm);
        IDLMetadata oldData = new IDLMetadata(oldProperties, oldSvm);
        StringBuilder mergedProperties = new StringBuilder();
        StringBuilder mergedSvm = new StringBuilder();
        // The header always carries the highest version and the old side's default library, in
        // inline form with "!?" breaks, so the result contains '=' and the constructor loads it as
        // inline text.
        mergedProperties.append(VERSION_KEY);
        mergedProperties.append('=');
        mergedProperties.append(MAX_VERSION);
        mergedProperties.append(NEW_LINE_PATTERN);
        mergedProperties.append(LIBRARY_KEY);
        mergedProperties.append('=');
        mergedProperties.append(oldData.getLibraryOfProgram(null));
        mergedProperties.append(NEW_LINE_PATTERN);
        mergedProperties.append(PROGRAMS_KEY);
        mergedProperties.append('=');
        StringBuilder programInfos = new StringBuilder();
        boolean firstProg = true;
        // Old names replaced by a new entry; the second loop writes every old program not in this
        // set, after all new ones.
        TreeSet<String> oldProgramsUpdated = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // A duplicate marker already present on the old side is carried over; it is written with
        // the fixed value below, not the old value.
        String duplicatePrograms = oldData.duplicatePrograms;
        for (String p : newData.getProgramNames()) {
            // Outcomes for new program p in library L: an old "p{L}" entry is replaced; a p
            // unknown to the old side is added; a p in the same library replaces the old one; a p
            // in another library is added as "p{L}" beside the old p and sets the duplicate
            // marker.
            if (ExtendedSettings.IS_IGNORE_DUPLICATE_PROGRAM) {
                String pl;
                pl = p + '{' + newData.getLibraryOfProgram(p) + '}';
                if (oldData.getProgramInfo(pl) != null) {
                    Dump.log("IDL Metadata merge: update old " + pl + " entry with new " + pl + " entry", 2);
                    createEntry(pl, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                    oldProgramsUpdated.add(pl);
                    firstProg = false;
                } else {
                    if (oldData.getProgramInfo(p) == null) {
                        Dump.log("IDL Metadata merge: create new " + p + " entry", 2);
                        createEntry(p, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                        firstProg = false;
                    } else {
                        if (newData.getLibraryOfProgram(p).equals(oldData.getLibraryOfProgram(p))) {
                            Dump.log("IDL Metadata merge: update old " + p + " entry with new " + p + " entry", 2);
                            createEntry(p, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                            oldProgramsUpdated.add(p);
                            firstProg = false;

                        } else {
                            duplicatePrograms = DUPLICATE_PROGRAM_VERSION;
                            Dump.log("IDL Metadata merge: create new " + pl + " entry, keep old " + p + " entry", 2);
                            createEntry(pl, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                            firstProg = false;
                        }
                    }
                }
            } else {
                // Without duplicate mode, a program present on both sides in different libraries
                // aborts the whole merge.
                if (oldData.getProgramInfo(p) == null) {
                    Dump.log("IDL Metadata merge: create new " + p + " entry", 2);
                    createEntry(p, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                    firstProg = false;
                } else {
                    if (newData.getLibraryOfProgram(p).equals(oldData.getLibraryOfProgram(p))) {
                        Dump.log("IDL Metadata merge: update old " + p + " entry with new " + p + " entry", 2);
                        createEntry(p, programInfos, p, newData, mergedProperties, mergedSvm, firstProg);
                        oldProgramsUpdated.add(p);
                        firstProg = false;
                    } else {
                        throw new MetaDataException("Program " + p + " in library " + newData.getLibraryOfProgram(p) + " exists already in library "
                                + oldData.getLibraryOfProgram(p) + '.');
                    }
                }
            }
        }
        for (String p : oldData.getProgramNames()) {
            // The contains check ignores letter case, as the old side looks up program info in
            // upper case. A name is therefore skipped here whenever it was updated, whatever its
            // spelling.
            if (!oldProgramsUpdated.contains(p)) {
                Dump.log("IDL Metadata merge keep old " + p + " entry", 2);
                createEntry(p, programInfos, p, oldData, mergedProperties, mergedSvm, firstProg);
                firstProg = false;
            }
        }
        // Ends the programs line; the optional duplicate marker follows, and the program info
        // lines are appended after the whole header.
        mergedProperties.append(NEW_LINE_PATTERN);
        if (duplicatePrograms != null) {
            mergedProperties.append(DUPLICATE_PROGRAMS_KEY);
            mergedProperties.append('=');
            mergedProperties.append(DUPLICATE_PROGRAM_VERSION);
            mergedProperties.append(NEW_LINE_PATTERN);
        }
        return new String[] { mergedProperties.toString() + programInfos.toString(), mergedSvm.toString() };
    }

    /**
     * Appends "prog.<name with underscores>=<info>" to programInfos and "name(alias)[library]" to
     * the programs list, preceded by a comma unless it is the first. progName is the name written,
     * possibly the "p{L}" form, while p is the name looked up in source. The SVM line is found
     * under p's library in source and copied with the platform line separator; a program without
     * one adds nothing.
     */
    private static void createEntry(String progName, StringBuilder programInfos, String p, IDLMetadata source, StringBuilder mergedProperties, StringBuilder mergedSvm,
            boolean firstProg) {
        programInfos.append(PROGRAM_PREFIX);
        programInfos.append(progName.replace(' ', '_'));
        programInfos.append('=');
        programInfos.append(source.getProgramInfo(p));
        programInfos.append(NEW_LINE_PATTERN);
        if (!firstProg) {
            mergedProperties.append(',');
        }
        mergedProperties.append(progName);
        String alias = source.getAliasOfProgram(p);
        if (alias != null) {
            mergedProperties.append('(');
            mergedProperties.append(alias);
            mergedProperties.append(')');
        }
        mergedProperties.append('[');
        String l = source.getLibraryOfProgram(p);
        mergedProperties.append(l);
        mergedProperties.append(']');
        String svmLine = source.svmLines.get(createKey(l, p));
        if (svmLine != null) {
            mergedSvm.append(svmLine + LS);
        }
    }

    public ArrayList<String> getProgramNames() {
        // Returns the internal list itself, so changes by a caller alter this instance; the other
        // collection getters do the same.
        return this.programNames;
    }

    public String getAliasOfProgram(String progName) {
        return this.programAliases.get(progName.toUpperCase(Locale.ENGLISH));
    }

    public String getProgramOfAlias(String aliasName) {
        return this.aliasToProgram.get(aliasName);
    }

    public HashMap<String, MappingData> getCobolMapping() {
        return this.cobolMapping;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getSvmData() {
        return svmData;
    }

    public Set<String> getLibraries() {
        return this.programsInLibrary.keySet();
    }

    public ArrayList<String> getProgramsOfLibrary(String libraryName) {
        return this.programsInLibrary.get(libraryName);
    }

    public String getLibraryOfProgram(String progName) {
        // A null name returns the default library from the library property; merge uses this for
        // the header.
        if (progName == null) {
            return libname;
        }
        return this.programLibrary.get(progName.toUpperCase(Locale.ENGLISH));
    }

    public static String createKey(String libraryName, String programName) {
        // Lower-cases both parts and joins them with '|', so ("LIBA", "Calc") gives "liba|calc"; a
        // null library throws NullPointerException.
        return libraryName.toLowerCase(Locale.ENGLISH) + '|' + programName.toLowerCase(Locale.ENGLISH);
    }

    public String getProgramInfo(String progName) {
        return this.programInfo.get(progName.toUpperCase(Locale.ENGLISH));
    }

    public String getProgramInfoChoice(String progName) {
        return this.programInfoChoice.get(progName.toUpperCase(Locale.ENGLISH));
    }

    public FormatBufferEntries getFormatBufferEntries(String progName) throws FormatBufferException {
        // Info "a,b;DESC;rest" splits with limit 3 into "a,b", "DESC" and "rest": the second part
        // is parsed as the format buffer description and the first is tokenized at commas. Fewer
        // than two semicolons gives the length exception; further semicolons stay in the third
        // part.
        String pi = this.programInfo.get(progName.toUpperCase(Locale.ENGLISH));
        if (pi == null) {
            throw new FormatBufferException("Illegal metadata for program " + progName + "(" + this.programInfo + ")", "no programinfo found");
        }
        String[] s = pi.split(";", 3);
        if (s.length != 3) {
            throw new FormatBufferException("Illegal metadata for program " + progName, "length=" + s.length);
        }
        return FormatBufferParser.createEntries(s[1], new StringTokenizer(s[0], ","));
    }

    public FormatBufferEntries getFormatBufferEntriesFromSVM(String progName) throws FormatBufferException {
        // Same checks as getFormatBufferEntries, but the description comes from the SVM mapping
        // under the program's library; valid program info is still needed for the comma-separated
        // first part.
        String pi = this.programInfo.get(progName.toUpperCase(Locale.ENGLISH));
        if (pi == null) {
            throw new FormatBufferException("Illegal metadata for program " + progName, "no programinfo found");
        }
        String[] s = pi.split(";", 3);
        if (s.length != 3) {
            throw new FormatBufferException("Illegal metadata for program " + progName, "length=" + s.length);
        }
        return FormatBufferParser.createEntries(MappingData.get(this.cobolMapping, getLibraryOfProgram(progName), progName), new StringTokenizer(s[0], ","));
    }

    public SVMParser getSVM(String progName) throws FormatBufferException {
        String pi = this.programInfo.get(progName.toUpperCase(Locale.ENGLISH));
        if (pi == null) {
            throw new FormatBufferException("Illegal metadata for program " + progName, "no programinfo found");
        }
        String[] s = pi.split(";", 3);
        if (s.length != 3) {
            throw new FormatBufferException("Illegal metadata for program " + progName, "length=" + s.length);
        }
        // Returns null when the program has info but no stored SVM line; otherwise each call
        // builds a new SVMParser from the raw line.
        String svm = this.svmLines.get(createKey(getLibraryOfProgram(progName), progName));
        if (svm == null) {
            return null;
        }
        return new SVMParser(svm);
    }

    public static void createIDL(PrintStream pw, String metaData, Properties progMap) {
        // These public overloads print without SVM details; the first prints every program, the
        // second only the named program or alias.
        createIDL(pw, metaData, null, null, false, progMap, ""); // $NON-NLS-1$
    }

    public static void createIDL(PrintStream pw, String metaData, String progName, Properties progMap) {
        createIDL(pw, metaData, progName, null, false, progMap, ""); // $NON-NLS-1$
    }

    public static void createIDL(PrintStream pw, String metaData, String progName, String svm, boolean svmMode, String indent) {
        createIDL(pw, metaData, progName, svm, svmMode, new Properties(), indent);
    }

    private static void createIDL(PrintStream pw, String metaData, String progName, String svm, boolean svmMode, Properties progMap, String indent) {
        // Errors are printed to pw instead of thrown; a failure while printing any program stops
        // all further output.
        if (metaData == null || metaData.length() == 0) {
            return;
        }
        IDLMetadata meta;
        try {
            meta = new IDLMetadata(metaData, svm);
        } catch (Exception e) {
            pw.println();
            pw.println(indent + "Exception processing metadata: " + e.toString());
            return;
        }
        Set<String> libs = meta.getLibraries();
        if (libs.size() == 0) {
            pw.println();
            pw.println(indent + "No library found in metadata");
            return;
        }
        // checking if "progName" is a known alias name.
        if (progName != null && meta.getProgramInfo(progName) == null) {
            // If the name is neither a program nor a known alias, progName becomes null and every
            // program is printed.
            progName = meta.getProgramOfAlias(progName);
        }
        for (String libname : libs) {
            boolean printLibrary = true;
            for (String p : meta.getProgramsOfLibrary(libname)) {
                try {
                    if (progName == null || p.equalsIgnoreCase(progName)) {
                        if (printLibrary) {
                            printLibrary = false;
                            pw.println(indent + "library '" + libname + "' is");
                        }
                        pw.print(indent + "  program '");
                        pw.print(p);
                        String alias = meta.getAliasOfProgram(p);
                        if (alias != null) {
                            pw.print("':'");
                            pw.print(alias);
                        }
                        pw.print("' is");
                        // The progMap value for the program, empty if absent, is printed directly
                        // after "is".
                        pw.println(progMap.getProperty(p, ""));
                        pw.println(indent + "    define data parameter");
                        FormatBufferEntries fpe = meta.getFormatBufferEntries(p);
                        createParams(pw, fpe, 1, indent + "    ", showCobol, fpe);
                        pw.println(indent + "    end-define");
                        SVMParser parser = meta.getSVM(p);
                        if (svmMode && parser != null) {
                            pw.println();
                            pw.println(indent + "    define data parameter // from SVM/CVM data (ValueArea): " + parser.getValueAreaBuffer().trim()); // $NON-NLS-1$
                            pw.println(indent + "                          // from SVM/CVM data (ProgramName):" + parser.getCobolProgramName().trim()); // $NON-NLS-1$
                            pw.print(indent + "                          // from SVM/CVM data (CallType): ");
                            pw.println(interfaceTypeAsString(parser.getSourceType(), parser.getTargetLanguage(), parser.getTargetLanguageFlavour()));
                            pw.print(indent + "                          // from SVM/CVM data (BufferType): ");
                            pw.println(bufferTypeAsString(parser.getBufferType()));
                            pw.print(indent + "                          // from SVM/CVM data (TargetLanguage): ");
                            pw.println(targetlanguageAsString(parser.getTargetLanguage()));
                            pw.println(indent + "                          // from SVM/CVM data (StringArea): " + parser.getStringAreaBuffer().trim()); // $NON-NLS-1$
                            pw.println(indent + "                          // from SVM/CVM data (MetaData): " + parser.getMetaDataPart().trim()); // $NON-NLS-1$
                            pw.println(indent + "                          // from SVM/CVM data (ChannelName): " + parser.getChannelName()); // $NON-NLS-1$
                            pw.println(indent + "                          // from SVM/CVM data (SVM Version): " + parser.getServerMappingVersion().trim()); // $NON-NLS-1$
                            fpe = meta.getFormatBufferEntriesFromSVM(p);
                            // COBOL length details appear when showCobol is set or the SVM target
                            // language is 'O', which targetlanguageAsString shows as COBOL.
                            createParams(pw, fpe, 1, indent + "    ", showCobol || ('O' == parser.getTargetLanguage()), fpe);
                            pw.println(indent + "    end-define // from SVM/CVM data");
                        }
                        pw.println();
                    }
                } catch (Exception e) {
                    pw.println();
                    pw.println(indent + "    Exception processing metadata: " + e.toString());
                    return;
                }
            }
        }
    }

    /**
     * Maps SVM code letters to display names; 'B' gets the alternative linkage name only with
     * target language 'O' and flavour 'M'. Any other letter is returned as itself, so 'X' gives
     * "X"; the two methods below use the same fallback.
     */
    public static String interfaceTypeAsString(char interfaceType, char targetLanguage, char targetLanguageflavour) {
        switch (interfaceType) {
        case 'B':
            if (('O' == targetLanguage) && ('M' == targetLanguageflavour)) {
                return "Micro Focus Standard Linkage"; // $NON-NLS-1$
            }
            return "Batch Standard Linkage"; // $NON-NLS-1$
        case 'D':
            return "CICS DFHCOMAREA"; // $NON-NLS-1$
        case 'W':
            return "CICS DFHCOMMAREA Large Buffer"; // $NON-NLS-1$
        case 'V':
            return "COBOL Converter"; // $NON-NLS-1$
        case 'I':
            return "IMS BMP Standard Linkage"; // $NON-NLS-1$
        case 'M':
            return "IMS MPP (IMS Connect)"; // $NON-NLS-1$
        case 'C':
            return "CICS Channel Container"; // $NON-NLS-1$
        }
        return Character.toString(interfaceType);
    }

    public static String targetlanguageAsString(char s) {
        switch (s) {
        case 'O':
            return "COBOL"; // $NON-NLS-1$
        case 'C':
            return "C"; // $NON-NLS-1$
        case 'P':
            return "PL/I"; // $NON-NLS-1$
        case 'N':
            return "Natural"; // $NON-NLS-1$
        }
        return Character.toString(s);
    }

    public static String bufferTypeAsString(char s) {
        switch (s) {
        case 'D':
            return "Output different to input"; // $NON-NLS-1$
        case 'S':
            return "Output same as input"; // $NON-NLS-1$
        }
        return Character.toString(s);
    }

    /**
     * Prints one line per entry with indent, level, name, IDL type and, at level 1 only, the
     * In/Out direction. Groups recurse with level plus one and two more spaces of indent, while
     * root stays the top-level list so offsets and last-element checks are computed against the
     * whole structure.
     */
    private static void createParams(PrintStream pw, FormatBufferEntries fpe, int level, String indent, boolean isCobol, FormatBufferEntries root) {
        for (int j = 0; j < fpe.size(); j++) {
            FormatBufferEntry fp = fpe.getEntry(j);
            String dir = "";
            if (level == 1) {
                if (fp.isIn()) {
                    dir = " In";
                }
                if (fp.isOut()) {
                    dir += " Out";
                }
            }
            String suffix = "";
            if (isCobol) {
                try {
                    suffix = " /* cl=" + fp.getCobolLength() + " last=" + fp.isLastElement(root) + " offset=" + fp.getOffset(root) + " last="
                            + FormatBufferEntry.getLastElement(fp, root).getName();
                    // The in and out totals are printed once, on the first top-level entry.
                    if (j == 0 && level == 1) {
                        suffix += " in=" + fpe.getCobolLengthIn() + " out=" + fpe.getCobolLengthOut();
                    }
                } catch (IllegalArgumentException e) {
                    // A length or offset that cannot be computed replaces the details with the
                    // exception text rather than stopping the listing.
                    suffix = " " + e.toString();
                }
            }
            pw.println(indent + level + " " + fp.getName() + " " + fp.getIDLType(true) + dir + suffix);
            if (fp.isGroup()) {
                createParams(pw, fp.getGroupElements(), level + 1, indent + "  ", isCobol, root);
            }
        }
    }

    public static void main(String[] args) {
        // With two arguments, a first argument starting with -c turns on COBOL details and the
        // second is the metadata; otherwise the first argument is the metadata. No SVM text is
        // passed, so SVM details appear only for an .idl path with a sibling .svm or .cvm file.
        if (args.length == 2) {
            showCobol = args[0].startsWith("-c");
            createIDL(System.out, args[1], null, null, true, "");
        } else {
            createIDL(System.out, args[0], null, null, true, "");
        }
        System.out.flush();
    }

    /**
     * Returns a set with the target language of the first stored mapping, if it is set
     */
    public Set<Character> getTargetLanguages() {
        Set<Character> languages = new HashSet<Character>();
        if (cobolMapping != null) {
            // Which mapping comes first follows HashMap iteration order, not the order of the SVM
            // lines; a blank language yields an empty set.
            for (MappingData mapping : cobolMapping.values()) {
                Character lang = mapping.getTargetLanguage();
                if (lang != ' ') {
                    languages.add(lang);
                }
                break;
            }
        }
        return languages;
    }

    /**
     * Returns a set of interface types for all stored svm data
     */
    public Set<Character> getInterfaceTypes() {
        Set<Character> types = new HashSet<Character>();
        if (cobolMapping != null) {
            // Blank interface types are skipped, and the set drops repeats.
            for (MappingData mapping : cobolMapping.values()) {
                Character type = mapping.getInterfaceType();
                if (type != ' ') {
                    types.add(type);
                }
            }
        }
        return types;
    }
}
