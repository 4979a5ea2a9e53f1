package com.zallador.entirex.rpcbridge;

/**
 * The resources of a bridge component, created for its name by the {@link Configuration}.
 */
public class BridgeResources
{
	private final String componentName;

	public BridgeResources(String componentName)
	{
		this.componentName = componentName;
	}

	@Override
	public String toString()
	{
		return componentName;
	}
}
