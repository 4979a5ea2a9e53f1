/*
 * Stand-in for the integration-server host's field factory (com.wm.lang.ns.NSRecordUtil): a record
 * for the record types (2, 4), a plain field otherwise.
 */
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;

public class NSRecordUtil {

    public static NSField createField(String name, int type, int dimensions, Namespace ns, String recordReference) throws NSException {
        if (type < 1 || type > 4) {
            throw new NSException("illegal field type " + type + " for " + name);
        }
        return NSField.isRecordType(type) ? new NSRecord(name, type, dimensions) : new NSField(name, type, dimensions);
    }
}
