package com.zallador.entirex.xml.rt;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

class XMLMapEngine extends HandlerBase {
  /** XMLRuntime */
  private XMLRuntime xmlrt;

  /** Stack of current Cursor instances.*/
  private Vector     cursors;

  /** Specifies level of trace information. */
  private static final int      TRACELEVEL = 0;

  /**
   * Indicates whether the content string should be trimmed.
   */
  private static final boolean DO_TRIM = true;

  /**
   * Current depth in XML tree.
   */
  private int        level;

  /**
   * Vector of vectors of operators to perform actual mapping.
   * The vector operators contain vectors of operators on the i-th level.
   */
  private Vector operators;

  /**
   * String buffer to retrieve tokenized data from the parser driver.
   * This helps in trimming the data which disables white space exploding.
   */
  private StringBuffer cbuf;

  /**
   * Number of mapping structures loaded into this instance.
   */
  private int loaded;

  /**
   * Root node of Mapping structure where the top-level mapping
   * structures under the root node (i.e. the root children) specify
   * the different output type of this this map engine.
   */
  private MapNode mapRoot;

  public XMLMapEngine(XMLRuntime xmlrt, MapNode mapRoot) {
    this.xmlrt = xmlrt;
    cursors  = new Vector();
    // -1 means outside any element; the first startElement moves to level 0.
    level = -1;
    operators = new Vector();
    loaded = 0;
    this.mapRoot = mapRoot;
    cbuf = new StringBuffer();
  }

  /**
   * Runs operators on level <code>level</code> with a paramater
   * being current state of cursor.
   */
  private void accept(Cursor cursor) {
    // Elements deeper than any mapping level have no operators and are skipped.
    if (level >= operators.size())
      return;

    Vector ops = (Vector) operators.elementAt(level);
    for (int i = 0; i < ops.size(); i++) {
      Op op = (Op) ops.elementAt(i);
      op.accept(cursor);
    }
  }

  // HandlerBases' methods overridden:

  /**
   * Receive notification of character data.
   */
  public void characters(char ch[], int start, int length) {
    // Chunks are appended and the buffer is cleared at element boundaries, so only the text
    // after the last child element survives; character data before child elements is lost.
    cbuf.append(ch, start, length);
  }

  /**
   * Create Op (operator) instance.
   *
   * @param parent  Parent operator or <code>null</code>
   *                for operator on first level in tree
   *
   * @param n Current mapping node to create operator from
   *
   * @return Newly created operator or <code>null</code>
   *         to indicate unrecognized node
   */
  private Op createOp(Op parent, MapNode n) {
    // ChildIteratorMapping is tested inside ChildIndexMapping, so it must be a subtype of it; the
    // order of these checks selects the most specific operator.
    if (n instanceof ChildNameMapping) {
      return new OpName(parent, (ChildNameMapping) n);
    } else
    if (n instanceof ChildIndexMapping) {
      ChildIndexMapping cxm = (ChildIndexMapping) n;
      if (cxm instanceof ChildIteratorMapping) {
        ChildIteratorMapping cxim = (ChildIteratorMapping) cxm;
        if (cxim.getChildName() != null)
          return new OpNameIterator(parent, cxim);
        else
          return new OpIterator(parent, cxim);
      } else {
        if (cxm.getChildName() != null)
          return new OpNameIndex(parent, cxm);
        else
          return new OpIndex(parent, cxm);
      }
    } else
    if (n instanceof AttributeNameMapping) {
      // ignore attributes ...
      return null;
    } else
      // or a mapping node without child
      return null;
  }

  /**
   * Builds operators for mapping-structure.
   *
   * @param level 0 based level number.
   * @param parent Parental operator.
   * @param n Current node in mapping structure.
   */
  private void createOperators(int level, Op parent, MapNode n) {
    Op op = createOp(parent, n);
    // A null operator also cuts off its whole subtree, so children of ignored nodes are never
    // mapped.
    if (op != null) {
      registerOp(level, op);

      for (int i = 0; i < n.getChildCount(); i++)
        createOperators(level+1, op, (MapNode) n.getChild(i));
    }
  }

  /**
   * Receive notification of the end of an element.
   */
  public void endElement(String name) throws SAXException {
    // Fire trigger on current level
    fire();
    cbuf.setLength(0);
    // and leave element
    leaveLevel();
  }

  /**
   * Enter next element level.
   */
  private void enterLevel() {
    level++;
    // Cursors are reused across siblings; one is created only the first time a depth is reached.
    while (cursors.size() <= level)
      cursors.addElement(new Cursor());
  }

  private void fire() throws SAXException {
    if (level >= operators.size())
      return;

    Vector     vops = (Vector) operators.elementAt(level);
    String content;

    //!!! cbuf used to avoid blanks to explode containers
    // or to avoid exceptions of converter due to prolog
    // type with trim
    if (DO_TRIM)
      content = cbuf.toString().trim();
    else
      content = cbuf.toString();

    for (int i = 0; i < vops.size(); i++) {
      Op op = (Op) vops.elementAt(i);
      // Only operators whose whole ancestor chain matched the element post content.
      if (op.accepts()) {
        op.fire(xmlrt, content);
      }
    }
  }

  /**
   * Return the current cursor instance at <code>level</code>.
   * The constraint 0 <= <code>level</code> <= levels.size() holds.
   */
  private Cursor getCursor(int level) {
    return (Cursor) cursors.elementAt(level);
  }

  /**
   * Returns true if this instance contains mapping information.
   */
  private final boolean isLoaded() {
    return loaded > 0;
  }

  /**
   * Leave actual element level - go to parent level.
   */
  private void leaveLevel() {
    level--;
    // Resets the grandchild level's cursor so that counting of child positions and names restarts
    // under the next sibling element, while the child level keeps counting siblings.
    if (level+2 < cursors.size())
      getCursor(level+2).reset();
  }

  /**
   * Add operator <code>op</code> to level <code>level</code>.
   *
   * @param level Goal level of operator <code>op</code>.
   * @param op    Operator to register.
   */
  private void registerOp(int level, Op op) {
    while (operators.size() <= level)
      operators.addElement(new Vector());

    Vector vops = (Vector) operators.elementAt(level);
    vops.addElement(op);
  }

  public void reload() {
    // Only operators are rebuilt; cursors and level keep their state until reset() is called.
    if (isLoaded())
      operators.removeAllElements();

    // the 0 level in mapping structure is pseudo
    // - don't register!

    for (int i = 0; i < mapRoot.getChildCount(); i++) {
      // for all childs of child ...
      createOperators(0, null, (MapNode) mapRoot.getChild(i));
    }

    loaded++;
  }

  public void reset() {
    cursors.removeAllElements();
    level = -1;

    cbuf = new StringBuffer();
  }

  /**
   * Receive notification of the beginning of an element.
   */
  public void startElement(String name, AttributeList attributes) throws SAXException {
    cbuf.setLength(0);
    enterLevel();
    Cursor cursor = getCursor(level);
    cursor.enter(name, attributes);

    // The cursor is updated before the operators are evaluated so that they see this element's
    // position and name count.
    accept(cursor);
  }

  /**
   * I wrap an Integer in order to avoid instantiating two objects per
   * entered element within the hashtable. Together with the
   * calculation of the string's hashcode, this is expensive.
   */
  private class Int {
    /** Internal integer value. */
    public int     ival;

    /**
     * Constructs an instance.
     */
    public Int(int ival) { this.ival = ival; }
  }

  class Cursor {
    /** Current index to measure present name of element. */
    int index;
    /** Element name. */
    String name;
    /** Attributes. */
    AttributeList attributeList;

    private Hashtable nameIndex;

    Cursor() {
      index = -1;
      nameIndex = new Hashtable();
      name = null;
      attributeList = null;
    }

    /**
     * Enter the current element and register its name every time it
     * has been found in level l.
     */
    void enter(String name, AttributeList al) {
      this.name = name;
      index++;
      attributeList = al;
      registerName(name);
    }

    /** Get number of occurrence of actual element, or -1 if not found. */
    int getNameIndex(String name) {
      Int i = (Int) nameIndex.get(name);
      return (i != null) ? i.ival : -1;
    }

    private void registerName(String name) {
      Int i = (Int) nameIndex.get(name);
      if (i == null) {
        // Starts at -1 so the first occurrence of a name gets index 0.
        i = new Int(-1);
        nameIndex.put(name, i);
      }

      i.ival++;
    }

    void reset() {
      index = -1;
      nameIndex = new Hashtable();
      name = null;
      attributeList = null;
    }
  }

  abstract class Op {
    /**
     * Whether this operator accepts the current element.
     */
    protected boolean stateAccept;

    /**
     * Parental operator if there is such one. Otherwise <code>parent</code>
     * is the root with <code>null</code> value.
     */
    protected Op parent;

    /**
     * To hold actual index state for every entry from level 0 to current level.
     */
    protected IndexStack indexes;

    /**
     * To hold actual mapping node.
     */
    protected MapNode attached;

    /**
     * Instance to hold information about attributes attached to actual mapping node.
     */
    protected AttachedAttributes attributes;

    Op(Op parent, MapNode n) {
      this.parent = parent;
      stateAccept = false;
      // Operators below an iterator share its IndexStack, so every operator in one branch posts
      // with the same index values.
      indexes = (parent != null) ? parent.indexes : null;
      attached = (MapNode) n.getAttached();
      attributes = new AttachedAttributes(n);
      // Attribute posts use the same index stack as the element content.
      attributes.setIndexes(indexes);
    }

    abstract void accept(Cursor cursor);

    protected void acceptAttributes(Cursor cursor) {
      attributes.accept(cursor);
    }

    /** Current state of operator.*/
    boolean accepts() {
      return stateAccept;
    }

    /** Sets stateAccept to true.*/
    protected final void doAccept() {
      stateAccept = true;
    }

    /** Sets stateAccept to false.*/
    protected final void doNotAccept() {
      stateAccept = false;
    }

    void fire(XMLRuntime xmlrt, String content) throws SAXException {
      attributes.fire(xmlrt);

      if (attached == null)
        return;

      try {
        xmlrt.post(attached, content, indexes);
      } catch (Exception e) {
        throw new SAXException(e);
      }
    }

    /**
     * Returns true in the case there is no parent operator. Otherwise
     * this methods returns the actual state of the parent operator.
     */
    protected final boolean parentAccepts() {
      // Top-level operators have no parent and only have to match the element itself.
      return (parent != null) ? parent.accepts() : true;
    }

    /**
     * Sets indexes to indexes.
     * @param indexes is instance of IndexStack to be set.
     */
    protected void setIndexes(IndexStack indexes) {
      this.indexes = indexes;
      attributes.setIndexes(indexes);
    }
  }

  class OpName extends Op {
    /** The name of this operator - used to compare with actual element name.*/
    String name;

    /** The constructor - makes a new instance.*/
    public OpName(Op parent, ChildNameMapping cm) {
      super(parent, cm);
      name = cm.getName();
    }

    /**
     * Parent result is true if parent result
     * and this node is accepted, otherwise it's false.
     */
    void accept(Cursor cursor) {
      // parentAccepts is read while accepting, so parent operators must run first; operators at a
      // lower level are always processed before deeper ones.
      if (parentAccepts() && name.equals(cursor.name)) {
        acceptAttributes(cursor);
        doAccept();
      } else
        doNotAccept();
    }

    public String toString() {
      return "OpName("+name+")";
    }
  }

  class OpIndex extends Op {
    /** Not using indexes but simple int to access. */
    int index;

    public OpIndex(Op parent, ChildIndexMapping cx) {
      super(parent, cx);
      index = cx.getIndex();
    }

    /**
     * Parent result is true if parent result and this node is accepted,
     * otherwise it's false.
     */
    void accept(Cursor cursor) {
      if (parentAccepts() && index == cursor.index) {
        acceptAttributes(cursor);
        doAccept();
      } else
        doNotAccept();
    }

    public String toString() {
      return "OpIndex("+index+")";
    }
  }

  /** Operator used for iteration. */
  class OpIterator extends Op {
    /** Position in iterator. */
    int pos;

    /**
     * IndexStores are allocated where necessary and reused down the tree
     * below the last iteration. This guarantees that all index stores
     * which correspond to the same part of the current element tree are
     * synchronous during processing.
     */
    public OpIterator(Op parent, ChildIteratorMapping ci) {
      super(parent, ci);
      // The first iterator on a path creates the stack; nested iterators push additional slots
      // onto the same one.
      if (indexes == null)
        setIndexes(new IndexStack());
      // Records this iterator's slot; for example, a second nested iterator gets slot 1.
      pos = indexes.size();
      indexes.push(-1);
    }

    /**
     * Accept for iterator, means superior is accepted -
     * index should be incremented.
     */
    void accept(Cursor cursor) {
      if (parentAccepts()) {
        acceptAttributes(cursor);
        doAccept();
        // The slot stores the element's overall position among its siblings, starting at 0.
        indexes.set(pos, cursor.index);
      } else
        doNotAccept();
    }

    public String toString() {
      return "OpIterator(*)";
    }
  }

  /** The operator class for indexed named operator.*/
  class OpNameIndex extends Op {
    /** The name of this operator - used to compare with actual element name.*/
    String name;
    /** The index of this operator - used to compare with actual element index.*/
    int index;

    public OpNameIndex(Op parent, ChildIndexMapping cxm) {
      super(parent, cxm);
      name = cxm.getChildName();
      index = cxm.getIndex();
    }

    /**
     * Parent result is true if parent result
     * and this node is accepted, otherwise it's false.
     */
    void accept(Cursor cursor) {
      if (parentAccepts() && name.equals(cursor.name) && cursor.getNameIndex(name) == index) {
        acceptAttributes(cursor);
        doAccept();
      } else
        doNotAccept();
    }

    public String toString() {
      return "OpNameIndex("+name+","+index+")";
    }
  }

  /** Operator used for indexed & named iteration. */
  class OpNameIterator extends Op {
    String name;
    int pos;

    public OpNameIterator(Op parent, ChildIteratorMapping ci) {
      super(parent, ci);
      if (indexes == null)
        setIndexes(new IndexStack());
      name = ci.getChildName();
      pos = indexes.size();
      indexes.push(-1);
    }

    /**
     * Accept for iterator, means, superior is accepted and
     * name fits - index should be incremented
     */
    void accept(Cursor cursor) {
      if (parentAccepts() && name.equals(cursor.name)) {
        acceptAttributes(cursor);
        doAccept();
        // The slot stores the element's occurrence count for this name only, so other sibling
        // names do not shift it.
        indexes.set(pos, cursor.getNameIndex(name));
      } else
        doNotAccept();
    }

    public String toString() {
      return "OpNameIterator("+name+"*)";
    }
  }

  class AttachedAttributes {

    /**
     * Contains attributes attached to an attribute name action node.
     *
     */
    class Attr {
      MapNode attached;
      String  value;

      /**
       * Create an attribute.
       *
       * @param attached Mapping to attribute attached
       * @param value
       */
      Attr(MapNode attached, String value) {
        this.attached = attached;
        this.value = value;
      }
    }

    /**
     * Vector to hold all selected attributes (<code>Attr</code>).
     */
    private Vector vattached = null;

    /**
     * Stack of current indexes.
     */
    private IndexStack indexes = null;

    /**
     * Reference to the mapping node.
     */
    private MapNode mapNode;

    /**
     * Constructs an instance.
     *
     * @param mapNode Mapping tree node containing childs mapping attributes
     */
    public AttachedAttributes(MapNode mapNode) {
      this.mapNode = mapNode;
    }

    /**
     * Builds attribute entries for current element.
     *
     * @param cursor Current cursor.
     */
    public void accept(Cursor cursor) {
      // Without attributes the previous element's selections are kept and may be posted again.
      if (cursor.attributeList == null)
        return;

      // Attributes are collected at start time because the AttributeList is available only then;
      // they are posted later when the element ends.
      vattached = new Vector();

      for (int i = 0; i < mapNode.getChildCount(); i++) {
        MapNode cn = (MapNode) mapNode.getChild(i);
        MapNode at = (MapNode) cn.getAttached();

        // Children with no attached target node are skipped.
        if (at == null)
          continue;

        if (cn instanceof AttributeNameMapping) {
          String name = ((AttributeNameMapping) cn).getAttributeName();
          String value = cursor.attributeList.getValue(name);
          if (value != null)
            vattached.addElement(new Attr(at, value));
        }
      }
    }

    public void fire(XMLRuntime xmlrt) throws SAXException {
      if (vattached == null)
        return;

      for (int i = 0; i < vattached.size(); i++) {
        Attr attr = (Attr) vattached.elementAt(i);

        try {
          xmlrt.post(attr.attached, attr.value, indexes);
        } catch (Exception e) {
          throw new SAXException(e);
        }
      }
    }

    /**
     * Sets indexes to indexes.
     */
    public void setIndexes(IndexStack indexes) {
      this.indexes = indexes;
    }
  }
}
