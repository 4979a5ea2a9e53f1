/*
 * Models one node of a dynamic service's format tree. The constructor turns a one-character type
 * code, two lengths, up to three array dimensions and an AttributList into a T_x type. Group
 * entries hold their children in a FormatBufferEntries list and keep a back link to their parent.
 * Callers query direction, dimensions and attributes, render the node as IDL-like text, and
 * compute Cobol byte lengths and offsets. Lengths are cached per entry on first computation, while
 * offsets are assigned to the whole tree at once from a root list. An entry must know its root
 * list before lengths are computed for zero-length A, K or B items.
 */
package com.zallador.entirex.dynamicrpc;

/** This class represents one Entry within the format structure of a dynamic
* service. It is designed especially for query and modification of the
* structure.
*/
public class FormatBufferEntry {
  public static final int T_A  = 0;
  public static final int T_AV = 1;
  public static final int T_K  = 2;
  public static final int T_KV = 3;
  public static final int T_B  = 4;
  public static final int T_BV = 5;
  public static final int T_N  = 6;
  public static final int T_P  = 7;
  public static final int T_I1 = 8;
  public static final int T_I2 = 9;
  public static final int T_I4 = 10;
  public static final int T_F4 = 11;
  public static final int T_F8 = 12;
  public static final int T_D = 13;
  public static final int T_T = 14;
  public static final int T_L = 15;
  public static final int T_G = 16;
  public static final int T_GE = 17;
  public static final int T_U = 18;
  public static final int T_UV = 19;

  /**
   * Placeholder kept until setName is called; getName replaces it with the index name when one
   * exists.
   */
  private static final String DEF_NAME = "*noname*";

  /**
   * Direction code: 'O' and 'M' count as input, 'S' and 'M' as output; switchDir swaps only 'S'
   * and 'O'.
   */
  private char dir;
  private char typec; //1 byte character code for the type like specified in the fdt
  private AttributList attributList;
  /**
   * Lengths before and after the comma of the definition; for a G code, a len2 of zero makes the
   * entry T_GE.
   */
  private int len1;
  private int len2;
  /**
   * Array dimensions: -1 marks an unused one and 0 a variable one, which getIDLType prints as V.
   */
  private int dim1;
  private int dim2;
  private int dim3;
  private int type; // see T_x for valid values
  /**
   * Child entries, created only for T_G; stays null for every other type, including T_GE.
   */
  private FormatBufferEntries elements;
  private String name = DEF_NAME;
  private FormatBufferEntry parent;
  private String[] mpoConstants;
  private String constant;

  private boolean redefineGroup;

  /**
   * Caches for getCobolLength and getCobolLengthSingle, where zero means not yet computed.
   */
  private int cobolLength = 0;
  private int cobolSingleLength = 0;
  /**
   * Stays -1 until getOffset runs computeOffset over a root list containing this entry.
   */
  private int offset = -1; // start address of this FormatBufferEntry element

  /**
   * Holds one of the MAP_x values below and starts as NO_MAP.
   */
  private int mappingType = 0;

    private String defaultValue;

  /**
   * Top-level list of the tree, inherited from the parent at construction or set explicitly; used
   * to decide whether an entry is the last element.
   */
  private FormatBufferEntries rootFormatBufferEntries;

  public static final int NO_MAP = 0;
  public static final int MAP_TO_STRING = 1;
  public static final int MAP_TO_OBJECT = 2;
  public static final int MAP_TO_BYTE = 3;
  public static final int MAP_TO_SHORT = 4;
  public static final int MAP_TO_DATETIME_UTC = 5;
  public static final int MAP_TO_BIG_DECIMAL = 6;
  public static final int MAP_TO_BIG_INTEGER = 7;

  public int getDim1() {
    return dim1;
  }

  public int getDim2() {
    return dim2;
  }

  public int getDim3() {
    return dim3;
  }

  FormatBufferEntry(char dir, char type, AttributList a, int len1, int len2,
             int dim1, int dim2, int dim3, FormatBufferEntry parent) {

    this.dir = dir;
    this.typec = type;
    this.attributList = a;
    this.len1 = len1;
    this.len2 = len2;
    this.dim1 = dim1;
    this.dim2 = dim2;
    this.dim3 = dim3;
    // computeType reads typec, len1, len2 and attributList, so those must be assigned first; it
    // throws IllegalArgumentException for an unknown code or an I/F length outside the allowed
    // set.
    this.type = computeType();
    if (this.type == T_G)
      this.elements = new FormatBufferEntries();
    this.parent = parent;
    // Children copy the parent's root list at construction, so the parent's root must already be
    // set for it to reach them.
    if (parent != null)
        rootFormatBufferEntries = parent.rootFormatBufferEntries;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
      // Falls back to the index name only while the placeholder is still in place; an explicitly
      // set name always wins.
      if (DEF_NAME.equals(name) && this.attributList.getIndexName().length() > 0)
          return this.attributList.getIndexName();
      return name;
  }

  FormatBufferEntry getParent() {
    return parent;
  }

  public void switchDir() {
    // Entries with 'M' or any other code are left unchanged.
    switch (this.dir) {
      case 'S':
        this.dir  = 'O';
        break;
      case 'O':
        this.dir = 'S';
        break;
    }
  }

  public boolean isIn() {
    return this.dir == 'O' || this.dir == 'M';
  }

  public boolean isOut() {
    return this.dir == 'S' || this.dir == 'M';
  }


  /** The type of the element in the FormatBufferTable,
   * For valid values see T_x
   * @return the type of the element in the FormatBufferTable
   */
  public int getType() {
    return this.type;
  }

  /** returns the length of the element. This is the length specifed as
   * "length before" the comma within the format definition file. If there is
   * a scale specified, then the length before the scale information is
   * returned.
   * @return the length of the element
   */
  public int getLength() {
    return this.len1;
  }

  /** Like getLength
   * @see #getLength()
   */
  public int getLengthBefore() {
    return this.len1;
  }

  /** Returns the length after the comma.
   * @return the value of len2, after the comma.
   */
  public int getLengthAfter() {
    return this.len2;
  }

  /** Returns the three array dimensions. An unused dimension is marked
   * with -1.
   * @return the dimensions in a single array.
   */
  public int[] getDimensions() {
    int[] result = new int[3];
    result[0] = this.dim1;
    result[1] = this.dim2;
    result[2] = this.dim3;
    return result;
  }

  /** Returns the index names.
   * @return array of indexNames
   */
  public String[] getIndexNames() {
      String result[] = new String[3];
      result[0] = this.attributList.getIndexName1();
      result[1] = this.attributList.getIndexName2();
      result[2] = this.attributList.getIndexName3();
      return result;
  }

  /** Supplies the number of dimensions used by this array.
   * @return the number of dimensions.
   */
  public int getNumberDimensions() {
    // Counts dimensions up to the first -1; a dimension of 0 still counts as used.
    if (this.dim1 == -1)
      return 0;
    if (this.dim2 == -1)
      return 1;
    if (this.dim3 == -1)
      return 2;
    return 3;
  }

  /** Supplies the number of array elements, i.e. the product of the
   * specified dimensions. An element without array dimension counts as 1.
   * @return the number of elements.
   */
  public int getNumberElements() {
    // Uses <= 0, so a variable dimension of 0 stops the product: dims 3,4,-1 give 12, dims 0,...
    // give 1, and dims 3,0,... give 3.
    if (this.dim1 <= 0)
      // not specified
      return 1;
    if (this.dim2 <= 0)
      // 1 dimension
      return this.dim1;
    if (this.dim3 <= 0)
      // 2 dimension
      return this.dim1*this.dim2;
    // 3 dimension
    return this.dim1*this.dim2*this.dim3;
  }

  /** Tells whether the element is a simple (not a group and no array)
      format element.
   * @return true if this is a simple.
   */
  public boolean isSimple() {
    // Unlike getNumberElements, a variable first dimension of 0 already makes the entry
    // non-simple.
    return(this.dim1 == -1 && this.type != T_G && this.type != T_GE);
  }


  /** Tells whether this is an unbounded array.
   * @return true if this is an unbounded array.
   */
  public boolean isUnboundedArray() {
    return this.attributList.isUnboundedArray();
  }

  /** Get the string representation for the IDL-like element type
      of the FormatBufferEntry i.e. type, lengths and dimensions of
      the element.
   * @return a string describing the element in a IDL like format.
   */
  public String getIDLType() {
      return getIDLType(false);
  }

  public String getIDLType(boolean realIdl) {
      // A group without array dimensions; in real IDL form it gets no surrounding parentheses
      // unless attributes follow.
      boolean emptytype = this.type == T_G && this.dim1 == -1;

      StringBuilder s = new StringBuilder();
      // Real IDL wraps the text in parentheses: a positive N with len1 7, len2 2 and dim1 10 gives
      // (NU7.2/10 followed by the attribute text and ')', while the plain form is N7,2/10.
      if (realIdl && !emptytype)
          s.append('(');
      if (this.type == T_G) {
          if (!realIdl)
              s.append(this.name);
      } else {
          s.append(this.typec);
          //special decimal types
          if (realIdl && (this.type == T_N || this.type == T_P) && this.attributList.isPositive())
              s.append('U');
      }
      // Variable-length types print V plus an optional limit instead of a fixed length; L, D, T
      // and groups print no length at all.
      if (this.attributList.isVariableLength()) {
          s.append('V');
          if (this.len1 != 0)
              s.append(Integer.toString(this.len1));
      } else
          if (this.type != T_L && this.type != T_D && this.type != T_T &&
                  this.type != T_G) {
              s.append(Integer.toString(this.len1));
              if (this.type == T_N || this.type == T_P) {
                  if (realIdl)
                      s.append('.');
                  else
                      s.append(',');
                  s.append(Integer.toString(this.len2));
              }
          }

      // Dimensions follow a slash and are comma-separated; 0 prints as V, and in real IDL an
      // unbounded array adds :V to each fixed size, e.g. /10:V.
      if (dim1 != -1) {
          s.append('/');
          if (dim1 == 0)
              s.append('V');
          else
              s.append(Integer.toString(dim1) + (realIdl && attributList.isUnboundedArray() ? ":V" : ""));
          if (dim2 != -1) {
              s.append(',');
              if (dim2 == 0)
                  s.append('V');
              else
                  s.append(Integer.toString(dim2) + (realIdl && attributList.isUnboundedArray() ? ":V" : ""));
              if (dim3 != -1) {
                  s.append(',');
                  if (dim3 == 0)
                      s.append('V');
                  else
                      s.append(Integer.toString(dim3) + (realIdl && attributList.isUnboundedArray() ? ":V" : ""));
              }
          }
      }

      if (realIdl) {
          String as = this.attributList.attributes();
          // For a bare group the opening parenthesis is written here and replaces the first
          // character of the attribute text, so that the closing parenthesis below is written too.
          if (as.length() > 0 && emptytype) {
              s.append('(');//muss vor as appended werde!!!
              as = as.substring(1);
              emptytype = false;
          }

          s.append(as);
      }

      if (realIdl && !emptytype)
          s.append(')');

      // isMpoGroup entries get a trailing Choice marker in both forms.
      if (isMpoGroup())
          s.append(" Choice");
      return s.toString();
  }


  /** Returns a textual dump of the format buffer element.
   */
  @Override
  public String toString() {
    // Dump order: name, direction, type character, attributes, an optional RedefGroup marker, then
    // len1,len2 and each used dimension.
    StringBuilder s = new StringBuilder();
    if (this.name != null) {
      s.append(this.name);
      s.append(' ');
    }
    s.append(this.dir);
    s.append(this.typec);
    s.append(this.attributList.toString());
    if (redefineGroup)
        s.append("RedefGroup ");
    s.append(Integer.toString(this.len1));
    s.append(',');
    s.append(Integer.toString(this.len2));
    if (dim1 != -1) {
      s.append(',');
      s.append(Integer.toString(dim1));
    }
    if (dim2 != -1) {
      s.append(',');
      s.append(Integer.toString(dim2));
    }
    if (dim3 != -1) {
      s.append(',');
      s.append(Integer.toString(dim3));
    }

    return s.toString();
  }

  private int computeType() throws IllegalArgumentException {
    switch (this.typec) {
      case 'A':
        // A, K, B and U split into fixed and variable variants by the variable-length attribute;
        // N, P, D, T and L ignore it.
        if (attributList.isVariableLength())
            return T_AV;
        return T_A;
      case 'K':
        if (attributList.isVariableLength())
            return T_KV;
        return T_K;
      case 'B':
        if (attributList.isVariableLength())
            return T_BV;
        return T_B;
      case 'N':
        return T_N;
      case 'P':
        return T_P;
      case 'U':
        if (attributList.isVariableLength())
            return T_UV;
        return T_U;
      case 'I':
        switch (this.len1) {
          case 1:
            return T_I1;
          case 2:
            return T_I2;
          case 4:
            return T_I4;
          default:
            throw new IllegalArgumentException("Illegal len1 (I) '" + this.len1 + "'");
        }
      case 'F':
        switch (this.len1) {
          case 4:
            return T_F4;
          case 8:
            return T_F8;
          default:
            throw new IllegalArgumentException("Illegal len1 (F) '" + this.len1 + "'");
        }
      case 'D':
        return T_D;
      case 'T':
        return T_T;
      case 'L':
        return T_L;
      case 'G':
        // A group with len2 zero becomes T_GE, which gets no element list and is rejected by
        // getCobolLengthSingle.
        if (this.len2 == 0)
          return T_GE;
        return T_G;
    }
    throw new IllegalArgumentException("Illegal type '" + this.typec + "'");
  }

  void addGroupElement(FormatBufferEntry t) {
    // Valid only for T_G entries, since other types have no element list.
    this.elements.addEntry(t);
  }

  public FormatBufferEntries getGroupElements() {
    return this.elements;
  }

  public boolean isPositive() {
      return this.attributList.isPositive();
  }

  public boolean isHidden() {
      return this.attributList.isHidden();
  }

  public boolean isAligned() {
      return this.attributList.isAligned();
  }

  public boolean isIndex() {
      return this.attributList.isIndex();
  }

  public boolean isConstant() {
      return this.attributList.isConstant();
  }

  public boolean isRedefineYes() {
      return this.attributList.isRedefineYes();
  }

  public boolean isRedefineNo() {
      return this.attributList.isRedefineNo();
  }

  public String getIndexName() {
      return this.attributList.getIndexName();
  }

  public String getIndexName1() {
      return this.attributList.getIndexName1();
  }

  public String getIndexName2() {
      return this.attributList.getIndexName2();
  }

  public String getIndexName3() {
      return this.attributList.getIndexName3();
  }

  public boolean isGroup() {
      return this.type == T_G;
  }

  public AttributList.CobSign getCobSign() {
      return this.attributList.getCobSign();
  }

  public void setCobSign(AttributList.CobSign cobSign) {
      this.attributList.setCobSign(cobSign);
  }

  public String getPathName() {
      String result;
      // Built from the raw name field through the parent chain, e.g. root.sub.field, without the
      // index-name fallback of getName.
      if (parent == null)
          result = this.name;
      else
          result = parent.getPathName() + '.' + this.name;
      return result;
  }

  public String getAttributlist() {
      return this.attributList.toString();
  }

  /**
   * The three isMpo predicates split on the index names: a non-empty index name makes a selector,
   * an empty one with indexName1 set makes a group, and both empty make an alternative.
   */
  public boolean isMpoSelector() {
      return this.attributList.isMpo() && ! this.attributList.getIndexName().isEmpty();
  }

  public boolean isMpoGroup() {
      return this.attributList.isMpo() && this.attributList.getIndexName().isEmpty() && ! this.attributList.getIndexName1().isEmpty();
  }

  public boolean isMpoAlternative() {
      return this.attributList.isMpo() && this.attributList.getIndexName().isEmpty() && this.attributList.getIndexName1().isEmpty();
  }

  public int getNumberConstants() {
      return this.attributList.getNumberConstants();
  }

  public boolean isOptional() {
      return this.attributList.isOptional();
  }

  public void setMpoConstants(String[] mpoConstants) {
      this.mpoConstants = mpoConstants;
  }

  public String[] getMpoConstanst() {
      return this.mpoConstants;
  }

  public void setConstant(String constant) {
      this.constant = constant;
  }

  public String getConstant() {
      return this.constant;
  }

  public String getStructureName() {
      return this.attributList.getStructureName();
  }

  public boolean isRedefineStart() {
      return this.attributList.isRedefineBase();
  }

  public boolean isRedefineGroup() {
      return redefineGroup;
  }

   public void setRedefineGroup() {
       // Marks both the entry and its attribute list, so the attribute dump reflects the redefine
       // state too.
       redefineGroup = true;
       attributList.setRedefineGroup();
   }

    public int getMappingType() {
        return mappingType;
    }

    public void setMappingType(int type) {
        mappingType = type;
    }

  FormatBufferEntry createRedefineGroup() {
      // Builds a T_G (len2 1) with the same direction and parent, a fresh attribute list and no
      // dimensions; it is not added to the parent's elements here.
      FormatBufferEntry f = new FormatBufferEntry(dir, 'G', new AttributList(), 0, 1, -1, -1, -1, parent);
      f.setRedefineGroup();
      return f;
  }

   public int getCobolLength() throws IllegalArgumentException {
       return getCobolLength(0);
   }

  public int getCobolLength(int address) throws IllegalArgumentException {
      // The first call fixes the value, so later calls with another address return the cached
      // result; dims 3,-1,-1 with a single length of 6 give 18.
      if (cobolLength  == 0 )
          cobolLength = getNumberElements() * getCobolLengthSingle(address);
      return cobolLength;
  }

   public int getCobolLengthSingle() throws IllegalArgumentException {
       return getCobolLengthSingle(0);
   }

  public int getCobolLengthSingle(int address) throws IllegalArgumentException {
      if (cobolSingleLength == 0) {
          switch (this.type) {
              case T_A:
              case T_AV:
              case T_K:
              case T_KV:
              case T_B:
                  // A zero-length item is accepted only as the last element of the root tree,
                  // which requires rootFormatBufferEntries to be set; its length then counts as 0.
                  if (this.len1 == 0 && ! isLastElement(rootFormatBufferEntries))
                      throw new IllegalArgumentException("Data type " + getIDLType() + " without limit not supported.");
                  cobolSingleLength = this.len1;
                  break;
              case T_BV:
                  if (this.len1 > 0)
                      throw new IllegalArgumentException("Data type " + "BV with limit not supported.");
                  cobolSingleLength = 0;
                  break;
              case T_L:
                  cobolSingleLength = 1;
                  break;
              case T_N:
                  // N takes len1 + len2 bytes plus one for a separate LS or TS sign: len1 5, len2
                  // 2 with LS gives 8.
                  cobolSingleLength = this.len1 + this.len2 + ((this.attributList.getCobSign() == AttributList.CobSign.LS || this.attributList.getCobSign() == AttributList.CobSign.TS) ? 1 : 0);
                  break;
              case T_P:
                  // P takes (len1 + len2)/2 + 1 bytes: len1 5, len2 2 gives 7/2 + 1 = 4.
                  cobolSingleLength = (this.len1 + this.len2)/2 + 1;
                  break;
              case T_G:
                  // Overlaid groups take the size of their largest child; regular groups sum their
                  // children.
                  if (isMpoGroup() || isRedefineGroup())
                      cobolSingleLength = getGroupElements().getMaximumCobolLength(address);
                  else
                      cobolSingleLength = getGroupElements().getCobolLength(address);
                  break;
              case T_I1:
                  cobolSingleLength = 1;
                  break;
              case T_I2:
                  // Aligned integers add padding up to the next multiple of their size; an I4 at
                  // address 6 gets 2 bytes, for a length of 6.
                  cobolSingleLength = 2 + alignmentLength(2, address);
                  break;
              case T_I4:
                  cobolSingleLength = 4 + alignmentLength(4, address);
                  break;
              case T_D:
                  cobolSingleLength = 8;
                  break;
              case T_T:
                  cobolSingleLength = 15;
                  break;
              // T_U, T_UV, T_F4, T_F8 and T_GE reach this branch and are rejected.
              default:
                  throw new IllegalArgumentException("Data type " + getIDLType() + " not supported.");
          }
      }

      return cobolSingleLength;
  }

    private int alignmentLength(int alignement, int offset) {
        if (isAligned()) {
            // Padding is computed from the given address, not from the entry's own offset field.
            int i = offset % alignement;
            if (i > 0)
                return alignement - i;
        }
        return 0;
    }

      public FormatBufferEntry getMpoSelector(String selectorName, FormatBufferEntries root) {
          return searchMpoSelector(selectorName, root);
      }

      private FormatBufferEntry searchMpoSelector(String selectorName, FormatBufferEntries f) {
          FormatBufferEntry fbe;
          FormatBufferEntry sel;
          // Depth-first search that returns the first matching selector in list order, descending
          // only into T_G entries.
          for (int i = 0; i < f.size(); i++) {
              fbe = f.getEntry(i);
              sel = searchMpoSelector(selectorName, fbe);
              if (sel != null)
                  return sel;
          }
          return null;
      }

      private FormatBufferEntry searchMpoSelector(String selectorName, FormatBufferEntry fbe) {
          if (fbe.isMpoSelector()) {
              if (selectorName.equals(fbe.getIndexName()))
                  return fbe;
          }
          if (fbe.getType() == T_G)
              return searchMpoSelector(selectorName, fbe.getGroupElements());
          return null;
      }

      public int getOffset(FormatBufferEntries root) {
          // A missing offset triggers computation for the whole tree from root at 0, setting every
          // entry reachable through groups; an entry outside root stays -1.
          if (this.offset == -1)
              computeOffset(root, 0, true, 0);
          return this.offset;
      }

      private static void computeOffset(FormatBufferEntries f, int off, boolean regularGroup, int address) {
          FormatBufferEntry fbe;
          for (int i = 0; i < f.size(); i++) {
              fbe = f.getEntry(i);
              computeOffset(fbe, off, address);
              // Regular groups advance by each child's total length; children of isMpoGroup and
              // redefine groups all start at the group's own offset.
              if (regularGroup)
                  off += fbe.getCobolLength(address);
          }
      }

      private static void computeOffset(FormatBufferEntry fbe, int off, int address) {
          fbe.offset = off;
          if (fbe.getType() == T_G)
              computeOffset(fbe.getGroupElements(), off, !fbe.isMpoGroup() && !fbe.isRedefineGroup(), address);
      }

      /**
       * True when this entry is the root's last entry or, recursively, the last one inside it; in
       * isMpoGroup and redefine groups any alternative counts.
       */
      public boolean isLastElement(FormatBufferEntries root) {
          return isLast(this, root.getLastEntry());
      }

      public static FormatBufferEntry getLastElement(FormatBufferEntry selector, FormatBufferEntries root) {
          return getLastElement(selector, root.getLastEntry());
      }

      private static FormatBufferEntry getLastElement(FormatBufferEntry selector, FormatBufferEntry current) {
          // In an overlaid group the walk follows the child that contains the selector, or the
          // first child if none does.
          if (current.isMpoGroup() || current.isRedefineGroup()) {
              if (current.containsElement(selector)) {
                  FormatBufferEntries elems = current.getGroupElements();
                  FormatBufferEntry elem;
                  for (int i = 0; i < elems.size(); i++) {
                      elem = elems.getEntry(i);
                      if (elem.containsElement(selector))
                          return getLastElement(selector, elem);
                  }
              }
              return getLastElement(selector, current.getGroupElements().getEntry(0));
          }
          // In a regular group only the last child can hold the last element.
          if (current.isGroup()) {
              return getLastElement(selector, current.getGroupElements().getLastEntry());
          }
          return current;
      }

      private boolean containsElement(FormatBufferEntry selector) {
          // Matches leaves by identity; a group is never itself a match.
          if (isMpoGroup() || isRedefineGroup() || isGroup()) {
              FormatBufferEntries elems = getGroupElements();
              for (int i = 0; i < elems.size(); i++)
                  if (elems.getEntry(i).containsElement(selector))
                      return true;
              return false;
          }
          return selector == this;
      }

      private static boolean isLast(FormatBufferEntry entry, FormatBufferEntry current) {
          if (entry == current)
              return true;
          // The entry counts as last if it is last in any alternative; a group then also checks
          // its own last child through isLastElement.
          if (current.isMpoGroup() || current.isRedefineGroup()) {
              FormatBufferEntries elems = current.getGroupElements();
              for (int i = 0; i < elems.size(); i++)
                  if (isLast(entry, elems.getEntry(i)))
                      return true;
          }
          if (current.isGroup())
              return entry.isLastElement(current.getGroupElements());
          return false;
      }

      public void setDefaultValue(String defaultValue) {
          this.defaultValue = defaultValue;
      }

      public String getDefaultValue() {
          return defaultValue;
      }

      /**
       * Needed for top-level entries, which have no parent to inherit a root from, before
       * zero-length items are sized.
       */
      public void setFormatBufferEntriesRoot(FormatBufferEntries rootFormatBufferEntries) {
          this.rootFormatBufferEntries = rootFormatBufferEntries;
      }
}
