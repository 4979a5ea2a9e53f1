package com.zallador.entirex.applinx;

import com.zallador.entirex.rpcbridge.RequestResponseData;

/**
 * A ApplinX request/response (from the broker's point of view) contains either a ApplinX Request or
 * a Response. This class wraps either the one or the other.
 */


public class ApplinXRequestResponseData implements RequestResponseData
{
	private ApplinXRequest request = null;
	private ApplinXResponse response = null;

	/**
	 * Only one of request or response is set; the other stays null.
	 */
	public ApplinXRequestResponseData(final ApplinXRequest request)
	{
		this.request = request;
	}

	/**
	 * Response-side wrapper; getRequest returns null for an instance built here.
	 */
	public ApplinXRequestResponseData(final ApplinXResponse response)
	{
		this.response = response;
	}

	public ApplinXResponse getResponse()
	{
		return response;
	}

	public ApplinXRequest getRequest()
	{
		return request;
	}
}
