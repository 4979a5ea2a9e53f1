/*
 * Stand-in for the integration-server host's document type or record field
 * (com.wm.lang.ns.NSRecord): a field holding further fields.
 */
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;

import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField {

    private final List<NSField> fields = new ArrayList<NSField>();

    public NSRecord(Namespace ns, String name, int dimensions) {
        this(name, 2, dimensions);
    }

    NSRecord(String name, int type, int dimensions) {
        super(name, type, dimensions);
    }

    public void addField(NSField field) throws NSException {
        for (NSField f : fields) {
            if (f.getName().equals(field.getName())) {
                throw new NSException("field " + field.getName() + " already in " + getName());
            }
        }
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public NSField[] getFields() {
        return fields.toArray(new NSField[0]);
    }
}
