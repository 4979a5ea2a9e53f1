/*
 * Stand-in for the integration-server host's document cursor (com.wm.data.IDataCursor). A fresh
 * cursor stands before the first entry; insertAfter moves it onto the inserted entry.
 */
package com.wm.data;

public interface IDataCursor {

    /** Moves to the first entry with this key; false (position unchanged) if there is none. */
    boolean first(String key);

    /** Moves to the next entry; false at the end. */
    boolean next();

    boolean hasMoreData();

    String getKey();

    Object getValue();

    void setValue(Object value);

    void insertAfter(String key, Object value);

    /** Removes the entry at the cursor; the cursor then stands before the entry that followed. */
    boolean delete();

    void destroy();
}
