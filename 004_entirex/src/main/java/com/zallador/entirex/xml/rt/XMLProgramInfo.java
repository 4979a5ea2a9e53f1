/*
 * Maps an incoming XML message to the RPC library and program to call. A short mapping code given
 * at construction picks one of four rules: a fixed target for an element name or an attribute
 * name, or a map from an element or attribute value to a target. iKindOfProgramMapping records the
 * rule and decides which fields the getters read: sRPCLibrary and sRPCProgram for kinds 1 and 2,
 * hmKeyProgramMapping for kinds 3 and 4, and attributeName for kinds 2 and 4. Value-based
 * instances grow through setProgramMapping(String...) and shrink through remove.
 */
package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;

final class XMLProgramInfo {
  /**
   * These are the mapping codes the constructor accepts; "en" and "true" both select element-name
   * mapping (kind 1).
   */
  final static String PM_ELEMENTNAME1 = "en";
  final static String PM_ELEMENTNAME2 = "true";
  final static String PM_ELEMENTVALUE = "ev";
  final static String PM_ATTRIBUTENAME = "an";
  final static String PM_ATTRIBUTEVALUE = "av";

  final static int DOCSTYLE_RPCENC = 1;
  final static int DOCSTYLE_DOCLIT = 2;
  
  // 1 = element name, 2 = attribute name, 3 = element value, 4 = attribute value
  int iKindOfProgramMapping = 0;

  private QName attributeName = null;
  private String sRPCLibrary = null;
  private String sRPCProgram = null;
  private HashMap<String, ProgramMappingItem> hmKeyProgramMapping = null;

  XMLProgramInfo(String sProgramMapping, String sLibrary, String sProgram) {
    this(sProgramMapping, sLibrary, sProgram, null);
  }

  XMLProgramInfo(String sProgramMapping, String sLibrary, String sProgram, String sValue) {
    this(sProgramMapping, sLibrary, sProgram, null, sValue);
  }
  
  XMLProgramInfo(XMLProgramInfo pi) {
    iKindOfProgramMapping = pi.iKindOfProgramMapping;
    sRPCLibrary = pi.sRPCLibrary;
    sRPCProgram = pi.sRPCProgram;
    if (pi.hmKeyProgramMapping != null) {
      // HashMap.clone is shallow, so both copies share the same ProgramMappingItem objects while
      // keeping separate key sets.
      hmKeyProgramMapping = (HashMap<String, ProgramMappingItem>)pi.hmKeyProgramMapping.clone();
    }
  }

  /**
   * A code matching none of the four leaves kind 0 and every field null. For example, ("av",
   * "LIB", "PROG", "type", "order") gives kind 4, the attribute name type and the map {order →
   * LIB/PROG}.
   */
  XMLProgramInfo(String sProgramMapping, String sLibrary, String sProgram, String attkey, String sValue) {
    if (sProgramMapping.equals(PM_ELEMENTNAME2) || sProgramMapping.equals(PM_ELEMENTNAME1)) {
      iKindOfProgramMapping = 1;
      sRPCLibrary = sLibrary;
      sRPCProgram = sProgram;
    } else if (sProgramMapping.equals(PM_ELEMENTVALUE)) {
      iKindOfProgramMapping = 3;
      hmKeyProgramMapping = new HashMap<String, ProgramMappingItem>();
      hmKeyProgramMapping.put(sValue, new ProgramMappingItem(sLibrary, sProgram));
    } else if (sProgramMapping.equals(PM_ATTRIBUTENAME)) {
      iKindOfProgramMapping = 2;
      sRPCLibrary = sLibrary;
      sRPCProgram = sProgram;
      attributeName = new QName(attkey);
    } else if (sProgramMapping.equals(PM_ATTRIBUTEVALUE)) {
      iKindOfProgramMapping = 4;
      attributeName = new QName(attkey);
      hmKeyProgramMapping = new HashMap<String, ProgramMappingItem>();
      hmKeyProgramMapping.put(sValue, new ProgramMappingItem(sLibrary, sProgram));
    }
  }

  void setProgramMapping(String sProgramMapping, String sLibrary, String sProgram, String sKey) throws XMLException {
    if (sProgramMapping.equals(PM_ELEMENTVALUE) || sProgramMapping.equals(PM_ATTRIBUTEVALUE)) {
      if (hmKeyProgramMapping == null) {
          hmKeyProgramMapping = new HashMap<String, ProgramMappingItem>();
      }
      // On a repeated key, an RPC-encoded item is only deactivated and then replaced by the put
      // below, which matters to any clone still holding that item; any other style makes the
      // redefinition an error.
      if (hmKeyProgramMapping.containsKey(sKey)) {        
        ProgramMappingItem programMappingItem = hmKeyProgramMapping.get(sKey);
        if (DOCSTYLE_RPCENC == programMappingItem.getMappingStyle()) {
          programMappingItem.setActive(false);
        } else {
          XMLException xmlexception = new XMLException(27);
          xmlexception.addInformation("Reason", "Redefintion of program mapping");
          throw xmlexception;
        }
      }
      hmKeyProgramMapping.put(sKey, new ProgramMappingItem(sLibrary, sProgram));
    } else {
      XMLException xmlexception = new XMLException(27);
      xmlexception.addInformation("Reason", "Redefintion of program mapping");
      throw xmlexception;
    }
  }

  void setProgramMapping(XMLProgramInfo pi) {
    iKindOfProgramMapping = pi.iKindOfProgramMapping;
    sRPCLibrary = pi.sRPCLibrary;
    sRPCProgram = pi.sRPCProgram;
    // Unlike the copy constructor, this shares the map instead of cloning it, so later changes
    // through either instance show in both.
    hmKeyProgramMapping = pi.hmKeyProgramMapping;
  }

  String getRPCProgramName(String sKey) {
    String sProgram = null;
    if (iKindOfProgramMapping == 1 || iKindOfProgramMapping == 2) {
      sProgram = sRPCProgram;
    } else {
      // For kinds 3 and 4, an unknown key gives null rather than an error.
      if (hmKeyProgramMapping.get(sKey) != null) {
        sProgram = hmKeyProgramMapping.get(sKey).getIdlProgram();
      }
    }
    return sProgram;
  }

  String getRPCLibraryName(String sKey) {
    String sLibrary = null;
    if (iKindOfProgramMapping == 1 || iKindOfProgramMapping == 2) {
      sLibrary = sRPCLibrary;
    } else {
      if (hmKeyProgramMapping.get(sKey) != null) {
        sLibrary = hmKeyProgramMapping.get(sKey).getIdlLibrary();
      }
    }
    return sLibrary;
  }

  String getAttributeName() {
    // For a QName built from a bare name, toString returns that name; the field is set only for
    // kinds 2 and 4.
    return attributeName.toString();
  }
  
  QName getAttributeQName() {
    return attributeName;
  }

  String[] getSetting() {
    // Returns {key, library, program} for element-value mapping and null for every other kind.
    return iKindOfProgramMapping == 3 ? getFirstSetting() : null;
  }

  /**
   * The same for attribute-value mapping, whose map is keyed by the attribute value too.
   */
  String[] getAttributeSetting() {
    return iKindOfProgramMapping == 4 ? getFirstSetting() : null;
  }

  private String[] getFirstSetting() {
    String[] result = new String[3];
    Iterator<String> keyIterator = hmKeyProgramMapping.keySet().iterator();
    // HashMap order is unspecified, so with several keys the entry returned is whichever one
    // iterates first; an empty map makes next() throw NoSuchElementException.
    result[0] = keyIterator.next();
    ProgramMappingItem programMappingItem = hmKeyProgramMapping.get(result[0]);
    result[1] = programMappingItem.getIdlLibrary();
    result[2] = programMappingItem.getIdlProgram();
    return result;
  }

  /**
   * Removes only the first key of pi's map from this map and returns how many keys remain. For
   * example, this {A, B} and pi {A} give 1; kinds 1 and 2 always return 0.
   */
  int remove(XMLProgramInfo pi) {
    int result = 0;
    if (iKindOfProgramMapping == 3 || iKindOfProgramMapping == 4) {
      Iterator<String> keyIterator = pi.hmKeyProgramMapping.keySet().iterator();
        String key = keyIterator.next();
        hmKeyProgramMapping.remove(key);

        result = hmKeyProgramMapping.keySet().size();
    }
    return result;
  }
  
  private class ProgramMappingItem {
    
    private String idlLibrary;
    private String idlProgram;
    private int mappingStyle;
    /**
     * Items start active; setProgramMapping clears the flag when an RPC-encoded entry is
     * redefined.
     */
    private boolean active = true;
    
    public ProgramMappingItem(String sLibrary, String sProgram) {
      idlLibrary = sLibrary;
      idlProgram = sProgram;
  }

    public String getIdlLibrary() {
      return idlLibrary;
  }

    public String getIdlProgram() {
      return idlProgram;
  }

    public int getMappingStyle() {
      return mappingStyle;
  }


    public void setMappingStyle(int style){
      mappingStyle = style;
  }


  public boolean isActive() {
      return active;
  }

    public void setActive(boolean bActive) {
      active = bActive;
  }
  }
  
}
