/*
 * Tracks one fault definition by id together with its XML type tree root and mapping tree root,
 * and counts references and current uses under a status flag. Counter changes lock on the instance
 * and happen only while the status is active. The last removeOneReference turns it inactive, and
 * after that further increments are refused until undoRemoveOneReference or setStatus makes it
 * active again.
 */
package com.zallador.entirex.xml.rt;

class FaultContext {

    // Constants for "status"
    protected final static int STATUS_ACTIVE = 0;
    protected final static int STATUS_INACTIVE = 1;

    // The field variables for FaultContext
    String id = null;
    XMLTypeElement xmlRoot = null;
    MapNode mapRoot = null;
    int refCount = 0;
    int useCount = 0;
    /**
     * Starts inactive, so incRefCount and incAccess return false until setStatus(STATUS_ACTIVE) is
     * called.
     */
    int status = STATUS_INACTIVE;

    // The only one constructor
    FaultContext(String name,
                 XMLTypeElement element,
                 MapNode node) {
        super();

        xmlRoot = element;
        mapRoot = node;
        this.id = name;
    }

    // The get- and set-functions for FaultContext
    String getId() {
        return id;
    }

    void setId(String newId) {
        this.id = newId;
    }

    MapNode getMapRoot() {
        return mapRoot;
    }

    void setMapRoot(MapNode newMapRoot) {
        this.mapRoot = newMapRoot;
    }

    XMLTypeElement getXmlRoot() {
        return xmlRoot;
    }

    void setXmlRoot(XMLTypeElement newXmlRoot) {
        this.xmlRoot = newXmlRoot;
    }

    boolean incRefCount() {
        boolean result = true;
        synchronized(this) {
            if (status == STATUS_ACTIVE) {
                refCount++;
            } else {
                result = false;
            }
        }
        return result;
    }

    int getRefCount() {
        return refCount;
    }

    boolean incAccess() {
        boolean result = true;
        synchronized(this) {
            if (status == STATUS_ACTIVE) {
                useCount++;
            } else {
                result = false;
            }
        }
        return result;
    }

    void decAccess() {
        synchronized(this) {
            if (status == STATUS_ACTIVE) {
                useCount--;
            }
        }
    }

    /**
     * Returns true when a reference was dropped: with refCount 1 the count becomes 0 and the
     * status inactive, so a second call returns false.
     */
    boolean removeOneReference() {
        boolean result = true;
        synchronized(this) {
            if (status == STATUS_ACTIVE) {
                refCount--;
                if (refCount == 0) {
                    status = STATUS_INACTIVE;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Runs whatever the status is, adding the reference back and making the context active, so it
     * reverses a removal that took the count from 1 to 0.
     */
    void undoRemoveOneReference() {
        synchronized(this) {
            refCount++;
            status = STATUS_ACTIVE;
        }
    }

    int getUseCount() {
        return useCount;
    }

    void setStatus(int newStatus) {
        synchronized(this) {
            status = newStatus;
        }
    }

    int getStatus() {
        synchronized(this) {
            return status;
        }
    }

    boolean verify(XMLTypeElement element,
                   MapNode node) {
        boolean result = true;

        return result;
    }

    /**
     * Derives the protocol from the namespace URI of the first child of xmlRoot and gives 0 when
     * there is no such child; xmlRoot must be set.
     */
    int getDocumentProtocol() {
        int result = 0;
        XMLTypeElement dummy = (XMLTypeElement) xmlRoot.getChild(0);
        if (dummy != null) {
            result = XMLRuntimeConstants.getDocumentProtocol(
                    dummy.getUri());
        }
        return result;
    }

}
