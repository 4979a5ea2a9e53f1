/*
 * Gathers as string constants the keys that name the XML runtime's settings: RPC credentials, the
 * configuration and properties files, JAXP parser classes, HTTP and HTTPS proxies, tracing and
 * deployment. Extending ServerProperties brings in that interface's keys as well, and any class
 * implementing this interface sees all of them unqualified.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.ServerProperties;

/**
 * Property keys of the XML runtime.
 */
public interface XMLRPCServerProperties extends ServerProperties {
  public static final String RPC_USER_ID = "entirex.sdk.xml.runtime.rpcuserid";
  public static final String RPC_PASSWORD = "entirex.sdk.xml.runtime.rpcpassword";
  /**
   * The key text reads allowdevelopment, so a properties file must use that spelling rather than
   * the constant's name.
   */
  public static final String ALLOW_DEPLOYMENT = "entirex.server.allowdevelopment";
  public static final String PROPERTIES_FILE = "entirex.sdk.xml.runtime.properties";
  public static final String CONFIGURATION_FILE = "entirex.sdk.xml.runtime.configurationfile";
  public static final String JAXP_DOCUMENTBUILDER = "entirex.sdk.xml.runtime.documentbuilder";
  public static final String JAXP_DOCUMENTBUILDERFACTORY = "entirex.sdk.xml.runtime.documentbuilderfactory";
  public static final String JAXP_XMLPARSER = "entirex.sdk.xml.runtime.xmlparser";
  public static final String JAXP_XMLPARSERFACTORY = "entirex.sdk.xml.runtime.xmlparserfactory";
  /**
   * Unlike the other keys, the proxy keys carry no entirex prefix.
   */
  public static final String HTTP_PROXY_PORT = "http.proxy.port";
  public static final String HTTP_PROXY_HOST = "http.proxy.host";
  public static final String HTTP_PROXY_USER = "http.proxy.user";
  public static final String HTTP_PROXY_PASSWORD = "http.proxy.password";
  public static final String HTTP_PROXY_PASSWORD_ENC = "http.proxy.password.e";
  public static final String HTTPS_PROXY_HOST = "https.proxy.host";
  public static final String HTTPS_PROXY_PORT = "https.proxy.port";
  public static final String HTTPS_PROXY_USER = "https.proxy.user";
  public static final String HTTPS_PROXY_PASSWORD = "https.proxy.password";
  public static final String HTTPS_PROXY_PASSWORD_ENC = "https.proxy.password.e";
  public static final String HTTP_NON_PROXIES = "http.proxy.non-proxy";
  /**
   * Each runtime trace key has a default counterpart below with the same last part, from level to
   * threadoriented.
   */
  public static final String XMLRUNTIME_TRACE_LEVEL = "entirex.sdk.xml.runtime.trace.level";
  public static final String XMLRUNTIME_TRACE_FILENAME = "entirex.sdk.xml.runtime.trace.filename";
  public static final String XMLRUNTIME_TRACE_DIRECTORY = "entirex.sdk.xml.runtime.trace.directory";
  public static final String XMLRUNTIME_TRACE_THREADORIENTED = "entirex.sdk.xml.runtime.trace.threadoriented";
  public static final String DEFAULT_TRACE_LEVEL = "entirex.sdk.default.trace.level";
  public static final String DEFAULT_TRACE_FILENAME = "entirex.sdk.default.trace.filename";
  public static final String DEFAULT_TRACE_DIRECTORY = "entirex.sdk.default.trace.directory";
  public static final String DEFAULT_TRACE_THREADORIENTED = "entirex.sdk.default.trace.threadoriented";
  /**
   * As with ALLOW_DEPLOYMENT, the key string says development rather than deployment.
   */
  public static final String DEPLOYMENT_USE_RELATIVE_PATHS = "entirex.server.development.relativepaths";
  /**
   * This key sits under entirex.server rather than the sdk.xml.runtime prefix used by most keys
   * here.
   */
  public static final String SYS_PROP_IGNORE_SOAPACTIONNAMESPACE = "entirex.server.ignoreSOAPActionNamespace";
}  // XMLRPCServerProperties
