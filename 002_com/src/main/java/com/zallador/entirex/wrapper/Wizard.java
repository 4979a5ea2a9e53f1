package com.zallador.entirex.wrapper;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.Vector;

/**
 * GUI for the translation of IDL files into Java files.
 */
public class Wizard extends Frame implements ActionListener {
  private static final String TITLE = "EntireX Java/Corba Wrapper";

  private TextArea source;
  private TextArea messages = new TextArea("", 10, 80);
  private String IDLfile;
  private FileDialog fileDialog = new FileDialog(this, "Select IDL file", FileDialog.LOAD);
  private Dialog options, choice;
  private Dialog aboutDialog = new Dialog(this, "About " + TITLE, true);
  private PropertyFile prop;
  private boolean selected;
  private TextField brokerTF = new TextField(16);
  private TextField serverTF = new TextField(16);
  private TextField packageNameTF = new TextField(16);
  private TextField javacTF = new TextField(16);
  private TextField javaiTF = new TextField(16);
  private TextField idltojavaTF = new TextField(16);
  private Checkbox compressionCB = new Checkbox("Compression");
  private Checkbox isPublicCB = new Checkbox("Public Package");
  private Checkbox oldStyleCB = new Checkbox("5.1 Style Fields");
  private CheckboxGroup choiceCBG = new CheckboxGroup();
  private Panel buttonsPN = new Panel();
  private Panel optPanel = new Panel();
  private Button openButton = new Button("Open IDL File");
  private Button saveButton = new Button("Save IDL File");
  private Button gencButton = new Button("Generate Client");
  private Button gensButton = new Button("Generate Server");
  private Button optButton = new Button("Properties");
  private Button quitButton = new Button("Quit");
  private Button testButton = new Button("Run Client Test");
  private Button selectButton = new Button();
  private Button okButton;
  private MenuBar menubar = new MenuBar();
  private MenuItem openMI = new MenuItem("Open");
  private MenuItem newMI = new MenuItem("New");
  private MenuItem saveMI = new MenuItem("Save");
  private MenuItem saveasMI = new MenuItem("Save As");
  private MenuItem propMI = new MenuItem("Properties");
  private MenuItem quitMI = new MenuItem("Quit");
  private MenuItem gencMI = new MenuItem("Generate Java Client");
  private MenuItem gensMI = new MenuItem("Generate Java Server");
  private MenuItem gencorbaMI = new MenuItem("Generate Corba Agent");
  private MenuItem testMI = new MenuItem("Run Java Test");
  private MenuItem defMI = new MenuItem("Default Settings");
  private Menu mrumenu = new Menu("Recent files");
  private Label packageLabel = new Label("Package Name:", Label.CENTER);
  private Label compilerLabel = new Label("Java Compiler:", Label.CENTER);
  private Label interpreterLabel = new Label("Java Interpreter:", Label.CENTER);
  private Label idltojavaLabel = new Label("Corba IDL Compiler:", Label.CENTER);
  private Label emptyLabel = new Label(" ", Label.CENTER);
  private Font textFont = new Font("MonoSpaced", Font.PLAIN, 12);
  private Font buttonFont = new Font("SansSerif", Font.PLAIN, 12);
  private Font aboutFont = new Font("SansSerif", Font.PLAIN, 12);
  private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  // Worker objects
  private WindowAdapter closeHandler = new WindowAdapter() {
                      // Shared by the dialogs: closing the window disposes it, which ends a modal
                      // show.
                      public void windowClosing (WindowEvent ev) {
                        ev.getWindow().dispose();
                        }};
  private GenerateJava generator;
  private boolean genTest = true;
  private String helpFile;
  private String[] mrus;
  private MenuItem[] mruMI = new MenuItem[4];
  // Possible Java Wizard states
  private int state = NO_IDL, prevState = 4;
  // Fields for checking if text area and IDL file are equal
  private boolean checkTextChange = false;
  private String lastText;
  // Java wrapper states
  private static final int NO_IDL = 0;
  private static final int WRONG_IDL = 1;
  private static final int CHANGED_IDL = 2;
  private static final int OK_IDL = 3;
  private static final int DISABLE_IDL = 4;
  // Writer for error messages
  private MessageWriter out = new TextAreaOut(messages);

  /**
  * Start as Java application
  * @param args  String array with command line arguments
  */
  public static void main (String[] args) {
    int   len, i;
    Wizard w = new Wizard();
    w.init();
    len = args.length;
    w.pack();
    if (len > 0) {
      String broker = null, server = null;
      i = 0;
      String firstArg = args[i++];
      // Accepted arguments: [-broker id [-server addr]] file; with no -broker the first argument
      // is taken as the file.
      if (firstArg.equals("-broker") && i < len) {
        broker = args[i++];
        // Checks for two more arguments so a -server option always has a value.
        if (i+1 < len) {
          String secondArg = args[i++];
          if (secondArg.equals("-server"))
            server = args[i++];
        }
        if (i < len)
          w.IDLfile = args[i++];
        // The properties file is named after the IDL path without its extension; this fails if no
        // IDL file follows the options or the name has no dot.
        w.prop = new PropertyFile(w.IDLfile.substring(0, w.IDLfile.lastIndexOf('.')));
        w.prop.setServer(server);
        w.prop.setBroker(broker);
        w.prop.write();
      }
      else
        w.IDLfile = firstArg;
      if (w.IDLfile != null) {
        w.openFile();
      }
    }
    w.showState();
    w.show();
  }

  /**
  * Connection to text area in which changes should be noticed
  * and possibly need to be saved.
  */
  private TextListener textChangeHandler = new TextListener() {
    /**
    * Noticing possible changes in text area.
    */
    public void textValueChanged (TextEvent te) { doChange(); }
  };

  private int oldState;

  /**
  * Initialize the Java Wizard GUI.
  */
  public void init() {
    addWindowListener(new WindowAdapter() {
                      // Closing the main window ends the program, even with unsaved changes.
                      public void windowClosing(WindowEvent ev) { System.exit(0); }
                      });
    setTitle(TITLE);
    setLocation(150, 60);
    setLayout(new BorderLayout(20, 0));
    setBackground(Color.lightGray);
    setForeground(Color.black);
    //// Initialize primary text area
    source = new TextArea("", 15, 80);
    source.setFont(textFont);
    source.setEditable(true);
    source.setBackground(Color.lightGray);
    source.setForeground(Color.black);
    source.addTextListener(textChangeHandler);
    add(source, "Center");
    //// Initialize the messages text area
    messages.setFont(textFont);
    messages.setEditable(false);
    messages.setBackground(Color.lightGray);
    messages.setForeground(Color.black);
    messages.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    add(messages, "South");
    //// Initialize the menus
    Menu filemenu = new Menu("File");
    openMI.setActionCommand("open"); openMI.addActionListener(this);
    filemenu.add(openMI);
    newMI.setActionCommand("new"); newMI.addActionListener(this);
    filemenu.add(newMI);
    filemenu.addSeparator();
    saveMI.setActionCommand("save"); saveMI.addActionListener(this);
    filemenu.add(saveMI);
    saveasMI.setActionCommand("saveas"); saveasMI.addActionListener(this);
    filemenu.add(saveasMI);
    filemenu.addSeparator();
    propMI.setActionCommand("optjava"); propMI.addActionListener(this);
    filemenu.add(propMI);
    filemenu.addSeparator();
    defMI.setActionCommand("default"); defMI.addActionListener(this);
    filemenu.add(defMI);
    filemenu.addSeparator();
    PropertyFile.getGlobals();		// set global enviroments
    mrus = PropertyFile.getMrus();	// get most recently used files
    setMruMenu();
    filemenu.add(mrumenu);
    filemenu.addSeparator();
    quitMI.setActionCommand("quit"); quitMI.addActionListener(this);
    filemenu.add(quitMI);
    menubar.add(filemenu);
    Menu javamenu = new Menu("Java");
    gencMI.setActionCommand("genc");
    gencMI.addActionListener(this);
    javamenu.add(gencMI);
    gensMI.setActionCommand("gens");
    gensMI.addActionListener(this);
    javamenu.add(gensMI);
    testMI.setActionCommand("test"); testMI.addActionListener(this);
    javamenu.add(testMI);
    menubar.add(javamenu);

    Menu corbamenu = new Menu("Corba");
    gencorbaMI.setActionCommand("corba"); gencorbaMI.addActionListener(this);
    corbamenu.add(gencorbaMI);
    menubar.add(corbamenu);

    Menu helpmenu = new Menu("Help");
    helpFile = PropertyFile.HOME + File.separatorChar + "bin" + File.separatorChar + "ejwhelp.chm";
    // The help item only appears if the help file exists.
    if (new File(helpFile).exists()) {
      MenuItem mi = new MenuItem("Help");
      mi.setActionCommand("help"); mi.addActionListener(this);
      helpmenu.add(mi);
      helpmenu.addSeparator();
    }
    MenuItem mi = new MenuItem("About");
    mi.setActionCommand("about"); mi.addActionListener(this);
    helpmenu.add(mi);
    menubar.setHelpMenu(helpmenu);
    setMenuBar(menubar);
    //// Initialize the button panel for file options
    buttonsPN.setLayout(new FlowLayout());
    buttonsPN.setForeground(Color.black);
    buttonsPN.setBackground(Color.lightGray);
    openButton.setActionCommand("open");
    openButton.addActionListener(this);
    openButton.setFont(buttonFont);
    buttonsPN.add(openButton);
    saveButton.setActionCommand("save");
    saveButton.addActionListener(this);
    saveButton.setEnabled(false);
    saveButton.setFont(buttonFont);
    gencButton.setActionCommand("genc");
    gencButton.addActionListener(this);
    gencButton.setEnabled(false);
    gencButton.setFont(buttonFont);
    buttonsPN.add(gencButton);
    gensButton.setActionCommand("gens");
    gensButton.addActionListener(this);
    gensButton.setEnabled(false);
    gensButton.setFont(buttonFont);
    buttonsPN.add(gensButton);
    optButton.setActionCommand("optjava"); optButton.addActionListener(this);
    optButton.setEnabled(false);
    optButton.setFont(buttonFont);
    buttonsPN.add(optButton);
    testButton.setActionCommand("test"); testButton.addActionListener(this);
    testButton.setEnabled(false);
    testButton.setFont(buttonFont);
    buttonsPN.add(testButton);
    addExtraButtons();
    quitButton.setActionCommand("quit"); quitButton.addActionListener(this);
    quitButton.setFont(buttonFont);
    buttonsPN.add(quitButton);
    add(buttonsPN, "North");
    //// Initialize Wrapper options dialog
    initOptions();
    //// Initialize choice dialog
    initChoice();
    ///
    aboutDialog.addWindowListener(closeHandler);
    aboutDialog.setLocation(250, 150);
    Panel apl = new Panel(new GridLayout(0, 1, 5, 5));
    // Hidden label whose long text sets the width of the about dialog's one-column grid.
    Label l1 = new Label("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", Label.CENTER);
    l1.setVisible(false);
    Label l2 = new Label(TITLE, Label.CENTER);
    Label l3 = new Label("Version 5.2.1.7", Label.CENTER);
    Label l4 = new Label("Copyright \251 1999 by Example Corp", Label.CENTER);
    l1.setFont(aboutFont);
    l2.setFont(aboutFont);
    l3.setFont(aboutFont);
    l4.setFont(aboutFont);
    apl.add(l1); apl.add(l2); apl.add(l3); apl.add(l4);
    aboutDialog.setBackground(Color.lightGray);
    aboutDialog.add(apl);
    aboutDialog.pack();
  }  // end init

  /**
  * Disable Java Wrapper state.
  */
  private void disableState() {
    // Saves the state so enableState can restore it; a second call before enableState would
    // overwrite the saved state with DISABLE_IDL.
    oldState = state;
    state = DISABLE_IDL;
    showState();
    // Saves each component's current cursor before replacing it, so resetCursor puts the same ones
    // back.
    setWaitCursor();
  }

  /**
  * Enables Java Wrapper state.
  */
  private void enableState() { state = oldState; showState(); resetCursor(); }

  /**
  * Adjusts the GUI depending on current state of the Java Wrapper.
  * States are related to status of IDL file in text area.
  * @see #enableState
  * @see #disableState
  */
  private void showState() {
    // prevState starts as DISABLE_IDL so the first call with NO_IDL always updates the controls;
    // calls with an unchanged state do nothing.
    if (state == prevState)
      return;
    prevState = state;
    if (state == DISABLE_IDL) {
      quitButton.setEnabled(false);
      quitMI.setEnabled(false);
    }
    else {
      quitButton.setEnabled(true);
      quitMI.setEnabled(true);
    }
    switch (state) {
      case NO_IDL:
        openButton.setEnabled(true); openMI.setEnabled(true);
        saveButton.setEnabled(false); saveMI.setEnabled(false);
        gensButton.setEnabled(false); gensMI.setEnabled(false);
        gencButton.setEnabled(false); gencMI.setEnabled(false);
        optButton.setEnabled(false); propMI.setEnabled(false);
        testButton.setEnabled(false); testMI.setEnabled(false);
        newMI.setEnabled(true); saveasMI.setEnabled(false);
        gencorbaMI.setEnabled(false);
        break;
      case WRONG_IDL:
        openButton.setEnabled(true); openMI.setEnabled(true);
        saveButton.setEnabled(false); saveMI.setEnabled(false);
        gensButton.setEnabled(false); gensMI.setEnabled(false);
        gencButton.setEnabled(false); gencMI.setEnabled(false);
        optButton.setEnabled(false); propMI.setEnabled(false);
        testButton.setEnabled(false); testMI.setEnabled(false);
        newMI.setEnabled(true); saveasMI.setEnabled(false);
        gencorbaMI.setEnabled(false);
        break;
      case CHANGED_IDL:
        openButton.setEnabled(true); openMI.setEnabled(true);
        saveButton.setEnabled(true); saveMI.setEnabled(true);
        gensButton.setEnabled(false); gensMI.setEnabled(false);
        gencButton.setEnabled(false); gencMI.setEnabled(false);
        optButton.setEnabled(false); propMI.setEnabled(false);
        testButton.setEnabled(false); testMI.setEnabled(false);
        newMI.setEnabled(true); saveasMI.setEnabled(true);
        gencorbaMI.setEnabled(false);
        break;
      case OK_IDL:
        openButton.setEnabled(true); openMI.setEnabled(true);
        saveButton.setEnabled(false); saveMI.setEnabled(false);
        gensButton.setEnabled(true); gensMI.setEnabled(true);
        gencButton.setEnabled(true); gencMI.setEnabled(true);
        optButton.setEnabled(true); propMI.setEnabled(true);
        testButton.setEnabled(true); testMI.setEnabled(true);
        newMI.setEnabled(true); saveasMI.setEnabled(true);
        gencorbaMI.setEnabled(true);
        break;
      case DISABLE_IDL:
        openButton.setEnabled(false); openMI.setEnabled(false);
        saveButton.setEnabled(false); saveMI.setEnabled(false);
        saveasMI.setEnabled(false); newMI.setEnabled(false);
        gensButton.setEnabled(false); gensMI.setEnabled(false);
        gencButton.setEnabled(false); gencMI.setEnabled(false);
        gencorbaMI.setEnabled(false);
        optButton.setEnabled(false); propMI.setEnabled(false);
        testButton.setEnabled(false); testMI.setEnabled(false);
    }  // end switch (state)
  }  // end showState

  /**
  * Generation options dialogue.  Called to fill the Wrapper Options dialog.
  */
  private void initOptions() {
    options = new Dialog(this, true);
    options.addWindowListener(closeHandler);
    options.setLocation(250, 250);
    options.setLayout(new BorderLayout(5, 5));
    options.setBackground(Color.lightGray);
    optPanel.setLayout(new GridLayout(0, 3, 20, 10));
    Panel bPanel = new Panel();
    bPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    okButton = new Button("Apply");
    okButton.addActionListener(this);
    okButton.setFont(buttonFont);
    bPanel.add(okButton);
    Button b = new Button("Cancel");
    b.setActionCommand("close"); b.addActionListener(this);
    b.setFont(buttonFont);
    bPanel.add(b);
    optPanel.add(new Label("Broker Id:", Label.CENTER));
    optPanel.add(brokerTF);
    optPanel.add(compressionCB);
    optPanel.add(new Label("Server Address:", Label.CENTER));
    optPanel.add(serverTF);
    options.add(optPanel, "North"); options.add(bPanel, "South");
  }

  /**
  * Call to prepare a choice dialog in case of ambiguities.
  * <br><br>
  * Creates a choice dialogue for multiple libraries or for multiple
  * programs within a library.  This would occur, e.g., if a test is
  * requested for a program within an IDL file that contains several
  * libraries, or if several programs are defined in a library.
  */
  private void initChoice() {
    choice = new Dialog(this, true);
    choice.addWindowListener(closeHandler);
    choice.setLocation(250, 250);
  }

  /**
  * Fills and shows a choice dialog in case of ambiguities.
  * @param  title  Title to be seen in dialog window.
  * @param  items  Selection items to be put into the dialog.
  * @see  #initChoice
  */
  private void doChoice (String title, String[] items) {
    int len = items.length;
    choice.setLayout(new GridLayout(len + 1, 1));
    choice.removeAll();
    // Only the first item starts checked, so a selection always exists when getSelection runs.
    for (int i=0; i<len; i++)
      choice.add(new Checkbox(items[i], choiceCBG, i == 0));
    selectButton.setLabel("     " + title + "     ");
    selectButton.setActionCommand("select");
    // Adds this listener again on every call, so after several choices one click can send "select"
    // more than once; the handler only sets a flag and disposes the dialog, so repeats do no harm.
    selectButton.addActionListener(this);
    choice.add(selectButton);
    choice.setTitle(title);
    choice.pack();
    // Cleared before the modal show; it stays false unless the select button was pressed, so
    // closing the window counts as a cancel.
    selected = false;
    choice.show();
  }  // end doChoice

  /**
  * Gets the selection of the choice dialog.
  * @return Index of the item that was chosen by the user selection.
  */
  private int getSelection() {
    // Index of the chosen checkbox among the choice dialog's components.
    Checkbox cb = choiceCBG.getSelectedCheckbox();
    int i = 0;
    // Finds the index by matching the selected checkbox against the dialog's children; this works
    // because doChoice adds the checkboxes first and in item order, so the index matches the items
    // array.
    while (choice.getComponent(i) != cb)
      i++;
    return(i);
  }

  /**
  * Switchboard for ActionListener of all GUI elements.
  * @param  ev  Event whose action command indicates the function to be performed, e.g.,
  *     <ul>
  *       <li>open = Opens a new IDL file
  *       <li>new = Creates a new IDL file
  *       <li>save = Saves the IDL file
  *       <li>saveas = Saves the IDL file as a different file
  *       <li>genc = Generates Java Wrapper client files, but not server files, if any
  *       <li>gens = Generates Java Wrapper server files, but not client files, if any
  *       <li>optjava = Gets and adjusts Java specific options
  *       <li>default = Gets and adjusts global default options
  *       <li>propjava = Saves Java specific options into properties file
  *       <li>propdef = Saves global default options into properties file
  *       <li>close = Generic window close command
  *       <li>quit = Quit application
  *       <li>test = Create, execute, and test Java Wrapper clients
  *       <li>select = Choice dialogue box to select from possibly multiple definitions
  *       <li>help = Help file
  *       <li>about = About file
  *     </ul>
  * @see  #initOptions
  */
  public void actionPerformed (ActionEvent ev) {
    String actionType = ev.getActionCommand();
    try {
      if (actionType.equals("quit")) {
        System.exit(0);
        return;
      }
      if (actionType.equals("open")) {
        doOpen(null);
        return;
      }
      if (actionType.equals("new")) {
        source.setText("** EntireX Java Wrapper\n\n" +
                       "Library '..' Is\n" +
                       "  Program '..' Is\n" +
                       "    Define Data Parameter\n" +
                       "    1 ..\n" +
                       "    End-Define\n");
        messages.setText("");
        generator = null;
        IDLfile = "idl1.idl";
        setTitle(IDLfile);
        state = CHANGED_IDL;
        showState();
        return;
      }
      if (actionType.equals("genc")) {
        doGenerate(true);
        return;
      }
      if (actionType.equals("gens")) {
        doGenerate(false);
        return;
      }
      if (actionType.equals("default")) {
        doDefault();
        return;
      }
      if (actionType.equals("optjava")) {
        doJavaOptions();
        return;
      }
      if (actionType.equals("close")) {
        options.dispose();
        return;
      }
      if (actionType.equals("propjava")) {
        updatePropJava();
        options.dispose();
        return;
      }
      if (actionType.equals("propdef")) {
        updatePropDefaults();
        options.dispose();
        return;
      }
      if (actionType.equals("save")) {
        doSave();
        return;
      }
      if (actionType.equals("saveas")) {
        doSaveAs();
        return;
      }
      if (actionType.equals("test")) {
        doTest();
        return;
      }
      if (actionType.equals("select")) {
        selected = true;
        choice.dispose();
        return;
      }
      if (actionType.equals("help")) {
        doHelp();
        return;
      }
      if (actionType.equals("about")) {
        aboutDialog.show();
        return;
      }
      if (actionType.startsWith("mru")) {
        // The suffix is the slot number set in setMruMenu, 0 to 3.
        int i = Integer.parseInt(actionType.substring(3));
        doOpen(mrus[i]);
        return;
      }
      if (actionType.startsWith("ERX")) {
        // The rest of the command after "ERX" is the template name set by addERXTemplate.
        startERX(actionType.substring(3));
        return;
      }
      if (actionType.equals("corba")) {
        doCorba();
        return;
      }
    }
    catch (Exception ex) {
      out.printStackTrace(ex);
      enableState();
      return;
    }
  }  // end actionPerformed

  /**
  * Called to open an IDL file.  If called with null parameter as the IDL fileName,
  * a file dialogue is called and the user chooses the file.
  *
  * @param  fileName  IDL file name
  * @see  #actionPerformed
  * @see  #checkTextChange
  */
  private void doOpen (String fileName) {
    setTitle(TITLE);
    // Clears the text before loading, so an open that is cancelled or rejected leaves an empty
    // editor in NO_IDL.
    source.setText("");
    generator = null;
    state = NO_IDL;
    if (fileName == null) {
      // Opens the dialog with an *.idl pattern; the file chosen is still checked by extension
      // below.
      fileDialog.setFile("*.idl");
      fileDialog.setMode(FileDialog.LOAD);
      fileDialog.show();
      String file = fileDialog.getFile();
      if (file == null) {
        messages.setText("");
        IDLfile = null;
      }
      else
        IDLfile = fileDialog.getDirectory() + file;
    }
    else
      IDLfile = fileName;
    if (IDLfile != null) {
      if (isIDLfile(IDLfile))
        openFile();
      else
        noIDLfile(IDLfile + " is not an IDL file");
    }
    // Keeps the loaded text so that text events fired by setText above, or edits that restore the
    // same text, do not mark the file as changed.
    checkTextChange = true;
    lastText = source.getText();
    showState();
  }  // end doOpen

  private void doHelp() {
    String cmd = "hh " + helpFile;
    try { Runtime.getRuntime().exec(cmd); }
    catch (IOException ex) { return ; }
  }

  /**
  * Called to show the Java specific options of the current IDL file.
  *
  * @see  #updatePropJava
  */
  private void doJavaOptions() {
    // The Apply button is shared by both option dialogs; its action command decides which update
    // method stores the values.
    okButton.setActionCommand("propjava");
    options.setTitle("Options for " + IDLfile);
    // Adds these controls only while the modal dialog is shown and removes them after it closes,
    // so optPanel is back to its base fields for the next dialog.
    optPanel.add(isPublicCB);
    optPanel.add(packageLabel);
    optPanel.add(packageNameTF);
    // Keeps this per-file property object in prop for updatePropJava to write.
    prop = new PropertyFile(IDLfile.substring(0, IDLfile.lastIndexOf('.')));
    String packageName = prop.getPackageName();
    boolean isPublic = prop.getPublic();
    boolean compression = prop.getCompression();
    String server = prop.getServer();
    String broker = prop.getBroker();
    PropertyFile.getCompiler();
    brokerTF.setText(broker);
    serverTF.setText(server);
    packageNameTF.setText(packageName);
    compressionCB.setState(compression);
    isPublicCB.setState(isPublic);
    options.pack();
    options.show();
    optPanel.remove(isPublicCB);
    optPanel.remove(packageLabel);
    optPanel.remove(packageNameTF);
  }  // end doJavaOptions

  /**
  * Called to get global default options from properties file.
  *
  * @see  #updatePropDefaults
  */
  private void doDefault() {
    okButton.setActionCommand("propdef");
    options.setTitle("Default Settings");
    optPanel.add(isPublicCB);
    optPanel.add(compilerLabel);
    optPanel.add(javacTF);
    optPanel.add(oldStyleCB);
    optPanel.add(interpreterLabel);
    optPanel.add(javaiTF);
    optPanel.add(emptyLabel);
    optPanel.add(idltojavaLabel);
    optPanel.add(idltojavaTF);
    // prop now holds the global properties, which updatePropDefaults writes.
    prop = PropertyFile.getGlobals();
    boolean isPublic = prop.getPublic();
    boolean compression = prop.getCompression();
    boolean oldStyle = PropertyFile.getOldStyle();
    String server = prop.getServer();
    String broker = prop.getBroker();
    String javac = PropertyFile.getCompiler();
    String javai = PropertyFile.getInterpreter();
    String idltojava = prop.getProperty("entirex.wrapper.idltojava.compiler");
    // Shows a default compiler name when none is set.
    if (idltojava == null || idltojava.length() == 0)
      idltojava = "idltojava.exe";
    brokerTF.setText(broker);
    serverTF.setText(server);
    javaiTF.setText(javai);
    javacTF.setText(javac);
    compressionCB.setState(compression);
    isPublicCB.setState(isPublic);
    oldStyleCB.setState(oldStyle);
    idltojavaTF.setText(idltojava);
    options.pack();
    options.show();
    optPanel.remove(isPublicCB);
    optPanel.remove(compilerLabel);
    optPanel.remove(javacTF);
    optPanel.remove(oldStyleCB);
    optPanel.remove(interpreterLabel);
    optPanel.remove(javaiTF);
    optPanel.remove(emptyLabel);
    optPanel.remove(idltojavaLabel);
    optPanel.remove(idltojavaTF);
  }

  /**
  * Called to generate a CORBA agent.
  *
  * @see  #updatePropJava
  * @see  #doAnalyze
  */
  private void doCorba() {
    messages.setText("");
    if (generator == null)
      doAnalyze();
    // doAnalyze leaves generator null on failure, so nothing is generated from a bad IDL file.
    if (generator == null)
      return;
    disableState();
    try {
      // create a new properties file and make sure the home dir is set
      PropertyFile prop = new PropertyFile(IDLfile.substring(0, IDLfile.lastIndexOf('.')));
      // getParent is null for a bare file name, so the current directory stands in as home.
      String home = (new File(IDLfile)).getParent();
      if (home == null)
        home = ".";
      prop.put("entirex.wrapper.home", home);
      // create the agent
      new GenerateCorba(IDLfile, out, prop);
    }
    catch (WizardException ex) {
      messages.append(ex.getMessage());
    }
    enableState();
  }  // end doCorba

  /**
  * Called to generate files for test, client or server run.
  * @param  isClient  True if generating client, False if generating server
  *
  * @see  #doAnalyze
  * @see  GenerateJava#generate
  */
  private void doGenerate (boolean isClient) {
    messages.setText("");
    if (generator == null)
      doAnalyze();
    if (generator == null)
      return;
    disableState();
    if (isClient)
      generator.generate(out, (short) 0);
    else
      generator.generate(out, (short) 3);
    enableState();
  }  // end doGenerate

  /**
  * Called to perform analysis when needed.
  *
  * @see  GenerateJava#GenerateJava
  * @see  #doGenerate
  */
  private void doAnalyze() {
    messages.setText("");
    genTest = true;
    generator = null;
    try {
      // WRONG_IDL is stored before disableState saves it, so if parsing throws, enableState
      // restores WRONG_IDL; only success reaches OK_IDL.
      state = WRONG_IDL;
      disableState();
      generator = new GenerateJava(IDLfile, out);
      // Restores WRONG_IDL, which the next line then replaces.
      enableState();
      state = OK_IDL;
    }
    catch (FileNotFoundException ex) {
      messages.setText("Failed to open file " + IDLfile + ": " + ex + '\n');
      enableState();
    }
    catch (ParseException ex) {
      int errPos = ex.getErrorOffset();
      messages.setText(IDLfile + ':' + errPos + ": " + ex.getMessage() + '\n');
      String src = source.getText();
      int lineno = 1, offset = 0;
      // Treats the parse error offset as a 1-based line number: for errPos 3 it skips two newlines
      // and highlights the third line, with errPos 1 or less it highlights the first line.
      while (lineno < errPos) {
        offset = src.indexOf('\n', offset) + 1;
        lineno++;
      }
      // On the last line without a trailing newline indexOf returns -1 as the selection end.
      source.select(offset, src.indexOf('\n', offset));
      enableState();
    }
    // Updates the controls for the state the analysis has reached.
    showState();
  }  // end doAnalyze

  /**
  * Called to store changes to Corba specific options in the properties file.
  *
  * @see  #doCorba
  */
  private void updatePropCorba() {
    PropertyFile user = PropertyFile.getGlobals();
    user.put("entirex.wrapper.idltojava.compiler", idltojavaTF.getText());
    user.write();
  }

  /**
  * Called to store changes to Java specific options in the properties file.
  *
  * @see  #doJavaOptions
  */
  private void updatePropJava() {
    // Clears the cached generator and sets the test to be regenerated, so the next action
    // reanalyzes with the new package, broker and server settings.
    genTest = true;
    generator = null;
    prop.setPackageName(packageNameTF.getText());
    prop.setPublic(isPublicCB.getState());
    prop.setCompression(compressionCB.getState());
    String brokerText = brokerTF.getText();
    String serverText = serverTF.getText();
    prop.setServer(serverText);
    prop.setBroker(brokerText);
    prop.write();
  }

  /**
  * Called to store changes to global default options in the properties file.
  *
  * @see  #doDefault
  */
  private void updatePropDefaults() {
    PropertyFile.setOldStyle(oldStyleCB.getState());
    PropertyFile.setCompiler(javacTF.getText());
    PropertyFile.setInterpreter(javaiTF.getText());
    prop.setPublic(isPublicCB.getState());
    prop.setCompression(compressionCB.getState());
    String brokerText = brokerTF.getText();
    String serverText = serverTF.getText();
    prop.setServer(serverText);
    prop.setBroker(brokerText);
    prop.write();
    updatePropCorba();
  }

  /**
  * Called if IDL file is not an IDL file.
  * @param  msg  Message to be put into the messages window.
  */
  private void noIDLfile(String msg) {
    IDLfile = null;
    generator = null;
    messages.setText(msg);
    setTitle(TITLE);
    state = NO_IDL;
    showState();
  }

  /**
  * Called when activity occurs in Java application's IDL text area.
  */
  private void doChange() {
    // Already changed, so there is nothing to update.
    if (state == CHANGED_IDL)
      return;
    // Compares with the loaded text only until the first real change; after that any event marks
    // the file as changed without a comparison.
    if (checkTextChange)
      if (lastText.equals(source.getText()))
        return;
      else
        checkTextChange = false;
    state = CHANGED_IDL;
    showState();
  }  // end doChange

  /**
  * Called to open the IDL file, e.g, by doOpen.
  * @see  #doAnalyze
  */
  private void openFile() {
    int len;
    InputStreamReader r = null;
    messages.setText("");
    state = WRONG_IDL;
    try {
      File f = new File(IDLfile);
      // Reads until the buffer is full or the file ends because one read call may return fewer
      // chars than asked;
      // the length comes from the file size, so a file over 2 GB does not fit in the int cast.
      r = new FileReader(f);
      char buf[] = new char[len = (int)f.length()];
      int off = 0;
      for (int n; off < len && (n = r.read(buf, off, len - off)) > 0; )
        off += n;
      source.setText(new String(buf, 0, off));
      setTitle(IDLfile);
      // Kept at WRONG_IDL so a parse failure leaves generation off; doAnalyze sets OK_IDL on
      // success.
      state = WRONG_IDL;  // will be reset in doAnalyze()
      doAnalyze();
      // Added to the recent list only after a successful read, even if parsing fails.
      addMru(IDLfile);
    }
    catch (IOException ex) {
      noIDLfile("Error opening " + IDLfile + ": " + ex.getMessage());
      return;
    }
    finally {
      try {
        if (r != null) r.close();
      }
      catch (IOException ex) {}
    }
  }  // end openFile

  /**
  * Called to save the IDL file under a new name or to selected subdirectory.
  * @see  #doAnalyze
  */
  private void doSaveAs() {
    fileDialog.setFile(IDLfile);
    fileDialog.setMode(FileDialog.SAVE);
    fileDialog.show();
    String file = fileDialog.getFile();
    if (file == null) {
      messages.setText("");
      return;
    }
    String oldFile = IDLfile;
    IDLfile = fileDialog.getDirectory() + file;
    // A non-.idl name clears the current file and returns to NO_IDL while the text stays in the
    // editor.
    if (!isIDLfile(IDLfile)) {
      noIDLfile(IDLfile + " is not an IDL file");
      return;
    }
    OutputStreamWriter w = null;
    boolean error = false;
    try {
      w = new FileWriter(IDLfile);
      String text = source.getText();
      w.write(text, 0, text.length());
      w.flush();
    }
    catch (IOException ex) {
      // A failed write keeps the old file name and state, so the edits can still be saved.
      IDLfile = oldFile;
      messages.setText(ex.getMessage());
      error = true;
    }
    finally {
      try {
        if (w != null) w.close();
      }
      catch (IOException ex) {}
    }
    // The recent list and analysis are updated only after the write succeeds.
    if (!error) {
      addMru(IDLfile);
      doAnalyze();
      setTitle(IDLfile);
    }
  }  // end doSaveAs

  /**
  * Called to save an existing IDL file under its previous name.
  * @see  #doAnalyze
  */
  private void doSave() {
    OutputStreamWriter w = null;
    try {
      w = new FileWriter(IDLfile);
      String text = source.getText();
      w.write(text, 0, text.length());
      w.flush();
    }
    catch (IOException ex) {
      messages.setText(ex.getMessage());
      return;
    }
    finally {
      try {
        if (w != null) w.close();
      }
      catch (IOException ex) {}
    }
    // Runs only after a successful write; a failed write keeps the file name and changed state.
    doAnalyze();
  }  // end doSave

  /**
  * Called to run a test.
  * @see  #doAnalyze
  * @see  #doChoice
  * @see  RunCommand#test
  */
  private void doTest() {
    messages.setText("");
    String className, packageName, home;
    IDLLibrary library;
    RPCProgram program;
    if (generator == null)
      doAnalyze();
    if (generator == null)
      return;
    if (genTest) {
      disableState();
      // The test needs client output (mode 0) and test output (mode 4); genTest makes sure this
      // happens only once per analysis or property change.
      generator.generate(out, (short) 0);
      generator.generate(out, (short) 4);
      enableState();
      genTest = false;
    }
    Vector runtimeLibs = generator.getLibraries();
    if (runtimeLibs == null)
      return;
    int numCategories = runtimeLibs.size();
    // With more than one library (or none) the user picks one; with an empty list the dialog only
    // has the select button and getSelection will not find a checkbox.
    if (numCategories != 1) {
      String[] categoryNames = new String[numCategories];
      for (int i=0; i<numCategories; i++) {
        categoryNames[i] = ((IDLLibrary)runtimeLibs.elementAt(i)).getClassName();
      }
      doChoice("Select Library", categoryNames);
      if (!selected)
        return;
      library = (IDLLibrary)runtimeLibs.elementAt(getSelection());
    }
    else
      library = (IDLLibrary)runtimeLibs.firstElement();

    Vector runtimeProgs = library.getProgs();
    numCategories = runtimeProgs.size();
    if (numCategories != 1) {
      String[] categoryNames = new String[numCategories];
      for (int i=0; i<numCategories; i++) {
        categoryNames[i] = ((RPCProgram)runtimeProgs.elementAt(i)).methodName;
      }
      doChoice("Select Program", categoryNames);
      if (!selected)
        return;
      program = (RPCProgram)runtimeProgs.elementAt(getSelection());
    }
    else
      program = (RPCProgram)runtimeProgs.firstElement();
    prop = new PropertyFile(IDLfile.substring(0, IDLfile.lastIndexOf('.')));
    home = (new File(IDLfile)).getParent();
    packageName = prop.getPackageName();
    // The test class name is the library class name, "T" and the program name, with the package in
    // front if one is set.
    className = library.getClassName() + "T" + program.methodName;
    // Assumes getPackageName returns non-null; an empty name means the default package.
    if (!packageName.equals(""))
      className = packageName + '.' + className;
    disableState();
    RunCommand.test(className, home, out);
    enableState();
  }  // end doTest

  /**
  * Checks filename extension to decide if it is an IDL file.
  * @param  file  Name and path of file to be examined.
  * @return Boolean status
  * <ul>
  *   <li>True if filename ends with .idl
  *   <li>False otherwise
  * </ul>
  */
  private boolean isIDLfile (String file) {
    if (file == null)
      return(false);
    String test = file.toLowerCase();
    return(test.endsWith(".idl"));
  }  // end isIdlFile

  private Cursor sourceCursor;
  private Cursor messagesCursor;
  private Cursor thisCursor;
  private Cursor menuCursor;
  private String IDLCompiler;
  private String templateDir;

  private void setWaitCursor() {
    sourceCursor = source.getCursor();
    messagesCursor = messages.getCursor();
    thisCursor = this.getCursor();
    source.setCursor(waitCursor);
    messages.setCursor(waitCursor);
    this.setCursor(waitCursor);
  }

  private void resetCursor() {
    source.setCursor(sourceCursor);
    messages.setCursor(messagesCursor);
    this.setCursor(thisCursor);
  }

  /**
  * Prepares most recently used menu.
  */
  private void setMruMenu() {
    String mru;
    // Expects mrus to hold four non-null entries; every slot gets a menu item so addMru can
    // relabel it later, but only non-empty names are shown.
    for (int i=0; i<4; i++) {
      mru = mrus[i];
      MenuItem mi = new MenuItem(mru);
      mi.setActionCommand("mru" + i);
      mi.addActionListener(this);
      mruMI[i] = mi;
      if (!mru.equals(""))
        mrumenu.add(mi);
    }
  }

  /**
  * Called to add new recently used file to mru menu and to hold last four used files.
  *   @param   file string
  */
  private void addMru(String file) {
    // Only the front entry is checked here; a match further down is handled by the duplicate
    // search below.
    if (file.equals(mrus[0]))  // no need to go on if already in queue
      return;

    String tmp       = null;
    int    i         = 0;
    int    sizeMrus  = 4;    // total number of recently used files to be hold

    /* Move each file to the right. The last one drops*/
    for(i=0; i < sizeMrus; i++)
    {
      tmp         = mrus[i];
      mrus[i]     = file;
      file        = tmp;
    }
    /* Search for same mru, except first one. */
    for (i=1; i < sizeMrus; i++)
      if (mrus[0].equals(mrus[i])) {
        for(int k=i; k < sizeMrus; k++)
          if (k == sizeMrus-1)
            mrus[k] = file;        // restore the dropped one, because the duplicate is removed
          else
            mrus[k] = mrus[k+1];   // shift left over the duplicate
        break;
      }
    /* Set menu items */
    MenuItem mi;
    mrumenu.removeAll();
    for (i=0; i < sizeMrus; i++) {
      String mru = mrus[i];
      // Empty strings mark unused slots; entries are kept packed at the front, so the first empty
      // one ends the list.
      if (mru.equals("")) break;      // end of mrus
      mi = mruMI[i];
      mi.setLabel(mru);
      mrumenu.add(mi);
    }
    /*Apply last used files*/
    PropertyFile user = PropertyFile.getGlobals();
    PropertyFile.setMrus(mrus);
    user.write();
  }  // end addMru

  /**
  * Adds a button that generates with the given template.
  * @param  label     Button label
  * @param  template  Template name passed to the IDL compiler
  */
  private void addERXTemplate(String label, String template) {
    Button b = new Button(label);
    b.setActionCommand("ERX" + template);
    b.addActionListener(this);
    b.setEnabled(true);
    buttonsPN.add(b);
  }

  /**
  * Runs the IDL compiler with the given template on the current IDL file.
  * @param  template  Template name
  */
  private void startERX(String template) {
    messages.setText("");
    // Works out the compiler and template paths once from PropertyFile.HOME and reuses them
    // afterwards.
    if (IDLCompiler == null) {
      String home = PropertyFile.HOME;
      IDLCompiler = home + File.separatorChar + "bin" + File.separatorChar + "erxidl.exe";
      templateDir = home + File.separatorChar + "template" + File.separatorChar;
    }
    // The template and IDL paths are quoted so paths with spaces stay single arguments.
    String cmd = IDLCompiler + " -t \"" + templateDir + template + "\" \"" + IDLfile + "\"";
    RunCommand.runCmd(out, cmd);
    // Appended once runCmd returns, whatever the outcome of the command.
    messages.append("Generation completed.");
  }

  /**
  * This function is called from init().  It can be overwritten.
  */
  protected void addExtraButtons()
  {
  }
}  // end class Wizard
