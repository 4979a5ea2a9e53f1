/*
 * Decodes the subscriber-list reply into InfoRecordSubscriber objects, with objectType set to 14
 * once the protocol version is fixed from the broker or from the caller. parseInfoReply runs the
 * inherited parser, then fills one record per pass from in and moves on with getNextRecord. Every
 * part of the layout here is versioned, so when cisVersion is below all four thresholds no bytes
 * are read and the records keep their created values. Text fields are stored only when read
 * reports a positive byte count.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/*! \brief Receive and process ETB_SUBSCRIBER object list.
 *
 *
 * The completed command is a blocking call per default. Non-blocking:
 * \code 	infoService.setWaitFlag(false);   // non-blocking
 * 	...
 * 	infoService.execute();   		// non-blocking. Does not wait the server's reply.
 * 	...
 * 	<do other tasks>
 * 	...
 * 	while (!infoService.isExecuted()) { 	// wait
 * 		Thread.sleep(100);
 * 	}
 * \endcode
 *
 */
public class InfoServiceSubscriber extends InfoService {
	/**
	 * Object constructor.
	 *
	 * @param cis
	 *            The object InfoService messages are sent to.
	 */
	public InfoServiceSubscriber(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = 14;
	}

	/**
	 * Object constructor.
	 *
	 * @param cis
	 *            The object InfoService messages are sent to.
	 * @param version
	 *            The protocol version.
	 */
	public InfoServiceSubscriber(BrokerService cis, short version) {
		super(cis, version);
		objectType = 14;
	}

	@Override
	protected InfoRecord createRecord() {
		return new InfoRecordSubscriber();
	}

	@Override
	protected InfoRecord[] createRecords() {
		return new InfoRecordSubscriber[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply(byte[] reply) throws BrokerException {
		super.parseInfoReply(reply);

		InfoRecordSubscriber currentRecord = (InfoRecordSubscriber) getCurrentRecord();
		if (currentRecord != null) {
			// These buffers are allocated once per reply and reused for every record.
			final byte[] bytes256 = new byte[256];
			final byte[] bytes96 = new byte[96];
			final byte[] bytes64 = new byte[64];
			final byte[] bytes46 = new byte[46];
			final byte[] bytes32 = new byte[32];
			final byte[] bytes28 = new byte[28];
			final byte[] bytes16 = new byte[16];
			final byte[] bytes8 = new byte[8];

			int i;
			int numberRecords = currentRecord.getCurrentNumberObjects();
			for (i = 0; i < numberRecords; i++) {
				try {
					if (cisVersion >= CisConstants.CIS_VERSION_V4) {
						// Only a positive count from read lets the buffer be decoded. Otherwise
						// the field keeps its previous value.
						int length = in.read(bytes96);
						if (length > 0)
							currentRecord.topic = new String(bytes96).trim();
						length = in.read(bytes32);
						if (length > 0)
							currentRecord.userId = new String(bytes32).trim();
						length = in.read(bytes28);
						if (length > 0)
							currentRecord.physicalUserId = new String(bytes28)
									.trim();
						length = in.read(bytes28);
						// Here physicalUserId is stored as a trimmed String, whereas its character
						// form keeps its padding untrimmed.
						if (length > 0)
							currentRecord.physicalUserIdChar = new String(
									bytes28);
						length = in.read(bytes32);
						if (length > 0)
							currentRecord.token = new String(bytes32).trim();
						currentRecord.subscriptionTime = in.readInt();
						currentRecord.lastActivityTime = in.readInt();
						currentRecord.expirationTime = in.readInt();
						length = in.read(bytes16);
						if (length > 0)
							currentRecord.lastCommited = new String(bytes16)
									.trim();
						length = in.read(bytes16);
						if (length > 0)
							currentRecord.lastReceived = new String(bytes16)
									.trim();
						// durable and swappedOut keep their raw byte values. notUsed is skipped by
						// reading into the record's own array, whose length sets how many bytes
						// are consumed.
						currentRecord.durable = in.readByte();
						currentRecord.swappedOut = in.readByte();
						in.read(currentRecord.notUsed);
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						int length;
						currentRecord.charSet = in.readShort();
						currentRecord.endian = in.readShort();
						currentRecord.status = in.readShort();
						length = in.read(bytes16);
						if (length > 0)
							currentRecord.waitPublicationType = new String(
									bytes16).trim();
						// This short sits between waitPublicationType and activePublications and
						// must be consumed to keep alignment.
						in.readShort(); // Reserved
						currentRecord.activePublications = in.readInt();
						currentRecord.nonActivityTimeout = in.readInt();
						currentRecord.waitNew = in.readInt();
						currentRecord.numberWaitNew = in.readInt();
						currentRecord.waitOld = in.readInt();
						currentRecord.numberWaitOld = in.readInt();
						length = in.read(bytes16);
						if (length > 0)
							currentRecord.IPAddress = new String(bytes16).trim();
						length = in.read(bytes256);
						if (length > 0)
							currentRecord.hostName = new String(bytes256)
									.trim();
						length = in.read(bytes64);
						if (length > 0)
							currentRecord.applicationName = new String(bytes64)
									.trim();
						length = in.read(bytes8);
						if (length > 0)
							currentRecord.applicationType = new String(bytes8)
									.trim();
						// The 32 reserved bytes are read into bytes32 only to advance the stream.
						// The count is ignored and the buffer's content is not stored.
						length = in.read(bytes32); // Reserved
						currentRecord.successfulAuthorization = in.readInt();
						currentRecord.failedAuthorization = in.readInt();
						currentRecord.creationTime = in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V7) {
						int length;
						currentRecord.subscriberIdentifier = in.readInt();
						length = in.read(bytes16);
						if (length > 0)
							currentRecord.applicationVersion = new String(
									bytes16).trim();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V8) {
						int length;
						length = in.read(bytes46);
						if (length > 0)
							currentRecord.ipv6Address = new String(bytes46)
									.trim();
						in.readShort(); // AlignBuffer
					}
				} catch (IOException ex) {
					// The IOException message is the single argument for code "0616", and the
					// exception goes along as the cause.
					String[] args = { ex.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616",
							args, ex);
				}

				currentRecord = (InfoRecordSubscriber) getNextRecord();
			}
		}
	}
}
