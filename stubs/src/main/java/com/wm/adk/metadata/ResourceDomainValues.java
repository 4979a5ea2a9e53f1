/*
 * Stand-in for the integration-server host's resource domain values
 * (com.wm.adk.metadata.ResourceDomainValues): the values of one named domain.
 */
package com.wm.adk.metadata;

public class ResourceDomainValues {

    private final String name;
    private final String[] values;

    public ResourceDomainValues(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }
}
