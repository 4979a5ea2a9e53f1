/*
 * Checks whether an RPC server answers on its monitoring port and turns the answer into one
 * console line and a process exit code: 0 means running, 1 means not running, 2 means bad
 * arguments. main passes the arguments to ping. ping first parses them into the host and port
 * fields, then connects only if parsing returned 0. It opens a Protocol and reads the server info,
 * then reads the enhanced info when a State row reports Running or Retry. The instance fields
 * carry state between these steps, so parsing must come before the query, and the query before the
 * output methods that print those fields.
 */
package com.zallador.entirex.rpcping;

import com.zallador.entirex.argus.base.Protocol;

/** 
 * <b>RPCServerPing</b> is a tool to check if an RPC Server is running and listening to its monitoring port (by default localhost:3000).
 */

public class RPCServerPing {

  private static final String NL = System.lineSeparator();
  private static final String USAGE =
    "Usage:" + NL +
    "  java -classpath entirex.jar com.zallador.entirex.rpcping.RPCServerPing -p <port>" + NL +
    "  Ping the RPC Server running on localhost listening to <port>." + NL +
    "  -p <port> (optional) - The monitoring port number, where the RPC Server is listening." + NL +
    "  By default the port number is 3000." + NL +
    "Examples:" + NL +
    "  java -classpath entirex.jar com.zallador.entirex.rpcping.RPCServerPing" + NL + 
    "  java -classpath entirex.jar com.zallador.entirex.rpcping.RPCServerPing -p 4711 " + NL +
    "";

  private static final String DEFAULT_HOST = "localhost";
  private static final int DEFAULT_MONITORING_PORT = 3000;
  private static final String DEFAULT_EMPTY_STRING = "";

  private static final int EXIT_CODE_RUNNING = 0;
  private static final int EXIT_CODE_NOT_RUNNING = 1;
  private static final int EXIT_CODE_USAGE = 2;
  private static final int FIRST_PARAMETER  = 0;
  private static final int SECOND_PARAMETER = 1;
  private static final int THIRD_PARAMETER  = 2;
  private static final int FOURTH_PARAMETER = 3;
  private static final int VALID_LENGTH_NO_PARAMETERS   = 0;
  private static final int VALID_LENGTH_TWO_PARAMETER   = 2;
  private static final int VALID_LENGTH_FOUR_PARAMETER  = 4;

  /**
   * Filled from the server's replies and printed by the running output; any entry the server does
   * not report stays empty in the printed line.
   */
  String broker = DEFAULT_EMPTY_STRING;
  String message = DEFAULT_EMPTY_STRING;
  String name = DEFAULT_EMPTY_STRING;
  String host = DEFAULT_HOST;
  int port = DEFAULT_MONITORING_PORT;
  /**
   * Starts false, so a failure before analyzeServerInfo runs leads to the not-running output.
   */
  boolean running;
  String type = DEFAULT_EMPTY_STRING;
  String version = DEFAULT_EMPTY_STRING;

  /**
   * Ping an RPC Server.
   *
   * @param args command line arguments.
   */
  public static void main(String[] args) {
    RPCServerPing rpcServerPing = new RPCServerPing();
    System.exit(rpcServerPing.ping(args));
  }

  int ping(String[] args) {
    // Here 0 only means the arguments were accepted; the same constant later means the server is
    // running.
    int exitCode = analyzeCommandLine(args);
    if (exitCode == EXIT_CODE_RUNNING) {
      try {
        Protocol protocol = new Protocol(null, host, port, 1);
        try {
          analyzeServerInfo(protocol.cmdGetServerInfo());
          if (running) {
            // Enhanced info is requested only after a running state was found, so a stopped server
            // gets a single query.
            analyzeEnhancedServerInfo(protocol.cmdGetEnhancedServerInfo());
          }
        } finally {
          // Closing in finally releases the connection even when a query throws; the outer catch
          // still receives that exception.
          protocol.close();
        }
      } catch (Exception e) {
        // Any failure, including one from the Protocol constructor, becomes the text after
        // "failed.". running keeps its value, so a failure during the enhanced query still prints
        // the running line, ending with this text instead of the state.
        message = e.getMessage();
      }
      if (running) {
        exitCode = setRunningOuputAndGetExitCode();
      } else {
        exitCode = setNotRunningOutputAndGetExitCode();
      }
    } 
    return exitCode;
  }

  int analyzeCommandLine(String args[]) {
    int exitCode;
    // Null and empty arguments both keep the defaults localhost:3000. Any other length than 0, 2
    // or 4, such as a lone "-p", prints the usage and gives 2.
    if (args == null) {
      exitCode = EXIT_CODE_RUNNING;
    } else if (args.length == VALID_LENGTH_NO_PARAMETERS) {
      exitCode = EXIT_CODE_RUNNING;
    } else if (args.length == VALID_LENGTH_TWO_PARAMETER) {
      exitCode = analyzeCommandLineWithTwoParameters(args);
    } else if (args.length == VALID_LENGTH_FOUR_PARAMETER) {
      exitCode = analyzeCommandLineWithFourParameters(args);
    } else {
      exitCode = setUsageOutputAndGetExitCode();
    }
    return exitCode;
  }

  private int analyzeCommandLineWithFourParameters(String args[]) {
    int exitCode = EXIT_CODE_RUNNING;
    // Either order works: "-h srv -p 4711" and "-p 4711 -h srv" both give srv:4711. Any other flag
    // pair prints the usage.
    if (args[FIRST_PARAMETER].equals("-h") && args[THIRD_PARAMETER].equals("-p")) {
      host = args[SECOND_PARAMETER];
      try {
        port = Integer.parseInt(args[FOURTH_PARAMETER]);
      } catch (NumberFormatException e) {
        exitCode = setUsageOutputAndGetExitCode();
      }
    } else if (args[FIRST_PARAMETER].equals("-p") && args[THIRD_PARAMETER].equals("-h")) {
      try {
        port = Integer.parseInt(args[SECOND_PARAMETER]);
      } catch (NumberFormatException e) {
        exitCode = setUsageOutputAndGetExitCode();
      }
      // host is set even when the port failed to parse, but the returned 2 stops ping before it
      // connects.
      host = args[FOURTH_PARAMETER];
    } else {
      exitCode = setUsageOutputAndGetExitCode();
    }
    return exitCode;
  }

  private int analyzeCommandLineWithTwoParameters(String args[]) {
    int exitCode = EXIT_CODE_RUNNING;
    if (args[FIRST_PARAMETER].equals("-h")) {
      host = args[SECOND_PARAMETER];
    } else if (args[FIRST_PARAMETER].equals("-p")) {
      try {
        // "-p abc" throws here, prints the usage and returns 2; port keeps its earlier value.
        port = Integer.parseInt(args[SECOND_PARAMETER]);
      } catch (NumberFormatException e) {
        exitCode = setUsageOutputAndGetExitCode();
      }
    } else {
      exitCode = setUsageOutputAndGetExitCode();
    }
    return exitCode;
  }

  void analyzeEnhancedServerInfo(String[][] enhancedServerInfo) {
    if (enhancedServerInfo != null) {
      // Keys match without regard to case, and there is no break, so a repeated key keeps its last
      // value. Each row needs at least two entries.
      for (int k = 0; k < enhancedServerInfo.length; k++) {
        if (enhancedServerInfo[k][0].equalsIgnoreCase("Server Type")) {
          type = enhancedServerInfo[k][1];
        }
        if (enhancedServerInfo[k][0].equalsIgnoreCase("Class/Server/Service")) {
          name = enhancedServerInfo[k][1];
        }
        if (enhancedServerInfo[k][0].equalsIgnoreCase("Broker ID")) {
          broker = enhancedServerInfo[k][1];
        }
        if (enhancedServerInfo[k][0].equalsIgnoreCase("Server Version")) {
          version = enhancedServerInfo[k][1];
        }
      }
    }
  }

  void analyzeServerInfo(String[][] serverInfo) {
    // Reset first, so a null or State-less reply counts as not running. The first State row with
    // Running or Retry wins: {"State","Retry"} sets message to "State=Retry" and counts as
    // running.
    running = false;
    if (serverInfo != null) {
      for (int j = 0; j < serverInfo.length; j++) {
        if (keywordIsState(serverInfo, j) && (valueIsRunning(serverInfo, j) || valueIsRetry(serverInfo, j))) {
          message = "State=" + serverInfo[j][1];
          running = true;
          return;
        }
      }
    }
  }

  boolean valueIsRetry(String[][] serverInfo, int j) {
    return serverInfo[j][1].equalsIgnoreCase("Retry");
  }

  boolean valueIsRunning(String[][] serverInfo, int j) {
    return serverInfo[j][1].equalsIgnoreCase("Running");
  }

  boolean keywordIsState(String[][] serverInfo, int j) {
    return serverInfo[j][0].equalsIgnoreCase("State");
  }

  int setUsageOutputAndGetExitCode() {
    System.out.println(USAGE);
    return EXIT_CODE_USAGE;
  }

  int setNotRunningOutputAndGetExitCode() {
    System.out.println("Pinging " + host + ":" + port + " failed. " + message);
    return EXIT_CODE_NOT_RUNNING;
  }

  int setRunningOuputAndGetExitCode() {
    // With defaults this prints, for example, "Pinging localhost:3000 <type> <version> service
    // <name> on <broker> State=Running".
    System.out.println("Pinging " + host + ":" + port + " " + type + " " + version + " service " + name + " on " + broker
        + " " + message);
    return EXIT_CODE_RUNNING;
  }
}
