/*
 * Stand-in for the integration-server host's server API (com.wm.app.b2b.server.ServerAPI): the
 * configuration folder (system property "stub.host.config", else "config" under the working
 * folder) and registration of flow services and document types into the namespace.
 */
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;

import java.io.File;

public class ServerAPI {

    public static File getServerConfigDir() {
        File dir = new File(System.getProperty("stub.host.config", "config"));
        dir.mkdirs();
        return dir;
    }

    public static void registerFlowService(String packageName, NSName name, FlowRoot flow, NSSignature signature) throws ServiceException {
        Namespace.current().putNode(new BaseService(name, PackageManager.getPackage(packageName), signature, "flow"));
    }

    public static void registerNSRecord(String packageName, NSName name, NSRecord record) throws ServiceException {
        Namespace.current().putNode(new RecordNode(name, PackageManager.getPackage(packageName), record));
    }

    /** A document type node. */
    public static final class RecordNode extends NSNode {
        private final NSRecord record;

        RecordNode(NSName name, Package pkg, NSRecord record) {
            super(name, "record", pkg);
            this.record = record;
        }

        public NSRecord getRecord() {
            return record;
        }
    }
}
