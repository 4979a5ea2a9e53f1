/*
 * Common base for field, record and transaction nodes; toString gives a fixed label.
 */
package com.zallador.entirex.ims.extractor;

public class DMBase
{

	@Override
	public String toString()
	{
		return "DMBase";
	}
}
