/*
 * Stand-in for the integration-server host's facet of a simple type
 * (com.wm.lang.schema.datatypev2.Constraint), e.g. facet 0 length, 2 max length, 9 total digits.
 */
package com.wm.lang.schema.datatypev2;

public class Constraint {

    private final int facet;
    private final String[] values;
    private final boolean fixed;

    private Constraint(int facet, String[] values, boolean fixed) {
        this.facet = facet;
        this.values = values;
        this.fixed = fixed;
    }

    public static Constraint create(int facet, String[] values, boolean fixed) {
        return new Constraint(facet, values, fixed);
    }

    public int getFacet() {
        return facet;
    }

    public String[] getValues() {
        return values;
    }

    public boolean isFixed() {
        return fixed;
    }
}
