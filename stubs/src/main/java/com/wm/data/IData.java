/*
 * Stand-in for the integration-server host's pipeline document (com.wm.data.IData), which no
 * registry serves. An ordered list of key/value pairs, read and written through a cursor.
 */
package com.wm.data;

public interface IData {

    IDataCursor getCursor();
}
