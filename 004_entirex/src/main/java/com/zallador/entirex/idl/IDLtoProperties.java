package com.zallador.entirex.idl;

import com.zallador.entirex.aci.RPCService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The IDLtoProperties takes an IDL and generates a descriptor for the
 * WmEntireX Adapter, which is represented by the internal java.util.Property
 * class.
 * <p>
 * <b>Java/WebMethods:</b>
 * <pre><code>
 *     Properties adapterDescriptor =  new IDLtoProperties().
 *         createDescriptor("FILE IdlName ;PROGRAM Echo GLOBAL((A10)) PARAMS((A1 10,A)) END-PROCEDURE END-PROGRAM",
 *                           false)
 * </code></pre>
 * <b>Java:</b>
 * <pre>
 *     FileInputStream in = new FileInputStream(&quot;MyService.idl&quot;);
 *     IDLtoProperties i2p = new IDLtoProperties();
 *     Properties adapterDescriptor = i2p.createDescriptor(in);
 * </pre>
 * <p>
 * Additional to the creation of the adapter descriptor this class provides methods to
 * query details of the IDL, like getAllParameters(), getLibraryName(),
 * getProgramAndServiceNames() and a method to generate a property file
 * (idlPropertiesToString()).
 *
 */
public class IDLtoProperties {

    /**
     * Set only by createDescriptor(IDLRoot), and taken from the first library alone.
     */
    private boolean isReliableEnabled;
    private IDLLibrary library;
    private String maxVersion;
    private IdlModel model;

    /**
     * Creates an IDLtoProperties object, which generates the internal descriptor.
     * Use the version of this <code>mapping tool</code> to set the version of the
     * <code>properties</code>.
     */
    public IDLtoProperties() {
        // Without an explicit version the descriptor carries the newest version this mapping
        // knows.
        maxVersion = IDLMetadata.MAX_VERSION;
    }

    /**
     * Creates an IDLtoProperties object, which generates the internal descriptor.
     *
     * @param rpcVersion
     *     the descriptor version to set
     */
    public IDLtoProperties(int rpcVersion) {
        maxVersion = Integer.toString(rpcVersion);
    }

    /**
     * Checks if all parameters of all programs of the library are of input type only.
     *
     * @return true if all parameters of every <code>RPCProgram</code>
     *     are of input type, false if the library has no programs.
     */
    public boolean checkForInParametersOnly() {
        RPCProgram program = library.getFirstProgram();
        // Starts as false when the library has no programs. The loop then stops at the first
        // program that has a parameter other than input.
        boolean onlyInParameters = (program != null);
        while (program != null) {
            onlyInParameters &= checkForInParametersOnly(program);
            if (!onlyInParameters) {
                break;
            }
            program = library.getNextProgram();
        }
        return onlyInParameters;
    }

    /**
     * Creates the descriptor from an internal model.
     *
     * @param lib
     *     the library that should be used
     *
     * @return an adapter descriptor as a java.util.Properties object
     */
    public Properties createDescriptor(IDLLibrary lib) {
        Properties prop = new Properties();
        prop.put("version", maxVersion);
        prop.put("library", lib.getIdlName());
        prop.put("programs", "");
        updateDescriptor(lib, prop);
        return prop;
    }

    /**
     * Creates the descriptor from all libraries of a parsed IDL.
     *
     * @param root
     *     the root of the parsed IDL
     *
     * @return an adapter descriptor, or null if the IDL contains no library
     *
     * @throws ParserException if a program is found in more than one library
     */
    public Properties createDescriptor(IDLRoot root) throws ParserException {
        // Reset the state first so a descriptor or flag from an earlier call cannot leak into this
        // one.
        properties = null;
        isReliableEnabled = false;
        List<IDLLibrary> libs = root.getLibraries();
        // Use the 1st library in the file
        if (!libs.isEmpty()) {
            // Only the first library becomes the current one for getLibrary, getLibraryName and
            // getProgramAndServiceNames.
            library = libs.get(0);
            properties = createDescriptor(library);
            // The reliable flag looks only at the first library; programs from further libraries
            // never change it.
            isReliableEnabled = checkForInParametersOnly();

            // Add further libraries. There might be multiple of them
            for (int i = 1; i < libs.size(); i++) {
                // On a duplicate the exception is thrown after the field already holds the partly
                // merged descriptor, including the updated "programs" list.
                String duplicate = updateDescriptor(libs.get(i), properties);
                if (duplicate != null) {
                    throw new ParserException("Program " + duplicate + " is in multiple libraries", 0);
                }
            }
        }
        return properties;
    }

    /**
     * Parses the IDL in the InputStream, and returns an adapter descriptor.
     *
     * @param idlText
     *     the input stream containing the IDL
     *
     * @return an adapter descriptor as a java.util.Properties object
     */
    public Properties createDescriptor(InputStream idlText) throws ParserException {
        model = new IdlModel(idlText);
        root = model.getRoot();
        return createDescriptor(root);
    }

    /**
     * Generates the descriptor from an internal model.
     *
     * @param rpcVersion
     *     the descriptor version to set
     *
     * @return an adapter descriptor as a java.util.Properties object
     *
     * @throws ParserException
     */
    public Properties modifyDescriptor(int rpcVersion) throws ParserException {
        maxVersion = Integer.toString(rpcVersion);
        // Reuses the root from the last createDescriptor(InputStream/String) call, so one of those
        // must run first.
        return createDescriptor(root);
    }

    /**
     * Creates an adapter descriptor from the IDL in the String.
     *
     * @param idlText
     *     the String containing the IDL
     * @param addChoiceAlternatives
     *     whether choice alternatives are added while parsing
     *
     * @return an adapter descriptor as a java.util.Properties object
     */
    public Properties createDescriptor(String idlText, boolean addChoiceAlternatives) throws ParserException {
        model = new IdlModel(idlText, addChoiceAlternatives);
        root = model.getRoot();
        return createDescriptor(root);
    }

    /**
     * Returns all parameters of a program.
     *
     * @param prog
     *     the RPCProgram, whose parameters should be retrieved
     * @param resolved
     *     whether direct and indirect parameters shall be retrieved or direct only.
     *
     * @return an array containing all parameters
     */
    public RPCParam[] getAllParameters(RPCProgram prog, boolean resolved) {
        // Depth-first pre-order: each parameter is followed at once by all of its nested
        // parameters.
        List<RPCParam> parameters = new ArrayList<RPCParam>();

        for (RPCParam p : prog.getParams()) {
            parameters.add(p);

            RPCParam[] pParams = getAllParameters(p, resolved);
            parameters.addAll(Arrays.asList(pParams));
        }

        return parameters.toArray(new RPCParam[parameters.size()]);
    }

    /**
     * Returns the library of the current IDL.
     *
     * @return the IDLLibrary object.
     */
    public IDLLibrary getLibrary() {
        return library;
    }

    /**
     * Returns the name of the first library in the IDL.
     *
     * @param useAliases
     *     Return the alias name of the library instead of the <code>idlName</code>
     *
     * @return the name of the library.
     */
    public String getLibraryName(boolean useAliases) {
        // An alias is used only when one is present and non-empty; otherwise the IDL name is used,
        // or null when no library is loaded.
        if (useAliases && (library != null)
            && (library.getIdlAliasName() != null)
            && (library.getIdlAliasName().length() > 0)) {
            return library.getIdlAliasName();
        } else {
            return (library == null) ? null : library.getIdlName();
        }
    }

    /**
     * Returns the names of all programs in the IDL and
     * their corresponding services.
     *
     * @return a two dimensional array containing the program
     *     names and the names of the services associated with the programs
     */
    public String[][] getProgramAndServiceNames() {
        return getProgramAndServiceNames(false);
    }

    /**
     * Returns the names of all programs in the IDL and
     * their corresponding services.
     *
     * @param useAlias
     *     whether the alias program names should be used
     *
     * @return a two dimensional array containing the program
     *     names and the names of the services associated with the programs
     */
    public String[][] getProgramAndServiceNames(boolean useAlias) {
        return getProgramAndServiceNames(useAlias, false);
    }

    /**
     * Returns the names of programs in the IDL and
     * their corresponding services.
     *
     * @param useAlias
     *     whether the alias program names should be used
     * @param onlyScalars
     *     Return only information about programs with
     *     input parameters only or no parameters
     *
     * @return a two dimensional array containing the program
     *     names and the names of the services associated with the programs (format: <numberOfPrograms, 2>)
     */
    public String[][] getProgramAndServiceNames(boolean useAlias, boolean onlyScalars) {
        // Needs a prior createDescriptor call, because library is set only there.
        List<RPCProgram> programs = library.getProgs();
        // Sized for every program. With onlyScalars, rows for skipped programs stay null at the
        // end, so they are trimmed below.
        String[][] programNames = new String[programs.size()][2];
        int i = 0;

        for (RPCProgram program : programs) {
            // Skip programs with parameters other than input
            if (onlyScalars && !checkForInParametersOnly(program)) {
                continue;
            }

            String name = program.getIdlAliasName();

            if (useAlias && (name != null) && (name.length() > 0)) {
                programNames[i][0] = name;
            } else {
                programNames[i][0] = program.getIdlName();
            }

            String serviceName = program.getInlineComment();

            if ((serviceName != null) && (serviceName.trim().length() != 0)) {
                StringTokenizer st = new StringTokenizer(serviceName.trim());

                // When the inline comment has several tokens, the second one is the service name;
                // a single token is used as it is. For example, "X lib:svc" gives "lib:svc".
                if (st.countTokens() > 1) {
                    st.nextElement();
                    serviceName = (String) st.nextElement();
                }
            } else {
                // Fallback name built from the first library. For example, library "LIB" and
                // program "ECHO" give "LIB:ECHOService".
                serviceName = getLibraryName(false) + ':' + programNames[i][0] + SERVICE_SUFFIX;
            }

            programNames[i][1] = serviceName.trim();
            i++;
        }

        // Copy to smaller array to avoid returning empty elements
        // only do that, if programs were filtered
        if (onlyScalars) {
            // Keep only the i rows filled above, so callers never see null rows.
            String[][] programsFound = new String[i][2];

            for (int j = 0; j < i; j++) {
                programsFound[j][0] = programNames[j][0];
                programsFound[j][1] = programNames[j][1];
            }

            return programsFound;
        }

        return programNames;
    }

    /**
     * Generates a property file from the internal connector descriptor.
     *
     * @return the property file as a String
     *
     * @throws IOException
     */
    public String idlPropertiesToString() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // store writes the header comment and a timestamp line, then the entries. The byte stream
        // is ISO 8859-1, which matches the decoding below.
        properties.store(baos, "Properties for WmEntireX Adapter");
        // Line breaks are turned into '?' and '!' so the whole file comes back as a single line.
        return baos.toString(STRING_ENCODING).replace('\n', '?').replace('\r', '!');
    }

    /**
     * Returns whether there are only input parameters in the IDL, which
     * makes reliable messaging possible.
     *
     * @return true if only input parameters were found.
     */
    public boolean isReliableEnabled() {
        return isReliableEnabled;
    }

    /**
     * Returns the adapter properties for a program.
     *
     * @param prog
     *     the program a parameter list should be generated for
     *
     * @return a String containing a list of parameters and the type separated by ;, empty if no parameters are needed.
     */
    private String getAdapterProperties(RPCProgram prog) {
        // Result layout:
        // "p1,p2,...;format.;count;inOutLen;outLen;protocol;hasGroup;hasVarOut;maxVersion". The
        // first field is empty when there are no parameters.
        StringBuilder buf = new StringBuilder();
        // Nested parameters are included, so group members are listed right after their group.
        RPCParam[] children = getAllParameters(prog, true);

        if (children != null) {
            for (RPCParam element : children) {
                if (buf.length() > 0) {
                    buf.append(',');
                }

                buf.append(element.getIdlName());
            }
        }

        buf.append(';');
        buf.append(prog.getFormatString());
        buf.append('.');
        buf.append(';');
        buf.append(prog.getNumberOfParameters());
        buf.append(';');
        buf.append(prog.getInOutParameterLength());
        buf.append(';');
        buf.append(prog.getOutParameterLength());
        buf.append(';');

        // Calculate "Required Version" property
        // At least 2000, at least 2030 if the CVM flag is set
        int protocol = Math.max(MINIMAL_RPC_VERSION, prog.getRequiredProtocol());

        if (hasCvm && (protocol < 2030)) {
            protocol = 2030;
        }

        buf.append(Integer.toString(protocol));
        buf.append(';');
        buf.append(prog.hasGroup());
        buf.append(';');
        buf.append(prog.hasVariableOutParameter() ? "true" : "false");
        buf.append(';');
        buf.append(RPCService.RPC_MAX_VERSION_STRING);

        return buf.toString();
    }

    private RPCParam[] getAllParameters(RPCParam param, boolean resolved) {
        List<IDLNode> parameters = new ArrayList<IDLNode>();
        IDLNode[] children = param.getChildren();

        for (IDLNode element : children) {
            parameters.add(element);

            // Every child is cast to RPCParam, so a child of any other node type throws
            // ClassCastException.
            RPCParam[] allParameters = getAllParameters((RPCParam) element, resolved);

            for (RPCParam allParameter : allParameters) {
                parameters.add(allParameter);
            }
        }

        return parameters.toArray(RPC_PARAM_EMPTY_ARRAY);
    }

    private String updateDescriptor(IDLLibrary lib, Properties prop) {
        // Starts from the existing list, so each further library appends to the programs already
        // there.
        StringBuilder buf = new StringBuilder(prop.getProperty("programs"));
        RPCProgram prog = lib.getFirstProgram();
        // Throws NumberFormatException if the version is not numeric.
        int maxVersionInt = Integer.parseInt(maxVersion);

        while (prog != null) {
            if (buf.length() > 0) {
                buf.append(',');
            }

            // Program might be given as <name> or <name>(<alias>)
            buf.append(prog.getIdlName());

            String alias = prog.getIdlAliasName();

            if ((alias != null) && (alias.length() > 0)) {
                buf.append('(');
                buf.append(alias);
                buf.append(')');
            }

            // The library suffix is added only for versions above 2. For example,
            // "ECHO(Echo)[LIB]" against plain "ECHO(Echo)".
            if (maxVersionInt > 2) {
                buf.append('[');
                buf.append(lib.getIdlName());
                buf.append(']');
            }

            prog = lib.getNextProgram();
        }

        prop.put("programs", buf.toString());

        // Duplicate programs ?
        for (prog = lib.getFirstProgram(); prog != null; prog = lib.getNextProgram()) {
            // Keys use the IDL name with spaces turned into underscores. The first program whose
            // key already exists, possibly from an earlier library, stops the loop and is
            // returned.
            if (prop.containsKey("prog." + prog.getIdlName().replace(' ', '_'))) {
                return prog.getIdlName();
            }

            prop.put("prog." + prog.getIdlName().replace(' ', '_'), getAdapterProperties(prog));
        }

        return null;
    }

    /**
     * The class internal properties.
     */
    private Properties properties = null;
    private IDLRoot root;
    /**
     * Raises the protocol written for every program to at least 2030; it must be set before the
     * descriptor is created.
     */
    private boolean hasCvm = false;
    private static final int MINIMAL_RPC_VERSION = 2000;
    private static final String PROPERTIES_HEADER = "Properties for WmEntireX Adapter";

    /**
     * Sets the information that the local CVM is used.
     *
     * @param hasCvm
     *     Local flag
     */
    public void setHasCvm(boolean hasCvm) {
        this.hasCvm = hasCvm;
    }

    /**
     * return true, if all parameters are of type IN.
     *
     * @param program
     *
     * @return true if all parameters are of type input only
     */
    private static boolean checkForInParametersOnly(RPCProgram program) {
        // Starts as true, so a null program or one with no parameters counts as input-only.
        boolean onlyInParameters = true;

        if (program != null) {
            List<RPCParam> params = program.getParams();

            if (params != null) {
                int size = params.size();

                for (int i = 0; i < size; i++) {
                    RPCParam param = params.get(i);

                    // Any direction other than 'I' disqualifies the program; only top-level
                    // parameters are checked.
                    if (param.getDirection() != 'I') {
                        // found a parameter with other usage than IN, could stop here
                        onlyInParameters = false;
                        break;
                    }
                }
            }
        }

        return onlyInParameters;
    }

    private static final RPCParam[] RPC_PARAM_EMPTY_ARRAY = new RPCParam[0];
    private static final String SERVICE_SUFFIX = "Service";
    private static final String STRING_ENCODING = "ISO-8859-1";

}

// class IDLtoProperties
