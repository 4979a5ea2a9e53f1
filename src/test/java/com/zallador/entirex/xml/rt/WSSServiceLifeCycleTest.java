package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.engine.ListenerManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Axis2 deploys the service (its start-up reads the service's xml-init.xml and mapping file, and
 * the trace settings named by axis2.xml switch the trace on) and terminates it (its shut-down
 * removes the configuration and, after the last service, switches the trace off).
 */
class WSSServiceLifeCycleTest {

    @Test
    void startUpAndShutDown(@TempDir Path dir) throws Exception {
        Path trace = Files.writeString(dir.resolve("trace.properties"),
                "level=1\ndirectory=" + dir.toString().replace('\\', '/') + "\nfilename=xmlrt.trc\n");
        CalcWebService.repository(dir, "calclife", "localhost:1971",
                "<parameter name=\"exx-trace-propertiesfile\">" + trace + "</parameter>");
        ConfigurationContext axis2 = ConfigurationContextFactory.createConfigurationContextFromFileSystem(dir.toString(),
                dir.resolve("axis2.xml").toString());
        new ListenerManager().init(axis2);
        XMLRuntimeRepository repository = XMLRuntimeInstanceFactory.getInstance("calclife").getXmlRuntimeRepository();
        try {
            assertTrue(XMLRuntimeTrace.bTraceOn);
            assertTrue(repository.htMappingFileInfo.containsKey("calc.xmm"), repository.htMappingFileInfo.toString());
        } finally {
            axis2.terminate();
        }
        assertFalse(XMLRuntimeTrace.bTraceOn);
        assertTrue(repository.htMappingFileInfo.isEmpty());
    }
}
