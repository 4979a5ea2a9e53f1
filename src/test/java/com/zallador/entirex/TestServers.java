package com.zallador.entirex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCServer;
import com.zallador.entirex.aci.Server;
import com.zallador.entirex.dynamicrpc.DynamicMarshallerInterface;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.RPCProgram;
import com.zallador.entirex.idl.svm.SVMGeneration;
import com.zallador.entirex.idl.svm.SVMWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Test helper: free ports, programs in daemon threads, servers started behind their licence check
 * (init and startServer, as start does after it), clients that wait for a server to register.
 */
public final class TestServers {

  private TestServers() {
  }

  /** A server serving in a thread of its own; close stops it and waits for the thread. */
  public record RunningServer(Server server, Thread thread) implements AutoCloseable {
    @Override
    public void close() throws InterruptedException {
      server.stop();
      thread.join(10000);
    }
  }

  public static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** The server mapping (target language COBOL) of every program of the IDL, each writer set up by settings. */
  public static String svm(String idl, char interfaceType, Consumer<SVMWriter> settings) throws Exception {
    IDLRoot root = IDLRoot.parse((PrintStream) null, new StringReader(idl), false);
    new SVMGeneration(root, SVMGeneration.COBOL_INTERFACE_ANY, false, null).prepare();
    StringWriter svm = new StringWriter();
    for (RPCProgram p : root.getLibrary(0).getProgs()) {
      SVMWriter writer = new SVMWriter(root.getLibrary(0), p, new String[] { p.getFormatString(), null, null }, interfaceType, 'O');
      settings.accept(writer);
      writer.setWriter(svm);
      writer.writeMapping();
    }
    return svm.toString();
  }

  /** Runs a program's main in a daemon thread (for programs that serve until the end). */
  public static void runInBackground(String name, Runnable main) {
    Thread t = new Thread(main, name);
    t.setDaemon(true);
    t.start();
  }

  /** Inits the server with the command line, runs startServer in a thread and waits until it runs. */
  public static RunningServer startServer(Server server, String... args) throws InterruptedException {
    assertTrue(server.init(args));
    Thread t = new Thread(server::startServer);
    t.setDaemon(true);
    t.start();
    awaitRunning(server);
    return new RunningServer(server, t);
  }

  /** The Java RPC server (with the test's server stubs) at the broker: a free monitor port, no property file. */
  public static RunningServer startRpcServer(String brokerId, String service) throws Exception {
    return startServer(new RPCServer(), "-broker", brokerId, "-server", service, "-monitorport",
        Integer.toString(freePort()), "-waitserver", "1S", "-propertyfile", "none.properties");
  }

  /** Waits up to 30 s until the server has registered at the broker. */
  public static void awaitRunning(Server server) throws InterruptedException {
    for (int i = 0; i < 300 && (server.getServerInfo() == null || !"Running".equals(server.getServerInfo()[0][1])); i++) {
      Thread.sleep(100);
    }
  }

  /** Calls, retrying for up to 10 s while the service is not registered yet (Broker error 7). */
  public static <T> T callUntilRegistered(Callable<T> call) throws Exception {
    for (int i = 0;; i++) {
      try {
        return call.call();
      } catch (BrokerException e) {
        if (e.getErrorCode() != 7 || i == 100)
          throw e;
        Thread.sleep(100);
      }
    }
  }

  /** The caller's parameter handles of a dynamic RPC client: maps of parameter name to value. */
  public static class ParameterMaps implements DynamicMarshallerInterface {
    @Override
    public Object getValue(Object handle, String name) {
      return ((Map<?, ?>) handle).get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void createValue(Object handle, String name, Object value) {
      ((Map<String, Object>) handle).put(name, value);
    }

    @Override
    public Object[] createStructureArray(int size) {
      return new Object[size];
    }

    @Override
    public Object[][] createStructureArray(int size1, int size2) {
      return new Object[size1][size2];
    }

    @Override
    public Object[][][] createStructureArray(int size1, int size2, int size3) {
      return new Object[size1][size2][size3];
    }

    @Override
    public Object createStructureHandle() {
      return new HashMap<String, Object>();
    }
  }
}
