package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * List of XML adapters.
 * Use this class to combine the data access methods of a collection of XML adapters.
 *
 */
public final class XMLAdapterList implements XMLAdapter {
  // Root node for all entry point nodes of type Program.
  private BaseNode rpcRoot = new BaseNodeImpl("RPC");

  // Root node for entry point nodes of types XMLDocument and XMLFragment.
  private BaseNode xmlRoot = new BaseNodeImpl("XML");

  // List of all input mapping structures of the adapters involved in this list.
  private MapEntriesList inMappings = new MapEntriesList();

  // List of all out mapping structures of the adapters involved in this list.
  private MapEntriesList outMappings = new MapEntriesList();

  // Collected adapter information. This information is obtained from the
  // first adapter with a non-null information property.
  private XMLAdapterInfo adapterInfo = null;

  public XMLAdapterList() {
  }

  /**
   * Add an adapter to this list.
   */
  public void add(XMLAdapter adapter) {
    // A null adapter is silently ignored, so callers may pass the result of a factory that failed
    // to build one.
    if (adapter != null) {
      // The first adapter with non-null info wins; later adapters never override it, so add order
      // decides the broker and service settings.
      if (adapterInfo == null && adapter.getAdapterInfo() != null)
        adapterInfo = adapter.getAdapterInfo();

      // Each adapter's mappings are appended in add order, so entry keys of a later adapter are
      // offset by the total count of all earlier ones.
      inMappings.add(adapter.getInMappings());
      outMappings.add(adapter.getOutMappings());

      // Child nodes are shared, not copied, so the combined roots expose the same type nodes as
      // the source adapters.
      addChilds(rpcRoot, adapter.getRPCTypeRoot());
      addChilds(xmlRoot, adapter.getXMLTypeRoot());
    }
  }

  /**
   * Add child nodes of the given node.
   */
  private void addChilds(BaseNode dstinationNode, BaseNode sourceNode) {
    // Assumes both type roots are non-null; an adapter returning a null root fails here with a
    // NullPointerException.
    for (int i = 0; i < sourceNode.getChildCount(); i++)
      dstinationNode.addChild(sourceNode.getChild(i));
  }

  /**
   * Create an XMLAdapterList.
   *
   * @param r Reader in prolog format initialization document
   */
  public static XMLAdapterList createByXMLInit(Reader r)
                                               throws XMLException, IOException {
    // A private runtime that knows only the init-document type is used to parse the configuration
    // itself.
    XMLRuntime xmlrt = new XMLRuntime();
    xmlrt.load(new XMLTypeAdapter(new XMLTypeInitDocument()));
    try {
    ValueNode n = xmlrt.invokeXML(r);
    // Any other parse result, including null, yields a null list rather than an exception.
    if (n != null && n instanceof XMLValueInitDocument) {
      XMLValueInitDocument xmliv = (XMLValueInitDocument) n;
      XMLAdapterList adapterList = new XMLAdapterList();

      ValueNode adapterListNode = xmliv.getAdapters();
      if (adapterListNode != null) {
        for (int i = 0; i < adapterListNode.getChildCount("exx-xml-adapter"); i++) {
          ValueNode adapterNameNode = (ValueNode) adapterListNode.getChild("exx-xml-adapter", i);
          // Adapter names are trimmed so that whitespace around element content in the init
          // document does not break the lookup.
          String adapterName = adapterNameNode.getValue().trim();
          adapterList.add(XMLRuntime.createAdapter(adapterName));
        }

        // Attributes on the adapter list override whatever info the individual adapters supplied,
        // but only if at least one of them is present.
        if (adapterListNode.getAttributes() != null) {
          XMLAdapterInfo info = null;
          AttributeContainer acxml = adapterListNode.getAttributes();
          String c = acxml.getAttributeValue("exx-brokerID");
          if (c != null) {
            if (info == null)
              info = new XMLAdapterInfo();

            info.setBrokerID(c);
          }

          c = acxml.getAttributeValue("exx-service");
          if (c != null) {
            if (info == null)
              info = new XMLAdapterInfo();

            info.setServerAddress(c);
          }

          // When neither attribute is set, the info taken from the first adapter stays in place.
          if (info != null)
            adapterList.adapterInfo = info;
        }
      }
      return adapterList;
    } else
      return null;
    } catch (BrokerException be) {
        // Broker failures raised while creating adapters are reported as internal XML errors,
        // keeping the signature free of BrokerException.
        throw new XMLException(XMLException.E_INTERNAL,be.toString() );
    }
  }

   // XMLAdapter interface implementation

  public XMLAdapterInfo getAdapterInfo() {
    return adapterInfo;
  }

  public MapEntries getInMappings() {
    return inMappings;
  }

  public MapEntries getOutMappings() {
    return outMappings;
  }

  public BaseNode getRPCTypeRoot() {
    return rpcRoot;
  }

  public BaseNode getXMLTypeRoot() {
    return xmlRoot;
  }

  /**
   * The class implements a prolog mapping structure to access all
   * mappings specified by the constituting adapters.
   */
  class MapEntriesList implements MapEntries {
    /** Stack of index positions of all contained MapEntries.*/
    private IndexStack indexes = new IndexStack(); // index positions

    /** List of all contained MapEntries.*/
    private Vector mapEntries = new Vector();    // MapEntries

    /**
     * The stack starts with a 0 so that entry i of the stack is always the first global key of the
     * i-th MapEntries and top() is the total count.
     */
    MapEntriesList() {
      indexes.push(0);
    }

    /**
     * Add the entries of the given MapEntries.
     */
    void add(MapEntries mapEntries) {
      if (mapEntries != null) {
        // Pushes the running total; for example, adapters with 3 and 5 entries give the stack 0,
        // 3, 8.
        indexes.push(indexes.top() + mapEntries.getEntryCount());
        this.mapEntries.addElement(mapEntries);
      }
    }

    /**
     * Binary search of the MapEntries containing the mapping with the
     * given count <code>key</code> between lower <code>l</code> and upper bound
     * <code>h</code>.
     * The average compute complexity of the algorithm is log<sub>2</sub>(N)
     * where N denotes the number of MapEntries being contained.
     *
     * @return index position of the MapEntries being searched
     */
    private int bsearch(int key, int l, int h) {
      // Key lies in the half-open range [indexes[l], indexes[l+1]) belonging to MapEntries l.
      if (key >= indexes.get(l) && key < indexes.get(l+1)) {
        return l;
      } else {
        // Recursing with p rather than p+1 or p-1 keeps the interval valid; keys outside
        // 0..top()-1 do not terminate normally.
        int p = (l+h)/2;   // middle between lower and upper bound
        if (key >= indexes.get(p))
          return bsearch(key, p, h);
        else
          return bsearch(key,l,p);
      }
    }

    // MapEntries interface implementation

    public MapEntry getEntry(int key) {
      // With stack 0, 3, 8, key 4 selects position 1 and is passed on as local key 4 - 3 = 1.
      int pos = bsearch(key, 0, indexes.size()-1);
      return ((MapEntries)mapEntries.elementAt(pos)).getEntry(key - indexes.get(pos));
    }

    public int getEntryCount() {
      return indexes.top();
    }
  }
}
