package com.zallador.entirex.xml.rt;

/**
 * Base class of the RPC type tree: the root, libraries, programs and their parameters.
 * A type node carries the RPC type id (0 root, 1 binary, 2 boolean, 3 date, 4 float, 5 integer,
 * 6 number, 7 string, 8 time, 20 library, 30 array, 31 container, 32 structure), the direction
 * of the parameter (1 IN, 2 OUT, 3 INOUT) and, for scalars and arrays, its size.
 */
public class RPCType
	extends BaseNodeImpl
{
	/* type ids */
	public static final int ROOT      = 0;
	public static final int BINARY    = 1;
	public static final int BOOLEAN   = 2;
	public static final int DATE      = 3;
	public static final int FLOAT     = 4;
	public static final int INTEGER   = 5;
	public static final int NUMBER    = 6;
	public static final int STRING    = 7;
	public static final int TIME      = 8;
	public static final int LIBRARY   = 20;
	public static final int ARRAY     = 30;
	public static final int CONTAINER = 31;
	public static final int STRUCT    = 32;

	/* directions */
	public static final int IN    = 1;
	public static final int OUT   = 2;
	public static final int INOUT = 3;

	/* protected data */
	protected int		rpcTypeId = ROOT;
	protected int		direction = INOUT;
	/** size of a scalar (bytes or characters) or number of items of an array */
	protected int		size = 0;
	/** variable length (AV, BV, UV) or variable array */
	protected boolean	bVariableSized = false;
	/** trim the received value */
	protected boolean	bTrimming = false;

	/**
	 * Creates an unnamed root node.
	 */
	public RPCType()
	{
		this(ROOT, INOUT);
	}

	/**
	 * Creates an unnamed node of the given type with the default direction.
	 */
	public RPCType(int type)
	{
		this(type, INOUT);
	}

	/**
	 * Creates an unnamed node of the given type and direction.
	 */
	public RPCType(int type, int direction)
	{
		this(null, type, direction);
	}

	/**
	 * Creates a named node of the given type with the default direction.
	 */
	public RPCType(String name, int type)
	{
		this(name, type, INOUT);
	}

	/**
	 * Creates a named node of the given type and direction.
	 */
	public RPCType(String name, int type, int direction)
	{
		super(name);
		this.rpcTypeId = type;
		this.direction = direction;
	}

	public int getRpcTypeId()
	{
		return rpcTypeId;
	}

	public int getSize()
	{
		return size;
	}

	void setSize(int size)
	{
		this.size = size;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	/**
	 * Containers (libraries, arrays, structures) add their own value nodes while a value buffer is
	 * read.
	 */
	public boolean isContainer()
	{
		return rpcTypeId >= LIBRARY;
	}

	public boolean isVariableSized()
	{
		return bVariableSized;
	}

	void setVariableSized(boolean variableSized)
	{
		this.bVariableSized = variableSized;
	}

	public boolean getTrimmingFlag()
	{
		return bTrimming;
	}

	/**
	 * Creates a value node of this type.
	 */
	public RPCValueNode createValueNode()
	{
		return new RPCValueNode(this);
	}
}
