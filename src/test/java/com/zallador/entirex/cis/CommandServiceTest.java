package com.zallador.entirex.cis;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.stubs.broker.StandInBroker;

class CommandServiceTest {

  /** A command sent through the caller's Broker leaves that Broker logged on, its service still registered. */
  @Test
  void commandKeepsTheSuppliedBrokerLoggedOn() throws Exception {
    StandInBroker stub = new StandInBroker();
    int port = stub.start(0);
    try {
      Broker broker = new Broker("localhost:" + port, "OWNER");
      broker.logon();
      BrokerService service = new BrokerService(broker, "ACLASS/ASERVER/ASERVICE");
      service.register();
      // no server with this ID: the command service answers "server not found"
      assertThrows(BrokerException.class, () -> new CommandService(broker).shutdownServer(new byte[28]));
      service.deregister();
    } finally {
      stub.stop();
    }
  }
}
