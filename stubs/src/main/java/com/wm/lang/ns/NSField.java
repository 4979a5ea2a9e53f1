/*
 * Stand-in for the integration-server host's signature field (com.wm.lang.ns.NSField). Types:
 * 1 string, 2 record, 3 object, 4 record reference; a dimension of 0 is a scalar, 1 a list.
 */
package com.wm.lang.ns;

import com.wm.lang.schema.ContentType;

public class NSField {

    private final String name;
    private final int type;
    private final int dimensions;
    private ContentType contentType;
    private String javaWrapperType = "UNKNOWN";
    private boolean optional;

    public NSField(String name, int type, int dimensions) {
        this.name = name;
        this.type = type;
        this.dimensions = dimensions;
    }

    public static boolean isRecordType(int type) {
        return type == 2 || type == 4;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getDimensions() {
        return dimensions;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /** 10 is a byte array; an object of no known wrapper type is "UNKNOWN"; others are named with setJavaWrapperTypeString. */
    public void setJavaWrapperType(int wrapperType) {
        javaWrapperType = wrapperType == 10 ? "byte []" : "UNKNOWN";
    }

    public void setJavaWrapperTypeString(String javaWrapperType) {
        this.javaWrapperType = javaWrapperType;
    }

    public String getJavaWrapperTypeString() {
        return javaWrapperType;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
