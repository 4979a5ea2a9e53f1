/*
 * Decodes per-publisher details from an information reply into InfoRecordPublisher objects. After
 * the base parse, parseInfoReply visits each record through getCurrentRecord and getNextRecord. It
 * reads a layout that grows with the CIS version: the V4 block, then the V5, V7 and V8 blocks in
 * that order, each only when cisVersion reaches it. Text fields come from fixed-width byte buffers
 * decoded with the platform default charset, and most of them are trimmed of padding.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * With an instance of this class the user can query several information objects
 * of the Publisher. These are e.g. information about the userid, topic
 * etc. of the Publisher.
 */

public class InfoServicePublisher extends InfoService {

	public InfoServicePublisher(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = 15;
	}

	/**
	 * Protected, so only subclasses and classes in this package can pick the version explicitly.
	 */
	protected InfoServicePublisher(BrokerService cis, short version) {
		super(cis, version);
		objectType = 15;
	}

	protected InfoRecord createRecord() {
		return new InfoRecordPublisher();
	}

	protected InfoRecord[] createRecords() {
		return new InfoRecordPublisher[getTotalNumberObjects()];
	}

	protected void parseInfoReply(byte[] reply) throws BrokerException {
		// Each buffer matches one fixed field width; all are allocated once per call and reused
		// across fields and records, so buffer16 and buffer28 each serve several fields.
		byte buffer256[] = new byte[256];
		byte buffer96[] = new byte[96];
		byte buffer64[] = new byte[64];
		byte buffer46[] = new byte[46];
		byte buffer32[] = new byte[32];
		byte buffer28[] = new byte[28];
		byte buffer16[] = new byte[16];
		byte buffer8[] = new byte[8];

		super.parseInfoReply(reply);
		InfoRecordPublisher temp_recObj = (InfoRecordPublisher) getCurrentRecord();
		if (temp_recObj != null) {
			int temp_counter = temp_recObj.getCurrentNumberObjects();
			for (int i = 0; i < temp_counter; i++) {
				try {
					// The V4 block holds eight text fields totalling 504 bytes
					// (32+28+28+32+16+96+16+256), plus three kept shorts, one dropped short and
					// nine ints, interleaved in exactly this order.
					if (cisVersion >= CisConstants.CIS_VERSION_V4) {
						int temp;
						// A field is set only when read returns a positive count; on zero or -1 it
						// keeps its earlier value.
						if ((temp = in.read(buffer32)) > 0)
							temp_recObj.userId = new String(buffer32).trim();
						if ((temp = in.read(buffer28)) > 0)
							temp_recObj.physicalUserId = new String(buffer28)
									.trim();
						// physicalUserIdChar and token are not trimmed, so any padding stays in
						// them.
						if ((temp = in.read(buffer28)) > 0)
							temp_recObj.physicalUserIdChar = new String(
									buffer28);
						if ((temp = in.read(buffer32)) > 0)
							temp_recObj.token = new String(buffer32);

						temp_recObj.charSet = in.readShort();
						temp_recObj.endian = in.readShort();
						temp_recObj.status = in.readShort();

						// skipped short field
						in.readShort();

						if ((temp = in.read(buffer16)) > 0)
							temp_recObj.waitPublicationType = new String(
									buffer16).trim();
						if ((temp = in.read(buffer96)) > 0)
							temp_recObj.topic = new String(buffer96).trim();

						temp_recObj.activePublications = in.readInt();

						temp_recObj.activeTopics = in.readInt();

						temp_recObj.lastActivityTime = in.readInt();
						temp_recObj.nonActivityTimeout = in.readInt();

						temp_recObj.waitNew = in.readInt();
						temp_recObj.numberWaitNew = in.readInt();

						temp_recObj.waitOld = in.readInt();
						temp_recObj.numberWaitOld = in.readInt();

						temp_recObj.totalNumberPublications = in.readInt();

						if ((temp = in.read(buffer16)) > 0)
							temp_recObj.IPAddress = new String(buffer16).trim();
						if ((temp = in.read(buffer256)) > 0)
							temp_recObj.hostName = new String(buffer256).trim();
					}

					// The blocks are cumulative: a V8 reply reads V4, V5, V7 and V8 in turn, so
					// these checks must stay in ascending order.
					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						// applicationName(64),applicationType(8),
						// 32 skipped bytes,successfulAuthorization (4)
						// failedAuthorization
						// creationTime
						int temp;
						if ((temp = in.read(buffer64)) > 0)
							temp_recObj.applicationName = new String(buffer64)
									.trim();
						if ((temp = in.read(buffer8)) > 0)
							temp_recObj.applicationType = new String(buffer8)
									.trim();
						// The 32 bytes are read only to move past them; the returned count is
						// ignored.
						temp = in.read(buffer32);
						temp_recObj.successfulAuthorization = in.readInt();
						temp_recObj.failedAuthorization = in.readInt();
						temp_recObj.creationTime = in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V7) {
						int temp;
						temp_recObj.publisherIdentifier = in.readInt();
						if ((temp = in.read(buffer16)) > 0)
							temp_recObj.applicationVersion = new String(buffer16).trim();
					}
					// The 46-byte text address is followed by a short that is read and dropped,
					// keeping the stream aligned for the next record.
					if (cisVersion >= CisConstants.CIS_VERSION_V8) {
						int temp;
						if ((temp = in.read(buffer46)) > 0)
							temp_recObj.ipv6Address = new String(buffer46).trim();
						in.readShort();
					}

				} catch (IOException exc) {
					String pa[] = { exc.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", pa,
							exc);
				}
				// Moves to the next record after every pass, so the records are filled in stream
				// order.
				temp_recObj = (InfoRecordPublisher) getNextRecord();
			}
		}
	}
}
