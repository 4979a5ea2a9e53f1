/*
 * Carries one IData record with its event name and optional message id. AsyncListening matches on
 * the event name, pushes the record, and passes the message id only when it is non-null.
 */
package com.zallador.entirex.wmadapter;

import com.wm.data.IData;

/** 
 * Data structure passed to the notification.
 */
class AsyncData {

    private IData iDataRecord = null;
    private String eventName = null;
    private String messageId = null;
    
    AsyncData(IData iDataRecord, String eventName, String messageId) {
        this.iDataRecord = iDataRecord;
        this.eventName = eventName;
        this.messageId = messageId;
    }
    
    IData getRecord() {
        return iDataRecord;
    }
    String getEventName() {
        return eventName;
    }
    String getMessageId() {
        return messageId;
    }
}
