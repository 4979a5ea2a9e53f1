package com.zallador.entirex.cis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.appmondc.Shutdown;

/** The command and information services of the data collector's Direct RPC. */
class DataCollectorCISTest {

  @TempDir
  Path dir;
  Process collector;
  int port;
  File properties;

  /** Starts the data collector as its users do, with its Direct RPC on a free port. */
  void startCollector() throws Exception {
    port = TestServers.freePort();
    properties = dir.resolve("appmondc.properties").toFile();
    Files.writeString(properties.toPath(), "entirex.appmondc.port=" + port + "\nentirex.appmondc.directory=" + dir + "\n");
    collector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "com.zallador.entirex.appmondc.Collector", "-propertyfile",
        properties.getPath()).directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("out.txt").toFile()).start();
    for (int i = 0; servers(new BrokerService(new Broker("localhost:" + port, "T"), "SAG/ETBCIS/INFO")).length == 0; i++) {
      assertTrue(i < 100, "the collector's server did not register");
      Thread.sleep(100);
    }
  }

  static InfoRecord[] servers(BrokerService cis) throws Exception {
    try {
      InfoServiceServer is = new InfoServiceServer(cis);
      is.getInfo();
      return is.getRecords();
    } catch (IllegalStateException e) {
      return new InfoRecord[0]; // not listening yet
    }
  }

  @AfterEach
  void stop() {
    if (collector != null) {
      collector.destroy();
    }
  }

  @Test
  void infoServiceListsWhatIsRegistered() throws Exception {
    startCollector();
    BrokerService extra = new BrokerService(new Broker("localhost:" + port, "EXTRAUSER"), "ACLASS/ASERVER/ASERVICE");
    extra.register();
    // room for one server per block: the second comes in a further block of the conversation
    BrokerService cis = new BrokerService(new Broker("localhost:" + port, "T"), "SAG/ETBCIS/INFO");
    cis.setMaxReceiveLen(100 + 1040 + 100);
    String[] servers = Arrays.stream(servers(cis)).map(r -> ((InfoRecordClientServer) r).userId + " "
        + ((InfoRecordClientServer) r).waitServerClass + "/" + ((InfoRecordClientServer) r).waitService).sorted()
        .toArray(String[]::new);
    assertEquals("[EXTRAUSER ACLASS/ASERVICE, appmondcuser SAG/DATACOLLECTOR]", Arrays.toString(servers));

    InfoServiceService services = new InfoServiceService(cis);
    services.getInfo();
    String[] names = Arrays.stream(services.getRecords()).map(r -> ((InfoRecordService) r).serverName + " "
        + ((InfoRecordService) r).activeServers).sorted().toArray(String[]::new);
    assertEquals("[APPLICATIONMONITORING 1, ASERVER 1]", Arrays.toString(names));

    InfoServiceTCP tcp = new InfoServiceTCP(cis);
    tcp.getInfo();
    assertEquals(port, ((InfoRecordTCPSSL) tcp.getRecords()[0]).portNumber);
    InfoServiceStatistics statistics = new InfoServiceStatistics(cis);
    statistics.getInfo();
    assertEquals(2, ((InfoRecordStatistics) statistics.getRecords()[0]).getNumberOfActiveServices());
    InfoServiceClient clients = new InfoServiceClient(cis); // not kept by Direct RPC: none
    clients.getInfo();
    assertEquals(0, clients.getRecords().length);
  }

  @Test
  void shutdownStopsTheCollectorsServer() throws Exception {
    startCollector();
    System.setProperty("entirex.server.properties", properties.getPath());
    try {
      Shutdown.main(new String[0]);
    } finally {
      System.clearProperty("entirex.server.properties");
    }
    assertTrue(collector.waitFor(20, TimeUnit.SECONDS), "the collector still runs");
    assertEquals(0, collector.exitValue());
  }
}
