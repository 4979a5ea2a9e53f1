package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

/**
 * This class sends ping messages to a server. RPC message.
 */
public class RPCPing 
{
  private static final String DEFAULT_USER = "pinguser"; //$NON-NLS-1$

  private String brokerID       = "localhost:1971"; //$NON-NLS-1$
  private String servicename    = "RPC/SRV1/CALLNAT"; //$NON-NLS-1$
  private String brokerUserid   = DEFAULT_USER;
  private String brokerPassword = null;

  private RPCPing()
  {
    // Settings are taken from the command line, see setCommandLineParameters
  }

  /**
   * Creates an object for calling the given broker ID and service name with
   * a default user ID.
   *
   * @param brokerid IP address and ID of the broker to send the ping message to, the format is <code>hostname:port</code>
   * @param service Service address for the request, the format is <code>class/server/name</code>
   */
  public RPCPing(String brokerid, String service)
  {
    this(brokerid, service, DEFAULT_USER);
  }
  
  /**
   * Creates an object for calling the given broker ID and service name.
   *
   * @param brokerid IP address and ID of the broker to send the ping message to, the format is <code>hostname:port</code>
   * @param service Service address for the request, the format is <code>class/server/name</code>
   * @param user User ID of client
   */
  public RPCPing(String brokerid, String service, String user)
  {
    this(brokerid, service, user, null);
  }
  
  /**
   * Creates an object for calling the given broker ID and service name.
   *
   * @param brokerid IP address and ID of the broker to send the ping message to, the format is <code>hostname:port</code>
   * @param service Service address for the request, the format is <code>class/server/name</code>
   * @param user User ID of client
   * @param pwd password of the user
   */
  public RPCPing(String brokerid, String service, String user, String pwd)
  {
    brokerID = brokerid;
    servicename = service;
    brokerUserid = user;
    brokerPassword = pwd;
  }
  
  /**
   * Pings the Broker.
   * 
   * @return The parsed ping response, or the exception text on error.
   */
  public String call()
  {
    String retstr;
    try
    {
      RPCMessage request;
      // The request carries the encoding constants from ByteConstants.getInstance(), and the
      // response is parsed with the constants it reports itself.
      request = RPCMessage.createPingRequest(ByteConstants.getInstance());

      BrokerService service = new BrokerService(new Broker(brokerID, brokerUserid), servicename);
      // Without a password no autoLogon is done, so only the user ID is sent to the broker.
      if (brokerPassword != null)
        service.getBroker().autoLogon(brokerPassword);
      //Now call the Broker (send RPC message)
      RPCMessage response = RPCMessage.send(service, request);

      // The reply is decoded with the response's own encoding constants, not with the ones used
      // for the request.
      retstr = RPCMessage.parsePingResponse(response.getRPCMessage(), response.getEncodingConstants());
    }
    catch (BrokerException ex)
    {
      // Broker and message errors are returned as text rather than thrown, so call() never fails
      // with these two exception types.
      retstr = ex.toString();
    }
    catch (RPCMessageException ex)
    {
      retstr = ex.toString();
    }
    return retstr;
  }
  
  /**
   * Methods for calling command line tool.
   * @param args arguments from command line
   */
  public void setCommandLineParameters(String[] args)
  {
    String currentParam;
    // With no arguments the help text is printed and help() exits the JVM, so the return is never
    // reached.
    if (args == null || args.length == 0)
    {
      help("Missing settings");
      return;
    }
    for(int i = 0; i < args.length; i++)
    {
      currentParam = args[i];
      if ("-b".equals(currentParam)) //$NON-NLS-1$
      {
        // Options that take a value consume the next argument; if it is missing, the field keeps
        // its default and the loop ends.
        i++;
        if (i < args.length)
          brokerID = args[i];
      }
      else if ("-s".equals(currentParam)) //$NON-NLS-1$
      {
        i++;
        if (i < args.length)
          servicename = args[i];
      }
      else if ("-u".equals(currentParam)) //$NON-NLS-1$
      {
        i++;
        if (i < args.length)
          brokerUserid = args[i];
      }
      else if ("-p".equals(currentParam)) //$NON-NLS-1$
      {
        i++;
        if (i < args.length)
          brokerPassword = args[i];
      }
      else if ("-h".equals(currentParam)) //$NON-NLS-1$
      {
        // help() always ends the process, so "-h" stops parsing even if more arguments follow.
        help(null);
      }
      else
      {
          help("Unknown parameter: " + currentParam);
          // This break runs only if help() returns, which the shown help() never does because it
          // always exits.
          break;
      }
    } //for
  } //setCommandLineParameters

  /**
   * Print out the help
   * @param errormessage Print out error message (can be null)
   */
   public static void help(String errormessage)
   {
     if (errormessage != null)
     {
       System.out.println("RPCPing commands ends with error: " + errormessage);
       System.out.println();
     }
     System.out.println("RPCPing - manual");
     System.out.println("-b broker ID");
     System.out.println("-s service address");
     System.out.println("-u user ID");
     System.out.println("-p password");
     System.out.println("-h this help");
     // The exit status is -1 even when help is requested with "-h" and no error.
     System.exit(-1);
   }

  /**
   * Start Ping call.
   * @param args command line arguments
   */
  public static void main(String[] args) 
  {
    // The private constructor keeps the field defaults, which the command line options may then
    // override.
    RPCPing rpcping = new RPCPing();
    rpcping.setCommandLineParameters(args);
    System.out.println(rpcping.call());
  }
}
