package com.zallador.entirex.xml.me;

import com.zallador.entirex.aci.EntireXVersion;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * About dialog for the XML mapping editor
 */
public class AboutDialog extends PortableDialog implements ActionListener
{
	private Frame            fFrame = null;

	// Main panel components
	private JPanel           jpMain = new JPanel();
	private JPanel           jpHeading = new JPanel();
	private JPanel           jpImage = new JPanel();
	private JPanel           jpCopyright = new JPanel();
	private JPanel           jpText = new JPanel();
	private JPanel           jpTextOthers = new JPanel();
	private JPanel           jpOthers = new JPanel();
	private JPanel           jpButton1 = new JPanel();
	private JPanel           jpButton2 = new JPanel();
	private JButton          jbOK = new JButton();
	private JLabel           jlImage = new JLabel();
	/**
	 * Version's own static getComponentName supplies the name shown here.
	 */
	private JLabel           jlApplication = new JLabel("EntireX " + Version.getComponentName());
	/**
	 * Field initializers run once per instance, so the version text is read when the dialog is
	 * built.
	 */
	private JLabel           jlVersion = new JLabel(EntireXVersion.getVersion());
	private JLabel           jlCopyright1 = new JLabel("Copyright \251 2000 Software AG");
	private JLabel           jlCopyright2 = new JLabel("EntireX License is Perpetual.");
	private JLabel           jlDesc1 = new JLabel("Software AG and/or all Software AG products are either trademarks or");
	private JLabel           jlDesc2 = new JLabel("registered trademarks of Software AG. Other product and company names");
	private JLabel           jlDesc3 = new JLabel("mentioned herein may be trademarks of their respective owners.");
	private JLabel           jlSax1 = new JLabel("SAX Version 1.0");
	private JLabel           jlSax2 = new JLabel("SAX is free!");
	/**
	 * A blank label that acts as a spacer row between the two notices in the six-row grid.
	 */
	private JLabel           jlSpace3 = new JLabel(" ");
	private JLabel           jlXP1 = new JLabel("XP - an XML Parser in Java");
	private JLabel           jlXP2 = new JLabel("Version 0.5");
	private JLabel           jlXP3 = new JLabel("Copyright (c) 1997, 1998 Alex Sample.");

	private BorderLayout     blMain = new BorderLayout();
	private BorderLayout     blHeading = new BorderLayout();
	private GridLayout       glCopyright = new GridLayout();
	private GridLayout       glText = new GridLayout();
	private BorderLayout     blTextOthers = new BorderLayout();
	private GridLayout       glOthers = new GridLayout();
	private BorderLayout     blButton1 = new BorderLayout();
	private BorderLayout     blButton2 = new BorderLayout();

	/**
	 * AboutDialog constructor.
	 */
	public AboutDialog(Frame fFrame) {
		super(fFrame);
		this.fFrame = fFrame;
		// required to process window closing events
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// initialize GUI
		jbInit();
		pack(420,330);
	}

	public void actionPerformed(ActionEvent e) {
		// Only jbOK registers this listener; the source check ignores anything else.
		if (e.getSource() == jbOK) dispose();
	}

	private void jbInit() {
		setTitle("About XML Mapping Editor");
		setResizable(false);
		Font font = new Font("Dialog", Font.PLAIN, 12);
		Font offFont = new Font("Dialog", Font.PLAIN, 11);
		// get the image for the dialog box
		ImageIcon imageIcon =
			new ImageIcon(AboutDialog.class.getResource("xmlme.gif"));
		// getResource resolves xmlme.gif relative to this class's package on the classpath.
		jlImage.setIcon(imageIcon);
		jpImage.add(jlImage, null);
		jpImage.setBorder(new EmptyBorder(10,30,0,0));
		// configure labels in the dialog box
		jlApplication.setHorizontalAlignment(SwingConstants.CENTER);
		jlApplication.setFont(font);
		jlVersion.setHorizontalAlignment(SwingConstants.CENTER);
		jlVersion.setFont(font);
		jlCopyright1.setHorizontalAlignment(SwingConstants.CENTER);
		jlCopyright1.setFont(font);
		jlCopyright2.setHorizontalAlignment(SwingConstants.CENTER);
		jlCopyright2.setFont(font);
		jlDesc1.setFont(offFont);
		jlDesc2.setFont(offFont);
		jlDesc3.setFont(offFont);
		jlSax1.setFont(offFont);
		jlSax2.setFont(offFont);
		jlXP1.setFont(offFont);
		jlXP2.setFont(offFont);
		jlXP3.setFont(offFont);
		// Row counts match what is added: three labels go into the heading grid and three into the
		// legal grid, and six, spacer included, into the notices grid.
		glCopyright.setRows(3);
		glCopyright.setColumns(1);
		glText.setRows(3);
		glText.setColumns(1);
		glOthers.setRows(6);
		glOthers.setColumns(1);
		jpCopyright.setLayout(glCopyright);
		jpCopyright.setBorder(new EmptyBorder(15,15,15,15));
		jpText.setLayout(glText);
		jpText.setBorder(new EmptyBorder(15,15,15,15));
		jpOthers.setLayout(glOthers);
		// jpOthers has no border of its own; the 15-pixel padding sits on its parent jpTextOthers.
		jpTextOthers.setBorder(new EmptyBorder(15,15,15,15));
		jpCopyright.add(jlApplication, null);
		jpCopyright.add(jlVersion, null);
		jpCopyright.add(jlCopyright1, null);
		jpText.add(jlDesc1, null);
		jpText.add(jlDesc2, null);
		jpText.add(jlDesc3, null);
		jpOthers.add(jlSax1, null);
		jpOthers.add(jlSax2, null);
		jpOthers.add(jlSpace3, null);
		jpOthers.add(jlXP1, null);
		jpOthers.add(jlXP2, null);
		jpOthers.add(jlXP3, null);
		// configure the button panel
		jbOK.setToolTipText("Close dialog box");
		jbOK.setText("OK");
		jbOK.addActionListener(this);
		// a) inner panels and then
		jpTextOthers.setLayout(blTextOthers);
		jpTextOthers.add(jpOthers, BorderLayout.WEST);
		jpTextOthers.add(jpButton1, BorderLayout.EAST);
		jpHeading.setLayout(blHeading);
		jpHeading.add(jpImage, BorderLayout.WEST);
		jpHeading.add(jpCopyright, BorderLayout.CENTER);
		jpButton2.setLayout(blButton2);
		jpButton2.setBorder(new EmptyBorder(10,10,0,5));
		jpButton2.add(jbOK, BorderLayout.EAST);
		// jpButton2 pins OK to its east edge, jpButton1 holds jpButton2 at its south, and
		// jpButton1 sits east of the notices, so OK ends up in the bottom-right corner.
		jpButton1.setLayout(blButton1);
		jpButton1.add(jpButton2, BorderLayout.SOUTH);
		// b) the main panel
		jpMain.setLayout(blMain);
		// Minimum, preferred and maximum are set equal so the panel asks for 400 by 285 whichever
		// size the layout queries.
		jpMain.setMaximumSize(new Dimension(400,285));
		jpMain.setMinimumSize(new Dimension(400,285));
		jpMain.setPreferredSize(new Dimension(400,285));
		jpMain.add(jpHeading, BorderLayout.NORTH);
		jpMain.add(jpText, BorderLayout.CENTER);
		jpMain.add(jpTextOthers, BorderLayout.SOUTH);
		// Pressing Enter fires jbOK, which disposes the dialog through actionPerformed.
		getRootPane().setDefaultButton(jbOK);
		// add the main panel to the dialog
		getContentPane().add(jpMain, null);
	}

	/**
	 * Overridden so we can dispose the dialog when the window is closed
	 */
	protected void processWindowEvent(WindowEvent e) {
		// enableEvents in the constructor makes this method receive window events; calling super
		// after dispose still lets registered window listeners see the closing event.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) dispose();
		super.processWindowEvent(e);
	}

}
