package com.zallador.entirex.xml.rt;

import java.util.Vector;

/**
 * This XMLAddapter implementation does an 1:1 Mapping from XMLTypeElement
 * structure to a DOM XML structure.
 */


class XMLTypeAdapter implements XMLAdapter {

    private XMLTypeElement xmltype;
    private VMapEntries mapEntries = new VMapEntries();

    /**
      * Creates the Adapter with the root element  (XMLTypeElement xmltype
      */
    public XMLTypeAdapter(XMLTypeElement xmltype) {
        this.xmltype = xmltype;

        addMapping(null, this.xmltype);
    }


    private void addMapping(String parentname, XMLTypeElement t) {
        if (t == null ) {
            return; 
        }
        String name = (parentname != null ?  parentname + "/" : "") + t.getName();

        // repeatable or unsized elements get a "*", also in the names of their attributes and children
        if (!t.isSized() || !t.occurresOnce()) {
            name = name + "*";
        }
        mapEntries.add(name);
        AttributeContainer attrcont = t.getAttributes();
        if (attrcont != null) {
            for (int i = 0; i < attrcont.getAttributeCount(); i++) {
                mapEntries.add(name + "@" + attrcont.getAttributeName(i));
            }
        }

        for (int i = 0; i < t.getChildCount(); i++) {
            addMapping(name, (XMLTypeElement) t.getChild(i));
        }
    }
    

    /**
      * Gets the xml adapter information. This adapter has none and
      * returns null.
      */
    public XMLAdapterInfo getAdapterInfo() {
        return null;
    }


    /**
      * Gets the input mappings, if available this method returns non null
      */
    public MapEntries getInMappings() {
        // The same entries serve as input mappings; each maps a name to itself. There are no
        // output mappings.
        return mapEntries;
    }

    /**
      * Gets the output mappings, if available this method returns non null
      */
    public MapEntries getOutMappings() {
        return null;
    }

    /**
      * Get the RPC/structure metadata.
      */
    public BaseNode getRPCTypeRoot() {
        return xmltype;
    }

    /**
      * Get the XML/XSD/DTD metadata.
      */
    public BaseNode getXMLTypeRoot() {
        return null;
    }

    private class VMapEntries implements MapEntries {
        private Vector ventries = new Vector();
        
        public VMapEntries() {
        }

        public void add(String name) {
            ventries.addElement(new SelfMapEntry(name));
        }        

        /**
         * From and to names are always identical.
         */
        class SelfMapEntry implements MapEntry {
            private String name;

            public SelfMapEntry(String name) {
                this.name = name;
            }

            public String getFrom() {
                return name;
            }

            public String getTo() {
                return name;
            }

        }

        /**
          * Gets an entry to this index. The entry has two names,  one for
          * translation from RPC to XML and the other from XML to RPC
          */
        public MapEntry getEntry(int i) {
            return (MapEntry) ventries.elementAt(i);
        }


        /**
         * Gets the number of entries that are available
         */
        public int getEntryCount() {
            return ventries.size();
        }
    }

}
