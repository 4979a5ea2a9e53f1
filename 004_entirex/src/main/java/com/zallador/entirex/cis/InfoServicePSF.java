package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * This class represents the incoming message of a CIS info request about
 * PSF records. Each record is read into an InfoRecordPSF.
 */
public class InfoServicePSF extends InfoService {

  /**
   * Create an instance of this class for CIS within a
   * {@link com.zallador.entirex.aci.Broker}, using the CIS version of the
   * broker.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   */
  public InfoServicePSF(BrokerService cis) {
    super(cis, (short) cis.getBroker().getCISVersion());
    objectType = 9;
  }

  /**
   * Create an instance of this class with version setting.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   * @param version
   *          the CIS version to use
   */
  public InfoServicePSF(BrokerService cis, short version) {
    super(cis, version);
    objectType = 9;
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord createRecord() {
    return new InfoRecordPSF();
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord[] createRecords() {
    return new InfoRecordPSF[getTotalNumberObjects()];
  }

  /**
   * This reads the attributes of InfoServicePSF from the cis-info-reply into
   * the records. The fields read depend on the CIS version. <br>
   * An IOException while reading is thrown as a BrokerException.
   * 
   */
  protected void parseInfoReply(byte[] reply) throws BrokerException {
    // The buffers are shared by all records; they are fully overwritten only when each read
    // returns the full length.
    byte[] bytes32 = new byte[32];
    byte[] bytes16 = new byte[16];
    byte[] bytes2 = new byte[2];

    // The header must be parsed first so the stream starts at the first record.
    super.parseInfoReply(reply);
    InfoRecordPSF currentRecord = (InfoRecordPSF) getCurrentRecord();
    if (currentRecord == null) {
      return;
    }

    // Below version 2 no fields are read and the records stay empty.
    for (int i = 0, numberRecords = currentRecord.getCurrentNumberObjects(); i < numberRecords; i++) {
      try {
        if (cisVersion >= CisConstants.CIS_VERSION_V2) {
          // Read counts are ignored here, so a short read keeps leftover bytes from the previous
          // field or record in the string.
          in.read(bytes16);
          currentRecord.uowId = new String(bytes16).trim();
          in.read(bytes16);
          currentRecord.convId = new String(bytes16).trim();
          in.read(bytes32);
          currentRecord.senderUserId = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.senderToken = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.senderServer = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.senderClass = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.senderService = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.receiverUserId = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.receiverToken = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.receiverServer = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.receiverClass = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.receiverService = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.userStatus = new String(bytes32).trim();

          currentRecord.uowStatus = in.readByte();
          // Only the value 1 counts as true.
          currentRecord.endOfConversationState = (in.readByte() == 1) ? true : false;
          currentRecord.persistenceFlag = in.readByte();
          currentRecord.uowPersistentStatus = in.readByte();

          // The four single bytes above fill one 4-byte group before this int.
          currentRecord.endOfConversationReasonCode = in.readInt();

          currentRecord.attemptedDeliveryCount = in.readInt();
          currentRecord.numberOfMessages = in.readInt();
          currentRecord.totalMessageSize = in.readInt();

          in.read(bytes32);
          currentRecord.uowStatusLifetime = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.uowPseudoTimeCreate = new String(bytes32).trim();

          currentRecord.uowLifeTime = in.readInt();
        }
        // Version 10 fields follow directly after the version 2 block, so that block must have
        // been read first.
        if (cisVersion >= CisConstants.CIS_VERSION_V10) {
          currentRecord.belongsToAdabasEventReplication = (in.readByte() == 1) ? true
              : false;
          currentRecord.singleConversationMode = (in.readByte() == 1) ? true : false;
          // Two bytes skipped after the two flags so the following ints stay on a 4-byte boundary.
          in.read(bytes2);
          currentRecord.maximumPostponeAttemps = in.readInt();
          currentRecord.remainingPostponeAttemps = in.readInt();
          currentRecord.postponeDelay = in.readInt();
          in.read(bytes32);
          currentRecord.timeUowBackToAccept = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.timeUowCommitted = new String(bytes32).trim();
          in.read(bytes32);
          currentRecord.timeUowCreate = new String(bytes32).trim();
        }
      } catch (IOException ex) {
        String[] args = { ex.getMessage() };
        BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
      }
      // Moves to the next record; the cast requires createRecord to return InfoRecordPSF.
      currentRecord = (InfoRecordPSF) getNextRecord();
    }
  }
}
