package com.zallador.entirex.xml.rt;

import javax.servlet.http.HttpServlet;

/**
 * Servlet class of the XML runtime.
 */
public class XMLServlet extends HttpServlet
{
  /**
   * Fixed serial version for this Serializable HttpServlet subclass.
   */
  private static final long serialVersionUID = 1L;     //Serial version
}
