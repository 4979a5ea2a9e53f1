package com.zallador.entirex.cics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.cics.bridge.CicsConfiguration;
import com.zallador.entirex.stubs.cics.StandInCicsRegion;

import java.nio.charset.Charset;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * An ECI session against the CICS region stand-in: the connect names the session, a program call
 * returns the COMMAREA the program made, and a wrong password comes back as the CICS security
 * error.
 */
class SessionTest {

	private static final Charset EBCDIC = Charset.forName("Cp037");

	private static byte[] call(int port, String password) throws Exception {
		Session session = new Session("localhost", port, "ECIUSER", password, 10, "Cp437", 1, "", false, "", "Cp037");
		try {
			Request request = new Request(session, "CPMI", "UPPER", "hello, cics".getBytes(EBCDIC));
			byte[] reply = session.sendReceive(request, null, null, 20).parseMessage();
			assertTrue(session.getSessionName().startsWith("S"), session.getSessionName());
			return reply;
		} finally {
			session.stop();
		}
	}

	@Test
	void callsTheProgramAndReportsTheSecurityError() throws Exception {
		StandInCicsRegion region = new StandInCicsRegion(0, 0, "Cp037", "ECIUSER", "secret", null, null);
		try {
			assertEquals("HELLO, CICS", new String(call(region.getEciPort(), "secret"), EBCDIC));
			CicsException e = assertThrows(CicsException.class, () -> call(region.getEciPort(), "wrong"));
			assertEquals("CICS response with error 080F6051 ALLOCATION_ERROR -- SECURITY_NOT_VALID: "
					+ "Sign-on of ECIUSER refused", e.getMessage());
		} finally {
			region.close();
		}
	}

	@Test
	void sessionWithoutDisconnectConnectsAgainForOtherCredentials() throws Exception {
		StandInCicsRegion region = new StandInCicsRegion(0, 0, "Cp037", null, null, null, null);
		Session session = new Session("localhost", region.getEciPort(), "ECIUSER", "secret", 10, "Cp437", 1, "", true, "", "Cp037");
		try {
			Properties other = new Properties();
			other.setProperty(CicsConfiguration.CICS_ECI_USERID, "OTHER");
			for (Properties credentials : new Properties[] { null, other }) {
				Request request = new Request(session, "CPMI", "UPPER", "hello".getBytes(EBCDIC));
				assertEquals("HELLO", new String(session.sendReceive(request, credentials, null, 20).parseMessage(), EBCDIC));
			}
			// the new socket got the connect request of the second session
			assertEquals("S0000002", session.getSessionName());
		} finally {
			session.stop();
			region.close();
		}
	}
}
