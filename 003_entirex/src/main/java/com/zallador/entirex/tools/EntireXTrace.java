/*
 * Runs a Swing desktop tool that processes a trace file and shows the result as a table that can
 * be saved as a CSV file. main creates one EntireXTrace, which holds the menus and handles their
 * actions, and a separate static JFrame that actually appears on screen and carries that
 * instance's menu bar. The tool starts in the Process Trace view, where a wizard works on the
 * input trace. The Show Trace view puts the static table builder's table into the frame, and Save
 * As writes it out. State is shared through static fields (frame, vTrace, bTable, inFile and two
 * menu items), so main must set them before any view method runs.
 */
package com.zallador.entirex.tools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Serves as the menu action handler, as the parent of dialogs and as the object passed to the
 * wizard and writer; main puts its menu bar on the static frame rather than on this JFrame.
 */
class EntireXTrace extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * The icon is looked up next to this class; if the resource is missing, url is null, imgIco is
     * null and main skips setting the frame icon.
     */
    private static final URL url = EntireXTrace.class.getResource("EntireX_32x32.gif");
    private static final ImageIcon imgIco = (url != null ? new ImageIcon(url) : null);

    private JMenuBar  menuBar;
    /**
     * Static so that the static doProcess can reach the window, the owner instance and the table
     * without an instance.
     */
    private static JFrame frame;
    private static EntireXTrace vTrace;
    private static com.zallador.entirex.tools.ExxTraceBuildTable bTable;
    /**
     * Replaced on each write(), so it only ever refers to the most recent save.
     */
    private ExxTraceWriter writer;

    private static JScrollPane scrollPane;
    /**
     * Set to true once the user approves an open or save dialog; write() checks it together with
     * fileName.
     */
    private boolean willSave;
    private String fileName;
    private static final String FILE_EXTENSION = ".csv";

    /**
     * Path of the trace input handed to the wizard: the first command-line argument, otherwise
     * "broker.log" in the working directory.
     */
    private static String inFile;

    JMenu fileMenu = new JMenu("File");

    /**
     * Static because the static doProcess disables these two items when it switches to the Process
     * view.
     */
    static JMenuItem openMI = new JMenuItem("Open...");
    static JMenuItem saveMI = new JMenuItem("Save As...");
    JMenuItem exitMI = new JMenuItem("Exit");

    JMenu actionsMenu= new JMenu("Actions");
    JMenuItem processMI = new JMenuItem("Process Trace");
    JMenuItem showMI = new JMenuItem("Show Trace");

    JMenu helpMenu = new JMenu("Help");
    JMenuItem aboutMI = new JMenuItem("About");

    File propFile = null;
    // set in getSepChar()
    private String userPath = null;

    //Constructor
    public EntireXTrace() {

        // Each construction replaces the shared static table; main builds only one instance, so
        // all views use the same table.
        bTable = new ExxTraceBuildTable(this);

        menuBar = new JMenuBar();

        // Add the listener to the menu item
        openMI.addActionListener(this);
        fileMenu.add(openMI);
        saveMI.addActionListener(this);
        fileMenu.add(saveMI);
        exitMI.addActionListener(this);
        fileMenu.add(exitMI);

        processMI.addActionListener(this);
        actionsMenu.add(processMI);
        showMI.addActionListener(this);
        actionsMenu.add(showMI);

        aboutMI.addActionListener(this);
        helpMenu.add(aboutMI);

        //Separate the save from the close and help sections
        fileMenu.insertSeparator(2);

        //Add the menus to the MenuBar
        menuBar.add(fileMenu);
        menuBar.add(actionsMenu);
        menuBar.add(helpMenu);

        fileMenu.setMnemonic('F');
        openMI.setMnemonic('O');
        saveMI.setMnemonic('S');
        exitMI.setMnemonic('X');
        actionsMenu.setMnemonic('A');
        processMI.setMnemonic('P');
        showMI.setMnemonic('S');
        helpMenu.setMnemonic('H');
        aboutMI.setMnemonic('B');
    }

    //Listener for the menu items
    public void actionPerformed(ActionEvent event) {
        //Exit
        if (event.getActionCommand().equals("Exit")) doClose();
        else if (event.getActionCommand().equals("Open...")) doOpen();
        else if (event.getActionCommand().equals("Save As...")) doSave();
        else if (event.getActionCommand().equals("About")) doAbout();
        else if (event.getActionCommand().equals("Process Trace")) doProcess();
        else if (event.getActionCommand().equals("Show Trace")) doShow();
    }

    /**
     * Method main.
     * @param args
     */
    public static void main(String[] args) {
        try {
          // With no arguments, the default file name is resolved against the current working
          // directory.
          if (args.length > 0) {
            inFile = args[0];
          }
          else {
            inFile = "broker.log";
          }

          // Must come before doProcess, which reads both vTrace and frame from static fields.
          vTrace = new EntireXTrace();
          // create mdi
          frame = new JFrame("EntireX Trace Utility");
          frame.addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent e){ System.exit(0); }
          });
          // Keeps the window at least 710x360: a resize to 600x400 is pushed back to 710x400, and
          // each dimension is checked on its own.
          frame.addComponentListener(new ComponentAdapter(){
              public void componentResized(ComponentEvent e){
                   JFrame tmp=(JFrame)e.getSource();
                   if(tmp.getWidth()<710){
                       tmp.setSize(710,tmp.getHeight());
                   }
                   if(tmp.getHeight()<360){
                       tmp.setSize(tmp.getWidth(),360);
                   }
              }
         });
          // add menubar
          frame.setJMenuBar(vTrace.menuBar);
          // set icon
          if (imgIco != null) {
            frame.setIconImage(imgIco.getImage());
          }
          // call Process as initial case!
          doProcess();
          // pack the frame
          frame.pack();

          // defaults
          int width  = 710;
          // The size set after pack replaces the packed size. On a 1920x1080 screen the frame is
          // 710x360 at (605, 360); on a smaller screen a dimension is clamped to the screen and
          // that axis stays at 0.
          int height = 360;
          // get screen dimensions
          int screenwidth  = frame.getToolkit().getScreenSize().width;
          int screenheight = frame.getToolkit().getScreenSize().height;

          int xpos = 0;
          int ypos = 0;
          // if width of window is larger than screen then use screenwidth
          if (width > screenwidth) {
            width = screenwidth;
          }
          // else
          else {
            xpos = (screenwidth - width) / 2;
          }

          // if height of window is larger than screen then use screenheight
          if (height > screenheight) {
            height = screenheight;
          }
          // else
          else {
            ypos = (screenheight - height) / 2;
          }

          frame.setSize(width, height);
          frame.setLocation(xpos, ypos);
          frame.setVisible(true);

          }
          // catches exceptions, will print out to command line using stream identifier
          catch (RuntimeException | OutOfMemoryError | StackOverflowError ex) {
            ex.printStackTrace(System.out);
        }
    }

    public void doClose() {
        setVisible(false);
        System.exit(0);
    }

    /**
     * Method 'doOpen'
     */
    private void doOpen() {
        // doOpenFile returns "" if the dialog is cancelled, and that empty name is still passed to
        // setTable; Save stays enabled only if the table ends up with rows.
        fileName = doOpenFile();
        bTable.setTable(fileName);
        saveMI.setEnabled(bTable.getRowCount() > 0);
    }

    /**
     * Method 'doSave'
     */
    private void doSave() {
        doSaveAs();
    }

    /**
     * Method 'doProcess'
     */
    public static void doProcess() {
        // The Process view turns off Open and Save; doShow turns them back on.
        saveMI.setEnabled(false);
        openMI.setEnabled(false);

        JPanel jPanelSettings = new JPanel();
        jPanelSettings.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each view swap clears the whole content pane and builds it again, then repaint and
        // validate refresh the layout.
        frame.getContentPane().removeAll();
        frame.getContentPane().add(jPanelSettings, BorderLayout.CENTER);

        // add a north panel with the phase
        JLabel activeLabel = new JLabel("      Process Trace");
        frame.getContentPane().add(activeLabel, BorderLayout.NORTH);

        // The wizard gets the owner instance, the empty panel it should fill and the input trace
        // path.
        ExxTraceWizard tw = new ExxTraceWizard(vTrace, jPanelSettings, "abc", inFile);
        tw.showMdi();
        tw.setVisible(true);

        frame.repaint();
        frame.validate();
    }

    /**
     * Method 'doShow'
     */
    public void doShow() {
        openMI.setEnabled(true);
        // Save is enabled only when the table already has rows, since an empty table is never
        // written by doSaveAs.
        saveMI.setEnabled(bTable.getRowCount() > 0);

        // remove all
        frame.getContentPane().removeAll();

        // add table
        scrollPane = new JScrollPane(bTable.getSTEFrameTable());
        // If no data is loaded yet, the user is asked for a file first; the scroll pane was
        // created just before, around the same table component, so the loaded rows appear in it.
        if (bTable.getRowCount() == 0) {
          doOpen();
        }
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // add a north panel with the phase
        JLabel activeLabel = new JLabel("      Show Trace");
        frame.getContentPane().add(activeLabel, BorderLayout.NORTH);

        frame.repaint();
        frame.validate();
    }

    /**
     * Method 'doShow'
     * @param activeFilename
     */
    public void doShow(String activeFilename) {
        // Unlike doShow(), this loads the given file straight away with no dialog, then works out
        // Save again from the loaded row count.
        openMI.setEnabled(true);
        saveMI.setEnabled(bTable.getRowCount() > 0);

        // remove all
        frame.getContentPane().removeAll();

        // add table
        scrollPane = new JScrollPane(bTable.getSTEFrameTable());
        fileName = activeFilename;
        bTable.setTable(fileName);
        saveMI.setEnabled(bTable.getRowCount() > 0);
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // add a north panel with the phase
        JLabel activeLabel = new JLabel("      Show Trace");
        frame.getContentPane().add(activeLabel, BorderLayout.NORTH);

        frame.repaint();
        frame.validate();
    }

    /**
     * Method 'doAbout'
     */
    private void doAbout() {
        new ExxTraceAboutDialog(this);
    }

    /*
     * doOpenFile
     */
    /**
     * Method 'doOpenFile'
     * @return
     */
    public String doOpenFile() {
        // Stays "" unless the user approves a file, so a cancel hands an empty name to the caller.
        String fileFound = "";

        ExxTraceFileChooser openDialog = new ExxTraceFileChooser();
        openDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        openDialog.setDialogTitle("Open ExxTrace csv File");
        openDialog.setApproveButtonMnemonic('o');
        openDialog.setApproveButtonToolTipText("Open csv File");
        openDialog.setMultiSelectionEnabled(false);
        openDialog.setFileHidingEnabled(true);
        openDialog.resetChoosableFileFilters();

        try {
          // The start folder is the entirex.home property if it is set, otherwise the working
          // directory; any failure is ignored and the chooser keeps its default folder.
          if (System.getProperty("entirex.home") == null) {
            openDialog.setCurrentDirectory(new File(System.getProperty("user.dir")));
          }
          else {
            openDialog.setCurrentDirectory(new File(System.getProperty("entirex.home")));
          }
        }
        catch (Exception ignoredException) {}

        openDialog.addChoosableFileFilter(new ExxTraceFileFilter());
        openDialog.rescanCurrentDirectory();
        openDialog.checkFileParameter(getFileName());

        int state = openDialog.showOpenDialog(this);
        if (state == JFileChooser.APPROVE_OPTION && openDialog.getSelectedFile() != null) {
          willSave = true;

          String selectedFile = openDialog.getSelectedFile().getAbsolutePath();

          // Checks if extension exists in the string filename or not, if not, add a str as extension
          if (((openDialog.getSelectedFile()).getName()).indexOf(".") < 0) {
            selectedFile = selectedFile + FILE_EXTENSION;
          }
          setFileName(selectedFile);
          fileFound = selectedFile;
          saveMI.setEnabled(true);
        }

        return fileFound;
    }


    /**
     * Method 'doSaveAs'
     */
    public void doSaveAs() {
        // When the table is empty, nothing happens: no dialog opens and no file is written.
        if (bTable.getRowCount() != 0) {
          ExxTraceFileChooser saveAsDialog = new ExxTraceFileChooser();
          saveAsDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
          saveAsDialog.setDialogTitle("Save ExxTrace csv File As");
          saveAsDialog.setApproveButtonMnemonic('s');
          saveAsDialog.setApproveButtonToolTipText("save EntireX Support Information");
          saveAsDialog.setMultiSelectionEnabled(false);
          saveAsDialog.setFileHidingEnabled(true);
          saveAsDialog.resetChoosableFileFilters();

          try {
            if (System.getProperty("entirex.home") == null) {
              saveAsDialog.setCurrentDirectory(new File(System.getProperty("user.dir")));
            }
            else {
              saveAsDialog.setCurrentDirectory(new File(System.getProperty("entirex.home")));
            }
          }
          catch (Exception ignoredException) {}

          saveAsDialog.addChoosableFileFilter(new ExxTraceFileFilter());
          saveAsDialog.rescanCurrentDirectory();
          saveAsDialog.checkFileParameter(getFileName());

          int state = saveAsDialog.showSaveDialog(this);
          if (state == JFileChooser.APPROVE_OPTION && saveAsDialog.getSelectedFile() != null) {
            willSave = true;

            String selectedFile = saveAsDialog.getSelectedFile().getAbsolutePath();

            // Checks if extension exists in the string filename or not, if not, add a str as extension
            if (((saveAsDialog.getSelectedFile()).getName()).indexOf(".") < 0) {
              selectedFile = selectedFile + FILE_EXTENSION;
            }
            // The chosen name becomes the current file name before the writer runs, so a later
            // Open dialog starts from it too.
            setFileName(selectedFile);
            try {
              write();
            }
            catch (ExxTraceException exception) {
              System.out.println(exception);
              JOptionPane.showMessageDialog(frame, "The file could not be saved: " + exception.getMessage(),
                  "Save ExxTrace csv File As", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
    }

    private boolean willSave() {
        return willSave;
    }

    /**
     * Method 'write'
     * @throws ExxTraceException
     */
    protected void write() throws ExxTraceException {
        // Any exception from creating the writer or saving is turned into an ExxTraceException
        // that carries only the original message.
        if (willSave() || fileName != null) {
          try {
            writer = new ExxTraceWriter(this, 1);
            writer.save();
          }
          catch (Exception exception) {
            throw new ExxTraceException(exception.getMessage());
          }
        }
    }

    //////////////////////
    // G/S getter/setters

    public String getFileName() {
        // Unlike the dialogs, this checks the whole path for a dot, so "/tmp/out" becomes
        // "/tmp/out.csv" but "/tmp/a.b/out" is returned unchanged; null or blank names are
        // returned as they are.
        String result = fileName;

        // Checks if extension exists in the string filename or not
        // If setted by user, don't have an extension in the filename
        if (result != null && result.trim().length() > 0) {
          // trimmed + length > 0
          if (result.indexOf(".") < 0) {
            // no extension, adding it
            result = result + FILE_EXTENSION;
          }
        }
        return result;
    }

    public void setFileName(String value) {
        fileName = value;
    }

    public Vector<String> getDatas() {
        // Hands out whatever the table builder returns as all its row data, for callers such as
        // the writer.
        return bTable.getAllInfo();
    }

    /**
     * Method 'getSepChar'
     * @return
     */
    public String getSepChar() {
        // The separator is the first character of the first line of the properties file; for a
        // first line ";x" it is ";". A missing, unreadable or empty file, or a read error, gives
        // ",".
        String sepChar = ",";
        // property file ~/entirex.traceutil.properties is located
        // in the user's home directory
        userPath = System.getProperty("user.home") + File.separator + "entirex.traceutil.properties";

        propFile = new File(userPath);
        if (propFile.exists() && propFile.canRead()) {
          try {
            // BufferedReader "entirex.traceutil.properties"
            try (BufferedReader inStream = new BufferedReader(new InputStreamReader(new FileInputStream(propFile), Charset.defaultCharset()))) {
              String line = inStream.readLine();
              if (line != null && line.length() > 0) {
                sepChar = line.substring(0, 1);
              }
            }
          }
          catch (IOException exception) {
            System.out.println(exception);
            sepChar = ",";
          }
        }

        return sepChar;
    }

    /**
     * Method 'writeSepChar'
     * @param sepCharOut
     */
    public void writeSepChar(String sepCharOut) {
        // property file ~/entirex.traceutil.properties is located
        // in the user's home directory
        propFile = new File(userPath);
        // Only an existing, writable file is overwritten; the file is never created here. println
        // ends the value with a line break, so the next getSepChar reads back its first character.
        if (propFile.exists() && propFile.canWrite()) {
          try {
            // BufferedWriter "entirex.traceutil.properties"
            try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(propFile)), true)) {
              pw.println(sepCharOut);
            }
          }
          catch (Exception exception) {
            System.out.println(exception);
          }
        }
    }
}
