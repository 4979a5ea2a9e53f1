/*
 * Parses a broker CIS info reply about participants into InfoRecordClientServer records. After the
 * inherited parseInfoReply has run, each record is filled from the shared stream `in` in wire
 * order: a fixed base block, then blocks gated by the CIS version, up to and including the V8
 * block. Unlike the client parse in this package, this method reads no V10 or version-12 fields.
 * Parsing at a version other than the one the reply's layout follows misplaces every later field.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * This class represents the incoming message of a CIS info request about
 * participants. Each record is read into an InfoRecordClientServer.
 */
public class InfoServiceParticipant extends InfoService {

  /**
   * Create an instance of this class for CIS within a
   * {@link com.zallador.entirex.aci.Broker}, using the CIS version of the
   * broker.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   */
  public InfoServiceParticipant(BrokerService cis) {
    super(cis, (short) cis.getBroker().getCISVersion());
    // This is set after the superclass constructor returns, so that constructor runs before
    // objectType holds 18; both constructors assign the same value.
    objectType = 18;
  }

  /**
   * Create an instance of this class with version setting.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   * @param version
   *          the CIS version to use
   */
  public InfoServiceParticipant(BrokerService cis, short version) {
    super(cis, version);
    objectType = 18;
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord createRecord() {
    return new InfoRecordClientServer();
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord[] createRecords() {
    // The array is sized by getTotalNumberObjects() and typed InfoRecordClientServer, so only that
    // record type can be stored in it without an ArrayStoreException.
    return new InfoRecordClientServer[getTotalNumberObjects()];
  }

  /**
   * This reads the attributes of InfoServiceParticipant from the cis-info-reply
   * into the records. The fields read depend on the CIS version. <br>
   * An IOException while reading is thrown as a BrokerException.
   * 
   */
  protected void parseInfoReply(byte[] reply) throws BrokerException {

    // This must run before the loop, because the fields below are read from `in` and the records
    // come from getCurrentRecord().
    super.parseInfoReply(reply);
    InfoRecordClientServer currentRecord = (InfoRecordClientServer) getCurrentRecord();
    // No current record means no records to fill, so nothing is read.
    if (currentRecord == null) {
      return;
    }

    // The record count comes once from the first record; getNextRecord() at the end of each pass
    // keeps the record pointer aligned with the loop counter.
    for (int i = 0, numberRecords = currentRecord.getCurrentNumberObjects(); i < numberRecords; i++) {
      try {
        // Fresh zeroed buffers on each pass stop a short read from carrying bytes over from the
        // previous record.
        byte[] bytes256 = new byte[256]; // for hostName
        byte[] bytes128 = new byte[128]; // for rpcLibrary and rpcProgram
        byte[] bytes64 = new byte[64]; // for applicationName
        byte[] bytes46 = new byte[46]; // for ipv6Address
        byte[] bytes32 = new byte[32];
        byte[] bytes28 = new byte[28];
        byte[] bytes16 = new byte[16];
        byte[] bytes8 = new byte[8];
        byte[] bytes2 = new byte[2];
        int read_count = 0;
        // Every read consumes its full fixed width in order; a read that returns 0 or -1 leaves
        // that field unchanged, and trim() strips surrounding spaces and zero padding from the
        // decoded text.
        read_count = in.read(bytes32);
        if (read_count > 0) {
          currentRecord.userId = new String(bytes32).trim();
        }
        read_count = in.read(bytes28);
        if (read_count > 0) {
          // The destination physicalUserId must be at least 28 bytes long, or arraycopy throws
          // IndexOutOfBoundsException.
          System.arraycopy(bytes28, 0, currentRecord.physicalUserId, 0,
              28);
        }
        read_count = in.read(bytes28);
        if (read_count > 0) {
          currentRecord.physicalUserIdChar = new String(bytes28);
        }
        read_count = in.read(bytes32);
        if (read_count > 0) {
          currentRecord.token = new String(bytes32).trim();
        }
        currentRecord.charSet = in.readShort();
        currentRecord.endian = in.readShort();
        currentRecord.status = in.readShort();
        in.readShort(); // skip 2 byte padding
        read_count = in.read(bytes16);
        if (read_count > 0) {
          currentRecord.waitConversationType = new String(bytes16).trim();
        }
        read_count = in.read(bytes32);
        if (read_count > 0) {
          currentRecord.waitServerClass = new String(bytes32).trim();
        }
        read_count = in.read(bytes32);
        if (read_count > 0) {
          currentRecord.waitServerName = new String(bytes32).trim();
        }
        read_count = in.read(bytes32);
        if (read_count > 0) {
          currentRecord.waitService = new String(bytes32).trim();
        }
        currentRecord.activeConversations = in.readInt();
        currentRecord.activeServers = in.readInt();
        currentRecord.lastActivityTime = in.readInt();
        currentRecord.nonActivityTimeout = in.readInt();
        currentRecord.waitNew = in.readInt();
        currentRecord.numberWaitNew = in.readInt();
        currentRecord.waitOld = in.readInt();
        currentRecord.numberWaitOld = in.readInt();
        currentRecord.totalNumberConversations = in.readInt();

        // Each block is tested with >=, so a higher version reads every lower block too; at
        // CIS_VERSION_V4, for example, the base fields, totalNumberUnitsOfWork and the V4 block
        // are read.
        if (cisVersion >= CisConstants.CIS_VERSION_V2) {
          currentRecord.totalNumberUnitsOfWork = in.readInt();
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V4) {
          read_count = in.read(bytes16);
          if (read_count > 0) {
            currentRecord.ipAddress = new String(bytes16).trim();
          }
          read_count = in.read(bytes256);
          if (read_count > 0) {
            currentRecord.hostName = new String(bytes256).trim();
          }
          currentRecord.receiveOption = in.readByte();
          currentRecord.attachManager = in.readByte();
          // The byte count here is the length of notUsed, as with the reserved arrays in the V5
          // block.
          in.read(currentRecord.notUsed);
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V5) {
          in.read(currentRecord.reservedEetbinfoV73_1);
          read_count = in.read(bytes64);
          if (read_count > 0) {
            currentRecord.applicationName = new String(bytes64).trim();
          }
          read_count = in.read(bytes8);
          if (read_count > 0) {
            currentRecord.applicationType = new String(bytes8).trim();
          }
          in.read(currentRecord.reservedEetbinfoV73_3);
          currentRecord.authorizationSuccess = in.readInt();
          currentRecord.authorizationFail = in.readInt();
          currentRecord.createTime = in.readInt();
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V6) {
          read_count = in.read(bytes128);
          if (read_count > 0) {
            currentRecord.rpcLibraryName = new String(bytes128).trim();
          }
          read_count = in.read(bytes128);
          if (read_count > 0) {
            currentRecord.rpcProgramName = new String(bytes128).trim();
          }
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V7) {
          currentRecord.sequenceNumber = in.readInt();
          read_count = in.read(bytes16);
          if (read_count > 0) {
            currentRecord.applicationVersion = new String(bytes16).trim();
          }
        }
        // This is the last block this parser reads, so any bytes a newer layout places after it
        // are not consumed here.
        if (cisVersion >= CisConstants.CIS_VERSION_V8) {
          read_count = in.read(bytes46);
          if (read_count > 0) {
            currentRecord.ipv6Address = new String(bytes46).trim();
          }
          in.read(bytes2); // padding byte 2 Bytes
        }
      } catch (IOException ex) {
        String[] args = { ex.getMessage() };
        // The IOException's message is passed as the single argument for code 0616, with the
        // exception kept as the cause.
        BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
      }
      currentRecord = (InfoRecordClientServer) getNextRecord();
    }
  }
}
