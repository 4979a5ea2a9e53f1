/*
 * The value tree of a parsed init file. getAdapters goes through getChild(String), which creates
 * the adapters child from its type when the file had none.
 */
package com.zallador.entirex.xml.rt;

/**
 * The ETB XML init file
 */

class XMLValueInitDocument extends XMLValueElement {

    static final String TAG_ADAPTERS = XMLTypeInitDocument.TAG_ADAPTERS;
    static final String TAG_ADAPTER = XMLTypeInitDocument.TAG_ADAPTER;

    public XMLValueInitDocument(XMLTypeInitDocument base) {
        super(base);
    }

    ValueNode getAdapters() {
        return (ValueNode) getChild(TAG_ADAPTERS);
    }

}
