package com.zallador.entirex.xml.rt;

/**
 * The class for a program parameter with type <B>boolean</B>.
 *
 */

public class RPCTypeBoolean extends RPCTypeScalar {

    /**
     * Creates a <CODE>RPCTypeBoolean</CODE> for the default direction.
     */
    public RPCTypeBoolean() {
        // Type ID 2 and direction 3 are the defaults used throughout this class.
        this(2, 3);
    }

    /**
     * Creates a named <code>RPCTypeBoolean</code> type node for the default direction
     *
     * @param	name
     *      String containing the name of the node.
     */
    public RPCTypeBoolean(String name) {
        this(name, 2, 3);
    }

    /**
     * Creates a <CODE>RPCTypeBoolean</CODE> for a specific direction type.
     * @param direction
     * Direction type
     */
    public RPCTypeBoolean(int direction) {
        // This passes the type ID 2 directly, without going through the two-int constructor.
        super(2, direction);
    }

    /**
     * Creates a named <code>RPCTypeBoolean</code> type node for a specific direction.
     *
     * @param	name
     *			String containing the name of the node.
     * @param	direction
     *			Direction type IN or OUT for this node and all children.
     *
     */
    public RPCTypeBoolean(String name, int direction) {
        this(name, 2, direction);
    }

    /**
     * Creates a RPCTypeBoolean.
     * @param typeid
     * RPC type ID
     * @param direction
     * direction of the boolean type
     */
    public RPCTypeBoolean(int typeid, int direction) {
        super(typeid, direction);
    }

    /**
     * Creates a RPCTypeBoolean object.
     *
     * @param	name
     * 			name of the type
     * @param	typeid
     *			RPC type ID
     * @param	direction
     *			direction of the boolean type
     * @see RPCType
     *
     */
    public RPCTypeBoolean(String name, int typeid, int direction) {
        super(name, typeid, direction);
    }

    public void setDefaultValue(boolean bVal) {
        // The value is stored as the text "true" or "false".
        setDefaultValue(RPCTypeBoolean.toString(bVal));
    }

    public static final String toString(boolean bVal) {
        Boolean bObj = bVal;
        return bObj.toString();
    }

    public static final boolean fromString(String sval) {
        // Boolean.valueOf is true only for "true" ignoring case; null and any other text give
        // false.
        Boolean b = Boolean.valueOf(sval);
        return b.booleanValue();
    }

    @Override
    public RPCValueNode createValueNode() {
        // A new boolean value starts as null, unlike binary values, which start as an empty
        // string.
        return new RPCValueScalar(this, null);
    }

}
