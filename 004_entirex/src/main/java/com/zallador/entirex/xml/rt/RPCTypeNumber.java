package com.zallador.entirex.xml.rt;

/**
 * Type class for packed (P) and unpacked (N) numeric parameters, with their digits before and
 * after the decimal point.
 */
public class RPCTypeNumber
	extends RPCTypeScalar
{
	private int digitsBeforeDecimalPoint = 0;
	private int digitsAfterDecimalPoint = 0;

	/**
	 * @see RPCTypeScalar#RPCTypeScalar(String, int, int)
	 */
	public RPCTypeNumber(String name, int before, int after, int direction)
	{
		super(name, NUMBER, direction);
		this.digitsBeforeDecimalPoint = before;
		this.digitsAfterDecimalPoint = after;
		this.size = before + after;
	}

	public int getDigitsBeforeDecimalPoint()
	{
		return digitsBeforeDecimalPoint;
	}

	public int getDigitsAfterDecimalPoint()
	{
		return digitsAfterDecimalPoint;
	}

	/**
	 * Create a RPC value node for the RPC type.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueScalar(this, defaultValue));
	}
}
