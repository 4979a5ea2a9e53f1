package com.zallador.entirex.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.RPCServer;
import com.zallador.entirex.corba.aci.Agent;
import com.zallador.entirex.corba.aci.Broker;
import com.zallador.entirex.corba.aci.BrokerAttachInfoHelper;
import com.zallador.entirex.corba.aci.BrokerException;
import com.zallador.entirex.corba.aci.BrokerExceptionHelper;
import com.zallador.entirex.corba.aci.BrokerHelper;
import com.zallador.entirex.corba.aci.BrokerMessage;
import com.zallador.entirex.corba.aci.BrokerMessageHelper;
import com.zallador.entirex.corba.aci.BrokerService;
import com.zallador.entirex.corba.aci.BrokerSecurityHelper;
import com.zallador.entirex.corba.aci.BrokerServiceHelper;
import com.zallador.entirex.corba.aci.ConversationHelper;
import com.zallador.entirex.corba.aci.EntireXSecurityHelper;
import com.zallador.entirex.corba.aci.UnitofWorkHelper;
import com.zallador.entirex.corba.rpc.CORBAListener;
import com.zallador.entirex.corba.rpc.EntireXControl;
import com.zallador.entirex.corba.rpc.EntireXControlHelper;
import com.zallador.entirex.corba.rpc.EntireXException;
import com.zallador.entirex.corba.rpc.EntireXExceptionHelper;
import com.zallador.entirex.corba.rpc.EntireXService;
import com.zallador.entirex.corba.rpc.IDLExport;
import com.zallador.entirex.corba.rpc.IDLImport;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UNKNOWN;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;

/**
 * The CORBA agent and the CORBA RPC gateway with the ORB's name server (in process, on a free
 * port) and the broker stand-in: clients call by dynamic invocation as outside CORBA clients do.
 */
class CorbaTest {

  private static final String IDL = String.join("\n",
      "LIBRARY 'CALC' IS",
      "  PROGRAM 'ADD' IS",
      "    DEFINE DATA PARAMETER",
      "      1 A          (I4)    IN",
      "      1 B          (I4)    IN",
      "      1 S          (A10)   IN OUT",
      "      1 C          (I4)    OUT",
      "    END-DEFINE",
      "  PROGRAM 'ORDER' IS",
      "    DEFINE DATA PARAMETER",
      "      1 CUSTOMER           IN",
      "        2 NAME     (A20)",
      "        2 ITEMS    (I2/3)",
      "      1 TOTAL      (N7.2)  OUT",
      "    END-DEFINE", "");

  @TempDir static Path dir;
  private static StandInBroker broker;
  private static String brokerId;
  private static String[] orbArgs;
  private static ORB orb;
  private static String repository;

  @BeforeAll
  static void start() throws Exception {
    broker = new StandInBroker();
    brokerId = "localhost:" + broker.start(0);
    String port = Integer.toString(TestServers.freePort());
    // the name server as TransientNameServer starts it, with the ORB's settings kept to its own ORB
    Properties p = new Properties();
    p.put("org.omg.CORBA.ORBInitialPort", port);
    p.put("com.sun.corba.ee.POA.ORBPersistentServerPort", port);
    new TransientNameService((com.sun.corba.ee.spi.orb.ORB) ORB.init(new String[0], p)).initialNamingContext();
    orbArgs = new String[] { "-ORBInitialHost", "localhost", "-ORBInitialPort", port };
    orb = ORB.init(orbArgs, null);

    Path idl = dir.resolve("calc.idl");
    Files.writeString(idl, IDL);
    repository = dir.resolve("calc.xml").toUri().toString();
    IDLImport.main(new String[] { "-x", repository, "-o", repository, idl.toString() });
  }

  @AfterAll
  static void stop() {
    broker.stop();
  }

  /** Resolves a name, waiting until the program that binds it has done so. */
  private static org.omg.CORBA.Object resolve(String context, String contextKind, String object, String objectKind)
      throws Exception {
    for (int i = 0; ; i++) {
      try {
        return NamingContextHelper.narrow(orb.resolve_initial_references("NameService")).resolve(
            new NameComponent[] { new NameComponent(context, contextKind), new NameComponent(object, objectKind) });
      } catch (org.omg.CosNaming.NamingContextPackage.NotFound e) {
        if (i == 100) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
  }

  /** A factory call of the agent by dynamic invocation; the arguments are strings or a Broker. */
  private static Request call(org.omg.CORBA.Object factory, String operation, TypeCode result, Object... args) {
    Request r = factory._request(operation);
    for (Object arg : args) {
      if (arg instanceof Broker) {
        BrokerHelper.insert(r.add_in_arg(), (Broker) arg);
      } else {
        r.add_in_arg().insert_string((String) arg);
      }
    }
    r.set_return_type(result);
    r.exceptions().add(BrokerExceptionHelper.type());
    r.invoke();
    return r;
  }

  @Test
  void agentSendsAClientMessageToAServerAndReturnsTheReply() throws Exception {
    com.zallador.entirex.aci.BrokerService server = new com.zallador.entirex.aci.BrokerService(
        new com.zallador.entirex.aci.Broker(brokerId, "SERVER"), "ACLASS/ASERVER/ECHO");
    server.register();
    TestServers.runInBackground("echo", () -> {
      try {
        com.zallador.entirex.aci.BrokerMessage m = server.receive("YES");
        m.reply(new com.zallador.entirex.aci.BrokerMessage("ECHO:" + new String(m.getMessage())));
      } catch (com.zallador.entirex.aci.BrokerException e) {
        e.printStackTrace();
      }
    });
    TestServers.runInBackground("agent", () -> Agent.main(orbArgs));
    org.omg.CORBA.Object factory = resolve("com.zallador.entirex.corba.aci", "context", "BrokerFactory", "object");

    Broker b = BrokerHelper.extract(call(factory, "createBroker", BrokerHelper.type(), brokerId, "CORBA").return_value());
    assertEquals(brokerId, b.getBrokerID());
    b.logon();
    BrokerService service = BrokerServiceHelper.extract(
        call(factory, "createBrokerService", BrokerServiceHelper.type(), b, "ACLASS", "ASERVER", "ECHO").return_value());
    BrokerMessage message = BrokerMessageHelper.extract(
        call(factory, "createBrokerMessageByString", BrokerMessageHelper.type(), "hello").return_value());
    assertEquals("ECHO:hello", new String(service.sendReceiveByWaittime(message, "10S").getMessage()));

    BrokerService unknown = BrokerServiceHelper.extract(
        call(factory, "createBrokerService", BrokerServiceHelper.type(), b, "NO", "SUCH", "SERVICE").return_value());
    BrokerException e = assertThrows(BrokerException.class, () -> unknown.sendReceiveByWaittime(message, "5S"));
    assertEquals(7, e.lErrorClass);
    assertEquals(7, e.lErrorCode);
    assertThrows(BAD_OPERATION.class, () -> call(factory, "noSuchOperation", orb.get_primitive_tc(TCKind.tk_void)));
    b.logoff();
  }

  @Test
  void aClientCallThatEndsInAnUndeclaredExceptionFails() throws Exception {
    // a server that ends every call with a user exception the interfaces do not declare: the ORB
    // reports it to the client as UNKNOWN
    ORB serverOrb = ORB.init(new String[0], null);
    org.omg.CORBA.DynamicImplementation server = new org.omg.CORBA.DynamicImplementation() {
      @Override
      public String[] _ids() {
        return new String[] { ConversationHelper.id(), BrokerHelper.id(), BrokerServiceHelper.id(),
            BrokerMessageHelper.id(), UnitofWorkHelper.id(), BrokerSecurityHelper.id(), EntireXSecurityHelper.id(),
            BrokerAttachInfoHelper.id() };
      }

      @Override
      public void invoke(org.omg.CORBA.ServerRequest r) {
        r.arguments(serverOrb.create_list(0));
        Any e = serverOrb.create_any();
        InvalidNameHelper.insert(e, new InvalidName());
        r.set_exception(e);
      }
    };
    serverOrb.connect(server);
    org.omg.CORBA.Object o = orb.string_to_object(serverOrb.object_to_string(server));
    assertThrows(UNKNOWN.class, () -> ConversationHelper.narrow(o).cancel());
    assertThrows(UNKNOWN.class, () -> BrokerHelper.narrow(o).logoff());
    assertThrows(UNKNOWN.class, () -> BrokerServiceHelper.narrow(o).deregister());
    assertThrows(UNKNOWN.class, () -> UnitofWorkHelper.narrow(o).cancel());
    assertThrows(UNKNOWN.class, () -> BrokerMessageHelper.narrow(o).asString());
    assertThrows(UNKNOWN.class, () -> BrokerSecurityHelper.narrow(o).getPassword());
    assertThrows(UNKNOWN.class, () -> EntireXSecurityHelper.narrow(o).asString());
    assertThrows(UNKNOWN.class, () -> BrokerAttachInfoHelper.narrow(o).asString());
    serverOrb.shutdown(false);
  }

  @Test
  void listenerCallsTheRpcProgramOfALibraryInTheRepository() throws Exception {
    TestServers.RunningServer rpcServer = TestServers.startServer(new RPCServer(), "-broker", brokerId, "-server",
        "RPC/CALC/CALLNAT", "-propertyfile", "none.properties");
    TestServers.runInBackground("listener",
        () -> CORBAListener.main(new String[] { orbArgs[0], orbArgs[1], orbArgs[2], orbArgs[3], repository }));
    EntireXControl control = EntireXControlHelper.narrow(resolve("ZallaDor", "context", "EntireXControl", "Object"));

    EntireXService calc = control.create("Calc", brokerId, "RPC/CALC/CALLNAT", "CORBA", "");
    Request r = calc._request("add");
    r.add_in_arg().insert_long(2);
    r.add_in_arg().insert_long(3);
    Any s = r.add_inout_arg();
    s.insert_string("sum");
    Any c = r.add_out_arg();
    c.type(orb.get_primitive_tc(TCKind.tk_long));
    r.set_return_type(orb.get_primitive_tc(TCKind.tk_void));
    r.exceptions().add(EntireXExceptionHelper.type());
    r.invoke();
    assertEquals(null, r.env().exception());
    assertEquals(5, c.extract_long());
    assertEquals("sum 5     ", s.extract_string());
    calc.destroy();

    EntireXException e = assertThrows(EntireXException.class,
        () -> control.create("NoSuchLibrary", brokerId, "RPC/CALC/CALLNAT", "CORBA", ""));
    assertEquals(13, e.lErrorClass);
    assertEquals(600, e.lErrorCode);
    rpcServer.server().stop();
  }

  @Test
  void importWritesTheRepositoryAndExportWritesCorbaIdlFromIt() throws Exception {
    String xml = Files.readString(Path.of(java.net.URI.create(repository)));
    assertTrue(xml.contains("<argument direction=\"inout\" name=\"s\">"), xml);
    assertTrue(xml.contains("<group name=\"customer\">"), xml);

    Path out = dir.resolve("calc_corba.idl");
    IDLExport.main(new String[] { "-x", repository, "-o", out.toString() });
    String idl = Files.readString(out);
    String rpc = "com::zallador::entirex::corba::rpc::";
    assertTrue(idl.contains("#include \"rpc.idl\""), idl);
    assertTrue(idl.contains("module MCalc"), idl);
    assertTrue(idl.contains("interface Calc : " + rpc + "EntireXService {"), idl);
    assertTrue(idl.contains("struct Order_customer {"), idl);
    assertTrue(idl.contains(rpc + "Integer_2 items[3];"), idl);
    assertTrue(idl.contains("inout " + rpc + "AlphaNum s,"), idl);
    assertTrue(idl.contains("in Order_customer customer,"), idl);
    assertTrue(idl.contains("out " + rpc + "Unpacked total"), idl);

    // every type the IDL takes from rpc.idl stands there
    String rpcIdl;
    try (InputStream in = IDLExport.class.getResourceAsStream("rpc.idl")) {
      rpcIdl = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }
    Matcher m = Pattern.compile(Pattern.quote(rpc) + "(\\w+)").matcher(idl);
    while (m.find()) {
      assertTrue(Pattern.compile("\\b(typedef .*|interface|exception|struct) " + m.group(1) + "\\b").matcher(rpcIdl).find(), m.group(1));
    }
  }
}
