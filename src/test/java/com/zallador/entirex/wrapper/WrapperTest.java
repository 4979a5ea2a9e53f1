package com.zallador.entirex.wrapper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WrapperTest {

  @TempDir static Path home;

  @BeforeAll
  static void entirexHome() throws Exception {
    // the global wrapper settings go to ${entirex.home}/etc
    Files.createDirectories(home.resolve("etc"));
    System.setProperty("entirex.home", home.toString());
  }

  private static String wrapper(String... args) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(buf, true));
    try {
      Wrapper.main(args);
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
    assertTrue(wrapper("-client", idl).contains("Client stub " + dir.resolve("Example.java") + " written."));
    String client = Files.readString(dir.resolve("Example.java"));
    assertTrue(client.contains("public int  calc (String operator, int operand_1, int operand_2)"));
    assertTrue(client.contains("ORDERS_FORMAT =\"ON8,0MG1,1MA20,0MN7,2MG1,0SA10,0,5SF8,0SL0,0.\""));
    assertTrue(client.contains("buildHeader (ORDERS_FORMAT, \"8\", 30, 73, \"ORDERS\", true, 1110, true, false);"));
    assertTrue(client.contains("marshal.addDataN(ordersCustomer.cust_id, 7, 2);"));
    assertTrue(client.contains("for (i0=0; i0<5; i0++) ordersItems[i0] = marshal.getDataA(10);"));

    wrapper("-server", idl);
    String stub = Files.readString(dir.resolve("ExampleStub.java"));
    assertTrue(stub.contains("calcFunction_result = server.calc(operator,operand_1,operand_2);"));
    assertTrue(stub.contains("marshal.addDataA(ordersDone?\"X\":\" \", 1);"));
    String skeleton = Files.readString(dir.resolve("ExampleServer.java"));
    assertTrue(skeleton.contains("public class OrdersCustomer {\n\tpublic String name;\n\tpublic BigDecimal cust_id;\n}"));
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
