/*
 * Checks server mapping entries against an IDL tree and collects error messages. isValid clears
 * the messages and confirms that each entry's library and program exist in the IDL. When asked, it
 * also checks that the parameter tree decoded from each entry's format area matches the IDL
 * program by count and type at every level. Each entry goes through SVMParser, whose constructor
 * throws IllegalArgumentException for an entry not starting with M or P or with an unsupported
 * version, and that exception leaves isValid.
 */
package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.IDLUtilities;
import com.zallador.entirex.idl.ParserException;
import com.zallador.entirex.idl.RPCParam;
import com.zallador.entirex.idl.RPCProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Allows to test a SVM (Server Mapping).
 */
@SuppressWarnings("nls")
public class SVMValidator {

    private final IDLRoot idl;

    private final String[] svm;

    /**
     * Emptied only by isValid(boolean); calling idlContainsAllSvmLines or
     * svmContainsRelatedIdlParameters directly adds to earlier messages.
     */
    private final List<SVMValidationEntry> messages;

    /**
     * Constructor.
     *
     * @param iRoot an IDL root
     * @param svmLines the SVM lines
     */
    public SVMValidator(IDLRoot iRoot, String[] svmLines) {
        idl = iRoot;
        svm = svmLines;
        messages = new ArrayList<SVMValidationEntry>();
    }

    /**
     * @return true if the IDL contains all SVM lines else false.
     */
    public boolean isValid() {
        return isValid(true);
    }

    /**
     * @param checkParameters Flag to check IDL and SVM parameters. True to check, False to skip checking.
     * @return true if the IDL contains all SVM lines else false.
     */
    public boolean isValid(boolean checkParameters) {
        messages.clear();
        // && short-circuits, so parameters are compared only when every program was found.
        return (idlContainsAllSvmLines() && (!checkParameters || svmContainsRelatedIdlParameters()));
    }

    public boolean svmContainsRelatedIdlParameters() {
        // Stays false unless at least one entry's parameters are compared, so an empty array, or
        // entries whose program is missing or whose format area yields no program, give false.
        boolean result = false;

        int length = svm.length;

        for (int i = 0; i < length; i++) {
            SVMParser parser = new SVMParser(svm[i]);
            RPCProgram program = getProgram(parser.getLibraryName(), parser.getProgramName());

            if (program != null) {

                // Parse FormatAreaBuffer
                String buffer = parser.getFormatAreaBuffer();
                if (buffer != null) {
                    if (buffer.endsWith(".")) { //$NON-NLS-1$
                        buffer = buffer.substring(0, buffer.length() - 1);
                    }
                    IDLRoot iRoot = IDLUtilities.getIdlRootFromFormatBuffer(buffer);

                    if ((iRoot != null) && (iRoot.getNumberOfLibraries() > 0)) {
                        // Only the first program of the first library decoded from the format area
                        // is compared.
                        IDLLibrary lib = iRoot.getLibrary(0);
                        if (lib.getNumberOfProgs() > 0) {
                            RPCProgram prog = lib.getProgramAtIndex(0);
                            try {
                                // A ParserException from completing the decoded program is
                                // ignored, and the comparison still runs on its parameters.
                                prog.complete(lib);
                            } catch (ParserException ex) {
                                // ignore
                            }
                            // Hidden parameters are removed from the decoded side only.
                            IDLUtilities.removeHiddenParameters(prog, prog.getParams());
                            result = compareParameters(program, program.getParams(), prog.getParams());
                            // The first failing entry ends the loop, so later entries are neither
                            // compared nor reported.
                            if (!result) {
                                return result;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Compares two parameter lists position by position and recurses into nested lists. A count
     * mismatch adds one message and gives false with no deeper check; with equal counts, each type
     * mismatch adds a message and the walk continues. Two null lists are equal; a single null list
     * gives false and a message naming the side that lacks parameters. With 3 IDL and 2 SVM
     * parameters, the message carries 3 and 2.
     */
    private boolean compareParameters(RPCProgram program, Vector<RPCParam> idlParams, Vector<RPCParam> svmParams) {
        boolean result = false;

        if ((idlParams != null) && (svmParams != null)) {
            int idlSize = idlParams.size();
            int svmSize = svmParams.size();
            if (idlSize == svmSize) {
                boolean okay = true;
                for (int i = 0; i < idlSize; i++) {
                    RPCParam idlParam = idlParams.get(i);
                    RPCParam svmParam = svmParams.get(i);

                    boolean test = (idlParam.getType() == svmParam.getType());
                    if (!test) {
                        SVMValidationEntry entry = new SVMValidationEntry(SVMValidationEntry.ERROR,
                                Messages.getString("SVMValidationEntry.error.wrong.idl.parameter.type",
                                        program.getIdlName(), "" + idlParam.getType(), "" + svmParam.getType()));
                        messages.add(entry);
                    }
                    okay &= test;

                    // &= does not short-circuit, so nested lists are still checked and reported
                    // after a type mismatch at this level.
                    okay &= compareParameters(program, idlParam.getParams(), svmParam.getParams());
                }
                result = okay;
            } else {
                SVMValidationEntry entry = new SVMValidationEntry(SVMValidationEntry.ERROR, Messages.getString(
                        "SVMValidationEntry.error.wrong.idl.parameter.size", program.getIdlName(), "" + idlSize, ""
                                + svmSize));
                messages.add(entry);
            }
        } else {
            if ((idlParams == null) && (svmParams == null)) {
                result = true;
            } else {
                if ((idlParams != null) && (svmParams == null)) {
                    SVMValidationEntry entry = new SVMValidationEntry(SVMValidationEntry.ERROR, Messages.getString(
                            "SVMValidationEntry.error.no.svm.parameters", program.getIdlName()));
                    messages.add(entry);
                } else {
                    SVMValidationEntry entry = new SVMValidationEntry(SVMValidationEntry.ERROR, Messages.getString(
                            "SVMValidationEntry.error.no.idl.parameters", program.getIdlName()));
                    messages.add(entry);
                }
            }
        }
        return result;
    }

    public boolean idlContainsAllSvmLines() {
        boolean result = false;

        // A null IDL root or entry array gives false with no message; an empty array gives true.
        if ((idl != null) && (svm != null)) {
            boolean okay = true;
            int length = svm.length;
            for (int i = 0; i < length; i++) {
                SVMParser parser = new SVMParser(svm[i]);
                boolean test = (getProgram(parser.getLibraryName(), parser.getProgramName()) != null);
                if (!test) {
                    SVMValidationEntry entry = new SVMValidationEntry(SVMValidationEntry.ERROR, Messages.getString(
                            "SVMValidationEntry.error.no.idl.program", parser.getLibraryName(), parser
                                    .getProgramName()));
                    messages.add(entry);
                }
                // The loop continues past a missing program, so each missing library and program
                // pair gets its own message.
                okay &= test;
            }
            result = okay;

        }

        return result;
    }

    private RPCProgram getProgram(String libraryName, String programName) {
        RPCProgram program = null;

        // Null or empty names skip the lookup and count as not found.
        if ((libraryName != null) && (libraryName.length() > 0) && (programName != null) && (programName.length() > 0)) {
            program = idl.getProgram(libraryName, programName, true);
        }

        return program;
    }

    /**
     * Get the validation messages.
     * @return the validation messages.
     */
    public List<SVMValidationEntry> getMessages() {
        // The live list is returned, so the next isValid(boolean) empties the list a caller holds.
        return messages;
    }

}
