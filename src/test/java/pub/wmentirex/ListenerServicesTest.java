package pub.wmentirex;

import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;

/**
 * The services that turn listener nodes, connections and host services into IDL files, flow
 * services and document types, invoked by name through the example host. The IDL files go to
 * packages/WmEntireX/resources under the working folder; what the test creates there it removes.
 */
class ListenerServicesTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";
    static final String LISTENER = "pub.wmentirex.listener";
    static final Path RESOURCES = Path.of("packages/WmEntireX/resources");

    @TempDir
    static Path dir;
    static Path idl;
    static boolean createdPackages;

    @BeforeAll
    static void startAdapter() throws Exception {
        System.setProperty("stub.host.config", dir.toString());
        createdPackages = !Files.exists(Path.of("packages"));
        Files.createDirectories(RESOURCES); // the installed package's folder
        ExampleHost.install();
        Service.register(LISTENER + ":createIDL", listener::createIDL);
        Service.register(LISTENER + ":createFlow", listener::createFlow);
        Service.register(LISTENER + ":createDocumentTypes", listener::createDocumentTypes);
        Service.register(LISTENER + ":generateIDLfromService", listener::generateIDLfromService);
        Service.register(LISTENER + ":putDocDataToPipeline", listener::putDocDataToPipeline);
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());

        idl = Files.writeString(dir.resolve("calc.idl"), """
            library 'CALCLIB' is
              program 'CALC' is
                define data parameter
                1 OPERATOR (A1) In
                1 NUMBER (I4) In Out
                1 RESULT (P7.2) Out
                end-define
            """);
        Package pkg = PackageManager.addPackage("Acme");
        for (String kind : new String[] { "", "Reliable" }) {
            String conn = "acme.conn:" + kind + "calc";
            Namespace.current().putNode(new ConnectionDataNode(NSName.create(conn), pkg, "WmEntireX",
                "com.zallador.entirex.wmadapter.EntireX" + kind + "ListenerConnectionFactory", record("propertyFile", idl.toString())));
            listenerNode("acme.listen:" + kind + "calc", pkg, record("connDataNodeName", conn, "adapterTypeName", "WmEntireX",
                "listenerProperties", record("programNames", "CALC", "serviceNames", "acme." + kind + "flows:calc")));
        }
    }

    @AfterAll
    static void stopAdapter() throws Exception {
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        for (String f : new String[] { "calc.idl", "greet.idl" }) {
            Files.deleteIfExists(RESOURCES.resolve(f));
        }
        if (createdPackages) {
            try (Stream<Path> s = Files.walk(Path.of("packages"))) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** A listener node as the host keeps it: its properties coded into IRTNODE_PROPERTY. */
    static void listenerNode(String name, Package pkg, IData properties) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new IDataBinCoder().encode(out, properties);
        ListenerNode node = new ListenerNode(NSName.create(name), pkg, (IData) ExampleHost.get(properties, "listenerProperties"));
        IDataUtil.put(node.getAsData().getCursor(), "IRTNODE_PROPERTY", new String(Base64.encode(out.toByteArray()), "UTF8"));
        Namespace.current().putNode(node);
    }

    static String invoke(String service, Object... pairs) throws Exception {
        return (String) ExampleHost.get(Service.doInvoke(LISTENER, service, record(pairs)), "result");
    }

    static String names(NSRecord r) {
        return Arrays.toString(Arrays.stream(r.getFields()).map(NSField::getName).toArray());
    }

    @Test
    void theIdlOfAListenerNamesTheServiceOfEachProgram() throws Exception {
        assertEquals("IDL file <ISinstance>/packages/WmEntireX/resources/calc.idl created",
            invoke("createIDL", "filename", "calc.idl", "input", "acme.listen:calc"));
        String text = Files.readString(RESOURCES.resolve("calc.idl"));
        assertTrue(text.startsWith("/* Created from acme.listen:calc on Integration Server localhost:5555"), text);
        assertTrue(text.contains("program 'CALC' is // IS service acme.flows:calc"), text);
        assertTrue(text.contains("1 NUMBER (I4) In Out"), text);

        assertEquals("acme:none not found or of wrong type", invoke("createIDL", "filename", "x.idl", "input", "acme:none"));
        assertEquals("Error: Invalid filename ../x.idl", invoke("createIDL", "filename", "../x.idl", "input", "acme.listen:calc"));
    }

    @Test
    void aListenerGetsAFlowPerProgramOnce() throws Exception {
        assertEquals("Flows created in package Acme: 1", invoke("createFlow", "listener", "acme.listen:calc"));
        NSSignature sig = ((NSService) Namespace.current().getNode(NSName.create("acme.flows:calc"))).getSignature();
        assertEquals("[OPERATOR, NUMBER]", names(sig.getInput()));
        assertEquals("[NUMBER, RESULT]", names(sig.getOutput()));
        assertEquals("Flows created in package Acme: 0", invoke("createFlow", "listener", "acme.listen:calc"));

        // a reliable listener's flow takes the document its notification publishes
        assertEquals("Flows created in package Acme: 1", invoke("createFlow", "listener", "acme.listen:Reliablecalc"));
        sig = ((NSService) Namespace.current().getNode(NSName.create("acme.Reliableflows:calc"))).getSignature();
        assertEquals("[acme.listen:ReliablecalcCALCPublishDocument]", names(sig.getInput()));

        assertEquals("acme:none not found", invoke("createFlow", "listener", "acme:none"));
        assertEquals("acme.conn:calc is not an EntireX Listener", invoke("createFlow", "listener", "acme.conn:calc"));
        assertEquals("Package Nope does not exist", invoke("createFlow", "listener", "acme.listen:calc", "packageName", "Nope"));
    }

    @Test
    void aListenerConnectionGivesRequestAndResponseDocuments() throws Exception {
        assertEquals("Document Types created: 2", invoke("createDocumentTypes", "input", "acme.listen:calc", "namespace", "acme.docs",
            "packageName", "Acme"));
        NSRecord request = ((ServerAPI.RecordNode) Namespace.current().getNode(NSName.create("acme.docs:CALCRequest"))).getRecord();
        assertEquals("[OPERATOR, NUMBER]", names(request));
        assertEquals("decimal", request.getFields()[1].getContentType().getName());

        assertEquals("Generate Document Types for Reliable Listeners or Reliable Listener Connections not possible",
            invoke("createDocumentTypes", "input", "acme.conn:Reliablecalc", "namespace", "acme.docs", "packageName", "Acme"));
        assertEquals("Invalid namespace (should not contain ':')", invoke("createDocumentTypes", "input", idl.toString(),
            "namespace", "acme:docs", "packageName", "Acme"));
        assertEquals("acme:none not found", invoke("createDocumentTypes", "input", "acme:none", "namespace", "acme.docs",
            "packageName", "Acme"));
    }

    @Test
    void aHostServiceSignatureBecomesAnIdlProgram() throws Exception {
        NSRecord in = new NSRecord(Namespace.current(), "in", 0);
        in.addField(NSRecordUtil.createField("name", 1, 0, Namespace.current(), null));
        NSRecord out = new NSRecord(Namespace.current(), "out", 0);
        out.addField(NSRecordUtil.createField("greeting", 1, 0, Namespace.current(), null));
        Namespace.current().putNode(new BaseService(NSName.create("acme.util:greet"), PackageManager.getPackage("Acme"),
            new NSSignature(in, out), "java"));

        assertEquals("IDL file <ISinstance>/packages/WmEntireX/resources/greet.idl generated", invoke("generateIDLfromService",
            "serviceName", "acme.util:greet", "filename", "greet.idl", "libraryName", "ACME"));
        String text = Files.readString(RESOURCES.resolve("greet.idl"));
        assertTrue(text.contains("Library 'ACME' Is"), text);
        assertTrue(text.contains("Program 'greet' Is\t/* acme.util:greet"), text);
        assertTrue(text.contains("1 name (AV) in") && text.contains("1 greeting (AV) out"), text);

        assertEquals("No services specified", invoke("generateIDLfromService", "serviceName", "", "filename", "greet.idl"));
    }

    @Test
    void thePublishedDocumentIsSpreadIntoThePipeline() throws Exception {
        IData p = Service.doInvoke(LISTENER, "putDocDataToPipeline",
            record("CALCPublishDocument", record("OPERATOR", "+", "NUMBER", "5")));
        IDataCursor c = p.getCursor();
        assertEquals("+", IDataUtil.getString(c, "OPERATOR"));
        assertEquals("5", IDataUtil.getString(c, "NUMBER"));
        c.destroy();
    }
}
