/*
 * Stand-in for the integration-server host's content type of a string field
 * (com.wm.lang.schema.ContentType): a type name and its facets as a values table.
 */
package com.wm.lang.schema;

import com.wm.util.Values;

public class ContentType {

    private final String name;
    private final Values values = new Values();

    protected ContentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Values getValues() {
        return values;
    }
}
