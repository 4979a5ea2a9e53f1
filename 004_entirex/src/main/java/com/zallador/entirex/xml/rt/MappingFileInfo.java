/*
 * Holds the description of one deployed mapping file: XMM and WSDL names and raw bytes, WSDL port
 * and service, security repository, SOAP version, username-token settings and an accumulated
 * comment. marshalAdd and marshalGet move this state through a Marshal in one fixed order: two
 * byte arrays, then a counted list of string key/value pairs from which the reader rebuilds the
 * fields and a WSDLModel. The package-private part tracks the program contexts that came from this
 * file. Removing them runs prepareRemoving first and then commitRemoving or cancelRemoving; these
 * share the pc array and max count that prepareRemoving fills.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class MappingFileInfo {

  /**
   * Property keys that marshalAdd writes and marshalGet reads back, so both sides must use the
   * same strings.
   */
  public static final String XMM_NAME = "xmmname";
  public static final String WSDL_NAME = "wsdlname";
  public static final String WSDL_PORT = "wsdlport";
  public static final String WSDL_SERVICE = "wsdlservice";
  public static final String WSS_REPOSITORY = "wssrepository";
  public static final String DEFAULT_SOAPVERSION = "soapversion";

  /**
   * Private keys for the username-token type and default credentials, carried in the same property
   * list as the public keys.
   */
  private static final String USERNAME_TOKEN_TYPE = "usernameTokenType";

  private static final String PASSWORD = "pw";
  private static final String USERID = "uid";

  private String xmmName = null;
  private String xmmPath = null;
  private byte[] xmmFileData;

  private String wsdlName = null;
  private String wsdlPath = null;
  private byte[] wsdlFileData;

  private String wsdlLocation = null;

  private String wsdlPortname = null;
  private String wsdlService = null;
  String sDefaultUser = null;

  String sDefaultPassword = null;
  private String usernameTokenPasswordType;

  private String wssRepository = null;
  /**
   * 0 means unset, and marshalAdd then writes no soapversion property; 1 and 2 are the values the
   * string forms "soap11" and "soap12" map to.
   */
  private int soapVersion = 0;

  /**
   * Null until the first addComment; hasComment depends on that null.
   */
  private String comment = null;
  private WSDLModel wsdlModel = null;

  /**
   * Filled through addProgramContextID; prepareRemoving resolves each id against the repository.
   */
  private final ArrayList<String> programContextIDs = new ArrayList<String>();
  final private ArrayList<XMLTypeElement> programNodesToXml = new ArrayList<XMLTypeElement>();
  final private ArrayList<XMLTypeElement> programNodesFromXml = new ArrayList<XMLTypeElement>();
  /**
   * Filled by prepareRemoving and read by cancelRemoving and commitRemoving, with max as its
   * length; clearProgramContextList resets both.
   */
  private ProgramContext[] pc = null;

  private int max = 0;

  /** 
   * Creates a new MappingFileInfo object. 
   */
  public MappingFileInfo() {
  }

  /** 
   * Creates a new MappingFileInfo object; the XMM name is the last path segment. 
   * 
   * @param path path of the mapping file 
   */
  public MappingFileInfo(String path) {
    // The name is the text after the last separator. If the platform separator is absent, a second
    // separator character is tried, and with neither present the whole path becomes the name.
    int pos;

    xmmPath = path;

    pos = xmmPath.lastIndexOf(File.separatorChar);

    if (pos == -1) {
      pos = xmmPath.lastIndexOf(0x2f);
    }

    if (pos == -1) {
      xmmName = xmmPath;
    } else {
      xmmName = xmmPath.substring(pos + 1);
    }
  }

  public String getWsdlLocation() {
    return wsdlLocation;
  }

  public void setWsdlLocation(String location) {
    wsdlLocation = location;
  }

  public String getWsdlPortname() {
    return wsdlPortname;
  }

  public void setWsdlPortname(String portname) {
    wsdlPortname = portname;
  }

  public String getWsdlService() {
    return wsdlService;
  }

  public void setWsdlService(String service) {
    wsdlService = service;
  }

  public String getWssRepository() {
    return wssRepository;
  }

  public void setWssRepository(String repository) {
    wssRepository = repository;
  }

  public int getSoapVersion() {
    return soapVersion;
  }

  /**
   * Any value other than 1 or 2, including the unset 0, gives null.
   */
  public String getSoapVersionAsString() {
	  String version = null;
	  if (soapVersion == 1) {
		  version = "soap11";
	  } else if (soapVersion == 2)
	  {
		  version = "soap12";
	  }
	  return version;
  }

  public void setSoapVersion(int version) {
    soapVersion = version;
  }

  /**
   * "1.2" or "soap12" give 2, and "1.1" or "soap11" give 1; null or any other string leaves the
   * current version unchanged.
   */
  public void setSoapVersion(String version) {
	  if (version != null) {
		  if (version.equals("1.2") || version.equals("soap12")) {
			  soapVersion = 2;
		  } else if (version.equals("1.1") || version.equals("soap11")) {
			  soapVersion = 1;
		  }
	  }
  }

  /**
   * Texts are joined with no separator, so adding "ab" then "cd" gives "abcd".
   */
  public void addComment(String text) {
    if (comment == null) {
      comment = text;
    } else {
      comment = comment + text;
    }
  }

  public void resetComment() {
    comment = null;
  }

  public boolean hasComment() {
    return (comment != null);
  }

  public String getComment() {
    return comment;
  }

  public String getXmmName() {
    return xmmName;
  }

  public void setXmmName(String name) {
    xmmName = name;
  }

  /**
   * When no path was set, for example after the no-argument constructor and setXmmName, the name
   * doubles as the path; commitRemoving relies on this as its repository key.
   */
  public String getXmmPath() {
    String result = xmmPath;

    if (result == null) {
      result = xmmName;
    }

    return result;
  }

  public void setXmmPath(String path) {
    xmmPath = path;
  }

  public byte[] getXmmFileData() {
    return xmmFileData;
  }

  public void setXmmFileData(byte[] fileData) {
    xmmFileData = fileData;
  }

  public void setXMMFile(String name, byte[] fileData) {
    setXmmName(name);
    setXmmFileData(fileData);
  }

  public String getWsdlName() {
    return wsdlName;
  }

  public void setWsdlName(String name) {
    wsdlName = name;
  }

  @Deprecated
  public String getWsdlPath() {
    return wsdlPath;
  }

  @Deprecated
  public void setWsdlPath(String path) {
    wsdlPath = path;
  }

  public byte[] getWsdlFileData() {
    return wsdlFileData;
  }

  public void setWsdlFileData(byte[] fileData) {
    wsdlFileData = fileData;
  }

  public void setWSDLFile(String name, byte[] fileData) {
    setWsdlName(name);
    setWsdlFileData(fileData);
  }

  public WSDLModel getWsdlModel() {
    return wsdlModel;
  }

  /**
   * Starts from the WSDL model's own properties when a model exists, so its entries travel too;
   * the explicit fields set after it overwrite any entries with the same keys. Null fields are
   * left out, which marshalGet later reads back as null.
   */
  public void marshalAdd(Marshal marshal) throws BrokerException {
    Properties properties;

    if (wsdlModel == null) {
      properties = new Properties();
    } else {
      properties = wsdlModel.getModelAsProperties();
    }

    if (xmmName != null) {
      properties.setProperty(XMM_NAME, xmmName);
    }

    if (wsdlName != null) {
      properties.setProperty(WSDL_NAME, wsdlName);
    }

    if (wsdlPortname != null) {
      properties.setProperty(WSDL_PORT, wsdlPortname);
    }

    if (wsdlService != null) {
      properties.setProperty(WSDL_SERVICE, wsdlService);
    }

    if (wssRepository != null) {
      properties.setProperty(WSS_REPOSITORY, wssRepository);
    }
    
    if (soapVersion == 1) {
		 properties.setProperty(MappingFileInfo.DEFAULT_SOAPVERSION, "soap11");
    } else if (soapVersion == 2) {
		 properties.setProperty(MappingFileInfo.DEFAULT_SOAPVERSION, "soap12");
    }

    if (getUTPasswordtype() != null) {
         properties.setProperty(MappingFileInfo.USERNAME_TOKEN_TYPE, getUTPasswordtype());
    }
    if (sDefaultUser != null) {
         properties.setProperty(MappingFileInfo.USERID, sDefaultUser);
    }
    if (sDefaultPassword != null) {
         properties.setProperty(MappingFileInfo.PASSWORD, sDefaultPassword);
    }

    // A null array becomes an empty one and is stored back into the field, so addDataBV always
    // gets an array and later getters return an empty array instead of null.
    if (xmmFileData == null) {
      xmmFileData = new byte[0];
    }

    marshal.addDataBV(xmmFileData);

    if (wsdlFileData == null) {
      wsdlFileData = new byte[0];
    }

    marshal.addDataBV(wsdlFileData);

    // The count goes out before the pairs so marshalGet knows how many key/value pairs to read.
    int numberOfKeys = properties.size();

    marshal.addArrayIndex(numberOfKeys);

    Enumeration<Object> keys = properties.keys();
    String key;
    String value;

    // Hashtable key order is not fixed; the order does not matter because marshalGet puts every
    // pair back into a Properties.
    while (keys.hasMoreElements()) {
       key = (String) keys.nextElement();
       value = properties.getProperty(key);
       marshal.addDataAV(key);
       marshal.addDataAV(value);
    }
  }

  /**
   * Reads in exactly the order marshalAdd writes: XMM bytes, WSDL bytes, pair count, then
   * alternating key and value strings.
   */
  public void marshalGet(Marshal marshal) throws BrokerException {
    Properties properties = new Properties();

    xmmFileData = marshal.getDataBV();
    wsdlFileData = marshal.getDataBV();

    int count = marshal.getArrayIndex();

    for (int i = 0; i < count; i++) {
      String key = marshal.getDataAV();
      String value = marshal.getDataAV();

      properties.setProperty(key, value);
    }

    /* WSDL model properties */
    wsdlModel = new WSDLModel(properties);

    /* XMMName property */
    xmmName = properties.getProperty(MappingFileInfo.XMM_NAME);

    /* WSDLName property */
    wsdlName = properties.getProperty(MappingFileInfo.WSDL_NAME);

    /* WSDLPort property */
    wsdlPortname = properties.getProperty(MappingFileInfo.WSDL_PORT);

    /* WSDLService property */
    wsdlService = properties.getProperty(MappingFileInfo.WSDL_SERVICE);

    /* WSSRepository property */
    wssRepository = properties.getProperty(MappingFileInfo.WSS_REPOSITORY);

    /* SoapVersion property */
    String value = properties.getProperty(MappingFileInfo.DEFAULT_SOAPVERSION);

    // Besides the two tags, a plain number such as "2" is parsed directly; an unparseable value
    // leaves soapVersion as it was.
    if (value != null) {
      if (value.equals("soap12")) {
        soapVersion = 2;                                                   // SOAP 1.2
      } else if (value.equals("soap11")) {
        soapVersion = 1;                                                   // SOAP 1.1
      } else {
        try {
          soapVersion = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
      }
    }
    
    // Keys missing from the received list set these fields to null, replacing any earlier values.
    usernameTokenPasswordType = properties.getProperty(USERNAME_TOKEN_TYPE);
    sDefaultUser = properties.getProperty(MappingFileInfo.USERID);
    sDefaultPassword = properties.getProperty(MappingFileInfo.PASSWORD) ;
    
  }


  void addProgramContextID(String id) {
    programContextIDs.add(id);
  }



  /**
   * Every id must resolve to a program context that accepts status 2 before anything is removed.
   */
  boolean prepareRemoving(XMLRuntimeRepository repository) {
    boolean result = true;
    max = programContextIDs.size();
    pc = new ProgramContext[max];
    for (int i = 0; i < max; i++) {
        pc[i] = repository.getProgramContext(programContextIDs.get(i), false);
        if (pc[i] == null) {
            result = false;
        } else {
            result = result && pc[i].setStatus(2);
        }
        // On the first failure, the contexts marked before it are reset to status 0 and the call
        // throws, so a normal return only happens when every context was marked; with no ids it
        // returns true at once.
        if (result == false) {
            for (i--; i >= 0; i--) {
                pc[i].setStatus(0);
            }
            throw new IllegalArgumentException("Error: Contents of mapping file in use.");
        }
    }
    // Contexts are taken out of the repository only after all were marked, so a failed check
    // leaves the repository untouched.
    for (int i = 0; i < max; i++) {
        String id = XMLRuntimeMethods.unifiedName(pc[i].getLibraryName(), pc[i].getProgramName());
        repository.removeProgramContext(id);
    }
    return result;
  }

  /**
   * Must follow a successful prepareRemoving: it re-adds each context that method removed and
   * resets its status to 0. With pc cleared and max 0 the loop does nothing.
   */
  void cancelRemoving(XMLRuntimeRepository repository) {
    for (int i = 0; i < max; i++) {
        repository.addProgramContext(pc[i]);
        pc[i].setStatus(0);
    }
    clearProgramContextList();
  }

  /**
   * Finishes a removal after prepareRemoving: it drops this file's nodes from the from-XML program
   * tree, each context's adapter entry, then the entries keyed by getXmmPath.
   */
  void commitRemoving(XMLRuntimeRepository repository) {
    repository.removeFromProgramTree(repository.getXmlTreeProgFromXml(), programNodesFromXml);
    for (int i = 0; i < max; i++) {
         repository.removeLibraryNameToXmlAdapter(pc[i].getLibraryName(), pc[i].getProgramName());
     }
     repository.removeXmlAdapterToExxServiceDescriptor(getXmmPath());
     repository.removeMappingFileInfo2(getXmmPath());
     clearProgramContextList();
  }

  void clearProgramContextList() {
    pc = null;
    max = 0;
  }

  /**
   * Performs prepareRemoving and commitRemoving in one step; because prepareRemoving throws
   * instead of returning false, a failure surfaces as IllegalArgumentException.
   */
  boolean remove(XMLRuntimeRepository repository) {
    boolean result = prepareRemoving(repository);
    if (result == true) {
        commitRemoving(repository);
    }
    return result;
  }

  ArrayList<XMLTypeElement> getProgramNodesFromXml() {
    return programNodesFromXml;
  }

  /**
   * Appends instead of replacing, so calling it twice with the same list stores the nodes twice.
   */
  void setProgramNodesFromXml(ArrayList<XMLTypeElement> nodes) {
    programNodesFromXml.addAll(nodes);
  }

  ArrayList<XMLTypeElement> getProgramNodesToXml() {
    return programNodesToXml;
  }

  /**
   * Set program nodes to XML
   * 
   * @param nodes ArrayList of nodes to XML
   */
  void setProgramNodesToXml(ArrayList<XMLTypeElement> nodes) {
    // Appends to the existing list in the same way, so repeated calls accumulate nodes.
    programNodesToXml.addAll(nodes);
  }

  
  /**
   * Get default user ID
   */
  String getDefaultUser() {
    return sDefaultUser;
  }

  /**
   * Set default user ID
   */
  void setDefaultUser(String user) {
    sDefaultUser = user;
  }

  /**
   * Get default password
   */
  String getDefaultPassword() {
    return sDefaultPassword;
  }

  /**
   * Set default password
   */
  void setDefaultPassword(String password) {
    sDefaultPassword = password;
  }
  

  
  /**
   * Read by marshalAdd through getUTPasswordtype and sent under the usernameTokenType key when not
   * null.
   */
  public void setUTPasswordType(String passwordType) {
    this.usernameTokenPasswordType = passwordType;
  }

  
  
  public String getUTPasswordtype() {
    return usernameTokenPasswordType;
  }

}
