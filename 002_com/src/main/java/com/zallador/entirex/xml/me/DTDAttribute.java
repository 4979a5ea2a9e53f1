package com.zallador.entirex.xml.me;

/**
 * Represents a data structure for a simple attribute of an element 
 */
public class DTDAttribute {
    /**
     * @see   setType()
     */
    public static final int DTDAT_CDATA    = 1;
    /**
     * The name is never checked for null here.
     */
    private String  sName; // Name
    private int    iType; // Value type
    private boolean bRequired; // Is the attributed required for this element or not?
    /**
     * Fixed implies required: setFixed sets both flags, and setRequired clears the fixed flag.
     */
    private boolean bFixed; // Does the value of this attribute  ... 
    private String  sFixedVal; // ... has to have this fixed value?

    /**
     * Constructor
     * @param sName String Name of the attribute
     */
    public DTDAttribute(String sName) {
        // Attributes default to CDATA and required.
        this(sName, DTDAT_CDATA, true);
        }

    /**
     * Constructor
     * @param sName String Name of the attribute
     * @param iType int Value type
     */
    public DTDAttribute(String sName, int iType) {
        this(sName, iType, true);
        }
    
    /**
     * Constructor
     * @param sName String Name of the attribute
     * @param iType int Value type
     * @param bReq boolean Required flag
     */
    public DTDAttribute(String sName, int iType, boolean bReq) {
        this.setName(sName);
        // Any int is stored. Values other than DTDAT_CDATA print as "???".
        this.setType(iType);
        // This call also clears the fixed flag, so a new attribute is never fixed.
        this.setRequired(bReq);
        }

    /**
     * Returns the attributs fixed value or <i>null</i> for non-fixed attributes
     * @return String Fixed value or <i>null</i> for non-fixed attributes
     */
    public String getFixedVal() {
        return sFixedVal;
        }

    /**
     * Returns the attributes name
     * @return String Attributes name
     */
    public String getName() {
        return sName;
        }

    /**
     * Returns the attributes value's type
     * @return int Attributes value's type
     */
    public int getType() {
        return iType;
        }

    /**
     * Returns the attributes fixed status
     * @return boolean Attributes fixed status
     */
    public boolean isFixed() {
        return bFixed;
        }
        
    /**
     * Returns the attributes required status
     * @return boolean Attributes required status
     */
    public boolean isRequired() {
        return bRequired;
        }

    /**
     * Sets the fixed value of the attribute. The isRequired() status will be
     * set since a fixed attribute has to be set to its fixed value.
     * @param sFixedVal String Fixed value
     */
    public void setFixed(String sFixedVal) {
        this.bFixed = true;
        this.bRequired = true;
        this.sFixedVal = sFixedVal;
        }
        
    /**
     * Sets the attributes name
     * @param sName String New name
     */
    public void setName(String sName) {
        this.sName = sName;
        }
        
    /**
     * Sets the required status
     * @param bReq New Required status
     */
    public void setRequired(boolean bReq) {
        this.bRequired = bReq;
        // Calling this after setFixed drops the fixed state, although the old fixed value is kept.
        this.bFixed = false;
        }
        
    /**
     * Sets the value type
     * @param iType New Value type
     */
    protected void setType(int iType) {
        this.iType = iType;
        }

    /**
     * Returns a string representation of this object
     * @return String String representation
     */
    public String toString() {

        String sR = "Attribute "+sName+" ("+this.toTypeString()+")";

        // Optional attributes print no keyword, and the fixed value is shown only while the
        // attribute is required.
        if (bRequired) {
            if (bFixed) {
                sR += " #FIXED \""+sFixedVal+"\"";
                }
            else {
                sR += " #REQUIRED";
                }
            }
        return sR;
        }

    /**
     * Returns the string representation of the DTD attribute's value type
     * @return String String representation of the DTD attribute's value type
     */
    public String toTypeString() {
        String sR = "???";
        switch (iType) {
            case DTDAT_CDATA:
                sR = "CDATA";
                break;
            default:
            	break;
            }
        return sR;
        }
    }
