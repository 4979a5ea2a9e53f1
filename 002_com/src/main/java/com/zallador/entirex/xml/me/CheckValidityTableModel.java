package com.zallador.entirex.xml.me;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Implements the TableModel for the Messages Area.
 */
public class CheckValidityTableModel extends AbstractTableModel {

    private Vector vMessages;

    /**
     * Constructor
     * @param vMessages Vector of CheckValidityEntry 
     */
    public CheckValidityTableModel(Vector vMessages) {
        this.vMessages = vMessages;
        }

    /**
     * Returns count of table columns, currently 2
     * @return int 2
     */
    public int getColumnCount() {
        return 2;
        }

    /**
     * Returns count of log entries
     * @return int <i>vMessages.size()</i>
     */
    public int getRowCount() {
        return vMessages.size();
        }

    /**
     * Returns value at cell <i>iRow</i>, <i>iCol</i>
     * @param iRow int
     * @param iCol int
     * @return Object String item number in the first column, String message
     */
    public Object getValueAt(int iRow, int iCol) {
        // Column 0 shows a one-based row number, so row 0 shows "(1)". Any other column shows the
        // message.
        String sMessage = "(" + (iRow + 1) + ")";
        if (iCol > 0) {
            CheckValidityEntry mvc = (CheckValidityEntry) vMessages.elementAt(iRow);
            TaminoMappingPart pTaminoMappingPart = mvc.getTaminoMappingPart();
            if (mvc.getXMLTreePart() != null) {
                // The text of the first present reference is appended after ": ", in the same
                // precedence the selection listener uses.
                sMessage = mvc.getMessage() + ": " + mvc.getXMLTreePart().getFullPath();
            }
            else if (mvc.getIDLParameter() != null && mvc.getIDLProgram() != null) {               
                sMessage = mvc.getMessage() + ": " + IDL.getFullPath(mvc.getIDLProgram(), mvc.getIDLParameter(), false);
            }
            else if (pTaminoMappingPart != null) {
                // This branch has no space after the colon, unlike the others. It assumes the
                // Tamino part has a non-null IDL program.
                sMessage = mvc.getMessage() + ":" + pTaminoMappingPart.getIDLProgram().getProgramName() + "/" + pTaminoMappingPart.getName() ;
            }
            else {
                sMessage = mvc.getMessage();
            }
            
        }
        
        return sMessage;
        }
    }
