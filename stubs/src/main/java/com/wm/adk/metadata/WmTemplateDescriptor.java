/*
 * Stand-in for the integration-server host's descriptor of an adapter service's or notification's
 * properties (com.wm.adk.metadata.WmTemplateDescriptor): the connection-descriptor attributes plus
 * resource domains, field maps, tuples and fixed feature values.
 */
package com.wm.adk.metadata;

import java.util.ArrayList;
import java.util.List;

public class WmTemplateDescriptor extends WmDescriptor {

    private final List<String[]> fieldMaps = new ArrayList<String[]>();
    private final List<String[]> tuples = new ArrayList<String[]>();

    public void setRequired(String field) {
        field(field).put("required", Boolean.TRUE);
    }

    public void setFeatureValue(String field, String value) {
        field(field).put("value", value);
    }

    /** The field's values come from the connection's domain, looked up again when a dependency changes. */
    public void setResourceDomain(String field, String domain, String[] dependencies) {
        field(field).put("resourceDomain", domain);
        field(field).put("dependencies", dependencies);
    }

    public void createFieldMap(String[] fieldNames, boolean editable) {
        fieldMaps.add(fieldNames);
    }

    public void createTuple(String[] fieldNames) {
        tuples.add(fieldNames);
    }

    public List<String[]> getFieldMaps() {
        return fieldMaps;
    }

    public List<String[]> getTuples() {
        return tuples;
    }
}
