package com.zallador.entirex.xml.rt;

/**
 * Namespace mapping class.
 */
class XMLNamespace {
    String prefix = null;
    String uri = null;

    /**
     * Constructor for building a default namespace
     * 
     * @param uri
     *            Uri of default namespace
     */
    XMLNamespace(String uri) {
        // The prefix stays null; getPrefix reports it as "".
        this.uri = uri;
    }

    /**
     * Constructor for building a namespace
     * 
     * @param prefix
     *            Prefix of namespace
     * @param uri
     *            NamespaceUri
     */
    XMLNamespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    /**
     * @return Prefix the prefix.
     */
    String getPrefix() {
        // Null is reported as the empty string, which is the key the container uses for the
        // default namespace.
        String sPrefix = prefix;
        if (sPrefix == null)
            sPrefix = "";
        return sPrefix;
    }

    /**
     * @param prefix
     *            The prefix to set.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return Uri The namespace uri.
     */
    String getUri() {
        // Null is reported as "", so a namespace without a URI reads the same as an empty one.
        String sUri = uri;
        if (sUri == null)
            sUri = "";
        return sUri;
    }

    /**
     * @param uri
     *            The uri to set.
     */
    void setUri(String uri) {
        this.uri = uri;
    }

}
