/*
 * Holds an XMLRuntime loaded for one adapter name, and that name is also the pool key. onPrepare
 * builds and loads a runtime only when none is held, and onSweep drops it. After that,
 * getXMLRuntime throws XMLException code 1 until onPrepare runs again.
 */
package com.zallador.entirex.xml.rt;

//
// Class PooledXMLRuntime
//

public class PooledXMLRuntime extends Pooled {

  private String adapterName;
  private XMLRuntime xmlrt;

  PooledXMLRuntime(String adapterName) {
    this.adapterName = adapterName;
    this.xmlrt = null;
  }

  PooledXMLRuntime(String adapterName,
                   XMLRuntime xmlrt) {
    this.adapterName = adapterName;
    this.xmlrt = xmlrt;
  }

  static String getKey(String adapterName) {
    return adapterName;
  }

  String getPoolKey() {
    return adapterName;
  }

  XMLRuntime getXMLRuntime() throws XMLException {
    if (xmlrt == null)
      throw new XMLException(1, "no runtime object available");
    return xmlrt;
  }

  protected void onPrepare() throws PooledException {
    if (xmlrt != null)
      return;
    try {
      XMLAdapter adapter = XMLRuntime.createAdapter(adapterName);
      XMLRuntime xmlrt = new XMLRuntime();
      xmlrt.load(adapter);
      // The field is set only after load succeeds, so a failed load leaves it null and the next
      // onPrepare tries again.
      this.xmlrt = xmlrt;
    } catch (XMLException e) {
      throw new PooledException(e);
    }
  }

  protected void onSweep() throws PooledException {
    xmlrt = null;
  }
}
