/*
 * Stand-in for the integration-server host's descriptor of a connection's or listener's properties
 * (com.wm.adk.metadata.WmDescriptor): groups of fields and the attributes of each field, with the
 * display names from the adapter's bundle ("<field>.DISPLAYNAME").
 */
package com.wm.adk.metadata;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WmDescriptor {

    private final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
    private final Map<String, Map<String, Object>> fields = new LinkedHashMap<String, Map<String, Object>>();
    private boolean showConnectionName = true;

    public void createGroup(String name, String[] members) {
        groups.put(name, members);
        for (String m : members) {
            field(m);
        }
    }

    public void setHidden(String field) {
        field(field).put("hidden", Boolean.TRUE);
    }

    public void setPassword(String field) {
        field(field).put("password", Boolean.TRUE);
    }

    public void setMinStringLength(String field, int length) {
        field(field).put("minStringLength", length);
    }

    public void setMaxStringLength(String field, int length) {
        field(field).put("maxStringLength", length);
    }

    public void setValidValues(String field, String[] values) {
        field(field).put("validValues", values);
    }

    public void setShowConnectionName(boolean show) {
        showConnectionName = show;
    }

    public void setDescriptions(AdapterResourceBundleManager bundle, Locale locale) {
        for (Map.Entry<String, Map<String, Object>> e : fields.entrySet()) {
            e.getValue().put("displayName", bundle.getString(e.getKey() + ".DISPLAYNAME", locale));
        }
    }

    public Map<String, String[]> getGroups() {
        return groups;
    }

    public Map<String, Object> getField(String name) {
        return fields.get(name);
    }

    public boolean isShowConnectionName() {
        return showConnectionName;
    }

    Map<String, Object> field(String name) {
        Map<String, Object> f = fields.get(name);
        if (f == null) {
            f = new LinkedHashMap<String, Object>();
            fields.put(name, f);
        }
        return f;
    }
}
