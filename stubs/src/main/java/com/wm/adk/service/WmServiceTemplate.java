/*
 * Stand-in for the integration-server host's base class of an adapter service template (the class
 * an adapter service node is an instance of; the adapter names it nowhere, so its name and members
 * follow what the adapter's service templates need). The host sets the node's properties through
 * the template's setters, then runs execute with a connection of the node's connection and the
 * service's input record.
 */
package com.wm.adk.service;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmTemplateDescriptor;

import java.io.Serializable;
import java.util.Locale;

import javax.resource.ResourceException;

public abstract class WmServiceTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nodeName;

    public abstract void fillWmTemplateDescriptor(WmTemplateDescriptor descriptor, Locale locale) throws AdapterException;

    public abstract WmRecord execute(WmManagedConnection connection, WmRecord input) throws ResourceException;

    /** The name of the adapter service node, e.g. "folder:service". */
    public String nodeName() {
        return nodeName;
    }

    /** Host side: names the template instance after its adapter service node. */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
