package com.zallador.entirex.xml.me;

import java.util.Vector;

/**
 * This class acts as a facade for the different CheckValidity methods.
 * Most of the methods are package protected unless they are needed by 
 * the GUI class
 */
public class CheckValidityFacade {

    /**
     * Calls {@linkplain XMLStructure.checkValidities(Vector)}
     * @return Vector messages added by the check
     */
    static Vector checkXMLStructureValidities() {
        // A fresh log is made on each call, so results from earlier checks never mix with these.
        Vector log = new Vector();
        XMLStructure.checkValidities(log);
        return log;
    }
    
    /**
     * Calls {@linkplain XMLStructure.isValid(Vector)}
     * @param xstr XMLStructure
     * @return Vector of *all* CheckValidityEntry occured in this
     * call, no matter wether the XMLStructure is valid or not
     */
    static Vector checkXMLStructureValidity(XMLStructure xstr) {
        // The boolean result is dropped. Callers learn about validity only from the entries in the
        // log, which is empty when nothing was reported.
        Vector log = new Vector();
        xstr.isValid(log);
        return log;
    }
    
    /**
     * Calls {@linkplain isXMLTreePartValid(XMLTreePart, int, Vector, char, TaminoMapping)}
     * with <i>iCheckType = VC_ALL_CHECKS</i> and <i>pTaminoMapping = null</i>.
     * @param pXMLTreePart XMLTreePart to check
     * @param cDirection char XMLStructure.DIRECTION_INPUT or XMLStructure.DIRECTION_OUTPUT
     * @return Vector all messages depending and following from the start node
     */
    static Vector checkXMLTreePartValidity(XMLTreePart pXMLTreePart, char cDirection) {
        Vector log = new Vector();
        // VC_ALL_CHECKS runs every check, and a null mapping makes the check run
        // against IDL.
        isXMLTreePartValid(pXMLTreePart, CheckValidity.VC_ALL_CHECKS, log, cDirection, null);
        return log;
    }
    
    /**
     * Checks if the <i>pXMLTreePart</i> in direction <i>cDirection</i>
     * is semantically correct according to its attached parameters of IDL or Tamino
     * @param pXMLTreePart XMLTreePart
     * @param iCheckType int the check to run, see the VC_ constants of CheckValidity
     * @param log Vector messages will be added to
     * @param cDirection char XMLStructure.DIRECTION_INPUT or XMLStructure.DIRECTION_OUTPUT
     * @param pTaminoMapping TaminoMapping if <i>null</i> checking will be done against IDL
     * using the <i>cDirection</i> and <i>pXMLTreePart</i> IDL parameter. If not 
     * <i>null</i> the mapping is used for then checking
     * @return boolean whether the XML tree part fits to <i>pTaminoMapping</i> or <i>cDirection</i>
     */
    static boolean isXMLTreePartValid(XMLTreePart pXMLTreePart, int iCheckType, Vector log, char
                               cDirection, TaminoMapping pTaminoMapping) {
        boolean bValid = true;
        // The non-short-circuit &= makes both checks run even after the first fails, so the log
        // collects messages from both sides.
        bValid &= pXMLTreePart.isValid(iCheckType, log);
        // The IDL check still runs when the tree part check has already failed, and its messages
        // go into the same log.
        bValid &= IDL.isValid(iCheckType, log, pXMLTreePart, cDirection, pTaminoMapping);
        return bValid;
    }
    }
