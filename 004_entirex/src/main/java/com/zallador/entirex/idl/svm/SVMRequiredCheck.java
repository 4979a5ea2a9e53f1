/*
 * Shared base for checks that decide whether server mapping entries need changes. setInput turns
 * one entry, or an array of entries, into a list for the SVMLoader. check then runs commonCheck
 * and, only when that flags nothing, the subclass's specificCheck. commonCheck must come first: it
 * creates one output slot per entry and sets the interface flags from entry 0, and specificCheck
 * reads those flags and writes to the same slots. getOutput joins the filled slots, and log echoes
 * diagnostics to an optional PrintWriter.
 */
package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.IDLConstants;
import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.RPCParam;
import com.zallador.entirex.idl.RPCProgram;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base checks for SVM.
 */
public abstract class SVMRequiredCheck implements ISVMRequiredCheck {

    /**
     * Holds the loaded entries and the IDL root, which every check reads by entry index; it is
     * created in the constructor and fed by setInput.
     */
    public SVMLoader loader;

    /**
     * Raw value given to setInput, returned by getInput even when it was neither a String nor a
     * String array and so was not loaded.
     */
    private Object input;

    /**
     * One slot per loaded entry, in entry order; an empty string means the entry was not flagged.
     * Null until commonCheck calls createOutput.
     */
    private List<String> output;

    private PrintWriter writer;

    /**
     * This flag and the seven below are set only from the source type or target flavour of entry 0
     * in commonCheck, and this class never clears them.
     */
    private boolean isDFHCOMMAREA;

    private boolean isDFHCOMMAREALargeBuffer;

    private boolean isDFHCOMMAREAChannelContainer;

    private boolean isIMSBMP;

    private boolean isIMSMPP;

    private boolean isBatch;

    private boolean isMicroFocus;

    private boolean isConverter;

    /**
     * Constructor.
     */
    public SVMRequiredCheck() {
        loader = new SVMLoader();
    }

    @Override
    public void setInput(Object value) {
        // Stored before loading, so getInput returns the value even if loading below fails.
        input = value;
        if (value instanceof String[]) {
            String[] lines = (String[]) value;
            List<String> svmEntries = new ArrayList<String>();
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                svmEntries.add(lines[i]);
            }
            try {
                loader.loadLines(svmEntries);
            } catch (IOException e) {
                // The loader's IOException is rethrown as an unchecked IllegalArgumentException
                // carrying the original as its cause.
                throw new IllegalArgumentException(e);
            }
        } else if (value instanceof String) {
            // A single string is loaded as a one-entry list; values of any other type are stored
            // but not loaded.
            String line = (String) value;
            List<String> svmEntries = new ArrayList<String>();
            svmEntries.add(line);
            try {
                loader.loadLines(svmEntries);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Common checks, independently of the language used.
     *
     * @return boolean true if changes required
     */
    protected boolean commonCheck() {
        boolean result = false;

        if (loader != null) {
            int size = loader.getSize();
            // Must precede every setOutput call, here or in specificCheck, because ArrayList.set
            // only replaces existing slots.
            createOutput(size);

            for (int i = 0; i < size; i++) {
                boolean lineCheck = false;
                char sourceType = loader.getSourceType(i);

                // Each case decides whether the source type alone, or together with the buffer
                // type, flags the entry. For example, source 'D' with buffer type 'D' is flagged
                // at once, while 'D' with any other buffer type goes on to the option checks
                // below.
                switch (sourceType) {
                    case 'C':
                        lineCheck = true;
                        if (i == 0) {
                            isDFHCOMMAREAChannelContainer = true;
                        }
                        break;
                    case 'D':
                        lineCheck = ('D' == loader.getBufferType(i));
                        if (i == 0) {
                            isDFHCOMMAREA = true;
                        }
                        break;
                    case 'I':
                        // IMS entries are flagged when a parenthesised format-area group has an
                        // option starting with M=, as in (M=X) or (A,M=X).
                        lineCheck = faBufferContains(i, "M="); //$NON-NLS-1$
                        if (i == 0) {
                            isIMSBMP = true;
                        }
                        break;
                    case 'M':
                        lineCheck = ('D' == loader.getBufferType(i));
                        if (i == 0) {
                            isIMSMPP = true;
                        }
                        break;
                    case 'V':
                        lineCheck = ('D' == loader.getBufferType(i));
                        if (i == 0) {
                            isConverter = true;
                        }
                        break;
                    case 'W':
                        lineCheck = true;
                        if (i == 0) {
                            isDFHCOMMAREALargeBuffer = true;
                        }
                        break;
                    // Other source types are not flagged here. On entry 0 a target flavour of 'M'
                    // wins, so an entry with source 'B' and flavour 'M' sets only isMicroFocus.
                    default:
                        if (i == 0) {
                            char targetFlavour = loader.getTargetFlavour(i);
                            if ('M' == targetFlavour) {
                                isMicroFocus = true;
                            } else if ('B' == sourceType) {
                                isBatch = true;
                            }
                        }
                        break;
                }

                // An entry not yet flagged is flagged when any parameter of its IDL program, at
                // any depth, has an option starting with C or H.
                if (!lineCheck) {
                    String[] searchStrings = new String[] { "C", "H" }; //$NON-NLS-1$ //$NON-NLS-2$
                    lineCheck = faBufferContains(i, searchStrings);
                }

                // Converter entries ('V') never count as renamed; for any other entry, a target
                // name that differs from the IDL program name flags it.
                if (!lineCheck && ('V' != sourceType)
                        && (isProgramRenamed(i))) {
                    lineCheck = true;
                }

                if (lineCheck) {
                    result = true;
                    setOutput(i, loader.getLines().get(i));
                }
            }
        }

        return result;
    }

    /**
     * Return true if the target program name (TP tag or target name) differs from the IDL program name.
     *
     * @param lineNumber
     * @return true if the program is renamed, false if not
     */
    private boolean isProgramRenamed(int lineNumber) {
        boolean result = false;

        if (loader != null) {

            String programName = loader.getProgramName(lineNumber);
            // A TP= property in the string area overrides the stored target name; the loader's
            // target name is used only when that property is missing or blank.
            String targetName = getProperty("TP=", loader.getSABuffer(lineNumber)); //$NON-NLS-1$
            if ((targetName == null) || (targetName.trim().length() == 0)) {
                targetName = loader.getTargetName(lineNumber);
            }
            // With no target name at all, the entry counts as not renamed. The comparison ignores
            // case, so MYPROG and myprog match.
            if (targetName != null) {
                result = !targetName.equalsIgnoreCase(programName);
            }
        }

        log("isProgramRenamed " + result); //$NON-NLS-1$

        return result;
    }

    /**
     * Reads a property of the form key n,text from the string area buffer, where n is the length of text.
     */
    private static String getProperty(String key, String saBuffer) {
        String value = null;

        if ((saBuffer != null) && (key != null)) {
            int index = saBuffer.indexOf(key);
            if (index != -1) {
                int commaIndex = saBuffer.indexOf(',', index + key.length());
                if (commaIndex != -1) {
                    // Only NumberFormatException is caught, and it gives null; a length that runs
                    // past the end of the buffer makes substring throw
                    // StringIndexOutOfBoundsException.
                    try {
                        // The length is parsed from the digits between the key and the next comma.
                        // For TP=5,ABCDE this gives 5; the value starts at 0+3+1+1 = 5 and ends at
                        // 10, giving ABCDE.
                        int length = Integer.parseInt(saBuffer.substring(index + key.length(), commaIndex));
                        // The start is found from the printed width of the number, not from the
                        // comma, so the digits must have no leading zeros.
                        int sLength = ("" + length).length(); //$NON-NLS-1$
                        value = saBuffer.substring(index + key.length() + 1 + sLength, index + key.length() + 1
                                + sLength + length);
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
            }
        }

        return value;
    }

    /**
     * Check if FormatOption indicated by lineNumber contains search string.
     *
     * @param lineNumber
     *            the line index in the entry
     * @param searchString
     *            the search string
     * @return true if contained, false if not contained
     */
    @Override
    public boolean faBufferContains(int lineNumber, String searchString) {
        boolean result = false;

        if (loader != null) {
            String buffer = loader.getFABuffer(lineNumber);

            if (buffer != null) {
                // The character class splits on '*', '(' and ')', so A10(M=X)B yields A10, M=X and
                // B; the parts at odd indexes are taken as parenthesised option groups.
                String[] bufferParts = buffer.split("[*(*)*]"); //$NON-NLS-1$
                int length = bufferParts.length;
                log(" regular expression entries=" + length); //$NON-NLS-1$
                for (int i = 0; i < length; i++) {
                    if ((i % 2) == 1) {
                        String options = '(' + bufferParts[i] + ')';
                        log("   faBufferContains try to find " + searchString + " in " + options); //$NON-NLS-1$ //$NON-NLS-2$
                        // The search string must start the group or follow a comma: searching M=
                        // matches (A,M=X) through ,M= but not (AM=X).
                        result = (options.indexOf('(' + searchString) != -1)
                                || (options.indexOf("," + searchString + ')') != -1) //$NON-NLS-1$
                                || (options.indexOf("," + searchString + ',') != -1) //$NON-NLS-1$
                                || (options.indexOf("," + searchString) != -1); //$NON-NLS-1$

                        if (result) {
                            break;
                        }
                    }
                }
            }
        }

        log("faBufferContains(searchString=" + searchString + ") " + result); //$NON-NLS-1$ //$NON-NLS-2$

        return result;
    }

    /**
     * Check if FormatOption indicated by lineNumber contains search strings, based on IDL parameters.
     *
     * @param lineNumber
     *            the line index in the entry
     * @param searchStrings
     *            strings to search for
     * @return true if contained, false if not contained
     */
    @Override
    public boolean faBufferContains(int lineNumber, String[] searchStrings) {
        boolean result = false;

        if (loader != null) {
            String buffer = loader.getFABuffer(lineNumber);

            if (buffer != null) {
                // The format buffer is fetched only to skip entries that lack one; the search
                // itself runs over the parsed parameter options of the matching IDL program.
                IDLRoot idlRoot = loader.getIdlRoot();
                if (idlRoot != null) {
                    String libraryName = loader.getLibraryName(lineNumber);
                    String programName = loader.getProgramName(lineNumber);

                    int numberOfLibraries = idlRoot.getNumberOfLibraries();
                    for (int i = 0; i < numberOfLibraries; i++) {
                        IDLLibrary library = idlRoot.getLibrary(i);
                        // Library and program names are compared with equals, so case must match
                        // exactly; if no program matches, the result stays false.
                        if (libraryName.equals(library.getIdlName())) {
                            int numberOfProgs = library.getNumberOfProgs();
                            for (int j = 0; j < numberOfProgs; j++) {
                                RPCProgram program = library.getProgramAtIndex(j);
                                if (programName.equals(program.getIdlName())) {
                                    result = faBufferContains(program.getParams(), searchStrings);
                                }
                                if (result) {
                                    break;
                                }
                            }
                        }
                        if (result) {
                            break;
                        }
                    }
                }
            }
        }

        log("faBufferContains " + result); //$NON-NLS-1$

        return result;
    }

    /**
     * Check if Vector of RPCParams contains search strings. This method will be called recursively.
     *
     * @param params
     *            the Vector of search in
     * @param searchStrings
     *            search strings to search for
     * @return true if contained, false if not contained
     */
    @Override
    public boolean faBufferContains(Vector<RPCParam> params, String[] searchStrings) {
        boolean result = false;
        if (params != null) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                RPCParam param = params.get(i);
                Vector<String> options = param.options;
                // A parameter without options cannot match itself, but its nested parameters are
                // still searched below.
                if (options != null) {
                    int length = searchStrings.length;
                    for (int j = 0; j < length; j++) {
                        String search = searchStrings[j];
                        int optionsSize = options.size();
                        for (int k = 0; k < optionsSize; k++) {
                            String option = options.get(k);
                            log("faBufferContains: " + search + " vs. " + option //$NON-NLS-1$ //$NON-NLS-2$
                                    + " from parameter " + param); //$NON-NLS-1$
                            // Prefix match: C matches an option CI but not IC.
                            result = option.startsWith(search);
                            if (result) {
                                break;
                            }
                        }
                        if (result) {
                            break;
                        }
                    }
                }
                if (result) {
                    break;
                }
                // Nested parameters are searched depth-first after the parameter's own options,
                // and the first hit anywhere ends the whole search.
                result = faBufferContains(param.getParams(), searchStrings);
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Language-specific checks. Performed by subclasses.
     *
     * @return boolean true if changes required
     */
    protected abstract boolean specificCheck();

    @Override
    public boolean isInterfaceTypeDFHCOMMAREA() {
        return isDFHCOMMAREA;
    }

    @Override
    public boolean isInterfaceTypeDFHCOMMAREALargeBuffer() {
        return isDFHCOMMAREALargeBuffer;
    }

    @Override
    public boolean isInterfaceTypeDFHCOMMAREAChannelContainer() {
        return isDFHCOMMAREAChannelContainer;
    }

    @Override
    public boolean isInterfaceTypeIMSBMP() {
        return isIMSBMP;
    }

    @Override
    public boolean isInterfaceTypeIMSMPP() {
        return isIMSMPP;
    }

    @Override
    public boolean isInterfaceTypeBATCH() {
        return isBatch;
    }

    @Override
    public boolean isInterfaceTypeMicroFocus() {
        return isMicroFocus;
    }

    @Override
    public boolean isInterfaceTypeConverter() {
        return isConverter;
    }

    /**
     * The check: if there is input and a loader was successfully created then the checks can be performed.
     *
     * @return boolean whether or not input is valid
     */
    protected abstract boolean isValidInput();

    @Override
    public boolean check() {
        // Invalid input skips every check and returns true, the same value that means changes are
        // required.
        boolean result = true;

        if (isValidInput()) {
            // || short-circuits: when commonCheck flags anything, specificCheck does not run, so
            // its language-specific entries are not added to the output.
            result = commonCheck() || specificCheck();
        }

        return result;
    }

    /**
     * Returns the input.
     *
     * @return the input
     */
    protected Object getInput() {
        return input;
    }

    protected void createOutput(int initialCapacity) {
        // Pre-filled with empty strings so that setOutput can replace any index from 0 to
        // initialCapacity - 1; a new call discards earlier results.
        output = new ArrayList<String>(initialCapacity);

        for (int i = 0; i < initialCapacity; i++) {
            output.add(""); //$NON-NLS-1$
        }
    }

    protected void setOutput(int index, String line) {
        output.set(index, line);
    }

    /**
     * Return a string containing all problematic SVM lines
     *
     * @return String the invalid entries
     */
    @Override
    public String getOutput() {
        StringBuilder sb = new StringBuilder();

        // Returns an empty string when called before any check has created the output.
        if ((output != null) && !output.isEmpty()) {
            Iterator<String> iterator = output.iterator();

            while (iterator.hasNext()) {
                String line = iterator.next();
                // Empty slots belong to entries that were not flagged. Only flagged entries are
                // written, in entry order, each followed by IDLConstants.NEW_LINE.
                if ((line != null) && (line.length() > 0)) {
                    sb.append(line);
                    sb.append(IDLConstants.NEW_LINE);
                }
            }
        }

        return sb.toString();
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }

    @Override
    public void setWriter(PrintWriter pw) {
        writer = pw;
    }

    protected void log(String message) {
        if (writer != null) {
            writer.println(message);
        }
    }
}
