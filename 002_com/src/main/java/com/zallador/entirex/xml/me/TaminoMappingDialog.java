/*
 * Swing dialog that edits a TaminoMapping. The constructor builds the components in jbInit, then
 * copies the mapping's current values into them with setValues. The checkbox enables or disables
 * the type and name controls. The parameter-count field is enabled only while the checkbox is on
 * and the query type is chosen. OK validates the name and count, writes every field back through
 * getValues and closes; Cancel and closing the window dispose without touching the mapping, which
 * is the same object OK would update.
 */
package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class TaminoMappingDialog extends PortableDialog
{

	private JPanel				jpMain           = new JPanel();
	private JPanel				jpDetails        = new JPanel();
	private BorderLayout		blDetails        = new BorderLayout();
	private JButton				jbOK             = new JButton();
	private JButton				jbCancel         = new JButton();
	private JPanel				jpButtons        = new JPanel();
	private GridBagLayout		gblMain          = new GridBagLayout();
	private GridLayout			glButtons        = new GridLayout();

	private JCheckBox			jcbTaminoMapping = new JCheckBox();
	private JPanel				jpTaminoSettings = new JPanel();
	private BorderLayout 		blTaminoSettings = new BorderLayout();
	private JPanel				jpTaminoInfo     = new JPanel();
	private GridLayout			glTaminoInfo     = new GridLayout();
	private BorderLayout 		blSXSName        = new BorderLayout();
	private JPanel				jpSXSName        = new JPanel();
	private JLabel				jlSXSName        = new JLabel("SXS (Server extension) name:");
	private JTextField			jtfSXSName       = new JTextField();
	private JPanel				jpNbrParam       = new JPanel();
	private BorderLayout 		blNbrParam       = new BorderLayout();
	private JLabel				jlNbrParam       = new JLabel("Number of parameters:");
	private JTextField			jtfNbrParam      = new JTextField();
	private JRadioButton		jrbMapIn         = new JRadioButton();
	private JRadioButton		jrbMapOut        = new JRadioButton();
	private JRadioButton		jrbDelete        = new JRadioButton();
	private JRadioButton		jrbQuery         = new JRadioButton();
	private JRadioButton		jrbEvent         = new JRadioButton();
	private JPanel				jpSXSType        = new JPanel();
	private GridLayout			glSXSType        = new GridLayout();
	private Border 				bSXSType;
	private Border 				bTaminoSettings;

	/**
	 * OK updates this mapping in place; it is kept here so the button handler can reach it.
	 */
	private TaminoMapping 		pTaminoMapping = null;
	/**
	 * Used as the parent for the error message boxes that OK shows.
	 */
	private Frame				fFrame;


	public TaminoMappingDialog(Frame frame, TaminoMapping tmTaminoMapping)
	{
		super(frame, "", false);
		pTaminoMapping   = tmTaminoMapping;
		this.fFrame = frame;
		// The components must exist before setValues fills them, hence this order.
		jbInit();
		setValues(tmTaminoMapping);
		pack(380, 300);
	}


	/**
	 * setNbrParam runs before setSXSType, so when the type changes to query, the rebuild in
	 * setSXSType already uses the new count. The count is written for other types too, where it
	 * builds no parts.
	 */
	public void getValues(TaminoMapping tamMap)
	{
		tamMap.setValid  (jcbTaminoMapping.isSelected());
		tamMap.setSXSName(jtfSXSName.getText());
		tamMap.setNbrParam(jtfNbrParam.getText());
		// The radio buttons are checked in the order MapIn, MapOut, Query, Delete; if none of
		// these is selected, the type becomes Event.
		if(jrbMapIn.isSelected())
			tamMap.setSXSType(XMLConstants.TMAP_MAP_IN);
		else if(jrbMapOut.isSelected())
			tamMap.setSXSType(XMLConstants.TMAP_MAP_OUT);
		else if(jrbQuery.isSelected())
			tamMap.setSXSType(XMLConstants.TMAP_QUERY);
		else if(jrbDelete.isSelected())
			tamMap.setSXSType(XMLConstants.TMAP_DELETE);
		else
			tamMap.setSXSType(XMLConstants.TMAP_EVENT);
	}

	private boolean isValidNbrParam(String sNbr) {

		boolean bReturn;

		// Accepts only non-empty text made of digits: "12" passes, while "" and "-1" fail. A digit
		// string too long for an int still passes here and then becomes 0 in
		// TaminoMapping.setNbrParam.
		bReturn = (sNbr!= null);
		if(bReturn) {
			bReturn = sNbr.length() > 0;
		}
		if(bReturn) {
			for (int i = 0; i < sNbr.length(); ++i) {
				if(!Character.isDigit(sNbr.charAt(i))) {
					bReturn = false;
				}
			}
		}
		return bReturn;
	}

	private boolean isValidSXSName(String sSXSName) {
		boolean bReturn;

		// Accepts only non-empty text of letters and digits: "MySXS" passes, while "my_sxs" and
		// "my sxs" fail.
		bReturn = (sSXSName!= null);
		if(bReturn) {
			bReturn = sSXSName.length() > 0;
		}
		if(bReturn) {
			for (int i = 0; i < sSXSName.length(); ++i) {
				if(!Character.isLetterOrDigit(sSXSName.charAt(i))) {
					bReturn = false;
				}
			}
		}
		return bReturn;
	}

	private void jbCancel_actionPerformed(ActionEvent e)
	{
		// Closes without calling getValues, so the mapping keeps its old values.
		dispose();
	}

	private void jbInit()
	{
		// Line border around the type radio buttons, padded by 5 pixels on each side.
		bSXSType     = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black,1),BorderFactory.createEmptyBorder(5,5,5,5));
		bTaminoSettings = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
																							 Color.white, Color.white,
																							 new Color(134, 134, 134), new Color(93, 93, 93)),
																							 BorderFactory.createEmptyBorder(5,5,5,5) );
		this.setTitle    ("Tamino SXS Mapping ...");
		jbOK.setToolTipText      ("OK");
		jbOK.setText             ("OK");
		jbOK.addActionListener   (new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				jbOK_actionPerformed(actionEvent);
			}
		});
		jbCancel  .setToolTipText   ("Cancel");
		jbCancel  .setText          ("Cancel");
		jbCancel  .addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				jbCancel_actionPerformed(actionEvent);
			}
		});
		glButtons.setHgap(4);
		jpButtons.setLayout(glButtons);
		jtfSXSName  .setMaximumSize  (new Dimension(200, 15));
		jtfSXSName  .setMinimumSize  (new Dimension(130, 21));
		jtfSXSName  .setToolTipText("Server extension name");
		jcbTaminoMapping.setToolTipText("Switch Tamino mapping on/off ");
		blTaminoSettings.setVgap(10);
		jpButtons.add(jbOK, null);
		jpButtons.add(jbCancel, null);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent windowEvent)
			{
				processWindowClosing(windowEvent);
			}
		});
		jpMain.setLayout(gblMain);
		// The details panel takes all extra space, while the button row keeps its natural size and
		// stays centred below it.
		jpMain.add(jpDetails     , new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 15, 15, 15), 0, 0));
		jpMain.add(jpButtons     , new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
		jcbTaminoMapping.setText("This is a Tamino mapping");
		jcbTaminoMapping.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				jcbTaminoMapping_actionPerformed(actionEvent);
			}
		});
		jlSXSName  .setHorizontalTextPosition(SwingConstants.LEFT);
		jtfSXSName .setPreferredSize(new Dimension(130, 21));
		jtfSXSName .setHorizontalAlignment(SwingConstants.LEFT);
		jlNbrParam  .setHorizontalTextPosition(SwingConstants.LEFT);
		jtfNbrParam .setPreferredSize(new Dimension(130, 21));
		jtfNbrParam .setHorizontalAlignment(SwingConstants.LEFT);
		jrbMapIn.setText("mapIn Server Extension (SXS)");
		// Each type button changes only the count field's enabled state, and only query turns it
		// on.
		jrbMapIn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				setNbrParamEnabled(false);
			}
		});
		jrbMapOut.setText("mapOut Server Extension (SXS)");
		jrbMapOut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				setNbrParamEnabled(false);
			}
		});
		jrbDelete.setText("delete ServerExtension (SXS)");
		jrbDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				setNbrParamEnabled(false);
			}
		});
		jrbQuery.setText("query Server Extension (SXS)");
		jrbQuery.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				setNbrParamEnabled(true);
			}
		});
		jrbEvent.setText("event Server Extension (SXS)");
		jrbEvent.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				setNbrParamEnabled(false);
			}
		});
		glSXSType.setColumns(1);
		glSXSType.setRows(4);
		jpSXSType.setLayout(glSXSType);
		jpSXSType.setBorder(bSXSType);
		jpDetails.setLayout(blDetails);
		jpDetails.add(jcbTaminoMapping, BorderLayout.NORTH);
		jpDetails.add(jpTaminoSettings, BorderLayout.CENTER);
		jpSXSName.setLayout     (blSXSName);
		jpSXSName.add           (jtfSXSName,     BorderLayout.EAST);
		jpSXSName.add           (jlSXSName,      BorderLayout.WEST);
		jpNbrParam.setLayout    (blNbrParam);
		jpNbrParam.add          (jtfNbrParam,    BorderLayout.EAST);
		jpNbrParam.add          (jlNbrParam,     BorderLayout.WEST);
		jpTaminoInfo.setLayout(glTaminoInfo);
		glTaminoInfo.setColumns(1);
		jpTaminoInfo.setMinimumSize(new Dimension(274, 20));
		jpTaminoInfo.setPreferredSize(new Dimension(333, 20));
		jpTaminoInfo.add(jpSXSName, null);
		jpTaminoSettings.setLayout(blTaminoSettings);
		jpTaminoSettings.setBorder(bTaminoSettings);
		jpTaminoSettings.add(jpTaminoInfo, BorderLayout.NORTH);
		jpTaminoSettings.add(jpSXSType, BorderLayout.CENTER);
		jpTaminoSettings.add(jpNbrParam, BorderLayout.SOUTH);
		jpSXSType.add(jrbMapIn, null);
		jpSXSType.add(jrbMapOut, null);
		jpSXSType.add(jrbDelete, null);
		jpSXSType.add(jrbQuery, null);
		// The group makes the buttons added to it mutually exclusive, so at most one of them is
		// selected at a time.
		ButtonGroup bgRadio = new ButtonGroup();
		bgRadio.add(jrbMapIn);
		bgRadio.add(jrbMapOut);
		bgRadio.add(jrbDelete);
		bgRadio.add(jrbQuery);
		// Pressing Enter in the dialog triggers OK and so its validation; Cancel cannot become the
		// default button.
		this.getRootPane().setDefaultButton(jbOK);
		jbCancel  .setDefaultCapable(false);
		this.getContentPane().add(jpMain);
	}


	private void jbOK_actionPerformed(ActionEvent e)
	{
		// Validation runs even when the checkbox is off. On the first failure a message is shown,
		// and the dialog stays open with the user's input intact.
		if(!isValidSXSName(jtfSXSName.getText())) {
			JOptionPane.showMessageDialog(fFrame,
										  new StringBuffer("SXS name \"").append(jtfSXSName.getText()).append("\" is not a valid Tamino SXS name!").toString(),
										  "Tamino Mapping",
										  JOptionPane.ERROR_MESSAGE);
		} else
		if(!isValidNbrParam(jtfNbrParam.getText())) {
			JOptionPane.showMessageDialog(fFrame,
										  "Number of parameters is not valid!",
										  "Tamino Mapping",
										  JOptionPane.ERROR_MESSAGE);
		} else {
			// The mapping changes only after both checks pass, and only then is the dialog closed.
			getValues(pTaminoMapping);
			dispose();
		}
	}

	private void jcbTaminoMapping_actionPerformed(ActionEvent e)
	{
		boolean	bSelected;
		bSelected = jcbTaminoMapping.isSelected();
		setCompEnabled(bSelected);
		// The count field follows both the checkbox and the query selection: unticking disables
		// it, and ticking enables it again only when query is chosen.
		setNbrParamEnabled(bSelected && jrbQuery.isSelected());
	}

	final void processWindowClosing(WindowEvent w)
	{
		dispose();
	}

	private void setCompEnabled(boolean bEnable)
	{
		// Enables or disables the type buttons and the name; the count field is left to
		// setNbrParamEnabled.
		jrbMapIn.setEnabled(bEnable);
		jrbMapOut.setEnabled(bEnable);
		jrbQuery.setEnabled(bEnable);
		jrbDelete.setEnabled(bEnable);
		jrbEvent.setEnabled(bEnable);
		jlSXSName.setEnabled(bEnable);
		jtfSXSName.setEnabled(bEnable);
	}


	private void setNbrParamEnabled(boolean bEnable)
	{
		jlNbrParam.setEnabled(bEnable);
		jtfNbrParam.setEnabled(bEnable);
	}

	public void setValues(TaminoMapping tamMap)
	{
		jcbTaminoMapping.setSelected(tamMap.isValid());
		setCompEnabled(tamMap.isValid());
		// The count field starts disabled; only the query case below enables it again, and only
		// when the mapping is marked valid.
		setNbrParamEnabled(false);
		jtfSXSName.setText        (tamMap.getSXSName());
		// The count is shown for every type, for example 0 for a freshly built mapping.
		jtfNbrParam.setText       (String.valueOf(tamMap.getNbrParam()));
		switch(tamMap.getSXSType()) {
			case XMLConstants.TMAP_MAP_IN:
				jrbMapIn.setSelected(true);
				break;
			case XMLConstants.TMAP_MAP_OUT:
				jrbMapOut.setSelected(true);
				break;
			case XMLConstants.TMAP_QUERY:
				jrbQuery.setSelected(true);
				setNbrParamEnabled(tamMap.isValid());
				break;
			case XMLConstants.TMAP_DELETE:
				jrbDelete.setSelected(true);
				break;
			default:
				// Types outside the four listed constants show as Event, as sxsTypeAsString
				// reports them.
				jrbEvent.setSelected(true);
				break;
		}
	}
}
