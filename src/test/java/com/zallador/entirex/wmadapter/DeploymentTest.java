package com.zallador.entirex.wmadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.ns.ConnectionDataNode;

/** The deployment services of the adapter, as the development workbench invokes them on the host. */
class DeploymentTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";

    @TempDir
    static Path dir;

    @BeforeAll
    static void startAdapter() throws Exception {
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
    }

    @AfterAll
    static void stopAdapter() throws Exception {
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
    }

    static IData pipeline(Object... pairs) {
        IData p = IDataFactory.create();
        IDataCursor c = p.getCursor();
        for (int i = 0; i < pairs.length; i += 2) {
            c.insertAfter((String) pairs[i], pairs[i + 1]);
        }
        c.destroy();
        return p;
    }

    static Object get(IData d, String key) {
        IDataCursor c = d.getCursor();
        Object o = IDataUtil.get(c, key);
        c.destroy();
        return o;
    }

    @Test
    void connectionAndServiceSettingsFollowTheConnectionType() throws Exception {
        IData p = pipeline("connectionType", "CicsConnection");
        Deployment.setConnType(p);
        assertEquals("com.zallador.entirex.wmadapter.CicsConnectionFactory", get(p, "ConnFactoryClass"));
        assertEquals("com.zallador.entirex.wmadapter.CicsClient", get(p, "serviceTemplate"));
        ServiceException e = assertThrows(ServiceException.class, () -> Deployment.setConnType(pipeline("connectionType", "FtpConnection")));
        assertEquals("setConnType: unknown connection type FtpConnection", e.getMessage());

        p = pipeline("host", "cics.example", "port", "1435", "userid", "ALICE", "password", "", "transactionName", "CSMI");
        Deployment.createCICSConnSettings(p);
        IData settings = (IData) get(p, "connSettings");
        assertEquals("ALICE", get(settings, "cicsUserid"));
        assertEquals("CSMI", get(settings, "transactionId"));
        assertNull(get(settings, "cicsPassword")); // empty values are left out
        e = assertThrows(ServiceException.class, () -> Deployment.createConnSettings(pipeline("connectionType", "ACIConnection",
            "serverMapping", "some mapping")));
        assertEquals("ACIConnection does not support CVM/SVM", e.getMessage());

        Path idl = Files.writeString(dir.resolve("calc.idl"), """
            library 'CALCLIB' is
              program 'CALC' is
                define data parameter
                1 NUMBER (I4) In Out
                end-define
            """);
        p = pipeline("functionName", "CALC", "metaData", idl.toString(), "inputParameterNames", new String[] { "NUMBER" });
        Deployment.createASSettings(p);
        IData service = (IData) get(p, "adapterServiceSettings");
        assertEquals("CALC", get(service, "functionName"));
        assertArrayEquals(new String[] { "NUMBER" }, (String[]) get(service, "inputParameterNames"));
        assertEquals("Remove whitespace characters", get(service, "alphanumericParams"));

        p = pipeline();
        Deployment.getConnectionTypes(p);
        // the licence grants none of the types it gates
        assertArrayEquals(new String[] { "true", "false", "true", "true", "false", "true", "false", "false", "true", "false" },
            (String[]) get(p, "lisenseAttribute"));
        p = pipeline("inString", "my.conn name");
        Deployment.replaceInvalidNSChars(p);
        assertEquals("my_9conn_Vname", get(p, "outString"));
    }

    @Test
    void aNodeNameIsFreeUntilTheNodeExists() throws Exception {
        String document = "<doc><Values><packageName>WmEntireX</packageName><nodeName>acme.conn:calc</nodeName></Values></doc>";
        IData p = pipeline("node", document);
        Deployment.canCreateNode(p);
        assertEquals("true", get(p, "canCreateNode"));
        Namespace.current().putNode(new ConnectionDataNode(NSName.create("acme.conn:calc"), PackageManager.getPackage("WmEntireX"),
            "WmEntireX", "EntireXConnectionFactory", IDataFactory.create()));
        p = pipeline("node", document);
        Deployment.canCreateNode(p);
        assertEquals("false", get(p, "canCreateNode"));
        assertEquals("1", get(p, "exxIsVersion"));

        p = pipeline("node", "<doc><Values><packageName>WmEntireX</packageName></Values></doc>");
        Deployment.canCreateNode(p);
        assertEquals("false", get(p, "canCreateNode"));
        assertEquals("nodeName is null", get(p, "reason"));
    }
}
