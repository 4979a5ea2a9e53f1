package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 *  Namespace list. 
 */
public class XMLNamespaceContainer {
    /** XMLNamespace container. String=Prefix element=Uri */
    private HashMap<String, Vector<String>> hmXMLNamespaces = new HashMap<String, Vector<String>>();

    /** Changelist.*/
    private Vector<XMLNamespace> vcChangeList = new Vector<XMLNamespace>();

    /**
     * Adds a namespace.
     * @param prefix Prefix of namespace.
     * @param uri Uri of namespace
     */
	public void add(String prefix, String uri) {
	    // Null is mapped to "" so that the default namespace shares one key and lookups with null
	    // find it.
	    if (uri == null) uri = ""; // Allow to add null
		if (prefix == null) prefix =""; // Allow to add null
		
		Vector<String> vcUri = hmXMLNamespaces.get(prefix);
		if (vcUri == null) {
			vcUri = new Vector<String>();
			hmXMLNamespaces.put(prefix, vcUri);
		}
		// URIs are stacked per prefix so that an inner declaration shadows an outer one until
		// remove pops it.
		vcUri.addElement(uri);
		addToChangeList(prefix, uri);
	}
	
	/**
	 * Removes the last namespace which was added.
	 * @param prefix Prefix of namespace.
	 */
	public void remove(String prefix) {
		if (prefix == null) prefix = ""; // Allow null
		Vector<String> vcUri = hmXMLNamespaces.get(prefix);
		if (vcUri != null && vcUri.size() > 0 ) {
		    // Only the URI stack is popped; the change list keeps the entry.
		    vcUri.remove(vcUri.size()-1);
		}

	}	
    /**
     * Adds a namespace.
     * @param xmlnamespace Namespace.
     */
	public void add(XMLNamespace xmlnamespace) {
		add(xmlnamespace.getPrefix(), xmlnamespace.getUri());
	}	

	/**
	 * Adds a namespace container.
	 * @param xmlNamespaceContainer Namespace container
	 */
    public void add (XMLNamespaceContainer xmlNamespaceContainer) {
	    Vector<XMLNamespace> xmlNamespaces = xmlNamespaceContainer.getList();
	    int iNamespaces = xmlNamespaces.size();
	    for (int index=0; index<iNamespaces; index++) {
	        // Only the innermost URI of each prefix in the other container is copied.
	        add(xmlNamespaces.get(index));
	    }
	}
	/**
	 * Adds the namespace also to the changelist.
	 * @param prefix Default prefix.
	 * @param uri Namespace uri.
	 */
    private void addToChangeList(String prefix, String uri) {
		vcChangeList.add(new XMLNamespace(prefix, uri));
	}
	
	/**
	 * Gets the Xml namespace for a given prefix.
	 * @param prefix Prefix.
	 * @return XMLNamespace
	 */
	public XMLNamespace getXMLNamespace(String prefix) {
		XMLNamespace xmlNamespace = null;
		if (prefix == null) prefix = ""; // Allow null
		Vector<String> vcResult = hmXMLNamespaces.get(prefix);
		if (vcResult != null && !vcResult.isEmpty()) {
			// The key is never deleted, so a stack emptied by remove is treated as no namespace.
			xmlNamespace = new XMLNamespace(prefix, vcResult.lastElement());
		}
		return 	xmlNamespace;
	}
	
	/**
	 * Gets the XmlnameSpace Changelist.
	 * @return List of XMLNamespaces.
	 */
    public Vector<XMLNamespace> getChangeList() {
		return vcChangeList;
	}
	
	/**
	 * Returns the list of namespaces.
	 * @return List of XMLNamespaces.
	 */
    public Vector<XMLNamespace> getList() {
	    Vector<XMLNamespace> vcResult = new Vector<XMLNamespace>();
		Object[] keys = hmXMLNamespaces.keySet().toArray();
		int iKeys = keys.length;
		for (int index=0; index<iKeys; index++) {
			// Prefixes whose stack has been emptied are skipped.
			Vector<String> vcUri = hmXMLNamespaces.get(keys[index]);
			if (!vcUri.isEmpty()) {
				vcResult.add(new XMLNamespace((String)keys[index], vcUri.lastElement()));
			}
		}
		return vcResult;
	}
	
	/**
	 * Gets the uri for a prefix.
	 * @param prefix Prefix.
	 * @return Uri
	 */
	public String getUri(String prefix) {
		String uri = null;
		if (prefix == null) prefix = ""; // Allow null
		Vector<String> vcResult = hmXMLNamespaces.get(prefix);
		if (vcResult != null && !vcResult.isEmpty()) {
			uri = vcResult.lastElement();
		}
		return uri;
	}
	
	/**
	 * Number of namespaces.
	 * @return Number of namespaces.
	 */
	public int count() {
		// Counts prefixes, including those whose stack has been emptied, not the number of stacked
		// URIs.
		return hmXMLNamespaces.size();
	}

	/**
	 * Clears the namespace definitions.
	 */
	public void clear() {
		hmXMLNamespaces.clear();
		vcChangeList.clear();
	}

	/**
	 * Deletes the changelist.
	 */
	public void resetChangeList() {	
		vcChangeList.clear();
	}

	/**
	 * Clones this objects. 
	 * @return Cloned object.
	 */
	@SuppressWarnings("unchecked")
    @Override
    protected Object clone() {
	    XMLNamespaceContainer nc = new XMLNamespaceContainer();
		// Each URI vector is copied, so add or remove on one container leaves the other intact.
		nc.vcChangeList = (Vector<XMLNamespace>) vcChangeList.clone();
		nc.hmXMLNamespaces = new HashMap<String, Vector<String>>();
		for (Map.Entry<String, Vector<String>> entry : hmXMLNamespaces.entrySet()) {
			nc.hmXMLNamespaces.put(entry.getKey(), (Vector<String>) entry.getValue().clone());
		}
		return nc;
	}

    /**
     * Returns the the prefix which is associated with uri.
     * @param namespace URI
     * @return Prefix
     */
    public String getPrefix(String namespace) {
        String prefix = null;
        Iterator<String> iterator = hmXMLNamespaces.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Compares against the innermost URI only; a null namespace throws
            // NullPointerException.
            if (namespace.equals(getUri(key))) {
                prefix = key;
                break;
            }
        }
            
        return prefix;
    }

}
