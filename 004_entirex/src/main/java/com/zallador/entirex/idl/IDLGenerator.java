package com.zallador.entirex.idl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

/**
 * IDLGenerator
 * 
 * This class is used to generate IDL text from an IDL node tree and to
 * correct the character positions of the nodes after a change.
 */
public class IDLGenerator {
    private List<String> idlNodeIndent = null;
    private PositionAwareWriter bwWriter = null;
    private String tab = "\t";

    /**
     * Creates a new <code>IDLGenerator</code> instance.
     */
    public IDLGenerator(){ }

    /**
     * Creates a new <code>IDLGenerator</code> instance.
     * @param tabString the indentation string
     */
    public IDLGenerator(String tabString) {
        // Used for every indentation level, and for the separator between a parameter's name and
        // type.
        tab = tabString;
    }

    /**
     * Creates the IDL text after a node has been modified. Changes and deleted parameters
     * are applied incrementally to the old text, otherwise the whole IDL is regenerated.
     * 
     * @param pIDLRoot the root node
     * @param task the action
     * @param oNode the changed node
     * @param sOldText the old IDL text
     * @return the new IDL text
     */
    public String changeIdl(IDLRoot pIDLRoot, IDLAction task, IDLNode oNode, String sOldText) {
        String sRes = "";
        // Only a change, or deleting a parameter without children or trailing comment lines, can be
        // patched into the old text; other actions change the tree shape and the whole document is
        // regenerated.
        if (task==IDLAction.CHANGE || (task==IDLAction.DELETE && oNode instanceof RPCParam
                && (((RPCParam) oNode).isStructure() || ((RPCParam) oNode).fields == null || ((RPCParam) oNode).fields.isEmpty())
                && ((RPCParam) oNode).getCommentLines().size() <= ((RPCParam) oNode).getFirstParameterComment())) {
            sRes = changeIdlIncr(pIDLRoot, task, oNode, sOldText);
        } else {
            sRes = createIdl(pIDLRoot);
        }
        return sRes;
    }

    /**
     * @param node The node for which IDL needs to be created.
     * @return The created IDL as String.
     */
    public String createIdl(IDLNode node) {
        return createIdl(node, 0);
    }

    /** Creates a complete IDL document.
     * @param node The node for which IDL needs to be created.
     * @param startPosition The character position in the IDLDocument where node will be inserted.
     * @return The created IDL as String.
     */
    public String createIdl(IDLNode node, int startPosition) {
        StringWriter swriter = new StringWriter();
        try {
            // The writer counts characters from startPosition, so the positions stored in the
            // nodes are absolute in the target document; the field is replaced per call, so one
            // instance must not generate two texts at once.
            bwWriter = new PositionAwareWriter(new BufferedWriter(swriter), startPosition);
            if (node instanceof IDLRoot) {
                for (int i=0; i<((IDLRoot) node).getNumberOfLibraries(); i++) {
                    createIdlLibraryAndDesc(((IDLRoot) node).getLibrary(i));
                }
                bwWriter.write(IDLConstants.NEW_LINE);
                createIdlTrailer();			// idl trailer text
            } else if (node instanceof IDLLibrary) {
                createIdlLibraryAndDesc((IDLLibrary) node);
            } else if (node instanceof RPCProgram) {
                createRpcProgramAndDesc((RPCProgram) node);
            } else if (node instanceof RPCParam) {
                // Direction is written only when the parameter belongs to a program, not to a
                // structure.
                createRpcParam((RPCParam) node, ((RPCParam) node).getContainerNode() instanceof RPCProgram, ((RPCParam) node).getLevel(), true);
            } else if (node instanceof RPCStructure) {
                createRpcStructureAndDesc((RPCStructure) node);
            }
            bwWriter.flush();
            bwWriter.close();
        } catch (IOException e) {}
        return (swriter.toString());
    }

    /**
     * Creates IDL for a node without the contents of its programs, structures and group parameters.
     * @param node The node for which IDL needs to be created.
     * @param startPosition The character position in the IDLDocument where node will be inserted.
     * @return The created IDL as String.
     */
    public String createIdl2(IDLNode node, int startPosition) {
        StringWriter swriter = new StringWriter();
        try {
            bwWriter = new PositionAwareWriter(new BufferedWriter(swriter), startPosition);
            if (node instanceof IDLRoot) {
                for (int i=0; i<((IDLRoot) node).getNumberOfLibraries(); i++) {
                    createIdlLibraryAndDesc2(((IDLRoot) node).getLibrary(i));
                }
                bwWriter.write(IDLConstants.NEW_LINE);
                createIdlTrailer();			//idl trailer text
            } else if (node instanceof IDLLibrary) {
                createIdlLibraryAndDesc2((IDLLibrary) node);
            } else if (node instanceof RPCProgram) {
                createRpcProgramAndDesc2((RPCProgram) node);
            } else if (node instanceof RPCParam) {
                createRpcParam((RPCParam) node, ((RPCParam) node).getContainerNode() instanceof RPCProgram, ((RPCParam) node).getLevel(), false);
            } else if (node instanceof RPCStructure) {
                createRpcStructureAndDesc2((RPCStructure) node);
            }
            bwWriter.flush();
            bwWriter.close();
        } catch (IOException e) {}
        return(swriter.toString());
    }

    /**
     * Writes the trailer of an IDL document.
     */
    private void createIdlTrailer()  throws IOException {
        bwWriter.write(IDLMessages.getString("IDL04000")); //$NON-NLS-1$
    }

    /**
     * Getting the IDL lines beginning with the 'library line' from a library.
     * @param pLib library
     */
    private void createIdlLibraryAndDesc(IDLLibrary pLib) throws IOException {
        createIdlLibrary(pLib);
        // A library without programs gets a placeholder program, so the generated IDL still has a
        // program block.
        if (pLib.getNumberOfProgs() < 1) {
            bwWriter.write(tab);
            bwWriter.write("program '...' is");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("define data parameter");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("1 ... (A1)");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("end-define");
            bwWriter.write(IDLConstants.NEW_LINE);
        }
        if (pLib.olGetSize() > 0) {
            IDLNode node = pLib.olGetFirst();
            // Structures and programs are written in the library's own order, each followed by an
            // empty line; the olGetFirst/olGetNext cursor is shared with other walks over the
            // library.
            for (int i=0; i<pLib.olGetSize(); i++) {
                if (node instanceof RPCStructure) {
                    createRpcStructureAndDesc((RPCStructure) node);
                } else if (node instanceof RPCProgram) {
                    createRpcProgramAndDesc((RPCProgram) node);
                }
                bwWriter.write(IDLConstants.NEW_LINE);
                node = pLib.olGetNext();
            }
        }
    }

    /**
     * @param pLib
     *   library
     */
    private void createIdlLibraryAndDesc2(IDLLibrary pLib) throws IOException {
        createIdlLibrary(pLib);
        if (pLib.getNumberOfProgs() < 1) {
            bwWriter.write(tab);
            bwWriter.write("program '...' is");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("define data parameter");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("1 ... (A1)");
            bwWriter.write(IDLConstants.NEW_LINE);
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("end-define");
            bwWriter.write(IDLConstants.NEW_LINE);
        }
    }

    /**
     * @param pLib
     *   library
     */
    private void createIdlLibrary(IDLLibrary pLib) throws IOException {
        // The library's span covers its leading comments, the library line and inline comment, but
        // not its programs.
        pLib.setCharStartPos(bwWriter.getCharPosition());
        Vector<String> v = pLib.getCommentLines();
        if (!v.isEmpty()) {
            for (int i=0; i < v.size(); i++) {
                if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
                    bwWriter.write(idlNodeIndent.get(0));
                    // The last indent entry is never removed, so it keeps applying to all
                    // following lines.
                    if (idlNodeIndent.size() > 1) {
                        idlNodeIndent.remove(0);
                    }
                }
                writeCommentLine(v.get(i));
            }
        }
        if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
            bwWriter.write(idlNodeIndent.get(0));
        }
        bwWriter.write("library '" + pLib.getIdlName() + "'");
        if (pLib.getIdlAliasName() != null && pLib.getIdlAliasName().length() > 0) {
            bwWriter.write(":'" + pLib.getIdlAliasName() + "'");
        }
        bwWriter.write(" is");
        writeInlineCommentLine(pLib.getInlineComment(), "");
        bwWriter.write(IDLConstants.NEW_LINE);
        pLib.setCharEndPos(bwWriter.getCharPosition());
    }

    /**
     * Writing a correct comment line
     *
     * @param lineString
     *   comment line
     */
    private void writeCommentLine(String lineString) throws IOException {
        if (!lineString.startsWith("/*") && !lineString.startsWith("*")) {
            bwWriter.write("/*");
            if ((lineString.length() > 0) && (!Character.isWhitespace(lineString.charAt(0)))) {
                bwWriter.write(" ");
            }
        }
        bwWriter.write(lineString);
        bwWriter.write(IDLConstants.NEW_LINE);
    }

    /**
     * Writing a correct inline comment.
     * A comment that does not begin with a comment marker gets one.
     *
     * @param inlineString
     *   comment
     * @param spaces
     *   separator written before a comment that already begins with a comment marker
     */
    private void writeInlineCommentLine(String inlineString, String spaces) throws IOException {
        if (inlineString != null && inlineString.length() > 0) {
            if (!inlineString.startsWith("/*") && !inlineString.startsWith("*")) {
                bwWriter.write("  /*");
                if (!Character.isWhitespace(inlineString.charAt(0))) {
                    bwWriter.write(" ");
                }
                bwWriter.write(inlineString);
            } else {
                bwWriter.write(spaces);
                bwWriter.write(inlineString);
            }
        }
    }

    /**
     * @param pStr
     *   structure
     */
    private void createRpcStructureAndDesc(RPCStructure pStr) throws IOException {
        createRpcTopLevelGroup(pStr, pStr.getIdlName(), "struct");
        createRpcStructProgTrailer(pStr, false);
    }

    /**
     * @param pStr
     *   structure
     */
    private void createRpcStructureAndDesc2(RPCStructure pStr) throws IOException {
        createRpcTopLevelGroup(pStr, pStr.getIdlName(), "struct");
    }

    /**
     * @param pProg
     *   program
     */
    private void createRpcProgramAndDesc(RPCProgram pProg) throws IOException {
        createRpcTopLevelGroup(pProg, pProg.getIdlName(), "program");
        createRpcStructProgTrailer(pProg, true);
    }

    /**
     * @param pProg
     *   program
     */
    private void createRpcProgramAndDesc2(RPCProgram pProg) throws IOException {
        createRpcTopLevelGroup(pProg, pProg.getIdlName(), "program");
    }

    /**
     * Writes the parameters of a structure or program (or a placeholder if there are none) and the "end-define" line.
     * @param node Either RPCStructure or RPCProgram
     * @param bDirection true if the parameter directions have to be written
     */
    private void createRpcStructProgTrailer(IDLNode node, boolean bDirection) throws IOException {
        // A group with no parameters gets the placeholder line "1 ... (A1)" so the define block is
        // never empty.
        if (node.getParams() != null && node.getParams().size() >= 1) {
            createRpcParam(node.getParams(), bDirection, 1);
        } else {
            bwWriter.write(tab);
            bwWriter.write(tab);
            bwWriter.write("1 ... (A1)");
            bwWriter.write(IDLConstants.NEW_LINE);
        }
        bwWriter.write(tab);
        bwWriter.write(tab);
        bwWriter.write("end-define");
        bwWriter.write(IDLConstants.NEW_LINE);
    }

    /**
     * @param node Either RPCStructure or RPCProgram
     * @param name the IDL name of the node
     * @param type the keyword, "struct" or "program"
     */
    private void createRpcTopLevelGroup(IDLNode node, String name, String type) throws IOException {
        // The span of a program or structure covers only its comments, header and "define data
        // parameter" line; parameters and "end-define" lie outside, which keeps an incremental
        // change of the header from touching them.
        long lNewStart = bwWriter.getCharPosition();
        node.setCharStartPos(lNewStart);
        Vector<String> v = node.getCommentLines();
        for (int i=0; i < v.size(); i++) {
            if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
                bwWriter.write(idlNodeIndent.get(0));
                if (idlNodeIndent.size() > 1) {
                    idlNodeIndent.remove(0);
                }
            } else {
                bwWriter.write(tab);
            }
            writeCommentLine(v.get(i));
        }
        if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
            bwWriter.write(idlNodeIndent.get(0));
        } else {
            bwWriter.write(tab);
        }
        bwWriter.write(type+ " '" + name + "'");
        if (node.getIdlAliasName() != null && node.getIdlAliasName().length() > 0) {
            bwWriter.write(":'" + node.getIdlAliasName() + "'");
        }
        bwWriter.write(" is");
        writeInlineCommentLine(node.getInlineComment(), " ");
        bwWriter.write(IDLConstants.NEW_LINE);
        if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
            // The define line uses the last indent entry, the header the first.
            bwWriter.write(idlNodeIndent.get(idlNodeIndent.size() - 1));
        } else {
            bwWriter.write(tab);
            bwWriter.write(tab);
        }
        bwWriter.write("define data parameter");
        bwWriter.write(IDLConstants.NEW_LINE);
        node.setCharEndPos(bwWriter.getCharPosition());
    }

    private void createRpcParam(Vector<RPCParam> vParam, boolean bDirection, int iLevel) throws IOException {
        for (int i=0; i<vParam.size(); i++) {
            RPCParam pParam = vParam.elementAt(i);
            createRpcParam(pParam, bDirection, iLevel, true);
        }
    }
    /**
     * @param pParam parameter
     * @param bDirection true for in out specification, otherwise false.
     * @param iLevel the level of the parameter
     * @param bWithDescendants true for every children otherwise false
     */
    private void createRpcParam(RPCParam pParam, boolean bDirection, int iLevel, boolean bWithDescendants) throws IOException {
        long lNewStart =  bwWriter.getCharPosition();
        pParam.setCharStartPos(lNewStart);
        Vector<String> v = pParam.getCommentLines();
        // Comment lines before this index are written above the parameter line, the rest below it.
        int firstParamComments = pParam.getFirstParameterComment();
        int idx;
        for (idx = 0; idx < firstParamComments; idx++) {
            if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
                bwWriter.write(idlNodeIndent.get(0));
                if (idlNodeIndent.size() > 1) {
                    idlNodeIndent.remove(0);
                }
            } else {
                bwWriter.write(tab);
                bwWriter.write(tab);
            }
            writeCommentLine(v.get(idx));
        }
        if (idlNodeIndent != null && !idlNodeIndent.isEmpty()) {
            bwWriter.write(idlNodeIndent.get(0));
        } else {
            indent(iLevel);
        }
        // The level number starts the line, e.g. "2 FIELD \t(A10)"; indentation is one tab more
        // than the level unless an indent list is set.
        bwWriter.write(iLevel+ " " + pParam.getIdlName() + " ");
        bwWriter.write(tab);
        bwWriter.write(pParam.toStringShortTypes().toString());

        // Direction, IMS and RCODE are written only for level 1 parameters.
        if (bDirection && iLevel < 2) {
            bwWriter.write(tab);
            switch (pParam.getDirection()) {
            case 'I':
            case 'i':
                bwWriter.write("In");
                break;
            case 'O':
            case 'o':
                bwWriter.write("Out");
                break;
            default:
                bwWriter.write("In Out");
            }
        }
        if (pParam.isChoice()) {
            bwWriter.write(" Choice");
        }
        if (pParam.isIms() && iLevel < 2) {
            bwWriter.write(" IMS");
        }
        if (pParam.isRcode() && iLevel < 2) {
            bwWriter.write(" RCODE");
        }
        if (pParam.isAligned()) {
            bwWriter.write(" aligned");
        }
        writeInlineCommentLine(pParam.getInlineComment(), "  ");

        bwWriter.write(IDLConstants.NEW_LINE);
        // The parameter's span ends after its own line and inline comment; trailing comment lines
        // and children lie outside it.
        pParam.setCharEndPos(bwWriter.getCharPosition());
        for (; idx < v.size(); idx++) {
            if (idlNodeIndent != null && idlNodeIndent.size() > 0) {
                bwWriter.write(idlNodeIndent.get(0));
            } else {
                bwWriter.write(tab);
                bwWriter.write(tab);
            }
            writeCommentLine(v.get(idx));
        }
        // Only a group that is not a structure reference has children; an empty group gets a
        // placeholder child one level deeper, and its span is stretched over that placeholder.
        if (pParam.getType() == 'G' && !pParam.isStructure()) {
            if (pParam.fields != null && pParam.fields.size() > 0 && bWithDescendants) {
                createRpcParam(pParam.fields, bDirection, iLevel+1);
            } else if (pParam.fields == null || pParam.fields.size() == 0) {
                indent(iLevel + 1);
                bwWriter.write(iLevel + 1 + " ... (A1)");
                bwWriter.write(IDLConstants.NEW_LINE);
                pParam.setCharEndPos(bwWriter.getCharPosition());
            }
        }
    }

    /**
     * @param iLevel the level of the parameter
     * @throws IOException
     */
    private void indent(int iLevel) throws IOException {
        // Writes iLevel + 1 tabs, e.g. three for a level 2 parameter.
        for (int i=0; i <= iLevel; i++) {
            bwWriter.write(tab);
        }
    }

    /**
     * Replaces the text of the modified node in the old IDL text and corrects the character positions.
     *
     * @param pIDLRoot    The root node.
     * @param task        The action.
     * @param oNode       The changed node
     * @param sOldText    The old text from which we do the changes.
     * @return The new IDL text.
     */
    public String changeIdlIncr(IDLRoot pIDLRoot, IDLAction task, IDLNode oNode, String sOldText) {
        StringReader sreader = new StringReader(sOldText);
        StringWriter swriter = new StringWriter();
        PositionAwareReader brReader = null;
        try {
            brReader = new PositionAwareReader( new BufferedReader(sreader));
            bwWriter = new PositionAwareWriter(new BufferedWriter(swriter));
            int cc = 0; 
            // Copies the old text up to the node's start unchanged; the output positions stay
            // equal to the old ones, so the regenerated node starts where the old one did.
            for (int i=0; i<oNode.getCharStartPos() ; i++) {
                cc = brReader.read();
                // A CR read as the last character before the node is followed by an LF that lies
                // past the start position; both are read and replaced by one NEW_LINE, and a lone
                // CR is dropped.
                if (i==oNode.getCharStartPos()-1 && cc==13) {
                    cc = brReader.read();
                    if (cc==10) {
                        bwWriter.write(IDLConstants.NEW_LINE);
                    }
                } else {  
                    bwWriter.write(cc);
                }
            }
            long lCorr = 0;
            // The length of the old node text, taken from its stored positions before
            // createChanged overwrites them; e.g. start 120 and end 150 skip 30 characters.
            long lSkip = oNode.getCharEndPos() - oNode.getCharStartPos();
            if (lSkip > 0) {
                brReader.skip(lSkip);
            }
            long lOldStart = oNode.getCharStartPos();
            if (task == IDLAction.CHANGE) {
                // Regenerating the node writes new start and end positions into it; for DELETE
                // nothing is written, so the node's text simply disappears.
                createChanged(oNode);
                lCorr += oNode.getCharEndPos() - oNode.getCharStartPos();
            }
            // lCorr is the growth of the text: new length minus old length, e.g. new 42 minus old
            // 30 gives +12, and a deleted parameter of 30 gives -30.
            lCorr -= lSkip;
            int c=0;
            // The first character after the skipped text is dropped if it is a line break, since
            // the regenerated node already ends with NEW_LINE; only one character is dropped, so
            // for a CR LF pair the LF is still copied.
            c = brReader.read();
            if (c!=10 && c!=13) {       
                bwWriter.write(c);
            }
            while ((c=brReader.read()) >= 0) {
                bwWriter.write(c);
            }
            bwWriter.flush();
            // Neue Char-Positionen; the changed node already holds its new end, which is kept.
            long lNewEnd = oNode.getCharEndPos();
            correctChar(pIDLRoot, lOldStart, lCorr);
            oNode.setCharEndPos(lNewEnd);
        } catch (IOException e) {
        } finally {
            try {
                if (brReader!=null) { 
                    brReader.close();
                }
                bwWriter.close();
            } catch (IOException e) {}
        }
        return (swriter.toString());
    }

    /**
     * @param oNode node
     */
    private void createChanged(IDLNode oNode) throws IOException {
        if (oNode instanceof IDLLibrary) {
            IDLLibrary pLib = (IDLLibrary) oNode;
            createIdlLibrary(pLib);
        } else if (oNode instanceof RPCStructure) {
            RPCStructure pStr = (RPCStructure) oNode;
            createRpcTopLevelGroup(pStr, pStr.getIdlName(), "struct");
        } else if (oNode instanceof RPCProgram) {
            RPCProgram pProg = (RPCProgram) oNode;
            createRpcTopLevelGroup(pProg, pProg.getIdlName(), "program");
        } else if (oNode instanceof RPCParam) {
            RPCParam pPar = (RPCParam) oNode;
            // Only parameters of a structure are written without direction, matching how full
            // generation treats them.
            boolean bNoDir = pPar.getContainerNode() instanceof RPCStructure;
            createRpcParam(pPar, !bNoDir, pPar.getLevel(), false);
        }
    }

    /**
     * Correct char positions in the tree structure. Positions which are greater then lStart are corrected with lCorr.
     * @param pIDLRoot The IDL Root node.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     */
    void correctChar(IDLRoot pIDLRoot, long lStart, long lCorr) {
        // A zero correction leaves every position unchanged, so the tree walk is skipped.
        if (lCorr != 0) {
            for (int i=0; i<pIDLRoot.getNumberOfLibraries(); i++) {
                IDLLibrary pLib = pIDLRoot.getLibrary(i);
                correctChar(pLib, lStart, lCorr);
            }
        }
    }

    /**
     * @see #correctChar(IDLRoot, long, long)
     * @param pLib A library.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     */
    private void correctChar(IDLLibrary pLib, long lStart, long lCorr) {
        // Nodes starting after lStart move by lCorr; a node that spans lStart only has its end
        // moved, also when it starts exactly at lStart.
        if (pLib.getCharStartPos() > lStart) {
            pLib.correctChar(lCorr);
        } else if (pLib.getCharStartPos() <= lStart && pLib.getCharEndPos() > lStart) {
            pLib.correctCharEndPos(lCorr);
        }
        if (pLib.olGetSize() > 0) {
            IDLNode node = pLib.olGetFirst();
            for (int i=0; i<pLib.olGetSize(); i++) {
                if (node instanceof RPCStructure) {
                    correctChar((RPCStructure) node, lStart, lCorr);
                } else if (node instanceof RPCProgram) {
                    correctChar((RPCProgram) node, lStart, lCorr);
                }
                node = pLib.olGetNext();
            }
        }
    }

    /**
     * Corrects char positions in a group.
     * @param pStr The group to be corrected.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     * @see #correctChar(IDLRoot, long, long)
     */
    private void correctChar(RPCStructure pStr, long lStart, long lCorr) {
        if (pStr.getCharStartPos() > lStart) {
            pStr.correctChar(lCorr);
        } else if (pStr.getCharStartPos() <= lStart && pStr.getCharEndPos() > lStart) {
            pStr.correctCharEndPos(lCorr);
        }
        correctChar(pStr.getParams(), lStart, lCorr);
    }

    /**
     * Corrects char positions in a program.
     * @param pProg The program to be corrected.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     * @see #correctChar(IDLRoot, long, long)
     */
    private void correctChar(RPCProgram pProg, long lStart, long lCorr) {
        if (pProg.getCharStartPos() > lStart) {
            pProg.correctChar(lCorr);
        } else if (pProg.getCharStartPos() <= lStart && pProg.getCharEndPos() > lStart) {
            pProg.correctCharEndPos(lCorr);
        }
        correctChar(pProg.getParams(), lStart, lCorr);
    }

    /**
     * Corrects char positions in a vector of parameters.
     * @param vPar The parameters to be corrected.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     * @see #correctChar(IDLRoot, long, long)
     */
    private void correctChar(Vector<RPCParam> vPar, long lStart, long lCorr) {
        if (vPar != null) {
            for (int i=0; i<vPar.size(); i++) {
                RPCParam pPar = vPar.get(i);
                correctChar(pPar, lStart, lCorr);
                // Children of groups are corrected too; parameters that reference a structure have
                // no own children here.
                if (pPar.isStructure() == false && pPar.fields != null && pPar.fields.size() > 0) {
                    correctChar(pPar.fields, lStart, lCorr);
                }
            }
        }
    }

    /**
     * Corrects char positions in a parameter.
     * @param pPar The parameter to be corrected.
     * @param lStart The start position.
     * @param lCorr The position to be corrected.
     * @see #correctChar(IDLRoot, long, long)
     */
    private void correctChar(RPCParam pPar, long lStart, long lCorr) {
        if (pPar.getCharStartPos() > lStart) {
            pPar.correctChar(lCorr);
        } else if (pPar.getCharStartPos() <= lStart && pPar.getCharEndPos() > lStart) {
            pPar.correctCharEndPos(lCorr);
        }
    }
    
    /**
     * Sort the parameters in that way to have the function result parameter at last position, if it exists
     * 
     * @param idlRoot root IDL node of the document
     *
     * @return IDLRoot node of the document
     */
    public IDLRoot sortFunctionResult(IDLRoot idlRoot) {
        if (idlRoot != null) {
            for (int libIndex = 0 ; libIndex < idlRoot.getNumberOfLibraries() ; libIndex++) {
                IDLLibrary lib = idlRoot.getLibrary(libIndex);
                
                for (int progIndex = 0 ; progIndex < lib.getProgs().size() ; progIndex++) {
                    RPCProgram prog = lib.getProgs().elementAt(progIndex);
                    Vector<RPCParam> params = prog.getParams();
                    
                    if (params != null) {
                        for (int paramIndex = 0 ; paramIndex < params.size() ; paramIndex++) {
                            RPCParam param = params.elementAt(paramIndex);
                            
                            // Only an output parameter named function_result, in any case, is
                            // moved; it swaps places with the last parameter, and only the first
                            // match in a program is handled.
                            if (param.getIdlName().equalsIgnoreCase("function_result") && param.getDirection() == 'O') {
                                RPCParam helper = params.lastElement();
                                prog.getParams().setElementAt(param, params.size() - 1);
                                prog.getParams().setElementAt(helper, paramIndex);
                                break;
                            }
                        }
                    }
                }
            }
        }        
        
        return idlRoot;
    }
    
    /**
     * @param sTab the indentation string
     */
    public void setTabString(String sTab) {
        tab = sTab;
    }

    /**
     * @return the indentation string
     */
    public String getTabString() {
        return tab;
    }

    /**
     * Sets the indentation Strings written in front of the generated IDL lines. The first entry is used
     * (and removed while more than one remain) for leading comment lines and node lines; the last entry
     * is used for the "define data parameter" line. If the list is null or empty, the tab string is used.
     * @param indent A list of indentation Strings.
     */
    public void setIdlNodeIndent(List<String> indent) {
        idlNodeIndent = indent;
    }
}
