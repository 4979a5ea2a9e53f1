/*
 * Command-line entry that reads an optional -V, then at most one option naming the generation
 * variant, and treats every remaining argument as an input file for the matching generator. Errors
 * are reported per file through SysOut, and the loop goes on with the next file.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;

import java.io.FileNotFoundException;
import java.text.ParseException;

/**
 * EntireX generator main entry
 */
public class Wrapper {

	/**
	 * EntireX generator main
	 */
	public static void main(String[] args) {
		// check args
		if (args == null || args.length == 0) {
			System.err.println("Filename missing");
			return;
		}
		// select variant (default = creation of client code)
		SysOut out = new SysOut();
		String variant = "-client";
		int startOfArgs = 0;
		// check for -V first (for display only)
		if (args[0].equals("-V")) {
			out.println(EntireXVersion.getVersionString());
			// -V only prints the version; with no further arguments the file loop runs zero times.
			startOfArgs++;
		}
		// check for other options
		if (startOfArgs < args.length && args[startOfArgs].charAt(0) == '-') {
			variant = args[startOfArgs];
			startOfArgs++;
		}
		// generate code for all filenames in args
		for (int i = startOfArgs; i < args.length; i++) {
			try {
				if (variant.equals("-corba")) {
					try {
						// The property file name is the input path up to its last dot, so
						// idl/calc.idl gives idl/calc.
						new GenerateCorba(args[i], out, new PropertyFile(args[i].substring(0,args[i].lastIndexOf('.'))));
					} catch (com.zallador.entirex.wrapper.WizardException e) {
						out.println(e.getMessage());
					}
				} else
				if (variant.equals("-xml")) {
					PropertyFile propFile = new PropertyFile(
						args[i].substring(0, args[i].lastIndexOf('.')));
					new GenerateXmlMapping(
						out,
						args[i],
						propFile.getXmlFile()).generate(out);
				} else
				if (variant.equals("-sxs")) {
					PropertyFile propFile = new PropertyFile(
						args[i].substring(0, args[i].lastIndexOf('.')));
					new GenerateTaminoSxs(
						out,
						args[i],
						propFile.getXmlFile()).generate(out);
				} else {
					GenerateJava gj = new GenerateJava(args[i], out);
					// Codes per variant: -client 0; -server 3; -both 0 and 3; -all 0, 3 and 4;
					// -tester 0 and 4.
					if (variant.equals("-client")
						|| variant.equals("-all")
						|| variant.equals("-both")
						|| variant.equals("-tester"))
						gj.generate(out, (short) 0);
					if (variant.equals("-server")
						|| variant.equals("-all")
						|| variant.equals("-both"))
						gj.generate(out, (short) 3);
					if (variant.equals("-tester") || variant.equals("-all"))
						gj.generate(out, (short) 4);
				}
			} catch (FileNotFoundException e) {
				out.println("Failed to open file " + args[i] + ": " + e);
			} catch (ParseException e) {
				// println adds its own newline after the trailing one, leaving a blank line after
				// each parse error.
				out.println(args[i] + ':' + e.getErrorOffset() + ": " + e.getMessage() + '\n');
			}
		}
	} // main
} // Wrapper
