package com.zallador.entirex.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExxAboutDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Used both as the product label and, with "About " in front, as the window title.
     */
    private String dialogTitleName;
    /**
     * Resource name looked up relative to the runtime class's package through
     * getClass().getResource.
     */
    private String dialogIconName;
    // copyrightStartYear
    private int copyrightStartYear;
    // default dialog size, set in the constructor
    private int width;
    private int height;

    /**
     * Any exception from building the dialog is caught and dropped, so a failure before setVisible
     * leaves the dialog hidden and the caller gets no error.
     */
    public ExxAboutDialog(JFrame owner, String titleName, String iconName, int startYear) {
        super(owner);

        dialogTitleName = titleName;
        dialogIconName = iconName;
        copyrightStartYear = startYear;

        // Starting size, which jbInit clamps to the screen and uses to centre the dialog.
        width = 440;
        height = 380;

        try {
            jbInit();
        }
        catch (Exception e) {
        }
    }

    private void jbInit() throws Exception {
        // define buttons
        JButton jButtonOK = new JButton();

        // with accelerators
        jButtonOK.setText("OK");
        jButtonOK.setMnemonic('o');

        // Lets Enter or Escape close the dialog while the OK button has keyboard focus.
        jButtonOK.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                jButtonOK_keyPressed(e);
            }
        });
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });
        // Closing the window disposes it the same way the OK button does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doOK();
            }
        });

        JPanel jPanelButton = new JPanel();
        JPanel jPanelCenter = new JPanel();
        JPanel jPanelNorth = new JPanel();
        JPanel jPanelEast = new JPanel();
        JPanel jPanelWest = new JPanel();
        JPanel jPanelMain = new JPanel();

        // For a subclass, getClass() is the subclass, so the icon is found next to that subclass.
        JLabel jLabelIcon = new JLabel(new ImageIcon(getClass().getResource(dialogIconName)));
        JPanel jPLabelIcon = new JPanel();
        jPLabelIcon.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        jPLabelIcon.add(jLabelIcon);

        JLabel jLabelProduct = new JLabel(dialogTitleName, JLabel.CENTER);
        ManifestReader mr = new ManifestReader();
        JLabel jLabelVersion = new JLabel("Version " + mr.getVersion(), JLabel.CENTER);

        GridBagLayout gblEast = new GridBagLayout();
        GridBagConstraints gbcEast = new GridBagConstraints();
        jPanelEast.setLayout(gblEast);
        gbcEast.anchor = GridBagConstraints.NORTHWEST;
        gbcEast.fill = GridBagConstraints.BOTH;
        gbcEast.gridheight = 2;
        gbcEast.gridwidth = 1;
        gbcEast.gridx = 0;
        gbcEast.gridy = 0;
        gbcEast.weightx = 1.0;
        gbcEast.weighty = 1.0;
        // The icon panel goes in the west panel, which the north panel's FlowLayout then places to
        // the left of the title and version column.
        jPanelWest.add(jPLabelIcon, gbcEast);

        gbcEast.anchor = GridBagConstraints.CENTER;
        gbcEast.fill = GridBagConstraints.BOTH;
        gbcEast.gridheight = 1;
        gbcEast.gridx = 1;
        gbcEast.gridy = 0;
        // The product name and the version share column 1 and are stacked by moving gridy from 0
        // to 1.
        jPanelEast.add(jLabelProduct, gbcEast);
        gbcEast.gridy++;
        jPanelEast.add(jLabelVersion, gbcEast);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        jPanelCenter.setLayout(gbl);
        // Each text line takes its own row because gridy is incremented after each add; the
        // single-space labels make blank spacer rows between the blocks.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;

        // The range runs from the start year given to the constructor to the end year from the
        // manifest, for example 2003 and then whatever that reader returns.
        JLabel copyright_a = new JLabel("Copyright (c) " +  copyrightStartYear + "-" + mr.getCopyrightEndYear() + " Example Corp, Sampletown, Examplia and/or");
        JLabel copyright_b = new JLabel("Example Holdings Ltd., Sampleville, XY, and/or its subsidiaries");
        JLabel copyright_c = new JLabel("and/or its affiliates and/or their licensors.");
        JLabel empty = new JLabel(" ");
        jPanelCenter.add(copyright_a, gbc);
        gbc.gridy++;
        jPanelCenter.add(copyright_b, gbc);
        gbc.gridy++;
        jPanelCenter.add(copyright_c, gbc);
        gbc.gridy++;
        jPanelCenter.add(empty, gbc);
        gbc.gridy++;

        JLabel warning_a = new JLabel("Use, reproduction, transfer, publication or disclosure is prohibited except");
        JLabel warning_b = new JLabel("as specifically provided for in your License Agreement with Example Corp.");
        JLabel empty2 = new JLabel(" ");
        jPanelCenter.add(warning_a, gbc);
        gbc.gridy++;
        jPanelCenter.add(warning_b, gbc);
        gbc.gridy++;
        jPanelCenter.add(empty2, gbc);
        gbc.gridy++;

        JLabel patent_a = new JLabel("The name Example Corp and all Example Corp product names are either trademarks or");
        JLabel patent_b = new JLabel("registered trademarks of Example Corp and/or Example Holdings Ltd. and/or its subsidiaries");
        JLabel patent_c = new JLabel("and/or its affiliates and/or their licensors. Other company and product names mentioned");
        JLabel patent_d = new JLabel("herein may be trademarks of their respective owners.");
        JLabel patent_e = new JLabel("Detailed information on trademarks and patents owned by Example Corp and/or its subsidiaries ");
        JLabel patent_f = new JLabel("is located at http://corp.example/licenses.");
        jPanelCenter.add(patent_a, gbc);
        gbc.gridy++;
        jPanelCenter.add(patent_b, gbc);
        gbc.gridy++;
        jPanelCenter.add(patent_c, gbc);
        gbc.gridy++;
        jPanelCenter.add(patent_d, gbc);
        gbc.gridy++;
        jPanelCenter.add(patent_e, gbc);
        gbc.gridy++;
        jPanelCenter.add(patent_f, gbc);

        jPanelButton.add(jButtonOK, null);
        jPanelButton.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanelButton.requestFocus();
        this.setTitle("About " + dialogTitleName);
        jPanelNorth.setLayout(new FlowLayout());
        jPanelNorth.add(jPanelWest);
        jPanelNorth.add(jPanelEast);
        jPanelMain.setLayout(new BorderLayout());
        jPanelMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
        jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
        this.getContentPane().add(jPanelButton, BorderLayout.SOUTH);

        // get screen dimensions
        int screenwidth = this.getToolkit().getScreenSize().width;
        // Centres the dialog the same way the main window is centred: a 440x380 dialog on a
        // 1920x1080 screen goes to (740, 350), and a dimension larger than the screen is clamped
        // with that axis left at 0.
        int screenheight = this.getToolkit().getScreenSize().height;

        // default values, will be set below
        int xpos = 0;
        int ypos = 0;

        // if width of window is larger than screen then use screenwidth
        if (width > screenwidth) {
            width = screenwidth;
        }
        // else
        else {
            // center dialog horizontally
            xpos = (screenwidth - width) / 2;
        }

        // if height of window is larger than screen then use screenheight
        if (height > screenheight) {
            height = screenheight;
        }
        // else
        else {
            // center dialog vertically
            ypos = (screenheight - height) / 2;
        }

        this.setSize(width, height);
        this.setLocation(xpos, ypos);

        // Modal is set before setVisible so that setVisible blocks until doOK disposes the dialog.
        this.setModal(true);
        this.setResizable(false);
        // display
        this.setVisible(true);
    }

    void jButtonOK_actionPerformed(ActionEvent e) {
        doOK();
    }

    void doOK() {
        dispose();
    }

    void jButtonOK_keyPressed(KeyEvent e) {
        // Both keys close the dialog; other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            doOK();
        }
    }

    void escape_keyPressed(KeyEvent e) {
        // Reacts only to Escape, unlike the button's key handler, which also accepts Enter.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            doOK();
        }
    }

}
