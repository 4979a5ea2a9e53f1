package com.zallador.entirex.cics.socketlistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.stubs.broker.StandInBroker;
import com.zallador.entirex.stubs.cics.StandInCicsRegion;

/**
 * An RPC client calls program UPPER (a COMMAREA of 40 characters) through
 * CICSSocketListenerRPCServer, registered at the broker stand-in, with its RPC user and password;
 * the RPC server signs on with them to the socket listener of the CICS region stand-in and calls the
 * program; without them it signs on with cics.sl.userid and cics.sl.password of its property file.
 * The broker stand-in converts no code pages, so the COMMAREA text reaches the RPC server in the
 * client's encoding: the target encoding of the RPC server and the region is that one
 * (ISO-8859-1).
 */
class CICSSocketListenerRPCServerTest {

	static final String SERVICE = "RPC/SLLIB/CALLNAT";
	/** served by an RPC server whose socket listener port has no listener */
	static final String SERVICE_PEER_DOWN = "RPC/SLDOWN/CALLNAT";
	/** served by an RPC server with cics.sl.userid and cics.sl.password */
	static final String SERVICE_SL_USER = "RPC/SLCONF/CALLNAT";

	@TempDir
	static Path dir;
	static StandInBroker broker;
	static String brokerId;
	static StandInCicsRegion region;

	/** Client stub of library SLLIB: program UPPER with one INOUT field (A40). */
	static class Sllib extends RPCService {
		static final byte[] UPPER_FORMAT = "MA40,0.".getBytes();

		Sllib(String service, boolean rpcCredentials) {
			super(new Broker(brokerId, "CLIENT"), service, "SLLIB", true);
			if (rpcCredentials) {
				setRPCUserId("SLUSER");
				setRPCPassword("secret");
				setNaturalLogon(true);
			}
		}

		String upper(String text) throws BrokerException {
			buildHeader(UPPER_FORMAT, "1", 0, 0, "UPPER", true, 2000, false, false);
			marshal.addDataA(text, 40);
			callServer();
			return marshal.getDataA(40);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		region = new StandInCicsRegion(0, 0, "ISO-8859-1", "SLUSER", "secret", null, null);
		broker = new StandInBroker();
		brokerId = "localhost:" + broker.start(0);
		startRPCServer(SERVICE, region.getSlPort(), "");
		startRPCServer(SERVICE_PEER_DOWN, TestServers.freePort(), "");
		startRPCServer(SERVICE_SL_USER, region.getSlPort(), "cics.sl.userid=SLUSER\ncics.sl.password=secret\n");
	}

	/** Starts CICSSocketListenerRPCServer as its user does, with a property file. */
	static void startRPCServer(String service, int slPort, String signOn) throws Exception {
		Path props = dir.resolve(service.replace('/', '_') + ".properties");
		Files.writeString(props, "cics.sl.host=localhost\ncics.sl.port=" + slPort
				+ "\ncics.sl.sockettimeout=10"
				+ "\nentirex.bridge.targetencoding=ISO-8859-1\n" + signOn);
		TestServers.runInBackground(service, () -> CICSSocketListenerRPCServer.main(new String[] { "-broker", brokerId,
				"-server", service, "-propertyfile", props.toString(), "-waitserver", "1S", "-monitorport", "0" }));
	}

	/** Calls UPPER with the RPC user and password, waiting up to 10 s for the RPC server to register. */
	static String call(String service, String text) throws Exception {
		return TestServers.callUntilRegistered(() -> new Sllib(service, true).upper(text));
	}

	@AfterAll
	static void stop() throws Exception {
		broker.stop();
		region.close();
	}

	@Test
	void clientGetsTheCommareaTheProgramMade() throws Exception {
		assertEquals("HELLO, SOCKET LISTENER", call(SERVICE, "hello, socket listener").trim());
	}

	/** Without an RPC user and password the RPC server signs on with cics.sl.userid, not the broker user ID. */
	@Test
	void clientWithoutRpcUserIsServedWithTheConfiguredUser() throws Exception {
		assertEquals("HELLO, SL USER",
				TestServers.callUntilRegistered(() -> new Sllib(SERVICE_SL_USER, false).upper("hello, sl user")).trim());
	}

	@Test
	void clientGetsTheTransporterErrorWhenTheListenerIsDown() {
		BrokerException e = assertThrows(BrokerException.class, () -> call(SERVICE_PEER_DOWN, "hello"));
		assertEquals(2016, e.getErrorClass());
		assertEquals(105, e.getErrorCode());
		assertTrue(e.toString().contains("Connection refused"), e.toString());
	}
}
