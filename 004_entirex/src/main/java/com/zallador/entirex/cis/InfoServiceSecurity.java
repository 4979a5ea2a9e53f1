/*
 * Reads the broker's security settings and counters from an information reply into
 * InfoRecordSecurity objects, one record per object reported. After the base parse, each record
 * from getCurrentRecord through getNextRecord is filled from the shared stream in, but only for
 * CIS version V5 or later.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * With an instance of this class the user can query several information objects
 * of the SEC. These are e.g. information about number authentications,
 * Securitylevel etc related to the Security support provided by Entire X
 * Broker.
 */

public class InfoServiceSecurity extends InfoService {

	public InfoServiceSecurity(BrokerService cis, short version) {
		super(cis, version);
		objectType = 21;
	}

	public InfoServiceSecurity(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = 21;
	}

	protected InfoRecord createRecord() {
		return new InfoRecordSecurity();
	}

	/**
	 * The array length comes from getTotalNumberObjects and every slot starts as null.
	 */
	protected InfoRecord[] createRecords() {
		return new InfoRecordSecurity[getTotalNumberObjects()];
	}

	protected void parseInfoReply(byte[] reply) throws BrokerException {
		super.parseInfoReply(reply);
		InfoRecordSecurity temp_recObj = (InfoRecordSecurity) getCurrentRecord();
		if (temp_recObj != null) {
			// One 8-byte buffer is reused for all three text fields of every record, since each
			// field has the same width.
			byte[] buffer8 = new byte[8];
			int temp_counter = temp_recObj.getCurrentNumberObjects();
			for (int i = 0; i < temp_counter; i++) {
				try {
					// Per record, the V5 layout is five ints, two shorts, three 8-byte strings,
					// ten flag bytes and a trailing short; the order must match the reply exactly.
					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						int temp;
						temp_recObj.numberSuccessfulAuthentications = in
								.readInt();
						temp_recObj.numberFailedAuthentications = in.readInt();

						temp_recObj.numberSuccessfulAuthorizations = in
								.readInt();
						temp_recObj.numberFailedAuthorizations = in.readInt();

						temp_recObj.maxProfileLength = in.readInt();

						temp_recObj.securityTraceLevel = in.readShort();
						temp_recObj.securityLevel = in.readShort();

						// A string is assigned only when read returns a positive count; otherwise
						// the field keeps its previous value.
						if ((temp = in.read(buffer8)) > 0)
							temp_recObj.authenticationType = new String(buffer8)
									.trim();
						if ((temp = in.read(buffer8)) > 0)
							temp_recObj.profileClass = new String(buffer8)
									.trim();
						if ((temp = in.read(buffer8)) > 0)
							temp_recObj.securityNode = new String(buffer8)
									.trim();

						// Each flag is true only for a byte of exactly 1; 0, 2 or any negative
						// byte gives false.
						if (in.readByte() == 1)
							temp_recObj.classIncluded = true;
						else
							temp_recObj.classIncluded = false;

						if (in.readByte() == 1)
							temp_recObj.nameIncluded = true;
						else
							temp_recObj.nameIncluded = false;

						if (in.readByte() == 1)
							temp_recObj.serviceIncluded = true;
						else
							temp_recObj.serviceIncluded = false;

						if (in.readByte() == 1)
							temp_recObj.undefindProfileAllowed = true;
						else
							temp_recObj.undefindProfileAllowed = false;

						if (in.readByte() == 1)
							temp_recObj.ipAddressChecked = true;
						else
							temp_recObj.ipAddressChecked = false;

						if (in.readByte() == 1)
							temp_recObj.inWarningModeRunning = true;
						else
							temp_recObj.inWarningModeRunning = false;

						if (in.readByte() == 1)
							temp_recObj.stokenIgnored = true;
						else
							temp_recObj.stokenIgnored = false;

						if (in.readByte() == 1)
							temp_recObj.userTrusted = true;
						else
							temp_recObj.userTrusted = false;

						if (in.readByte() == 1)
							temp_recObj.idVerified = true;
						else
							temp_recObj.idVerified = false;

						if (in.readByte() == 1)
							temp_recObj.passwordToUppercaseConverted = true;
						else
							temp_recObj.passwordToUppercaseConverted = false;

						// The trailing short is read and dropped, so the next record starts at the
						// right position.
						in.readShort();
					}
				} catch (IOException exc) {
					// An IOException, such as a truncated reply, is passed to the exception
					// factory with code "0616" and its message as the only parameter.
					String pa[] = { exc.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", pa,
							exc);
				}
				// Advances after each pass, so that the ten flags and the counters land in the
				// matching record.
				temp_recObj = (InfoRecordSecurity) getNextRecord();
			}
		}
	}

}// InfoServiceSecurity
