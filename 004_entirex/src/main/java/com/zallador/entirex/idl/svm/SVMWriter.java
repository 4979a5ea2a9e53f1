/*
 * Writes server mapping records, one line per RPC program, each starting with 'M' and the
 * upper-cased library and program names padded to 127 characters. A fixed-width header follows,
 * then a data area made of the format area (FA), an optional value area (VA) and a string area
 * (SA), each marked by a four-character tag. The first constructor takes a caller-supplied
 * three-part buffer and builds header fields from the writer's settings. The second takes programs
 * that carry their own areas and metadata and copies them in. Setters must be called before
 * writeMapping, which uses standard output when no writer was set, stamps the time once and
 * flushes at the end.
 */
package com.zallador.entirex.idl.svm;

import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLUtilities;
import com.zallador.entirex.idl.RPCProgram;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Write output in server mapping file format.
 */
public class SVMWriter {

    private final char sourceType;
    private IDLLibrary library;
    private final RPCProgram program;
    private RPCProgram[] programs = null;
    /**
     * Index 0 is the format area without its trailing period, 1 the value area and 2 the string
     * area; writeProgram may grow it to three slots but puts the original array back after each
     * record.
     */
    private String[] svmBuffer;
    private final char targetLanguage;
    private char targetFlavour;
    private boolean writeHeader;
    private char creatingComponent;

    // overrides default TPN
    private String targetName;
    /**
     * Selects 'S' in the header. The first constructor sets it true and the second leaves it
     * false, but a 'C' source type writes 'S' regardless.
     */
    private boolean outSameAsIn;
    private String cicsChannelName = null;

    /**
     * Created on System.out by checkWriter when setWriter was not called first.
     */
    private BufferedWriter br;
    private String timeStamp;

    /**
     * Four-character format version of the metadata vector, also written as the last field of
     * createSvmPrimaryKey.
     */
    private static final String VERSION = "SV01";
    private static final String ZERO = "0";

    public SVMWriter(IDLLibrary idlLibrary, RPCProgram idlProgram, String[] buffer,
                     char sSourceType, char sTargetLanguage) {
        library = idlLibrary;
        program = idlProgram;
        svmBuffer = buffer;
        sourceType = sSourceType;
        targetLanguage = sTargetLanguage;
        targetFlavour = ' ';
        creatingComponent = 'E';
        outSameAsIn = true;
    }

    /**
     * For programs that carry their own format, value and string areas and metadata; library and
     * svmBuffer are set per program in writeSvm, and the character settings stay blank because the
     * stored metadata string replaces the fields they feed.
     */
    public SVMWriter(RPCProgram[] idlPrograms) {
        library = null;
        program = null;
        programs = idlPrograms;

        targetLanguage = ' ';
        targetFlavour = ' ';
        sourceType = ' ';
        creatingComponent = ' ';
        svmBuffer = null;
    }

    public void writeMapping() throws IOException {
        checkWriter();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Keeps the first 15 characters: year through seconds (14 digits) plus the
        // tenths-of-a-second digit, so every record of one call shares the same stamp.
        timeStamp = formatter.format(Calendar.getInstance().getTime()).substring(0, 15);
        writeSvm();
        br.flush();
    }

    public void setTargetFlavour(char value) {
        targetFlavour = value;
    }

    /*
     * ============= Private methods ===================================== *
     */

    private void writeSvm() throws IOException {
        // With a library, either the single given program or every program of the library is
        // written, all using the buffer passed to the constructor.
        if (library != null) {
            if (writeHeader) {
            }
            if (program != null) {
                writeProgram(program);
            } else {
                int numberOfProgs = library.getNumberOfProgs();
                for (int i = 0; i < numberOfProgs; i++) {
                    RPCProgram prog = library.getProgramAtIndex(i);
                    writeProgram(prog);
                }
            }
        } else if (programs != null) {
            int numberOfProgs = programs.length;
            for (int i = 0; i < numberOfProgs; i++) {
                // The library name in each record comes from that program's own parent, so
                // programs from different libraries can be mixed in one array.
                library = (IDLLibrary) programs[i].getParent();
                svmBuffer = new String[3];
                String svmFormatArea = programs[i].getSvmFormatAreaString();
                // A stored format area ending in '.' loses it here because writeFA appends the
                // period itself, e.g. "X." becomes "X".
                if (svmFormatArea != null && svmFormatArea.length() > 0 && svmFormatArea.endsWith(".")) {
                    svmBuffer[0] = svmFormatArea.substring(0, svmFormatArea.length() - 1);
                } else {
                    svmBuffer[0] = svmFormatArea;
                }
                svmBuffer[1] = programs[i].getSvmValueAreaString();
                svmBuffer[2] = programs[i].getSvmStringAreaString();
                writeProgram(programs[i], true);
            }
        }
    }

    private void writeProgram(RPCProgram prog) throws IOException {
        writeProgram(prog, false);
    }

    private void writeProgram(RPCProgram prog, boolean useMetaDataDirectly) throws IOException {
        if (prog != null) {
            String givenTargetName = targetName;
            // Array clone is a shallow copy, so growing svmBuffer or replacing its SA slot below
            // leaves this snapshot unchanged.
            String[] givenBuffer = svmBuffer.clone();
            br.write('M');
            String name = library.getIdlName();
            br.write(fill(IDLUtilities
                    .toUpperCaseCompatibleToCLocaleOfPgmLangC(name), 127));
            name = prog.getIdlName();
            br.write(fill(IDLUtilities
                    .toUpperCaseCompatibleToCLocaleOfPgmLangC(name), 127));
            if (useMetaDataDirectly) {
                // The stored metadata string stands in for the file version, '*BMF*', target, flag
                // and timestamp fields written in the other branch.
                br.write(prog.getSvmMetaDataString());
            } else {
                // File version
                br.write("01");
                br.write("*BMF*");
                // Target name
                if (targetLanguage == 'O') {
                    // For target language 'O', a missing target name defaults to the program's IDL
                    // name, then is upper-cased and cut or padded to 8 characters, e.g. "calc"
                    // becomes "CALC    ".
                    if (targetName == null) {
                        targetName = name;
                    }
                    // targetName, and the buffer whose string area carries it as TP, are restored
                    // after the record, so each program in the same run uses its own name.
                    targetName = targetName.toUpperCase(Locale.ENGLISH);
                    br.write(fill(targetName, 8));
                } else
                    br.write(fill("", 8));
                // Target language, flavour, source type
                br.write(targetLanguage);
                br.write(targetFlavour);
                br.write(sourceType);
                if (outSameAsIn || 'C' == sourceType)
                    br.write('S'); // same
                else
                    br.write('D'); // different
                br.write('F');
                br.write(creatingComponent);
                br.write(timeStamp);
            }
            // These 17 characters complete the block after '*BMF*': 8 for the target, 6 flag
            // characters, the 15-character stamp and these add up to 46, the width
            // createSvmPrimaryKey fills with spaces.
            br.write(' ');
            br.write(fill("", 16));

            // A buffer with fewer than three slots is grown to three here: missing FA and VA slots
            // become empty strings and the SA is built from the current settings.
            if (svmBuffer.length < 3) {
                createSABuffer();
            }
            // The FA length counts the period writeFA appends, so it is never below 1 and the FA
            // offset and length are always written.
            int faLength = svmBuffer[0].length() + 1; // trailing "."
            int vaLength = 0;
            if (svmBuffer[1] != null)
                vaLength = svmBuffer[1].length();
            int saLength = 0;
            if (svmBuffer.length > 2) {
                if (svmBuffer[2] != null)
                    saLength = svmBuffer[2].length();
                // An empty or null string area is replaced by a generated one, so every record
                // carries at least the TP and EV entries.
                if (saLength == 0) {
                    createSABuffer();
                    saLength = svmBuffer[2].length();
                }
            }
            // Each present area adds its 4-character tag plus its content. Example: FA "ABC"
            // (faLength 4), a VA of 10 and an SA of 20 give 4+4+4+10+4+20 = 46, with FA at offset
            // 4, VA at 12 and SA at 26, counted from the start of the '*FA*' tag.
            int dataLength = 0;
            if (vaLength > 0) {
                dataLength = 4 + faLength + 4 + vaLength;
            } else
                dataLength = 4 + faLength;
            if (saLength > 0)
                dataLength = dataLength + 4 + saLength;

            // Numbers are zero-padded to 8 digits, e.g. a data length of 46 becomes 00000046.
            br.write(fillInt(dataLength, 8));
            // Offset FA
            br.write(fillInt(4, 8));
            // Length FA
            br.write(fillInt(faLength, 8));
            if (vaLength > 0) {
                // Offset VA
                br.write(fillInt(4 + faLength + 4, 8));
                // Length VA
                br.write(fillInt(vaLength, 8));
            } else {
                // Offset VA
                br.write(fillInt(0, 8));
                // Length VA
                br.write(fillInt(0, 8));
            }
            // The SA offset skips the FA tag and content, then the VA tag and content when a VA is
            // present.
            if (saLength > 0) {
                int offset = 4;
                if (faLength > 0)
                    offset = offset + 4 + faLength;
                if (vaLength > 0)
                    offset = offset + 4 + vaLength;
                // Offset SA
                br.write(fillInt(offset, 8));
                // Length SA
                br.write(fillInt(saLength, 8));
            } else {
                // Offset SA
                br.write(fillInt(0, 8));
                // Length SA
                br.write(fillInt(0, 8));
            }
            // Required Protocol
            br.write(fillInt(prog.getRequiredProtocol(), 4));
            // Format version of metadata vector
            br.write(VERSION);
            // Version creating component
            br.write(fill(EntireXVersion.getProductVersion(), 28));
            // Areas follow the header in FA, VA, SA order, matching the offsets just written; an
            // absent VA or SA is left out entirely, tag included.
            writeFA(svmBuffer[0]);
            if (vaLength > 0) {
                writeVA(svmBuffer[1]);
            }
            if (saLength > 0) {
                writeSA(svmBuffer[2]);
            }
            br.newLine();
            targetName = givenTargetName;
            svmBuffer = givenBuffer;
        }
    }

    /**
     * Builds the string area from TP (the current targetName; null yields "TP=0,"), EV (the
     * product version) and, only for source type 'C' with a non-empty channel name, CN. The result
     * goes into slot 2, and a shorter buffer is first copied into a new three-slot array.
     */
    private void createSABuffer() {
        StringBuilder sb = new StringBuilder();

        sb.append(createSAEntry("TP=", targetName)); // $NON-NLS-1$ //$NON-NLS-2$
        sb.append(createSAEntry("EV=", EntireXVersion.getProductVersion())); // $NON-NLS-1$ //$NON-NLS-2$
        // CN only for CICS
        if (sourceType == 'C' && cicsChannelName != null && cicsChannelName.length() > 0) {
            sb.append(createSAEntry("CN=", cicsChannelName)); // $NON-NLS-1$ //$NON-NLS-2$
        }

        if (svmBuffer.length > 2) {
            svmBuffer[2] = sb.toString();
        } else {
            String[] helper = new String[3];
            int length = svmBuffer.length;
            if (length > 0) {
                System.arraycopy(svmBuffer, 0, helper, 0, length);
            }
            // Fills the slots between the copied ones and the SA with empty strings: length 0 sets
            // slots 0 and 1, length 1 sets slot 1, and length 2 runs no iteration.
            for (int i = 1 - length; i >= 0; i--) {
                helper[1 - i] = ""; // $NON-NLS-1$
            }
            helper[2] = sb.toString();
            svmBuffer = new String[3];
            System.arraycopy(helper, 0, svmBuffer, 0, helper.length);
        }
    }

    private void writeFA(String buffer) throws IOException {
        br.write("*FA*");
        br.write(buffer);
        br.write('.');
    }

    private void writeVA(String buffer) throws IOException {
        br.write("*VA*");
        br.write(buffer);
    }

    private void writeSA(String buffer) throws IOException {
        br.write("*SA*");
        br.write(buffer);
    }

    /**
     * Truncates to length or right-pads with spaces, and null gives all spaces, e.g. fill("AB", 4)
     * is "AB  ".
     */
    private static String fill(String in, int length) {
        StringBuffer sb = new StringBuffer();
        if (in != null) {
            if (in.length() > length)
                in = in.substring(0, length);
            sb.append(in);
        }
        while (sb.length() < length)
            sb.append(' ');
        return sb.toString();
    }

    /**
     * Left-pads the decimal form with zeros; values with more digits than length are written in
     * full, not cut.
     */
    private static String fillInt(int in, int length) {
        StringBuffer sb = new StringBuffer();
        sb.append(in);
        while (sb.length() < length)
            sb.insert(0, ZERO); // Fill with leading zeroes
        return sb.toString();
    }

    private void checkWriter() {
        if (br == null)
            br = new BufferedWriter(new PrintWriter(System.out, true));
    }

    /*
     * ========= Public Methods =========================================== *
     */

    public void setWriter(Writer writer) {
        // Wraps a writer that is not already buffered; null leaves the current writer in place, so
        // output falls back to System.out only if none was ever set.
        if (writer instanceof BufferedWriter)
            br = (BufferedWriter) writer;
        else if (writer != null)
            br = new BufferedWriter(writer);
    }

    public void skipHeader() {
        writeHeader = false;
    }

    public void setCreatingComponent(char value) {
        creatingComponent = value;
    }

    public void setTargetName(String value) {
        targetName = value;
    }

    public void setOutSameAsIn(boolean value) {
        outSameAsIn = value;
    }

    public void setCicsChannelName(String value) {
        cicsChannelName = value;
    }

    /**
     * Encodes key, value length, a comma and the value, e.g. ("TP=", "CALC") gives "TP=4,CALC". A
     * null value gives "TP=0,", and a null key gives an empty string.
     */
    public static String createSAEntry(String key, String value) {
        StringBuilder sb = new StringBuilder();

        if (key != null) {
            sb.append(key);


            if (value == null) {
                value = ""; // $NON-NLS-1$
            }

            sb.append(value.length());
            sb.append(',');
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Reproduces a record's prefix with fixed values: 'M', the padded names, "01*BMF*", and 46
     * spaces in place of the target, flags, stamp and padding. Then come an 8-digit zero data
     * length, 48 zeros for the six 8-digit offset and length fields, 2020 in the 4-character
     * required-protocol position, and VERSION.
     */
    public static String createSvmPrimaryKey(String libraryName, String programName) {
        StringBuffer key = new StringBuffer();

        key.append('M');
        key.append(fill(IDLUtilities.toUpperCaseCompatibleToCLocaleOfPgmLangC(libraryName), 127));
        key.append(fill(IDLUtilities.toUpperCaseCompatibleToCLocaleOfPgmLangC(programName), 127));
        key.append("01");
        key.append("*BMF*"); // $NON-NLS-1$
        key.append(fill(" ", 46)); // $NON-NLS-1$
        key.append(fillInt(0, 8));
        key.append(fillInt(0, 48));
        key.append(2020);
        key.append(VERSION); // $NON-NLS-1$

        return key.toString();
    }
}
