/*
 * Stand-in for the integration-server host's adapter record (com.wm.adk.cci.record.WmRecord): a
 * named document handed between the host and an adapter's services and notifications.
 */
package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class WmRecord {

    private final String name;
    private IData data = IDataFactory.create();

    WmRecord(String name) {
        this.name = name;
    }

    public String getRecordName() {
        return name;
    }

    public void setIData(IData data) {
        this.data = data;
    }

    public IData getIData() {
        return data;
    }
}
