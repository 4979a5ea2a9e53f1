/*
 * Parses a broker CIS info reply about clients into InfoRecordClientServer records. After the
 * inherited parseInfoReply has run, the records are walked with getCurrentRecord and
 * getNextRecord, and each one is filled from the shared stream `in`, field by field in wire order.
 * The cisVersion chosen in the constructors decides which trailing blocks each record is read
 * with, so a version that differs from the layout of the reply misplaces every later field.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * This class represents the incoming message of a CIS info request about
 * clients. Each record is read into an InfoRecordClientServer.
 */
public class InfoServiceClient extends InfoService {

  /**
   * Create an instance of this class for CIS within a
   * {@link com.zallador.entirex.aci.Broker}, using the CIS version of the
   * broker.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   */
  public InfoServiceClient(BrokerService cis) {
    super(cis, (short) cis.getBroker().getCISVersion());
    // This is assigned after super(...) returns, so the superclass constructor runs before
    // objectType holds 2; both constructors set the same value.
    objectType = 2;
  }

  /**
   * Create an instance of this class with version setting.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   * @param cisVersion
   *          the CIS version to use
   */
  public InfoServiceClient(BrokerService cis, short cisVersion) {
    super(cis, cisVersion);
    objectType = 2;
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
    // The array's length comes from getTotalNumberObjects(); its runtime element type is
    // InfoRecordClientServer, so storing any other InfoRecord subtype in it throws
    // ArrayStoreException.
    return new InfoRecordClientServer[getTotalNumberObjects()];
  }

  /**
   * This reads the attributes of InfoServiceClient from the cis-info-reply into
   * the records. The fields read depend on the CIS version. <br>
   * An IOException while reading is thrown as a BrokerException.
   * 
   */
  protected void parseInfoReply(byte[] reply) throws BrokerException {
    // The reads below use `in` only after the inherited parse has handled the reply, so this call
    // must stay first.
    super.parseInfoReply(reply);
    InfoRecordClientServer currentRecord = (InfoRecordClientServer) getCurrentRecord();
    if (currentRecord == null) {
      return;
    }

    // The count is taken once, from the first record's getCurrentNumberObjects(); each pass reads
    // one record's bytes and then moves to the next record, so records are filled in reply order.
    for (int i = 0, numberRecords = currentRecord.getCurrentNumberObjects(); i < numberRecords; i++) {
      try {
        // Buffers are allocated fresh on each pass, so a short read leaves zeros in the unread
        // tail rather than bytes from the previous record.
        byte[] bytes256 = new byte[256]; // for hostName
        byte[] bytes128 = new byte[128]; // for rpcLibrary and rpcProgram
        byte[] bytes64 = new byte[64]; // for applicationName
        byte[] bytes46 = new byte[46]; // for ipv6Address
        byte[] bytes32 = new byte[32];
        byte[] bytes28 = new byte[28];
        byte[] bytes16 = new byte[16];
        byte[] bytes8 = new byte[8];
        byte[] bytes5 = new byte[5];
        byte[] bytes3 = new byte[3];
        byte[] bytes2 = new byte[2];
        int read_count = 0;
        // Each field has a fixed width and position, and a size or order changed here shifts every
        // later field; a read that returns 0 or -1 leaves the record's field at its earlier value.
        read_count = in.read(bytes32);
        if (read_count > 0) {
          // new String(byte[]) decodes with the platform default charset, and trim() then drops
          // leading and trailing characters up to space, which includes zero padding bytes.
          currentRecord.userId = new String(bytes32).trim();
        }
        read_count = in.read(bytes28);
        if (read_count > 0) {
          // The raw bytes are copied into the existing physicalUserId array, which must hold at
          // least 28 bytes or arraycopy throws IndexOutOfBoundsException.
          System.arraycopy(bytes28, 0, currentRecord.physicalUserId, 0,
              28);
        }
        read_count = in.read(bytes28);
        if (read_count > 0) {
          // This value is not trimmed, so any padding stays in it.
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

        // The version blocks are cumulative because each test is >=: a reply parsed at
        // CIS_VERSION_V5 reads the base fields plus the V2, V4 and V5 blocks, while a higher
        // version reads those blocks and more.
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
          // notUsed is filled in place, so its own length decides how many bytes are consumed; the
          // same holds for the reserved arrays read below.
          in.read(currentRecord.notUsed);
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V5) {
          in.read(currentRecord.reservedEetbinfoV73_1);
          read_count = in.read(bytes64); // 64 Bytes
          if (read_count > 0) {
            currentRecord.applicationName = new String(bytes64).trim();
          }
          read_count = in.read(bytes8); // 8 Bytes
          if (read_count > 0) {
            currentRecord.applicationType = new String(bytes8).trim();
          }
          in.read(currentRecord.reservedEetbinfoV73_3);
          currentRecord.authorizationSuccess = in.readInt(); // 4 Bytes
          currentRecord.authorizationFail = in.readInt(); // 4 Bytes
          currentRecord.createTime = in.readInt(); // 4 Bytes
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V6) {
          read_count = in.read(bytes128); // 128 Bytes
          if (read_count > 0) {
            currentRecord.rpcLibraryName = new String(bytes128).trim();
          }
          read_count = in.read(bytes128);
          if (read_count > 0) {
            currentRecord.rpcProgramName = new String(bytes128).trim();
          }
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V7) {
          currentRecord.sequenceNumber = in.readInt(); // 4 Bytes
          read_count = in.read(bytes16); // 16 Bytes
          if (read_count > 0) {
            currentRecord.applicationVersion = new String(bytes16).trim();
          }
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V8) {
          read_count = in.read(bytes46); // 46 Bytes
          if (read_count > 0) {
            currentRecord.ipv6Address = new String(bytes46).trim();
          }
          in.read(bytes2); // padding byte 2 Bytes
        }
        if (cisVersion >= CisConstants.CIS_VERSION_V10) {
          // A flag byte counts as true only when it equals 1; any other value, 2 included, gives
          // false.
          currentRecord.adabasReplicatorFlag = (in.readByte() == 1) ? true : false;
          currentRecord.singleConversationMode = (in.readByte() == 1) ? true : false;
          currentRecord.singleConversationModePrefetch = (in.readByte() == 1) ? true
              : false;
          currentRecord.roaming = (in.readByte() == 1) ? true : false;
          in.read(bytes5);
          currentRecord.rpcMarker = new String(bytes5).trim();
          in.read(bytes3); // padding bytes 3 Bytes
        }
        // Version 12 and above append two 16-byte text fields after the V10 block.
        if (cisVersion >= 12) {
          read_count = in.read(bytes16);
          if (read_count > 0) {
            currentRecord.processID = new String(bytes16).trim();
          }
          read_count = in.read(bytes16);
          if (read_count > 0) {
            currentRecord.threadID = new String(bytes16).trim();
          }
        }

      } catch (IOException ex) {
        String[] args = { ex.getMessage() };
        // An IOException from any read goes to the factory with code 0616, the exception's message
        // as its argument and the exception as its cause.
        BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
      }
      currentRecord = (InfoRecordClientServer) getNextRecord();
    }
  }
}
