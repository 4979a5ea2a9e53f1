package com.zallador.entirex.idl;

import java.util.Vector;

/**
 * Static helper methods on the {@link IDLNode} tree.
 */
public final class IDLUtilities {

	/**
	 * Private constructor for supressing instantiation of this class.
	 */
	private IDLUtilities() {
	}

	/**
	 * Builds an IDL tree from an RPC format buffer, as held in the format area of an SVM line:
	 * one library with one program. Each entry of the buffer is a direction character
	 * (O in, S out, M in and out), a type character, optional attributes in parentheses, two
	 * lengths and up to three dimensions, e.g. "MA10,0,5"; a group starts with "G&lt;level&gt;,1" and
	 * ends with "G&lt;level&gt;,0"; the buffer may end with '.'. The attributes become the options
	 * of the parameters; a parameter is named by its attribute N=, else P1, P2, ... in buffer
	 * order. For every structure named by an attribute S= the library gets a structure with the
	 * fields of the group. The start position of each entry in the buffer is set as property
	 * {@link RPCParam#FB_START_POS}.
	 *
	 * @param fb the format buffer
	 * @return the tree, or <code>null</code> if the format buffer is not valid
	 */
	public static IDLRoot getIdlRootFromFormatBuffer(String fb) {
		IDLLibrary lib = new IDLLibrary("LIBRARY", null, new Vector<RPCProgram>(), new Vector<RPCStructure>(), null);
		RPCProgram prog = new RPCProgram("PROGRAM", null);
		lib.addNode(prog, null);
		Vector<RPCParam> params = new Vector<RPCParam>();
		try {
			parseFormatBuffer(fb, 0, params, null, prog, lib, new int[1]);
		} catch (RuntimeException e) {
			return null;
		}
		prog.setParams(params);
		correctParentDependencies(prog, null, params);
		IDLRoot root = new IDLRoot();
		root.addLibrary(lib, null);
		return root;
	}

	/**
	 * Reads the entries up to the end of the buffer, or up to the end entry of the parent group.
	 *
	 * @return the position after the last entry read
	 */
	private static int parseFormatBuffer(String fb, int pos, Vector<RPCParam> params, RPCParam parent, RPCProgram prog,
		IDLLibrary lib, int[] count) {
		while (pos < fb.length() && fb.charAt(pos) != '.') {
			int start = pos;
			char dir = fb.charAt(pos++);
			char type = fb.charAt(pos++);
			Vector<String> options = new Vector<String>();
			if (fb.charAt(pos) == '(') {
				pos = parseOptions(fb, pos + 1, options);
			}
			int[] numbers = new int[5];
			int n = 0;
			while (n < 5 && pos < fb.length() && Character.isDigit(fb.charAt(pos))) {
				int end = pos;
				while (end < fb.length() && Character.isDigit(fb.charAt(end))) {
					end++;
				}
				numbers[n++] = Integer.parseInt(fb.substring(pos, end));
				pos = end;
				if (pos + 1 < fb.length() && fb.charAt(pos) == ',' && Character.isDigit(fb.charAt(pos + 1))) {
					pos++;
				}
			}
			if (n < 2) {
				throw new IllegalArgumentException("Length missing at position " + start);
			}
			if (type == 'G' && numbers[1] == 0) {
				// end of the group
				return pos;
			}
			RPCParam p = new RPCParam();
			p.setType(type);
			p.setDirection(dir == 'O' ? 'I' : dir == 'S' ? 'O' : 'M');
			p.setLevel(parent == null ? 1 : parent.getLevel() + 1);
			p.addOptions(options);
			for (int d = 2; d < n; d++) {
				p.setVDim(d - 1, p.isOptionSet("U"), numbers[d]);
			}
			String name = optionValue(options, "N=");
			count[0]++;
			p.setIdlName(name != null ? name : "P" + count[0]);
			p.setPropertyValue(RPCParam.FB_START_POS, Integer.valueOf(start));
			params.add(p);
			if (type == 'G') {
				p.fields = new Vector<RPCParam>();
				pos = parseFormatBuffer(fb, pos, p.fields, p, prog, lib, count);
				String structName = optionValue(options, "S=");
				if (structName != null) {
					p.setTypeName(structName);
					if (lib.getStructureByIdlName(structName) == null) {
						RPCStructure struct = new RPCStructure(structName);
						for (RPCParam field : p.fields) {
							RPCParam copy = (RPCParam) field.deepCopy();
							shiftLevel(copy, 1 - field.getLevel());
							struct.addParameter(copy);
						}
						correctParentDependencies(struct, null, struct.getParams());
						lib.addNode(struct, prog);
					}
				}
			} else {
				p.len1 = (type == 'U') ? numbers[0] / 2 : numbers[0];
				p.len2 = numbers[1];
			}
		}
		return pos;
	}

	/**
	 * Splits attributes such as "A,S=3,ABC,E=N" into the options "A", "S=3,ABC" and "E=N". A
	 * value starting with a digit is a length, a comma and that many characters.
	 *
	 * @return the position after the closing parenthesis
	 */
	private static int parseOptions(String fb, int pos, Vector<String> options) {
		while (fb.charAt(pos) != ')') {
			int start = pos++;
			if (fb.charAt(pos) == '=') {
				pos++;
				if (Character.isDigit(fb.charAt(pos))) {
					int comma = fb.indexOf(',', pos);
					pos = comma + 1 + Integer.parseInt(fb.substring(pos, comma));
				} else {
					while (fb.charAt(pos) != ',' && fb.charAt(pos) != ')') {
						pos++;
					}
				}
			}
			options.add(fb.substring(start, pos));
			if (fb.charAt(pos) == ',') {
				pos++;
			}
		}
		return pos + 1;
	}

	/**
	 * @return the value of an option "X=length,value", or <code>null</code>
	 */
	private static String optionValue(Vector<String> options, String key) {
		for (String option : options) {
			if (option.startsWith(key) && option.indexOf(',') > 0) {
				return option.substring(option.indexOf(',') + 1);
			}
		}
		return null;
	}

	private static void shiftLevel(RPCParam p, int shift) {
		p.setLevel(p.getLevel() + shift);
		if (p.fields != null) {
			for (RPCParam field : p.fields) {
				shiftLevel(field, shift);
			}
		}
	}

	/**
	 * Sets the end position in the format buffer of each parameter (property
	 * {@link RPCParam#FB_END_POS}) from the start positions: a parameter ends where the next one
	 * of its level starts, the last one where its parent ends, the last top level one at the end
	 * of the buffer.
	 *
	 * @param params the parameters
	 * @param parent their parent parameter, <code>null</code> for the top level
	 * @param fbLength the length of the format buffer
	 */
	public static void correctFormatBufferPositions(Vector<RPCParam> params, RPCParam parent, int fbLength) {
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				Object end;
				if (i + 1 < params.size()) {
					end = params.get(i + 1).getPropertyValue(RPCParam.FB_START_POS);
				} else if (parent != null) {
					end = parent.getPropertyValue(RPCParam.FB_END_POS);
				} else {
					end = Integer.valueOf(fbLength);
				}
				params.get(i).setPropertyValue(RPCParam.FB_END_POS, end);
				correctFormatBufferPositions(params.get(i).getParams(), params.get(i), fbLength);
			}
		}
	}

	/**
	 * Links copied parameters to the program or structure that holds them: each parameter gets
	 * the container, and the given parent parameter or else the container as parent; the fields
	 * of each parameter are linked to it.
	 *
	 * @param container the program or structure
	 * @param parent the parent parameter, <code>null</code> for the top level
	 * @param params the parameters
	 */
	public static void correctParentDependencies(IDLNode container, RPCParam parent, Vector<RPCParam> params) {
		if (params != null) {
			for (RPCParam p : params) {
				p.setParent(parent != null ? parent : container);
				p.setContainerNode(container);
				p.setRootNode(container);
				correctParentDependencies(container, p, p.getParams());
			}
		}
	}

	/**
	 * @param program a program
	 * @return the root of the tree the program is in, <code>null</code> if there is none
	 */
	public static IDLRoot getIdlRoot(RPCProgram program) {
		IDLNode node = program;
		while (node != null && !(node instanceof IDLRoot)) {
			node = node.getParent();
		}
		return (IDLRoot) node;
	}

	/**
	 * Inserts a parameter into the parameter list, at any depth, that holds the given parameter:
	 * at its index plus pos (0 inserts before it).
	 *
	 * @param newParam the parameter to insert
	 * @param location the parameter to insert at
	 * @param pos the offset from the index of location
	 * @param program the program
	 * @param parent the parent of the parameters searched, <code>null</code> for the program's
	 * @return true if location was found and the parameter inserted
	 */
	public static boolean insertPar(RPCParam newParam, RPCParam location, int pos, RPCProgram program, RPCParam parent) {
		Vector<RPCParam> params = (parent == null) ? program.getParams() : parent.fields;
		if (params == null) {
			return false;
		}
		int index = params.indexOf(location);
		if (index >= 0) {
			params.add(index + pos, newParam);
			newParam.setParent(parent != null ? parent : program);
			newParam.setContainerNode(program);
			newParam.setRootNode(program);
			return true;
		}
		for (RPCParam p : params) {
			if (insertPar(newParam, location, pos, program, p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the hidden parameters (option H) with their fields from the parameter list.
	 *
	 * @param program the program of the parameters
	 * @param params the parameter list
	 */
	public static void removeHiddenParameters(RPCProgram program, Vector<RPCParam> params) {
		if (params != null) {
			for (int i = params.size() - 1; i >= 0; i--) {
				if (params.get(i).isOptionSet("H")) {
					params.remove(i);
				} else {
					removeHiddenParameters(program, params.get(i).getParams());
				}
			}
		}
	}

	/**
	 * Renames the references to a structure in all programs and structures of a library.
	 *
	 * @param lib the library
	 * @param oldName the old structure name
	 * @param newName the new structure name
	 */
	public static void renameStructRef(IDLLibrary lib, String oldName, String newName) {
		for (IDLNode node : lib.getChildren()) {
			renameStructRef(node.getParams(), oldName, newName);
		}
	}

	private static void renameStructRef(Vector<RPCParam> params, String oldName, String newName) {
		if (params != null) {
			for (RPCParam p : params) {
				if (p.isStructure() && oldName.equals(p.getTypeName())) {
					p.deleteStructureFlag();
					p.setStructureFlag(newName);
				}
				renameStructRef(p.getParams(), oldName, newName);
			}
		}
	}

	/**
	 * Sets the direction of a parameter and of all its fields.
	 *
	 * @param p the parameter
	 * @param direction the direction
	 */
	public static void setDirectionRecursively(RPCParam p, char direction) {
		p.setDirection(direction);
		if (p.getParams() != null) {
			for (RPCParam field : p.getParams()) {
				setDirectionRecursively(field, direction);
			}
		}
	}

	/**
	 * Converts to upper case the way the C function toupper does in the C locale: only the
	 * letters a to z are changed.
	 *
	 * @param s the string
	 * @return the converted string, <code>null</code> for null
	 */
	public static String toUpperCaseCompatibleToCLocaleOfPgmLangC(String s) {
		if (s == null) {
			return null;
		}
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 'a' && chars[i] <= 'z') {
				chars[i] = (char) (chars[i] - 'a' + 'A');
			}
		}
		return new String(chars);
	}
}
