package com.zallador.entirex.xml.me;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A DTD element represents a building block and comprises all other elements 
 * (which in turn may be composed of other elements). See {@link DTDContentModel}
 */
public class DTDElement {
    private String sName; // The elements name
    private DTDContentModel pContentModel; // The elements' structure (if any)
    private Vector vAttlist; // A list of attributes
    /**
     * This flag is cleared only through setUnvisited. It is set from within the package.
     */
    private boolean bVisited = false; // Used for graph traverser algorithms

    /**
     * Constructor
     * @param sName String Elements' name
     */
    public DTDElement(String sName) {
        this.setName(sName);
        this.pContentModel = null;
        this.vAttlist = new Vector();
        }

    /**
     * Adds a new attribute to the elements' list of attribute
     * @param pDTDAttribute DTDAttribute
     */
    public void addAttribute(DTDAttribute pDTDAttribute) {
        this.vAttlist.addElement(pDTDAttribute);
        }

    /**
     * Prints a representation of the elements' structure on a PrintStream
     * @param oStr PrintStream
     */
    public void dump(PrintStream oStr) {
        dump(oStr, new Vector());
        }
        
    /**
     * Prints a representation of the elements' structure on a PrintStream
     * @param oStr PrintStream
     * @param vHistory Vector  use to followup the path through the tree (avoiding
     * cycles). Method will do nothing if History contains this element 
     */
    public void dump(PrintStream oStr, Vector vHistory) {
        // The header prints even on a repeat visit. Only the body is skipped for elements already
        // in the history.
        oStr.println("Node: "+this.toString());
        // Each call path must share one history vector, or a cyclic DTD would recurse forever.
        if (vHistory.contains(this)) return;
        vHistory.addElement(this);
        oStr.println("Attributes:");
        for (int i=0; i<vAttlist.size(); i++) {
            oStr.println(((DTDAttribute)vAttlist.elementAt(i)).toString());
            }
        oStr.println("Descendants:");
        // No descendants are printed if no content model was set.
        if (pContentModel!=null) {
            pContentModel.dump(oStr, vHistory);
            }
        oStr.println("End Node: "+this.toString());
        oStr.println("-----------------------------");
        }

    /**
     * Returns the elements' list of attributes
     * @return Vector elements' list of attributes
     */
    public Vector getAttlist() {
        return vAttlist;
        }

    /**
     * Returns the elements' structure (if any)
     * @return DTDContentModel Elements' structure (if any)
     */
    public DTDContentModel getContentModel() {
        return pContentModel;
        }
        
    /**
     * Returns the DTDElement with name <i>sName</i> from 
     * this DTDElement's contentModel
     * @param sName String Name of the searched element
     * @return DTDElement The element identified by name
     * @see   getDTDElement(String, Vector)
     */
    public DTDElement getDTDElement(String sName) {
        // A fresh history is used per search, so a cycle stops at the first revisit.
        return getDTDElement(sName, new Vector());
        }
        
    /**
     * Returns the DTDElement with name <i>sName</i> from 
     * this DTDElement's contentModel
     * @param sName String Name of the searched element
     * @param vHistory Vector use to followup the path through the tree (avoiding
     * cycles)
     * @return DTDElement The element identified by name
     */
    public DTDElement getDTDElement(String sName, Vector vHistory) {
        DTDElement pR = null;
        
        // Name match is case-sensitive and is checked before the history, so a self-reference
        // still finds itself.
        if (this.sName.equals(sName)) {
            pR = this;
            }
        else{
            // Revisiting an element along the search returns null, which ends cycles.
            if (vHistory.contains(this)) return null;
            vHistory.addElement(this);
            if (pContentModel!=null) {
                pR = pContentModel.getDTDElement(sName, vHistory);
                }
            }
        return pR;
        }

    /**
     * Returns the elements' name
     * @return String Elements' name
     */
    public String getName() {
        return sName;
        }

    /**
     * Look for an already existing Element with name <i>sName</i>
     * below this element, if not found create a new 
     * DTDElement with name <i>sName</i>
     * @param sName String Searched/new elements name/index
     * @param pDTDElementFactory AnyDTDNodeFactory creating new elements
     * @return DTDElement Identified or created element 
     * @see   getDTDElement(String)
     */
    public DTDElement getOrCreateDTDElement(String sName, AnyDTDNodeFactory pDTDElementFactory) {
        DTDElement pR = getDTDElement(sName);
        if (pR == null) {
            // The new element is not attached to this element's content model. Linking it in is
            // left to the caller.
            pR = pDTDElementFactory.newDTDElement(sName);
            }
        return pR;
        }

    /**
     * Returns the elements' visited flag
     * @return boolean Elements' visited flag
     * @see   setVisited()
     */
    public boolean isVisited() {
        return bVisited;
        }
        
    /**
     * Sets the structure of the element to a new content model
     * @param pDTDCM DTDContentModel New structure of the element
     */
    public void setContentModel(DTDContentModel pDTDCM) {
        this.pContentModel = pDTDCM;
        }

    /**
     * Sets the elements' name
     * @param sName String Elements' name
     */
    public void setName(String sName) {
        this.sName = sName;
        }

    /**
     * Sets the visited flag to false. The value has a significant
     * meaning for traverser algorithms used in conjunction with
     * the DTD structure data
     * @see   setUnvisited(Vector)
     */
    protected void setUnvisited() {
        setUnvisited(new Vector());
        }

    /**
     * Sets the visited flag to false. The value has a significant
     * meaning for traverser algorithms used in conjunction with
     * the DTD structure data
     * @param vHistory Vector use to followup the path through the tree (avoiding
     * cycles). Method will do nothing if History contains this element 
     */
    protected void setUnvisited(Vector vHistory) {
        // The element is marked before recursing, so shared or cyclic children are reset exactly
        // once.
        if (vHistory.contains(this)) return;
        vHistory.addElement(this);
        setVisited(false);
        if (pContentModel!=null) {
            pContentModel.setUnvisited(vHistory);
            }
        }

    /**
     * Sets the visited flag to <i>bVisited</i>. The value has a significant
     * meaning for traverser algorithms used in conjunction with
     * the DTD structure data
     * @param bVisited boolean Enable/disable the visited status
     */
    protected void setVisited(boolean bVisited) {
        this.bVisited = bVisited;
        }

    /**
     * Returns a string representation
     * @returns String String representation
     */
    public String toString() {
        return "Element "+sName+" "+vAttlist.size()+" attrs ";
        }
    }
