/*
 * Starts a CORBA server that publishes one BrokerFactoryServant in the naming service, and
 * provides the static tracing helpers the servant classes call. main first lets passArgs set the
 * static flags, then initializes the ORB, connects the servant, creates or reuses a naming context
 * whose id is name, rebinds the factory beneath it and blocks forever. Each trace overload prints
 * only when layer+1 <= levelVerbose, prefixing date and thread name and indenting two spaces per
 * layer. Long strings and byte arrays are split into fixed-width rows.
 */
package com.zallador.entirex.corba.aci;

import java.util.Date;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

public class Agent
{
	/**
	 * Id of the naming context; replaced by the argument after -n.
	 */
	private static String name = "com.zallador.entirex.corba.aci";
	/**
	 * Zero disables tracing; verbose() is true for any positive level.
	 */
	private static int levelVerbose = 0;
	private static boolean flagVersion = false;

/**
 * Hex format each byte of buffer to string
 * 
 * @param intBuf byte array to be converted to string
 */
private static String byteBufferToHexString(byte[] intBuf) {
  StringBuffer buff = new StringBuffer();

  // Null yields "<null>"; an empty array yields "(0 byte) ", since only lengths above 1 get the
  // plural.
  if (intBuf!=null) {	
    if (intBuf.length>1)
       buff.append("(" + intBuf.length + " bytes) ");
    else
       buff.append("(" + intBuf.length + " byte) ");   
   
    for (int i=0;i<intBuf.length;i++) {
      // Integer.toHexString sign-extends negatives to eight digits, e.g. -1 gives "ffffffff", so
      // substring(6,8) keeps "ff"; values 0..15 get a leading zero, e.g. 10 gives "0a", so every
      // byte is two digits.
      if (intBuf[i] < 0)
        buff.append(Integer.toHexString(intBuf[i]).substring(6,8));
      else if (intBuf[i] > 15)
    	buff.append(Integer.toHexString(intBuf[i]));
      else
        buff.append("0" + Integer.toHexString(intBuf[i]));
    }
  } else
    buff.append("<null>");
  return new String(buff).toUpperCase();
}

/**
 * Launcher
 */
public static 
void main(String[] args) {
	// The same args array also goes to ORB.init, so ORB options and these flags share the command
	// line.
	passArgs(args);
	
	// Print version if requested
	if (flagVersion)
		System.out.println(com.zallador.entirex.aci.EntireXVersion.getVersionString());
	  
    try {		
        // initialize the ORB.
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, null);
		 
        // create servant and register it with the ORB
        BrokerFactoryServant servant = new BrokerFactoryServant();
        orb.connect(servant);
		
        // get the root naming context
        org.omg.CORBA.Object objRef =
            orb.resolve_initial_references("NameService");
        NamingContext ncRef = NamingContextHelper.narrow(objRef);
		
        // bind the Object Reference in Naming
        NameComponent nc[] = {null};
        NamingContext rootContext;
        try {
            // bind_new_context throws AlreadyBound when a context with this name exists, e.g. on a
            // second start; the catch then resolves and reuses it.
            nc[0] = new NameComponent(name, "context");
            rootContext = ncRef.bind_new_context(nc);
        } catch (org.omg.CosNaming.NamingContextPackage.AlreadyBound e) {
            System.out.println(Thread.currentThread().getName() + ": 13/650/" + e.toString());
            objRef = ncRef.resolve(nc);
            rootContext = NamingContextHelper.narrow(objRef);
            // Stops main without binding the factory if no context comes back.
            if (rootContext == null) {
            	System.out.println("ERROR: naming context exist, but cannot get it");
            	return;
            }
            
        }
      	NameComponent path[] = {new NameComponent("BrokerFactory", "object")};
        // rebind replaces any earlier BrokerFactory binding, so a restart overwrites the stale
        // reference instead of failing.
        rootContext.rebind(path, servant);
        
        System.out.println(Thread.currentThread().getName() + ": NameService >" + nc[0].id + "(" + nc[0].kind + ")/" + path[0].id + "(" + path[0].kind + ")<");
		
        // wait for invocations from clients
		Object o = new Object();
        // Nothing else can notify this private object, so the main thread blocks while ORB threads
        // serve requests; only an interrupt ends the wait, through the catch below.
        synchronized (o) {
          o.wait();
        }

    } catch(Exception e) {
      // Any failure during setup or the wait is printed and main returns.
      System.err.println(Thread.currentThread().getName() + ": " + e);
	  e.printStackTrace(System.out);
    }
}

/**
 * Analyze command line arguments
 */
  private static void passArgs(String args[]) {
    if (args!=null) {
      int i = 0; 
      while (i < args.length) {
        // Tested before "-v" because "-version" also starts with "-v" and would otherwise be
        // parsed as a verbose level.
        if (args[i].startsWith("-version")) {
          flagVersion = true;
          i++;
        } else if (args[i].startsWith("-v")) { // Verbose
          // Bare "-v" leaves level 2: substring gives "", parseInt fails and the error is printed;
          // "-v3" sets 3.
          levelVerbose = 2;
          String l = args[i].substring(2);
          try {
            levelVerbose = Integer.parseInt(l);
          } catch (NumberFormatException e) {
        	  System.err.println("invalid command line argument " + args[i]);
          }
          i++;
        } else if (args[i].startsWith("-n") && i+1 < args.length) {
          name = args[i+1];
          i += 2;
        } else i++;
      }
    }
  } 
  
  /**
   * Servants pass results through these overloads so callers receive an empty value in place of
   * null.
   */
  public static String safeReference(String s) {
    return (s==null) ? "" : s;
  }

  public static byte [] safeReference(byte [] b) {
    return (b==null) ? new byte [] {} : b;
  }
  
  public static void trace(int layer, String s) {
	// Layer 0 needs level 1 or more, layer 1 needs 2 or more.
	if (layer + 1 <= levelVerbose) {
	  traceHeader();
      for (int i=0;i<layer;i++)
        System.out.print("  ");
      System.out.println(s); 
    }
  }
  
  public static void trace(int layer, String s, Object o)
  {
	  trace(layer,s + ": " + o);
  }
  
  private static final int CHARS_IN_ROW = 80;
  private static final int BYTES_IN_ROW = 128;
  public static void trace(int layer, String s, String str)
  {
	  // A 200-character string below level 3 prints only its first 80 characters plus ".. 80 of
	  // 200 chars"; at level 3 or more it prints rows of 80, 80 and 40 one layer deeper.
	  if(str!=null && str.length()>CHARS_IN_ROW)
	  {
			int i = 0;
			int len = str.length();
			trace(layer, s + ":");
			while( len > 0)
			{
				int actLen = len>CHARS_IN_ROW ? CHARS_IN_ROW : len;
				String prt = str.substring(i, i + actLen);
				if(levelVerbose<3)
				{
					trace( layer, prt +" .. "+ prt.length()+" of "+ str.length() + " chars");
					break;
				}
				else
					trace( layer+1, prt);
				i += CHARS_IN_ROW;
				len -= CHARS_IN_ROW;
			}

	  }
	  else
		  trace(layer, s + ": " + str);
  }
  
  public static void trace(int layer, String s, byte[] b)
  {
		// Same row logic for bytes, but the cut-off is level 2: a 300-byte array below it shows
		// only the first 128 bytes with a count, otherwise rows of 128, 128 and 44 bytes.
		if(b!=null && b.length>BYTES_IN_ROW)
		{
			int i = 0;
			int len = b.length;
			trace(layer, s + ":");
			while( len > 0)
			{
				int actLen = len>BYTES_IN_ROW ? BYTES_IN_ROW : len;
				byte tmp[] = new byte[actLen];
				System.arraycopy( b, i, tmp, 0, tmp.length );
				String val = byteBufferToHexString(tmp);
				if(levelVerbose<2)
				{
					trace( layer, val +" .. "+ tmp.length+" of "+ b.length + " bytes");
					break;
				}
				else
					trace( layer+1, val);
				i += BYTES_IN_ROW;
				len -= BYTES_IN_ROW;
			}

		}
		else
			trace(layer, s + ": " + byteBufferToHexString(b));
  }
  
  public static void trace(String s) { trace(0,s); }
  
  private static void traceHeader() {
	Date d = new Date();
	System.out.print( d.toString() + "/" + Thread.currentThread().getName() + " " );
  }
  
  /**
   * Servants test this before building trace strings.
   */
  public static boolean verbose() { return levelVerbose > 0; }

}
