package com.zallador.entirex.xml.rt;

/**
 * This class holds the parts of an XML namespace name.
 */
class XMLName {
    /** Prefix-Name of an XML element */
    private String sPrefix = null;
    /** Namespace of an XML element */
    private String sUri = null;
    /** Local name of an XML element */
    private String sLocalname = null;

    /** internal name ('{' + uri + '}' + localname) */
    private String sInternalName = null;

    /** qualified name */
    private String sQualifiedName = null;

    /**
     * Gets the namespace specific name.
     * @return Internal name.
     */
    String getInternalName() {
        // Plain holder; no field is derived from another, so callers must keep the internal and
        // qualified names consistent with the parts.
        return sInternalName;
    }

    /**
     * Sets the internal name {nsuri} + localname.
     * @param internalName Internal Name
     */
    void setInternalName(String internalName) {
        sInternalName = internalName;
    }

    /**
     * Gets the local name.
     * @return Local name.
     */
    String getLocalname() {
        return sLocalname;
    }

    /**
     * Sets the local name.
     * @param localname Local name. Can be null if the file is not namespace-aware.
     */
    void setLocalname(String localname) {
        // Setting the local name does not update the internal or qualified name.
        sLocalname = localname;
    }
    
    /**
     * Gets the prefix part.
     * @return Prefix name
     */
    String getPrefix() {
        return sPrefix;
    }

    /**
     * Sets the prefix part.
     * @param prefix Prefix name
     */
    void setPrefix(String prefix) {
        sPrefix = prefix;
    }

    /**
     * Gets the entire qualified name.
     * @return Qualified name (prefix + ':' + localname)
     */
    String getQualifiedName() {
        return sQualifiedName;
    }

    /**
     * Sets the qualified name.
     * @param qualifiedName Qualified name (prefix + ':' + localname)
     */
    void setQualifiedName(String qualifiedName) {
        sQualifiedName = qualifiedName;
    }

    /**
     * Gets the namespace name.
     * @return Namespace name
     */
    String getUri() {
        return sUri;
    }

    /**
     * Sets the namespace name.
     * @param uri Namespace name
     */
    void setUri(String uri) {
        sUri = uri;
    }
}
