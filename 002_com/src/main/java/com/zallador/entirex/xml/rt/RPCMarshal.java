/*
 * Turns writes and reads of RPC values into calls on a Marshal, either at once or, inside arrays,
 * queued and replayed later. add and get walk a structure's children, and each child calls one of
 * the addData or getData methods, which wraps the request in an Op and hands it to the Engine.
 * Outside any array the Engine runs each Op immediately. Between enterArray and the matching
 * outermost leaveArray it files each Op into a numbered slot given by the child's position, then
 * runs all slots in index order. Read Ops fill their RPCValueScalar only when they run, so values
 * read inside an array are set at that final leaveArray, not when getData is called.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;

import java.math.BigDecimal;
import java.util.Vector;

class RPCMarshal {

  private Marshal marshal;

  /**
   * Stored here and returned by getCompression.
   */
  private boolean compression;

  private Engine engine;

  static final boolean EXX_MARSHAL = true;
  static final boolean EXX_MARSHAL_ENGINE = true;

  // Running counter used to number the queued operations
  static int _opids = 0;
  private static final int TRACELEVEL = 0;
  static final void _marshal(String type,
                             String opid,
                             int level) {
  }

  public RPCMarshal(Marshal marshal,
                    boolean compression) {
    this.marshal = marshal;
    this.compression = compression;
    // The Engine is built after the marshal field is assigned, because it keeps its own reference
    // to that Marshal and sends every Op to it.
    this.engine = new Engine(this.marshal);
  }

  /**
   * Opens a slot level and moves to the next slot before each child, so inside an array each child
   * of this structure queues into its own slot, counted on from any slot already used at this
   * level. Outside an array selectSlot does nothing, and the child's Ops run as they are added.
   */
  public void add(RPCValueStructure value) {
    engine.enterSlotLevel();
    for (int i=0; i<value.getChildCount(); i++) {
      RPCMarshalValue element = (RPCMarshalValue) value.getChild(i);
      engine.selectSlot();
      element.marshalAdd(this);
    }
    engine.leaveSlotLevel();
  }

  /**
   * Every addData and getData method follows this pattern: a BrokerException from a Marshal call
   * made at once is rethrown as an IllegalArgumentException carrying only its text. Inside an
   * array no Marshal call happens here, so a failure appears only at the outermost leaveArray.
   */
  public final void addDataA(String value, int fixlen) {
    try {
      engine.add(new OpAddA(value, fixlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataAV(String s) {
    try {
      engine.add(new OpAddAV(s));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * OpAddAV treats a maxlen below 1 as no limit, the same as the one-argument form.
   */
  public final void addDataAV(String s, int maxlen) {
    try {
      engine.add(new OpAddAV(s, maxlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataB(byte[] value, int fixlen) {
    try {
      engine.add(new OpAddB(value, fixlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataBV(byte[] value) {
    try {
      engine.add(new OpAddBV(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataBV(byte[] value, int maxlen) {
    try {
      engine.add(new OpAddBV(value, maxlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * The F4 and F8 methods, like I1, I2 and I4 below, differ only in the fixed size argument passed
   * on to Marshal.addDataF or addDataI.
   */
  public final void addDataF4(String s) {
    try {
      engine.add(new OpAddF(s, 6));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataF8(String s) {
    try {
      engine.add(new OpAddF(s, 15));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataI1(String s) {
    try {
      engine.add(new OpAddI(s, 4));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataI2(String s) {
    try {
      engine.add(new OpAddI(s, 6));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataI4(String s) {
    try {
      engine.add(new OpAddI(s, 11));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void addDataN(BigDecimal value, int precision, int scale) {
    try {
      engine.add(new OpAddN(value, precision, scale));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * This only raises the loop depth; Ops start queuing once a later selectSlot picks a slot, which
   * happens inside a structure's add or get.
   */
  public void enterArray() {
    engine.enterLoop();
  }

  /**
   * Calls marshalAdd on the same value n times, so an n of 0 or less adds nothing.
   */
  public void fillAdd(int n, RPCMarshalValue value) {
    for (int i=0; i<n; i++) {
      value.marshalAdd(this);
    }
  }

  /**
   * Mirrors add for reading with the same slot walk, so within an array the read Ops land in the
   * same slot order as the matching writes.
   */
  public void get(RPCValueStructure value) {
    engine.enterSlotLevel();
    for (int i=0; i<value.getChildCount(); i++) {
      RPCMarshalValue element = (RPCMarshalValue) value.getChild(i);
      engine.selectSlot();
      element.marshalGet(this);
    }
    engine.leaveSlotLevel();
  }

  public final boolean getCompression() {
    return compression;
  }

  public final void getDataA(RPCValueScalar value, int fixlen) {
    try {
      engine.add(new OpGetA(value, fixlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataAV(RPCValueScalar value) {
    try {
      engine.add(new OpGetAV(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataB(RPCValueScalar value, int fixlen) {
    try {
      engine.add(new OpGetB(value, fixlen));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataBV(RPCValueScalar value) {
    try {
      engine.add(new OpGetBV(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataF4(RPCValueScalar value) {
    try {
      engine.add(new OpGetF4(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataF8(RPCValueScalar value) {
    try {
      engine.add(new OpGetF8(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataI1(RPCValueScalar value) {
    try {
      engine.add(new OpGetI1(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataI2(RPCValueScalar value) {
    try {
      engine.add(new OpGetI2(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataI4(RPCValueScalar value) {
    try {
      engine.add(new OpGetI4(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataL(RPCValueScalar value) {
    try {
      engine.add(new OpGetL(value));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public final void getDataN(RPCValueScalar value, int precision, int scale) {
    try {
      engine.add(new OpGetN(value, precision, scale));
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Each call lowers the depth by one, and only the outermost one runs the queued Ops; a
   * BrokerException raised while they run comes out here as an IllegalArgumentException.
   */
  public void leaveArray() {
    try {
      engine.leaveLoop();
    } catch (BrokerException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  //
  // Class Engine
  //
  class Engine {

    /**
     * slots holds one Op queue per slot index, and slot is the queue now receiving Ops, or null
     * when Ops run at once. indexes tracks the last slot used at each nested structure level, and
     * loopLevel counts open arrays.
     */
    Marshal marshal;
    Vector slots;
    Vector slot;
    IndexStack indexes;
    int loopLevel;

    public Engine(Marshal marshal) {
      this.marshal = marshal;
      this.slots = new Vector();
      this.slot = null;
      this.indexes = new IndexStack();
      this.loopLevel = 0;
    }

    /**
     * A null slot means no slot has been selected since the last flush, so the Op runs now;
     * otherwise it waits for the outermost leaveLoop.
     */
    public void add(Op op) throws BrokerException {
      if (slot==null) {
        op.op(marshal);
      } else {
        // Inside a loop the operation is queued in the current slot
        slot.addElement(op);
      }
    }

    public void enterLoop() {
      loopLevel++;
    }

    /**
     * A new level starts from the parent's current index rather than from zero, so a nested
     * structure's children take the slots after those its parent has used. The first level starts
     * at -1, so its first selectSlot gives slot 0.
     */
    public void enterSlotLevel() {
      if (indexes.size() < 1) {
        indexes.push(-1);
      } else {
        indexes.push(indexes.top());
      }
    }

    /**
     * Fills slots with empty queues up to offset; for example, selecting slot 3 on an empty list
     * creates slots 0 to 3 and makes slot 3 current.
     */
    private void getSlot(int offset) {
      while (slots.size()<=offset) {
        slots.addElement(new Vector());
      }
      slot = (Vector) slots.elementAt(offset);
    }

    public void leaveLoop() throws BrokerException {
      // Extra leaves are clamped at zero, so a leave without a matching enter still flushes and
      // never leaves a negative depth for later arrays.
      loopLevel--;
      if (loopLevel<0)
        loopLevel=0;
      if (loopLevel<1) {
        //
        // No more loops open
        //
        // Run the queued operations slot by slot
        //
        for (int i=0;i<slots.size();i++) {
          // Slot order, not add order, decides the order of Marshal calls. For example, enterArray
          // followed by add for two structures with fields a and b, each field queuing one Op,
          // puts a1 and a2 in slot 0 and b1 and b2 in slot 1, and this loop sends a1, a2, b1, b2.
          Vector slot = (Vector) slots.elementAt(i);
          for (int j=0;j<slot.size();j++) {
            Op op = (Op) slot.elementAt(j);
            op.op(marshal);
          }
          slot.removeAllElements();
        }
        slots.removeAllElements();
        // Resetting slot makes later adds run at once again until a selectSlot inside a new array
        // picks a slot.
        slot = null;
      }
    }

    public void leaveSlotLevel() {
      // Popping hands the child's last index back to the parent level, so siblings after a nested
      // structure continue the numbering. For example, if the nested structure's marshalAdd calls
      // add, fields x, {y, z}, w inside an array take slots 0, 2, 3 and 4, with slot 1 being the
      // one selected for the nested structure itself.
      int x = indexes.pop();
      if (indexes.size() > 0)
        indexes.setTopValue(x);
    }

    /**
     * Slots are numbered only inside an array; at depth 0 the index stack and the current slot are
     * left unchanged.
     */
    public void selectSlot() {
      if (loopLevel>0) {
        indexes.incTopValue();
        getSlot(indexes.top());
      }
    }
  }

  //
  // Class Op
  //
  abstract class Op {

    protected int id;

    /**
     * Each Op takes the next value of the static _opids counter, which every RPCMarshal shares.
     */
    public Op() {
      id = _opids++;
    }

    public abstract void op(Marshal marshal) throws BrokerException;
  }


  // add data

  //
  // Class OpAddA
  //
  class OpAddA extends Op {

    String s;
    int n;

    public OpAddA(String s, int n) {
      this.s = s;
      this.n = n;
    }

    public void op(Marshal marshal) throws BrokerException {
      marshal.addDataA(s, n);
    }
  }

  //
  // Class OpAddAV
  //
  class OpAddAV extends Op {

    String s;
    int n;

    public OpAddAV(String s) {
      this(s, -1);
    }

    public OpAddAV(String s, int n) {
      this.s = s;
      this.n = n;
    }

    /**
     * A limit below 1, including the -1 set by the one-argument constructor, selects the Marshal
     * overload that takes no length.
     */
    public void op(Marshal marshal) throws BrokerException {
      if (n<1)
        marshal.addDataAV(s);
      else
        marshal.addDataAV(s, n);
    }
  }

  //
  // Class OpAddB
  //
  class OpAddB extends Op {

    byte[] bytes;
    int n;

    public OpAddB(byte[] bytes, int n) {
      this.bytes = bytes;
      this.n = n;
    }

    public void op(Marshal marshal) throws BrokerException {
      marshal.addDataB(bytes, n);
    }
  }

  //
  // Class OpAddBV
  //
  class OpAddBV extends Op {

    byte[] bytes;
    int n;

    public OpAddBV(byte[] bytes) {
      this(bytes, -1);
    }

    public OpAddBV(byte[] bytes, int n) {
      this.bytes = bytes;
      this.n = n;
    }

    /**
     * Same rule as OpAddAV: a limit below 1 calls the overload that takes no length.
     */
    public void op(Marshal marshal) throws BrokerException {
      if (n<1)
        marshal.addDataBV(bytes);
      else
        marshal.addDataBV(bytes, n);
    }
  }

  //
  // Class OpAddI
  //
  class OpAddI extends Op {

    String s;
    int n;

    public OpAddI(String s, int n) {
      this.s = s;
      this.n = n;
    }

    public void op(Marshal marshal) throws BrokerException {
      marshal.addDataI(s, n);
    }
  }

  //
  // Class OpAddF
  //
  class OpAddF extends Op {
    String s;
    int n;

    public OpAddF(String s, int n) {
      this.s = s;
      this.n = n;
    }

    public void op(Marshal marshal) throws BrokerException {
      marshal.addDataF(s, n);
    }
  }

  //
  // Class OpAddN
  //
  class OpAddN extends Op {

    BigDecimal bigDecimal;
    int precision;
    int scale;

    public OpAddN(BigDecimal bigDecimal, int precision, int scale) {
      this.bigDecimal = bigDecimal;
      this.precision = precision;
      this.scale = scale;
    }

    public void op(Marshal marshal) throws BrokerException {
      marshal.addDataN(bigDecimal, precision, scale);
    }
  }

  //
  // Class OpFor
  //
  class OpFor extends Op {

    public int n;
    private Op forOp;

    public OpFor(int n, Op op) {
      this.n = n;
      this.forOp = op;
    }

    /**
     * Replays the wrapped Op n times against the same Marshal, so an n of 0 or less does nothing.
     */
    public void op(Marshal marshal) throws BrokerException {
      for (int i=0;i<n;i++) {
        forOp.op(marshal);
      }
    }
  }


  // get data

  //
  // Class OpGetA
  //
  class OpGetA extends Op {

    int n;
    RPCValueScalar scalar;

    public OpGetA(RPCValueScalar scalar, int n) {
      this.n = n;
      this.scalar = scalar;
    }

    /**
     * Scalars hold text: here the Marshal string goes straight into the scalar, while the other
     * get Ops first convert their result through the matching RPCType helper.
     */
    public void op(Marshal marshal) throws BrokerException {
      String value;
      value = marshal.getDataA(n);
      scalar.setValue(value);
    }
  }

  //
  // Class OpGetAV
  //
  class OpGetAV extends Op {

    RPCValueScalar scalar;

    public OpGetAV(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      String value;
      value = marshal.getDataAV();
      scalar.setValue(value);
    }
  }

  //
  // Class OpGetB
  //
  class OpGetB extends Op {

    int n;
    RPCValueScalar scalar;

    public OpGetB(RPCValueScalar scalar, int n) {
      this.n = n;
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      // The bytes are turned into the scalar's text form by RPCTypeBinary.toString, as the
      // variable-length bytes are in OpGetBV.
      byte[] value = marshal.getDataB(n);
      scalar.setValue(RPCTypeBinary.toString(value));
    }
  }

  //
  // Class OpGetBV
  //
  class OpGetBV extends Op {

    RPCValueScalar scalar;

    public OpGetBV(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      byte[] value = marshal.getDataBV();
      scalar.setValue(RPCTypeBinary.toString(value));
    }
  }

  //
  // Class OpGetL
  //
  class OpGetL extends Op {

    RPCValueScalar scalar;

    public OpGetL(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      boolean value;
      value = marshal.getDataL();
      scalar.setValue(RPCTypeBoolean.toString(value));
    }
  }

  //
  // Class OpGetF4
  //
  class OpGetF4 extends Op {

    RPCValueScalar scalar;

    public OpGetF4(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      float value;
      value = marshal.getDataF4();
      scalar.setValue(RPCTypeFloat.toString(value));
    }
  }

  //
  // Class OpGetF8
  //
  class OpGetF8 extends Op {

    RPCValueScalar scalar;

    public OpGetF8(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      double value;
      // The double from getDataF8 goes through the same RPCTypeFloat helper name as the float in
      // OpGetF4.
      value = marshal.getDataF8();
      scalar.setValue(RPCTypeFloat.toString(value));
    }
  }

  //
  // Class OpGetI1
  //
  class OpGetI1 extends Op {

    RPCValueScalar scalar;

    public OpGetI1(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      scalar.setValue(RPCTypeInt.toString(marshal.getDataI1()));
    }
  }

  //
  // Class OpGetI2
  //
  class OpGetI2 extends Op {

    RPCValueScalar scalar;

    public OpGetI2(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      scalar.setValue(RPCTypeInt.toString(marshal.getDataI2()));
    }
  }

  //
  // Class OpGetI4
  //
  class OpGetI4 extends Op {

    RPCValueScalar scalar;

    public OpGetI4(RPCValueScalar scalar) {
      this.scalar = scalar;
    }

    public void op(Marshal marshal) throws BrokerException {
      int value;
      value = marshal.getDataI4();
      scalar.setValue(RPCTypeInt.toString(value));
    }
  }

  //
  // Class OpGetN
  //
  class OpGetN extends Op {

    RPCValueScalar scalar;
    int precision;
    int scale;

    public OpGetN(RPCValueScalar scalar, int precision, int scale) {
      this.scalar = scalar;
      this.precision = precision;
      this.scale = scale;
    }

    public void op(Marshal marshal) throws BrokerException {
      // Precision and scale are those given when the Op was queued, and RPCTypeNumber.toString
      // converts the result.
      scalar.setValue(RPCTypeNumber.toString(marshal.getDataN(precision, scale)));
    }
  }
}
