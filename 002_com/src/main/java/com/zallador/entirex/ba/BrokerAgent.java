/*
 * Runs a TCP agent that sits between clients and brokers. It reads broker entries from an
 * attribute file, listens on a port, and starts one thread per accepted connection. Each thread
 * reads length-prefixed requests and either forwards them over a socket to the broker named by the
 * request's BID value, or rebuilds them into a fixed-layout buffer for a native method. It runs as
 * an AWT window when started with no arguments, or from the command line, where errors go to
 * stderr and end the process. BrokerAgent holds settings and UI, anAgent parses the list and
 * accepts connections, and callAgentService serves one connection, also answering "*ACC" control
 * commands.
 */
package com.zallador.entirex.ba;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Window and launcher for the agent; its fields are read by anAgent and callAgentService through
 * the broker reference, so trace, noBAT, os390 and newLine act as settings shared by every thread.
 */
public class BrokerAgent extends Frame
{

	Choice		myTrace = new Choice();
	Label		lblTrace = new Label("Trace...............", Label.RIGHT);
	Label		lblPort = new Label("Agent Port..........", Label.RIGHT);
	TextField	txtPort = new TextField("5560", 8);
	Label		lblAgent = new Label("Agent Attribute File", Label.RIGHT);
	TextField	txtAgent = new TextField("BrokerAgent.atr", 32);
	Label		lblRecv  = new Label("Reported", Label.RIGHT);
	
	private String thisVersion = "BrokerAgent Version: 5.2.1.0";

	Panel		pnl1 = new Panel();
	Panel		pnl2 = new Panel();
	Panel		pnl3 = new Panel();
	Panel		pnl4 = new Panel();
	Panel		pnlGb = new Panel();
	Panel		pnlSouth = new Panel();
	
	TextArea	taLog = new TextArea();
	Button		butGo = new Button("Go...");
	
	private String newLine = "\r\n";
	/**
	 * True in window mode; init(String[]) clears it, which sends every message to stderr instead
	 * of taLog and makes errorMessage end the process.
	 */
	private boolean noBAT =true;
	private boolean trace = false;
	/**
	 * Set only when os.name is exactly "OS/390"; it turns off TCP_NODELAY on broker sockets and
	 * makes the native call path convert its text areas to EBCDIC and back.
	 */
	private boolean os390 = false;
	private String osName, traceArg, portArg, agentArg;
	
	/**
	 * Printed with every command-line argument error and with every errorMessage in command mode.
	 */
	private static String usage = "usage: 'java BrokerAgent Trace PortNumber BrokerID'\n"+
					"where Trace:          ON or OFF\n"+
					"      PortNumber:     max.8 dec.digits\n"+
					"      Host:HostPort:  ETB_Host and Host_Port\n"+
					  "(or   BKR_ID/Version: Broker_ID/Stub_Version: 2, 3)\n";

// Agent's variables
	private int	myPortNumber = 0;
	
	/**
	 * agentList is the attribute file name, aPort the port text and work the trace choice; aIn is
	 * reused by loadMe as scratch when it parses numbers.
	 */
	private String	agentList = null;
	private String	aPort = null;
	private String	work = null;
	private Integer	aIn = null;

	
//------------------
	public BrokerAgent(String title)
	{
		super(title);
	}

	
//------------------
	void callAgent()
	{
		// Window mode reads the form and disables Go, which only errorMessage re-enables; command
		// mode takes the three arguments saved by init(String[]).
		if (noBAT) 
		{
			butGo.setEnabled(false);
			aPort = txtPort.getText();
			agentList = txtAgent.getText();
			work = myTrace.getSelectedItem();
		} 
		else 
		{
			work = traceArg;
			aPort = portArg;
			agentList = agentArg;
		}
		
		// Only the exact text "ON" turns tracing on, so "on" leaves it off.
		trace = work.equals("ON");
		
		try 
		{
			// Text such as "55x0" ends here with an error; "0" parses and lets loadMe take the
			// port from the attribute file instead.
			aIn = new Integer(aPort);
			myPortNumber = aIn.intValue();
		} 
		catch (NumberFormatException nfe) 
		{
			errorMessage("AgentPortNumber must be in decimal digits");
			return;
		} 
		
		// The agent serves until the process ends; in the window it runs beside the event thread,
		// so the window keeps showing what the agent reports.
		Thread agent = new Thread("BrokerAgent") {
			public void run() {
		try 
		{
			// anAgent's constructor never returns normally because it ends in the accept loop, so
			// the line ending must be chosen before it is called.
			osName = System.getProperty("os.name");
			if (!osName.equals("Windows NT")) 
			{
				newLine = "\n";
				if (osName.equals("OS/390")) os390 = true;
			}
			// Returns only by throwing baException, which is reported through errorMessage.
			new anAgent(BrokerAgent.this, myPortNumber);
		} 
		catch (baException bae) 
		{
			errorMessage("Unable to instantiate BrokerAgent's object."+
			" Reason:\n"+bae);
		}
			}
		};
		// Starting a thread keeps the AWT event thread free in window mode; command mode calls
		// run() directly, so the main thread blocks here for the life of the agent.
		if (noBAT) agent.start();
		else agent.run();
	}

	
//------------------
	private void errorMessage(String msg)
	{
		// BAT or command mode ?
		if (noBAT) 
		{
			// Logs in the window and re-enables Go so the user can correct the form and try again.
			taLog.append(msg+"\n");
			butGo.setEnabled(true);
		} 
		else 
		{
			System.err.println(msg+"\n"+usage);
			// Ends the process with status 0 even though this reports an error.
			System.exit(0);
		}
	}
			
	
//------------------
	public void init()
	{
		// Builds the form: four left-aligned rows in a GridBagLayout at the top, the log area in
		// the centre and the Go button at the bottom.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
      	// REMAINDER puts every panel on its own row, and WEST aligns the rows to the left.
      	c.anchor = GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.REMAINDER;

      // Special attributes 
		butGo.setFont(new Font("Monospaced", Font.BOLD,   12));
		lblTrace.setFont(new Font("Monospaced", Font.PLAIN,  12));
		lblPort.setFont(new Font("Monospaced", Font.PLAIN,  12));
		lblAgent.setFont(new Font("Monospaced", Font.PLAIN,  12));
		lblRecv.setFont(new Font("Monospaced", Font.ITALIC, 12));
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(new BorderLayout());
		myTrace.setBackground(Color.white);
		taLog.setBackground(Color.blue.darker());
		taLog.setForeground(Color.yellow);
		taLog.setEditable(false);
		
		// this GUI	
		myTrace.addItem("OFF");
		// "OFF" is added first, so it is the initial selection.
		myTrace.addItem("ON");
		
		pnl1.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl1.add(lblTrace);
		pnl1.add(myTrace);	
		pnl2.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl2.add(lblPort);
		pnl2.add(txtPort);
		pnl3.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl3.add(lblAgent);
		pnl3.add(txtAgent);
		pnl4.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl4.add(lblRecv);

		pnlGb.setLayout(gridbag);
		gridbag.setConstraints(pnl1, c);
		pnlGb.add(pnl1);
		gridbag.setConstraints(pnl2, c);
		pnlGb.add(pnl2);
		gridbag.setConstraints(pnl3, c);
		pnlGb.add(pnl3);
		gridbag.setConstraints(pnl4, c);
		pnlGb.add(pnl4);
		
		pnlSouth.setLayout(new FlowLayout());
		pnlSouth.add(butGo);
			
		add("North", pnlGb);
		add("Center", taLog);
		add("South", pnlSouth);	
		
		addWindowListener(new WindowAdapter() 
                                      {
                                         // Closing the window ends the whole process, including
                                         // the agent thread and its client threads.
                                         public void windowClosing(WindowEvent e) { System.exit(0);}
                                      });
		butGo.addActionListener(new ActionListener()
        {
                public void actionPerformed(ActionEvent e)
                {
                        // Each click starts a new agent attempt; because callAgent disables Go, a
                        // second attempt is only possible after an error.
                        callAgent();
                }
        });
	}

// NO_BAT mode
	public void init(String args[])
	{
		// args[0] is the trace switch, args[1] the port and args[2] the attribute file; main only
		// gets here with three or five arguments, and the extra two are ignored.
		noBAT = false;
		traceArg = args[0];
		portArg = args[1];
		agentArg = args[2];
		callAgent();
	}


//------------------
	public static void main(String args[])
	{
		// Accepts 0 arguments (window), 3 arguments, or 5 arguments whose fifth starts with '>' or
		// 'n'; 1, 2, 4 and more than 5 print usage and exit. For example "ON 5560 BrokerAgent.atr
		// > log" has five arguments and fifth "\>", so it passes.
		if (args.length > 0 && args.length != 3) 
		{
			if (args.length < 3 || args.length > 5)
			{
				System.err.println(usage);
				System.exit(0);
			}
			else if (args.length == 4) 
			{
				System.err.println(usage);
				System.exit(0);
			}
			else if (args[4].charAt(0) != '>' &&
						args[4].charAt(0) != 'n') 
			{
				System.err.println(usage);
				System.exit(0);
			}
		}
		
        BrokerAgent broker = new BrokerAgent("(c) Example Vendor - Broker Agent -");
        if (args.length == 0) 
		{
			broker.init();
			// The size is set after init so the laid-out components fit the 560 by 430 frame.
			broker.setSize(560, 430);
			broker.setVisible(true);
        } 
		else 
		{
			broker.init(args);
		}
	}

//------------------
	private static final class anAgent
	{
		//	Hosts Resources
		private final BrokerAgent	broker;
		/**
		 * nClient counts active clients across all service threads: getBroker or getServer
		 * increments it on a connection's first request, and goQuit decrements it. myThread
		 * numbers the accepted connections 1, 2, 3 and so on.
		 */
		private int		nClient = 0;
		private int		myPort = 0;
		private int		myThread = 0;
		private String	myList = null;
		private ServerSocket mySocket = null;
		/**
		 * Raw bytes of the attribute list. loadMe and getETBID scan this array but take substrings
		 * of myList at the same positions, so both must describe the same characters.
		 */
		private byte[]	list = null;

		/**
		 * Set by the *IDLE command; after that new clients are rejected, and the process exits
		 * once nClient reaches zero.
		 */
		private boolean idle = false;
		private boolean tWait = false;		// Thread.putDump() active
		/**
		 * True only after loadMe has loaded the native library; getETBID returns it for entries
		 * without a host port, so such targets are valid only when the library is present.
		 */
		private boolean netWork = false;

		// RPC Header's Codes and reply templates
		private final String RPC_KEY1="11100000";
		/**
		 * Compared with the first eight characters of a request's data to mark it as RPC; the
		 * service name is then read from data offsets 40 to 47.
		 */
		private final String RPC_KEY2="11200000";
		private final String RPC_KEY3="11300000";
		/**
		 * Templates are 56, 77, 70 and 91 characters long. writeBack copies one of them into the
		 * reply, then overwrites the EC and TXT part, the CID digits and the RETL digits at fixed
		 * offsets inside it.
		 */
		private final String nREPLY="EC=00000000,TXT=                                        ";
		private final String nCID="EC=00000000,TXT=                                        ,CID=0000000000000000";
		private final String aREPLY="EC=00000000,TXT=                                        ,RETL=00000000";
		private final String aCID="EC=00000000,TXT=                                        ,CID=0000000000000000,RETL=00000000";

		// BrokerList Resources
		private String	myName = null;
		/**
		 * Taken from the first broker entry by loadMe and used by getETBID when a request's BID
		 * matches no entry. iVers stays 3 unless a version digit follows '/', and becomes 0 when
		 * the text after ':' is not numeric.
		 */
		private int	iPort = 0;
		private int iVers = 3;
		private String	iHost = null;
		private String	logMsg = "...starting AgentService....\n";

		
		// object constructor
		private anAgent(BrokerAgent mainClass, int aPort) throws baException
		{
			// Steps run in order: load and check the list, open the server socket, build the
			// status text for *STAT, then enter the accept loop, which does not return.
			broker = mainClass;
			
			try
			{
				myPort = aPort;
				loadMe(broker.agentList);
			}
			catch (baException bae)
			{
				// Wraps any list error with the file name so the user sees which file was
				// rejected.
				throw new baException(broker.agentList+" is invalid\n"+bae);
			}
			
			StringBuffer sbName = new StringBuffer("BrokerAgent Name: ");
			
			try
			{
				// Binding fails if the port is already in use; the error is reported with the port
				// number.
				mySocket = new ServerSocket(myPort);
				sbName.append(InetAddress.getLocalHost().getHostName()+ 			
 		   	 				" ("+ InetAddress.getLocalHost().getHostAddress()+
								") on Port: "+myPort);
			} 
			catch (IOException ioe)
			{
				throw new baException("Unable to instantiate ServerSocket:"+myPort);
			}

			sbName.append("\n"+broker.thisVersion+ "\nInstallation path "+
			(new File("BrokerAgent.class")).getAbsolutePath());

			// When characters 1 to 9 read "AgentPort", scanning starts at index 12 so the search
			// for the first '<' passes the port entry's own bracket.
			int Len = 0, ii = 0, len = myList.length();
			
			// check if myList starts with "AgentPort"
			if (myList.substring(1, 10).equals("AgentPort")) Len = 12;
			// look for the first BrokerService, using '<' and '>'
			for (ii = Len; ii < len; ii++) if (myList.charAt(ii) == '<') break;
			
			// Positioned on first '<'
			if (ii < len)
			{
				if (myList.charAt(ii) == '<') 
				{
					ii++;
					Len = ii;
					// Looks ahead for a second '<' only to choose a singular or plural heading.
					for (; ii < len; ii++) if (myList.charAt(ii) == '<') break;
					if (ii < len) sbName.append("\nFollowing Brokers are on Services:");
					else sbName.append("\nFollowing Broker is on Services:");

					// For each '>' the entry text between '<' and '>' becomes one line; for
					// example "<ETB001=host:1971>" is listed as "- ETB001=host:1971". An entry
					// ending in "/" or "=" is shown with the default version 3 appended. Scanning
					// then skips to just past the next '<'.
					ii = Len;
					for (int ll = ii; ll < len; ll++)
					{
						if (myList.charAt(ll) == '>')
						{
							sbName.append("\n- "+ myList.substring(Len, ll));
							if (myList.charAt(ll-1) == '/') sbName.append("3");
							else if (myList.charAt(ll-1) == '=') sbName.append("/3");
							ll++;
							while (ll < len) 
							{
								if (myList.charAt(ll) == '<') break;
								ll++;
							}
							ll++;
							Len = ll;
						}
					}
				}
			}

			// Kept for the *STAT command, which sends it back with the client count.
			myName = new String(sbName);
			
			try
			{
				startAgent();
			}
			catch (baException bae)
			{
				throw new baException("Unable to start BrokerAgent():\n- "+bae);
			}
		}
		// Native method declaration
		private native int callBroker(byte abuf[]);

		
//------------------
		private void loadMe(String aList) throws baException
		{
			// Loads the list through baUtil, optionally takes the agent port from it, parses the
			// first target entry into iHost, iPort and iVers, and loads the native library when an
			// entry needs it. Any failure is thrown as baException.
			int br, h;
			
			try
			{
				myList = baUtil.loadEntries(aList);
				list = baUtil.getList();
			}
			catch (baException bae)

			{
				throw new baException("Error:\n"+bae);
			}
			
			// check for the alternate PortNumber (if any)
			if (myPort == 0) 
			{
				// With port 0 the first "=" value up to '>' is the port; for example
				// "<AgentPort=5560>" gives 5560. Non-numeric text, or no usable value, throws.
				h = list.length;
				for (int i = 0; i < h; i++)
				{
					if (list[i] == '=') 
					{
						br = ++i;
						for (int ii = br; ii < h; ii++)
						{
							if (list[ii] == '>') 
							{
								try 
								{
									broker.aIn = new Integer(myList.substring(br, ii));
									myPort = broker.aIn.intValue();
								}
								catch (NumberFormatException nfe)
								{
									throw new baException("Invalid alternative PortNumber found in:"+aList);
								}
								break;
							}
						}
						if (myPort <= 0) throw new baException("Can't find alternative PortNumber in:"+aList);
						break;
					}
				}
			}

			// Now will check for the Broker Target with / without PortAttributes
			int eot;	// End Of Target
			br = 0;
			h = list.length;
			// Stops at the first ':' or '/' anywhere in the list; br keeps the last '<' before it,
			// so the text from br to eot is the entry holding the first target.
			for (eot = 0; eot < h; eot++)
			{
				if (list[eot] == '<') br = eot;
				else if (list[eot] == ':' || list[eot] == '/') break;
			}
			
			// positioned on valid BrokerListID / Version or HostName:
			if (eot < h && (list[eot] == ':' || list[eot] == '/'))
			{
				// iHost is the text between the entry's first '=' and the ':' or '/'. For example
				// "<ETB001=myhost:1971>" gives iHost "myhost" and iPort 1971, and "<ETB002=042/2>"
				// gives iHost "042" and iVers 2.
				br++;
				for (; br < h; br++)
				{
					// get first attribute e.g. "target=xxxx"
					if (list[br] == '=') 
					{
						iHost = myList.substring(br+1, eot);
						// positioned on target:
						if (list[eot] == ':') 
						{
							br = ++eot;
							for (int ii = br; ii < h; ii++)
							{
								if (list[ii] == '>') 
								{
									try 
									{
										broker.aIn = new Integer(myList.substring(br, ii));
										iPort = broker.aIn.intValue();
									} catch (NumberFormatException nfe) {iVers = 0;}
									break;
								}
							}
						}
						// positioned on version, with a Version/stub attached ?
						else if (list[eot] == '/' && list[++eot] != '>') 
						{
							// Only one digit is read, so "/2" gives 2 and "/12" gives 1.
							iVers = list[eot]-48;
						}
						break;
					}
				}
			}
			else throw new baException("Errornous:"+myList);
			
			// Version provided ?
			if (iVers < 0 || iVers > 3) iVers = 3;
			
			// load the native stubs if an entry has a version or no host port
			if (iHost != null && iVers != 0)
			{
				// Walks forward from each '='. Reaching ':' first means a host-port entry, which
				// is skipped to its '>'. Reaching '/', or '>' straight after '=', first loads the
				// native library once, sets netWork and ends loadMe.
				for (int i = 0; i < h; i++)
				{
					if (list[i] == '=') 
					{
						br = i++;
						while (i < h) 
						{
							if (list[i] == ':') 
							{
								for (; i < h; i++) 
								{	
									// skip alternate port, if any
									if (list[i] == '>') break;
								}
								break;
							}
							else if (list[i] == '/' || (list[i] == '>' && list[br] == '=')) 
							{
								System.out.println("\nCalls to "+iHost+" will use the"+
									" native Broker stubs !\n");
								// loads BrokerAgent from java.library.path
								System.loadLibrary("BrokerAgent");
								netWork = true;
								return;
							}
							i++;
							br++;
						}
					}
				}
			}
			else throw new baException("Errornous:"+myList);
		}

		
//------------------
		private void startAgent() throws baException
		{
			// Logs the start, then accepts connections until accept fails. Each connection gets a
			// callAgentService, which starts its own thread in its constructor, so this loop never
			// waits for a client.
			Socket agentSocket = null;
			if (broker.noBAT) broker.taLog.append(logMsg);
			else System.err.println(logMsg);
				
			if (broker.trace)
			{
				System.out.println("** Tracing begins **"+broker.newLine+"AgentList: "+
				myList+broker.newLine);
			}

			while (true) 
			{
				try
				{
					agentSocket = mySocket.accept();
					// A baException from the new service, when its streams can't be opened, leaves
					// this loop too and ends the agent.
					new callAgentService(this, agentSocket, ++myThread);
				}
				catch (IOException ioe) 
				{
					throw new baException("IOException during AgentServerSocket"+
				 	  ".accept(): "+ioe);
				}
			}
		}

		
//------------------
private static class callAgentService extends Thread
{
	/**
	 * One instance serves one client connection. le is the frame length read from the client,
	 * counting its own four bytes, and len is the body length. pb and pe are the offsets of the
	 * data and of the ACI string, and tLength is the data length between them.
	 */
	private final anAgent agent;
	private int le = 0, pb = 0, pe = 0, len = 0;
	private int aRC = 0, aFct=0, aCount=0;
	private int bPort = 0, brokerPort = 0, targetID = 0;
	private int rLength = 0, sLength = 0, tLength = 0;
	private int retLength = 0, myThread = 0;
	/**
	 * bEndian is copied from request byte 41; 1 makes getShort, getInt and putInt use
	 * high-byte-first order. isMe drops to 0 after an invalid request so goQuit does not count
	 * this client down twice.
	 */
	private short oData = 0, bEndian = 0, isMe = 1;
   	/**
   	 * Version byte for the native buffer, taken from a "/n" suffix of the matching entry; it stays
   	 * 3 otherwise.
   	 */
   	private int eVersion = 3;
	
	private String oTargetID = null;
	private String sTargetID = null;
	private String fct = null, tmp = null;
	private String bServer = null;
	private String Service = null;
	private String brokerServer = null;
	private String mUserID = null, stub = null;
	
	/**
	 * sTub is the working copy of the request, converted to ASCII and later replaced by the reply
	 * data. sStub keeps the bytes as received, and writeBack reads its header. nStub holds the
	 * native buffer or the broker reply. cStub is scratch reused for the string view and for the
	 * CID and text of a reply.
	 */
	private byte[] sTub = null, aStub= null, nStub = null, sStub = null;
	private char[] cStub = null;
	
	private Integer tIn = null;
	
	private boolean aSCII = true, reject = false, aTry = false, aRPC = false;
	private boolean goETA= false, gotIt = false, valid = false;

	// Broker I/O Resources
	protected Socket clientSocket  = null;
	protected Socket brokerSocket = null;
	
	protected DataInputStream cIn = null;
	protected DataOutputStream cOut = null;
	protected DataInputStream bIn = null;
	protected DataOutputStream bOut = null;


//-------------------
	private callAgentService(anAgent aAgent, Socket clientConnection, int aThread)
	throws baException
	{
		// Opens 4 KB buffered streams on the client socket and starts the thread, so the service
		// is already running when the constructor returns.
		agent = aAgent;
		clientSocket = clientConnection;
		myThread = aThread;
		try 
		{
			cIn = new DataInputStream(new BufferedInputStream(
				clientSocket.getInputStream(), 4096));
			cOut = new DataOutputStream(new BufferedOutputStream(
				clientSocket.getOutputStream(), 4096));
		} 
		catch (IOException e) 
		{
			throw new baException("IOException on "+
			"ClientSocket.Output/InputStream");
		}
		start();
	}

//---------------------
	private int pACI = 0;

	/**
	 * Slides a window the size of keyWord along the string, starting at the ACI string offset pe.
	 * On a match pACI is left just past the keyword, where getKeyWord reads the value.
	 */
	private boolean checkACIKeyWord(String keyWord)
	{
		pACI = pe+keyWord.length();
		int d = pe;
		for (; pACI < len; pACI++)
		{
			if (stub.substring(d, pACI).equals(keyWord)) return true;
			d++;
		}
		return false;
	}
	
	
//---------------------
	private int aACI = 0, eACI = 0;

	/**
	 * Finds myField after pe and copies its value, up to ',' or '.', into nStub starting at dest.
	 * For example "SC=SVC1," puts SVC1 at 68 to 71. It returns true only when a terminator ends
	 * the value.
	 */
	private boolean loadETB(int dest, String myField)
	{
		aACI = pe+myField.length();
		int d = pe;
		for (; aACI < len; aACI++)
		{
			if (stub.substring(d, aACI).equals(myField))
			{
				for (eACI = aACI; eACI < len; eACI++)
				{
					if (sTub[eACI] == ',' || sTub[eACI] == '.') return true;
					nStub[dest++] = sTub[eACI];
				}
			}
			d++;
		}	
		return false;
	}
	
	
//---------------------
	private void loadLength(int n, int l)
	{
		// Writes l as eight decimal digits ending at index n, filling from right to left. For
		// example l 250 at n 808 gives "00000250" in 801 to 808; digits beyond eight are dropped.
		if (l == 0)
			for (int i = 0; i < 8; i++) nStub[n--] = '0';
		else
			for (int i = 0; i < 8; i++) {
				nStub[n--] =  (byte) (48+(l%10));
				l /= 10;
			}
	}
	
//---------------------
	private boolean getKeyWord(String s)
	{
		// Compares the whole value from pACI up to ',' or '.' with s, so "EOC" does not match
		// "EOCCANCEL" and the order of the checks in run does not matter.
		int j = pACI;
		for (; j < len; j++) 
		{
			if (stub.charAt(j) == ',' || stub.charAt(j) == '.') 
				break;
		}
		if (stub.substring(pACI, j).equals(s)) return true;
		else return false;
	}
	
	
//---------------------
	private int aBIdx = 0;

	private boolean doDECRYPT()
	{
		// Reads one record at aBIdx: a two-byte type, a two-byte length, then that many bytes.
		// Types 3, 4 and 5 are copied to nStub 432, 196 and 250, the first two being where loadETB
		// puts NPW= and PW=. Any other type returns false and ends the loop in run.
		int nn = getShort(sTub, aBIdx);
		if (nn > 2 && nn < 6) 
		{
			int nI;
			if (nn == 3) nI = 432;
			else if (nn == 4) nI = 196;
			else nI = 250;
			int l = getShort(sTub, aBIdx+2);
			aBIdx += 4;
			for (int i = 0; i < l; i++) nStub[nI++] = sTub[aBIdx++];
			return true;
		}
		else return false;
	}
	
	
//---------------------
	private int getLength(String s)
	{
		// Like loadETB, but parses the value as an int. For example "SL=120," gives 120; a
		// missing, unterminated or non-numeric value gives 0.
		int j = pe+s.length();
		int d = pe;
		for (; j < len; j++)
		{
			if (stub.substring(d, j).equals(s))
			{
				int d1 = j;
				for (d1 = j; d1 < len; d1++)
					if (sTub[d1] == ',' || sTub[d1] == '.') break;
				if (d1 >= len) return 0;
				try { tIn = new Integer(stub.substring(j, d1));
					  return tIn.intValue();
					}
				catch (NumberFormatException nfe) { return 0; }
			}
			d++;
		}
		return 0;
	}
	
	
//---------------------
	private int getShort(byte[] a, int pos)
	{
		// get a byte INCLUDING unsigned
		int b1 = a[pos++];
		
		if (bEndian == 1)
		{
			if (b1 < 0) b1 = b1+256;
			b1 = b1*256;
			if (pos < len)
			{
				int b2;
				if (a[pos] < 0) b2 = b1 + (256+a[pos]);
				else b2 = b1 +a[pos];
				return b2;
			}
		}
		else
		{
			if (b1 < 0) b1 = b1+256;
			if (pos < len)
			{
				int b2;
				if (a[pos] < 0) b2 = b1 + (256+a[pos])*256;
				else b2 = b1+ a[pos]*256;
				return b2;
			}
		}
		return 0;
	}

//---------------------
	private int getInt(int pos)
	{
		// Reads the four bytes ending at pos, that is pos-3 to pos. In high-byte-first order pos
		// is the lowest byte. For example 00 00 00 10 at 48 to 51 gives getInt(51) = 16.
		int b1, b2, b3, b4;
		if (bEndian == 1)
		{
			if ((b1 = sTub[pos--]) < 0) b1 += 256;
			if ((b2 = sTub[pos--]) < 0) b2 += 256;
			b1 += b2*256;
			if ((b3 = sTub[pos--]) < 0) b3 += 256;
			b1 += b3*65536;
			if ((b4 = sTub[pos--]) < 0) b4 += 256;
			b1 += b4*16777216;	
			return b1;
		}	
		else
		{
			if ((b1 = sTub[pos--]) < 0) b1 += 256;
			b1 *= 16777216;
			if ((b2 = sTub[pos--]) < 0) b2 += 256;
			b1 += b2*65536;
			if ((b3 = sTub[pos--]) < 0) b3 += 256;
			b1 += b3*256;
			if ((b4 = sTub[pos--]) < 0) b4 += 256;
			b1 += b4;	
			return b1;
		}
	}

//---------------------
	private void putInt(byte[] a, int pos, int val)
	{
		// Writes val into a[pos] to a[pos+3] in the order matching bEndian, the reverse of getInt;
		// putInt(a, 24, 16) in high-byte-first order writes 00 00 00 10.
		if (bEndian == 1)
		{
			a[pos++] = (byte) (val >> 24);
			a[pos++] = (byte) (val >> 16);
			a[pos++] = (byte) (val >> 8);
			a[pos] = (byte) val;
		}
		else
		{
			pos += 3;
			a[pos--] = (byte) (val >> 24);
			a[pos--] = (byte) (val >> 16);
			a[pos--] = (byte) (val >> 8);
			a[pos] = (byte) val;
		}
	}
			

//------------------		
	private void putDump(byte[] b, String yy)
	{
		// Waits up to about five seconds (100 sleeps of 50 ms) for agent.tWait to clear, then
		// holds it while printing the hex dump and summary, so dumps are not interleaved.
		short s = 0;
		synchronized (this) {
		for (;;)
		{
			if (!agent.tWait) break;
			else
			{
				try { Thread.sleep(50L); }
				catch (InterruptedException ie) {}
				// After 100 tries the dump is dropped and only a message is logged; tWait is not
				// taken.
				if (++s > 100) { sendMessage(myThread+" locked output for "+
				"more than 5 Sec."); return; }
			}
		}
		agent.tWait = true;
		}
		
		if (b == null) 
		{
			System.out.println("No DATA found, unable to dump!");
			synchronized (this) { agent.tWait = false; }
			return;
		}
		
		if (goETA && oData == 2) System.out.println("   Native BrokerAgent: YES"+
		agent.broker.newLine+
		"   Accessing via EntireX Advanced Communication Interfaces"+
		agent.broker.newLine+"   Requested Broker ID "+sTargetID+
		" is directed to 'BrokerAgent.dll'"+agent.broker.newLine);
		
		if (agent.broker.trace)
		{
			// The separator is printed only on a connection's first request, when aCount is 1.
			if (aCount == 1 && oData < 2) 
				System.out.println("-------------------------------------------------------------"+
				agent.broker.newLine+"...New BrokerAgent's Service for Thread "+myThread+" is started..."+
				agent.broker.newLine);
		}
		baUtil.dumpIt(yy+" of Thread "+myThread, b);
		System.out.println(agent.broker.newLine);
		
		// oData 1 prints the parsed request details; other values print the end-of-mediation
		// summary for a reply.
		if (oData == 1)
		{
			System.out.println("   Thread ID:          "+myThread);
			if (Service != null) System.out.println("   Requested Service:  "+
			Service);
			if (fct != null) 
			System.out.println("   Requested Function: "+ fct);
			
			if (aRPC) System.out.println("   RPC:                YES");
			else System.out.println("   RPC:                NO");
			if (targetID > 0) System.out.println("   Broker ID:          "+ 
				targetID);
			else System.out.println("   Broker ID:          "+
				sTargetID);
			if (!aSCII) System.out.println("   EBCDIC:             YES");
		} 
		else System.out.println("   Mediating for Thread "+myThread+": OK"+
			agent.broker.newLine+"   End of Mediation."+ agent.broker.newLine+
			"-------------------------------------------------------------"
			+ agent.broker.newLine);
		
		try { Thread.sleep(50L); }
		catch (InterruptedException ie) {}

		synchronized (this) { agent.tWait = false; }
	}

//------------------
	private void sendBack(String sBuf)
	{
		// Replies to an *ACC command: each char becomes one byte, EBCDIC clients get converted
		// bytes, and the length prefix counts its own four bytes. The client socket is closed
		// afterwards.
		aStub = new byte[sBuf.length()];
		for (int i = 0; i < aStub.length; i++)
			aStub[i] = (byte) sBuf.charAt(i);
		try
		{
			if (!aSCII) baUtil.toEBCDIC(aStub, 0, aStub.length);
			cOut.writeInt(aStub.length+4);
			cOut.write(aStub, 0, aStub.length);
			cOut.flush();
		}
		catch (IOException ioe) { sendMessage("...unable to reply AgentControlCenter"); }
	
		try { clientSocket.close(); }
		catch (IOException e) {}
	}

//------------------
	private void sendMessage(String s)
	{
		synchronized (this) 
		{
			if (agent.broker.noBAT) agent.broker.taLog.append(s+"\n");
			else System.err.println(s);
		}
	}
	
	
//------------------
	private void sendMessage(String s1, String s2)
	{
		synchronized (this) 
		{
			// Reports the pending-client count with s1, or s2 when no client is pending.
			int n = agent.nClient;
			if (agent.broker.noBAT)
			{
				if (n > 1) agent.broker.taLog.append(s1+n+" pending Clients\n");
				else if (n == 1) agent.broker.taLog.append(s1+" 1 pending Client\n");
				else agent.broker.taLog.append(s2+"\n");
			}
			else
			{
				if (n > 1) System.err.println(s1+n+" pending Clients");
				else if (n == 1) System.err.println(s1+" 1 pending Client");
				else System.err.println(s2);
			}	
		}
	}

//------------------
	private void toASCII(int pos, int len)
	{
		// Converts a range of nStub in place through baUtil's table; a zero table entry leaves
		// that byte unchanged.
		int jj;
		while (len > 0)
		{
			jj = nStub[pos];
			if (jj < 0) jj += 256;
			if (baUtil.ASCII[jj] != 0) nStub[pos] = baUtil.ASCII[jj];
			pos++;
			len--;
		}
	}


//------------------
	private void toEBCDIC(int pos, int len)
	{
		int jj;
		while (len > 0)
		{
			jj = nStub[pos];
			if (jj < 0) jj += 256;
			if (baUtil.EBCDIC[jj] != 0) nStub[pos] = baUtil.EBCDIC[jj];
			pos++;
			len--;
		}
	}

//--------------------
	private void setVersion(int i)
	{
		// i points at the '>' or '/' that ends an entry value; only a digit after '/' changes
		// eVersion, and a value outside 0 to 3 becomes 3.
		if (agent.list[i++] == '/') eVersion = agent.list[i]-48;
		// do some range check
		if (eVersion < 0 || eVersion > 3) eVersion = 3;
	}

//-------------------
	private void getBroker()
	{
		// Selects the native path: the client is counted once, on its first request, unless the
		// agent is idle. gotIt keeps the choice for later requests with the same BID.
		if (aCount == 1)
		{
			synchronized (this) 
			{
				//Hey, this is ME
				if (!agent.idle) ++agent.nClient;	
			}
		}
		// skip broker connection
		gotIt = true;
		goETA = true;
	}


//--------------------
	private boolean getETBID()
	{
		// The target is resolved once per connection; run clears gotIt when a later request
		// carries a different BID.
		if (gotIt) return true;
		
		if (agent.myList == null) return false;
		
		// do some parsing
		int i = 0, br = -1;
		int len = agent.list.length;

		// Compares the name before '=' in each "<name=value>" entry with the request's BID and
		// skips entries that differ.
		for (i = 0; i < len; i++)
		{
			if (agent.list[i] == '<') 
			{
				for (br = ++i; i < len; i++)
				{
					// sequence is '='
					if (agent.list[i] == '=') 
					{
						tmp = agent.myList.substring(br, i);
						if (!tmp.equals(sTargetID)) 
						{
							i++;
							break;
						}
						for (br = ++i; i < len; i++)
						{
							// sequence is ':'
							if (agent.list[i] == ':') 
							{
								// Value "host:port" selects the socket path. For example
								// "<ETB001=host1:1971>" gives brokerServer "host1" and brokerPort
								// 1971; a bad port is reported and getServer still gets port 0.
								brokerServer = agent.myList.substring(br, i);
								for (br = ++i; i < len; i++) // positioned on either port or version
								{
									// get port, if any
									if (agent.list[i] == '>' || agent.list[i] == '/') 
									{
										brokerPort = 0;
										// get elemental protocol, if any
										setVersion(i);
										try 
										{ 
											tIn = new Integer(agent.myList.substring(br, i));
											brokerPort = tIn.intValue();
										}
										catch (NumberFormatException nfe)
										{
											sendMessage("Illegal brokerPort:"+
											agent.myList.substring(br, i));
										}
										getServer(brokerPort, brokerServer);
										return true;
									}
								}
							}
							else if (agent.list[i] == '/' || agent.list[i] == '>')
							{
								// A value without ':' selects the native path and replaces the
								// target ID. For example "<ETB002=042/2>" sends "042" with
								// eVersion 2.
								if (i > br) 
								{
									sTargetID = agent.myList.substring(br, i);
									oTargetID = agent.myList.substring(br, i);
								}
								// get elemental protocol, if any
								setVersion(i);
								getBroker();
								// Valid only when loadMe loaded the native library.
								return agent.netWork;
							}
						}
					}
				}
			}
		}

		// No entry matched the BID, so the first entry parsed by loadMe is used.
		sTargetID = agent.iHost;
		oTargetID = agent.iHost;				
		// no port, but maybe a version attached
		if (agent.iPort == 0)
		{
			eVersion = agent.iVers;
			getBroker();
			return agent.netWork;
		}
		
		// or Port that was already loaded by loadMe()
		getServer(agent.iPort, agent.iHost);
		return true;
	}
	

//---------------------
	// records BrokerServer address and port
	private void getServer(int aPort, String bServer)
	{
		// On the first request the client is counted and the target remembered. Later, a change of
		// host or port closes the old broker socket so mediateRequest opens a new one.
		if (aCount == 1)
		{
			synchronized (this) 
			{
				//Hey, this is ME
				if (!agent.idle) ++agent.nClient;	
			}
			this.bServer = bServer;
			this.bPort = aPort;
		}
		// check connection. close if port or server has changed
		else
		{
			if (this.bPort != aPort ||
				(this.bServer != null && !this.bServer.equals(bServer)))
					{
						if (brokerSocket != null)
						{
							try { brokerSocket.close(); }
							catch (IOException ioe) {}
						}
						brokerSocket = null;
						this.bServer = bServer;
						this.bPort = aPort;
					}
		}
		brokerPort = aPort;
		brokerServer = bServer;
		gotIt = true;
		// false makes run forward the request over a socket instead of the native call.
		goETA = false;
	}
	
//----------------------
	private synchronized int goQuit()
	{
		// Don't dec. mySelf
		if (isMe > 0 && !reject)
		{
			--agent.nClient;
			if (agent.nClient < 0) agent.nClient = 0;
		}
		return agent.nClient;
	}
	
//---------------------
	private synchronized boolean quitAtIdle()
	{
		// Only acts when idle. A connection's first request is then refused with an error reply
		// while other clients remain, and the process exits once no client is left. It returns
		// false when not idle.
		if (agent.idle)
		{
			if (agent.nClient > 0) 
			{
				if (aCount == 1)
				{
					try
					{
						sendMessage("Rejected a new client...");
						// is this Thread because we are in idle ?
						writeBack(0, "NONE", "EC=00130900,TXT=Call rejected "+
							"Broker Agent is shutting down");
					}
					catch (IOException ioe) 
					{
						if (!reject) sendMessage("can't inform incoming client...");
					}
					return true;	
				}
			}
			else
			{
				System.err.println("...NOW idle...BrokerAgent terminated normally...");
				System.exit(0);
			}
		}
		return false;
	}		
		
	
//---------------------
	private void mediateRequest() throws IOException
	{
		// The broker socket is opened lazily and reused for later requests on the same connection
		// until getServer sees a new target.
		if (brokerSocket == null) 
		{
			try
			{
				brokerSocket = new Socket(brokerServer, brokerPort);
			}
			catch (IOException ioe)
			{
				writeBack(0, "NONE", "EC=00130901,TXT=Broker Agent: create socket failed: "+ioe);
				sendMessage("Open BrokerSocket IOException: "+brokerServer+", "+brokerPort);
				throw new IOException("IOException during open "+brokerServer+"/"+brokerPort);
			}
														
			if (!agent.broker.os390) brokerSocket.setTcpNoDelay(true);
			// Linger off means close returns at once without waiting for unsent data.
			brokerSocket.setSoLinger(false, 0);

			bIn = new DataInputStream(new BufferedInputStream(
				brokerSocket.getInputStream(), 4096));
			bOut = new DataOutputStream(new BufferedOutputStream(
								brokerSocket.getOutputStream(), 4096));
		}

		try
		{
			// Sends one request frame and relays exactly one reply frame to the client unchanged.
			// A reply length under 4 is treated as an I/O error.
			bOut.writeInt(le);
			bOut.write(sTub, 0, len);
			bOut.flush();
			
			le = bIn.readInt();
			if (le < 4) throw new IOException("Invalid reply length from BrokerServer: "+le);
			len = le -4;
			nStub = new byte[len];
			bIn.readFully(nStub, 0, len);
			
			cOut.writeInt(le);
			cOut.write(nStub, 0, len);
			cOut.flush();
		}
		catch (IOException ioe)
		{
			// The client gets an error reply before the exception ends the connection in run.
			sendMessage("IOException on Socket read/write: "+ioe);
			writeBack(0, "NONE", "EC=00130902,TXT=BrokerAgent: read/write failed: "+ioe);
			throw ioe;
		}
		
		if (agent.broker.trace) 
		{
			oData = 2;
			putDump(nStub, "Reply from BrokerServer");
		}
	}
				

//---------------------
	public final synchronized void run()
	{
		// reject is fixed when the thread starts. A rejected connection keeps aCount at 1, so
		// quitAtIdle treats each of its requests as a first request.
		synchronized(this) { 
		  reject = agent.idle;
		}
		if (reject) aCount = 1;
		else aCount = 0;
		
		try
		{
		for(;;)
		{
			tLength = 0;
			le = 0;
			if (!reject) aCount++;

			// A failed read means the client closed the connection, so the client is counted down
			// and the thread ends.
			try { le = cIn.readInt(); }
			catch (IOException ioe) 
			{
				// exit AgentService. Client closed the connection
				goQuit();
				if (!reject)
				{
					quitAtIdle();
					sendMessage("...ONE Client (Thread "+myThread+
						") has probably terminated normally...");
					sendMessage("...", "...BrokerAgent is now in "+
						"idle...");
				}
				return;
			}

			// Requires at least four body bytes, because the format tag is read from the first
			// four.
			if (le < 8)
			{
				sendMessage("Invalid request length from Client: "+le);
				goQuit();
				return;
			}

			len = le- 4;
			pe = 0; pb = 0;

			// try reading on empty stream could throw EOFException later
			sTub = new byte[len];
			try { cIn.readFully(sTub, 0, len); }
			catch (IOException ioe) 
			{
				sendMessage("IOException during Client.readFully()");
				goQuit();
				return;
			}
		
			//Deposit received data for parsing
			sStub = new byte[len];
			System.arraycopy(sTub, 0, sStub, 0, len);
			
			// The first four bytes are read as a high-byte-first int. When they match the EBCDIC
			// tag, bytes from 52 on are converted to ASCII and the tag is rewritten as "EBCF", so
			// the check below works; aSCII false makes replies convert back.
			if (((sTub[0]<0)?sTub[0]+256:sTub[0])*16777216 + 
				((sTub[1]<0)?sTub[1]+256:sTub[1])* 65536 + 
				((sTub[2]<0)?sTub[2]+256:sTub[2])* 256 +
				((sTub[3]<0)?sTub[3]+256:sTub[3])  == 0xC5C2C3C6)
			{ // EBCDIC header
				baUtil.toASCII(sTub, 52, len);
				aSCII = false;
				// Disturb original data
				sTub[0] = 69; // 'E'
				sTub[1] = 66; // 'B'
				sTub[2] = 67; // 'C'
				sTub[3] = 70; // 'F'
			}
		
			// Each char holds one byte, so string indices equal buffer offsets and substring
			// positions can be used as byte positions.
			cStub = new char[len];
			for (int i = 0; i < len; i++) cStub[i] = (char) sTub[i];
			stub = new String(cStub);

			// get raw EntireX header
			tmp = stub.substring(0, 4);		
			if (tmp.equals("EBCF"))
			{
				// byte order and offsets of data and ACI string
				bEndian = (short) sTub[41];
				// Both offsets count from byte 40. For example bytes 00 00 00 10 at 48 to 51 give
				// pb 56.
				pb = 40+ getInt(51);
				pe = 40+getInt(47);
				
				int start = pe;
				for (int i = start+4; i < len; i++)
				{
					// The BID value runs to ',' or '.'; a numeric value also sets targetID, and
					// any other value sets it to 0.
					if (stub.substring(start, i).equals("BID="))
					{
						int d = i;
						for (d = i; d < len; d++)
						{
							if (cStub[d] == ',' || cStub[d] == '.') break;
						}
						sTargetID = stub.substring(i, d);
						if (aCount > 1 && !sTargetID.equals(oTargetID)) gotIt = false;
						oTargetID = sTargetID;
						try { tIn = new Integer(sTargetID);
							  targetID = tIn.intValue();
							}
						catch (NumberFormatException nfe)
						{
							targetID = 0;
						}
						break;
					}
					start++;
				}

				// The data lies between pb and pe; when it does not, tLength is 0 or below and the
				// native path takes the data from pb to the frame end instead.
				tLength = pe -pb;				
				sLength = getLength("SL=");
				rLength = getLength("RL=");
			
				// get the API function in use
				start = pe;
				int i;
				// Reads the function name after "F="; the native path maps it to a function code.
				for (i = start+2; i < len; i++)
				{
					if (stub.substring(start, i).equals("F="))
					{
						int d = i;
						for (d = i; d < len; d++)
						{
							if (cStub[d] == '.' || cStub[d] == ',') break;
						}
						fct = stub.substring(i, d);
						break;
					}
					start++;
				}
			
				// RPC header ?
				i = pb+8;
				if (i < len) tmp = stub.substring(pb, i);
 				if (tmp.equals(agent.RPC_KEY1) || tmp.equals(agent.RPC_KEY2) 
				|| tmp.equals(agent.RPC_KEY3))
				{
					aRPC = true;
					Service = stub.substring(pb+40, pb+48);
				}
				
				// Check if I am a BrokerAgent or a distant one 
				valid = getETBID();

				// quitAtIdle runs only for valid targets; if it refuses the client the loop just
				// waits for the next frame.
				if (valid && !quitAtIdle())
				{
					//valid !! Go on
					oData = 1;
					if (agent.broker.trace) putDump(sTub, "New Request intercepted");

					if (!goETA)
					{
						try { mediateRequest(); }
						catch (IOException ioe) 
						{
							sendMessage("Unable to mediate Request");
							goQuit();
							return; 
						}
					}
					else
					{
						// create NEW request for Broker
						int cidPos = 0;
						aTry = true;
						// Deposit raw EntireX header
						int pb1 = pb;
						int pe1 = pe;
						int xLength = tLength;
						boolean payload = false;
						
						// Without data before the ACI string, everything from pb to the frame end
						// is treated as data. Its first three bytes '1','1' and '1' to '3' mark it
						// as RPC.
						if (xLength < 1)
						{
							// Is this RPC or straight ? e.g. macro call
							pb1 = pb; pe1 = len;
							xLength = pe1-pb1;
							if (xLength > 0) 
							{
								if (pb1+48 < len)
								{
									int k = pb;
									if (sTub[k++] == 49 &&	sTub[k++] == 49 && 
										(sTub[k] == 49 || sTub[k] == 50 || sTub[k] == 51))
									{
										aRPC = true;
										Service = stub.substring(pb1+40, pb1+48);
									}
								}
								sLength = xLength;
								payload = true;
							}
							if (xLength < 0) xLength = 0;
						}
						else payload = true;

						int l = 0;
						// The buffer is 600 fixed bytes, then l bytes of data, then an 81-byte
						// trailer. For example SEND with sLength 100 and rLength 200 gives l 200
						// and NLen 881.
						int NLen = 681;
						
						if (fct.equals("SEND")) 
						{
							aFct = 1;
							if (!payload) l = tLength; 
							if (l < sLength) l = sLength;
							if (l < rLength) 
							{
								payload = true; 
								l = rLength;
							}
							NLen += l;
						} 
						else if (fct.equals("RECEIVE"))	
						{
							aFct = 2;
							if (!payload) l = tLength; 
							if (l < sLength)  l = sLength;
							if (l < rLength)
							{
								payload = true;
								l = rLength;
							}
							NLen += l;
						}
						else if (fct.equals("UNDO")) aFct = 4;
						else if (fct.equals("EOC")) aFct = 5;
						else if (fct.equals("REGISTER")) aFct = 6;
						else if (fct.equals("DEREGISTER")) aFct = 7;
						else if (fct.equals("VERSION")) 
						{
							aFct = 8;
							// VERSION needs room for a reply even when RL= is missing, so it gets
							// 80 bytes and sends nothing.
							if (rLength == 0) rLength = 80;
							if (!payload) l = tLength; 
							if (l < rLength) l = rLength;
							sLength = 0;
							NLen += l;
						}
						else if (fct.equals("LOGON")) aFct = 9;
						else if (fct.equals("LOGOFF")) aFct = 10;
						else if (fct.equals("SET")) aFct = 11;
						else if (fct.equals("GET")) aFct = 12;
						else if (fct.equals("SYNCPOINT")) aFct = 13;
						// Functions not listed keep aFct 0 and get no data area.
						nStub = new byte[NLen];
						
						int z;
						// INIT with Zeros 
						for (z = 0; z < 600; z++) nStub[z] = 0;
						// INIT buffer with blanks
						for (z = 600+xLength; z < NLen; z++) 
							nStub[z] = ' ';
						
						if (xLength > 0)
						{
							// Data is copied from the untouched request copy and cut off at the
							// end of the buffer.
							for (i = 600; pb1 < pe1; i++)
							{
								if (i < NLen) nStub[i] = sStub[pb1++];
								else break;
							}
						}
						
						// write SL and RL to buffer
						loadLength((NLen-73), sLength);
						loadLength((NLen-65), rLength);
						
						// retain Header fields
						nStub[0] = 1;
						nStub[1] = (byte) eVersion;
						nStub[2] = (byte) aFct;
						nStub[505] = 1;
						nStub[506] = 1;
					
						loadETB(68, "SC=");
						loadETB(100, "SN=");
						loadETB(132, "SV=");
						// The leading comma keeps ",UID=" from matching inside "CUID=" and ",PW="
						// from matching inside "NPW=".
						loadETB(164, ",UID=");
						loadETB(196, ",PW=");
						loadETB(228, "TK=");
						loadETB(308, ",W=");
						loadETB(324, "ENV=");
						loadETB(340, "UD=");
						loadETB(376, "MID=");
						loadETB(408, "MTYP=");
						loadETB(424, "PTIME=");
						loadETB(432, "NPW=");
						loadETB(464, "AERR=");
						loadETB(472, "CUID=");
						loadETB(508, "UOWTIME=");
						loadETB(516, "UOWID=");
						loadETB(532, "USTATUS=");
									
						// Convert alphanumeric values
						if (checkACIKeyWord("OP="))
						{
							if (getKeyWord("MSG")) nStub[3] = 1;
							else if (getKeyWord("HOLD")) nStub[3] = 2;
							else if (getKeyWord("IMMED")) nStub[3] = 3;
							else if (getKeyWord("QUIESCE")) nStub[3] = 4;
							else if (getKeyWord("EOC")) nStub[3] = 5;
							else if (getKeyWord("CANCEL")) nStub[3] = 6;
							else if (getKeyWord("LAST")) nStub[3] = 7;
							else if (getKeyWord("NEXT")) nStub[3] = 8;
							else if (getKeyWord("PREVIEW")) nStub[3] = 9;
							else if (getKeyWord("COMMIT")) nStub[3] = 10;
							else if (getKeyWord("BACKOUT")) nStub[3] = 11;
							else if (getKeyWord("SYNC")) nStub[3] = 12;
							else if (getKeyWord("ATTACH")) nStub[3] = 13;
							else if (getKeyWord("DELETE")) nStub[3] = 14;
							else if (getKeyWord("EOCCANCEL")) nStub[3] = 15;
							else if (getKeyWord("QUERY")) nStub[3] = 16;
							else if (getKeyWord("SETUSTATUS")) nStub[3] = 17;
							else if (getKeyWord("ANY")) nStub[3] = 18;
						}

						if (checkACIKeyWord("CST="))
						{
							// CST goes to byte 504, and writeBack turns it back into text.
							if (getKeyWord("NEW")) nStub[504] = 1;
							else if (getKeyWord("OLD")) nStub[504] = 2;
							else if (getKeyWord("NONE")) nStub[504] = 3;
						}
									
						if (checkACIKeyWord("STORE="))
						{
							if (getKeyWord("OFF")) nStub[505] = 1;
							else if (getKeyWord("BROKER")) nStub[505] = 2;
							else if (getKeyWord("ON")) nStub[505] = 3;
						}

						if (checkACIKeyWord("MSTAT="))
						{
							if (getKeyWord("OFF")) nStub[506] = 1;
							else if (getKeyWord("STORED")) nStub[506] = 2;
							else if (getKeyWord("DELIVERY_ATTEMP")) nStub[506] = 3;
							else if (getKeyWord("DELIVERED")) nStub[506] = 4;
							else if (getKeyWord("PROCESSED")) nStub[506] = 5;
							else if (getKeyWord("DEAD")) nStub[506] = 6;
						}
									
						if (checkACIKeyWord("UOWST="))
						{
							if (getKeyWord("RECEIVED")) nStub[507] = 1;
							else if (getKeyWord("ACCEPTED")) nStub[507] = 2;
							else if (getKeyWord("DELIVERED")) nStub[507] = 3;
							else if (getKeyWord("BACKEDOUT")) nStub[507] = 4;
							else if (getKeyWord("PROCESSED")) nStub[507] = 5;
							else if (getKeyWord("CANCELLED")) nStub[507] = 6;
							else if (getKeyWord("TIMEOUT")) nStub[507] = 7;
							else if (getKeyWord("DISCARDED")) nStub[507] = 8;
							else if (getKeyWord("RECV_FIRST")) nStub[507] = 9;
							else if (getKeyWord("RECV_MIDDLE")) nStub[507] = 10;
							else if (getKeyWord("RECV_LAST")) nStub[507] = 11;
							else if (getKeyWord("RECV_ONLY")) nStub[507] = 12;
							else if (getKeyWord("RECV_NONE")) nStub[507] = 13;
						}

						// The record area starts 40 bytes past the int ending at byte 59; records
						// are read only when that offset falls inside the frame.
						aBIdx = getInt(59);
						aBIdx += 40;

						if (aBIdx > 40 && aBIdx < len) 
							while (doDECRYPT() == true) {}
					
						// copy the ADCNT value
						i = NLen-63;
						if (checkACIKeyWord("ADCNT="))
						{
							
							for (; i < NLen; i++)
							{
								byte b = (byte) stub.charAt(pACI); 
								if (b == '.' || b == ',') break;
								nStub[i] = b;
								pACI++;
							}
						}
								
						// overwrite the end tag
						nStub[i] = '.';
								
						// Without a CID= value the CID field holds "NONE", which writeBack later
						// treats as having no CID.
						if (!loadETB(292, "CID="))
						{
							// initialize
							nStub[292] = 'N';
							nStub[293] = 'O';
							nStub[294] = 'N';
							nStub[295] = 'E';
						}
								
						// The target ID is written from byte 36. On OS/390 the text areas are
						// converted to EBCDIC before the native call and back afterwards.
						i = 36;	
						if (agent.broker.os390) 
						{
							int oLength = sTargetID.length();
							for (int ttt = 0; ttt < oLength; ttt++)	
							{
								nStub[i++] = (byte) sTargetID.charAt(ttt);
							}
							toEBCDIC(36, 320);
							toEBCDIC(360, 144);
							toEBCDIC(508, 56);
							toEBCDIC(NLen-80, 80);
						} 
						else for (int ttt = 0; ttt < sTargetID.length(); ttt++)	
									nStub[i++] = (byte) sTargetID.charAt(ttt);

						// retLength is the number of reply data bytes placed at nStub 600; the
						// 80-byte error area follows them at 600+retLength.
						retLength = agent.callBroker(nStub);
						
						if (agent.broker.os390) 
						{
							toASCII(36, 320);
							toASCII(360, 144);
							toASCII(508, 56);
							toASCII(600+retLength, 80);
						}
						
						if (retLength > 0) 
						{
							// The reply frame is rebuilt as the request's first pb (or pe) bytes
							// followed by the retLength reply bytes. For example pb 56 and
							// retLength 120 give bytes 56 to 175 from nStub 600 to 719.
							if (payload) 
							{
								int dLen;
								int lengthToBe;
								if (tLength > 0) 
								{
									dLen = pb+retLength;
									lengthToBe = pb;
								} 
								else 
								{
									dLen = pe+retLength;
									lengthToBe = pe;
								}
								len = dLen;

								sTub = new byte[dLen+1];
								for (i = 0; i < lengthToBe; i++) sTub[i] = (byte) stub.charAt(i);
								int src = 600;
								for (; i < len; i++) sTub[i] = nStub[src++];
							}
						}
								
						// build CID and error text for the reply
						int cPos = 0;
						oData = 2;
						
						// The CID runs from 292 up to a zero or blank byte, at most 16 characters.
						for (i = 292; i < 308; i++)
						{
							if (nStub[i] == 0 || nStub[i] == ' ') break;
							cStub[cPos] = ((char)nStub[i]);
							cPos++;
						}
						
						cidPos = cPos;
						// "EC=00000000,TXT=" is placed after the CID. The eight bytes 316 to 323
						// then replace its zeros, and the error text follows. Only the first 56
						// characters, 16 template plus 40 text, are passed to writeBack.
						for (int ii = 0; ii < 16; ii++)
						{
							cStub[cidPos] = agent.nREPLY.charAt(ii);
							cidPos++;
						}
						
						int ecPos = cPos+3;
						for (i = 316; i < 324; i++)
						{
							cStub[ecPos] = ((char)nStub[i]);
							ecPos++;
						}

						int txtPos = cPos+16;
						int ii = 600+retLength;
						for (i = 0; i < 56; i++)
						{
							cStub[txtPos] = ((char)nStub[ii++]);
							txtPos++;
						}					 	
								
						// copy reply data back into the request buffer
						if (!payload && tLength > 0) 
							System.arraycopy(nStub, 600, sTub, pb, NLen-681);
							
						try 
						{ 
							writeBack(retLength, 
								new String(cStub,0,cPos), 
								new String(cStub,cPos,56));
						}
						catch (IOException ioe) 
						{
							sendMessage("Unable to writeBack() to Client");
							goQuit();
							return; 
						}
					}
				}
				else if (!valid)
				{
					// The client gets an error reply naming the unknown target, and the connection
					// ends.
					sendMessage("Unknown '"+brokerServer+"', '"+ brokerPort+
						"' or '"+ sTargetID);
					try { writeBack(0, "NONE", "EC=00130903,TXT=BrokerAgent: "+
					"unknown "+brokerServer+":"+ brokerPort); } 
					catch (IOException e1) { }
					goQuit();
					return;
				}
			}	//Original Broker-RPC
			else if (tmp.equals("*ACC"))
			{
				// The command is the five characters after "*ACC". Each command answers with
				// sendBack, which closes the socket, and then ends the thread; these connections
				// are never counted as clients.
				tmp = stub.substring(4, 9);
				if (tmp.equals("*ON**"))
				{
					synchronized (this) 
					{
						// The trace header is printed only when tracing was off.
						if (!agent.broker.trace) 
							System.out.println("** Tracing begins **\r\n"+
							"AgentList: "+agent.myList+"\r\n");
						agent.broker.trace = true;
					}
					sendMessage("TraceOn is set by AgentControlCenter");
					sendBack("*BrokerAgent reported: Trace is ON");
				}	
				else if (tmp.equals("*OFF*"))
				{
					synchronized (this) { agent.broker.trace = false; }
					sendMessage("TraceOff is set by AgentControlCenter");
					sendBack("*BrokerAgent reported: Trace is OFF");
				}
				else if (tmp.equals("*IDLE"))
				{
					int n;
					synchronized (this) {
						n = agent.nClient;
						// With no clients the process exits at once, without a reply; otherwise
						// idle is set and the agent ends after the last client leaves.
						if (n == 0) 
						{
							System.err.println("Idled BrokerAgent terminated as "+
								"AgentControlCenter requested");
							System.exit(0);
						}
						else agent.idle = true;
						sendMessage("AgentControlCenter requested to terminate: NO clients will be served");
					}
					if (n == 1) sendBack("*BrokerAgent reported: will terminate after last client leaves...");
					else sendBack("*BrokerAgent reported: will terminate after "+n+
					" clients leave...");
				}
				else if (tmp.equals("*MESS"))
				{
					sendBack("*BrokerAgent reported: BrokerAgent received Message");
					// The message text runs from index 9 to the end of the frame.
					sendMessage("Message from AgentControlCenter:\n'"+stub.substring(9, len)+"'");
				}
				else if (tmp.equals("*BCAS"))
				{
					sendBack("*BrokerAgent reported: BrokerAgent received BroadCasting Message\n");
					sendMessage("BroadCasting from AgentControlCenter:\n'"+
						stub.substring(9, len)+"'");
				}
				else if (tmp.equals("*STAT"))
				{
					StringBuffer mSb = new StringBuffer("*BrokerAgent reported: ");
					int n;
					synchronized (this) { n = agent.nClient; }
					if (n > 1) mSb.append(n+" Clients are pending");
					else if (n == 1) mSb.append("1 Client is pending");
					else mSb.append("I'm idle");
					mSb.append("\n"+agent.myName);
					sendBack(new String(mSb));
					sendMessage(
						"Report to AgentControlCenter: ", 
						"Report to AgentControlCenter:BrokerAgent is idle");
				}
				else if (tmp.equals("*KILL"))
				{
					int n;
					synchronized (this) { n = agent.nClient; }
					if (n > 1) 
					{
						sendBack("*BrokerAgent reported: Terminated as "+
							"requested.\n- BrokerAgent had "+n+
							" pending Clients");
						}
					else if (n == 1) 
					{
						sendBack("*BrokerAgent reported: Terminated as "+
							"requested.\n- BrokerAgent had 1 pending Client");
						}
					else 
					{
						sendBack("*BrokerAgent reported: Terminated as "+
							 "requested. BrokerAgent was idle");
					}
					// Ends the process even with clients still pending.
					System.err.println("AgentControlCenter requests "+
						"BrokerAgent to be terminated immediatly");
					if (n > 1)
						System.err.println("...BUT: "+n+" Clients are pending"); 
					else if (n == 1)
						System.err.println("...BUT: 1 Client is pending");
					System.err.println("...BrokerAgent terminated normally");
					System.exit(0);
				}
				else 
				{
					sendBack("*BrokerAgent reported: Unknown command");
					sendMessage("*BrokerAgent reported: Unknown command");
				}
				return;
			}
			else
			{
				// An unrecognized tag gets an error reply. The client is counted down once and
				// isMe is cleared, and the loop goes on to read the next frame.
				sendMessage("Unknown Request's format. Unable "+
					"to mediate...");
				try { writeBack(0, "NONE", "EC=00130904,TXT=BrokerAgent: "+
"invalid BrokerRPC format"); }
				catch (IOException ioe) {}
				goQuit();
				isMe = 0;
			}
		}
		}
		finally
		{
			// Both sockets are closed however run ends.
			try { clientSocket.close(); } catch (IOException e) {}
			if (brokerSocket != null)
			{
				try { brokerSocket.close(); } catch (IOException e) {}
			}
		}
	}
	
//------------------
	private void writeBack(int lenn, String cid, String xmit)
	throws IOException
	{
		// Builds a reply frame: a 32 or 40-byte header mostly copied from the request, then lenn
		// bytes of reply data, then a reply template carrying the EC and TXT text. Optional CUID
		// and status fields, the CID, the RETL digits and a final '.' follow.
		int fieldStart = 0;
		int fieldLen;
		int maxLength = 0;
		int dLen = 40;
		int dstart = pb;
		int nBLen = 89;
		int h = 32;
		boolean eCID = true;
		maxLength = agent.aCID.length();
		int txLen = xmit.length();
		tmp = new String(agent.aCID);
		
		// Request byte 42 above 2 selects a 40-byte header, and reply data then starts at 40;
		// otherwise both are 32.
		if (sStub[42] > 2) h += 8;
		else dLen = 32;
					
		// With reply data the template is aCID, or aREPLY when cid is "NONE" or "NEW", and data is
		// copied from pb, or from pe when it lay after the ACI string. Without data it is nCID or
		// nREPLY.
		if (tLength > 0 && lenn > 0) 
		{
			tLength = lenn;
			if (cid.equals("NONE") || cid.equals("NEW")) 
			{
				maxLength = agent.aREPLY.length();
				nBLen = 68;
				tmp = new String(agent.aREPLY);
				eCID = false;
			}
		} else if (lenn > 0) {
			dstart = pe;
			if (cid.equals("NONE") || cid.equals("NEW")) 
			{
				tmp = new String(agent.aREPLY);
				maxLength = agent.aREPLY.length();
				eCID = false;
				nBLen = 68;
			}
		} 
		else 
		{
			if (cid.equals("NONE") || cid.equals("NEW")) 
			{
				tmp = new String(agent.nREPLY);
				maxLength = agent.nREPLY.length();
				eCID = false;
			} 
			else 
			{
				tmp = new String(agent.nCID);
				maxLength = agent.nCID.length();
			}
		}

		// The one extra byte holds the final '.'. For example a 40-byte header, no data and nREPLY
		// give fieldLen 97 and a length prefix of 101.
		fieldStart = h+lenn;
		fieldLen = fieldStart+maxLength+1;
		if (txLen > maxLength) txLen = maxLength;
		if (txLen > 56) txLen = 56;

		int extraLen = 0;
		String extra = null;

		// append CUID and status fields
		if (aFct < 3 && nStub != null) 
		{
			if (nStub[472] > 32) 
			{
				StringBuffer mSb = new StringBuffer("");
				int par = 472;
				int sLen = 0;
				for (; par < 504; par++)
				{
					if (nStub[par] == 0) break;
					cStub[sLen] = (char) nStub[par];
					sLen++;
				}
				while (sLen < 32) cStub[sLen++] = ' ';
				String cuid = new String(cStub, 0, 32);
				mSb.append(",CUID="+cuid);
					
				switch (nStub[504])
				{
					case 1:	mSb.append(",CST=NEW");
							break;
					case 2: mSb.append(",CST=OLD");
							break;
					default: mSb.append(",CST=NONE");
							break;
				}
					
				if (eVersion == 3) 
				{
					switch (nStub[505])
					{
						case 1:	mSb.append(",STORE=OFF");
								break;
						case 2: mSb.append(",STORE=BROKER");
								break;
						default: mSb.append(",STORE=ON");
								break;
					}
					switch (nStub[506])
					{
						case 1:	mSb.append(",MSTAT=OFF");
								break;
						case 2: mSb.append(",MSTAT=STORED");
								break;
						case 3: mSb.append(",MSTAT=DELIVERY_ATTEMP");
								break;
						case 4: mSb.append(",MSTAT=DELIVERED");
								break;
						case 5: mSb.append(",MSTAT=PROCESSED");
								break;
						default: mSb.append(",MSTAT=DEAD");
								break;
					}
						
					switch (nStub[507])
					{
						case 1:	mSb.append(",UOWST=RECEIVED");
								break;
						case 2: mSb.append(",UOWST=ACCEPTED");
								break;
						case 3: mSb.append(",UOWST=DELIVERED");
								break;
						case 4: mSb.append(",UOWST=BACKEDOUT");
								break;
						case 5: mSb.append(",UOWST=PROCESSED");
								break;
						case 6: mSb.append(",UOWST=CANCELLED");
								break;
						case 7: mSb.append(",UOWST=TIMEOUT");
								break;
						case 8: mSb.append(",UOWST=DISCARDED");
								break;
						case 9: mSb.append(",UOWST=RECV_FIRST");
								break;
						case 10: mSb.append(",UOWST=RECV_MIDDLE");
								break;
						case 11: mSb.append(",UOWST=RECV_LAST");
								break;
						case 12: mSb.append(",UOWST=RECV_ONLY");
								break;
						default: mSb.append(",UOWST=RECV_NONE");
								break;
					}
				}
				
				extra = new String(mSb);
				extraLen = extra.length();
			}
		}
		fieldLen += extraLen;

		aStub = new byte[fieldLen];
		// The tag is taken from the unconverted copy, so an EBCDIC client gets back its own tag
		// bytes.
		aStub[0] = sStub[0];
		aStub[1] = sStub[1];
		aStub[2] = sStub[2];
		aStub[3] = sStub[3];

		for (int tm = 4; tm < 32; tm++) aStub[tm] = 0;
				
		// Request bytes 40 to 43, including byte order and header size, are echoed at 16 to 19.
		aStub[16] = sStub[40];
		aStub[17] = sStub[41];
		aStub[18] = sStub[42];
		aStub[19] = sStub[43];
		
		// Add data to buffer ?
		if (lenn > 0) 
		{
			for (int tm = dLen; tm < fieldStart; tm++) 
			{
				aStub[tm] = sTub[dstart];
				dstart++;
			}
		}
				
		// reply template
		int w = fieldStart;
		for (int tm = 0; tm < maxLength; tm++) 
		{
			aStub[w] = (byte) tmp.charAt(tm);
			w++;
		}
				
		// error code and text
		int e = fieldStart;
		int tm = 0;
		while (tm < txLen) {
			aStub[e] = (byte) xmit.charAt(tm);
			tm++;
			e++;
		}

		if (aFct < 3) 
		{
			for (tm = 0; tm < extraLen; tm++) 
			{
				aStub[w] = (byte) extra.charAt(tm);
				w++;
			}
		}
		
		int tail = maxLength+extraLen;
		
		// Put back CID ?
		if (eCID == true) 
		{
			// fieldLen-tail is fieldStart+1, so the CID lands at fieldStart+61, the first digit
			// after ",CID=" in the CID templates.
			int c = fieldLen-tail+60;
			int cl = cid.length();
			if (cl > 16) cl = 16;
			for (tm = 0; tm < cl; tm++) 
			{
				aStub[c] = (byte) cid.charAt(tm);
				c++;
			}
		}

		// Header ints are written in the client's byte order by putInt.
		if (dLen == 32) 
		{
			putInt(aStub, 24, 16);
			putInt(aStub, 20, 16+lenn);
		} else {
			putInt(aStub, 24, 24);
			putInt(aStub, 36, (fieldLen-16));
			putInt(aStub, 20, 24+lenn);
		}
				 
		if (lenn > 0) 
		{
			// nn is fieldStart+69 for aREPLY and fieldStart+90 for aCID, the last RETL digit.
			// Adding each digit to the '0' in the template, right to left, turns lenn 125 into
			// "00000125".
			int nn = (fieldLen-tail)+nBLen;
			for (tm = 0; tm < 8; tm++) 
			{
				aStub[nn--] += (byte) (lenn%10);
				lenn /= 10;
				if (lenn == 0) break; 
			}
		}

		aStub[11] = 2;
		aStub[28] = (byte) 92;
		aStub[29] = (byte) 193;
		aStub[30] = (byte) 213;
		aStub[31] = (byte) 226;
		aStub[fieldLen-1] = '.';
		
		try {
			// The RETL loop has reduced lenn to zero by now, so conversion begins at fieldStart
			// and covers the template text, leaving the header and the reply data unconverted.
			if (!aSCII) baUtil.toEBCDIC(aStub, (fieldStart+lenn), aStub.length);
			// The length prefix counts its own four bytes, like the frames read in run.
			cOut.writeInt(fieldLen+4);
			cOut.write(aStub, 0, fieldLen);
			cOut.flush();
		} 
		catch (IOException ioe)
		{
			sendMessage("WriteBack IOException, unable to reply "+
				"ClientSocket");
			throw new IOException("IOException during writeBack()");
		}
		
		if(agent.broker.trace && aTry) 
			putDump(aStub, "Reply after a Try via 'BrokerAgent.dll'");
	}
}
	}
}
