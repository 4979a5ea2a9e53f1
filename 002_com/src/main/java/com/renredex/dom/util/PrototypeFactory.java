/*
 * Supplies DOM nodes for a document builder: an element whose tag name has a stored prototype is
 * produced by cloning that prototype, and every other node, including elements without a
 * prototype, comes from a fallback factory. Prototypes are kept in the inherited named-node map
 * and looked up by tag name. The deep flag is used both when a prototype is stored and when an
 * element is created, so it decides whether copies carry the prototype's children.
 */
package com.renredex.dom.util;

import com.renredex.dom.DOM;
import com.renredex.dom.DOMFactory;
import com.renredex.dom.NamedNodeMapImpl;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/** <p>A <code>PrototypeFactory</code> implements <code>DOMFactory</code>
 *  and functions like a map of Element Prototypes. Each
 *  prototype is stored by <em>tagName</em> and when performing a
 *  <code>createElement()</code> operation, the factory
 *  first looks for a matching prototype and clones it
 *  if found (deep clone or not).</p>
*/

public class PrototypeFactory extends NamedNodeMapImpl 
    implements DOMFactory {
    
    /**
     * Fallback for every create call that is not served by a prototype; if it is null, those calls
     * throw NullPointerException.
     */
    protected DOMFactory defaults;
    /**
     * Read at each clone, so setDeepClone affects only later copies; it does not change the value
     * given to the superclass constructor.
     */
    protected boolean deep;
    
    public PrototypeFactory() {
        // Uses the library's default factory and makes shallow clones.
        this(DOM.DEFAULT_FACTORY,false);
    }
    
    public PrototypeFactory(DOMFactory defaults,
                            boolean deep) {
        super(deep);
        this.defaults = defaults;
        this.deep = deep;
    }
    
    public DOMFactory getDefaultFactory() {
        return defaults;
    }
    
    public void setDefaultFactory(DOMFactory defaults) {
        this.defaults = defaults;
    }
    
    public void setDefaultPrototypes(Document document) {
    }

    public boolean getDeepClone() {
        return deep;
    }
    
    public void setDeepClone(boolean deep) {
        this.deep = deep;
    }
    
    public Node getElementPrototype(String name) {
        return getNamedItem(name);
    }
    
    /**
     * The prototype must be a non-null element; anything else is rejected before the map is
     * touched.
     */
    public void setElementPrototype(Node node) {
        if (node == null) {
            throw new IllegalArgumentException("Null Prototype");
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new IllegalArgumentException("Non Element Prototype");
        }
        // A node that already sits in a tree is copied before it is stored, so the prototype is
        // detached from that tree. A detached node is stored as is, so later edits to it change
        // what createElement produces.
        if (node.getParentNode() != null) {
            node = node.cloneNode(deep);
        }
        setNamedItem(node);
    }
    
    public void removeElementPrototype(String name) {
        removeNamedItem(name);
    }
    	
  	/**
  	 * This method and each create method below pass the call unchanged to the fallback factory;
  	 * only createElement looks at the prototypes.
  	 */
  	public Document createDocument(DOM dom, String qualifiedName) {
  	    return defaults.createDocument(dom,qualifiedName);
  	}
  	
  	public DocumentType createDocumentType(Document document) {
  	    return defaults.createDocumentType(document);
  	}
  	
  	public Element createElement(Document document, String tagName) {
        Node node = getNamedItem(tagName);
        if (node != null) {
            // For example, with a "row" prototype and deep false, createElement(doc, "row")
            // returns a copy that has the prototype's attributes but no children. The document
            // argument is not used on this path.
            return (Element)node.cloneNode(deep);
        }
  	    return defaults.createElement(document, tagName);
  	}
  	
  	public DocumentFragment createDocumentFragment(Document document) {
  	    return defaults.createDocumentFragment(document); 
  	}
  	
  	public Text createTextNode(Document document, String data) {
  	    return defaults.createTextNode(document,data);
  	}
  	
  	public Comment createComment(Document document, String data) {
  	    return defaults.createComment(document,data);
  	}

  	public CDATASection createCDATASection(Document document, String data) {
  	    return defaults.createCDATASection(document,data);
  	}

  	public ProcessingInstruction createProcessingInstruction(Document document,
  	                                                         String target,
  	                                                         String data) {
  	    return defaults.createProcessingInstruction(document,target,data);
  	}

  	public Attr createAttribute(Document document, String name) {
  	    return defaults.createAttribute(document,name);
  	}

  	public EntityReference createEntityReference(Document document, String name) {
  	    return defaults.createEntityReference(document,name);
  	}

  	public Entity createEntity(Document document, 
  	                           String name, 
  	                           String publicId,
  	                           String systemId,
  	                           String uri) {
  	    return defaults.createEntity(document,name,publicId,systemId,uri);
  	}

  	public Notation createNotation(Document document, 
  	                               String name, 
  	                               String publicId, 
  	                               String systemId) {
  	    return defaults.createNotation(document,name,publicId,systemId);
  	}
}
