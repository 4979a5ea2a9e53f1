package com.zallador.entirex.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WrapperTest {

  private static final String SERVICE = "RPC/MYLIB/CALLNAT";
  /** Names with '-' and '_'; In, Out, InOut groups and an array of groups the server stub takes from the Server class. */
  private static final String MY_LIB = """
      LIBRARY 'MY_LIB' IS
        PROGRAM 'ADD-ONE' IS
          DEFINE DATA PARAMETER
            1 IN_VALUE        (I4)    IN
            1 FUNCTION_RESULT (I4)    OUT
          END-DEFINE
        PROGRAM 'SWAP_PAIR' IS
          DEFINE DATA PARAMETER
            1 FACTOR          (I2)    IN
            1 PAIR                    IN OUT
              2 LEFT          (A5)
              2 RIGHT         (A5)
            1 NAMES           (A8/4)  IN OUT
            1 FUNCTION_RESULT (I4)    OUT
          END-DEFINE
        PROGRAM 'SUM_LINES' IS
          DEFINE DATA PARAMETER
            1 ORDER                   IN OUT
              2 ADDR
                3 CITY        (A6)
            1 LINES           (/1:2)  IN OUT
              2 QTY           (I2)
            1 EXTRA                   IN
              2 ADD           (I2)
            1 COUNT                   OUT
              2 N             (I2)
            1 FUNCTION_RESULT         OUT
              2 TOTAL         (I4)
          END-DEFINE
      """;

  @TempDir static Path home;
  private static StandInBroker broker;
  private static String brokerId;
  private static TestServers.RunningServer server;

  /**
   * Generates client (with its interface), server and testers of MY_LIB as a user does, fills in
   * the server skeleton, compiles it all onto the class path and serves it: the RPC server (started behind its licence
   * check, as in RPCServerTest) on the broker stand-in.
   */
  @BeforeAll
  static void serveMyLib() throws Exception {
    // the global wrapper settings go to ${entirex.home}/etc
    Files.createDirectories(home.resolve("etc"));
    System.setProperty("entirex.home", home.toString());
    Path dir = Files.createDirectories(home.resolve("mylib"));
    String idl = Files.writeString(dir.resolve("my_lib.idl"), MY_LIB).toString();
    wrapper("-all", idl);
    Path skeleton = dir.resolve("My_libServer.java");
    Files.writeString(skeleton, Files.readString(skeleton).replaceFirst("return 0;", "return in_value + 1;")
        .replaceFirst("return 0;", "String l = swap_pairPair.left; swap_pairPair.left = swap_pairPair.right;"
                                 + " swap_pairPair.right = l; return factor * 2;")
        .replaceFirst("return null;", "Sum_linesFunction_result r = new Sum_linesFunction_result();"
                                    + " r.total = sum_linesLines[0].qty + sum_linesLines[1].qty + extra.add;"
                                    + " sum_linesCount = new Sum_linesCount(); sum_linesCount.n = 2; return r;"));
    Path classes = Path.of(WrapperTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Stream<String> sources = Stream.of("My_lib", "My_libHelper", "My_libStub", "My_libServer", "My_libTswap_pair", "My_libTsum_lines")
        .map(c -> dir.resolve(c + ".java").toString());
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, Stream.concat(Stream.of("-proc:none",
        "-cp", System.getProperty("java.class.path"), "-d", classes.toString()), sources).toArray(String[]::new)));

    broker = new StandInBroker();
    brokerId = "localhost:" + broker.start(0);
    server = TestServers.startRpcServer(brokerId, SERVICE);
  }

  @AfterAll
  static void stopServer() throws Exception {
    server.close();
    broker.stop();
  }

  private static String wrapper(String... args) {
    return stdout(() -> Wrapper.main(args));
  }

  private static String stdout(Runnable program) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(buf, true));
    try {
      program.run();
    } finally {
      System.setOut(old);
    }
    return buf.toString();
  }

  private static String idl(Path dir) throws Exception {
    Path idl = dir.resolve("example.idl");
    try (InputStream in = WrapperTest.class.getResourceAsStream("/example.idl")) {
      Files.copy(in, idl);
    }
    return idl.toString();
  }

  @Test
  void generatesClientAndServerFromIdl(@TempDir Path dir) throws Exception {
    String idl = idl(dir);
    // the client in a package; the server stub, in the default package, names the group classes
    // of the server skeleton through it and compiles
    Files.writeString(dir.resolve("example.properties"), "entirex.wrapper.java.package=com.example\n");
    assertTrue(wrapper("-client", idl).contains("Client stub " + dir.resolve("Example.java") + " written."));
    String client = Files.readString(dir.resolve("Example.java"));
    assertTrue(client.contains("public int  calc (String operator, int operand_1, int operand_2)"));
    assertTrue(client.contains("ORDERS_FORMAT =\"ON8,0MG1,1MA20,0MN7,2MG1,0SA10,0,5SF8,0SL0,0.\""));
    assertTrue(client.contains("buildHeader (ORDERS_FORMAT, \"8\", 30, 73, \"ORDERS\", true, 1110, true, false);"));
    assertTrue(client.contains("marshal.addDataN(ordersCustomer.cust_id, 7, 2);"));
    assertTrue(client.contains("for (i0=0; i0<5; i0++) ordersItems[i0] = marshal.getDataA(10);"));

    String out = wrapper("-server", idl);
    assertTrue(Files.exists(dir.resolve("ExampleStub.class")), out);
    String stub = Files.readString(dir.resolve("ExampleStub.java"));
    assertTrue(stub.contains("calcFunction_result = server.calc(operator,operand_1,operand_2);"));
    assertTrue(stub.contains("marshal.addDataA(ordersDone?\"X\":\" \", 1);"));
    String skeleton = Files.readString(dir.resolve("ExampleServer.java"));
    assertTrue(skeleton.contains("public class OrdersCustomer {\n\tpublic String name;\n\tpublic BigDecimal cust_id;\n}"));
  }

  @Test
  void rpcServerFindsTheServerStubOfNamesWithDashAndUnderscore() throws Exception {
    Class<?> client = Class.forName("My_lib");
    Object myLib = client.getConstructor(Broker.class, String.class).newInstance(new Broker(brokerId, "CLIENT"), SERVICE);
    assertEquals(42, client.getMethod("add_one", int.class).invoke(myLib, 41));
  }

  private static String tester(String testerClass, String... values) {
    return stdout(() -> {
      try {
        Class.forName(testerClass).getMethod("main", String[].class).invoke(null, (Object) Stream.concat(
            Stream.of("-batch", "-b", brokerId, "-s", SERVICE), Stream.of(values)).toArray(String[]::new));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  @Test
  void generatedTesterCallsTheProgramThroughTheClientStub() throws Exception {
    // fewer names than the fixed array holds: the rest are empty
    String out = tester("My_libTswap_pair", "21", "ab", "cd", "zoe;adam");
    assertTrue(out.contains("Output values:\n2  LEFT (A5) : cd   \n2  RIGHT (A5) : ab   \n"
        + "1  NAMES (A8/4) : zoe;adam;;\n1  FUNCTION_RESULT (I4) : 42\n"), out);
  }

  /** A group in a group, an array of groups (one field, its values separated by ';'), In and Out groups and a group result. */
  @Test
  void generatedTesterShowsNestedArrayAndResultGroups() throws Exception {
    String out = tester("My_libTsum_lines", "Rome", "4;5", "1");
    assertTrue(out.contains("Output values:\n3  CITY (A6) : Rome  \n2  QTY (I2/2) : 4;5\n2  N (I2) : 2\n2  TOTAL (I4) : 10\n"), out);
  }

  /** The mapping file maps only P2's output: the XML adapter skips P1 and is written for P2. */
  @Test
  void xmlAdapterSkipsAProgramWithoutMapping(@TempDir Path dir) throws Exception {
    String idl = Files.writeString(dir.resolve("two.idl"), """
        LIBRARY 'TWO' IS
          PROGRAM 'P1' IS
            DEFINE DATA PARAMETER
              1 A (I4) IN
            END-DEFINE
          PROGRAM 'P2' IS
            DEFINE DATA PARAMETER
              1 B (I4) OUT
            END-DEFINE
        """).toString();
    Files.writeString(dir.resolve("two.xml"), """
        <EntireXMapDef xmlns="http://namespaces.zallador.com/entirex/xml/me" relatedIDLfile="two.idl">
        <method relatedLibrary="TWO" relatedProgram="P2">
        <outMapping><xmlNode name="P2" length="0" min="1" max="1">
        <xmlNode name="B" format="i4" length="11" min="1" max="1"></xmlNode></xmlNode>
        <mapping><mapDef parameterPath="P2" xmlObjectPath="P2"/><mapDef parameterPath="P2/B" xmlObjectPath="P2/B"/></mapping>
        </outMapping></method></EntireXMapDef>
        """);
    String out = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> wrapper("-xml", idl));
    assertTrue(Files.readString(dir.resolve("TwoXmlAdapter.java")).contains("XMLTypeElement.register(xmlRoot, \"P2\");"), out);
  }

  /** The MapIn server extension's lines that read the reply's node info, run: they fill the caller's byte[] nodeInfo. */
  @Test
  void sxsMapInHandsTheNodeInfoBackInTheCallersArray(@TempDir Path dir) throws Exception {
    String idl = Files.writeString(dir.resolve("ino.idl"), """
        LIBRARY 'INO' IS
          PROGRAM 'P' IS
            DEFINE DATA PARAMETER
              1 N (A8) OUT
            END-DEFINE
        """).toString();
    Files.writeString(dir.resolve("ino.xml"), """
        <EntireXMapDef xmlns="http://namespaces.zallador.com/entirex/xml/me" relatedIDLfile="ino.idl">
        <method relatedLibrary="INO" relatedProgram="P"><mappingInfo type="TaminoSxs" subtype="MapIn" name="mapIn" parameter="0"/>
        <inMapping><xmlNode name="P" length="0" min="1" max="1"></xmlNode></inMapping>
        <outMapping><xmlNode name="Tamino" length="0" min="1" max="1"></xmlNode>
        <mapping><mapDef parameterPath="P/N" xmlObjectPath="Tamino@ino:nodeInfo"/></mapping></outMapping></method></EntireXMapDef>
        """);
    String out = wrapper("-sxs", idl);
    String sxs = Files.readString(dir.resolve("InoSXS.java"));
    int from = sxs.indexOf("\t\ti1 = result.indexOf(\"<Tamino\");");
    Files.writeString(dir.resolve("MapIn.java"), "public class MapIn { public static void run(String result, byte[] nodeInfo) {\n"
        + "int i1, i2;\n" + sxs.substring(from, sxs.indexOf("\t} // method", from)) + "} }");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d", dir.toString(), dir.resolve("MapIn.java").toString()), out);
    byte[] nodeInfo = new byte[4];
    new URLClassLoader(new URL[] {dir.toUri().toURL()}).loadClass("MapIn").getMethod("run", String.class, byte[].class)
        .invoke(null, "<Tamino ino:nodeInfo=\"42\"/>", nodeInfo);
    assertEquals("42\0\0", new String(nodeInfo));
  }

  @Test
  void reportsTheParserMessageForASyntaxError(@TempDir Path dir) throws Exception {
    Path idl = dir.resolve("broken.idl");
    Files.writeString(idl, "LIBRARY 'BROKEN' IS\n  PROGRAM 'P1' IS\n    DEFINE DATA PARAMETER\n"
                         + "      1 A (A10/3 IN\n    END-DEFINE\n");
    String out = wrapper("-client", idl.toString());
    assertTrue(out.contains(idl + ":4: Syntax Error: Found \"in\" instead of \")\""), out);
  }
}
