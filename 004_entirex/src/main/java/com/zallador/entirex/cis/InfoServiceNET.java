package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * This class represents the incoming message of a CIS info request about
 * NET records. Each record is read into an InfoRecordNET.
 */
public class InfoServiceNET extends InfoService {

  /**
   * Create an instance of this class for CIS within a
   * {@link com.zallador.entirex.aci.Broker}, using the CIS version of the
   * broker.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   */
  public InfoServiceNET(BrokerService cis) {
    // Delegates to the two-argument constructor so objectType is set in one place.
    this(cis, (short) cis.getBroker().getCISVersion());
  }

  /**
   * Create an instance of this class with version setting.
   * 
   * @param cis
   *          An instance of a class implementing BrokerService
   * @param version
   *          the CIS version to use
   */
  public InfoServiceNET(BrokerService cis, short version) {
    super(cis, version);
    // objectType 24 selects NET records in the request.
    objectType = 24;
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord createRecord() {
    return new InfoRecordNET();
  }

  /**
   * {@inheritDoc}
   */
  protected InfoRecord[] createRecords() {
    // Sized from the total count in the reply header, so it is only valid after the header was
    // parsed.
    return new InfoRecordNET[getTotalNumberObjects()];
  }

  /**
   * This reads the attributes of InfoServiceNET from the cis-info-reply into
   * the records. Attributes are only read for CIS version 5 and higher. <br>
   * An IOException while reading is thrown as a BrokerException.
   * 
   */
  protected void parseInfoReply(byte[] reply) throws BrokerException {
    super.parseInfoReply(reply);
    InfoRecordNET currentRecord = (InfoRecordNET) getCurrentRecord();
    if (currentRecord == null) {
      return;
    }

    // Record count comes from the first record; below version 5 the loop reads nothing and only
    // steps through the records.
    for (int i = 0, numberRecords = currentRecord.getCurrentNumberObjects(); i < numberRecords; i++) {
      try {
        // Each record is a fixed block: two ints, two shorts, four ints, two flag bytes and two
        // free bytes, 32 bytes in all.
        if (cisVersion >= CisConstants.CIS_VERSION_V5) {
          currentRecord.cloneIndex = in.readInt(); // index
          currentRecord.status = in.readInt(); // status
          currentRecord.dbId = in.readShort(); // dbid
          currentRecord.svcNumber = in.readShort(); // number

          currentRecord.maxBufferLength = in.readInt(); // maximum length
          currentRecord.mpm12Timeout = in.readInt(); // mpm timeout
          currentRecord.numberOfAttachedBuffers = in.readInt(); // attached
          currentRecord.nCQEs = in.readInt(); // NCQE
          currentRecord.force = (in.readByte() == 1) ? true : false; // force
          currentRecord.localNode = (in.readByte() == 1) ? true : false; // localnode
          // Skipping the two free bytes keeps the next record aligned.
          in.read(new byte[2]); // free
        }
      } catch (IOException ex) {
        String[] args = { ex.getMessage() };
        // Any read failure becomes a BrokerException with the IOException message.
        BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
      }
      currentRecord = (InfoRecordNET) getNextRecord();
    }
  }
}
