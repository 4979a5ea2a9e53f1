/*
 * Writes an IDL file from a repository of parsed libraries: a header with a comment block, an
 * include guard derived from the output path and an include line, then one module block per
 * library's CORBA module, then the closing guard. The private static helpers share two static
 * fields, so the guard set by GenIDLHeader is what GenIDLTail closes and the currently open module
 * decides whether OpenModule must close one first. Output goes to the named file or, when no name
 * is given, to standard output.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.EntireXVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class xml2idl {
    /**
     * Set by GenIDLHeader and read by GenIDLTail; static, so it holds the value of the latest
     * header written.
     */
    private static String guard;
    /**
     * Null means no "module" block is open; otherwise the name of the block the writer is inside.
     */
    private static String currentModule = null;

    /**
     * Does nothing when no module is open, so it can be called unconditionally before the tail.
     */
    private static void CloseModule(PrettyWriter writer) {
	if (currentModule != null) {
	    writer.untab();
	    writer.println("};");
	    currentModule = null;
	}
    }

    private static void GenIDLHeader(PrettyWriter writer, String filename) {
	Date now = new Date();
	String absoluteName = "<stdout>";
	String libName = "<stdout>";
	if (filename != null && !filename.equals("")) {
	    File file = new File(filename);
	    absoluteName = file.getAbsolutePath();
	    // The project name is the file name between the last separator and the last dot; a name
	    // without a dot in its last part uses that whole part.
	    int start = filename.lastIndexOf(File.separator)+1;
	    // Example: "out/bank.idl" with "/" as separator gives start 4 and end 8, so the project is
	    // "bank" before capitalising; for "out.d/bank" the last dot lies before start, so end
	    // becomes the full length.
	    int end = filename.lastIndexOf(".");
	    if (end < start) end = filename.length();
	    libName = StringUtil.stringOnlyFirstUpper(filename.substring(start, end));
	}
	// The guard comes from the absolute path, or from "<stdout>" when writing to standard output.
	guard = guardName(absoluteName);
	writer.println("//");
	writer.println("// Filename      : " + absoluteName);
	writer.println("// Project       : " + libName);
	writer.println("// Author        : " + EntireXVersion.getVersionString());
	writer.println("// Platform      : " + System.getProperty("os.name") + " "                 +
	                                       System.getProperty("os.version") + " "              +
					       System.getProperty("os.arch"));
	writer.println("// Creation Date : " + now.toString());
	writer.println("//");
	writer.println();
	writer.println("#ifndef " + guard);
	writer.println("#define " + guard);
	writer.println();
	writer.println("#include \"rpc.idl\"");
	writer.println();
    }

    private static void GenIDLTail(PrettyWriter writer) {
	writer.println();
	writer.println("#endif /* " + guard + " */");
    }

    /**
     * Consecutive libraries in the same module share one block; a different module closes the open
     * block first, and a module seen again later is opened anew.
     */
    private static void OpenModule(PrettyWriter writer, String newModule) {
	if (currentModule != null) {
	    if (currentModule.equals(newModule)) return;
	    CloseModule(writer);
	}
	writer.println("module " + newModule);
	writer.println("{");
	writer.tab();
	currentModule = newModule;
    }

    /**
     * Example: "a/Bc.idl" gives "_A_BC_IDL_": separators become "_", lower-case letters are
     * upper-cased, and an upper-case letter gets a "_" before it only if the previous character
     * did not already add one.
     */
    private static String guardName(String name) {
	StringBuffer buff = new StringBuffer();
	char c;
	boolean last_is_us;
	buff.append('_');
	last_is_us = false;
	for (int i = 0, len = name.length(); i < len; i += 1) {
	    c = name.charAt(i);
	    switch (c) {
		case '.':
		case '/':
		case '\\':
		case ':':
		case ',':
		case ';':
		case ' ':
		    buff.append('_');
		    last_is_us = true;
		    break;
		default:
		    if (Character.isUpperCase(c)) {
			if (!last_is_us) {
			    buff.append('_');
			}
			buff.append(c);
			last_is_us = true;
		    }
		    else {
			buff.append(Character.toUpperCase(c));
			last_is_us = false;
		    }
	    }
	}
	buff.append('_');
	return buff.toString();
    }

    private static boolean toIDL(AST_Library lib, PrettyWriter writer, String sOut, boolean case_sensitive) {
	// Returns false for a null library and writes nothing; otherwise the library writes its own
	// IDL.
	if (lib == null) {
	    return false;
	}
	else {
	    lib.toIDL(writer, case_sensitive);
	    return true;
	}
    }

    public static boolean toIDL(RPCRepository Repository, Vector lib_name, String filename, boolean case_sensitive)
							     throws FileNotFoundException, IOException {
	PrettyWriter	 writer;
	AST_Library	 lib;
	FileOutputStream fo = null;

	// A null or empty filename sends the output to System.out, which is not closed at the end.
	if ((filename != null) && !(filename.equals(""))) {
	    fo     = new FileOutputStream(filename);
	    writer = new PrettyWriter(fo);
	}
	else {
	    writer = new PrettyWriter(System.out);
	}
	GenIDLHeader(writer, filename);
	// With no library names, every repository element is written in enumeration order; otherwise
	// only the named libraries, in list order, and names that find nothing are skipped.
	if ((lib_name == null) || lib_name.isEmpty()) {
	    Enumeration enumeration = Repository.elements();
	    while (enumeration.hasMoreElements()) {
		lib = (AST_Library) enumeration.nextElement();
		if (lib != null) {
		    OpenModule(writer, lib.corba_module());
		    toIDL(lib, writer, filename, case_sensitive);
		}
	    }
	}
	else {
	    for (int i = 0; i < lib_name.size(); i += 1) {
		lib = (AST_Library) Repository.find((String) lib_name.elementAt(i));
		if (lib != null) {
		    OpenModule(writer, lib.corba_module());
		    toIDL(lib, writer, filename, case_sensitive);
		}
	    }
	}
	// The last open module must be closed before the guard's #endif is written.
	CloseModule(writer);
	GenIDLTail(writer);
	if (fo != null) {
	    fo.close();
	}
	// Returns true whenever no I/O exception was thrown, even if no library was written.
	return true;
    }
}
