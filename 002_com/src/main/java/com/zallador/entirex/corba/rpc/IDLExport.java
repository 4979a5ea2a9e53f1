/*
 * Command-line tool that reads an RPC repository and writes IDL for the libraries named on the
 * command line through xml2idl.toIDL. The repository defaults to Configuration.getRepositoryName()
 * and can be replaced with -x.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Vector;

public class IDLExport {
	public static void main(String[] args) {
		try {
			String rep = "";
			String ofname = null;
			boolean keepcase = false;
			Vector vMaps = new Vector();
			String sRepository;
			sRepository = Configuration.getRepositoryName();
			int i;
			// Arguments without a leading dash are library names. -x and -o consume the following
			// argument, -k keeps identifier case, and unknown options are reported and skipped.
			for (i = 0; i < args.length; i++) {
				if (args[i].charAt(0) != '-')
					vMaps.addElement(args[i]);
				else
					switch (args[i].charAt(1)) {
					case 'x':
						sRepository = args[++i];
						break;
					case 'k':
						keepcase = true;
						break;
					case 'o':
						ofname = args[++i];
						break;
					default:
						System.err.println("unknown option '" +
								args[i] + "', skipping");
					}
			}
			RPCRepository repository;
			// With no repository name the usage text is shown, and a null from RPCRepository.Init
			// stops the run.
			if (sRepository == null || sRepository.equals("")) {
				System.err.println("Missing repository file name");
				usage();
				return;
			} else {
				repository = RPCRepository.Init(sRepository);
				if (repository == null) {
					System.err.println("Error initializing the repository");
					return;
				}
			}
			xml2idl.toIDL(repository,
					vMaps,
					ofname,
					keepcase);
		} catch (Exception e) {
			System.err.println("ERROR: " + e);
			e.printStackTrace(System.out);
			return;
		}
	}
	
	private static void usage() {
		System.err.println("Usage: IDLExport options [libname ...]");
		System.err.println("options are");
		System.err.println("\t-x < file name>   : specify the XML repository file name");
		System.err.println("\t-o : specify the generated IDL file name");
		System.err.println("\t-k : keep identifiers case.");
	}
}
