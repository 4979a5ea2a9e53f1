/*
 * Parses a positional command line into instance fields, builds an SSL transport URL from them and
 * runs the broker agent in the same JVM through BrokerAgent.runAgent. main relies on
 * parseCommandline returning true before it reads the port, key parameters and password that it
 * set. The password argument "-prompt" is replaced by a line read from standard input before the
 * URL is assembled.
 */
package com.zallador.entirex.ba;

import com.zallador.entirex.aci.BrokerAgent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The SSLBrokerAgent class.<br>
 * The class is used to start the EntireX BrokerAgent with SSL and with a Java driver.<br><br>
 * See also class {@link com.zallador.entirex.aci.BrokerAgent com.zallador.entirex.aci.BrokerAgent}.<br>
 */
public final class SSLBrokerAgent {

	private boolean bTrace = false;
	private String sPort = null;
	private String sBrokerId = null;

	private String sSSLParams;
	private String sSSLKeys; // provided by command line
	private String sSSLPassword; // provided by command line

	private String bindAddress = null;

	private static final String NEWLINE = System.getProperty("line.separator");

	private static final String USAGE_SSL =
		"where sslparams:  key_store=keystorefile"+NEWLINE+
		"      optional    add &trust_store=truststorefile&verify_client=yes"+NEWLINE+
		"where passwd:     password of private key"+NEWLINE;

	private static final String USAGE =
		NEWLINE+
		"usage: 'java com.zallador.entirex.ba.SSLBrokerAgent trace port sslparms passwd brokerid [commandport] [bindAddress]'"+NEWLINE+
		BrokerAgent.USAGE1+
		USAGE_SSL+
		BrokerAgent.USAGE_BINDADDRESS+
		NEWLINE;

	/**
	 * Calls the BrokerAgent class to run. This agent starts in the same Java VM.<p>
	 * @param argv arguments as in {@link SSLBrokerAgent#USAGE}
	 */
	public static void main(String[] argv) {
		SSLBrokerAgent bAgent = new SSLBrokerAgent();
		if (bAgent.parseCommandline(argv)) {
			bAgent.sSSLParams = 
				"ssl://:"+bAgent.sPort+'?'+
				bAgent.sSSLKeys	+
				"&key_passwd="+readPassword(bAgent.sSSLPassword);
			com.zallador.entirex.aci.BrokerAgent.runAgent(bAgent.bTrace, bAgent.sSSLParams, bAgent.sBrokerId, bAgent.bindAddress);
		}
	}

	/**
	 * Returns true only when port, sslparms, passwd and broker ID were all supplied and no
	 * argument was rejected; otherwise it prints each rejected argument or missing-value message,
	 * then the usage text.
	 */
	private boolean parseCommandline(String[] args) {
		int posArg = 0;
		boolean help = false;
		// room for every argument plus the four "missing" messages
		String[] invalidParameter = new String[args.length + 4];
		int invalidCounter = 0;
		if (args.length>0) {
			for (int index=0; index<args.length; index++) {
				// A leading "-" rejects the argument, except "-prompt", which is consumed as the
				// next positional value.
				if (args[index].startsWith("-") && !args[index].equalsIgnoreCase("-prompt")) {
					help = true;
					invalidParameter[invalidCounter] = args[index];
					invalidCounter++;
				} else if (posArg==0) {
					// Any value other than "ON" (case-insensitive) leaves tracing off.
					bTrace = args[index].equalsIgnoreCase("ON");
					posArg++;
				} else if (posArg==1) {
					sPort = args[index];
					posArg++;
				} else if (posArg==2) {
					sSSLKeys = args[index];
					posArg++;
				} else if (posArg==3) {
					sSSLPassword = args[index];
					posArg++;
				} else if (posArg==4) {
					sBrokerId = args[index];
					posArg++;
				} else if (posArg==5) {
					// The sixth positional becomes the bind address only when exactly six
					// arguments were given; with seven, it is skipped and the seventh is used
					// instead.
					if (args.length==6) {
						bindAddress = args[index];
					}
					posArg++;
				} else if (posArg==6) {
					bindAddress = args[index];
					posArg++;
				} else	{
					help = true;
					invalidParameter[invalidCounter] = args[index];
					invalidCounter++;
				}
			}
			if (sPort==null) {
				help = true;
				invalidParameter[invalidCounter++] = "port missing";
			}
			if (sSSLKeys==null) {
				help = true;
				invalidParameter[invalidCounter++] = "sslparms missing";
			}
			if (sSSLPassword==null) {
				help = true;
				invalidParameter[invalidCounter++] = "passwd missing";
			}
			if (sBrokerId==null) {
				help = true;
				invalidParameter[invalidCounter++] = "broker ID must be present";
			}
		} else {
			// With no arguments, only the usage text is printed, without any "Invalid Parameter"
			// lines.
			help = true;
		}	
		if (help) {
			if (invalidCounter>0) {
				for (int i=0;i<invalidCounter;i++) {
					System.out.println("Invalid Parameter found: '"+invalidParameter[i]+"'");
				}
			}
			usage();
		}
		return !help;
	}

	private static void usage() {
		System.out.println(USAGE);
	}

	/**
	 * @param inputPassword key password as input
	 * @return key password as output
	 */
	private static String readPassword(String inputPassword) {
		String keyPasswd = inputPassword;
		if (keyPasswd.equals("-prompt")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));
			System.out.print("Enter password for private key: ");
			try {
				// If reading throws an IOException, the literal "-prompt" is returned unchanged.
				keyPasswd=reader.readLine();
				// Fifty blank lines scroll the typed password off the visible console.
				for (int i=0;i<50;i++) {
					System.out.println();
				}
			} catch (IOException e) {
				// do nothing, already initialized
			}
		}
		return keyPasswd;
	}
}
