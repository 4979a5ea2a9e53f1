package com.zallador.entirex.wmadapter;

import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.adk.admin.AdapterAdmin;
import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.zallador.entirex.TestServers;

/** The adapter's administration services, invoked by name through the example host. */
class AdminServicesTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";
    static final String LICENSE = "com.zallador.entirex.wmadapter.License";
    static final String DIRECT = "pub.wmentirex.directrpc.admin";

    @TempDir
    static Path dir;

    @BeforeAll
    static void startAdapter() throws Exception {
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        Service.register(ADMIN + ":setProperties", Admin::setProperties);
        Service.register(LICENSE + ":setProperties", License::setProperties);
        Service.register("com.zallador.entirex.wmadapter.DirectRPCAdmin:getAll", DirectRPCAdmin::getAll);
        for (String s : new String[] { "getTCPPortNumber", "setTCPPortNumber", "start" }) {
            Service.register("pub.wmentirex.directrpc.admin:" + s, p -> pub.wmentirex.directrpc.admin.class
                .getMethod(s, IData.class).invoke(null, p));
        }
        Service.register("pub.wmentirex.appmon:setAppMonCollectorId", pub.wmentirex.appmon::setAppMonCollectorId);
        Service.register("pub.wmentirex.appmon:getAppMonCollectorId", pub.wmentirex.appmon::getAppMonCollectorId);
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
    }

    @AfterAll
    static void stopAdapter() throws Exception {
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
    }

    static IData invoke(String folder, String service, Object... pairs) throws Exception {
        try {
            return Service.doInvoke(folder, service, record(pairs));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    static String get(IData d, String key) {
        return (String) ExampleHost.get(d, key);
    }

    @Test
    void adapterAndLicenceSettingsAreShownAndSaved() throws Exception {
        assertEquals("MMM d, yyyy", get(invoke(ADMIN, "getProperties"), "dateFormat"));
        Path traces = Files.createDirectories(dir.resolve("traces"));
        invoke(ADMIN, "setProperties", "action", "Save", "traceLevel", "1", "tracefileLoc", " " + traces + " ",
            "dateFormat", "yyyy-MM-dd", "timeFormat", "HH:mm:ss", "locale", "de");
        IData props = invoke(ADMIN, "getProperties");
        assertEquals(List.of("1", traces.toString(), "yyyy-MM-dd", "HH:mm:ss", "de"), List.of(get(props, "traceLevel"),
            get(props, "tracefileLoc"), get(props, "dateFormat"), get(props, "timeFormat"), get(props, "locale")));
        assertEquals(List.of(traces.toString(), "", "yyyy-MM-dd", "HH:mm:ss", "de"),
            Files.readAllLines(dir.resolve("wmentirex.cnf")).subList(1, 6));
        // an illegal pattern changes nothing
        ServiceException e = assertThrows(ServiceException.class, () -> invoke(ADMIN, "setProperties", "action", "Save",
            "traceLevel", "0", "tracefileLoc", traces.toString(), "dateFormat", "yyyy-qq", "timeFormat", "HH:mm", "locale", "en"));
        assertTrue(e.getMessage().startsWith("Illegal pattern for DateTimeFormat"), e.getMessage());
        assertEquals("yyyy-MM-dd", get(invoke(ADMIN, "getProperties"), "dateFormat"));

        IData licence = invoke(LICENSE, "getProperties");
        assertEquals(List.of("No", "No", "No", "No", "-"), List.of(get(licence, "imsLicense"), get(licence, "cicsLicense"),
            get(licence, "cobolConverterLicense"), get(licence, "directRpcLicense"), get(licence, "expires")));
        assertEquals("1008 0001: License key file " + dir.resolve("exx99.xml") + " not found", get(licence, "licenseErrormessage"));
        invoke(LICENSE, "setProperties", "action", "Save", "licenseFilename", " " + dir.resolve("key.xml") + " ");
        invoke(LICENSE, "setProperties", "action", "Cancel", "licenseFilename", "other.xml");
        assertEquals("1008 0001: License key file " + dir.resolve("key.xml") + " not found",
            get(invoke(LICENSE, "getProperties"), "licenseErrormessage"));
    }

    @Test
    void aTraceFolderThatDoesNotExistTurnsTheTraceToStandardOutAndTheAdapterStillShutsDown() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            invoke(ADMIN, "setProperties", "action", "Save", "traceLevel", "1", "tracefileLoc", dir.resolve("missing").toString(),
                "locale", "en");
            Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("java.io.FileNotFoundException: " + dir.resolve("missing")), out.toString());
        assertTrue(out.toString().contains("Closing LogWriter"), out.toString());
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
    }

    @Test
    void directRpcSettingsAreShownAndItsStartIsRefusedByTheLicence() throws Exception {
        String admin = "com.zallador.entirex.wmadapter.DirectRPCAdmin";
        assertEquals("Stopped", get(invoke(admin, "getAll"), "status"));
        int port = TestServers.freePort();
        invoke(DIRECT, "setTCPPortNumber", "tcpPortNumber1", " " + port + " ");
        assertEquals(Integer.toString(port), get(invoke(DIRECT, "getTCPPortNumber"), "tcpPortNumber1"));
        ServiceException e = assertThrows(ServiceException.class, () -> invoke(DIRECT, "setTCPPortNumber", "tcpPortNumber1", "abc"));
        assertEquals("Invalid port number abc", e.getMessage());
        invoke(DIRECT, "setTCPPortNumber"); // no port given: 0
        assertEquals("", get(invoke(DIRECT, "getTCPPortNumber"), "tcpPortNumber1"));

        invoke(DIRECT, "start");
        IData all = invoke(admin, "getAll");
        assertEquals("Stopped", get(all, "status"));
        assertTrue(get(all, "startupError").startsWith("License check failed: 1008 0001: License key file "), all.toString());

        invoke("pub.wmentirex.appmon", "setAppMonCollectorId", "appMonCollectorId", "localhost:57900");
        assertEquals("localhost:57900", get(invoke("pub.wmentirex.appmon", "getAppMonCollectorId"), "appMonCollectorId"));
    }

    @Test
    void afterARestartTheDirectRpcServicesActOnTheNewAdapter() throws Exception {
        assertEquals("Stopped", get(invoke("com.zallador.entirex.wmadapter.DirectRPCAdmin", "getAll"), "status"));
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        EntireXAdapter adapter = EntireXAdapter.getInstance();
        assertSame(adapter, AdapterAdmin.getAdapter("WmEntireX"));
        int port = TestServers.freePort();
        invoke(DIRECT, "setTCPPortNumber", "tcpPortNumber1", Integer.toString(port));
        assertEquals(port, adapter.getDirectRPCInstance().getTCPPortNumber());
    }
}
