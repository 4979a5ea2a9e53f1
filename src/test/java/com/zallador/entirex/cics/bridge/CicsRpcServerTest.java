package com.zallador.entirex.cics.bridge;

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
 * An RPC client calls program UPPER (a COMMAREA of 40 characters) through CicsRpcServer,
 * registered at the broker stand-in; the RPC server calls the CICS region stand-in over ECI.
 * The broker stand-in converts no code pages, so the COMMAREA text reaches the RPC server in the
 * client's encoding: the target encoding of the RPC server and the region is that one
 * (ISO-8859-1).
 */
class CicsRpcServerTest {

	static final String SERVICE = "RPC/CICSLIB/CALLNAT";
	/** served by a CICS RPC server whose ECI port has no listener */
	static final String SERVICE_PEER_DOWN = "RPC/CICSDOWN/CALLNAT";
	/** served by a CICS RPC server whose mapping folder maps CICSLIB for IMS (interface type M) */
	static final String SERVICE_IMS_MAPPING = "RPC/CICSIMS/CALLNAT";

	@TempDir
	static Path dir;
	static StandInBroker broker;
	static String brokerId;
	static StandInCicsRegion region;

	/** Client stub of library CICSLIB: program UPPER with one INOUT field (A40). */
	static class Cicslib extends RPCService {
		static final byte[] UPPER_FORMAT = "MA40,0.".getBytes();

		Cicslib(String service) {
			super(new Broker(brokerId, "CLIENT"), service, "CICSLIB", true);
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
		region = new StandInCicsRegion(0, 0, "ISO-8859-1", null, null, null, null);
		broker = new StandInBroker();
		brokerId = "localhost:" + broker.start(0);
		startRPCServer(SERVICE, region.getEciPort(), dir);
		startRPCServer(SERVICE_PEER_DOWN, TestServers.freePort(), dir);
		startRPCServer(SERVICE_IMS_MAPPING, region.getEciPort(), imsMapping());
	}

	/** A mapping folder with the server mapping of CICSLIB/UPPER for IMS MPP (interface type M). */
	static Path imsMapping() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("ims"));
		Files.writeString(folder.resolve("cicslib.svm"), TestServers.svm(
				"library 'CICSLIB' is\n program 'UPPER' is\n define data parameter\n 1 TEXT (A40) In Out\n end-define\n",
				'M', writer -> { }));
		return folder;
	}

	/** Starts CicsRpcServer as its user does, with a property file. */
	static void startRPCServer(String service, int eciPort, Path mappingFolder) throws Exception {
		Path props = dir.resolve(service.replace('/', '_') + ".properties");
		Files.writeString(props, "cics.host=localhost\ncics.port=" + eciPort
				+ "\ncics.sockettimeout=10000\nentirex.bridge.targetencoding=ISO-8859-1\n");
		TestServers.runInBackground(service, () -> CicsRpcServer.main(new String[] { "-broker", brokerId, "-server",
				service, "-propertyfile", props.toString(), "-mappingfolder", mappingFolder.toString(), "-waitserver", "1S",
				"-monitorport", "0" }));
	}

	/** Calls UPPER, waiting up to 10 s for the RPC server to register. */
	static String call(String service, String text) throws Exception {
		return TestServers.callUntilRegistered(() -> new Cicslib(service).upper(text));
	}

	@AfterAll
	static void stop() throws Exception {
		broker.stop();
		region.close();
	}

	@Test
	void clientGetsTheCommareaTheProgramMade() throws Exception {
		assertEquals("HELLO, CICS", call(SERVICE, "hello, cics").trim());
	}

	@Test
	void clientGetsTheTransporterErrorWhenCicsIsDown() {
		BrokerException e = assertThrows(BrokerException.class, () -> call(SERVICE_PEER_DOWN, "hello"));
		assertEquals(2012, e.getErrorClass());
		assertEquals(353, e.getErrorCode());
		assertTrue(e.toString().contains("Connection refused"), e.toString());
	}

	@Test
	void clientGetsErrorWhenTheMappingIsForAnotherInterfaceType() {
		BrokerException e = assertThrows(BrokerException.class, () -> call(SERVICE_IMS_MAPPING, "hello"));
		assertEquals(1001, e.getErrorClass());
		assertEquals(54, e.getErrorCode());
		assertTrue(e.toString().contains("Interface type IMS MPP (IMS Connect) of the server mapping of program UPPER in library CICSLIB"),
				e.toString());
	}
}
