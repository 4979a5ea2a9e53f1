/*
 * Builds and queries one element of a parsed XML tree. Each node holds a namespace name, its
 * accumulated text, its attributes, an href and its children, kept both in insertion order and
 * grouped by internal name. The constructors that take a parent attach the new node to that parent
 * and copy the parent's whitespace mode, so an xml:space setting flows down to children created
 * afterwards. Text arrives in fragments through appendValue, which filters control characters
 * according to that mode, and finalizeValue trims the result afterwards, so it belongs after the
 * last appendValue.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;

class XMLNode
{
    /**
     * Both collections stay null until the first addChild; the accessors below test
     * childrenCounter before touching them, which is what keeps a leaf node from throwing.
     */
    protected ArrayList<XMLNode> children = null;
    protected Hashtable<String, ArrayList<XMLNode>> childrenIndex = null;
    protected XMLNode parent;
    /**
     * Tracks the size of children and doubles as the "lists allocated" flag for addChild and the
     * lookups.
     */
    int             childrenCounter = 0;
    XMLNamespaceName xmlname = null;
    String          value           = "";
    // Very simple implementation of attributes: one single instance as attribute of this object.
    XMLAttributes  attributes       = null;
    
    // 2: xml:space="preserve", 0: default handling
    private int iWhitespaceHandling = 0;
    private boolean arrayHead = false;
    
    
      /**
       * Encoded reference (href) of this node.
       */
    String href = null;
    
    protected XMLNode()
    {
    }
    
    protected XMLNode(
            String prefixName,
            String uri,
            String localName)
    {
        this(prefixName, uri, localName, null);
    }

    protected XMLNode(
        String anPrefixName, 
        String anUri, 
        String anLocalName,
        XMLNode newParent
        )
    {
        // XMLNamespaceName takes the URI first, then the prefix, unlike this constructor's
        // parameter order.
        xmlname = new XMLNamespaceName(anUri, anPrefixName, anLocalName);
        if (newParent != null)
        {
            // xmlname must be set before this call, because addChild files the child in the
            // parent's index under getName().
            newParent.addChild(this);
            // The mode is copied once at construction, so a later change to the parent's mode does
            // not reach children that already exist.
            iWhitespaceHandling = newParent.iWhitespaceHandling;
        }
    }
    
    
    protected XMLNode(
            XMLNamespaceName xmlNamespaceName,
            XMLNode newParent)
    {
        xmlname = xmlNamespaceName;
        if (newParent != null)
        {
            newParent.addChild(this);
            iWhitespaceHandling = newParent.iWhitespaceHandling;
        }
    }

    void setParent(XMLNode newParent)
    {
        parent = newParent;
    }
    
    XMLNode getParent()
    {
        return parent;
    }
    
    
    protected void acceptWhitespaces(int iAccept)
    {
    		this.iWhitespaceHandling = iAccept;
    }

    protected int acceptWhitespaces()
    {
    		return iWhitespaceHandling;
    }
    
    protected void addChild(XMLNode child)
    {
        // Allocates the list and index lazily on the first child, so leaf nodes carry no
        // collections.
        if (childrenCounter == 0)
        {
        	children = new ArrayList<>();
        	childrenIndex = new Hashtable<>();
        }
        child.setParent(this);
        children.add(child);
        
        // Add to hashtable
        String name = child.getName();
        // Children sharing a name are appended in document order, so getChild(name, 1) yields the
        // second occurrence.
        ArrayList<XMLNode> vChildren = childrenIndex.get(name);
        if (vChildren == null)
        {
        	vChildren = new ArrayList<>();
            childrenIndex.put(name, vChildren);
        }
        vChildren.add(child);
        
        
        childrenCounter++;
    }
    
    private String getName()
    {
      return xmlname.getInternalName();
    }
    
    protected void appendValue(String valueFragment)
    {
      // In preserve mode only line feed survives among control characters; tab becomes a space and
      // the rest, including carriage return, are dropped, so "a\r\n\tb" appends "a\n b".
      if (iWhitespaceHandling == 2)
      {
	    int     len         = valueFragment.length();
	    StringBuffer   stringBuffer = new StringBuffer();
	    char    c;
	    for (int i = 0; i < len; i++)
	    {
		    c = valueFragment.charAt(i);
		    if (c < 32)
		    {
			    if (c == 0x0a)
			    {
				    stringBuffer.append(c);
			    }
			    else if (c == 0x09)
			    {
				    stringBuffer.append((char) 32);
			    }
		    }
		    else
		    {
			    stringBuffer.append(c);
		    }
	    }		
	    this.value += stringBuffer.toString();
      }
      else
      {
	    // In default mode line feeds are dropped as well, so "a\r\n\tb" appends "a b"; surrounding
	    // blanks are removed later by finalizeValue.
	    int     len         = valueFragment.length();
	    StringBuffer   stringBuffer = new StringBuffer();
	    char    c;
	    for (int i = 0; i < len; i++)
	    {
		    c = valueFragment.charAt(i);
		    if (c < 32)
		    {
			    if (c == 0x09)
			    {
				    stringBuffer.append((char) 32);
			    }
		    }
		    else
		    {
			    stringBuffer.append(c);
		    }
	    }		
	    this.value += stringBuffer.toString();
      }
    }

    void finalizeValue()
    {
      // Trimming applies only in default mode; in preserve mode the accumulated text is returned
      // exactly as appended.
      if (iWhitespaceHandling != 2)
      {
  	    this.value = this.value.trim();
      }
    }
    
    protected String getValue()
    {
        return value;
    }

    protected void setReference(String ref)
    {
      href = ref;
    }
    
    protected String getReference()
    {
      return href;
    }
    
    // methods for DEBUG ONLY
    void dump()
    {
        dump(0);
    }
    
    private void dump(int level)
    {
        System.out.println(level + ": " + getXMLName().getPrefixName() + "/in=" + getName() + "=" + getValue() + "  ** href = " + getReference() + "obj=" + this);
        if (attributes != null)
        {
          int atts = attributes.getLength();
          System.out.println("--# att = " + atts);
          attributes.dump();
        }
        for (int i = 0; i < childrenCounter; i++)
        {
            children.get(i).dump(level + 1);
        }
    }

    XMLAttributes getAttributes()
    {
        return attributes;
    }

    // Stores the attributes and evaluates xml:space
    void setAttributes(Attributes saxAttributes)
    {
      attributes = new XMLAttributes(saxAttributes);
      if (attributes != null)
      {
    	  // Looks up the attribute space in the standard XML namespace. Any value other than
    	  // "preserve" resets the mode to default, while an absent attribute keeps the mode
    	  // inherited from the parent.
    	  String val = attributes.getValue("http://www.w3.org/XML/1998/namespace", "space");
    	  if (val != null)
    	  {
    		  if (val.equals("preserve"))
    		  {
    			  iWhitespaceHandling = 2;
    		  }
    		  else
    		  {
    			  iWhitespaceHandling = 0;
    		  }
    	  }
      }
    }

    int getChildCount()
    {
        return childrenCounter;
    }

    XMLNode getChild(int posIndex)
    {
        XMLNode result = null;
        // An index at or beyond the child count returns null instead of throwing.
        if (childrenCounter > 0 && childrenCounter > posIndex)
        {
            result = children.get(posIndex);
        }
        return result;
    }
    
    XMLNamespaceName getXMLName()
    {
      return xmlname;
    }
    
    /**
     * Returns the first child with this internal name, or null when there is none or the node has
     * no children.
     */
    XMLNode getChild(String name)
    {
        XMLNode bn = null;
        if (childrenCounter > 0)
        {
            ArrayList<XMLNode> vChildren = childrenIndex.get(name);
            if (vChildren != null)
            {
                bn = vChildren.get(0);
            }
        }   
        return bn;
    }

    /**
     * Performs the same lookup as getChild(String) and returns the same node.
     */
    XMLNode getChild2(String name)
    {
        XMLNode bn = null;
        if (childrenCounter > 0)
        {
            ArrayList<XMLNode> vChildren = childrenIndex.get(name);
            if (vChildren != null)
            {
                bn = vChildren.get(0);
            }
        }   
        return bn;
    }
    
    /**
     * Returns the node's own list rather than a copy, and null before any child is added.
     */
    ArrayList<XMLNode> getChildren()
    {
        return children;
    }

    XMLNode getChild(String name, int index)
    {   
        XMLNode bn = null;
        if (childrenCounter > 0)
        {
            ArrayList<XMLNode> vChildren = childrenIndex.get(name);
            // Asking for occurrence 2 of a name that appears twice returns null.
            if (vChildren != null && vChildren.size()>index)
            {
                bn = vChildren.get(index);
            }
        }
        return bn;
    }

    int getChildCount(String mnName)
    {
      int result = 0;
        if (childrenCounter > 0)
        {
            ArrayList<XMLNode> res = childrenIndex.get(mnName);
            if (res != null)
            {
              result = res.size();
            }
        }   
        return result;
    }

    /**
     * Returns the index's own list for that name, so changes made by the caller alter this node's
     * lookups; it is null when the name is absent.
     */
    ArrayList<XMLNode> getChildren(String mnName)
    {
      ArrayList<XMLNode> result = null;
        if (childrenCounter > 0)
        {
            result = childrenIndex.get(mnName);
        }   
        return result;
    }

    boolean isArrayHead()
    {
      return arrayHead;
    }
    
    void setArrayHead(boolean head)
    {
      arrayHead = head;
    }
    

}
