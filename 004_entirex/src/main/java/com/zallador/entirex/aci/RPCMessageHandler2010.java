/*
 * Handles version 2010 RPC messages. Both constructors hand everything to the superclass.
 * checkMessage runs the inherited checks and then rejects two string-buffer flag settings with an
 * RPCMessageException.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.util.Properties;

/**
 * Class RPCMessageHandler2010
 */
public class RPCMessageHandler2010 extends AbstractRPCMessageHandler20xx {
	private static final int ERROR_CODE_NATURAL_OPTIONAL_PARMETERS = 41;

	private static final int ERROR_CODE_NATURAL_STUB_PRESENT = 44;

	/**
	 * Constructor RPCMessageHandler2010
	 */
	public RPCMessageHandler2010(final byte[] formatBuffer,
			final byte[] valueBuffer, final Properties stringBuffer,
			final RPCMessage message, final ByteConstants pbc) {
		super(formatBuffer, valueBuffer, stringBuffer, message, pbc);
	}

	/**
	 * Constructor RPCMessageHandler2010
	 */
	public RPCMessageHandler2010(byte[] message, ByteConstants pbc,
			boolean isResponse) throws RPCMessageException {
		super(message, pbc, isResponse);
	}

	/**
	 * Method getRPCVersion
	 *
	 * @return an int
	 */
	@Override
	protected int getRPCVersion() {
		return 2010;
	}

	@Override
	protected void checkStringBuffer() throws RPCMessageException {
		// A missing NST entry gives null and passes. Only the exact value "N" fails, with code 44.
		// This test comes first, so a buffer with both NST=N and NOP=Y reports 44.
		if ("N".equals(prop.get("NST"))) {
			throw new RPCMessageException(ERROR_CODE_NATURAL_STUB_PRESENT,
					RPCMessageException.getString(ERROR_CODE_NATURAL_STUB_PRESENT));
		}
		if ("Y".equals(prop.get("NOP"))) {
			throw new RPCMessageException(ERROR_CODE_NATURAL_OPTIONAL_PARMETERS,
					RPCMessageException.getString(ERROR_CODE_NATURAL_OPTIONAL_PARMETERS));
		}
	}

	@Override
	public void checkMessage() throws RPCMessageException {
		super.checkMessage();
		// Runs after the inherited checks, so a failure there is thrown before either flag is
		// read.
		checkStringBuffer();
	}

}
