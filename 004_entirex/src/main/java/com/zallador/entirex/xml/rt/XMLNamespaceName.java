package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.EntireXStringUtil;

/**
 * This class holds the parts of an XML namespace name. 
 */
class XMLNamespaceName {
    private static final String URI_START = "{";
    private static final String URI_END = "}";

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
     * Creates the name from a qualified name and a namespace uri.
     * @param qname Qualified name.
     * @param uri Namespace uri. null-collapsed.
     */
    XMLNamespaceName(String qname, String uri) {
        sQualifiedName = qname;
        // The last colon splits the name, so "a:b:c" gives prefix "a:b" and local name "c".
        int iPos = qname.lastIndexOf(':');
    	if (iPos>-1) {
    	    sPrefix = qname.substring(0, iPos);
    	    sLocalname = qname.substring(iPos+1);
    	} else {
    	    sPrefix = "";
    		sLocalname = qname;
    	}
    	sUri = uri;
    	// XML reserved namespace
    	if ((sUri == null || sUri.isEmpty()) && "xml".equals(sPrefix)) {
    	    // The xml prefix is always bound to this namespace, so it is filled in when no URI was
    	    // given.
    	    sUri = "http://www.w3.org/XML/1998/namespace";
    	}
    	sInternalName = makeInternalName(sUri, sLocalname);
    }

    /**
     * Creates the name from its parts.
     * @param prefix Prefix-part of qualified name.
     * @param uri namespace name
     * @param localname local name
     */
    XMLNamespaceName(String uri, String prefix, String localname) {
        sPrefix = prefix;
    	sUri = uri;
    	sLocalname = localname;
    	// XML reserved namespace
    	if ((sUri == null || sUri.isEmpty()) && "xml".equals(sPrefix)) {
    	    sUri = "http://www.w3.org/XML/1998/namespace";
    	}
    	// Built from sUri, so the reserved xml namespace supplied above is part of the internal
    	// name.
    	sInternalName = makeInternalName(sUri, localname);
    	if (sPrefix == null || sPrefix.isEmpty()) {
    	    sQualifiedName = sLocalname;
    	} else {
    	    sQualifiedName = sPrefix + ":" + sLocalname;
    	}
    }

    /**
     * Gets the local name.
     * @return Local name.
     */
    String getLocalName() {
        return sLocalname;
    }

    /**
     * Gets the qualified name e.g. &lt;prefix:localname&gt;
     * @return Qualified name.
     */
    String getPrefixName() {
        return sQualifiedName;
    }

    /**
     * Gets the namespace specific name.
     * @return Internal name.
     */
    String getInternalName() {
        return sInternalName;
    }

    /**
     * Gets the prefix.
     * @return Prefix. Never null.
     */
    String getPrefix() {
        return (sPrefix == null) ? "" : sPrefix;
    }

    /**
     * Sets the prefix.
     * @param prefix Prefix. Can be null.
     */
    void setPrefix(String prefix) {
        sPrefix = prefix;
    }

    /**
     * Gets the namespace name.
     * @return Namespace name. null-collapsed
     */
    String getUri() {
        return (sUri == null) ? "" : sUri;
    }

    /**
     * Sets the namespace name.
     * @param uri Namespace name. null if not namespace-aware
     */
    void setUri(String uri) {
        sUri = uri;
    }

    /**
     * Makes the internal name.
     * @param prefix Prefix name (not used)
     * @param uri Namespace name (null-free)
     * @param localname Local name
     * @param qname Qualified name, used if the local name is empty
     * @return Internal name
     */
    static synchronized String makeInternalName(String prefix, String uri, String qname, String localname) {
        StringBuilder sInternalName = new StringBuilder();
        String sName = "";

        // An empty local name (from a non-namespace-aware parser) is derived from the qname after
        // its first colon.
        if (localname.isEmpty()) {
            int iPos = qname.indexOf(':');
            if (iPos >= 0) {
                sName = qname.substring(iPos + 1);
            } else {
                sName = qname;
            }
        } else {
            sName = localname;
        }

        // A blank URI produces no braces, so "{}" never appears and unqualified names stay plain.
        if (EntireXStringUtil.isNonBlankString(uri)) {
            sInternalName.append(URI_START).append(uri).append(URI_END);
        }
        sInternalName.append(sName);

        return sInternalName.toString();
    }

    /**
     * Makes the internal name.
     * @param uri Namespace name (null-free)
     * @param localname Local or qualified name
     * @return Internal name
     */
    static synchronized String makeInternalName(String uri, String localname) {
        StringBuilder sInternalName = new StringBuilder();

        // The colon is searched only after the last apostrophe, so colons within a quoted part are
        // not taken as a prefix separator.
        int iPos0 = localname.lastIndexOf('\'');
        if (iPos0 == -1) {
            iPos0 = 0;
        }

        // Everything up to the first colon is dropped, so "p:item" with uri "u" becomes "{u}item".
        int iPos = localname.indexOf(':', iPos0);
        if (iPos >= 0) {
            localname = localname.substring(iPos + 1);
        }

        if (EntireXStringUtil.isNonBlankString(uri)) {
            sInternalName.append(URI_START).append(uri).append(URI_END);
        }
        
        sInternalName.append(localname);

        return sInternalName.toString();
    }
}
