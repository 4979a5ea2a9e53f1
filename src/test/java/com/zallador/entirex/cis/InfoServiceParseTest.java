package com.zallador.entirex.cis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerService;

/** Replies of the Information Service, built as the CIS header and buckets lay them out. */
class InfoServiceParseTest {

  static final short V = 11;
  static final BrokerService CIS = new BrokerService(new Broker("localhost:1", "u"), "SAG/ETBCIS/INFO");

  /** Header of CIS version 11 (result, total, current, lengths, time, error fields), then the buckets. */
  static byte[] reply(int result, int total, int current, byte[] buckets) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(bo);
    o.writeInt(result);
    o.writeInt(total);
    o.writeInt(current);
    for (int i = 11; i <= 17; i++) {
      o.writeInt(i); // max class, server, service, user, token, topic lengths; request time
    }
    o.writeInt(0); // reserved
    o.write("00000000".getBytes());
    o.write(Arrays.copyOf("No error".getBytes(), 40));
    o.writeInt(18); // longest RPC library
    o.writeInt(19); // longest RPC program
    o.write(buckets);
    return bo.toByteArray();
  }

  static byte[] bucket(int size, char c) {
    byte[] b = new byte[size];
    Arrays.fill(b, (byte) c);
    return b;
  }

  /** The field holds only the fill character c (in a string, short or int). */
  static boolean filledWith(Object v, char c) {
    if (v instanceof String) {
      return ((String) v).matches(c + "+");
    }
    long n = ((Number) v).longValue();
    return v instanceof Short ? n == (short) (c * 0x101) : n == c * 0x1010101;
  }

  @Test
  void eachRecordTypeIsReadFromTwoBlocks() throws Exception {
    Object[][] types = {
      {new InfoServiceServer(CIS, V), 1040, (Function<InfoRecord, Object>) r -> ((InfoRecordClientServer) r).userId},
      {new InfoServiceClient(CIS, V), 1040, (Function<InfoRecord, Object>) r -> ((InfoRecordClientServer) r).userId},
      {new InfoServiceParticipant(CIS, V), 1028, (Function<InfoRecord, Object>) r -> ((InfoRecordClientServer) r).userId},
      {new InfoServiceService(CIS, V), 492, (Function<InfoRecord, Object>) r -> ((InfoRecordService) r).serverClass},
      {new InfoServiceWorker(CIS, V), 12, (Function<InfoRecord, Object>) r -> ((InfoRecordWorker) r).workerId},
      {new InfoServicePSF(CIS, V), 584, (Function<InfoRecord, Object>) r -> ((InfoRecordPSF) r).uowId},
      {new InfoServiceSubscriber(CIS, V), 768, (Function<InfoRecord, Object>) r -> ((InfoRecordSubscriber) r).topic},
      {new InfoServicePublisher(CIS, V), 732, (Function<InfoRecord, Object>) r -> ((InfoRecordPublisher) r).userId},
      {new InfoServiceTCP(CIS, V), 339, (Function<InfoRecord, Object>) r -> ((InfoRecordTCPSSL) r).cloneIndex},
      {new InfoServiceSSL(CIS, V), 339, (Function<InfoRecord, Object>) r -> ((InfoRecordTCPSSL) r).hostName},
      {new InfoServiceSecurity(CIS, V), 60, (Function<InfoRecord, Object>) r -> ((InfoRecordSecurity) r).securityNode},
      {new InfoServiceNET(CIS, V), 32, (Function<InfoRecord, Object>) r -> ((InfoRecordNET) r).cloneIndex},
      {new InfoServicePool(CIS, V), 320, (Function<InfoRecord, Object>) r -> ((InfoRecordPool) r).allocatedPools},
      {new InfoServiceResource(CIS, V), 324, (Function<InfoRecord, Object>) r -> ((InfoRecordResource) r).workQueueEntriesUsed},
      {new InfoServiceStatistics(CIS, V), 68, (Function<InfoRecord, Object>) r -> ((InfoRecordStatistics) r).getNumberOfDefinedServices()},
      {new InfoServiceUOWStatistics(CIS, V), 232, (Function<InfoRecord, Object>) r -> ((InfoRecordUOWStatistics) r).serverClass},
    };
    for (Object[] t : types) {
      InfoService s = (InfoService) t[0];
      int size = (Integer) t[1];
      @SuppressWarnings("unchecked")
      Function<InfoRecord, Object> field = (Function<InfoRecord, Object>) t[2];
      String name = s.getClass().getSimpleName();
      // two objects, one per block, as the Broker sends them when the receive length holds one
      s.parseInfoReply(reply(0, 2, 1, bucket(size, 'A')));
      assertEquals(0, s.in.available(), name);
      s.parseInfoReply(reply(0, 2, 1, bucket(size, 'B')));
      assertEquals(0, s.in.available(), name);
      InfoRecord[] r = s.getRecords();
      assertEquals(2, r.length, name);
      assertEquals(true, filledWith(field.apply(r[0]), 'A'), name + " first record");
      assertEquals(true, filledWith(field.apply(r[1]), 'B'), name + " second record");
      assertNull(s.getCurrentRecord(), name);
    }
    InfoRecord h = ((InfoService) types[0][0]).getRecords()[1];
    assertEquals(2, h.getTotalNumberObjects());
    assertEquals(1, h.getCurrentNumberObjects());
    assertEquals(11, h.getMaxServerClassLength());
    assertEquals(15, h.getMaxTokenLength());
    assertEquals(16, h.getMaxTopicNameLength());
    assertEquals(17, h.getRequestTimeSeconds());
    assertEquals("00000000", h.getErrorCode());
    assertEquals("No error", h.getErrorText());
    assertEquals(19, h.getLengthOfLongestRPCProgram());
  }

  @Test
  void errorCodesOfTheReplyAreMapped() throws Exception {
    // 4: no objects of the type, not an error
    InfoService s = new InfoServiceWorker(CIS, V);
    s.parseInfoReply(reply(4, 0, 0, new byte[0]));
    assertEquals(0, s.getRecords().length);
    // 2: a CIS error, mapped to the Java error 0600
    BrokerException e = assertThrows(BrokerException.class,
        () -> new InfoServiceServer(CIS, V).parseInfoReply(reply(2, 0, 0, new byte[0])));
    assertEquals(13, e.getErrorClass());
    assertEquals(600, e.getErrorCode());
    // an unknown code
    e = assertThrows(BrokerException.class,
        () -> new InfoServiceService(CIS, V).parseInfoReply(reply(99, 0, 0, new byte[0])));
    assertEquals(608, e.getErrorCode());
    assertEquals("Unknown return code 99 from the Command and Information Services", e.getErrorInfo());
    // a reply shorter than its header: the read error 0616
    e = assertThrows(BrokerException.class, () -> new InfoServiceWorker(CIS, V).parseInfoReply(new byte[6]));
    assertEquals(616, e.getErrorCode());
  }
}
