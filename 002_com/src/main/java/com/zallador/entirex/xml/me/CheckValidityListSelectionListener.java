package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * CheckValidityListSelectionListener used as a list selection listener for 
 * item selections in the Messages Area.
 */
public class CheckValidityListSelectionListener implements //
		ListSelectionListener {
	/**
	 * Both fields are package-visible and set only in the constructor. The vector must be the same
	 * one that backs the table, or row indexes will not match entries.
	 */
	AnyTreeNodeSelector	pTNS	= null;
	Vector				vMessages	= null;

	/**
	 * Constructor
	 * 
	 * @param pTNS
	 *            AnyTreeNodeSelector reference to the GUI class
	 * @param vMessages
	 *            Vector all messages from checking
	 */
	public CheckValidityListSelectionListener(AnyTreeNodeSelector pTNS, //
			Vector vMessages) {
		this.pTNS = pTNS;
		this.vMessages = vMessages;
	}

	/**
	 * Called in case of a row selection in the table view If the selection
	 * refers to <i>pXMLTreePart</i>, <i>pIDLProgram</i>/<i>pIDLParameter</i>
	 * or <i>pTaminoMappingPart</i> the GUI is told which tree node to select
	 * 
	 * @param evt
	 *            ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent evt) {
		ListSelectionModel model = (ListSelectionModel) evt.getSource();
		if (model.isSelectionEmpty()) {
			// A cleared selection also fires this event, and there is no row to look up then.
			return;
		}
		// With multiple selection only the lowest selected row is followed.
		int index = model.getMinSelectionIndex();
		CheckValidityEntry mvc = (CheckValidityEntry) vMessages.elementAt(index);
		XMLTreePart pXMLTreePart = mvc.getXMLTreePart();
		RPCProgram pIDLProgram = mvc.getIDLProgram();
		RPCParam pIDLParameter = mvc.getIDLParameter();
		TaminoMappingPart pTaminoMappingPart = mvc.getTaminoMappingPart();
		// Precedence matches the table model: XML tree part, then IDL program with parameter, then
		// Tamino part.
		if (pXMLTreePart != null) { // Select XML tree node
			pTNS.selectXMLTreeNode(pXMLTreePart);
		}
		else {
			if (pIDLProgram != null && pIDLParameter != null) { // Select IDL tree node
				char cDirection = pIDLParameter.getDirection();
				// A parameter with direction 'M' is shown on the input side, so 'I' is used to
				// find its tree node.
				if (cDirection == 'M') {
					cDirection = 'I';
				}
				pTNS.selectIDLTreeNode(pIDLProgram, pIDLParameter, cDirection);
			}
			else {
				if (pTaminoMappingPart != null) {
					pTNS.selectTaminoNode(pTaminoMappingPart);
				}
			}
		}
	}
}
