package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The BaseNodeImpl class implements the tree structure with add- and 
 * getChild operations.
 */

class BaseNodeImpl implements BaseNode {


	protected String name;
	/**
	 * Also marks whether childs and childsIndex exist: they are created when this is 0 and
	 * released by reset().
	 */
	int iNumberOfChildren = 0;
	protected BaseNode parent;
	/**
	 * Simple array for fast list access all entry's=>Access by name maybe expensive
	 * but getChild by number works fast
	 */
	protected ArrayList<BaseNode> childs;;
	/**
	 * Index map to acces all entry's by index in list at entry name
	 * entries with the same name because in case of attributes the attribute
	 * hash must be a reference hash (same instances for the same named objects
	 */
	protected HashMap<String,BaseNode> childsIndex;;
	/**
	 * ArrayList of childs which have multiple entries at one one level
	 * => ArrayList of BaseNodes (using this case)
	 */
	protected HashMap<String,ArrayList<BaseNode>> childsIndex2;


	/**
	 * Object Constructor with name of the Object.
	 */
	BaseNodeImpl() {
		this(null, null);
	}
	BaseNodeImpl(String name) {
		this(null, name);
	}
	BaseNodeImpl(BaseNode parent, String name) {
		this.name   = name;
		this.parent = parent;
	}

	/**
	 * Returns the "Node" name for that instance
	 * @return name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * sets the "Node" name for that instance
	 * @param name
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the Parent element
	 * @param parent
	 */
	@Override
	public void setParent(BaseNode parent) {
		this.parent = parent;
	}

	/**
	 * gets the parent element
	 */
	@Override
	public BaseNode getParent() {
  	return this.parent;
  }

	/**
	 * reset the entries and release the memory
	 */
	protected void reset() {
		// The lists only exist once a child was added, so with no children there is nothing to
		// clear.
		if (iNumberOfChildren!=0){
			childs.clear();
			childs=null;
			if (childsIndex!=null) {
				childsIndex.clear();
				childsIndex=null;
			}
			if (childsIndex2!=null) {
				childsIndex2.clear();
				childsIndex2=null;
			}
			iNumberOfChildren=0;
		}
		this.name   = null;
		this.parent = null;
	}

	/**
	 * Adds a child node to the Node object
	 * @param child to add to the object
	 */
	@Override
	public BaseNode addChild(BaseNode child, boolean bReuseNodes) {
		BaseNodeImpl existingNode=null;

		// Lazily creates the list and single name index on the first child.
		if(iNumberOfChildren==0) {
			childs=new ArrayList<>();
			childsIndex=new HashMap<>();
		}
		//Reuse an existing child of the same name if requested
		BaseNode bn = getChild(child.getName());
		if (bReuseNodes && bn!=null) {
			//Reuse object!!!
			child=bn;
		} else {
			child.setParent(this);
			iNumberOfChildren++;

			// A name lives either in childsIndex (exactly one child) or in childsIndex2 (two or
			// more), never in both.
			if (childsIndex2!=null) {
				//We have already use which goes to the array can add directly to known entrys
				ArrayList<BaseNode> v = childsIndex2.get(child.getName());
				if(v!=null) {
					//Child entry allready there add
					v.add(child);
				} else {
					//First entry for existing names => exists for the name in Array table?
					existingNode=(BaseNodeImpl)childsIndex.get(child.getName());
					// The second child of a name moves the first from childsIndex into a new list,
					// e.g. a, a gives childsIndex2{a:[a1,a2]}.
					if(existingNode!=null) {
						//Yes => create the child entry
						v=new ArrayList<>();
						v.add(existingNode);
						v.add(child);
						childsIndex2.put(child.getName(),v);
						childsIndex.remove(child.getName());
					} else {
						//No => put child into single entry
						childsIndex.put(child.getName(),child);
					}
				}
			} else {
				//Check if already exists for the name in Array table
				existingNode=(BaseNodeImpl)childsIndex.get(child.getName());
				if(existingNode!=null) {
					//Yes => create the array hash and array entry
					childsIndex2=new HashMap<>();
					ArrayList<BaseNode> v = new ArrayList<>();
					v.add(existingNode);
					v.add(child);
					childsIndex2.put(child.getName(),v);
					childsIndex.remove(child.getName());
				} else {
					//No => put child into single entry (first element)
					childsIndex.put(child.getName(),child);
				}
			}
			// childs keeps all children in insertion order regardless of name, for getChild(int).
			childs.add(child);//put into list
		}
		return child;
	}

	@Override
	public BaseNode addChild(BaseNode child) {
		BaseNodeImpl existingNode=null;

		if(iNumberOfChildren==0) {
			childs=new ArrayList<>();
			childsIndex=new HashMap<>();
		}
		child.setParent(this);
		childs.add(child);//put into list
		iNumberOfChildren++;

		// Same single versus multiple index rule as above, but without reuse: every call adds the
		// child.
		ArrayList<BaseNode> known = (childsIndex2!=null) ? childsIndex2.get(child.getName()) : null;
		if (known!=null) {
			//Name already has multiple entries => append
			known.add(child);
		} else {
			existingNode=(BaseNodeImpl)childsIndex.get(child.getName());
			if(existingNode!=null) {
				if (childsIndex2==null) {
					childsIndex2=new HashMap<>();
				}
				ArrayList<BaseNode> v = new ArrayList<>();
				v.add(existingNode);
				v.add(child);
				childsIndex2.put(child.getName(),v);
				childsIndex.remove(child.getName());
			} else {
				childsIndex.put(child.getName(),child);
			}
		}
		return child;
	}

	/***
	 * return the BaseNode childs acording to the name
	 * @param name to search in the hashmap
	 * @return BaseNode childs, Null if name is not in hashmap
	 */
	@Override
	public BaseNode getChild(String name) {
		BaseNode result=null;

		// This is the fastes solution
		if (iNumberOfChildren!=0){
			result = childsIndex.get(name);
			//check case when array exists
			if (result==null && childsIndex2!=null ){
				ArrayList<BaseNode> v = childsIndex2.get(name);
				if (v!=null ) {
					result = v.get(0);
				}
			}
		}
		return result;
	}

	/***
	 * Get number of childs
	 * @return number of childs
	 */
	@Override
	public int getChildCount() {
		return iNumberOfChildren; // Calc O(1)
	}

	/***
	 * return the BaseNode childs acording to the position
	 * @param pos position to search in collection
	 * @return BaseNode childs, 
	 */
	@Override
	public BaseNode getChild(int pos) {
		BaseNode result=null;

		// This is the fastes solution
		if (iNumberOfChildren>pos){
			result = childs.get(pos);
		}
		return result;
	}
	
	/***
	 * return the BaseNode childs count acording to the name
	 * @param name to search in the hashmap
	 * @return number of childs with that name, 0 if name is not in hashmap
	 */
	@Override
	public int getChildCount(String name) {
		int result=0;

		// This is the fastes solution
		if (iNumberOfChildren>0 && childsIndex.get(name)!=null){
			result = 1;
		}
		if (childsIndex2!=null ){
			ArrayList<BaseNode> v = childsIndex2.get(name);
			if (v!=null ) {
				result=v.size();
			}
		}
		return result;
	}
	
	//CHECK THIS FUNCTION IF USED!!!
	protected BaseNode changeName(String newName) {
		BaseNode result = this;
		BaseNodeImpl myParent = (BaseNodeImpl) getParent();
		if (myParent!=null) {
			String oldName = this.getName();
			if (!oldName.equals(newName)) {
				if (myParent.childsIndex.containsKey(newName)) {
					result = myParent.childsIndex.get(newName);
					if(result!=null) {
						if(myParent.childsIndex2==null) {
							myParent.childsIndex2=new HashMap<>();
						}
						//Add child to array
						ArrayList<BaseNode> v = new ArrayList<>();
						v.add(result);
						v.add(this);
						myParent.childsIndex2.put(newName,v);
						myParent.childsIndex.remove(newName);
					} else {
						myParent.childsIndex.put(newName,this);
					}
				} else if (myParent.childsIndex2!=null && myParent.childsIndex2.containsKey(newName)) {
					ArrayList<BaseNode> v = myParent.childsIndex2.get(newName);
					v.add(this);
				} else {
					myParent.childsIndex.put(newName,this);
				}
				this.name = newName;
				myParent.childsIndex.remove(oldName);
			}
		} else {
			this.name=newName;
		}
		return result;
	}

	/***
	 * returns the BaseNode container of that name an index
	 * @param name to search in the hashmap
	 * @return BaseNode at child entry name:index, Null if no entry
	 */
	@Override
	public BaseNode getChild(String name, int i) {
		BaseNode result=null;

		if (iNumberOfChildren>0){
			// When the name is not in childsIndex2 the single entry is returned for index 0 only.
			if (childsIndex2!=null) {
				ArrayList<BaseNode> v = childsIndex2.get(name);
				if (v!=null ) {
					if (i<v.size()){
						result = v.get(i);
					}
				} else if (i==0) {
					result=childsIndex.get(name);
				}
			} else  if (i==0) {
				result=childsIndex.get(name);
			}
		}
		return result;
	}

	/***
	 * returns all children as arrayList
	 * @return all children as arrayList
	 */
	ArrayList<BaseNode> getChildren() {
		ArrayList<BaseNode> result;

		if (iNumberOfChildren!=0){
			// Returns the live list, so changes by the caller affect this node.
			result = childs;
		} else {
			result = new ArrayList<>(0);
		}
		return result;
	}

	@Override
	public BaseNode addRecursiveChild(BaseNode child) {
		return null;
	}

	/**
	 * remove attribute/value instance
	 * @param name
	 */
	void remove(String name) {
		BaseNode node = getChild(name);
		// childs, the count and the name indexes are updated.
		if (node!=null && this.childs!=null && this.childs.remove(node)) {
			removeFromIndex(node);
			iNumberOfChildren--;
		}
	}
	
	void remove(BaseNode node) {
		if (node!=null && this.childs!=null && this.childs.remove(node)) {
			removeFromIndex(node);
			iNumberOfChildren--;
		}
	}

	private void removeFromIndex(BaseNode node) {
		String key = node.getName();
		if (childsIndex.get(key)==node) {
			childsIndex.remove(key);
		} else if (childsIndex2!=null) {
			ArrayList<BaseNode> v = childsIndex2.get(key);
			if (v!=null && v.remove(node) && v.size()==1) {
				childsIndex2.remove(key);
				childsIndex.put(key,v.get(0));
			}
		}
	}

}
