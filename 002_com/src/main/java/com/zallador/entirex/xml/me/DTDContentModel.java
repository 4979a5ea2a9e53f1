package com.zallador.entirex.xml.me;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The Content Model is a part of the data structure transformed from
 * an DTD (external) file, it represents either the element's content 
 * (full grammar) or a grammar part containing of a bundle of atomic
 * grammar elements. See also {@link DTDElement}, {@link DTDAttribute}
 */
public class DTDContentModel {

    public static final int DTDCM_NONE        = 0;
    public static final int DTDCM_TERM        = 1;
    public static final int DTDCM_CHOICE    = 2;
    public static final int DTDCM_SEQUENCE    = 3;
    public static final int DTDCM_MIXED        = 4;
    private int iType = DTDCM_NONE; // Type of the content model
    private Vector vDTDSubCM; // Descendants (if any)
    private DTDElement pDTDElement; // Only used if type == TERM
    /**
     * The constructor overrides both of these to 1, so the 0 defaults are never seen.
     */
    private int iMin = 0; // Min occurences
    private int iMax = 0; // Max occurences

    /**
     * Constructor. 
     * @param iType int Type of this content model, see DTDCM_ contants
     */
    public DTDContentModel(int iType) {
        // The type is set before the bounds. Both bounds default to exactly once.
        this.setType(iType);
        this.vDTDSubCM = new Vector();
        this.pDTDElement = null;
        this.iMin = 1;
        this.iMax = 1;
        }

    /**
     * Adds a content model part to the descendants of this content model
     * @param pDTDCM DTDContentModel Content model part of an element
     */
    public void addContentModel(DTDContentModel pDTDCM) {
        this.vDTDSubCM.addElement(pDTDCM);
        }

    /**
     * Dumps the content model in a string representation
     * @param oStr PrintStream 
     * @param vHistory Vector use to followup the path through the tree (avoiding
     * cycles)
     */
    public void dump(PrintStream oStr, Vector vHistory) {
        if (iType == DTDCM_TERM) {
            // A TERM must have an element set, or this throws a NullPointerException. The
            // element's own history check stops cycles.
            pDTDElement.dump(oStr, vHistory);
            }
        else{
            for (int i=0; i<vDTDSubCM.size(); i++) {
                ((DTDContentModel)vDTDSubCM.elementAt(i)).dump(oStr, vHistory);
                } 
            }   
        }

    /**
     * Returns the DTDElement identified by name
     * @param sName String name of the element to find
     * @param vHistory Vector use to followup the path through the tree (avoiding
     * cycles)
     * @return DTDElement Identified by name, <i>null</i> if not found
     */
    public DTDElement getDTDElement(String sName, Vector vHistory) {
        DTDElement pR = null;
        if (iType == DTDCM_TERM) {
            pR = pDTDElement.getDTDElement(sName, vHistory);
            }
        else{
            for (int i=0; i<vDTDSubCM.size(); i++) {
                DTDContentModel pDTDSubCM = (DTDContentModel)vDTDSubCM.elementAt(i);
                // After a match, remaining children are skipped but the loop still runs over them.
                if (pR == null) {
                    pR = pDTDSubCM.getDTDElement(sName, vHistory);
                    }
                } 
            }   
        return pR;
        }

    /**
     * Returns the vector of descendant content models
     * 
     * @return Vector of descendant content models
     */
    public Vector getDTDSubCM() {
        return vDTDSubCM;
        }

    /**
     * Returns the element of the content model part, if it is
     * the content model is of type DTDCM_TERM, see setType()
     * @return DTDElement of the content model part, if it is of type DTDCM_TERM
     */
    public DTDElement getElement() {
        return pDTDElement;
        }

    /**
     * Returns the maximum occurence of this content model
     * @return int Maximum occurence of this content model
     */
    public int getMax() {
        return iMax;
        }

    /**
     * Returns the minimum occurence of this content model
     * @return int Minimum occurence of this content model
     */
    public int getMin() {
        return iMin;
        }

    /**
     * Returns the type of this content model, see DTDCM_ constants
     * @return int Type of this content model, see DTDCM_ constants
     */
    public int getType() {
        return iType;
        }

    /**
     * Checks if the content model is of type CHOICE
     * @return boolean <i>iType == DTDCM_CHOICE</i>
     */
    public boolean isChoice() {
        return iType == DTDCM_CHOICE;
        }

    /**
     * Checks if the content model is of type MIXED
     * @return boolean <i>iType == DTDCM_MIXED</i>
     */
    public boolean isMixed() {
        return iType == DTDCM_MIXED;
        }

    /**
     * Checks if the content model is of type DTDCM_SEQUENCE
     * @return boolean <i>iType == DTDCM_SEQUENCE</i>
     */
    public boolean isSequence() {
        return iType == DTDCM_SEQUENCE;
        }

    /**
     * Checks if the content model is of type TERM
     * @return boolean <i>iType == DTDCM_TERM</i>
     */
    public boolean isTerm() {
        return iType == DTDCM_TERM;
        }

    /**
     * Sets the content model to be of type TERM and sets iMin and iMax
     * to the value 1. See setType().
     * @param pDTDElement DTDElement the element of the content model
     */
    public void setElement(DTDElement pDTDElement) {
        // The type is forced to TERM and any occurrence bounds set earlier are reset to 1.
        // Existing sub-models are kept but are ignored by dump, search and setUnvisited.
        setType(DTDCM_TERM);
        this.pDTDElement = pDTDElement;
        this.iMin = 1;
        this.iMax = 1;
        }

    /**
     * Sets the maximum occurence of this content model
     * @param iMax int Maximum occurence of this content model
     */
    public void setMax(int iMax) {
        this.iMax = iMax;
        }

    /**
     * Sets the minimum occurence of this content model
     * @param iMin int Minimum occurence of this content model
     */
    public void setMin(int iMin) {
        this.iMin = iMin;
        }

    /**
     * Sets the type of this content model, see DTDCM_ constants
     * @param iType int Type of this content model, see DTDCM_ constants
     */
    public void setType(int iType) {
        this.iType = iType;
        }

    /**
     * Marks the DTD Element of this content model as unvisited
     * @param vHistory Vector use to followup the path through the tree (avoiding
     * cycles)
     */
    public void setUnvisited(Vector vHistory) {
        if (iType == DTDCM_TERM) {
            // The history vector is passed down so an element shared by several paths is reset
            // only once.
            pDTDElement.setUnvisited(vHistory);
            }
        else{
            for (int i=0; i<vDTDSubCM.size(); i++) {
                ((DTDContentModel)vDTDSubCM.elementAt(i)).setUnvisited(vHistory);
                }    
            } 
        }

    /**
     * Returns a string which represents this object
     * @return String String representation
     */
    public String toString() {
        String sR = "ContentModel "+toTypeString()+
                    ", "+vDTDSubCM.size()+" descendants, ";
        if (isTerm()) {
            // TERM output prints the element's toString, not its whole subtree, so cycles are safe
            // here.
            sR += "ElementRef "+pDTDElement.toString()+", ";
            }
        sR += "min="+getMin()+
            ", max="+getMax();
        return sR;
        }

    /**
     * Returns a string which represents the content models type
     * @return String String representation
     */
    public String toTypeString() {
        String sR = "???";
        switch (iType) {
            case DTDCM_NONE:
                sR = "?NONE?";
                break;
            case DTDCM_TERM:
                sR = "TERM";
                break;
            case DTDCM_CHOICE:
                sR = "CHOICE";
                break;
            case DTDCM_SEQUENCE:
                sR = "SEQUENCE";
                break;
            case DTDCM_MIXED:
                sR = "MIXED";
                break;
            default:
            	break;
            }
        return sR;
        }
    }
