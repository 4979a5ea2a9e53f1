/*
 * Stand-in for the web-services stack's HTTP constants (com.zallador.wsstack.adapter.http), which
 * no registry serves: the names under which the servlet host keeps its objects in the contexts,
 * the same as Axis2's.
 */
package com.zallador.wsstack.adapter.http;

public class HTTPConstants {

    public static final String MC_HTTP_SERVLETCONTEXT = org.apache.axis2.transport.http.HTTPConstants.MC_HTTP_SERVLETCONTEXT;
}
