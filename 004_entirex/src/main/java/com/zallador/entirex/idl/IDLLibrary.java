package com.zallador.entirex.idl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * A library of an IDL file: its programs and structures. Besides the lists of programs and of
 * structures the library keeps all of them in one list in the order of the IDL text (the
 * ordered list), which is the order the IDL is generated in.
 *
 * @see IDLRoot
 */
public class IDLLibrary extends IDLNode {

	/**
	 * Java key words and literals, which cannot be used as Java names.
	 */
	public static String[] reservedJavaNames = { "abstract", "assert", "boolean", "break", "byte", "case", "catch",
		"char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "false", "final",
		"finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
		"native", "new", "null", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
		"super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try", "void", "volatile",
		"while" };

	/**
	 * Short Java names of the parameters of all programs, to find names used in more than one
	 * program. <code>null</code> when the Java name checking is switched off.
	 */
	Map<String, RPCParam> usedJavaNames = new HashMap<>();

	private Vector<RPCProgram> progs;
	private Vector<RPCStructure> structs;
	private LinkedList<IDLNode> orderedList;
	private Vector<String> vStructRef = new Vector<>();
	private int olIndex = 0;
	private int progIndex = 0;
	private boolean addChoiceAlternatives = false;

	/**
	 * Creates an empty library.
	 */
	public IDLLibrary() {
		this(null, null, new Vector<RPCProgram>(), new Vector<RPCStructure>(), null);
	}

	/**
	 * Creates a library on the given lists of programs and structures; the lists are kept, not
	 * copied. The ordered list holds the structures followed by the programs until
	 * {@link #setOrderedList(LinkedList)} gives the order of the IDL text.
	 *
	 * @param name the library name
	 * @param alias the library alias name, may be <code>null</code>
	 * @param progs the programs
	 * @param structs the structures
	 * @param parent the parent node, the {@link IDLRoot}
	 */
	public IDLLibrary(String name, String alias, Vector<RPCProgram> progs, Vector<RPCStructure> structs, IDLNode parent) {
		super(parent, name, alias);
		this.progs = progs;
		this.structs = structs;
		orderedList = new LinkedList<>(structs);
		orderedList.addAll(progs);
	}

	/**
	 * Completes all libraries, see {@link #complete()}.
	 *
	 * @param libs the libraries
	 * @throws ParserException if a program or structure is not valid
	 */
	public static void complete(Vector<IDLLibrary> libs) throws ParserException {
		for (IDLLibrary lib : libs) {
			lib.complete();
		}
	}

	/**
	 * Completes all libraries, see {@link #complete()}.
	 *
	 * @param libs the libraries
	 * @param addChoiceAlternatives true to mark the members of a choice group in the format
	 * @throws ParserException if a program or structure is not valid
	 */
	public static void complete(Vector<IDLLibrary> libs, boolean addChoiceAlternatives) throws ParserException {
		for (IDLLibrary lib : libs) {
			lib.addChoiceAlternatives = addChoiceAlternatives;
			lib.complete();
		}
	}

	/**
	 * Completes the structures and then the programs: structure references are expanded, the
	 * Java names, formats and lengths computed.
	 *
	 * @throws ParserException if a program or structure is not valid
	 */
	public void complete() throws ParserException {
		if (usedJavaNames != null) {
			usedJavaNames.clear();
		}
		for (RPCStructure struct : structs) {
			struct.complete(this);
		}
		for (RPCProgram prog : progs) {
			prog.complete(this, addChoiceAlternatives);
		}
	}

	/**
	 * Checks the structures: names used twice, references to unknown structures and structures
	 * that contain themselves, directly or through other structures.
	 *
	 * @throws ParserException if a structure is not valid
	 */
	public void validateStructures() throws ParserException {
		for (int i = 0; i < structs.size(); i++) {
			RPCStructure struct = structs.get(i);
			for (int j = 0; j < i; j++) {
				RPCStructure first = structs.get(j);
				if (first.getIdlName().equals(struct.getIdlName())) {
					throw new ParserException(ParserException.E_STRUCTURE_CONFLICT, new String[] { struct.getIdlName(),
						Integer.toString(struct.getLineNumber()), first.getIdlName(), Integer.toString(first.getLineNumber()) },
						null, null, struct.getLineNumber());
				}
			}
			checkStructureReferences(struct.getParams());
			struct.libContainer = this;
			struct.structuresInUse(struct.getParams());
		}
		// every pass adds the structures used one level deeper
		for (int i = 0; i < structs.size(); i++) {
			for (RPCStructure struct : structs) {
				struct.detectIndirectStructureUsage();
			}
		}
	}

	/**
	 * Checks the programs: names used twice and references to unknown structures.
	 *
	 * @throws ParserException if a program is not valid
	 */
	public void validatePrograms() throws ParserException {
		for (int i = 0; i < progs.size(); i++) {
			RPCProgram prog = progs.get(i);
			for (int j = 0; j < i; j++) {
				RPCProgram first = progs.get(j);
				if (first.getIdlName().equals(prog.getIdlName())) {
					throw new ParserException(ParserException.E_PROGRAM_CONFLICT, new String[] { prog.getIdlName(),
						Integer.toString(prog.getLineNumber()), first.getIdlName(), Integer.toString(first.getLineNumber()) },
						null, null, prog.getLineNumber());
				}
			}
			checkStructureReferences(prog.getParams());
		}
	}

	private void checkStructureReferences(Vector<RPCParam> params) throws ParserException {
		if (params != null) {
			for (RPCParam p : params) {
				if (p.isStructure()) {
					if (getStructureByIdlName(p.getTypeName()) == null) {
						throw new ParserException(ParserException.E_STRUCTURE_UNDEFINED, new String[] { p.getTypeName() },
							null, null, p.getLineNumber());
					}
				} else {
					checkStructureReferences(p.getParams());
				}
			}
		}
	}

	/**
	 * Switches off the check of the short Java names used in more than one program.
	 */
	public void switchOffJavaNameChecking() {
		usedJavaNames = null;
	}

	/**
	 * Removes the IMS parameters of all programs and the programs left without parameters.
	 */
	public void removeIms() {
		for (int i = 0; i < progs.size(); i++) {
			RPCProgram prog = progs.get(i);
			prog.removeIms(prog.getParams());
			if (!prog.hasChildren()) {
				removeChild(prog);
				i--;
			}
		}
	}

	/**
	 * The scanner reads a comment on the line of the library header as the first comment line of
	 * the program or structure that follows. When that node is among the given ones and has more
	 * comment lines than there are lines between the library header and its own line, the
	 * surplus first lines are moved to the inline comment of the library, without their comment
	 * marker, as the generator writes the marker of the library's inline comment itself.
	 *
	 * @param nodes the programs or structures of this library
	 */
	public void changeLineComment(Vector<? extends IDLNode> nodes) {
		if (orderedList.isEmpty() || !nodes.contains(orderedList.getFirst())) {
			return;
		}
		IDLNode first = orderedList.getFirst();
		Vector<String> lines = first.getCommentLines();
		int onHeaderLine = lines.size() - (first.getLineNumber() - getLineNumber() - 1);
		if (onHeaderLine > 0 && (getInlineComment() == null || getInlineComment().length() == 0)) {
			StringBuilder comment = new StringBuilder();
			for (int i = 0; i < onHeaderLine; i++) {
				String line = lines.remove(0);
				comment.append(i > 0 ? " " : "").append(line.substring(line.startsWith("/*") ? 2 : 1));
			}
			setInlineComment(comment.toString());
		}
	}

	/**
	 * Adds a program or structure before the given node, at the end when the node is
	 * <code>null</code> or not in this library.
	 *
	 * @param newNode the program or structure to add
	 * @param before the program or structure the new node goes before
	 */
	public void addNode(IDLNode newNode, IDLNode before) {
		int index = orderedList.indexOf(before);
		if (index < 0) {
			index = orderedList.size();
		}
		orderedList.add(index, newNode);
		// the program or structure list keeps the order of the ordered list
		if (newNode instanceof RPCProgram) {
			progs.add(nextIndex(progs, index + 1), (RPCProgram) newNode);
		} else if (newNode instanceof RPCStructure) {
			structs.add(nextIndex(structs, index + 1), (RPCStructure) newNode);
			((RPCStructure) newNode).libContainer = this;
		}
		newNode.setParent(this);
	}

	/**
	 * Index in the list of the first node that stands in the ordered list at or after the given
	 * position, the size of the list if there is none.
	 */
	private int nextIndex(Vector<? extends IDLNode> list, int olPosition) {
		for (int i = olPosition; i < orderedList.size(); i++) {
			int index = list.indexOf(orderedList.get(i));
			if (index >= 0) {
				return index;
			}
		}
		return list.size();
	}

	/**
	 * Appends a program at the end of the library.
	 *
	 * @param prog the program
	 */
	public void olAppend(RPCProgram prog) {
		addNode(prog, null);
	}

	/**
	 * Sets the programs and structures in the order of the IDL text.
	 *
	 * @param list the ordered list
	 */
	public void setOrderedList(LinkedList<IDLNode> list) {
		orderedList = list;
	}

	/**
	 * @return the number of programs and structures
	 */
	public int olGetSize() {
		return orderedList.size();
	}

	/**
	 * Returns the first program or structure and sets the cursor of {@link #olGetNext()} on it.
	 *
	 * @return the first node in IDL text order or <code>null</code>
	 */
	public IDLNode olGetFirst() {
		olIndex = 0;
		return olGet();
	}

	/**
	 * Moves the cursor to the next program or structure.
	 *
	 * @return the next node in IDL text order or <code>null</code> at the end
	 */
	public IDLNode olGetNext() {
		olIndex++;
		return olGet();
	}

	private IDLNode olGet() {
		return olIndex < orderedList.size() ? orderedList.get(olIndex) : null;
	}

	/**
	 * Returns the first program and sets the cursor of {@link #getNextProgram()} on it.
	 *
	 * @return the first program or <code>null</code>
	 */
	public RPCProgram getFirstProgram() {
		progIndex = 0;
		return getProgramAtIndex(progIndex);
	}

	/**
	 * Moves the cursor to the next program.
	 *
	 * @return the next program or <code>null</code> at the end
	 */
	public RPCProgram getNextProgram() {
		progIndex++;
		return getProgramAtIndex(progIndex);
	}

	/**
	 * @return the first structure or <code>null</code>
	 */
	public RPCStructure getFirstStructure() {
		return getStructureAtIndex(0);
	}

	/**
	 * @return the number of programs
	 */
	public int getNumberOfProgs() {
		return progs.size();
	}

	/**
	 * @param index index of the program
	 * @return the program or <code>null</code> if there is none at the index
	 */
	public RPCProgram getProgramAtIndex(int index) {
		return index >= 0 && index < progs.size() ? progs.get(index) : null;
	}

	/**
	 * @param name the IDL name
	 * @return the program of that name or <code>null</code>
	 */
	public RPCProgram getProgramByIDLName(String name) {
		for (RPCProgram prog : progs) {
			if (prog.getIdlName().equals(name)) {
				return prog;
			}
		}
		return null;
	}

	/**
	 * @param index index of the structure
	 * @return the structure or <code>null</code> if there is none at the index
	 */
	public RPCStructure getStructureAtIndex(int index) {
		return index >= 0 && index < structs.size() ? structs.get(index) : null;
	}

	/**
	 * @param name the IDL name
	 * @return the structure of that name or <code>null</code>
	 */
	public RPCStructure getStructureByIdlName(String name) {
		for (RPCStructure struct : structs) {
			if (struct.getIdlName().equals(name)) {
				return struct;
			}
		}
		return null;
	}

	/**
	 * @return the programs
	 */
	public Vector<RPCProgram> getProgs() {
		return progs;
	}

	/**
	 * @return the structures
	 */
	public Vector<RPCStructure> getStructs() {
		return structs;
	}

	/**
	 * Sets the names of the structures referenced by the parameters, as read by the parser.
	 *
	 * @param refs the structure names
	 */
	public void setStructRefs(Vector<String> refs) {
		vStructRef = refs;
	}

	/**
	 * Drops the comment lines of the library, with their positions.
	 */
	public void resetCommentLines() {
		setCommentLines(new Vector<String>());
		setInlineComment("");
		setCommentLineStartPos(0);
		setCommentLineEndPos(0);
		setInlineCommentEndPos(0);
	}

	/**
	 * Copies the library with deep copies of its programs and structures; the copy has no parent.
	 *
	 * @return the copy
	 */
	@Override
	public IDLNode deepCopy() {
		IDLLibrary lib = new IDLLibrary(getIdlName(), getIdlAliasName(), new Vector<RPCProgram>(), new Vector<RPCStructure>(), null);
		lib.setCharStartPos(getCharStartPos());
		lib.setCharEndPos(getCharEndPos());
		lib.setCommentLines(new Vector<>(getCommentLines()));
		lib.setInlineComment(getInlineComment());
		lib.setLineNumber(getLineNumber());
		lib.vStructRef = new Vector<>(vStructRef);
		lib.addChoiceAlternatives = addChoiceAlternatives;
		if (usedJavaNames == null) {
			lib.switchOffJavaNameChecking();
		}
		for (IDLNode node : orderedList) {
			lib.addNode(node.deepCopy(), null);
		}
		return lib;
	}

	/**
	 * @return the programs and structures in IDL text order
	 */
	@Override
	public IDLNode[] getChildren() {
		return orderedList.toArray(new IDLNode[orderedList.size()]);
	}

	@Override
	public boolean hasChildren() {
		return !orderedList.isEmpty();
	}

	/**
	 * A library holds no parameters itself.
	 *
	 * @return <code>null</code>
	 */
	@Override
	public Vector<RPCParam> getParams() {
		return null;
	}

	@Override
	protected boolean removeChild(IDLNode node) {
		boolean removed = orderedList.remove(node);
		removed |= progs.remove(node);
		removed |= structs.remove(node);
		if (removed) {
			node.setParent(null);
		}
		return removed;
	}
}
