/*
 * Builds a Swing wizard that gathers the settings for converting a trace file, runs BLog.blog with
 * them, and shows the outcome on its last page. The constructor creates the page panels and adds a
 * Start page at index 0, followed by File Selection, Options, Filters and the finish page at
 * indexes 1 to 4. It also routes System.out and System.err into the finish page's text area.
 * showMdi then builds the Navigator and button row and opens page 1; every later move goes through
 * switchToPage, which asks canSwitchPage, runs performFunctionality when the target is the last
 * page, and swaps the centre panel. The wizard and its inner Navigator share the pages list and
 * the current index actPage.
 */
package com.zallador.entirex.tools;

import com.zallador.entirex.brokerlog.BLog;
import com.zallador.entirex.brokerlog.ProcessingException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * Once initWizardPages has run, this panel uses a BorderLayout: the Navigator sits WEST, the
 * current page panel CENTER, and the button row SOUTH. Until showMdi is called it has no navigator
 * and no buttons attached.
 */
public class ExxTraceWizard  
  extends JPanel 
{

  private static final long serialVersionUID = 1L;
  /**
   * Entry count returned by the most recent BLog.blog call; performFunctionality treats 0 as an
   * unsuccessful run and hides the Show button.
   */
  private int retInt = 0;
  /**
   * Separator text taken from boss. It seeds jtSepChar, and performFunctionality persists it
   * through writeSepChar when the separator field is left blank.
   */
  private String sepCharHold = ",";

  private BorderLayout blWin = new BorderLayout();

  private Navigator navigator = null;

  private JPanel jpButtons = new JPanel();
  private JPanel jpButtonsR = new JPanel(new BorderLayout());
  /**
   * Draws the etched line that sits above the buttons in jpButtonsR.
   */
  private JPanel jpButtonsRBorder = new BevelLine();

  private JButton jbBack     = new JButton("< Back");
  private JButton jbNext     = new JButton("Next >");
  private JButton jbFinish   = new JButton("Finish");
  private JButton jbShow    = new JButton("Show");
  private JButton jbNewProcess    = new JButton("New Process");
  private JButton jbClose    = new JButton("Exit");

  /**
   * Ordered page list shared with Navigator; its indexes are the step numbers used by
   * switchToPage, the navigator and the Back and Next buttons.
   */
  protected WizardPages pages = null;
  /**
   * Index of the page whose panel is currently in the CENTER slot. switchToPage updates it only
   * after the swap, so canSwitchPage and the hooks still see the page being left.
   */
  protected int actPage = 0;
  private JPanel parent = null;
  private JTextField inputSource = null;
    
  private EntireXTrace boss = null;
  
  JPanel jpP1 = new JPanel();
  JPanel jpP2 = new JPanel();
  JPanel jpP3 = new JPanel();

  JPanel jPanel0 = new JPanel(); 
  Box box1; 
  JButton inFileBrowse = new JButton();
  JButton outFileBrowse = new JButton();
  JTextField outFileField = new JTextField(20);
  JTextField inFileField = new JTextField(20);
  JLabel outFileLabel = new JLabel();
  JLabel inFileLabel = new JLabel();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  JLabel jLabel10 = new JLabel();
    
  JPanel jPanel1 = new JPanel();
  ButtonGroup optionGroup = new ButtonGroup();
  Box box3;
  Box box10;
  Box holdAll;

  JRadioButton buttonFull = new JRadioButton();
  JRadioButton buttonStandard = new JRadioButton();
  JRadioButton buttonOverview = new JRadioButton();
  JLabel sepLabel = new JLabel();
  JTextField jtSepChar = new JTextField();
  
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();

  JPanel jPanel2 = new JPanel();
  Box box5;
  JTextField userField = new JTextField(8);
  JTextField convField = new JTextField(8);
  JTextField serviceField = new JTextField(8);
  JTextField dateField = new JTextField(8);
  JLabel userLabel = new JLabel();
  JLabel convLabel = new JLabel();
  JLabel serviceLabel = new JLabel();
  JLabel dateLabel = new JLabel();
  JLabel userLabel2 = new JLabel();
  JLabel convLabel2 = new JLabel();
  JLabel dateLabel2 = new JLabel();
  JLabel serviceLabel2 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  Box box11;
 
  JComboBox<String> jcbTraceType = new JComboBox<String>();
  
  JTextField jtCommaSeparatedIgnoreFilter = new JTextField(8);
  
  /**
   * AWT text area that receives every byte written to System.out and System.err after
   * construction; it is shown on the finish page below the result heading.
   */
  TextArea jTextArea1 = new TextArea();
  
  /**
   * Kept as a field so performFunctionality can add its result heading to f1.jpText.
   */
  FinishWizardPage f1 = new FinishWizardPage(
      "Finished");

    /**
     * Builds all pages and their widgets but attaches none of them to this panel yet. boss
     * supplies the saved separator, and inFile prefills the input field.
     */
    public ExxTraceWizard(EntireXTrace aBoss, JPanel inParent, String inTitle, String inFile) 
    {

      boss = aBoss;
      parent = inParent;
      sepCharHold = boss.getSepChar();
      
      // Index 0 holds a Start page that is never displayed. switchToPage raises any request below
      // 1 to 1, so the navigator's first step leads to File Selection.
      pages = new WizardPages();

      // Adding the start page
      pages.add(new WizardPage("Start"));

      this.inputSource = new JTextField(30);

      this.inFileBrowse.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          inFileBrowse_actionPerformed(e);
        }
      });    
      inFileBrowse.setMnemonic('R');
      this.outFileBrowse.setText("Browse");
      this.outFileBrowse.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          outFileBrowse_actionPerformed(e);
        }
      });
      outFileBrowse.setMnemonic('W');
      
      
      this.buttonFull.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setMode(buttonFull.isSelected());
        }
      });
      this.buttonStandard.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setMode(buttonStandard.isSelected());
        }
      });
      // Overview inverts the flag: selecting it disables Next, so Filters cannot be reached with
      // Next from the Options page. Full and Standard both re-enable Next.
      this.buttonOverview.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setMode(!buttonOverview.isSelected());
        }
      });
      
      
      box1 = Box.createVerticalBox();
      jLabel8.setAlignmentX((float) 0.5);
      jLabel8.setText("Please enter the Trace file to use as input,");
      jLabel9.setAlignmentX((float) 0.5);
      jLabel9.setText("   as well as the output file to be written.");
      jLabel10.setText(" ");
      
      
      Box fileBox = Box.createHorizontalBox(); 
      
      JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
      
        this.inFileBrowse.setText("Browse...");
        this.outFileBrowse.setText("Browse...");
          
        this.inFileField.setText(inFile);
        // The output path defaults to the input path with .csv appended, so trace.log gives
        // trace.log.csv; inOpen repeats this whenever a new input file is chosen.
        this.outFileField.setText(inFile+".csv"); 
        this.inFileLabel.setText("Input File: ");
        this.outFileLabel.setText("Output File: ");
       
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(this.inFileLabel, gbc);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(this.inFileField, gbc);
        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(this.inFileBrowse, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(this.outFileLabel, gbc);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(this.outFileField, gbc);
        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(this.outFileBrowse, gbc);
     
        fileBox.add(panel, null); 
      
        
        box1.add(jLabel8, null);
        box1.add(jLabel9, null);
        box1.add(jLabel10, null);
        box1.add(fileBox, null);
        jPanel0.add(box1);
        this.jpP1.add(jPanel0);
 
        
        
        holdAll = Box.createVerticalBox();
        box3 = Box.createHorizontalBox();
        box10 = Box.createHorizontalBox();
        jLabel1.setAlignmentX((float) 0.5);
        jLabel1.setText("Select the desired level of output information.");
        jLabel2.setAlignmentX((float) 0.5);
        jLabel2.setText("Select the character used to separate the fields");
        jLabel3.setAlignmentX((float) 0.5);
        jLabel3.setText("        in the output file.");
        jLabel4.setText(" ");
      
        
        optionGroup.add(buttonStandard); 
        optionGroup.add(buttonOverview);
        optionGroup.add(buttonFull);
        // Full is the initial level, so Next starts enabled, and performFunctionality passes
        // outputAll as true unless the user changes the level.
        buttonFull.setSelected(true);
        buttonFull.setText("Full");
        buttonStandard.setText("Standard");
        buttonOverview.setText("Overview");
        sepLabel.setText("Separator Character: ");
        jtSepChar.setMaximumSize(new Dimension(15, 21));
        jtSepChar.setMinimumSize(new Dimension(15, 21));
        jtSepChar.setText(sepCharHold);
        jtSepChar.setHorizontalAlignment(SwingConstants.CENTER);
        
        jPanel1.add(holdAll, null);
        
        // Item order must match the indexes mapped in getTraceType: 0 is Automatic, and 1 to 4 are
        // the specific trace kinds.
        jcbTraceType.addItem("Automatic");
        jcbTraceType.addItem("Broker Trace");
        jcbTraceType.addItem("C Stub Trace");
        jcbTraceType.addItem("Java Stub Trace");
        jcbTraceType.addItem("Direct RPC Trace");
        
        Box traceTypeBox = Box.createHorizontalBox();
        traceTypeBox.add(new JLabel("Choose the type of trace file: "));
        traceTypeBox.add(jcbTraceType);
        
        Box ignoreBox = Box.createVerticalBox();
        JLabel label = new JLabel();
        label.setAlignmentX((float) 0.5);
        // The trimmed text of this field is passed to BLog.blog unchanged as noShows, so BLog
        // decides how ':' and "all" are interpreted.
        label.setText("Enter error codes not to display (separator \":\") or \"all\":");
        ignoreBox.add(label, null);
        ignoreBox.add(jtCommaSeparatedIgnoreFilter, null);
        
        holdAll.add(traceTypeBox, null);
        holdAll.add(new JLabel(" "), null);
        holdAll.add(jLabel1, null); 
        holdAll.add(box10, null); 
        box10.add(buttonFull, null);
        box10.add(buttonStandard, null);
        box10.add(buttonOverview, null);
        holdAll.add(jLabel4, null);
        holdAll.add(jLabel2, null);
        holdAll.add(jLabel3, null);
        holdAll.add(box3, null);
        box3.add(sepLabel, null); 
        box3.add(jtSepChar, null);
        holdAll.add(new JLabel(" "), null);
        holdAll.add(ignoreBox, null);
        this.jpP2.add(jPanel1);
       
        
        box5 = Box.createHorizontalBox();
        box11 = Box.createVerticalBox();
        userLabel.setText("User: ");  
        userField.setText("");
        userLabel2.setText(" eg: S_94");
        convLabel.setText("Conversation ID: ");
        convField.setText("");
        convLabel2.setText(" eg: 0000000000041596");   
        serviceLabel.setText("Service: ");
        serviceField.setText("");
        serviceLabel2.setText(" eg: int/catsbeb3/internet");
        dateLabel.setText("Date: ");
        dateField.setText("");
        dateLabel2.setText(" eg: 2016-01-31");
        jLabel5.setAlignmentX((float) 0.5);
        jLabel6.setAlignmentX((float) 0.5);
        jLabel5.setText("  Please enter any filters for");
        jLabel6.setText("the information that are wanted.");
        jLabel7.setText("  ");
       
        box11.add(jLabel5, null);
        box11.add(jLabel6, null);
        box11.add(jLabel7, null);
 
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        filterPanel.add(this.serviceLabel, gbc);
        gbc.gridy++; 
        filterPanel.add(this.convLabel, gbc);
        gbc.gridy++;
        filterPanel.add(this.userLabel, gbc);
        gbc.gridy++;
        filterPanel.add(this.dateLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        filterPanel.add(this.serviceField, gbc);
        gbc.gridy++;
        filterPanel.add(this.convField, gbc);
        gbc.gridy++; 
        filterPanel.add(this.userField, gbc);
        gbc.gridy++;
        filterPanel.add(this.dateField, gbc);
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        filterPanel.add(this.serviceLabel2, gbc);
        gbc.gridy++;
        filterPanel.add(this.convLabel2, gbc);
        gbc.gridy++;
        filterPanel.add(this.userLabel2, gbc);
        gbc.gridy++;
        filterPanel.add(this.dateLabel2, gbc);
       
        box5.add(filterPanel, null);
        box11.add(box5, null);
        this.jPanel2.add(box11, null);
        this.jpP3.add(this.jPanel2);
        

        // Together with the Start page these become indexes 1 to 4. wp[3] is the finish page, so
        // pages.isLast is true only for index 4.
        WizardPage[] wp = new WizardPage[4];


        wp[0] = new WizardPage("File Selection", jpP1);
        wp[1] = new WizardPage("Options", jpP2);
        wp[2] = new WizardPage("Filters", jpP3);
        wp[3] = f1;

        this.setWizardPages(wp);
        
        
        // Redirect standard output and error output to the
        // text area on the final wizard page.
        this.jTextArea1.setEditable(false);
        // The finish page panel uses a BorderLayout with jpText at NORTH. Adding the text area
        // without a constraint places it in CENTER, where it takes the remaining space.
        JPanel finishPage = wp[3].getPanel();
        finishPage.add(this.jTextArea1);
 
        // Each byte is appended as one char with no buffering, so output appears in the area as
        // soon as it is written; the error stream uses the same pattern.
        OutputStream out =   
              new java.io.OutputStream() {  
                  public void write(int b) {   
                      jTextArea1.append("" + (char)b);  
                  }  
              };  
              
       // System.setOut replaces the stream for the whole JVM, so from now on output from BLog and
       // any other code lands in this wizard's text area.
       System.setOut(new java.io.PrintStream(out));  
        
       OutputStream err =   
              new java.io.OutputStream() {  
                  public void write(int b) {  
                      jTextArea1.append("" + (char)b);  
                  }  
              };  
              
       System.setErr(new java.io.PrintStream(err));  
        
    }

    /**
     * Opens the shared file chooser, fills the input field with the chosen path, and then derives
     * the output field from it by appending .csv.
     */
    private void inOpen() {
      String holdFileName = doOpen();
      this.inFileField.setText(holdFileName);
      this.outFileField.setText(holdFileName  + ".csv");
    }
    
    protected void inFileBrowse_actionPerformed(ActionEvent e) {
      inOpen();
    }

    /**
     * Replaces only the output field with the chosen path; the input field is left untouched.
     */
    private void outOpen() {
      String holdFileName = doOpen();
      this.outFileField.setText(holdFileName);
    }
    
    /**
     * Asks whether an existing output file may be overwritten. Any answer other than Yes,
     * including closing the dialog, opens the chooser again for a new output path and returns
     * false. canSwitchPage then keeps the wizard on File Selection, and the new path is checked
     * again on the next move.
     */
    private boolean doOpenConfirmation(String fileName) {

      int selection = JOptionPane.showConfirmDialog(
        this, 
        fileName + " already exists.\nDo you want to replace it?", 
        "Output File exists",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE
      ); 
             
      if (selection != JOptionPane.YES_OPTION) 
        outOpen();
      return (selection == JOptionPane.YES_OPTION);
       
    }
    
    protected void outFileBrowse_actionPerformed(ActionEvent e) {
      outOpen(); 
    }

    /**
     * Static, so one chooser is shared by every wizard instance and keeps the directory it was
     * last left in between calls.
     */
    private static ExxTraceFileChooser openDialog = null;
    
    /*
     * The FileChooser to use as an open dialog
     */
    private String doOpen() {

      // The chooser is configured only on first use. Only that first call applies the entirex.home
      // or user.dir start directory.
      if (openDialog == null) {
        openDialog = new ExxTraceFileChooser();
        openDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        openDialog.setDialogTitle("Open");
        openDialog.setApproveButtonMnemonic('o');
        openDialog.setApproveButtonToolTipText("Open csv File");
        openDialog.setMultiSelectionEnabled(false);
        openDialog.setFileHidingEnabled(true);
        openDialog.resetChoosableFileFilters();
        // Any failure while choosing the start directory is swallowed, which leaves the chooser at
        // its default directory.
        try {
          if (System.getProperty("entirex.home") == null) {
            openDialog.setCurrentDirectory(new File (System.getProperty("user.dir")));
          } else 
          {
            openDialog.setCurrentDirectory(new File(System.getProperty("entirex.home")));
          }
        } catch (Exception e) {
          // exception is ignored
        }
        openDialog.addChoosableFileFilter(new ExxTraceFileFilter());
      }

      // Rescanning picks up files created since the chooser was last shown, because the same
      // instance is reused.
      openDialog.rescanCurrentDirectory(); 

      int state = openDialog.showOpenDialog(this);
      // Returns the absolute path of the approved file. Cancel, or an approval without a
      // selection, returns an empty string.
      if (state == JFileChooser.APPROVE_OPTION && openDialog.getSelectedFile() != null) {
        return openDialog.getSelectedFile().getAbsolutePath(); 
      } 
      else {
        return ""; 
      }
    }

  
    /**
     * Only the Next button depends on the output level: isLong true enables it, false disables it.
     * The repaint refreshes the button row.
     */
    protected void setMode(boolean isLong) {
      this.jbNext.setEnabled(isLong);
      repaint();
    }



    /**
     * Appends the pages in array order after the pages already in the list, so their indexes
     * continue from the Start page.
     */
    public void setWizardPages(WizardPage[] wizardPages) {

      for (int i = 0; i < wizardPages.length; i++) {
        addWizardPage(wizardPages[i]);
      }
    }    
    

    /**
     * Gives each page panel a 10-pixel empty margin before appending it. For compressed pages the
     * margin goes on the wrapper panel, not on the panel passed in.
     */
    public void addWizardPage(WizardPage page) {
      page.getPanel().setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      pages.add(page);
    }
    
    
 
    /**
     * Moves from actPage to pageNbr when canSwitchPage allows it. pageNbr must be below the page
     * count, because getPagePanel dereferences the page it looks up. The two empty hooks run
     * around the panel swap, and actPage is updated last.
     */
    public void switchToPage(int pageNbr)
    {
      // A request for the Start page, such as a click on the navigator's first step, opens page 1
      // instead.
      if (pageNbr<1) pageNbr = 1;
      if (this.canSwitchPage(this.actPage, pageNbr)) 
      {
        // Processing runs before the finish panel is shown. performFunctionality always returns
        // true, so the finish page opens even after an unsuccessful run.
        if (pages.isLast(pageNbr)) 
        {
          boolean res = performFunctionality();
          if (!res) {
            return;
          }
        }
        this.doBeforePageSwitch(this.actPage, pageNbr);
        // Removes the outgoing panel first. On the first call from initWizardPages, actPage is
        // already 1 and that panel is not yet a child, so the removal does nothing.
        this.remove(pages.getPagePanel(this.actPage));
        this.add(pages.getPagePanel(pageNbr), BorderLayout.CENTER);
        this.navigator.setSelected(pageNbr);
        this.updateUI();
        pages.getPagePanel(pageNbr).requestFocus();
        
        // With five pages, Next is enabled only below index 3. It stays on for page 2, and on page
        // 3 it is off, leaving Finish as the way to the result page.
        jbBack.setEnabled(pageNbr>1);
        jbNext.setEnabled(pageNbr<pages.getNumberOfPages()-2);
        // Reaching the last page swaps the button row for Exit, Show and New Process and locks the
        // navigator, so the run cannot be repeated by clicking steps.
        if (pageNbr == pages.getNumberOfPages()-1)
        {
          this.jpButtons.removeAll();
          this.jpButtons.add(jbClose);
          this.jpButtons.add(jbShow);
          this.jpButtons.add(jbNewProcess);
          this.navigator.setLocked(true);
        }
        
        this.doAfterPageSwitch(this.actPage, pageNbr);
        this.actPage = pageNbr; 
      }
    
    }
    
      

    /**
     * Entry point after construction. It rereads the separator from boss into sepCharHold, builds
     * the navigator and buttons, and places the wizard in parent's CENTER. Each call adds another
     * navigator and another set of button listeners, so one call per wizard keeps each button to a
     * single action.
     */
    public void showMdi() 
    {

      sepCharHold = boss.getSepChar();
      
      initWizardPages();
      parent.setLayout(new BorderLayout());
      parent.add(this, BorderLayout.CENTER);
      
    }
    
    /**
     * Must run after the constructor, because Navigator sizes its visited array from the pages
     * already added.
     */
    private void initWizardPages() 
    {
      

      this.actPage = 1;
      this.navigator = new Navigator();
      this.navigator.addActionListener(new ActionListener() 
      { 
        public void actionPerformed(ActionEvent ae) 
        {
          // The navigator's action command is the step index as text, for example "3" for Filters,
          // parsed back here into a page number.
          int step = Integer.parseInt(ae.getActionCommand());
          switchToPage(step);
        }
      });

      // Calls each page's init hook. WizardPage.init is empty, so this matters only for pages that
      // override it.
      for (int i = 0; i < pages.getNumberOfPages(); i++) 
      { 
        if (pages.getPage(i) != null) 
            pages.getPage(i).init();
      }

        
      this.jbShow.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          doShow();
        }
      });      
      
      this.jbNewProcess.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          doProcess();
        }
      });  
      
      this.jbBack.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          switchToPage(actPage-1);
        }
      });      
      
      this.jbNext.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          switchToPage(actPage+1);
        }
      });      
      
      this.jbFinish.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          // Finish jumps straight to the last page, so processing can start from any page.
          // canSwitchPage still checks the output file when the jump leaves page 1.
          switchToPage(pages.getNumberOfPages()-1);
        }
      });      
      
      
      this.jbClose.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae) 
        {
          // doClose detaches the wizard and notifies boss only while it is showing;
          // performAfterClose runs in either case.
          doClose();
          performAfterClose();
          
        }
      });      

      
      this.jbBack.setMnemonic('B');
      this.jbShow.setMnemonic('S');
      this.jbNewProcess.setMnemonic('P');
      this.jbNext.setMnemonic('N');
      this.jbFinish.setMnemonic('I');
      this.jbClose.setMnemonic('X');
      
      

      // Initial button row; switchToPage replaces it with Exit, Show and New Process on the finish
      // page.
      this.jpButtons.add(jbClose);
      this.jpButtons.add(jbBack);
      this.jpButtons.add(jbNext);
      this.jpButtons.add(jbFinish);
      
      
      // The bevel line runs along the top, and the buttons are right-aligned beneath it.
      this.jpButtonsR.add(jpButtonsRBorder, BorderLayout.NORTH);
      this.jpButtonsR.add(jpButtons, BorderLayout.EAST);
      

      this.setLayout(blWin);
      this.add(navigator, BorderLayout.WEST);
      this.add(jpButtonsR, BorderLayout.SOUTH);
      

      // Shows page 1 and sets the Back and Next states for it.
      this.switchToPage(actPage);
    }
    
    
    /**
     * Only moves away from page 1 are checked; a move to page 1 itself passes at once. If the
     * output path already exists, doOpenConfirmation decides the result: Yes allows the move,
     * while any other answer keeps page 1 and reopens the chooser.
     */
    public boolean canSwitchPage(int actualPage, int desiredPage) {
      boolean can = true;
      if (actualPage == 1) {
        if (desiredPage==1) return true;
        String input = inputSource.getText();
        if ((input == null) || (input.length() < 1)) { 
        }
        else if (input != null) {
          File file = new File(input);
          if (!file.exists() || !file.canRead()) {
              JOptionPane.showMessageDialog(parent,
                  "The file '" + input + "' does not exist or there are no permissions for reading.",
                  "Warning",
                  JOptionPane.WARNING_MESSAGE);
              can = false;
          }
        }
        // Check for output file conflict also
        String holdFileName = this.getoutFileField();
        File outFile = new File(holdFileName);
        if (outFile.exists()) {
          can = doOpenConfirmation(holdFileName);
        }
      }
      
      return can;
    }

    /**
     * Empty hooks called just before and after each panel swap, with the page being left and the
     * page being entered.
     */
    public void doBeforePageSwitch(int actualPage, int desiredPage) {
    }
    public void doAfterPageSwitch(int actualPage, int desiredPage) {
    }

    /**
     * Uses the navigator, so it can be called only after showMdi. It toggles Finish and whether
     * the navigator accepts clicks on the last step.
     */
    public void setFinishAllowed(boolean b) {
      this.jbFinish.setEnabled(b);
      pages.getLast().setAllowed(b);
      this.navigator.repaint();
    }
    
    /**
     * Also depends on the navigator built in showMdi.
     */
    public int getNavigatorHeight() {
      return this.navigator.getHeight();
    }
    /**
     * Reads every field, turns the text settings into BLog.blog arguments, runs the conversion
     * synchronously inside switchToPage, and writes the outcome to the finish page. It always
     * returns true.
     */
    public boolean performFunctionality() 
    { 
     
      String filenameIn = ""; 
      String filenameOut = " ";
      boolean outputAll = false;
      boolean outputOverview = true;
      String convFilter = "";
      String userFilter = "";
      String serviceFilter = "";
      String dateFilter = "";
      String noShows = this.getCommaSeparatedIgnoreFilter();
      int traceType = getTraceType();
      String sepCharStr = sepCharHold;       
      char sepChar = ',';
      String holdSep = "";

      outputOverview = getcheckOverview();
      // Filters and the Full flag are read only when Overview is not selected. In Overview the
      // filters stay empty and become null below, and outputAll stays false.
      if (!outputOverview) {
        userFilter = getfiltUserField();
        serviceFilter = getfiltServiceField();
        convFilter = getfiltConvField();
        dateFilter = getfiltDateField();
        outputAll = getbuttonFull();
      }
      
      // Only the first character of the trimmed separator field counts, so " | " gives '|'. A
      // blank field leaves sepChar at ',' and sepCharStr at the value read from boss.
      holdSep = getoptionSepField();
      if (!holdSep.isEmpty()) {
        sepCharStr = holdSep.substring(0, 1);
        sepChar = sepCharStr.charAt(0);
      }
      
      filenameIn = getinFileField().trim();
      filenameOut = getoutFileField().trim();

      // Empty filters are passed to BLog.blog as null rather than as empty strings. The getters
      // return trimmed field text, so the values are never null at this point.
      if ((userFilter != null) && userFilter.isEmpty()) {
        userFilter = null;
      }
      if ((serviceFilter != null) && serviceFilter.isEmpty()) {
        serviceFilter = null;
      }
      if ((convFilter != null) && convFilter.isEmpty()) {
        convFilter = null;
      }
      if ((dateFilter != null) && dateFilter.isEmpty()) {
        dateFilter = null;
      }
      
      // The separator string is stored through boss before processing starts, so it is saved even
      // when the run ends with an error.
      boss.writeSepChar(sepCharStr);
      
      try { 
        retInt = BLog.blog(
                filenameIn, 
                filenameOut, 
                outputAll, 
                outputOverview, 
                noShows, 
                convFilter, 
                userFilter, 
                serviceFilter, 
                dateFilter, 
                sepChar, 
                traceType, 
                false,
                false);

        // A count of zero is reported as unsuccessful and hides Show. Any positive count is
        // reported as success with the count, so 42 gives "Output file was generated with 42
        // entries".
        if (retInt == 0) {
          f1.jpText.add(new Description("Finished Unsuccessfully", 2)); 
          // Inserting at position 0 puts the summary above any text already captured from
          // System.out and System.err during the run.
          jTextArea1.insert("Input file contains no Broker calls\n\n", 0);
          jbShow.setVisible(false);
          jbShow.revalidate();
        }
        else {
          f1.jpText.add(new Description("Finished Successfully", 2)); 
          jTextArea1.insert("Output file was generated with "+ retInt + " entries\n\n", 0);
          jbShow.setVisible(true);
          jbShow.revalidate();
        }
        
      } 
      catch (RuntimeException | OutOfMemoryError | StackOverflowError| ProcessingException e) 
      {
        // RuntimeExceptions, ProcessingException, OutOfMemoryError and StackOverflowError from
        // processing are reported like a zero count, with the exception message placed above the
        // captured output.
        f1.jpText.add(new Description("Finished Unsuccessfully", 2)); 
        jTextArea1.insert("Error occurred during processing: " + e.getMessage() + "\n\n", 0);
        jbShow.setVisible(false);
        jbShow.revalidate();
      }
      
      return true;
    }
    
    
    public String getinFileField() {
      return this.inFileField.getText().trim(); 
    }
    
    public String getoutFileField() {
      return this.outFileField.getText().trim();
    }
    
    public String getfiltUserField() {
      return this.userField.getText().trim(); 
    }
    
    
    public String getCommaSeparatedIgnoreFilter() {
      return this.jtCommaSeparatedIgnoreFilter.getText().trim();
    }
    
    /**
     * Translates the combo box index into a BLog trace constant; the indexes follow the addItem
     * order in the constructor.
     */
    public int getTraceType() {
      int index = this.jcbTraceType.getSelectedIndex();
      int traceType;
      switch (index) {
        case 1:
          traceType = BLog.TRACE_KERNEL;
        break;
        case 2:
          traceType = BLog.TRACE_CSTUB;
        break;
        case 3:
          traceType = BLog.TRACE_JSTUB;
        break;
        case 4:
          traceType = BLog.TRACE_DIRECTRPC;
        break;
        // Index 0 (Automatic) and -1 (nothing selected) both map to TRACE_UNDEF.
        default:
          traceType = BLog.TRACE_UNDEF;
        break;
      }
      return traceType;
    }
    
    public String getoptionSepField() {
      return this.jtSepChar.getText().trim();
    }
    
    public String getfiltConvField() {
      return this.convField.getText().trim();
      
    }
    
    public String getfiltDateField() {
      return this.dateField.getText().trim();
      
    }
    
    public String getfiltServiceField() {
      return this.serviceField.getText().trim(); 
    }
    
    /**
     * True when Overview is chosen; performFunctionality uses it to skip the filters.
     */
    public boolean getcheckOverview() {
      return this.buttonOverview.isSelected(); 
    }
    
    
    public boolean getbuttonFull() {
      return this.buttonFull.isSelected();
    }
    

    /**
     * Empty hook run after the Exit button's doClose, whether or not the close took place.
     */
    public void performAfterClose() {
    }


    /**
     * Closes only while the wizard is on screen: it removes all child components, calls
     * boss.doClose and returns true. When the wizard is not showing it does nothing and returns
     * false.
     */
    public final boolean doClose() 
    {
      boolean bRes = false;
      if (isShowing())
      {
        this.removeAll();
        boss.doClose();
        bRes = true;
      } 
      return bRes;
    }

    /**
     * Hands the trimmed output path to boss. The Show button is visible only after a run that
     * returned a nonzero count.
     */
    public final void doShow() 
    {
      boss.doShow(getoutFileField().trim());
    }
    
    
    public final void doProcess() 
    {
       EntireXTrace.doProcess();
    }    
    

    /**
     * Read-only, word-wrapping, non-focusable text area that copies its font and colours from a
     * shared JLabel, so it looks like a label that can wrap.
     */
    protected static class Description extends JTextArea {

      private static final long serialVersionUID = 1L;
      
      /**
       * Default-styled label used only as the source of font and colours for every Description.
       */
      private static final JLabel sample = new JLabel();
      
      public Description(String textKey) {
        this (textKey, sample.getFont());
      }
      
      /**
       * Builds a bold font relFontsize points larger than the label font; with a 12-point label
       * and relFontsize 2 the text is 14-point bold.
       */
      public Description(String textKey, int relFontsize) {
        this (textKey, 
              new Font(sample.getFont().getFontName(),
                       Font.BOLD,
                       sample.getFont().getSize()+relFontsize));
      }
      
      public Description(String textKey, Font font) {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
        setForeground(sample.getForeground());
        setBackground(sample.getBackground());
        
        setFont(font);
        setText(textKey);
        
      }

      /**
       * Keeps the text out of the tab order, so keyboard focus passes over it.
       */
      public boolean isFocusable() {
        return false;
      }
      
    }

 
    /**
     * Thin panel painted as an etched separator line.
     */
    protected static class BevelLine extends JPanel {

      private static final long serialVersionUID = 1L;

      public BevelLine() {
      }
  
      public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets insets = getInsets();
        int w = getWidth()-insets.left-insets.right;
        
        // A darker colour on the top row and a brighter colour on the second row give a groove
        // look; the short vertical strokes close the two ends.
        g.setColor(getBackground().darker());
        g.drawLine(0, 0, 0, 1);
        g.drawLine(1, 0, w-1, 0);
        
        g.setColor(getBackground().brighter().brighter());
        g.drawLine(1, 1, w-1, 1);
        g.drawLine(w-1, 0, w-1, 1);
      }

    }

    
    /**
     * Step list drawn down the left side. It reads the outer pages list, records which steps were
     * visited, and turns clicks on allowed steps into ActionEvents whose command is the step
     * index.
     */
    protected class Navigator extends JPanel {

      private static final long serialVersionUID = 1L;
      /**
       * One flag per page, sized when the navigator is built; a step that is visited but not
       * allowed is drawn dark yellow.
       */
      private boolean[] visited = null;
      private int selected = 0;
      /**
       * When true, clicks are ignored; switchToPage sets it on reaching the finish page.
       */
      protected boolean locked = false; 
      protected EventListenerList eventListenerList = new EventListenerList();
      /**
       * Click areas rebuilt on every paint. The field is null until the first paint, and clicks
       * before then are ignored.
       */
      private Rectangle[] buttons = null;

      public Navigator() {
        super();
        this.visited = new boolean[pages.getNumberOfPages()];
        this.buttons = null;
        setBackground(Color.darkGray);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(5,5,5,5), 
            BorderFactory.createLoweredBevelBorder()));

        addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent me) {
            if (!locked) checkSelection(me);
          }
        });

        // The width comes from getPreferredWidth. The height of 1 does not limit the navigator,
        // because BorderLayout stretches a WEST component to the available height.
        setPreferredSize(new Dimension(getPreferredWidth(), 1));

        // Marks the Start step as selected and visited until switchToPage selects page 1.
        setSelected(0);
      }

      
      /**
       * Estimates the width as 13 pixels per character of the longest description plus 40. The
       * longest here is "Process Finished" at 16 characters, giving 16 × 13 + 40 = 248 pixels.
       */
      public int getPreferredWidth() {
        int font=13;
        int totalWidth = 0;
        for (int i=0; i<pages.getNumberOfPages(); i++) {
          totalWidth = Math.max(totalWidth, pages.getPage(i).getDescription().length()*font);
        }

        return totalWidth+40;
      }

      
      /**
       * Tests the click point against every step rectangle; a step fires only if its page is
       * allowed.
       */
      protected void checkSelection(MouseEvent me) {

         if (buttons != null) {
           
           for (int i = 0; i < buttons.length; i++) {
             final boolean c = buttons[i].contains(me.getPoint());
             if (c && pages.getPage(i).isAllowed()) {
               fireActionPerformed(i);
             }
             
           }
         }
      }

      
      /**
       * Clamps step into the range 0 to count - 1. It then marks that page allowed and visited, so
       * the step stays clickable and highlighted afterwards.
       */
      public void setSelected(int step) {
        if (step < 0) {
          step = 0;
        }
        if (step >= pages.getNumberOfPages()) {
          step = pages.getNumberOfPages() - 1;
        }
        this.selected = step;
        pages.getPage(step).setAllowed(true);
        this.visited[step] = true;
        repaint();
      }

      
      public int getSelectedIndex() {
        return this.selected;
      }

      public void setLocked(boolean value) {
        this.locked = value;
      }
      
      
      public void addActionListener(ActionListener l) {
        this.eventListenerList.add(ActionListener.class, l);
      }

      /**
       * Notifies listeners in reverse order of registration and builds one shared ActionEvent on
       * first need; the command string is the step number, for example "2".
       */
      protected void fireActionPerformed(int step) {
        Object[] listeners = this.eventListenerList.getListenerList();

        ActionEvent e = null;
        // EventListenerList stores class and listener in pairs, so the loop steps back by two from
        // the last pair.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
          if (listeners[i] == ActionListener.class) {

            if (e == null) {
              e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + step, 0);
            }
            ((ActionListener) listeners[i + 1]).actionPerformed(e);
          }
        }
      }
      
      /**
       * Draws one step's circle and label at x linex and y spcPerStep × (step + 1). With
       * spcPerStep 60, step 2 sits at y 180 and its text baseline at 185.
       */
      private void drawStep(Graphics g, int step, int linex, int spcPerStep) {

        final int fontheight=10;
        final int textoff=15;
        
        int liney=(spcPerStep * (step+1));
        int textliney=liney+fontheight/2;
       
        // The selected step gets a larger 13-pixel green circle. Other steps get 9-pixel circles:
        // yellow when allowed, dark yellow when only visited, white otherwise.
        if (this.selected == step) {
          g.setColor(Color.green);
          g.fillOval(linex-5, liney-5, 13, 13);
          g.setColor(Color.black);
          g.drawOval(linex-5, liney-5, 13, 13);
        }
        else {
          if (pages.getPage(step).isAllowed()) {
            g.setColor(Color.yellow);
          } 
          else if (this.visited[step]) {
            g.setColor(Color.yellow.darker());
          } 
          else {
            g.setColor(Color.white);
          }
   
          g.fillOval(linex-3, liney-3, 9, 9);
          g.setColor(Color.black);
          g.drawOval(linex-3, liney-3, 9, 9);
        } 
        
          g.setColor(Color.white);
          // Steps that are neither allowed nor visited get an engraved label: a white copy offset
          // by 2 and 1 pixels beneath the dark gray text.
          if (!pages.getPage(step).isAllowed() && !this.visited[step]) {
            g.drawString(pages.getPage(step).getDescription(), linex+textoff+2, textliney+1);
            g.setColor(Color.darkGray);
            g.drawString(pages.getPage(step).getDescription(), linex+textoff, textliney);
          }
          else {
            g.drawString(pages.getPage(step).getDescription(), linex+textoff, textliney);
          }
        
        
      }

  
      /**
       * Lays the steps out evenly. With five pages and an inner height of 600, spcPerStep is 600 /
       * 6 = 100, the steps sit at y 100 to 500, and the gray spine runs 400 pixels from y 100.
       * First and last steps sit on the spine; middle steps hang 30 pixels to its right on short
       * connectors.
       */
      public void paintComponent(Graphics g) 
      {
        super.paintComponent(g);
        Insets insets = getInsets();
        
        int currentWidth  = getWidth()  - insets.left - insets.right;
        int currentHeight = getHeight() - insets.top - insets.bottom;

        int spcPerStep = currentHeight / (pages.getNumberOfPages() + 1);
        int linex = currentWidth / 5;

        // The rectangles are replaced on each paint so clicks match the layout last drawn. Each is
        // 17 pixels tall and 17 + 10 pixels per character wide.
        buttons = new Rectangle[pages.getNumberOfPages()]; 
        int linelen=spcPerStep * (pages.getNumberOfPages()-1);
        g.setColor(Color.lightGray);
        g.fillRect(linex, spcPerStep, 3, linelen);
        
        this.drawStep(g, 0, linex, spcPerStep);
        this.buttons[0] = new Rectangle(linex-7, spcPerStep - 7, 17+10*pages.getFirst().getDescription().length(), 17);

        
        this.drawStep(g, pages.getNumberOfPages()-1, linex, spcPerStep);
        this.buttons[pages.getNumberOfPages()-1] = new Rectangle(linex-7, spcPerStep+linelen - 7, 17+10*pages.getLast().getDescription().length(), 17);

           
        int stepLineWidth=30;
        
        for (int i = 1; i < pages.getNumberOfPages()-1; i++) 
        {
          int y = spcPerStep * (i + 1);
          g.setColor(Color.lightGray);
          g.fillRect(linex,y, stepLineWidth,3);
          this.drawStep(g, i, linex+stepLineWidth, spcPerStep);
          this.buttons[i] = new Rectangle(linex+stepLineWidth-7, y-7, 17+10*pages.getPage(i).getDescription().length(), 17);
        }
        
      }
    }

    
    /**
     * Pairs a description with the panel shown for that step, plus an allowed flag that decides
     * whether the navigator accepts clicks on it; pages start out allowed.
     */
    protected static class WizardPage {
      
        private String descriptionKey = null;
        
        private JPanel panel = null;
      
        private boolean allowed = true;


        public WizardPage(String description) {
          this(description, new JPanel());
        }
        
        public WizardPage(String description, boolean compressed) {
          this(description, new JPanel(), compressed);
        }
        
        public WizardPage(String description, JPanel jPanel) {
          this(description, jPanel, true);
        }
        
        /**
         * With compressed true, the given panel is placed at NORTH of a new BorderLayout wrapper,
         * so it keeps its preferred height instead of stretching; otherwise the given panel is
         * used directly.
         */
        public WizardPage(String description, JPanel jPanel, boolean compressed) {
          this.descriptionKey = description;
          if(compressed) {
            this.panel = new JPanel(new BorderLayout());
            this.panel.add(jPanel, BorderLayout.NORTH);  
          } 
          else {
            this.panel = jPanel;
          }
        }

        
        /**
         * Returns the same string as getDescription.
         */
        public String getDescriptionKey() {
          return descriptionKey;
        }
        
        public String getDescription() {
          return descriptionKey;
        }
        
        public JPanel getPanel() {
          return panel;
        }
        
        public boolean isAllowed(){
         return allowed; 
        }
        
        public void setAllowed(boolean value){
         this.allowed = value; 
        }
        

        /**
         * Empty hook that initWizardPages calls once per page.
         */
        public void init() {
        }

    }

 
    /**
     * Last wizard page: a heading area jpText between two bevel lines at NORTH, with an optional
     * checkbox at SOUTH. The panel is not compressed, so its CENTER can grow.
     */
    protected static class FinishWizardPage extends WizardPage {
      
      private JCheckBox jcbSubsequent = null;
  
      JPanel jpText = new JPanel(new BorderLayout());
      
      public FinishWizardPage(String textKey) {
        this(textKey, null);
      } 
      
      public FinishWizardPage(String textKey, String subsequentActionKey) {
        // The navigator label is always "Process Finished"; textKey is only the heading text shown
        // in jpText.
        super("Process Finished", new JPanel(), false);
        

        this.getPanel().setLayout(new BorderLayout());
        
        this.jpText.add(new BevelLine(), BorderLayout.NORTH);
        this.jpText.add(new Description(textKey, 2));
        this.jpText.add(new BevelLine(), BorderLayout.SOUTH);
        this.getPanel().add(this.jpText, BorderLayout.NORTH);
        
        if (subsequentActionKey != null) {
          jcbSubsequent = new JCheckBox(subsequentActionKey);
          jcbSubsequent.setSelected(true);
          this.getPanel().add(jcbSubsequent, BorderLayout.SOUTH);
        }
        
      } 
  
        
      /**
       * Valid only for pages built with a non-null subsequentActionKey; otherwise jcbSubsequent is
       * null.
       */
      public boolean isSubsequentAction() {
        return jcbSubsequent.isSelected();
      }
      
    }

 
    /**
     * Thin wrapper around a Vector that gives index lookups, returning null for positions at or
     * past the end.
     */
    static class WizardPages {
      
      private Vector<WizardPage> pages = null;
      
      public WizardPages() {
        this.pages = new Vector<WizardPage>();
      }
      
      
      public int getNumberOfPages() {
        return this.pages.size();
      }
      
      public boolean isLast(int i) {
        return (i == this.pages.size()-1);
      }
      
      
      public WizardPage getFirst() {
        return this.pages.isEmpty() ? null : getPage(0);
      }
      
      public WizardPage getLast() {
        return this.pages.isEmpty() ? null : getPage(this.pages.size()-1);
      }
      
      /**
       * Returns null for i at or beyond the size. A negative i is passed on to Vector.get, which
       * throws.
       */
      public WizardPage getPage(int i) {
        if (this.pages.size() > i) {
          return this.pages.get(i);
        }
        else{
          return null;
        }
      }
      
      /**
       * Does not check for null, so i must name an existing page.
       */
      public JPanel getPagePanel(int i) {
        return this.getPage(i).getPanel();
      }
  
      public void add(WizardPage p) {
        this.pages.add(p);
      }
    }

}
