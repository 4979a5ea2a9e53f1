package com.zallador.entirex.xml.me;

/**
 * This object is used as a container for the mapping parameters
 * to control aspects of the IDL-to-XML mapping.
 */
public class IDLXMLMappingParameter {
  /**
   * All three options default to true until a setter or the mapping parameter dialog changes them.
   */
  private boolean bAddArrayElement = true;
  private boolean bPreserveArrayStructure = true;
  private boolean bTopLevelAttributes = true;

  /**
   * Create a container to control the IDL-to-XML mapping.
   */
  public IDLXMLMappingParameter() {
  }

/**
   * Return the setting for the parameter 'Add Array Element' (true by default). 
   * If this option is selected an additional element level is
   * generated for arrays.
   * @return The setting for the parameter 'Add Array Element'.
   */
  public boolean getAddArrayElement() {
    // When false, the dialog disables the 'Preserve Array Structure' checkbox, though the stored
    // value of that option stays unchanged.
    return bAddArrayElement;
  }

/**
   * Return the setting for the parameter 'Preserve Array Structure' (true by default). 
   * If this option is selected the dimensions of an array are
   * preserved by multiple element levels.
   * @return The setting for the parameter 'Preserve Array Structure'.
   */
  public boolean getPreserveArrayStructure() {
    // In the dialog, this setting can only be edited while 'Add Array Element' is selected.
    return bPreserveArrayStructure;
  }

  /**
   * Return the setting for the parameter 'Allow Top Level Attributes' (true by default). 
   * If this option is selected attributes are allowed at the first
   * structure level.
   * @return The setting for the parameter 'Allow Top Level Attributes'.
   */
  public boolean getTopLevelAttributes() {
    return bTopLevelAttributes;
  }

  /**
   * Set the flag for the parameter 'Add Array Element' (true by default). 
   * If this option is selected an additional element level is
   * generated for arrays.
   * @param bAddArrayElement The setting for the parameter 'Add Array Element'.
   */
  public void setAddArrayElement(boolean bAddArrayElement) {
    this.bAddArrayElement = bAddArrayElement;
  }

  /**
   * Set the flag for the parameter 'Preserve Array Structure' (true by default). 
   * If this option is selected the dimensions of an array are
   * preserved by multiple element levels.
   * @param bPreserveArrayStructure The setting for the parameter 'Preserve Array Structure'.
   */
  public void setPreserveArrayStructure(boolean bPreserveArrayStructure) {
    this.bPreserveArrayStructure = bPreserveArrayStructure;
  }

  /**
   * Set the parameter 'Allow Top Level Attributes' (true by default).
   * If this option is selected attributes are allowed at the first
   * structure level.
   * @param bTopLevelAttributes The setting for the parameter 'Allow Top Level Attributes'.
   */
  public void setTopLevelAttributes(boolean bTopLevelAttributes) {
    this.bTopLevelAttributes = bTopLevelAttributes;
  }
}
