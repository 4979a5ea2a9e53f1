package com.zallador.entirex.xml.rt;

/**
 * The value side of an RPC program; its children come from the structure constructor.
 */
class RPCValueProgram
	extends RPCValueStructure
{
	public RPCValueProgram(RPCTypeProgram basetype)
	{
		super(basetype);
	}

	/**
	 * Invoke an RPC.
	 * Marshals this value into a local buffer and unmarshals it again,
	 * printing progress to standard output.
	 */
	public void invoke()
	{
		System.out.println("invoking: "+getName());
		// The buffer is built with a null connection argument, so the call stays local; get reads
		// back exactly what add wrote.
		RPCMarshal buffer = new RPCMarshal(null, true);
		System.out.println("  (add)");
		marshalAdd(buffer);
		System.out.println("  (add done)");
		System.out.println("  (get)");
		marshalGet(buffer);
		System.out.println("  (get done)");
	}
}
