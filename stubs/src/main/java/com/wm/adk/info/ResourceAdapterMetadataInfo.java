/*
 * Stand-in for the integration-server host's metadata of a connection type
 * (com.wm.adk.info.ResourceAdapterMetadataInfo): the service templates it offers.
 */
package com.wm.adk.info;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapterMetadataInfo {

    private final List<String> serviceTemplates = new ArrayList<String>();

    public void addServiceTemplate(String className) {
        serviceTemplates.add(className);
    }

    public List<String> getServiceTemplates() {
        return serviceTemplates;
    }
}
