/*
 * Displays validity check results as a numbered, read-only list in a scrolling text area with an
 * OK button. A CheckValidityEntry shows its message plus the XML tree path or, failing that, the
 * IDL parameter path; any other element is shown through its string form. OK and the window close
 * button both dispose the dialog.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows checkValidity() results
 */
public class CheckValidityDialog extends PortableDialog {

	private GridBagLayout    gblMain = new GridBagLayout();
	private JPanel           jpMain = new JPanel();
	private BorderLayout     blDetails = new BorderLayout();
	private JPanel           jpDetails = new JPanel();
	private JButton          jbOK = new JButton();
	private GridLayout       glButtons = new GridLayout();
	private JPanel           jpButtons = new JPanel();
	private JTextArea        jtaMessages = new JTextArea();
	private JScrollPane      jspMessages = new JScrollPane();

	/**
	 * The messages Vector must not be null, since showMessages calls size on it; an empty Vector
	 * leaves the text area blank.
	 */
	public CheckValidityDialog(Frame dialogParent, Vector messages) {
		super(dialogParent, "Validity check results", false);
		jbInit();
		showMessages(messages);
		pack(630,235);
	}

	private void jbInit() {
		jpButtons.setLayout(glButtons);
		jbOK.setText("OK");
		jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbOK_actionPerformed(e);
			}
		});
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		jpMain.setLayout(gblMain);
		jpDetails.setLayout(blDetails);
		jpMain.setMinimumSize(new Dimension(400, 235));
		jpMain.setPreferredSize(new Dimension(630, 235));
		// The details row gets all extra height (weighty 1.0, fill BOTH) while the button row
		// keeps weighty 0.0 and no fill, so resizing grows only the text area.
		jpMain.add(jpDetails, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jpDetails.add(jspMessages, BorderLayout.CENTER);
		jspMessages.setBorder(BorderFactory.createLoweredBevelBorder());
		// Adding the text area to the viewport is what makes it scroll inside jspMessages.
		jspMessages.getViewport().add(jtaMessages, null);
		jpMain.add(jpButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
		jpButtons.add(jbOK, null);
		jtaMessages.setEditable(false);
		getContentPane().add(jpMain);
	}

	private void jbOK_actionPerformed(ActionEvent e) {
		dispose();
	}

	private void showMessages(Vector messages) {
		for (int i = 0; i < messages.size(); i++) {
			Object element = messages.elementAt(i);
			// Numbers start at 1, so the first line begins with (1) followed by two spaces.
			jtaMessages.append("(" + (i + 1) + ")  ");
			if (element instanceof CheckValidityEntry) {
				CheckValidityEntry checkValidityEntry = (CheckValidityEntry) element;
				jtaMessages.append(checkValidityEntry.getMessage());
				XMLTreePart selectedXMLTreePart = checkValidityEntry.getXMLTreePart();
				RPCProgram selectedIDLProgram = checkValidityEntry.getIDLProgram();
				RPCParam selectedIDLParameter = checkValidityEntry.getIDLParameter();
				// The XML tree path wins; the IDL path is added only when both program and
				// parameter are set, otherwise the message stands alone.
				if (selectedXMLTreePart != null)
					 jtaMessages.append(": " + selectedXMLTreePart.getFullPath());
				else if (selectedIDLProgram != null && selectedIDLParameter != null)
					 jtaMessages.append(": " + IDL.getFullPath(selectedIDLProgram, selectedIDLParameter, false));
				jtaMessages.append("\n");
			} else {
				// String concatenation prints a null element as null.
				jtaMessages.append(element + "\n");
			}
		}
	}

	/**
	 * Disposes the dialog when the window is closed
	 */
	final void this_windowClosing(WindowEvent e) {
		dispose();
	}

}
