package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.entirex.stubs.broker.StandInBroker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/**
 * TunnelServlet in a servlet container relays the calls of an http:// broker ID to the broker
 * stand-in.
 */
class TunnelServletTest {

  @Test
  void tunnelRelaysHttpBrokerIdCalls() throws Exception {
    StandInBroker broker = new StandInBroker();
    String brokerId = "localhost:" + broker.start(0);
    List<String> seen = new CopyOnWriteArrayList<>();
    EchoServer.start(brokerId, "ACLASS/ASERVER/TUNNEL", seen);

    Server jetty = new Server();
    ServerConnector connector = new ServerConnector(jetty);
    connector.setHost("localhost");
    jetty.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    ServletHolder holder = new ServletHolder(new TunnelServlet());
    holder.setInitParameter("broker", brokerId);
    holder.setInitParameter("log", "no");
    context.addServlet(holder, "/tunnel");
    jetty.setHandler(context);
    jetty.start();
    try {
      Broker b = new Broker("http://localhost:" + connector.getLocalPort() + "/tunnel", "CLIENT");
      BrokerService service = new BrokerService(b, "ACLASS/ASERVER/TUNNEL");
      assertEquals("ECHO:through the tunnel",
          new String(service.sendReceive(new BrokerMessage("through the tunnel"), "10S").getMessage()));
      BrokerService unknown = new BrokerService(b, "NO/SUCH/SERVICE");
      BrokerException e = assertThrows(BrokerException.class, () -> unknown.sendReceive(new BrokerMessage("x")));
      assertEquals(7, e.getErrorClass());
      assertEquals(List.of("through the tunnel"), seen);
    } finally {
      jetty.stop();
      broker.stop();
    }
  }
}
