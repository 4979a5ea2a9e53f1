/*
 * Carries one log request from a producing thread to the log writer. Each constructor fixes an
 * ItemType that tells the consumer how to read the untyped item field. It also records the
 * caller's thread name and the creation time, so the output reflects the producer rather than the
 * writing thread.
 */
package com.zallador.entirex.logger;

import java.nio.charset.Charset;

class LogWriterItem {

    /**
     * Sets how item is read: STACKTRACE holds a Throwable, STRING a String, STRINGLIST a String[],
     * BUFFER a byte[] with header and charset, CHANGE_WRITER the new file name as a String, and
     * THROWABLE a message String with throwable set.
     */
    enum ItemType {
            STACKTRACE,
            STRING,
            STRINGLIST,
            BUFFER,
            CHANGE_WRITER,
            THROWABLE
    }

    private ItemType type;
    private String header;
    private String threadName;
    private Object item;
    private Throwable throwable;
    private long timestamp = System.currentTimeMillis();
    private Charset charset;

    private LogWriterItem() {
        final Thread thread = Thread.currentThread();
        // Name plus id, so a thread named main with id 1 yields "main-1".
        this.threadName = thread.getName() + '-' + Long.valueOf(thread.getId());
    }

    public LogWriterItem(Throwable stackTrace) {
        this();
        type = ItemType.STACKTRACE;
        item = stackTrace;
    }

    public LogWriterItem(String message) {
        this();
        type = ItemType.STRING;
        item = message;
    }

    public LogWriterItem(String[] message) {
        this();
        type = ItemType.STRINGLIST;
        item = message;
    }

    public LogWriterItem(String header, byte[] buffer, Charset charset) {
        this();
        type = ItemType.BUFFER;
        this.header = header;
        item = buffer;
        this.charset = charset;
    }

    public LogWriterItem(char[] filename) {
        this();
        type = ItemType.CHANGE_WRITER;
        item = new String(filename);
    }

    public LogWriterItem(String message, Throwable t) {
        this();
        type = ItemType.THROWABLE;
        item = message;
        throwable = t;
    }

    ItemType getType() {
        return type;
    }

    Charset getCharset() {
        return charset;
    }

    long getTimestamp() {
        return timestamp;
    }

    String getHeader() {
        return header;
    }

    Object getItem() {
        return item;
    }

    Throwable getThrowable() {
        return throwable;
    }

    String getThreadName() {
        return threadName;
    }

}
