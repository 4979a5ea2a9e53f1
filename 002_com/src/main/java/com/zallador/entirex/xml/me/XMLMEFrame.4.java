package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Main editor frame. Besides the frame itself, it acts as the drag source, drop target and
 * clipboard owner listener, and as the tree node selector.
 */
public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector, ClipboardOwner
{
  private JMenuBar       jmbMain                   = new JMenuBar();

  // - File menu - //
  private JMenu          jmFile                    = new JMenu("File");

  private JMenuItem      jmOpenIdl                 = new JMenuItem("Open IDL file...");
  private JMenuItem      jmOpenMapping             = new JMenuItem("Open IDL-XML mapping file...");
  private JMenuItem      jmSaveMapping             = new JMenuItem("Save IDL-XML mapping file");
  private JMenuItem      jmSaveMappingAs           = new JMenuItem("Save IDL-XML mapping file as...");
  private JMenuItem      jmOpenDTD                 = new JMenuItem("Open DTD...");
  private JMenuItem      jmSaveDTDAs               = new JMenuItem("Save DTD as...");
  private JMenuItem      jmGenerateHTML            = new JMenuItem("Create HTML...");
  private JMenuItem      jmGenerateSampleXML       = new JMenuItem("Create sample XML...");
  private JMenuItem      jmExit                    = new JMenuItem("Exit");

  // - Mapping menu - //
  private JMenu          jmMapping                 = new JMenu("Mapping");

  private JMenuItem      jmNewMapping              = new JMenuItem("New mapping");
  private JMenuItem      jmElementMapping          = new JMenuItem("Element generation preferred");
  private JMenuItem      jmAttributeMapping        = new JMenuItem("Attribute generation preferred");

  private JMenuItem      jmElementMappingAll       = new JMenuItem("Element generation preferred in all programs");
  private JMenuItem      jmAttributeMappingAll     = new JMenuItem("Attribute generation preferred in all programs");

  private JCheckBoxMenuItem jmTaminoMapping        = new JCheckBoxMenuItem("Tamino SXS mapping...");
  private JMenuItem      jmMappingParameter        = new JMenuItem("Mapping parameter...");

  // - Check menu - //
  private JMenu          jmChecks                  = new JMenu("Checks");

  private JMenuItem      jmCheckAll                = new JMenuItem("All validity checks");
  private JMenuItem      jmCheckAllAll             = new JMenuItem("All validity checks in all programs");

  private JMenuItem      jmCheckElementDifferent   = new JMenuItem("Check element names");
  private JMenuItem      jmCheckAttributeDifferent = new JMenuItem("Check attribute names");

  private JMenuItem      jmCheckPlausibility       = new JMenuItem("Validate XML node properties");
  private JMenuItem      jmCheckMappingValid       = new JMenuItem("Validate XML node mapping");
  private JMenuItem      jmCheckAllIDLMapped       = new JMenuItem("All IDL nodes mapped to XML?");

  // - View menu - //
  private JMenu          jmView                    = new JMenu("View");

  private JMenuItem      jmSwitchView              = new JMenuItem("Switch IDL and XML windows");
  private JCheckBoxMenuItem jmXMLDetailView        = new JCheckBoxMenuItem("XML tree node details");
  private JCheckBoxMenuItem jmDetailAndMappingView = new JCheckBoxMenuItem("IDL / XML node details");
  private JCheckBoxMenuItem jmMessagesView         = new JCheckBoxMenuItem("Validity check messages");

  private JMenuItem      jmRefresh                 = new JMenuItem("Refresh windows");

  // - Help menu - //
  private JMenu          jmHelp                    = new JMenu("Help");

  private JMenuItem      jmHelpHelp                = new JMenuItem("Online help");
  private JMenuItem      jmHelpAbout               = new JMenuItem("About...");

  // Close button icon
  private ImageIcon      imiCloseWindow;

  // Button to close the details panel
  private BorderLayout   blCloseWindow             = new BorderLayout();
  private JPanel         jpCloseWindow             = new JPanel();
  private JButton        jbCloseWindow             = new JButton();

  // IDL node details
  private JPanel      jpIdlNodeDetails       = new JPanel();
  private JPanel      jpIdlNodeDetailsTxt    = new JPanel();
  private JPanel      jpIdlNodeDetailsVal    = new JPanel();
  private GridLayout  glIdlNodeDetailsTxt    = new GridLayout();
  private GridLayout  glIdlNodeDetailsVal    = new GridLayout();
  private BorderLayout   blIdlNodeDetails       = new BorderLayout();

  /**
   * Package-visible because the "Find next mapping rule" listener reads both fields when it fires.
   * They may be null, as nothing here sets them.
   */
  XMLTreePart         pXMLNodeInDetailView = null;
  TaminoMappingPart   pTaminoNodeInDetailView = null;

  // IDL node detail labels and their values
  private JLabel         jlIDVName                 = new JLabel();
  private JLabel         jloIDVName                = new JLabel();
  private JLabel         jlIDVLevel                = new JLabel();
  private JLabel         jloIDVLevel               = new JLabel();
  private JLabel         jlIDVDirection            = new JLabel();
  private JLabel         jloIDVDirection           = new JLabel();
  private JLabel         jlIDVType                 = new JLabel();
  private JLabel         jloIDVType                = new JLabel();
  private JLabel         jlIDVLength               = new JLabel();
  private JLabel         jloIDVLength              = new JLabel();
  private JLabel         jlIDVDimension            = new JLabel();
  private JLabel         jloIDVDimension           = new JLabel();
  private JLabel         jlIDVArraybounds          = new JLabel();
  private JLabel         jloIDVArraybounds         = new JLabel();

  // IDL tree popup menu
  JPopupMenu          jmpIDLPopup              = new JPopupMenu();
  private JMenuItem   jmpiDetails              = new JMenuItem("Details");
  private JMenuItem   jmpiFindMapping          = new JMenuItem("Find mapping rule");
  private JMenuItem   jmpiFindNextMapping      = new JMenuItem("Find next mapping rule");




//============//
// Initializing //
//============//

  private void initIdlNodeDetailsPanel()
  {
    // "Dialog" is a Java logical font family, so it resolves on every platform.
    Font       fnt = new Font("Dialog", Font.PLAIN, 11);
    Dimension  dim;
    // Must equal the number of label pairs added at the end of this method (seven). Both grids are
    // fixed at this many rows, and a GridLayout with a non-zero row count works out its own column
    // count as (components + rows - 1) / rows. An eighth pair would therefore give (8 + 6) / 7 = 2
    // columns and break the label-to-value pairing, so raise this count whenever a row is added.
    final int  howManyLabels = 7;
    final int  LEFT = SwingConstants.LEFT;

    glIdlNodeDetailsTxt.setRows(howManyLabels);
    glIdlNodeDetailsTxt.setColumns(1);
    glIdlNodeDetailsVal.setRows(howManyLabels);
    glIdlNodeDetailsVal.setColumns(1);

    jpIdlNodeDetails.setLayout(blIdlNodeDetails);
    jpIdlNodeDetailsTxt.setLayout(glIdlNodeDetailsTxt);
    jpIdlNodeDetailsVal.setLayout(glIdlNodeDetailsVal);

    // WEST gets only the preferred width of the captions; CENTER takes all remaining width for the
    // values.
    jpIdlNodeDetails.add(jpIdlNodeDetailsTxt, BorderLayout.WEST);
    jpIdlNodeDetails.add(jpIdlNodeDetailsVal, BorderLayout.CENTER);

    jlIDVName.setText("Parameter:");
    jlIDVName.setFont(fnt);

    jlIDVLevel.setText("Level:");
    jlIDVLevel.setFont(fnt);

    jlIDVDirection.setText("Direction:");
    jlIDVDirection.setFont(fnt);

    jlIDVType.setText("Type:");
    jlIDVType.setFont(fnt);

    jlIDVLength.setText("Length:");
    jlIDVLength.setFont(fnt);

    jlIDVDimension.setText("Dimension:");
    jlIDVDimension.setFont(fnt);

    // The trailing blanks make this the widest caption. The WEST grid takes the preferred width of
    // its widest label, so these blanks set the gap between the captions and the values.
    jlIDVArraybounds.setText("Array bounds:        ");
    jlIDVArraybounds.setFont(fnt);

    jloIDVName.setHorizontalAlignment(LEFT);
    jloIDVName.setFont(fnt);

    jloIDVLevel.setHorizontalAlignment(LEFT);
    jloIDVLevel.setFont(fnt);

    jloIDVDirection.setHorizontalAlignment(LEFT);
    jloIDVDirection.setFont(fnt);

    jloIDVType.setHorizontalAlignment(LEFT);
    jloIDVType.setFont(fnt);

    jloIDVLength.setHorizontalAlignment(LEFT);
    jloIDVLength.setFont(fnt);

    jloIDVDimension.setHorizontalAlignment(LEFT);
    jloIDVDimension.setFont(fnt);

    jloIDVArraybounds.setHorizontalAlignment(LEFT);
    jloIDVArraybounds.setFont(fnt);

    // imiCloseWindow is only read here, so it must be loaded before this method runs. If it is
    // still null, the button is built without an icon.
    jbCloseWindow.setIcon(imiCloseWindow);
    // Minimum, preferred and maximum are all pinned to the same 14x14, so no layout manager can
    // grow or shrink the button around the small icon.
    dim = new Dimension(14,14);
    jbCloseWindow.setMinimumSize(dim);
    jbCloseWindow.setPreferredSize(dim);
    jbCloseWindow.setMaximumSize(dim);
    // Keeps the focus rectangle from being drawn over the 14x14 icon.
    jbCloseWindow.setFocusPainted(false);
    jbCloseWindow.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        setIdlXMLNodeDetailsVisible(false);
      }
    });

    // The button sits NORTH of its own panel, so it keeps its preferred height at the top right.
    // Added straight to the EAST region, it would be stretched over the full height of the details
    // panel.
    jpCloseWindow.setLayout(blCloseWindow);
    jpCloseWindow.add(jbCloseWindow, BorderLayout.NORTH);
    jpIdlNodeDetails.add(jpCloseWindow, BorderLayout.EAST);

    // Text and value labels go into the two grids in the same order, so row n of the WEST grid
    // lines up with row n of the CENTER grid. Keep every add in pairs, and keep the order the same
    // in both panels.
    jpIdlNodeDetailsTxt.add(jlIDVName, null);
    jpIdlNodeDetailsVal.add(jloIDVName, null);

    jpIdlNodeDetailsTxt.add(jlIDVLevel, null);
    jpIdlNodeDetailsVal.add(jloIDVLevel, null);

    jpIdlNodeDetailsTxt.add(jlIDVDirection, null);
    jpIdlNodeDetailsVal.add(jloIDVDirection, null);

    jpIdlNodeDetailsTxt.add(jlIDVType, null);
    jpIdlNodeDetailsVal.add(jloIDVType, null);

    jpIdlNodeDetailsTxt.add(jlIDVLength, null);
    jpIdlNodeDetailsVal.add(jloIDVLength, null);

    jpIdlNodeDetailsTxt.add(jlIDVDimension, null);
    jpIdlNodeDetailsVal.add(jloIDVDimension, null);

    jpIdlNodeDetailsTxt.add(jlIDVArraybounds, null);
    jpIdlNodeDetailsVal.add(jloIDVArraybounds, null);
  }

  /**
   * Builds the IDL tree popup. "Details" comes first, followed by a separator and the two mapping
   * searches.
   */
  private void initIdlTreePopupMenu()
  {
    jmpIDLPopup.add(jmpiDetails);
    jmpiDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmpiDetails_actionPerformed(event);
      }
    });

    jmpIDLPopup.addSeparator();

    jmpIDLPopup.add(jmpiFindMapping);
    jmpiFindMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Passes no starting nodes. This is the only difference from "Find next mapping rule",
        // which passes the nodes held in pXMLNodeInDetailView and pTaminoNodeInDetailView.
        jmpiFindMapping_actionPerformed(event, null, null);
      }
    });

    jmpIDLPopup.add(jmpiFindNextMapping);
    jmpiFindNextMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Differs from "Find mapping rule" only in passing the XML and Tamino nodes currently held
        // for the detail view. When both fields are still null, this call is the same as the one
        // above.
        jmpiFindMapping_actionPerformed(
          event, pXMLNodeInDetailView, pTaminoNodeInDetailView
        );
      }
    });
  }

  /** Create all menu entries with their mnemonics and listeners and build the main menu bar.
    */
  private void initMainMenuEntries()
  {
    // Only Open IDL, Open mapping, Exit, Mapping parameter, Refresh and the Help entries are
    // enabled from the start. Every other entry is created disabled.
    jmOpenIdl.setMnemonic('O');
    jmOpenIdl.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenIDL_actionPerformed(event);
      }
    });

    jmOpenMapping.setMnemonic('P');
    jmOpenMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenXMLMapping_actionPerformed(event);
      }
    });

    jmSaveMapping.setMnemonic('S');
    jmSaveMapping.setEnabled(false);
    jmSaveMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveXMLMapping_actionPerformed(event);
      }
    });

    jmSaveMappingAs.setMnemonic('A');
    jmSaveMappingAs.setEnabled(false);
    jmSaveMappingAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveXMLMappingAs_actionPerformed(event);
      }
    });

    jmOpenDTD.setMnemonic('D');
    jmOpenDTD.setEnabled(false);
    jmOpenDTD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenDTD_actionPerformed(event);
      }
    });

    jmSaveDTDAs.setMnemonic('T');
    jmSaveDTDAs.setEnabled(false);
    jmSaveDTDAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveDTDAs_actionPerformed(event);
      }
    });

    jmGenerateHTML.setMnemonic('R');
    jmGenerateHTML.setEnabled(false);
    jmGenerateHTML.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmGenerateHTML_actionPerformed(event);
      }
    });

    jmGenerateSampleXML.setMnemonic('E');
    jmGenerateSampleXML.setEnabled(false);
    jmGenerateSampleXML.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmGenerateSampleXML_actionPerformed(event);
      }
    });

    jmExit.setMnemonic('X');
    jmExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmExit_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmNewMapping.setMnemonic('N');
    jmNewMapping.setEnabled(false);
    jmNewMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Action codes for jmMapping_actionPerformed: 1 is sent by "New mapping", 2 by element
        // preferred and 3 by attribute preferred. The "all programs" entries below reuse 2 and 3
        // with jmMappingAll_actionPerformed, so the two handlers must agree on these values.
        jmMapping_actionPerformed(event, 1);
      }
    });

    jmElementMapping.setMnemonic('E');
    jmElementMapping.setEnabled(false);
    jmElementMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMapping_actionPerformed(event, 2);
      }
    });

    jmAttributeMapping.setMnemonic('A');
    jmAttributeMapping.setEnabled(false);
    jmAttributeMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMapping_actionPerformed(event, 3);
      }
    });

    jmElementMappingAll.setMnemonic('L');
    jmElementMappingAll.setEnabled(false);
    jmElementMappingAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingAll_actionPerformed(event, 2);
      }
    });

    jmAttributeMappingAll.setMnemonic('R');
    jmAttributeMappingAll.setEnabled(false);
    jmAttributeMappingAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingAll_actionPerformed(event, 3);
      }
    });

    jmTaminoMapping.setMnemonic('T');
    jmTaminoMapping.setEnabled(false);
    // Swing toggles the check mark before action listeners run, so the handler sees the new
    // selected state.
    jmTaminoMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmpxTamino_actionPerformed(event);
      }
    });

    jmMappingParameter.setMnemonic('P');
    jmMappingParameter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingParameter_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmCheckAll.setMnemonic('A');
    jmCheckAll.setEnabled(false);
    jmCheckAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Check codes for jmChecks_actionPerformed: 0 runs all checks, 1 runs all checks in all
        // programs, and 11 to 15 run the single checks in menu order. Any new check needs a code
        // that the handler also knows.
        jmChecks_actionPerformed(event, 0);
      }
    });

    jmCheckAllAll.setMnemonic('L');
    jmCheckAllAll.setEnabled(false);
    jmCheckAllAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 1);
      }
    });

    jmCheckElementDifferent.setMnemonic('E');
    jmCheckElementDifferent.setEnabled(false);
    jmCheckElementDifferent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 11);
      }
    });

    jmCheckAttributeDifferent.setMnemonic('K');
    jmCheckAttributeDifferent.setEnabled(false);
    jmCheckAttributeDifferent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 12);
      }
    });

    jmCheckPlausibility.setMnemonic('P');
    jmCheckPlausibility.setEnabled(false);
    jmCheckPlausibility.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 13);
      }
    });

    jmCheckMappingValid.setMnemonic('D');
    jmCheckMappingValid.setEnabled(false);
    jmCheckMappingValid.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 14);
      }
    });

    jmCheckAllIDLMapped.setMnemonic('I');
    jmCheckAllIDLMapped.setEnabled(false);
    jmCheckAllIDLMapped.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, 15);
      }
    });

    //----------------------------------------------------------------//
    jmSwitchView.setMnemonic('S');
    jmSwitchView.setEnabled(false);
    jmSwitchView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSwitchView_actionPerformed(event);
      }
    });

    jmXMLDetailView.setMnemonic('X');
    jmXMLDetailView.setEnabled(false);
    // As with the Tamino entry, the check state has already flipped when this listener runs.
    jmXMLDetailView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmXMLDetailView_actionPerformed(event);
      }
    });

    jmDetailAndMappingView.setMnemonic('D');
    jmDetailAndMappingView.setEnabled(false);
    jmDetailAndMappingView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmDetailAndMappingView_actionPerformed(event);
      }
    });

    jmMessagesView.setMnemonic('A');
    jmMessagesView.setEnabled(false);
    jmMessagesView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMessagesView_actionPerformed(event);
      }
    });

    jmRefresh.setMnemonic('R');
    // The only View entry enabled from the start, since refreshing needs no loaded file.
    jmRefresh.setEnabled(true);
    jmRefresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmRefresh_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmHelpHelp.setMnemonic('O');
    jmHelpHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        showOnlineHelpFile();
      }
    });

    jmHelpAbout.setMnemonic('A');
    jmHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmAbout_actionPerformed(event);
      }
    });

    //------------------//
    // Menu entries //
    //------------------//
    jmFile.setMnemonic('F');
    // Mnemonics must be unique within a menu. File uses O, P, S, A, D, T, R, E and X.
    jmFile.add(jmOpenIdl);
    jmFile.addSeparator();
    jmFile.add(jmOpenMapping);
    jmFile.add(jmSaveMapping);
    jmFile.add(jmSaveMappingAs);
    jmFile.addSeparator();
    jmFile.add(jmGenerateHTML);
    jmFile.add(jmGenerateSampleXML);
    jmFile.addSeparator();
    jmFile.add(jmExit);

    //----------------------------------------------------------------//
    jmMapping.setMnemonic('M');
    // Mapping uses the mnemonics N, E, A, L, R, T and P.
    jmMapping.add(jmNewMapping);
    jmMapping.addSeparator();
    jmMapping.add(jmElementMapping);
    jmMapping.add(jmAttributeMapping);
    jmMapping.addSeparator();
    jmMapping.add(jmElementMappingAll);
    jmMapping.add(jmAttributeMappingAll);
    jmMapping.addSeparator();
    jmMapping.add(jmTaminoMapping);
    jmMapping.add(jmMappingParameter);

    //----------------------------------------------------------------//
    jmChecks.setMnemonic('C');
    // Checks uses the mnemonics A, L, E, K, P, D and I.
    jmChecks.add(jmCheckAll);
    jmChecks.addSeparator();
    jmChecks.add(jmCheckAllAll);
    jmChecks.addSeparator();
    jmChecks.add(jmCheckElementDifferent);
    jmChecks.add(jmCheckAttributeDifferent);
    jmChecks.add(jmCheckPlausibility);
    jmChecks.add(jmCheckMappingValid);
    jmChecks.add(jmCheckAllIDLMapped);

    //----------------------------------------------------------------//
    jmView.setMnemonic('V');
    // View uses the mnemonics S, X, D, A and R.
    jmView.add(jmSwitchView);
    jmView.addSeparator();
    jmView.add(jmXMLDetailView);
    jmView.add(jmDetailAndMappingView);
    jmView.add(jmMessagesView);
    jmView.addSeparator();
    jmView.add(jmRefresh);

    //----------------------------------------------------------------//
    jmHelp.setMnemonic('H');
    jmHelp.add(jmHelpHelp);
    jmHelp.addSeparator();
    jmHelp.add(jmHelpAbout);

    //----------------------------------------------------------------//
    // Add to main menu                                               //
    //----------------------------------------------------------------//
    jmbMain.add(jmFile);
    // The order of these adds is the left-to-right order of the menus in the bar. Their mnemonics
    // F, M, C, V and H must stay distinct.
    jmbMain.add(jmMapping);
    jmbMain.add(jmChecks);
    jmbMain.add(jmView);
    jmbMain.add(jmHelp);

    // Installed only after every menu is filled, so the bar is complete when the frame shows it.
    setJMenuBar(jmbMain);
  }

}
