package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Base64;

/**
 * The class contains binary data.
 *
 * <p>
 * The RPCTypeBinary object is used by the complex formatting/destructoring process. To visualize the data flow during incoming client requests,
 * this formatting flow is described as an example here:
 * <p>
 * An incoming document/literal SOAP/XML document for the request argument 2 in a Natural subprogram contains
 * this data block: &lt;argument2&gt;ZWJjZGtsZHNrYWxza3drbHNka2xkDQo=&lt;/argument2&gt;.
 * <br>This sequence of Base64-encoded ASCII characters needs to be transformed into its original binary format and copied into the byte array
 * for the Natural parameter argument2.
 *
 * <p>
 * This works similar to the formatting of RPCTypeDate. In this case, a flag is set to indicate the used binary encoding format.
 *
 */

public class RPCTypeBinary extends RPCTypeScalar {

    /**
     * Creates a default instance of <CODE>RPCTypeBinary</CODE>.
     *
     */
    public RPCTypeBinary() {
        // These constructors pass the type ID 1 and direction 3 as the defaults.
        this(1, 3, 0);
    }

    /**
     * Creates a named <code>RPCTypeBinary</code> type node for the default direction
     *
     * @param	name
     *      String containing the name of the node.
     */
    public RPCTypeBinary(String name) {
        this(name, 1, 3, 0);
    }

    /**
     * Creates a default instance of <CODE>RPCTypeBinary</CODE> with
     * a specific size.
     *
     * @param size
     * Maxlength of the binary
     *
     */
    public RPCTypeBinary(int size) {
        this(1, 3, size);
    }

    /**
     * Creates a named <CODE>RPCTypeBinary</CODE> type node with a specific size.
     *
     * @param name
     * Name of the node
     * @param size
     * Maxlength of the binary
     *
     */
    public RPCTypeBinary(String name, int size) {
        this(name, 1, 3, size);
    }

    /**
     * Creates a named <CODE>RPCTypeBinary</CODE> type node for a specific direction type and size.
     *
     * @param name
     * Name of the node
     * @param direction
     * Direction type IN or OUT for this node and all children.
     * @param size
     * Maxlength of the binary
     *
     */
    public RPCTypeBinary(String name, int size, int direction) {
        // Parameters come in the order name, size, direction here, but name, type ID, direction,
        // size in the full constructor.
        this(name, 1, direction, size);
    }

    /**
     * Creates a default instance of <CODE>RPCTypeBinary</CODE> for a specific direction type to be used in the <CODE>RPCValue</CODE>.
     *
     * @param size
     * Maxlength of the binary
     * @param direction
     * Direction type
     *
     */
    public RPCTypeBinary(int size, int direction) {
        // The order is size then direction, while the three-int constructor takes type ID,
        // direction, size.
        this(1, direction, size);
    }

    /**
     * Creates a RPCTypeBinary object.
     *
     * @param name
     *      name of the type
     * @param rpctypeid
     *      RPC type ID
     * @param direction
     *      direction of binary
     * @param size
     *      maximum size of corresponding single value
     *
     * @see RPCType#BINARY
     * @see RPCType#NUMBER
     * @see RPCType#STRING
     * @see RPCType#STRUCT
     * @see RPCType#ARRAY
     * @see RPCType#IN
     * @see RPCType#OUT
     *
     */
    public RPCTypeBinary(String name, int rpctypeid, int direction, int size) {
        super(name, rpctypeid, direction);
        this.size = size;
    }

    /** Creates a RPCTypeBinary object.
     *
     * @param rpctypeid
     *      RPC type ID
     * @param direction
     *      direction of binary
     * @param size
     *      maximum size of corresponding single value
     *
     * @see RPCType#BINARY
     * @see RPCType#NUMBER
     * @see RPCType#STRING
     * @see RPCType#STRUCT
     * @see RPCType#ARRAY
     * @see RPCType#IN
     * @see RPCType#OUT
     *
     */
    public RPCTypeBinary(int rpctypeid, int direction, int size) {
        super(rpctypeid, direction);
        this.size = size;
    }

    /**
     * One Base64 encoder is shared by all instances through the static helpers below.
     */
    private static Base64 base64 = new Base64();

    static final int BINARY_BASE64      = 0;
    static final int BINARY_HEXBINARY   = 1;
    static final int BINARY_EXX_BASE64    = 2;
    static final int BINARY_EXX_HEXBINARY = 3;

    /**
     * Build the string representation (Base64) of a byte array.
     *
     * @param <CODE>byte[]</CODE>
     * Binary, which should be transformed to a string.
     * @return <CODE>String</CODE>
     *
     */
    public static final String toString(byte[] bytes) {
        // This always encodes as Base64, whatever binaryFormat an instance holds.
        return base64.encode(bytes);
    }

    /**
     * Build the byte array from the string representation (Base64).
     *
     * @param Base64 <CODE>String</CODE>
     * Binary Base64 string, which should be transformed to a byte array.
     * @return <CODE>byte[]</CODE>
     *
     */
    public static final byte[] fromString(String sval) {
        return base64.decode(sval);
    }

    @Override
    public RPCValueNode createValueNode() {
        // A new binary value starts as an empty string, not null.
        return new RPCValueScalar(this, "");
    }

    /**
     * Base64 is the default until setBinaryFormat picks one of the BINARY_ constants.
     */
    private int binaryFormat = BINARY_BASE64;

    protected int getBinaryFormat() {
        return binaryFormat;
    }
    protected void setBinaryFormat(int binaryFormat) {
        this.binaryFormat = binaryFormat;
    }

}
