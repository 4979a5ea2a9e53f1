package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.entirex.rpc.BrokerRPC;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The old RPC client 002 rpc/BrokerRPC calls a service through the broker stand-in: LOGON, an RPC
 * request (SEND with wait) answered by a server that returns the request buffer with the
 * modifiable integer doubled, LOGOFF.
 */
class BrokerRPCTest {

  @Test
  void oldRpcClientCallsThroughTheBroker() throws Exception {
    StandInBroker broker = new StandInBroker();
    int port = broker.start(0);
    List<String> seen = new CopyOnWriteArrayList<>();
    BrokerService service = new BrokerService(new Broker("localhost:" + port, "RPCSERVER"), "RPC/SRV1/CALLNAT");
    service.register();
    Thread server = new Thread(() -> {
      try {
        BrokerMessage m = service.receive("30S");
        byte[] b = m.getMessage();
        String text = new String(b, StandardCharsets.ISO_8859_1);
        seen.add(text.substring(0x20, 0x30).trim()); // library and program
        // the integer travels as sign and ten digits
        Matcher value = Pattern.compile("[+-][0-9]{10}").matcher(text.substring(192));
        value.find();
        String doubled = String.format("%+011d", 2 * Long.parseLong(value.group()));
        System.arraycopy(doubled.getBytes(StandardCharsets.ISO_8859_1), 0, b, 192 + value.start(), 11);
        m.reply(new BrokerMessage(b));
      } catch (BrokerException e) {
        seen.add(e.toString());
      }
    });
    server.setDaemon(true);
    server.start();

    BrokerRPC rpc = new BrokerRPC(10, "localhost:" + port + "@RPC/SRV1/CALLNAT");
    rpc.logon();
    rpc.Init(1, 512, "MYLIB", "MYPROG");
    rpc.putParameter('M', 42);
    assertEquals(0, rpc.Call());
    assertEquals(84, rpc.getResult(0, 1));
    rpc.logoff();
    server.join(5000);
    assertEquals(List.of("MYLIB   MYPROG"), seen);
    broker.stop();
  }

  @Test
  void powersOfTenAndDatesKeepTheirValue() throws Exception {
    StandInBroker broker = new StandInBroker();
    int port = broker.start(0);
    BrokerService service = new BrokerService(new Broker("localhost:" + port, "RPCSERVER"), "RPC/SRV1/CALLNAT");
    service.register();
    Thread server = new Thread(() -> {
      try {
        BrokerMessage m = service.receive("30S");
        m.reply(new BrokerMessage(m.getMessage()));
      } catch (BrokerException e) {
        // the client's call fails then
      }
    });
    server.setDaemon(true);
    server.start();

    BrokerRPC rpc = new BrokerRPC(10, "localhost:" + port + "@RPC/SRV1/CALLNAT");
    rpc.logon();
    rpc.Init(1, 512, "MYLIB", "MYPROG");
    rpc.putParameter('M', 100.0);
    assertEquals(0, rpc.Call());
    assertEquals(100.0, rpc.getResult(0.0, 1));
    // a date goes as its day number and comes back as yyyymmdd
    assertEquals(20240229, rpc.getDate(rpc.putDate(2024, 2, 29)));
    assertEquals(20240301, rpc.getDate(rpc.putDate(2024, 3, 1)));
    rpc.logoff();
    server.join(5000);
    broker.stop();
  }
}
