package com.zallador.entirex.xml.rt;

/**
 * Type class for date and time parameter.
 */
public class RPCTypeDateTime
	extends RPCTypeScalar
{

	/**
	 * Usage: date.
	 */
	public static final int DATE = 0;

 /**
  * Usage: time.
  */
	public static final int TIME = 1;

	private int			usage = DATE;

	/**
	 * Create a RPCTypeDateTime with the default direction
	 * and default usage (see DATE).
	 */
	public RPCTypeDateTime()
	{
		// The default is type code 3 with usage DATE, which matches what the usage-based
		// constructors produce for DATE.
		this(3, 3, DATE);
	}

	/**
	 * Create a RPCTypeDateTime with the default direction
	 * and the selected usage.
	 * 
	 * @param usage use either DATE or TIME. 
	 */
	public RPCTypeDateTime(int usage)
	{
		// DATE maps to type code 3 and every other usage value maps to 8. An unknown usage
		// therefore gets the TIME type code while keeping its own usage number.
		this(usage == DATE ? 3 : 8,
			 3,
			 usage
			);
	}

	/**
	 * @param	usage	use either DATE or TIME.
	 * @param	direction	the direction of the parameter
	 */
	public RPCTypeDateTime(int usage, int direction)
	{
		this(usage == DATE ? 3 : 8,
			 direction,
			 usage
			);
	}

	/**
	 * Create a RPCTypeDateTime with the default direction
	 * with the given name and default usage (see DATE).
	 * 
	 * @param	name	name of the type
	 */
	public RPCTypeDateTime(String name)
	{
		this(name,
			 3,
			 3,
			 DATE
			);
	}

	/**
	 * Create a RPCTypeDateTime with the default direction
	 * by the given name and usage.
	 * 
	 * @param	name	name of the type
	 * @param	usage	use either DATE or TIME.
	 */
	public RPCTypeDateTime(String name, int usage)
	{
		// This uses the same mapping as the int-only form: DATE gives 3, and anything else gives
		// 8.
		this(name,
			 (usage == DATE) ? 3 : 8,
			 3,
			 usage
			);
	}

	/**
	 * @param	name	name of the type
	 * @param	usage	use either DATE or TIME.
	 * @param	direction	the direction of the parameter
	 */
	public RPCTypeDateTime(String name, int usage, int direction)
	{
		this(name, (usage == DATE) ? 3 : 8, direction, usage);
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(int, int)
	 */
	public RPCTypeDateTime(int type, int direction, int usage)
	{
		super(type, direction);
		// The usage is stored after the super call and is not checked against DATE or TIME.
		// Callers must pass one of the two constants.
		this.usage = usage;
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(String, int, int)
	 */
	public RPCTypeDateTime(String name, int type, int direction, int usage)
	{
		super(name, type, direction);
		this.usage = usage;
	}

	/**
	 * Get the usage (DATE or TIME).
	 */
	protected int getUsage()
	{
		return (this.usage);
	}

	/**
	 * Create a RPC value node for the RPC type.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueScalar(this, defaultValue));
	}

}
