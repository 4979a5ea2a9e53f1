/*
 * Stand-in for the integration-server host's asynchronous listener notification base class
 * (com.wm.adk.notification.WmAsyncListenerNotification). The host asks each notification of a
 * listener whether it supports the data, and runs the one that does; doNotify hands the record to
 * the host service registered under the notification's node name. It works on the connection the
 * listener of its connection node listens on.
 */
package com.wm.adk.notification;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.app.b2b.server.Service;
import com.wm.lang.ns.NSName;

import java.util.Locale;

import javax.resource.ResourceException;

public abstract class WmAsyncListenerNotification {

    private String nodeName;
    private String connDataNodeName;

    public abstract void fillWmTemplateDescriptor(WmTemplateDescriptor descriptor, Locale locale) throws AdapterException;

    public abstract boolean supports(Object data);

    public abstract NotificationResults runNotification(NotificationEvent event) throws ResourceException;

    public String nodeName() {
        return nodeName;
    }

    /** Host side: the notification's node and the connection node it uses. */
    public void setNodeNames(String nodeName, String connDataNodeName) {
        this.nodeName = nodeName;
        this.connDataNodeName = connDataNodeName;
    }

    /** The connection of the listener whose data the notification handles. */
    public WmManagedConnection retrieveConnection() throws ResourceException {
        WmManagedConnection listened = WmConnectedListener.listeningOn(connDataNodeName);
        if (listened != null) {
            return listened;
        }
        WmManagedConnectionFactory f = WmManagedConnectionFactory.lookup(connDataNodeName);
        if (f == null) {
            throw new ResourceException("no connection node " + connDataNodeName);
        }
        return f.getConnection();
    }

    public void doNotify(WmRecord record) throws ResourceException {
        try {
            Service.doInvoke(NSName.create(nodeName), record.getIData());
        } catch (Exception e) {
            throw new ResourceException(e.toString(), e);
        }
    }

    public void doNotify(WmRecord record, String messageId) throws ResourceException {
        doNotify(record);
    }
}
