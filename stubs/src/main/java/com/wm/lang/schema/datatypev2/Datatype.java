/*
 * Stand-in for the integration-server host's simple type (com.wm.lang.schema.datatypev2.Datatype):
 * a named built-in type whose facets are kept in its values table the way the host shows them,
 * e.g. maxLength -> FMaxLenCValue -> cDecimalValue, minInclusive -> lexRep.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.ContentType;
import com.wm.util.Values;

public class Datatype extends ContentType {

    /** Facet numbers 0..10 and, per facet, its name and the entry that holds the value. */
    private static final String[][] FACETS = {
        { "length", "FLenCValue" }, null, { "maxLength", "FMaxLenCValue" }, null, null,
        { "minInclusive", null }, null, { "maxInclusive", null }, null,
        { "totalDigits", "FacetTDCValue" }, { "fractionDigits", "FacetFDCValue" } };

    private Datatype(String name) {
        super(name);
    }

    public static Datatype create(String name) {
        return new Datatype(name);
    }

    public void setConstraints(Constraint[] constraints) {
        for (Constraint c : constraints) {
            String[] f = c.getFacet() >= 0 && c.getFacet() < FACETS.length ? FACETS[c.getFacet()] : null;
            if (f == null) {
                continue;
            }
            Values facet = new Values();
            if (f[1] == null) {
                facet.put("lexRep", c.getValues()[0]);
            } else {
                Values value = new Values();
                value.put("cDecimalValue", c.getValues()[0]);
                facet.put(f[1], value);
            }
            getValues().put(f[0], facet);
        }
    }
}
