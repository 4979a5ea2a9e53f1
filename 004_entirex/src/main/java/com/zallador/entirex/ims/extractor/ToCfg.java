/*
 * Keeps a list of DMTran transactions and offers subclasses two helpers. addToAPI places a node
 * under a DMRecDef or under a DMTran's input or output root. buildDfltName makes numbered fallback
 * names from a DfltNameOPs holder. The target constants choose the root, and a position of -1
 * appends while any other value inserts at that index.
 */
package com.zallador.entirex.ims.extractor;

import java.util.Vector;

public class ToCfg
{
    public static final int              MAX_RENAME_EXTENSIONS = 9999;
    protected Vector<DMTran>             m_theTrans            = null;

    public static final int              INPUT_TGT             = 0;
    public static final int              OUTPUT_TGT            = 1;
    public static final int              AUTO_TGT              = 2;

    public static final int              INPUT_SRC             = 3;
    public static final int              OUTPUT_SRC            = 4;

    public ToCfg() {
        super();
        m_theTrans = new Vector<DMTran>();
    }

    public Vector<DMTran> getTrans() {
        return m_theTrans;
    }


    /**
     * Carries the base name, the last generated name and the next suffix number from one
     * buildDfltName call to the next.
     */
    protected static class DfltNameOPs {
        public String sCoreName     = null;
        public String sAppendedName = null;
        public int iTagOnCnt = 1;

        public DfltNameOPs(String sBadName) {
            sCoreName = sBadName;
            sAppendedName = null;
            iTagOnCnt = 1;
        }

        public void clear() {
            sCoreName = null;
            sAppendedName = null;
            iTagOnCnt = 0;
        }
    }

    protected void buildDfltName(DfltNameOPs theDfltNameOPs) {
        // Example: core "ACCT" with count 1 gives "ACCT_0001" and leaves the count at 2. Once the
        // count reaches MAX_RENAME_EXTENSIONS, the previous sAppendedName stays as it is.
        if (theDfltNameOPs.iTagOnCnt < MAX_RENAME_EXTENSIONS) {
            theDfltNameOPs.sAppendedName = String.format("%s_%04d", theDfltNameOPs.sCoreName, theDfltNameOPs.iTagOnCnt);
            theDfltNameOPs.iTagOnCnt++;
        } 
    }

    protected void addToAPI(
            DMBase theNodeToAddTo,
            DMBase theNodeToAdd,
            int iTargetType,
            int addPosition,
            DfltNameOPs aDfltNameOPs)
    {
        if (theNodeToAddTo == null || theNodeToAdd == null) {
            return;
        }

        try {
            if (theNodeToAddTo instanceof DMRecDef) {
                if (addPosition == -1) {
                    ((DMRecDef) theNodeToAddTo).add(theNodeToAdd);
                } else {
                    ((DMRecDef) theNodeToAddTo).insert(theNodeToAdd, addPosition);
                }
            } else if (theNodeToAddTo instanceof DMTran) {
                // For a DMTran, only INPUT_TGT and OUTPUT_TGT pick a root, so any other target
                // type adds nothing.
                if (INPUT_TGT == iTargetType) {
                    if (addPosition == -1) {
                        ((DMTran) theNodeToAddTo).getInRoot().add(theNodeToAdd);
                    } else {
                        ((DMTran) theNodeToAddTo).getInRoot().insert(theNodeToAdd, addPosition);
                    }
                } else if (OUTPUT_TGT == iTargetType) {
                    if (addPosition == -1) {
                        ((DMTran) theNodeToAddTo).getOutRoot().add(theNodeToAdd);
                    } else {
                        ((DMTran) theNodeToAddTo).getOutRoot().insert(theNodeToAdd, addPosition);
                    }
                }
            }
        } catch (Exception eOriginalINE) {
            // Failures from add or insert are printed and swallowed, so the caller gets no signal
            // that the node was not added.
            eOriginalINE.printStackTrace();
        }
    }
}
