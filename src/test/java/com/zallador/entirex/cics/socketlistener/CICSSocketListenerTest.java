package com.zallador.entirex.cics.socketlistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.entirex.passticket.PassTicketGenerator;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;
import com.zallador.entirex.stubs.cics.StandInCicsRegion;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/**
 * The socket listener client against the CICS region stand-in, which checks the sign-on: with the
 * password, with the PassTicket made from the secured signon key, and with a PassTicket from
 * another key.
 */
class CICSSocketListenerTest {

	private static final Charset EBCDIC = Charset.forName("Cp037");
	private static final String KEY = "E001193519561977";

	/** A COMMAREA call (interface type D) of program UPPER. */
	private static final TransporterProperties CALL = new TransporterProperties("UPPER", "LIB", "", "", null) {
		@Override
		public char getInterfaceType() {
			return 'D';
		}
	};

	private static String call(int port, String password, String key) throws Exception {
		CICSSocketListener listener = new CICSSocketListener("", "localhost", port, 10000, EBCDIC, "SLUSER",
				password, "CICSAPPL", key, "XRFE", "", "test", new PassTicketGenerator(), "2016");
		try {
			byte[] text = "hello, cics".getBytes(EBCDIC);
			ByteBuffer request = ByteBuffer.allocate(12 + text.length);
			request.putInt(text.length).putInt(text.length).putInt(text.length).put(text).flip();
			ByteBuffer reply = listener.sendReceive(new ByteBufferRequestResponseData(request), CALL);
			byte[] b = new byte[reply.remaining()];
			reply.get(b);
			return new String(b, EBCDIC);
		} finally {
			listener.disconnect();
		}
	}

	@Test
	void signsOnWithPasswordOrPassTicket() throws Exception {
		StandInCicsRegion region = new StandInCicsRegion(0, 0, "Cp037", "SLUSER", "secret", KEY, "CICSAPPL");
		try {
			int port = region.getSlPort();
			assertEquals("HELLO, CICS", call(port, "secret", ""));
			assertEquals("HELLO, CICS", call(port, "", KEY));
			TransporterException e = assertThrows(TransporterException.class, () -> call(port, "", "E001193519561978"));
			assertEquals("Sign-on of SLUSER refused", e.getMessage());
			e = assertThrows(TransporterException.class, () -> call(port, "wrong", ""));
			assertEquals("Sign-on of SLUSER refused", e.getMessage());
		} finally {
			region.close();
		}
	}
}
