package com.zallador.entirex.xml.rt;

import com.renredex.dom.DOM;
import com.renredex.dom.util.XMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLValueElement implements  the value interface and also a factory for the
 * creation of DOM Nodes.
 */

class XMLValueElement implements ValueNode, ChildContainer {
    private XMLTypeElement basetype;
    private BaseNode parent;
    private String value;
    private ChildContainer childs;
    private AttributeContainer attributes;
    
    private static final boolean DO_TRIM = true;


   /**
     * protected constructor for subclasses
     */
    protected XMLValueElement(BaseNode parent, XMLTypeElement base, XMLValueElement child) {
        this.parent = parent;
        basetype = base;
        childs = new ChildContainerImpl();
        attributes = new AttributeContainerImpl();
        value = base.getDefaultValue();
        if (child != null) {
            addChild(child);
        }
        init();
    }

    /**
      * Creates a new ValueNode instance which is referenced by this node
      */
    public XMLValueElement(XMLTypeElement base) {
        this(null, base, null);
    }

    /**
      * Creates a new child too.
      */
    protected XMLValueElement(XMLTypeElement base, XMLValueElement child) {
        this(null, base, child);
    }


    public BaseNode addChild(BaseNode child) {
        childs.addChild(child);
        child.setParent(this);
        return child;
    }


    /**
     * Appends a child as a DOM node into the parent using org.w3c.dom.Node
     */
    public void appendDOMChild(Node parent) {
        Element child 
            = parent.getOwnerDocument().createElement(getName());
        domAdd(child);
        parent.appendChild(child);
    }


    /**
     * Membercheck, is it from type XMLValueElement
     */
    private final boolean checkBaseNode(BaseNode p) {
        return (p instanceof XMLValueElement); 
    }

    /**
     * Creates a DOM document.
     */
    private Document createDOMDocument(DOM dom) {
        Document doc = dom.createDocument(getName());
        domAdd(doc.getDocumentElement());
        return doc;
    }


    /**
      * creates a parent representation of this node.
      * returns null, If no parent available.
      */
    public XMLValueElement createParent() {
        BaseNode parent = basetype.getParent();    
        if (parent != null && parent instanceof XMLTypeElement) { 
            return new XMLValueElement((XMLTypeElement) parent, this);
        }
        return null;             
    }

    /**
     * Adds value to the DOM child node.
     */
    private void domAdd(Node child) {
        if (basetype.getNamespaceURI() != null) {
            Attr nsattr = child.getOwnerDocument().createAttribute("xmlns");
            nsattr.setValue(basetype.getNamespaceURI());
            child.getAttributes().setNamedItem(nsattr);
        }

        for (int i=0; i < attributes.getAttributeCount(); i++) {
            String value = attributes.getAttributeValue(i);
            if (value != null) {
                Attr nsattr = child.getOwnerDocument().createAttribute(attributes.getAttributeName(i));
                nsattr.setValue(value);
                child.getAttributes().setNamedItem(nsattr);
            }        
        }

        if (getChildCount() > 0 ) {
            Enumeration names = childs.names();
            while (names.hasMoreElements()) {
                // Every child must be an XMLValueElement or this cast throws.
                XMLValueElement node = (XMLValueElement) names.nextElement();
                node.appendDOMChild(child);
            }
        }

        if (value != null) {
            child.appendChild(child.getOwnerDocument().createTextNode(value));
        }
    }

    /**
      * Gets the attribute list
      */
    public AttributeContainer getAttributes() {
        return attributes;
    }

    /**
      * Gets an XML element by index; if it is not present yet, it is
      * created from the XMLType and added as a child
     */
    public BaseNode getChild(int index) {
        if (index < getChildCount()) {
            return childs.getChild(index);
        } else {
            XMLTypeElement child = basetype.findChildType(index);
            if (child == null) {
                return null;
            }
            return addChild(child.createValueNode());
        }
    }


    /**
      * Gets an XML Template that has a local Name
      * If the node is not present in the internal child container, this
      * will be created here.
      */
    public BaseNode getChild(String name) {
        BaseNode node = childs.getChild(name);
        if (node != null) {
            return node;
        }
        node = basetype.getChild(name);
        if (node != null) {
            return addChild(((XMLTypeElement) node).createValueNode());
        } 
        return null;
    }

    /**
      * Gets an XML Template that has a local Name
      * The node will be created here if the position is not yet present.
      */
    public BaseNode getChild(String name, int pos) {
        // When pos is not present, exactly one node is appended whatever pos is. With one child
        // named "x", asking for position 3 creates the node at position 1.
        if (pos < getChildCount(name)) {
            return childs.getChild(name, pos);
        } else {
            XMLTypeElement node = (XMLTypeElement) basetype.getChild(name);
            if (node != null) {
                 return addChild(node.createValueNode());
            } else {
                 return null;
            }
        }
    }


    /**
     * Gets the number of childs
     */
    public int getChildCount()
    {
        return childs.getChildCount();
    }


    /**
      * Gets the number of childs with a given name
      */
    public int getChildCount(String name)
    {
        return childs.getChildCount(name);
    }


    /**
     * Gets the local name.
     */
    public String getName()
    {
        return basetype.getName();
    }

    /**
     * Gets the parent node.
     */
    public BaseNode getParent()
    {
        return parent;
    }


    /**
     * Gets the underlying Element type
     */
    public TypeNode getType() {
        return basetype;
    }


    /**
      * Gets the value of an Element.
      */
    public String getValue() {
        return value;
    }

 
    /**
      * Initialize the attribute list with the start documents attribute list
      * and create the mandatory children
      */
    private void init() {
        AttributeContainer attrs = basetype.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                attributes.addAttribute(attrs.getAttributeName(i), attrs.getAttributeValue(i));
            }              
        }

        for (int i=0; i < basetype.getChildCount();i++) {
            XMLTypeElement child = (XMLTypeElement) basetype.getChild(i);
            if (child.getMinOccur() > 0) {
                while (getChildCount(child.getName()) < child.getMinOccur()) {
                    addChild(child.createValueNode());
                }
                if (child.getMinOccur() != child.getMaxOccur()) {
                    return; // a child with a variable count ends the creation
                }
            }
        }
    }
    

    /**
      * Gets a enumeration of all names.
      */
    public Enumeration names() {
        return childs.names();
    }


    public void setParent(BaseNode parent) {
        this.parent = parent;
    }


    /**
     * Values are trimmed on the way in; null stays null.
     */
    public void setValue(String value) {
        if (DO_TRIM  && value != null) {
            value = value.trim();
        }
        this.value = value;
    }

    public String toString() {
        return "XMLElementValue(" + getName() + ": " + value + ")";
    }


    /**
     * Writes a xml parseable document to a Writer.
     */
    public void writeDocument(Writer writer)
            throws IOException {
        DOM dom = new DOM();
        Document doc = createDOMDocument(dom);

        // The declaration names an encoding only when XMLRuntime supplies one.
        String encoding = XMLRuntime.getXMLStdEncoding();
        if (encoding != null) {
            writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        } else {
            writer.write("<?xml version=\"1.0\"?>\n");
        }
        new XMLWriter().write(dom, doc.getDocumentElement(), writer);
    }

}
