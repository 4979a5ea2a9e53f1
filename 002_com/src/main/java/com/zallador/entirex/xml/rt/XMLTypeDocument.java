/*
 * A named element type built with occurrence arguments 1 and 1, used as a document root.
 */
package com.zallador.entirex.xml.rt;

class XMLTypeDocument extends XMLTypeElement {

    public XMLTypeDocument(String name) {
        super(name, 1,1);
    }
}
