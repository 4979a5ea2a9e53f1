package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The namespaces in scope while a document is written: an element's scope is a clone of its
 * parent's, and the parent's is restored afterwards.
 */
class XMLNamespaceContainerTest {

    @Test
    void nestedScopeLeavesParentIntact() {
        XMLNamespaceContainer parent = new XMLNamespaceContainer();
        parent.add("p", "urn:outer");
        XMLNamespaceContainer element = (XMLNamespaceContainer) parent.clone();
        element.add("p", "urn:inner");
        element.add("q", "urn:q");
        assertEquals("urn:outer", parent.getUri("p"));

        element.remove("p");
        element.remove("p");
        element.remove("q");
        assertNull(element.getXMLNamespace("p"));
        assertTrue(element.getList().isEmpty());
        assertEquals("urn:outer", parent.getXMLNamespace("p").getUri());
    }
}
