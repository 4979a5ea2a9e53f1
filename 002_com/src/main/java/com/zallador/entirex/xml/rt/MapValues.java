package com.zallador.entirex.xml.rt;

import java.util.Stack;

class MapValues {
	private ValueNode targetValue;
	private ValueNode sourceValue;
	private MapNode mnSource;
	private IndexStack indexes;
	
	private static final int TRACELEVEL = 0;
	
	/**
	 * Initializes mapping, at this stage, mapping-out has
	 * already occured.
	 *
	 * @param targetValue node which is given by the application that is the target of this mapping
	 * @param sourceValue node, built from the mapping descriptor (not BaseNode!) 
	 */
	public MapValues( ValueNode targetValue, ValueNode sourceValue, MapNode mnSource) throws XMLException {

		this.targetValue = targetValue;
		this.sourceValue = sourceValue;
		this.mnSource = mnSource;
		indexes = new IndexStack();
		mapChilds(mnSource, sourceValue, indexes);
	}
	
	/**
	 *
	 * Maps the complete source.
	 *
	 * @param mapping mapping to be applied, source to set the target to.
	 * @param source base node data source
	 * @param indexes to be set for iterators (Node.*Mapping).
	 */
	private void map( MapNode mapping, ValueNode source, IndexStack indexes) throws XMLException {

		if (mapping instanceof ChildIteratorMapping) {
		
			// this mapping is an iterator over all childs
			//
			// if the iterator has an attached mapping, we assume, that this
			// mapping has a value to be mapped.
			//
			// otherwise, the iterator will be mapped over the child values.
			//				
			
			indexes.push( -1 );
			ChildIndexMapping ci = (ChildIteratorMapping) mapping;
			int n = ci.getChildName() != null ? source.getChildCount(ci.getChildName()) : source.getChildCount();
			ValueNode c;

			if (mapping.getAttached() != null) {
				for ( int i = 0; i < n; i ++ ) {
						ci.setIndex( i );
						if ((c = (ValueNode) ci.go(source)) == null) break;
						indexes.setTopValue( i );
						
						set( indexes, (MapNode) mapping.getAttached(), c.getValue());
				}
			} else {
						/* This mapping is a map over child values without an attached
								meta node. */
				for ( int i = 0; i < n; i ++ ) {
						ci.setIndex( i );
						if ((c = (ValueNode) ci.go(source)) == null) break;
						indexes.setTopValue( i );
						mapChilds(mapping, c, indexes);
				}
			}
			// The pop matches the push above, so outer levels see the stack as it was.
			indexes.pop();
		
		} else if (mapping instanceof AttributeNameMapping &&
				   mapping.getAttached() != null) {

				/* Map attribute node to value */

				String attrName = ((AttributeNameMapping) mapping).getAttributeName();
				set( indexes, (MapNode) mapping.getAttached(),
					 source.getAttributes().getAttributeValue( attrName ));

		} else {
				/* Map a single node 
					(ChildIndex, ChildName or AttributeName)
				   with optional childs */
			ValueNode	c = (ValueNode) mapping.go(source);
					
			if (c != null) {
				ValueNode vc;

				// A node that has an attached mapping but a null value falls through to mapping
				// its children.
				if (mapping.getAttached() != null &&
				    (vc = c).getValue() != null) {
						set( indexes, (MapNode) mapping.getAttached(),
									vc.getValue());
				}
				else
					mapChilds(mapping, c, indexes);
			}
		}
	}
	
	private void mapChilds(MapNode mapping, ValueNode source, IndexStack indexes) throws XMLException {
		for (int i = 0; i < mapping.getChildCount(); i ++) 
			map((MapNode) mapping.getChild(i), source, indexes);
	}
	
	/**
	 * Set mapping-in data.
	 *
	 * @param indexes an array of index values
	 * @param mapping the mapping which we want to map-in
	 * @param value the value to be set by the the mapping.
	 */
	private void set( IndexStack indexes, MapNode mapping, String value) throws XMLException {

		/* Find target node */

			/* Create target tree */
		Stack stackTarget = new Stack();
		MapNode mn = mapping;

			/* build stack to target node */
		while (mn != null && mn != mnSource.getAttached()) {
			stackTarget.push(mn);
			mn = (MapNode) mn.getParent();
		}

		int index = -1;
 		mn = null;
 		ValueNode w = targetValue;

			/* apply stack to the new target tree */
		while (!stackTarget.isEmpty() && w != null) {
		
			mn = (MapNode)stackTarget.pop();
			if (mn instanceof ChildIteratorMapping) {
			
				/*
				 * Here we handle the child iterator, which
				 * iterates over all childs. Each childs index
				 * (#0 -> #N) will be set now from the indexes position.
				 */
				
				ChildIndexMapping ci = (ChildIteratorMapping) mn;
				// The n-th iterator on the path takes the n-th index from the stack. This relies
				// on map() having pushed exactly that many levels.
				index ++;
				
				// Changes the shared iterator node, so go() below picks the child at the current
				// iteration index.
				ci.setIndex( indexes.get(index));
			} else if ( mn instanceof AttributeNameMapping ) {
				/*
				 * Here we handle the attribute 'mapping'
				 */
				AttributeNameMapping amn = (AttributeNameMapping) mn;
				String attrName = amn.getAttributeName();
			
				// An attribute ends the path; the value goes to the attribute and not to a node.
				w.getAttributes().setAttribute( attrName, value );
				return;
			}
				
			w = (ValueNode) mn.go(w);
		}
		
		if (w != null) {
			w.setValue(value);
		} else {
			// Raised when any step of the path finds no matching node in the target tree.
			throw new XMLException(4,
				new StringBuffer("cannot find a target mapping value on ").
					append(mapping).append("!").toString());
		}
	}
}
