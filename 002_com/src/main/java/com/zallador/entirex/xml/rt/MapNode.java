package com.zallador.entirex.xml.rt;

import java.util.StringTokenizer;

/**
 * A node which is the base for a mapping descriptor.
 * Such a descriptor is built from any mappable BaseNode.
 * A MapNode has a name and an attached mapping 
 * which defines the mapping of the value nodes 
 * insight the source of the mapping descriptor,
 * to the nodes of the target (given to Mapping.map).
 *
 * A MapNode also has references to the ChildMapping
 * like ChildName, ChildIndex, ChildIterator and AttributeName mappings.
 * These references have to be defined to build a mapping descriptor.
 */

class MapNode extends BaseNodeImpl {
	BaseNode mapped = null;
	
	public MapNode( String name ) {
		super(name);
	}

	/* Adds the pathes into the node and all its children */
	
	public static MapNode addPath(MapNode root, String pathWithAttr) throws XMLException {
		return addPath(root, pathWithAttr, null);
	}	
	
	public static MapNode addPath(MapNode root, String pathWithAttr, IndexStack istack) throws XMLException {

		MapNode mn = root;
		String path, attr;
		int created = 0;
			
		// Empty segments such as "//" are dropped by the tokenizer.
		StringTokenizer st = new StringTokenizer(pathWithAttr, "/");		

		while (st.hasMoreTokens()) {
			
			path = st.nextToken();
			int at = path.indexOf('@');
			// "name@attr" splits into the path part and the attribute that follows it.
			if (at >= 0) {
				attr = path.substring(at + 1);
				path = path.substring(0, at);
							
			} else
				attr = null;
						
			// the MapNode to be created

			if (path != null && path.length() > 0) {
				MapNode mnCreate;
				
				// Looks up an existing child by the segment text, so repeated paths reuse the same
				// nodes.
				MapNode mnChild = mn == null ? null : (MapNode)mn.getChild(path);
				if (mnChild == null) {
					// if mn is null, there is no child
					int star = path.indexOf('*');
					// Any '*' makes an iterator; text before it, if any, limits the iterator to
					// that child name.
					if (star >= 0) {
						if (star == 0) 
							mnCreate = (MapNode) new ChildIteratorMapping();
						else
							mnCreate = (MapNode) new ChildIteratorMapping(path.substring(0,star));
						
					} else {
						int idx = path.indexOf('#');

						if (idx >= 0) {
							int colIdx = -1;

							try {
								// Everything after '#' must parse as an int, e.g. "chapter#1"
								// gives index 1; "chapter#x" raises XMLException 4.
								colIdx = Integer.parseInt(path.substring(idx + 1));
							} catch (NumberFormatException e) {
								throw new XMLException(4, "# must follow a number");
							}
							if (idx > 0)
							  mnCreate = (MapNode) new ChildIndexMapping(path.substring(0, idx),
									colIdx);
							else
							  mnCreate = (MapNode) new ChildIndexMapping(colIdx);
						} else 
							mnCreate = (MapNode) new ChildNameMapping(path);
					}
				
					// With a null root, the first node created becomes the root of a detached
					// chain.
					if (mn != null) {
						created ++;
						mn.addChild(mnCreate);
					}
					mn = mnCreate;
				} else 
					mn = mnChild;
			}
			
			/* insert attribute path into the mapping tree */

			if (attr != null) {
					// check if it already exists.	
				MapNode mnAttr = (MapNode)mn.getChild(AttributeNameMapping.getKey(attr));
				if (mnAttr == null) {
					created ++;				
					mn.addChild(mnAttr = (MapNode) new AttributeNameMapping(attr));
				}
				mn = mnAttr;
			}
		}	
		
		return mn;
	}	
	
	/**
	 * Attach parameter to node
	 */
	public	void	attach( BaseNode mapped ) {
		this.mapped = mapped;
	}
	public MapNode findAttributeNameMapping(String name) {
		return (MapNode) getChild(AttributeNameMapping.getKey(name));
	}
	public MapNode findChildIndexMapping(int index) {
		return (MapNode) getChild(ChildIndexMapping.getKey(index));
	}
	public MapNode findChildIndexMapping(String childName, int index) {
		return (MapNode) getChild(ChildIndexMapping.getKey(childName, index));
	}
	public MapNode findChildIteratorMapping() {
		return (MapNode) getChild(ChildIteratorMapping.getKey());
	}
	public MapNode findChildIteratorMapping(String childName) {
		return (MapNode) getChild(ChildIteratorMapping.getKey(childName));
	}
	public MapNode findChildNameMapping(String childName) {
		return (MapNode) getChild(ChildNameMapping.getKey(childName));
	}
	/**
	 * Get attached Node
	 */
	public	BaseNode	getAttached() { return mapped; }
	
	/*
	 * Do navigation via '/' on a base node
 	 * @return the node or null if there is no such a child.
	 */
	public BaseNode go(BaseNode n) {
		// Base nodes do not navigate; subclasses override this.
		return null;
	}

	private static final int TRACELEVEL = 0;
	
	public void print(int level) {
		for (int i = 0; i < level; i ++)
			System.out.print("    ");					
		System.out.println(new StringBuffer("MapNode: ").append(toString()).toString());
				
		for (int i = 0; i < getChildCount(); i ++) 
			((MapNode) getChild(i)).print(level + 1);
	}
}
