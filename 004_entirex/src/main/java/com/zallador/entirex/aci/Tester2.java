/*
 * Drives a reflective test harness for one method of a generated RPC stub, either in a Swing
 * window, once on the console in batch mode, or both. A concrete subclass calls test(), and its
 * setFields() callback registers one TextFieldParam per value through addField(); that order fixes
 * both the layout and the order in which fields are marshalled. A call checks the broker and
 * server settings, logs on when needed and finds the stub method named progName. It then builds a
 * TesterAccessor for each input field, invokes the method, and builds one for each output field.
 * Shared fields such as currentTF, getVal and addVal carry the state that the getData, addData and
 * array callbacks work on.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.PasswordEncrypt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Abstract base class for IDL tester classes. Includes a GUI with
 * certain buttons, input fields and output fields. Creates an
 * Accessor for every input/output field specified and uses them for
 * input/output.
 */
public abstract class Tester2 implements ActionListener,
                                         ComponentListener,
                                         FocusListener,
                                         MouseListener,
                                         WindowListener {

    /**
     * Checked together in doCall's BrokerException handler. Only an exception whose error class
     * equals this value and whose error code equals ERROR_CODE_MAX_MSGS_IN_UOW makes the tester
     * commit the pending reliable messages and print "Messages committed". Any other broker error
     * is only reported.
     */
    final private static int ERROR_CLASS_MAX_MSGS_IN_UOW = 74;      // Error class of EC_MAX_MSGS_IN_UOW
    final private static int ERROR_CODE_MAX_MSGS_IN_UOW = 347;      // Error code EC_MAX_MSGS_IN_UOW against the Broker
    /**
     * Falls back to "user" when the user.name property is unset. It seeds only the user text field
     * of the options dialog; the tester's own user field falls back to a localized default
     * instead.
     */
    final private static String USERNAME = System.getProperty("user.name" ,"user");
    final private static String USERHOME = System.getProperty("user.home");
    final private static String FILESEPERATOR  = System.getProperty("file.separator");
    final private static String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * Wraps every reported error text so it starts and ends on a line of its own, in the message
     * area or on the console. It is also the line end that TracePrintStream appends to each
     * captured line.
     */
    final private static String LINE_SEPERATOR = System.getProperty("line.separator");
    /**
     * Keys under which the user and the encrypted password are written to the properties file and
     * read back. Renaming them hides previously stored values from loadValuesFromProperties.
     */
    private static final String PROPUSER       = "userid";
    private static final String PROPPASSWORD   = "password";

    /**
     * The properties file lives directly in the user's home directory. storeValuesToProperties and
     * loadValuesFromProperties both build the path from user.home, file.separator and this name,
     * so a home of /home/a yields /home/a/entirex.java.tester.properties where the separator is a
     * slash.
     */
    final private static String PROPERTYFILENAME = "entirex.java.tester.properties";
    final private static String PROPERTYHEADER   = "EntireX IDL Tester Properties";

    /**
     * Type codes passed to addField and kept in TextFieldParam.type; this class stores the code
     * with each field but never branches on it itself.
     */
    public final static int PARAM     = 1;
    public final static int RESULT    = 2;
    public final static int FIELD     = 3;
    public final static int GETSET    = 4;
    public final static int XPARAM    = 5;

    /**
     * Fields whose title contains an upper-case T are read and written with dateTimeFormat, all
     * others with dateFormat. Both use the default locale's LONG style, so typed dates must match
     * that style or getDataDT falls back. The cast to SimpleDateFormat is what lets addDataDT read
     * the pattern with toPattern().
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    private final SimpleDateFormat dateTimeFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    /**
     * All labels are resolved once, when the class is loaded, through TesterMessages. The
     * SHORTFORM variants replace the commit and abort labels while componentResized finds the
     * window too narrow.
     */
    private final static String ABORTCONVERSATION          = TesterMessages.getString("Tester2.abort");                     //$NON-NLS-1$
    private final static String ABORTCONVERSATIONSHORTFORM = TesterMessages.getString("Tester2.abort.shortform");           //$NON-NLS-1$
    private final static String ABOUT                      = TesterMessages.getString("Tester2.about");                     //$NON-NLS-1$
    private final static String BROKER                     = TesterMessages.getString("Tester2.broker");                    //$NON-NLS-1$
    private final static String CALL                       = TesterMessages.getString("Tester2.call");                      //$NON-NLS-1$
    private final static String COMMITCONVERSATION         = TesterMessages.getString("Tester2.commit");                    //$NON-NLS-1$
    private final static String COMMITCONVERSATIONSHORTFORM= TesterMessages.getString("Tester2.commit.shortform");          //$NON-NLS-1$
    private final static String EXIT                       = TesterMessages.getString("Tester2.exit");                      //$NON-NLS-1$
    private final static String FILE                       = TesterMessages.getString("Tester2.file");                      //$NON-NLS-1$
    private final static String HELP                       = TesterMessages.getString("Tester2.help");                      //$NON-NLS-1$
    private final static String MESSAGESTITLE              = TesterMessages.getString("Tester2.message");                   //$NON-NLS-1$
    private final static String OPENCONVERSATION           = TesterMessages.getString("Tester2.open");                      //$NON-NLS-1$
    private final static String OPTIONS                    = TesterMessages.getString("Tester2.options");                   //$NON-NLS-1$
    private final static String PING                       = TesterMessages.getString("Tester2.ping");                      //$NON-NLS-1$
    private final static String RESET                      = TesterMessages.getString("Tester2.reset");                     //$NON-NLS-1$
    private final static String SERVER                     = TesterMessages.getString("Tester2.server");                    //$NON-NLS-1$
    private final static String RELIABLE_RPC               = TesterMessages.getString("Tester2.reliableRpc");               //$NON-NLS-1$
    private final static String RELIABLE_RPC_OFF           = TesterMessages.getString("Tester2.reliableRpcOff");            //$NON-NLS-1$
    private final static String RELIABLE_RPC_AUTO_COMMIT   = TesterMessages.getString("Tester2.reliableRpcAutoCommit");      //$NON-NLS-1$
    private final static String RELIABLE_RPC_CLIENT_COMMIT = TesterMessages.getString("Tester2.reliableRpcClientCommit");    //$NON-NLS-1$
    private final static String RELIABLE_RPC_COMMIT        = TesterMessages.getString("Tester2.reliableRpcCommit");         //$NON-NLS-1$
    private final static String RELIABLE_RPC_ROLLBACK      = TesterMessages.getString("Tester2.reliableRpcRollback");       //$NON-NLS-1$

    private final static int TEXTFIELDCOLUMNS = 20;
    private final static int TEXTWIDTH = 50;

    /**
     * Only the first character of each mnemonic resource is used, through charAt(0), so every one
     * of these texts must be at least one character long or building the window throws
     * StringIndexOutOfBoundsException.
     */
    private final static String KEY_ABORTCONVERSATION     = TesterMessages.getString("Tester2.abort.mnemonic");                //$NON-NLS-1$
    private final static int    KEY_ABOUT                 = KeyEvent.VK_F1;
    private final static String KEY_MENU_ABOUT            = TesterMessages.getString("Tester2.about.mnemonic");                //$NON-NLS-1$
    private final static String KEY_BROKER                = TesterMessages.getString("Tester2.broker.mnemonic");               //$NON-NLS-1$
    private final static String KEY_CALL                  = TesterMessages.getString("Tester2.call.mnemonic");                 //$NON-NLS-1$
    private final static String KEY_COMMITCONVERSATION    = TesterMessages.getString("Tester2.commitconversation.mnemonic");   //$NON-NLS-1$
    private final static int    KEY_MENU_EXIT             = KeyEvent.VK_F4;
    private final static String KEY_EXIT                  = TesterMessages.getString("Tester2.exit.mnemonic");                 //$NON-NLS-1$
    private final static String KEY_MENU_FILE             = TesterMessages.getString("Tester2.file.mnemonic");                 //$NON-NLS-1$
    private final static String KEY_MENU_HELP             = TesterMessages.getString("Tester2.help.mnemonic");                 //$NON-NLS-1$
    private final static String KEY_OPENCONVERSATION      = TesterMessages.getString("Tester2.openconversation.mnemonic");     //$NON-NLS-1$
    private final static String KEY_OPTIONS               = TesterMessages.getString("Tester2.options.mnemonic");              //$NON-NLS-1$
    private final static String KEY_PING                  = TesterMessages.getString("Tester2.ping.mnemonic");                 //$NON-NLS-1$
    private final static String KEY_RESET                 = TesterMessages.getString("Tester2.reset.mnemonic");                //$NON-NLS-1$
    private final static String KEY_SERVER                = TesterMessages.getString("Tester2.server.mnemonic");               //$NON-NLS-1$

    /**
     * Session settings that the options dialog edits: save() overwrites them and discardChanges
     * copies them back into the dialog. user and password also travel through the properties file.
     * naturalLibrary is applied to the stub only when it is not blank, and the RPC credentials
     * change only while the logon checkbox is ticked at save time.
     */
    private boolean naturalLogonEnabled = false;
    private String naturalLibrary       = "";
    private String user                 = System.getProperty("user.name" , TesterMessages.getString("Tester2.user.default.value"));
    private String password             = "";
    private String rpcUserID            = "";
    private String rpcPassword          = "";

    /**
     * Window position used when no properties file exists. loadValuesFromProperties replaces both
     * values with the stored frame.location entries, and storeValuesToProperties writes the
     * current position back.
     */
    private int frameLocationX = 120;
    private int frameLocationY = 150;

    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenu menuHelp;
    private JMenuItem menuiOptions;
    private JMenuItem menuiExit;
    private JMenuItem menuiAbout;

    private JLabel lblBroker;
    private JLabel lblServer;
    private JLabel lblEmpty;
    private JTextField txtBroker;
    private JTextField txtServer;

    private JButton btnCall;
    private JButton btnPing;
    private JButton btnReset;
    private JButton btnExit;
    private JButton btnOpenConversation;
    private JButton btnCommitConversation;
    private JButton btnAbortConversation;
    private JButton btnReliableRpc;
    private JButton btnReliableRpcOff;

    private JButton btnReliableRpcCommit;
    private JButton btnReliableRpcRollback;
    private ButtonGroup bgReliableRpcModes;
    private JRadioButton rbReliableRpcAutoCommit;
    private JRadioButton rbReliableRpcClientCommit;
    private JPanel pReliableRpc;

    private JButton btnEmpty;
    private JButton btnEmpty1;

    private JTextArea txtMessages;
    private TitledBorder tbMessages;
    private JScrollPane spMessages;
    private JScrollPane spFields;
    private JSplitPane splitPane;
    private JScrollBar sbVertical;

    private JPanel pControl;
    private JPanel pGUIControl;
    private JPanel pButtons;
    private JPanel pBrokerServer;
    private JPanel pHeader;
    private JPanel pMessages;
    private JPanel pFields;
    private BasicPopupMenu popMenu;

    private JFrame frame;
    private Tester2Options dlgOptions;

    private GridBagLayout gbl;
    private int argindex = -1;
    /**
     * args and argindex let addField pick positional values. argindex stays -1 when there are no
     * arguments; otherwise test() leaves it on the first argument that is not an option, and each
     * input field then takes the next one. With -b B1 -s X/Y/Z 5 7 the option loop stops at index
     * 4, so the first input field gets 5 and the second gets 7.
     */
    private String[] args;
    // array handling
    private int arrayRecursion = 0;
    /**
     * getVal holds the not yet consumed part of the current array field's semicolon-separated
     * text, and getValue cuts one element off its front per read. arrayRecursion, declared above,
     * counts nested start/stop array calls so that only the outermost level loads or writes field
     * text.
     */
    private String getVal;

    /**
     * The vector keeps the registration order from setFields, which is both the row order in the
     * window and the order in which processInput and processOutput visit the fields.
     */
    private  Vector<TextFieldParam> params;     //For each text field, there is an entry in that Vector. It contains and handles all input/output (and exchange UI)
    private String progName;                    // The instance has been started for this service (AKA this method)
    private int numberFields = 0;               // How many input fields has this service/method? (Used for layout)
    private boolean gui = true;
    /**
     * Set from the command line in test(): no option means window only, -batch means console only,
     * and -both means window plus console output. message() and printStackTrace consult these
     * flags on every call.
     */
    private boolean batch = false;
    private boolean logonDone = false;          // Was the Broker.logon already successful?
    private boolean isArray = false;            // Dealing with an array?

// Default values
    private String defaultBroker = null;
    /**
     * Null until -b or -s supplies a value; init then fills whichever is still null from the
     * stub's public static DEFAULT_BROKERID and DEFAULT_SERVER fields. In batch mode processBroker
     * uses these values instead of the text fields.
     */
    private String defaultServer = null;

    // Property handling
    private Properties properties;
    /**
     * properties holds every key read from the file, including keys this class does not interpret,
     * and store() writes the whole table back. fProperties is rebuilt from the same path on every
     * load and store.
     */
    private File fProperties;

    /**
     * Created by the first successful processBroker. It is replaced there only when the broker ID
     * text changes; a changed user name calls reconnect on the existing object instead.
     */
    private Broker broker = null;                               // The Broker object
    private Conversation conv = null;                           // After Conversation button pressed until closeConversation()
    private boolean needCallForConversation = false;            // True after opening a conversation until the first call;
                                                                // closeConversation() only logs off after a call.
    private RPCService stub;                                    // The constructed stub object
    /**
     * Used for all reflection: its no-argument and Broker constructors, its DEFAULT_ fields and
     * its declared methods. Its access modifier decides in checkAccessible whether setAccessible
     * is needed.
     */
    private Class<? extends RPCService> stubClass;              // The stub class, used for reflection of fields and methods

// Current status for processInput and processOutput:

    private boolean withInnerClasses = false;                   // Was the stub generated with inner classes?
    /**
     * withInnerClasses, declared above, becomes false when the stub class declares a field named
     * generatedWithInnerClasses and true when that lookup throws. currentTF is set by processInput
     * and processOutput before each accessor runs, and every getData, addData and array method
     * reads or writes this one field.
     */
    private TextFieldParam currentTF;                           // The TextField to process
    /**
     * Assigned by callService from the first declared method whose name equals progName. It is not
     * cleared between calls, so later calls reuse it.
     */
    private Method method;                                      // The stub method to invoke
    private Object resultValue;                                 // Result returned by the last invocation
    private Class<?> resultType;                                // Current return type of the current method
    private Class<?>[] paramTypes;                              // Current parameter types of the current method
    /**
     * Re-created with one slot per parameter on every callService, so values from an earlier call
     * do not carry into the next. getParamValues hands out this same array, and invoke receives it
     * afterwards.
     */
    private Object[] paramValues;                               // To parameterize the processInput-arguments, later needed for processOutput and the returned result for display

// Reflective handle to setAccessible, used if the stub class is not public.
    private Method setAccessibleMethod;
    /**
     * Both stay null while the stub class is public, which makes makeAccessible do nothing.
     * Otherwise checkAccessible fills them with AccessibleObject.setAccessible and a single
     * Boolean.TRUE argument.
     */
    private Object[] setAccessibleParam;

// Collects the values of array elements for output.
    final private StringBuffer addVal = new StringBuffer();

// Some temporary variables, used in addField()
    private JLabel l;
    /**
     * t refers to the most recently added field. init uses its text field height as the row height
     * for sizing the field scroll pane, so setFields must call addField at least once. addVal,
     * declared above, collects array output elements until stopAddArray writes them to the field.
     */
    private TextFieldParam t;

// The following variables are needed to correct the size of the window immediately.
    private int iTempFrameWidth = 0;
    /**
     * iTempFrameWidth is the width seen at the previous resize event, so componentResized can tell
     * shrinking from growing. iFrameDefaultSize is the packed width from init and is the minimum
     * width at which the long commit and abort labels come back.
     */
    private int iFrameDefaultSize = 0;

// Cleared in addField() when a field has output. Then, Reliable RPC behavior cannot be used.
    private boolean onlyInputFields = true;

// First element in array must be handled specially
    private boolean firstArrayElement = false;

// abstract methods implemented in a concrete Tester

    /*
     * Method is called once at program startup to create textfields for
     * every input/output parameter the service requires by calling
     * addField().
     */
    protected abstract void setFields();

    /**
     * Entry point for concrete tester classes.
     * Parses the command line options, then starts the GUI or
     * runs the call in batch mode.
     * @param sProgName the name of the service method to call
     */
    protected final void test(String[] sArgs, Class<? extends RPCService> cStubClass, String sProgName){
        // The arguments are kept in a field because addField consumes the positional values later,
        // while init runs setFields.
        args = sArgs;
        int arglength = sArgs.length;
        if(arglength >= 1){
            argindex = 0;
            boolean hasMoreCommands = true;

            // Check for option keywords
            while (hasMoreCommands && (argindex < arglength)) {
                // Options are accepted only before the first positional value; the loop ends at
                // the first argument that is none of the four keywords. -b and -s take the
                // following argument as their value, so an -s given as the last argument makes
                // sArgs[++argindex] throw ArrayIndexOutOfBoundsException.
                if(sArgs[argindex].equals("-batch")){
                    batch = true;
                    gui = false;
                    argindex++;
                    continue;
                } else if(sArgs[argindex].equals("-both")){
                    batch = true;
                    gui = true;
                    argindex++;
                    continue;
                } else if(sArgs[argindex].equals("-b")){
                    defaultBroker = sArgs[++argindex];
                    argindex++;
                    continue;
                } else if(sArgs[argindex].equals("-s")){
                    defaultServer = sArgs[++argindex];
                    argindex++;
                    continue;
                } else {
                    // The current command line argument does not have any keyword, so no more commands accepted
                    hasMoreCommands = false;
                }
            }
        }
        // Without -batch or -both, anything written to System.out or System.err, including stack
        // traces printed elsewhere, is routed line by line into the message area through
        // TracePrintStream. With either batch option the console streams are left alone.
        if(!batch){
            PrintStream ps = new PrintStream(new TracePrintStream());
            System.setErr(ps);
            System.setOut(ps);
        }

        progName = sProgName;
        stubClass = cStubClass;
        // In window mode the frame is shown even when init returns false, and the call buttons are
        // then disabled. In batch-only mode the call runs once, directly, and only if init
        // succeeded. -both takes the window path, and messages then also go to the console.
        if (gui) {
            init();
            frame.setTitle(TesterMessages.getString("Tester2.frame.title") + sProgName);
            frame.setVisible(true);
        } else {
            if(batch){
                if(init()){
                    doCall(false);
                }
            }
        }
    }

    /** Getter for RPC User-ID, if configured in the options dialog window.
     */
    private String getRPCUserID() {
        return rpcUserID;
    }

    /** Getter for RPC Password, if configured in the options dialog window.
     */
    private String getRPCPassword() {
        return rpcPassword;
    }

    // finish tester, log off from broker if necessary
    private void exit() {
        // Logs off only while a logon from an earlier call is still outstanding. The flag is
        // cleared before logoff so a failing logoff is reported once and not repeated; the window
        // is disposed in either case.
        if (logonDone) {
            logonDone = false;
            try {
                broker.logoff();
            } catch(BrokerException brokerException) {
                message("BrokerException during exit:" + brokerException.getMessage());
            }
        }
        frame.dispose();
    }

    // inititialization
    private boolean init() {
        // Reads the broker trace level from the entirex.trace system property, defaulting to 0; a
        // non-numeric value also falls back to 0. processTrace ignores the level in batch-only
        // mode.
        EntireXVersion.setComponentName("IDL Tester");
        try {
            processTrace(Integer.parseInt(System.getProperty("entirex.trace", "0")));
        } catch(NumberFormatException e) {
            // fall back to trace level 0
            processTrace(0);
        }

        // Must exist before setFields runs, because addField appends to it.
        params = new Vector<TextFieldParam>();

        // If the system look and feel cannot be set, the failure is ignored and Swing's default is
        // kept.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e1) {
        }

        // Swing components are built only in window mode, and the rest of the class guards each
        // component access with the gui flag, so in batch mode these fields stay null.
        if (gui) {
            // create components and set their parameters
            txtBroker = new JTextField(20);
            txtServer = new JTextField(20);
            gbl = new GridBagLayout();
            frame = new JFrame();
            // The options dialog is created before the property file is read, because
            // loadValuesFromProperties calls dlgOptions.validate(), and update() then copies the
            // loaded user and password into the dialog's fields.
            dlgOptions = new Tester2Options(frame);

            properties = new Properties();
            File propertyFile = new File(USERHOME + FILESEPERATOR + PROPERTYFILENAME);
            if(propertyFile.exists()) {
                loadValuesFromProperties();
                dlgOptions.update();
            }

            frame.addComponentListener(this);
            frame.addWindowListener(this);
            frame.addMouseListener(this);

            frame.setLocation(frameLocationX, frameLocationY);

            // JFrame dispatches windowClosing to its listeners before applying EXIT_ON_CLOSE, so
            // the properties are saved and a pending logon is ended before the JVM terminates.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().setLayout(gbl);

            popMenu = new BasicPopupMenu();

            tbMessages = new TitledBorder(MESSAGESTITLE);
            spMessages = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            pControl = new JPanel();
            pGUIControl = new JPanel();
            pButtons = new JPanel();
            pBrokerServer = new JPanel();
            pHeader = new JPanel();
            pMessages = new JPanel();
            pFields = new JPanel();

            menuBar = new JMenuBar();
            menuFile = new JMenu(FILE);
            menuHelp = new JMenu(HELP);
            menuiOptions = new JMenuItem(OPTIONS, KEY_OPTIONS.charAt(0));
            menuiExit = new JMenuItem(EXIT, KEY_EXIT.charAt(0));
            menuiAbout = new JMenuItem(ABOUT, KEY_MENU_ABOUT.charAt(0));

            lblBroker = new JLabel(BROKER);
            lblServer = new JLabel(SERVER);

            // Spacer label in the control panel
            lblEmpty = new JLabel("                                                  ");
            txtMessages = new JTextArea();
            btnCall = new JButton(CALL);
            btnPing = new JButton(PING);
            btnOpenConversation = new JButton(OPENCONVERSATION);
            btnCommitConversation = new JButton(COMMITCONVERSATION);
            btnAbortConversation = new JButton(ABORTCONVERSATION);
            btnReset = new JButton(RESET);
            btnExit = new JButton(EXIT);

            // The reliable-mode controls use fixed mnemonic letters rather than resource texts,
            // unlike the other buttons.
            btnReliableRpc = new JButton(RELIABLE_RPC);
            btnReliableRpc.setMnemonic('R');
            btnReliableRpcOff = new JButton(RELIABLE_RPC_OFF);
            btnReliableRpcOff.setMnemonic('F');
            btnReliableRpcCommit = new JButton(RELIABLE_RPC_COMMIT);
            btnReliableRpcCommit.setMnemonic('O');
            btnReliableRpcRollback = new JButton(RELIABLE_RPC_ROLLBACK);
            btnReliableRpcRollback.setMnemonic('B');

            // The button group keeps at most one of the two reliable modes selected.
            // startReliableRpc selects auto-commit each time reliable mode is switched on.
            bgReliableRpcModes = new ButtonGroup();
            rbReliableRpcAutoCommit = new JRadioButton(RELIABLE_RPC_AUTO_COMMIT);
            rbReliableRpcAutoCommit.setMnemonic('A');
            rbReliableRpcClientCommit = new JRadioButton(RELIABLE_RPC_CLIENT_COMMIT);
            rbReliableRpcClientCommit.setMnemonic('L');
            bgReliableRpcModes.add(rbReliableRpcAutoCommit);
            bgReliableRpcModes.add(rbReliableRpcClientCommit);
            pReliableRpc = new JPanel();

            // Two hidden placeholder buttons fill the three-column grid built after setFields. Its
            // first row is then auto-commit plus two empty cells, and its second row is
            // client-commit, Commit and Rollback.
            btnEmpty = new JButton("");
            btnEmpty.setVisible(false);
            btnEmpty1 = new JButton("");
            btnEmpty1.setVisible(false);

            // Off stays hidden until startReliableRpc swaps it in for the Reliable button.
            btnReliableRpcOff.setVisible(false);
            btnReliableRpc.addActionListener(this);
            btnReliableRpcOff.addActionListener(this);
            btnReliableRpcCommit.addActionListener(this);
            btnReliableRpcRollback.addActionListener(this);
            rbReliableRpcAutoCommit.addActionListener(this);
            rbReliableRpcClientCommit.addActionListener(this);

            spFields = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // A separate scroll bar object is kept so init can set its unit increment to one field
            // row and componentResized can keep its block increment equal to the visible height.
            sbVertical = new JScrollBar(JScrollBar.VERTICAL);

            // set mnemonics
            btnCall.addActionListener(this);
            btnCall.setMnemonic(KEY_CALL.charAt(0));
            btnPing.addActionListener(this);
            btnPing.setMnemonic(KEY_PING.charAt(0));
            btnOpenConversation.addActionListener(this);
            btnOpenConversation.setMnemonic(KEY_OPENCONVERSATION.charAt(0));
            btnCommitConversation.addActionListener(this);
            btnCommitConversation.setMnemonic(KEY_COMMITCONVERSATION.charAt(0));
            btnAbortConversation.addActionListener(this);
            btnAbortConversation.setMnemonic(KEY_ABORTCONVERSATION.charAt(0));
            btnReset.addActionListener(this);
            btnReset.setMnemonic(KEY_RESET.charAt(0));


            btnExit.addActionListener(this);
            btnExit.setMnemonic(KEY_EXIT.charAt(0));

            // The message area is read-only and word-wrapped; three rows is its initial height
            // before the split pane distributes space.
            txtMessages.setEditable(false);
            txtMessages.setWrapStyleWord(true);
            txtMessages.setLineWrap(true);
            txtMessages.setRows(3);

            // The focus listener selects the whole text on focus, and the mouse listener opens the
            // cut/copy/paste popup on a right-button release.
            txtBroker.addMouseListener(this);
            txtBroker.addFocusListener(this);
            txtServer.addMouseListener(this);
            txtServer.addFocusListener(this);

            txtMessages.addMouseListener(this);

            lblBroker.setDisplayedMnemonic(KEY_BROKER.charAt(0));
            lblBroker.setLabelFor(txtBroker);
            lblServer.setDisplayedMnemonic(KEY_SERVER.charAt(0));
            lblServer.setLabelFor(txtServer);

            menuiOptions.addActionListener(this);

            menuiExit.addActionListener(this);
            // Alt+F4 triggers Exit through the menu, and F1 opens the About dialog.
            menuiExit.setAccelerator(KeyStroke.getKeyStroke(KEY_MENU_EXIT,ActionEvent.ALT_MASK));

            menuiAbout.addActionListener(this);
            menuiAbout.setAccelerator(KeyStroke.getKeyStroke(KEY_ABOUT,0));

            menuFile.setMnemonic(KEY_MENU_FILE.charAt(0));
            menuFile.add(menuiOptions);
            menuFile.addSeparator();
            menuFile.add(menuiExit);

            menuHelp.add(menuiAbout);
            menuHelp.setMnemonic(KEY_MENU_HELP.charAt(0));

            menuBar.add(menuFile);
            menuBar.add(menuHelp);

            // create screen
            pControl.setLayout(new FlowLayout(FlowLayout.LEFT));
            pControl.add(btnCall);
            pControl.add(btnPing);
            pControl.add(btnOpenConversation);

            pReliableRpc.setVisible(false);
            pGUIControl.setLayout(new FlowLayout(FlowLayout.RIGHT));
            pGUIControl.add(btnReset);
            pGUIControl.add(btnExit);

            pButtons.setLayout(gbl);
            // The buildConstraints arguments are column, row, column span, row span, horizontal
            // and vertical weight, anchor, insets and fill. The control panel takes all extra
            // width and stays left, while the Reset/Exit panel keeps its preferred size on the
            // right.
            pButtons.add(pControl, buildConstraints(0         , 0        , 1            , 1         , 1.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 2, 2, 2), new Integer(GridBagConstraints.NONE)));
            pButtons.add(pGUIControl, buildConstraints(1         , 0        , 1            , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.EAST)  , new Insets(2, 2, 2, 2), new Integer(GridBagConstraints.NONE)));

            pBrokerServer.setLayout(gbl);
            // Labels keep their width while both text fields have weight 1.0, so extra width is
            // split evenly between the broker and server fields.
            pBrokerServer.add(lblBroker       , buildConstraints(0         , 0        , 1            , 1         , 0.0          , 0.0         , null                                  , new Insets(2, 6, 2, 2), null));
            pBrokerServer.add(txtBroker       , buildConstraints(1         , 0        , 1            , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 2, 2, 2), new Integer(GridBagConstraints.HORIZONTAL)));
            pBrokerServer.add(lblServer       , buildConstraints(2         , 0        , 1            , 1         , 0.0          , 0.0         , null                                  , new Insets(2, 15, 2, 2), null));
            pBrokerServer.add(txtServer       , buildConstraints(3         , 0        , 1            , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 2, 2, 2), new Integer(GridBagConstraints.HORIZONTAL)));

            pHeader.setLayout(gbl);
            pHeader.add(pBrokerServer        , buildConstraints(0         , 0        , 1            , 1         , 1.0          , 1.0         , null                                  , new Insets(2, 0, 2, 0), null));
            pHeader.add(pButtons             , buildConstraints(0         , 1        , 1            , 1         , 1.0          , 1.0         , null                                  , null, null));
            pHeader.setBorder(new LineBorder(Color.GRAY));

            // The message area and its panels are not focusable, so Tab moves only between the
            // input fields and the buttons.
            spMessages.setViewportView(txtMessages);
            spMessages.setBorder(tbMessages);
            spMessages.setFocusable(false);
            spMessages.getVerticalScrollBar().setFocusable(false);
            pMessages.setLayout(gbl);
            pMessages.setFocusable(false);
            pMessages.add(spMessages, buildConstraints(0         , 0        , 1            , 1         , 1.0          , 1.0         , null                                  , null, null));
            pFields.setLayout(gbl);
            pFields.setFocusable(false);
            // end create screen
        }

        // set the fields
        this.setFields();
        if (gui) {
            // setFields, called just above, needed pFields to exist because addField places rows
            // into it, and it clears onlyInputFields if any field has output. The reliable
            // controls are installed only when every registered field is input-only; otherwise the
            // Reliable button never appears.
            if(onlyInputFields) {
                pControl.add(btnReliableRpc);
                pReliableRpc.setLayout(new GridLayout(0,3));
                pReliableRpc.add(rbReliableRpcAutoCommit);
                pReliableRpc.add(btnEmpty);
                pReliableRpc.add(btnEmpty1);
                pReliableRpc.add(rbReliableRpcClientCommit);
                pReliableRpc.add(btnReliableRpcCommit);
                pReliableRpc.add(btnReliableRpcRollback);
                pControl.add(pReliableRpc);
                pControl.add(btnReliableRpcOff);
            }
            pControl.add(lblEmpty);

            spFields.setVerticalScrollBar(sbVertical);
            spFields.setViewportView(pFields);
            spFields.addComponentListener(this);
            spFields.setFocusable(false);

            // Messages sit above the field list. A resize weight of 1 gives all extra height to
            // the message pane, and the user can still move the divider.
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pMessages, spFields);
            splitPane.setFocusable(false);
            splitPane.setBorder(new EmptyBorder(0,0,0,0));
            splitPane.setResizeWeight(1);

            frame.setJMenuBar(menuBar);
            frame.getContentPane().add(pHeader        , buildConstraints(0         , 0        , 1            , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 2, 2, 2), null));
            frame.getContentPane().add(splitPane      , buildConstraints(0         , 1        , 1            , 1         , 1.0          , 1.0         , null                                  , null, null));
            // This first pack realizes the component sizes, so the last field's text field has a
            // real height for the sizing below.
            frame.pack();

            // Alt+B and Alt+S jump to the broker and server fields from anywhere in the window and
            // select their text, so typing replaces it.
            KeyStroke ksBROKER = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksSERVER = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK, false);

            Action actionBROKER = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    txtBroker.requestFocus();
                    txtBroker.selectAll();
                }
            };
            Action actionSERVER = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    txtServer.requestFocus();
                    txtServer.selectAll();
                }
            };
            frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksBROKER, "BROKER");
            frame.getRootPane().getActionMap().put("BROKER", actionBROKER);
            frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksSERVER, "SERVER");
            frame.getRootPane().getActionMap().put("SERVER", actionSERVER);


            // The last added field's height serves as one row. The minimum height is one row plus
            // the text field's insets, and the preferred height is numberFields rows plus the
            // scroll pane's insets: 4 fields of 20 pixels with insets of 2 and 2 give 84. The
            // scroll bar moves one row per click.
            spFields.setMinimumSize(new Dimension(0,(int)(t.getTextField().getSize().getHeight() + t.getTextField().getInsets().top + t.getTextField().getInsets().bottom)));
            spFields.setPreferredSize(new Dimension(0,(int)(numberFields * t.getTextField().getSize().getHeight() + spFields.getInsets().top + spFields.getInsets().bottom)));
            sbVertical.setUnitIncrement((int)t.getTextField().getSize().getHeight());
            sbVertical.setBlockIncrement(sbVertical.getVisibleAmount());
            // A second pack applies the new preferred height of the field list to the frame.
            frame.pack();

            // Both width fields start at the packed width; componentResized later updates only the
            // first.
            iTempFrameWidth    = frame.getWidth();
            iFrameDefaultSize  = frame.getWidth();
            correctSizeAndLocation();
            btnCall.requestFocus();
        }

        // Initialize the stub class
        if(!checkAccessible()){
            // Reached when the stub class is not public and AccessibleObject.setAccessible cannot
            // be looked up. Every call-related control is disabled and init returns false, which
            // in batch mode prevents the call.
            if (gui) {
                btnPing.setEnabled(false);
                btnCall.setEnabled(false);
                btnOpenConversation.setEnabled(false);
                btnReliableRpc.setEnabled(false);
                btnReliableRpcOff.setEnabled(false);
                btnReliableRpcCommit.setEnabled(false);
                btnReliableRpcRollback.setEnabled(false);
                rbReliableRpcAutoCommit.setEnabled(false);
                rbReliableRpcClientCommit.setEnabled(false);
            }
            message(TesterMessages.getString("Tester2.error.class.notpublic", stubClass.getName()));
            return false;
        }

        try {
            // The stub is built with its no-argument constructor, made accessible first because
            // the class or constructor may not be public.
            Constructor<? extends RPCService> c = stubClass.getDeclaredConstructor();
            makeAccessible(c);
            stub = c.newInstance(new Object[0]);

            Field f = null;
            // getField finds only public fields, so a stub without a public DEFAULT_BROKERID or
            // DEFAULT_SERVER throws here. The catch below reports it and skips the remaining
            // steps, yet init still returns true.
            if(defaultBroker==null){
                f = stubClass.getField("DEFAULT_BROKERID");
                makeAccessible(f);
                defaultBroker = (String)(f.get(null));
            }
            if(defaultServer==null){
                f = stubClass.getField("DEFAULT_SERVER");
                makeAccessible(f);
                defaultServer = (String)(f.get(null));
            }
            // check for the static field "generatedWithInnerClasses" in the stub
            try {
                // getDeclaredField throws when the field does not exist, and that throw is what
                // sets withInnerClasses to true.
                f = stubClass.getDeclaredField("generatedWithInnerClasses");
                withInnerClasses = false;
            } catch(Exception e2) {
                withInnerClasses = true;
            }
            makeAccessible(f);
            String s = stubClass.getName();

            // getName() returns the package-qualified name, so these two comparisons match only
            // stub classes in the unnamed package. For them the server default is replaced by a
            // fixed address even if -s was given.
            if ("SagCmdServiceV5".equals(s)) {
                defaultServer = "SAG/ETBCIS/SAGCCV5";
            }
            else if ("SagInfServiceV5".equals(s)) {
                defaultServer = "SAG/ETBCIS/SAGCIV5";
            }

        } catch(Exception e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            printStackTrace(e);
        }
        // The text fields receive the defaults only after every source has been applied: the
        // command line, the stub fields and the two name checks.
        if(gui){
            txtBroker.setText(defaultBroker);
            txtServer.setText(defaultServer);
        }
        return true;
    }

    /**
     * Switches the control row between normal and conversation layout by removing and adding
     * buttons. FlowLayout repositions only after validate, and repaint clears the old pixels. The
     * Open, Reliable and Off buttons and the spacer leave the row while Commit and Abort join it.
     */
    private void enableConversation(boolean enable) {
        if(enable) {
            pControl.remove(btnOpenConversation);
            pControl.remove(btnReliableRpc);
            pControl.remove(btnReliableRpcOff);
            pControl.remove(lblEmpty);

            pControl.add(btnCommitConversation);
            pControl.add(btnAbortConversation);
            pControl.validate();
            pControl.repaint();
            frame.validate();
            btnCall.requestFocus();
        } else { //break up the conversation
            pControl.remove(btnCommitConversation);
            pControl.remove(btnAbortConversation);

            pControl.add(btnOpenConversation);
            pControl.add(btnReliableRpc);
            pControl.add(btnReliableRpcOff);
            // The spacer returns only when the frame is at least as wide as the Call, Ping, Open
            // and Reliable buttons, the spacer and the Reset/Exit panel together, so re-adding it
            // does not force the flow layout to wrap.
            if (frame.getWidth()>=(btnCall.getWidth() + btnPing.getWidth() + btnOpenConversation.getWidth() + btnReliableRpc.getWidth() + lblEmpty.getWidth() + pGUIControl.getWidth())){
                pControl.add(lblEmpty);
            }
            pControl.repaint();
            pControl.validate();
            frame.validate();
            btnCall.requestFocus();
        }
    }

    /**
     * Moves the frame fully onto the screen after packing. Negative coordinates are clamped to 0
     * first, then any overhang on the right or bottom is removed by moving the frame back by
     * exactly that amount.
     */
    private void correctSizeAndLocation() {
        int DEFAULTINSET = 30;
        int screenWidth  = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int screenHeigth = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();

        if (frame.getLocation().x < 0) {
            frame.setLocation(0, frame.getLocation().y);
        }
        if (frame.getLocation().y < 0) {
            frame.setLocation(frame.getLocation().x, 0);
        }

        // Example: x = 1800, width = 300 and screen width = 1920 give an overhang of 180 and a new
        // x of 1620.
        if ((frame.getLocation().x + (int)frame.getSize().getWidth()) > screenWidth) {
            int newPositionX = frame.getLocation().x - (frame.getLocation().x + (int)frame.getSize().getWidth() - screenWidth);
            frame.setLocation(newPositionX, frame.getLocation().y);
        }
        // If moving up would push the frame above the screen top, the frame is pinned at y = 0,
        // shrunk to the screen height minus 30, and the divider is set to 100 pixels. Otherwise it
        // moves up by the overhang plus 30 more: y = 900, height = 300 and screen height = 1080
        // give 780, then 750.
        if ((frame.getLocation().y + (int)frame.getSize().getHeight()) > screenHeigth) {
            int newPositionY = frame.getLocation().y - (frame.getLocation().y + (int)frame.getSize().getHeight() - screenHeigth);
            if (newPositionY < 0) {
                splitPane.setDividerLocation(100);
                frame.setLocation(frame.getLocation().x, 0);
                frame.setSize((int)frame.getSize().getWidth(), screenHeigth - DEFAULTINSET);
            } else
                frame.setLocation(frame.getLocation().x, newPositionY-DEFAULTINSET);
        }
    }

    /**
     * Writes the window position, the user and the encrypted password into the shared properties
     * table. It then stores the whole table, including keys loaded earlier, back to the file in
     * the home directory.
     */
    private void storeValuesToProperties() {
        fProperties = new File(USERHOME + FILESEPERATOR + PROPERTYFILENAME);
        properties.put("frame.location.x",Integer.toString(frame.getLocation().x));
        properties.put("frame.location.y",Integer.toString(frame.getLocation().y));

        properties.put(PROPUSER, user);
        String password2 = this.password;
        try {
            // An empty password is not written, so an encrypted password loaded earlier stays in
            // the table and is stored again unchanged.
            if(password2 != null && password2.length() > 0) {
                properties.put(PROPPASSWORD, PasswordEncrypt.encrypt(password2));
            }
            // The file is created when absent. An I/O or encryption failure is printed with
            // printStackTrace, which in window-only mode lands in the message area because
            // System.err is redirected.
            if (fProperties.exists() || fProperties.createNewFile()) {
                try (FileOutputStream fos = new FileOutputStream(fProperties)) {
                    properties.store(fos, PROPERTYHEADER);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the table, then reads the window position, the user and the decrypted password. The
     * position keys are parsed first, so if either is absent or not a number, the
     * NumberFormatException is swallowed and the user and password from the file are not applied
     * either.
     */
    private void loadValuesFromProperties() {
        fProperties = new File(USERHOME + FILESEPERATOR + PROPERTYFILENAME);
        if (fProperties.exists()) {
            try {
                try (FileInputStream fis = new FileInputStream(fProperties)) {
                    properties.load(fis);
                    fis.close();
                    frameLocationX = Integer.parseInt(properties.getProperty("frame.location.x"));
                    frameLocationY = Integer.parseInt(properties.getProperty("frame.location.y"));

                    String _user = properties.getProperty(PROPUSER);
                    if(_user != null) {
                        this.user = _user;
                    }

                    String _password = properties.getProperty(PROPPASSWORD);
                    if(_password != null) {
                        this.password = PasswordEncrypt.decrypt(_password);
                    }
                    // validate() only lays out the dialog again; init calls update() afterwards to
                    // copy the loaded values into the dialog's fields.
                    dlgOptions.validate();
                }
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
            }
        }
    }

    // Helper method to create GridBagConstraints object for layout
    private GridBagConstraints buildConstraints(
    int x,
    int y,
    int width,
    int height,
    double weightx,
    double weighty, Integer anchor,
    Insets insets, Integer fill) {
        // Builds one GridBagConstraints for a component. A null anchor becomes CENTER, null insets
        // become zero insets and a null fill becomes BOTH, so passing null for all three means
        // stretching in both directions without a margin. Position, span and weights are copied as
        // given.
        GridBagConstraints gbc =
        new GridBagConstraints();
        if (anchor != null) {
            gbc.anchor = anchor.intValue();
        } else {
           gbc.anchor = GridBagConstraints.CENTER;
        }
        if (insets != null) {
            gbc.insets = insets;
        } else {
            gbc.insets = new Insets(0,0,0,0);
        }
        if (fill != null) {
            gbc.fill = fill.intValue();
        } else {
           gbc.fill = GridBagConstraints.BOTH;
        }
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;

        return gbc;
    }

    /**
     * Holds a field's text either in a JTextField in window mode or in a plain string in batch
     * mode. The gui flag is read on every access, so the unused holder stays null and getTextField
     * returns null in batch mode. The columns and input arguments are not used here.
     */
    private class MyTextField {
        private String text;
        private JTextField tf;

        private MyTextField(String sText, int columns, boolean input) {
            if (gui) {
                tf = new JTextField(sText);
                // Registering the outer tester as listener gives every field the select-on-focus
                // behavior and the right-click popup.
                tf.addFocusListener(Tester2.this);
                tf.addMouseListener(Tester2.this);
            } else {
                text = sText;
            }
        }

        String getText() {
            return gui ? tf.getText() : text;
        }

        void setText(String sText) {
            if (gui) {
                tf.setText(sText);
            } else {
                text = sText;
            }
        }
        JTextField getTextField() {
            return tf;
        }
    }
    /**
     * One registered parameter row. input decides whether processInput builds an accessor for it,
     * and output whether processOutput does; a field with both is read before the call and
     * overwritten after it. accessor is non-null only while that pass works on the field, and
     * title also acts as the date versus date-time switch.
     */
    class TextFieldParam extends MyTextField {
        String name;                            // The short Name: Generally the name of the parameter within the IDL.
        private boolean input;
        private boolean output;
        private TesterAccessor accessor;
        private String title;
        int type;

        private TextFieldParam(String sTitle, int columns, boolean bInput, boolean bOutput, int iType, String sName) {
            super("", columns, bInput);
            title = sTitle;
            output = bOutput;
            input = bInput;
            type = iType;
            name = sName;

            // text fields in batch mode are not visible and can always be set
            if (gui) {
                // In the window only input fields can be edited; output-only fields are read-only
                // and get their text from processOutput.
                getTextField().setEditable(bInput);
            }
        }
    }

    // ----- the dialog windows (used in menus etc.) ---------------------------
    private abstract class Tester2Dialog extends JDialog {
        private static final long serialVersionUID = 1L;

        // Constructor
        private Tester2Dialog(JFrame owner) {
            super(owner);
        }

        /**
         * Centers the dialog on the screen from its preferred size: a 400 by 300 dialog on a 1920
         * by 1080 screen lands at 760, 390. Because the dialog is modal, setVisible blocks the
         * caller until the dialog is hidden.
         */
        void showCentered() {
            Dimension dlgSize = this.getPreferredSize();
            Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((dScreen.width - dlgSize.width) / 2, (dScreen.height - dlgSize.height) / 2);
            setModal(true);
            this.setVisible(true);
        }
    }

    // Helper method for concrete Tester classes.
    // Add a textfield to both field panel and field vector
    protected final void addField(String title,boolean input, boolean output, int type, String name) {
        // Each call appends one label and field row at grid row numberFields, so the order of
        // addField calls inside setFields fixes the display order and the order in which
        // processInput and processOutput visit fields.
        t = new TextFieldParam(title, TEXTWIDTH,input,output,type,name);
        if(gui) {
            l = new JLabel(title);
            pFields.add(l                         , buildConstraints(0         , 0 + numberFields, 1         , 1         , 0.0          , 0.0         , null                                                  , null, new Integer(GridBagConstraints.HORIZONTAL)));
            pFields.add(t.getTextField(), buildConstraints(1         , 0 + numberFields, 1         , 1         , 1.0          , 0.0         , null                                                  , null, new Integer(GridBagConstraints.HORIZONTAL)));
        }
        numberFields++;
        params.addElement(t);
        // A single field with output turns onlyInputFields false for good, which keeps the
        // reliable controls out of the window.
        onlyInputFields = onlyInputFields && !output;

        // Positional command-line values are handed out in order to input fields only; output-only
        // fields consume none. Once the arguments run out, the remaining input fields stay empty.
        if(input && argindex >= 0 && argindex < args.length) {
            t.setText(args[argindex++]);
        }
        if (gui) {
            // Pressing Enter in any input field runs a normal call, the same as the Call button.
            if(input) {
                t.getTextField().addActionListener(
                    new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        doCall(false);
                    }
                }
                );
            }
        }
    }

    /**
     * Returns true at once for a public stub class or when the setAccessible handle was already
     * found. Otherwise it looks up AccessibleObject.setAccessible(boolean) reflectively; if that
     * fails, the error is printed in batch mode and false is returned.
     */
    private boolean checkAccessible(){
        if(Modifier.isPublic(stubClass.getModifiers()))
            return true;
        if(setAccessibleMethod != null)
            return true;
        try {
            Class<?> c = Class.forName("java.lang.reflect.AccessibleObject"); // throws ClassNotFoundException
            setAccessibleMethod = c.getDeclaredMethod("setAccessible",  new Class[] {boolean.class}); // throws NoSuchMethodException
            setAccessibleParam = new Object[]{Boolean.TRUE};
        } catch(ClassNotFoundException | NoSuchMethodException e){
            if(batch)
                System.err.println(e);
            return false;
        }
        return true;
    }


    /**
     * Runs one ping or one call. It normalizes and validates the broker and server settings, logs
     * on when required, and runs the ping or the service call. It then logs off unless a
     * conversation or client-commit mode needs the session. Exceptions are caught and reported, so
     * the buttons are re-enabled at the end.
     */
    private void doCall(boolean isPing) {
        if (gui) {
            // In window mode a server name without a slash is expanded first, so the validation in
            // processBroker sees the full address.
            processServer();
        }
        if(!processBroker()) {
            return;
        }

        // Call, Ping and Reset are disabled while the call runs. Commit and Rollback are switched
        // on here; committing, rolling back or selecting client-commit mode disables them again.
        if (gui) {
            btnPing.setEnabled(false);
            btnCall.setEnabled(false);
            btnReset.setEnabled(false);
            enableReliableRPCButtons(true);
        }
        try {
            // A ping first prints the broker's kernel version, then logs on and prints the
            // server's ping result.
            if(isPing) {
                String s = broker.kernelversion();
                message(BROKER); message(s); message(LINE_SEPERATOR);
            }
            // Logon happens when no conversation is open, when conv.isNewConv is set, or when
            // reliable mode is on, and in each case only if no logon is outstanding. The reliable
            // value is 0 for off, 1 for auto-commit and 2 for client-commit, as set by this class.
            if ((conv == null || conv.isNewConv || stub.getReliable() != 0) && !logonDone) {
                broker.logon(password);
                logonDone = true;
            }
            // Resets array nesting before marshalling, so a depth left over from a failed earlier
            // call does not suppress the outermost array setup.
            resetIndex();
            if (gui) {
                if (isPing) {
                    doPing();
                } else  {
                    callService();
                    needCallForConversation = false;
                }
            } else if(batch) {
                callService();
                needCallForConversation = false;
            }
            // Outside a conversation the session ends after the call, except in client-commit mode
            // (2), where the logon is kept so that a later Commit or Rollback runs within the same
            // logon.
            if (conv == null && stub.getReliable() != 2) {
                logonDone = false;
                broker.logoff();
            }
        } catch(IllegalArgumentException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            printStackTrace(e);
        } catch(BrokerException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            int errorCode = e.getErrorCode();
            int errorClass = e.getErrorClass();
            // For the error pair named by the two constants, the pending reliable messages are
            // committed and the Commit and Rollback buttons are disabled.
            if (errorCode == ERROR_CODE_MAX_MSGS_IN_UOW && errorClass == ERROR_CLASS_MAX_MSGS_IN_UOW) {
                commitReliableRpc();
                message("Messages committed");
                if (gui) {
                    enableReliableRPCButtons(false);
                }
            }
            // Any other broker error outside a conversation ends the session. A failing logoff is
            // ignored because the original error was already reported.
            if(logonDone && conv == null) {
                try {
                    logonDone = false;
                    broker.logoff();
                } catch (BrokerException e1) {
                }
            }
        } catch(InvocationTargetException e) {
            Throwable throwable = e.getTargetException();
            if (t != null) {
                message(LINE_SEPERATOR + throwable.toString() + LINE_SEPERATOR);
                if(!(throwable instanceof BrokerException)) {
                    printStackTrace(throwable);
                }
            } else {
                message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
                printStackTrace(e);
            }
        } catch(Exception e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            printStackTrace(e);
        }

        if (gui) {
            btnPing.setEnabled(true);
            btnCall.setEnabled(true);
            btnReset.setEnabled(true);
        }
    }

    /**
     * Stack traces go to the console only in the batch modes; the window shows just the message
     * text.
     */
    private void printStackTrace(Throwable throwable) {
        if (batch) {
            throwable.printStackTrace(System.err);
        }
    }

    /**
     * Prints the server's answer to the stub's ping between the localized server label and a line
     * end.
     */
    private void doPing() throws BrokerException{
        message(SERVER); message(stub.ping()); message(LINE_SEPERATOR);
    }

    private void callService() throws BrokerException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, Exception {

        // retrieves the method using reflection, sets "method" to current method
        // sets "resultType" to method return type, "paramTypes" to array with types

        Method[] ms = stub.getClass().getDeclaredMethods();                    //All methods, even private ones
        // getDeclaredMethods also covers private methods, and the first one whose name equals
        // progName wins. The reflection API returns methods in no defined order, so which overload
        // of that name is chosen is not fixed.
        for(Method m : ms){
            if(m.getName().equals(progName)){
                method = m;
                makeAccessible(method);
                resultType = m.getReturnType();
                paramTypes = m.getParameterTypes();
                paramValues = new Object[paramTypes.length];
                break;
            }
        }
        // method keeps its value from an earlier call, so this check can fail only on the first
        // call.
        if(method == null) {
            throw new NoSuchMethodException(TesterMessages.getString("Tester2.NoSuchMethod", progName, stub.getClass().getName()));
        }

        // Fills paramValues from the input fields; this must happen before invoke.
        processInput();

        resetIndex();   // because first output parameter could be an array

        // Options are pushed into the stub before every call, so a change saved in the options
        // dialog takes effect on the next call without a restart.
        stub.setNaturalLogon(naturalLogonEnabled);
        stub.setRPCUserId(getRPCUserID());
        stub.setRPCPassword(getRPCPassword());

        // A blank library name leaves the stub's library as processBroker set it.
        if(naturalLibrary != null && naturalLibrary.trim().length() > 0){
            stub.setLibraryName(naturalLibrary);
        }
        try{
            resultValue = method.invoke(stub, paramValues);
        } catch(InvocationTargetException ex){
            // A BrokerException thrown inside the stub method is unwrapped so that doCall's
            // BrokerException handler, with its unit-of-work check and logoff, sees it; anything
            // else keeps its wrapper.
            Throwable throwable = ex.getTargetException();
            if(throwable instanceof BrokerException)
                throw (BrokerException)throwable;
            throw ex;
        }

        // Outputs are copied back only after a successful invoke; on any exception the output
        // fields keep their previous text.
        processOutput();
    }

    /**
     * Validates the broker ID, server address and user, then creates or adjusts the Broker object
     * and the stub's connection settings. Every failure is shown as a message and returns false,
     * which makes doCall and openConversation stop before touching the session.
     */
    private boolean processBroker() {
        try {
            String tmpBr, tmpSrv;
            // Batch mode has no text fields and takes the values from -b and -s or from the stub's
            // defaults.
            if (!gui) {
                tmpBr = defaultBroker;
                tmpSrv = defaultServer;
            } else {
                tmpBr = txtBroker.getText();
                tmpSrv = txtServer.getText();
            }
            if(!EntireXStringUtil.isNonBlankString(tmpBr)){
                message(LINE_SEPERATOR + TesterMessages.getString("broker.id.empty") + LINE_SEPERATOR);
                return false;
            }
            // The server address must contain exactly two slashes: A/B/C passes, while A/B and
            // A/B/C/D are rejected.
            if(!EntireXStringUtil.isNonBlankString(tmpSrv) || count(tmpSrv, '/') != 2){
                message(LINE_SEPERATOR + TesterMessages.getString("server.address.incorrect") + LINE_SEPERATOR);
                return false;
            }
            if(!EntireXStringUtil.isNonBlankString(user)) {
                message(LINE_SEPERATOR + TesterMessages.getString("user.id.empty") + LINE_SEPERATOR);
                return false;
            }
            // On first use a new Broker is created for the user with useEntireXSecurity(true), and
            // the stub receives the broker, the server address and the RPC credentials.
            if(broker == null) {
                broker = new Broker(tmpBr, user);
                broker.useEntireXSecurity(true);
                stub.setBroker(broker);
                stub.setServerAddress(tmpSrv);
                stub.setRPCUserId(getRPCUserID());
                stub.setRPCPassword(getRPCPassword());
                // The stub class must also declare a constructor taking a Broker. Without one,
                // getDeclaredConstructor throws and the catch below returns false, even when a
                // library name is configured.
                Constructor<? extends RPCService> c = stubClass.getDeclaredConstructor(new Class<?>[] { Broker.class });
                makeAccessible(c);
                // A configured library name wins; otherwise a second stub built with the new
                // broker supplies its library name to the working stub.
                if (naturalLibrary != null && naturalLibrary.trim().length() > 0) {
                    stub.setLibraryName(naturalLibrary);
                    return true;
                }

                RPCService r = c.newInstance(new Object[] {broker});

                stub.setLibraryName(r.getLibraryName());
                return true;
            }

            // On later calls a changed broker ID gets a new Broker object, and a changed user only
            // calls reconnect on the existing one. The server address is set again only when it
            // differs from the stub's toString().
            if (!tmpBr.equals(broker.getBrokerID())) {
                 broker = new Broker(tmpBr, user);
                 broker.useEntireXSecurity(true);
                 stub.setBroker(broker);
            } else if (!user.equals(broker.getUserID())) {
                 broker.reconnect(user);
            }
            if(!tmpSrv.equals(stub.toString())) {
                stub.setServerAddress(tmpSrv);
            }
            stub.setRPCUserId(getRPCUserID());
            stub.setRPCPassword(getRPCPassword());
            return true;
        } catch(BrokerException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            return false;
        } catch(Exception e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            printStackTrace(e);
            return false;
        }
    }

    /**
     * Turns the text of every input field into parameter values, visiting fields in registration
     * order. For each input field it sets currentTF, builds a TesterAccessor with input set to
     * true, calls getObject() and then drops the accessor; the getData and array methods read
     * currentTF during that time.
     */
    private void processInput() throws Exception {
        if(batch)
            System.out.println(TesterMessages.getString("Tester2.batch.input.values"));

        for(int i = 0; i < params.size(); i++) {
            currentTF = params.elementAt(i);                    //Attention: processOutput must run with the same order/indexing!
            if(!currentTF.input)                                //Simple input parameter means: IDLTester writes parameter TO Service
                currentTF.accessor = null;
            else {
                currentTF.accessor = new TesterAccessor(currentTF, this, true);
                currentTF.accessor.getObject();
                currentTF.accessor = null;
                if (batch) {
                    System.out.println(currentTF.title + " : " + currentTF.getText());
                }
            }
        }
    }

    /**
     * Counterpart of processInput after the call. For every output field a TesterAccessor with
     * input set to false is built and setObject() is called while currentTF points at that field.
     * The visiting order must match processInput so that each field meets its own parameter or
     * result slot.
     */
    private void processOutput() throws Exception {
        if(batch)
            System.out.println(TesterMessages.getString("Tester2.batch.output.values"));
        for(int i = 0; i < params.size(); i++) {
            currentTF = params.elementAt(i);                    //Attention: must run with the same order/indexing as processInput!
            if(!currentTF.output)                               //Simple output parameter means: IDLTester reads parameter FROM Service
                currentTF.accessor = null;
            else {
                currentTF.accessor = new TesterAccessor(currentTF, this, false);
                currentTF.accessor.setObject();
                currentTF.accessor = null;
                if (batch) {
                    System.out.println(currentTF.title + " : " + currentTF.getText());
                }
            }
        }
    }

    /**
     * A server text without any slash is taken as a short name and expanded in place, so ABC
     * becomes RPC/ABC/CALLNAT and the user sees the full address. Blank text and text that already
     * contains a slash are left for processBroker to validate.
     */
    private void processServer() {
        String s = txtServer.getText();
        if (s.trim().length() > 0) {
            if (s.indexOf('/') == - 1) {
                txtServer.setText("RPC/" + s + "/CALLNAT");
            }
        }
    }

    /**
     * Collects bytes written to System.out and System.err in window-only mode and hands each
     * completed line to message(). CR and LF both end a line, and an empty buffer is not sent, so
     * CR followed by LF produces one line, not two. Each byte is appended as one char.
     */
    private final class TracePrintStream extends OutputStream {
        StringBuilder sb = new StringBuilder();
        public void write(int b) throws IOException {
            if(b == 0x0A || b == 0x0D) {
                flush();
            } else {
                sb.append((char)b);
            }
        }

        public void flush() {
            if(sb.length() > 0) {
                message(sb.toString() + LINE_SEPERATOR);
                sb.setLength(0);
            }
        }
    }

    /**
     * Passes broker trace text to the message area unchanged; the PrintWriter wrapped around it in
     * processTrace flushes on println.
     */
    private final class TraceWriter extends Writer {
        public void close() { }
        public void flush() { }
        public void write(char[] cbuf, int off, int len) {
            message(new String(cbuf, off, len));
        }
    }

    /**
     * Set the Broker trace level; only in GUI mode, where the trace goes to the message area.
     */
    private void processTrace(int traceLevel) {
        // In batch-only mode the trace level is not changed here at all.
        if (!gui) {
            return;
        }
        // Level 0 is set without an output writer; any other level sends trace output to the
        // message area.
        if(traceLevel == 0) {
            Broker.setTrace(traceLevel);
        } else {
            Broker.setTrace(traceLevel, new PrintWriter(new TraceWriter(), true));
        }
    }

    /**
     * Validates the connection settings, then attaches a new Conversation to the stub.
     * needCallForConversation starts true, so closing before any call skips the logoff. While the
     * conversation is open, the broker and server fields and the reliable controls are disabled.
     */
    private void openConversation() {
        processServer();
        if(!processBroker()) {
            return;
        }
        conv = new Conversation(stub);
        stub.setConversation(conv);
        needCallForConversation = true;
        if (gui) {
            btnOpenConversation.setEnabled(false);
            btnCommitConversation.setEnabled(true);
            btnAbortConversation.setEnabled(true);
            btnReliableRpc.setEnabled(false);
            btnReliableRpc.setVisible(false);
            pReliableRpc.setEnabled(false);
            pReliableRpc.setVisible(false);
            txtBroker.setEnabled(false);
            txtServer.setEnabled(false);
        }
    }

    /**
     * Ends the conversation with commit or abort through the stub, then logs off only if a call
     * happened since it was opened. The window controls are restored first, and conv is cleared
     * even when the close throws.
     */
    private void closeConversation(boolean commit) {
        if (gui) {
            btnOpenConversation.setEnabled(true);
            // Reliable mode comes back only for testers whose fields are all input-only.
            btnReliableRpc.setEnabled(onlyInputFields);
            btnReliableRpc.setVisible(onlyInputFields);
            btnCommitConversation.setEnabled(false);
            btnAbortConversation.setEnabled(false);
            txtBroker.setEnabled(true);
            txtServer.setEnabled(true);
        }
        try {
            if(commit) {
                stub.closeConversationCommit();
            } else {
                stub.closeConversation();
            }
            if(!needCallForConversation) {
               logonDone = false;
               broker.logoff();
            }
        } catch(BrokerException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
        }
        conv = null;
    }

    /**
     * Switches the stub to reliable mode 1, auto-commit, and hides the conversation button. The
     * Commit and Rollback buttons stay hidden until client-commit mode is selected.
     */
    private void startReliableRpc() {
        if (gui) {
            btnOpenConversation.setEnabled(false);
            btnOpenConversation.setVisible(false);
            btnCommitConversation.setEnabled(false);
            btnAbortConversation.setEnabled(false);
            btnReliableRpc.setVisible(false);
            btnReliableRpcOff.setVisible(true);
            pReliableRpc.setVisible(true);
            btnReliableRpcCommit.setVisible(false);
            btnReliableRpcRollback.setVisible(false);
            rbReliableRpcAutoCommit.setEnabled(true);
            rbReliableRpcClientCommit.setEnabled(true);
            rbReliableRpcAutoCommit.setSelected(true);
            txtBroker.setEnabled(true);
            txtServer.setEnabled(true);
        }
        stub.setReliable(1);
    }

    /**
     * Sets reliable mode 0 and restores the conversation button and the Reliable toggle.
     */
    private void stopReliableRpc() {
        if (gui) {
            btnOpenConversation.setEnabled(true);
            btnOpenConversation.setVisible(true);
            btnReliableRpc.setVisible(true);
            btnReliableRpcOff.setVisible(false);
            btnReliableRpc.setEnabled(true);
            pReliableRpc.setVisible(false);
            rbReliableRpcAutoCommit.setEnabled(false);
            rbReliableRpcClientCommit.setEnabled(false);
            txtBroker.setEnabled(true);
            txtServer.setEnabled(true);
        }
        stub.setReliable(0);
    }

    /**
     * Commits pending reliable messages through the stub, then ends a logon held outside a
     * conversation. On a BrokerException the message is shown and the session is ended as well,
     * with logoff errors ignored; other exceptions are only shown.
     */
    private void commitReliableRpc() {
        try {
            stub.reliableCommit();
            if(logonDone && (conv == null)) {
                logonDone = false;
                broker.logoff();
            }
            return;
        } catch(BrokerException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            if(logonDone && (conv == null)) {
                try {
                    logonDone = false;
                    broker.logoff();
                } catch (BrokerException e1) {
                }
            }
        } catch (Exception se) {
            message(LINE_SEPERATOR + se.toString() + LINE_SEPERATOR);
        }
    }

    /**
     * Follows the same flow as commitReliableRpc, but rolls the pending messages back.
     */
    private void rollbackReliableRpc() {
        try {
            stub.reliableRollback();
            if(logonDone && (conv == null)) {
                logonDone = false;
                broker.logoff();
            }
        } catch(BrokerException e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
            if(logonDone && (conv == null)) {
                try {
                    logonDone = false;
                    broker.logoff();
                } catch (BrokerException e1) {
                }
            }
        } catch (Exception e) {
            message(LINE_SEPERATOR + e.toString() + LINE_SEPERATOR);
        }
    }

    /**
     * Acts only when auto-commit is the selected radio button: it hides Commit and Rollback and
     * sets mode 1.
     */
    private void reliableRpcAutoCommitMode() {
        if (rbReliableRpcAutoCommit.isSelected()) {
            if (gui) {
                btnReliableRpcCommit.setVisible(false);
                btnReliableRpcRollback.setVisible(false);
            }
            stub.setReliable(1);
        }
    }

    /**
     * Client-commit mode 2 shows Commit and Rollback but leaves them disabled until the next call
     * enables them in doCall.
     */
    private void reliableRpcClientCommitMode() {
        if (rbReliableRpcClientCommit.isSelected()) {
            if (gui) {
                btnReliableRpcCommit.setVisible(true);
                btnReliableRpcRollback.setVisible(true);
                enableReliableRPCButtons(false);
            }
            stub.setReliable(2);
        }
    }

    // output to messages area
    private void message(String s) {
        // In window mode the text is appended and the caret moved to the end, so the area scrolls
        // to the newest output. In batch mode it is printed without a line end, and callers add
        // LINE_SEPERATOR themselves. With -both both happen.
        if(gui) {
            txtMessages.append(s);
            txtMessages.setCaretPosition(txtMessages.getDocument().getLength());
            txtMessages.validate();
        }
        if(batch) {
            System.out.print(s);
        }
    }

    /**
     * Outside arrays the whole field text is returned. Inside arrays each read removes one
     * semicolon-separated element from getVal: 1;2;3 gives 1, then 2, then 3, and further reads
     * keep returning 3 because the last element is never removed.
     */
    private String getValue() {
        if(!isArray) {
            return currentTF.getText();
        }
        int i = getVal.indexOf(';');
        if(i == -1) {
            return getVal;
        }
        String s = getVal.substring(0,i);
        getVal = getVal.substring(i+1);
        return s;
    }

    /**
     * Outside arrays the text replaces the field. Inside arrays the trimmed value is appended to
     * addVal, with a semicolon before every element except the first, so " 1" then "2" builds 1;2.
     * The field changes only in stopAddArray.
     */
    private void setValue(String val) {
        if(!isArray) {
            currentTF.setText(val);
            return;
        }
        if(firstArrayElement)
            firstArrayElement = false;
        else
            addVal.append(';');
        addVal.append(val.trim());
    }

    // convert a hex string to a byte value
    private static int hexValue(char c) {
        // Maps one hex digit of either case to a value from 0 to 15; any other character yields 0,
        // so G counts as 0.
        int val = 0;
        if (c >= '0' && c <= '9') {
            val = c - '0';
        } else if (c >= 'A' && c <= 'F') {
            val = (c - 'A') + 10;
        } else if (c >= 'a' && c <= 'f') {
            val = (c - 'a') + 10;
        }
        return val;
    }

    // count the given character in the given string
    private int count(String s, char c) {
        // Counts occurrences of c; processBroker uses it to require exactly two slashes.
        int num = 0;
        for(int i = 0; i < s.length(); i++) {
            if(s.charAt(i) == c) {
                num++;
            }
        }
        return num;
    }

    // array handling

    private void resetIndex() {
        // Zeroes the array nesting depth before each marshalling pass.
        arrayRecursion = 0;
    }


// ----- getter for various fields, as needed -------------------------------------

    RPCService getStub() {
        return stub;
    }
    boolean isGeneratedWithInnerClasses(){
        return withInnerClasses;
    }

// ----- makeAccessible ------------------------------------------------------------

// Calls setAccessible(true) on the given reflective object if the stub class is not public.

    void makeAccessible(Object o) throws Exception {
        // Calls setAccessible(true) on the constructor, field or method passed in, through the
        // reflective handle. While the stub class is public the handle is null and nothing
        // happens.
        if(setAccessibleMethod != null)
            setAccessibleMethod.invoke(o, setAccessibleParam);
    }

// ----- fields needed by the accessor classes ---------------------------------

    /**
     * Parameter values of the current call.
     */
    Object[] getParamValues() {
        // Returns the same array that callService later passes to invoke, so values placed in it
        // become the call's arguments.
        return paramValues;
    }
    /**
     * Result value of the last call.
     */
    Object getResultValue() {
        // Holds what invoke returned on the last successful call; for a void method invoke yields
        // null.
        return resultValue;
    }

    /**
     * index must lie between 0 and the parameter count minus one.
     */
    Class<?> getParamType(int index) {
        return paramTypes[index];
    }

    Class<?> getResultType() {
        return resultType;
    }

// ----- methods to handle marshalling of data ---------------------------------

    // arrays

    void startGetArray() {
        // Only the outermost start switches reading to array mode and loads the field's whole text
        // into getVal. Nested starts just raise the depth, so inner arrays read from the same flat
        // element list.
        arrayRecursion++;
        if (arrayRecursion > 1)
            return;
        isArray = true;
        getVal = currentTF.getText();
    }
    /**
     * Array mode ends only when the depth returns to 0.
     */
    void stopGetArray() {
        arrayRecursion--;
        if (arrayRecursion >= 1)
            return;
        isArray = false;
    }
    /**
     * Only the outermost start clears the collected text and marks the next value as the first.
     */
    void startAddArray() {
        arrayRecursion++;
        if (arrayRecursion > 1)
            return;
        isArray = true;
        firstArrayElement = true;
        addVal.setLength(0);
    }
    /**
     * At depth 0 the collected elements are written to the current field as one
     * semicolon-separated text.
     */
    void stopAddArray() {
        arrayRecursion--;
        if (arrayRecursion >= 1)
            return;
        currentTF.setText(addVal.toString());
        isArray = false;
    }

    /**
     * String output goes through setValue unchanged outside arrays and trimmed inside them.
     */
    void addDataA(String val) {
        setValue(val);
    }

    /**
     * Writes each byte as two upper-case hex digits, high nibble first. The mask after the shift
     * discards sign extension: byte -1 gives (-1 >> 4) & 0xf = 15 and -1 & 0xf = 15, so FF, while
     * bytes 10 and 1 give 0A01.
     */
    void addDataB(byte[] val) {
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < val.length; i++) {
            int nibble = (val[i] >> 4) & 0xf;
            b.append(HEX_DIGITS.charAt(nibble));
            nibble = val[i] & 0xf;
            b.append(HEX_DIGITS.charAt(nibble));
        }
        setValue(b.toString());
    }

    /**
     * Formats a date for output; a null date shows the localized invalid-date text instead.
     */
    void addDataDT(java.util.Date val) {
        if (val != null) {

            // if current text field title contains a T, we interpret it as date time instead of only date
            boolean isT = currentTF.title.indexOf('T') >= 0;
            // Any upper-case T in the title selects date and time, so a title such as Total also
            // does.
            if (isT) {
                String sDateTime =  dateTimeFormat.format(val);
                // Test for Milliseconds
                Calendar cal = Calendar.getInstance();
                cal.setTime(val);
                int milliSeconds = cal.get(Calendar.MILLISECOND);
                // When the value has milliseconds but the LONG pattern has seconds and no S, .S is
                // inserted after ss. h:mm:ss a z becomes h:mm:ss.S a z, and 250 milliseconds print
                // as :05.250 while 5 print as :05.5.
                if (milliSeconds > 0) {
                    String pattern = dateTimeFormat.toPattern();
                    int positionSeconds = pattern.indexOf("ss");
                    int positionMilliseconds = pattern.indexOf('S');
                    if ((positionSeconds > -1) && (positionMilliseconds == -1)) {
                        SimpleDateFormat dateTimeFormatExtended = new SimpleDateFormat(pattern.substring(0, positionSeconds + 2) + ".S" + pattern.substring(positionSeconds + 2));
                        sDateTime = dateTimeFormatExtended.format(cal.getTime());
                    }
                }
                setValue(sDateTime);
            } else {
                setValue(dateFormat.format(val));
            }
        } else {
            setValue(TesterMessages.getString("Tester2.invalidDate"));
        }
    }

    /**
     * Returns the raw text, or the next array element, without trimming.
     */
    String getDataA() {
        return getValue();
    }

    /**
     * Text in double quotes is taken literally as the bytes of the inner text in the platform
     * charset, so "hi" gives two bytes. Any other text is read as hex pairs through hexValue. An
     * odd length drops the last character, so ABC gives the single byte AB.
     */
    byte[] getDataB() {
        byte[] theArray = null;
        String s = getValue();
        if(s.startsWith("\"") && s.endsWith("\"")) {
            theArray = s.substring(1,s.length()-1).getBytes();
        } else {
            theArray = new byte[s.length()/2];
            for(int i = 0; i < s.length()-1; i+=2) {
                theArray[i/2] = (byte)((hexValue(s.charAt(i)) << 4) + hexValue(s.charAt(i+1)));
            }
        }
        return theArray;
    }

    /**
     * Parses with the same format that addDataDT would use. On a parse error the result depends on
     * the entirex.marshal.date system property: with four or more characters the method returns
     * null. Otherwise it returns the current date and, outside arrays, writes that date back into
     * the field so the user sees what was sent.
     */
    Date getDataDT() {
        Date d = null;
        boolean isT = currentTF.title.indexOf('T') >= 0;
        try {
            d = (isT ?
                    dateTimeFormat.parse(getValue()) :
                    dateFormat.parse(getValue())
                 );
        } catch(ParseException e) {
          String invalidDate = System.getProperty("entirex.marshal.date", "");
          d = (invalidDate != null && invalidDate.length() >= 4) ? null : new Date();
          if (!isArray && d != null) {
              if (isT) {
                  setValue(dateTimeFormat.format(d));
              } else {
                  setValue(dateFormat.format(d));
              }
          }
        }
        return d;
    }

    /**
     * A value that Float.parseFloat rejects becomes 0.0. Outside arrays the field is rewritten to
     * 0.0 as well, while a bad array element silently becomes 0.
     */
    float getDataF4() {
        Float f = null;
        try {
            f = new Float(Float.parseFloat(getValue()));
        } catch(NumberFormatException e) {
            f = new Float(0.0f);
            if(!isArray)
                setValue("0.0");
        }
        return f;
    }

    /**
     * Same fallback as getDataF4, with double precision.
     */
    double getDataF8() {
        Double d = null;
        try {
            d = new Double(Double.parseDouble(getValue()));
        } catch(NumberFormatException e) {
            d = new Double(0.0);
            if(!isArray)
                setValue("0.0");
        }
        return d;
    }

    /**
     * The fallback 0 also covers text outside the byte range or with a fraction, such as 200 or
     * 1.5, and outside arrays the field is rewritten to 0.
     */
    byte getDataI1() {
        byte b = 0;
        try {
            b = Byte.parseByte(getValue());
        } catch(NumberFormatException e) {
            if(!isArray)
                setValue("0");
        }
        return b;
    }

    /**
     * Same as getDataI1, within -32768 to 32767.
     */
    short getDataI2() {
        short s = 0;
        try {
            s = Short.parseShort(getValue());
        } catch(NumberFormatException e) {
            if(!isArray)
                setValue("0");
        }
        return s;
    }

    /**
     * Same as getDataI1, within the int range.
     */
    int getDataI4() {
        int i = 0;
        try {
            i = Integer.parseInt(getValue());
        } catch(NumberFormatException e) {
            if(!isArray)
                setValue("0");
        }
        return i;
    }

    /**
     * true in any letter case, or an upper-case X, gives true. Everything else, including x or an
     * empty text, gives false.
     */
    boolean getDataL()  {
        String s = getValue();
        return "true".equalsIgnoreCase(s) || "X".equals(s);
    }

    /**
     * Empty text is treated as 0.0. Text that BigDecimal rejects, such as 1,5, also yields 0.0
     * and, outside arrays, the field is rewritten with it.
     */
    BigDecimal getDataN() {
        BigDecimal d = null;
        try {
            String s = getValue();
            if (s == null || s.length() < 1) {
                s = "0.0";
            }
            d = new BigDecimal(s);
        } catch(NumberFormatException e) {
            d = new BigDecimal("0.0");
            if(!isArray)
                setValue(d.toString());
        }
        return d;
    }

    // how many elements in an array?
    int numArrayElems() {
        // Counts the elements left in getVal. StringTokenizer skips empty tokens, so 1;;2 counts
        // 2, although getValue would return 1, an empty text and 2. The result is meaningful only
        // after startGetArray has loaded getVal.
        StringTokenizer st = new StringTokenizer(getVal, ";");
        return st.countTokens();
    }

    // ----- methods to handle standard concrete tester actions -------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches every button and menu item of the main window by its source object; most
        // branches end by putting focus back on Call.
        Object source = e.getSource();
        // validate() lays out the dialog again before it opens, and showCentered blocks until the
        // dialog is hidden.
        if(source == menuiOptions) {
        	dlgOptions.validate();
            dlgOptions.showCentered();
        } else if (source == menuiExit) {
            storeValuesToProperties();
            exit();
        } else if (source == menuiAbout) {
            AboutDialog dlgAbout = new AboutDialog(frame);
            dlgAbout.showCentered();
        } else if (source == btnCall) {
            // After a call, every field with output scrolls back to its first character, so the
            // start of a long result is visible.
            doCall(false);
            btnCall.requestFocus();

            // Check if output fields or mixed in/out fields are in use. If, then set caret-position to 0.
            Iterator<TextFieldParam> it=params.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TextFieldParam) {
                    TextFieldParam param = (TextFieldParam)o;
                    if ( (param.input && param.output) || (param.output && (param.input == false))) {
                        param.getTextField().setCaretPosition(0);
                    }
                }
            }
        } else if (source == btnPing) {
            doCall(true);
            btnCall.requestFocus();
        } else if (source == btnReset) {
            // Reset empties the message area and every field, then expands the server shorthand
            // again.
            txtMessages.setText("");
            Iterator<TextFieldParam> it=params.iterator();
            while (it.hasNext()) {
               MyTextField txtField = (MyTextField) it.next();
               txtField.setText("");
            }
            processServer();
            btnCall.requestFocus();
        } else if (source == btnExit) {
            storeValuesToProperties();
            exit();
        } else if (source == btnOpenConversation) {
            // The layout is switched to conversation mode before openConversation validates the
            // connection.
            enableConversation(true);
            openConversation();
            btnCall.requestFocus();
        } else if (source == btnCommitConversation) {
            enableConversation(false);
            closeConversation(true);
            btnCall.requestFocus();
        } else if (source == btnAbortConversation) {
            enableConversation(false);
            closeConversation(false);
            btnCall.requestFocus();
        } else if (source.equals(btnReliableRpc)) {
            startReliableRpc();
            btnCall.requestFocus();
        } else if (source.equals(btnReliableRpcOff)) {
            stopReliableRpc();
            btnCall.requestFocus();
        } else if (source.equals(btnReliableRpcCommit)) {
            commitReliableRpc();
            enableReliableRPCButtons(false);
            btnCall.requestFocus();
        } else if (source.equals(btnReliableRpcRollback)) {
            rollbackReliableRpc();
            enableReliableRPCButtons(false);
            btnCall.requestFocus();
        } else if (source.equals(rbReliableRpcAutoCommit)) {
            reliableRpcAutoCommitMode();
            btnCall.requestFocus();
        } else if (source.equals(rbReliableRpcClientCommit)) {
            reliableRpcClientCommitMode();
            btnCall.requestFocus();
        }
    }

    // ----- methods to handle standard concrete tester components --------------------------
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Keeps the block increment equal to the visible part of the field list, then adapts the
     * button rows to the frame width.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        sbVertical.setBlockIncrement(sbVertical.getVisibleAmount());

        Object source = e.getSource();
        // Only the frame triggers the width logic; the field scroll pane is also registered but
        // only needs the increment update above.
        if (source == frame) {
            // While the frame shrinks, three thresholds apply in turn. Below the width of all main
            // buttons the commit and abort labels switch to short forms; below Call, Reset and
            // Exit only Call and Exit remain; below Call and Exit, Call disappears as well. The
            // comparison is against the previous event's width.
            if (frame.getWidth() < iTempFrameWidth) {
                iTempFrameWidth = frame.getWidth();
                if (frame.getWidth() <= btnCall.getWidth()
                        + btnCall.getInsets().left
                        + btnPing.getWidth()
                        + btnPing.getInsets().left
                        + btnCommitConversation.getWidth()
                        + btnCommitConversation.getInsets().left
                        + btnAbortConversation.getWidth()
                        + btnAbortConversation.getInsets().right
                        + btnReset.getWidth()
                        + btnReset.getInsets().left
                        + btnExit.getWidth()
                        + btnExit.getInsets().left
                )
                {
                    btnCommitConversation.setText(COMMITCONVERSATIONSHORTFORM);
                    btnAbortConversation.setText(ABORTCONVERSATIONSHORTFORM);
                    pControl.validate();
                    pControl.repaint();
                    pGUIControl.validate();
                    pGUIControl.repaint();
                    pButtons.validate();
                    pButtons.repaint();
                    pHeader.validate();
                    pHeader.repaint();
                    frame.validate();
                    if (frame.getWidth() < btnCall.getWidth()
                            + btnCall.getInsets().left
                            + btnReset.getWidth()
                            + btnReset.getInsets().left
                            + btnExit.getWidth()
                            + btnExit.getInsets().left
                    )
                    {
                        btnReset.setVisible(false);
                        btnPing.setVisible(false);
                        btnOpenConversation.setVisible(false);
                        btnCommitConversation.setVisible(false);
                        btnAbortConversation.setVisible(false);
                        btnReliableRpc.setVisible(false);
                        btnReliableRpcOff.setVisible(false);
                        pControl.validate();
                        pControl.repaint();
                        pGUIControl.validate();
                        pGUIControl.repaint();
                        pButtons.validate();
                        pButtons.repaint();
                        frame.validate();
                        if (frame.getWidth() < btnCall.getWidth()
                                + btnCall.getInsets().left
                                + btnExit.getWidth()
                                + btnExit.getInsets().left
                        )
                        {
                            btnCall.setVisible(false);
                            btnPing.setVisible(false);
                            btnOpenConversation.setVisible(false);
                            btnCommitConversation.setVisible(false);
                            btnAbortConversation.setVisible(false);
                            btnReliableRpc.setVisible(false);
                            btnReliableRpcOff.setVisible(false);
                            pControl.validate();
                            pControl.repaint();
                            pGUIControl.validate();
                            pGUIControl.repaint();
                            pButtons.validate();
                            pButtons.repaint();
                            frame.validate();
                        }
                    }
                }
            } else if (frame.getWidth() > iTempFrameWidth) {
                // While the frame grows, the same thresholds restore Call, then the other buttons.
                // The long labels return only once the frame is at least as wide as the packed
                // default.
                iTempFrameWidth = frame.getWidth();
                if (frame.getWidth() >= (btnCall.getWidth()
                        + btnCall.getInsets().left
                        + btnExit.getWidth()
                        + btnExit.getInsets().left)
                        )
                {
                    btnCall.setVisible(true);
                    pControl.validate();
                    pControl.repaint();
                    pGUIControl.validate();
                    pGUIControl.repaint();
                    pButtons.validate();
                    pButtons.repaint();
                    frame.validate();
                    if (frame.getWidth() >= btnCall.getWidth()
                            + btnCall.getInsets().left
                            + btnReset.getWidth()
                            + btnReset.getInsets().left
                            + btnExit.getWidth()
                            + btnExit.getInsets().left
                    )
                    {
                        btnReset.setVisible(true);
                        btnPing.setVisible(true);
                        btnOpenConversation.setVisible(true);
                        btnCommitConversation.setVisible(true);
                        btnAbortConversation.setVisible(true);
                        btnReliableRpc.setVisible(true);
                        pControl.validate();
                        pControl.repaint();
                        pGUIControl.validate();
                        pGUIControl.repaint();
                        pButtons.validate();
                        pButtons.repaint();
                        frame.validate();
                        if (frame.getWidth() > btnCall.getWidth()
                                + btnCall.getInsets().left
                                + btnPing.getWidth()
                                + btnPing.getInsets().left
                                + btnCommitConversation.getWidth()
                                + btnCommitConversation.getInsets().left
                                + btnAbortConversation.getWidth()
                                + btnAbortConversation.getInsets().left
                                + btnReset.getWidth()
                                + btnReset.getInsets().left
                                + btnExit.getWidth()
                                + btnExit.getInsets().left
                            && frame.getWidth() >= iFrameDefaultSize
                        )
                        {
                            btnCommitConversation.setText(COMMITCONVERSATION);
                            btnAbortConversation.setText(ABORTCONVERSATION);
                            pControl.validate();
                            pControl.repaint();
                            pGUIControl.validate();
                            pGUIControl.repaint();
                            pButtons.validate();
                            pButtons.repaint();
                            frame.validate();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Selecting the whole text on focus lets a typed value replace the old one.
        Object source = e.getSource();
        if(source instanceof JTextField) {
            ((JTextField)source).selectAll();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        // Only a right-button release on a text component opens the clipboard popup at the mouse
        // position.
        if(((mouseEvent.getSource() instanceof JTextComponent) || (mouseEvent.getSource() instanceof MyTextField)) && (mouseEvent.getButton() == MouseEvent.BUTTON3) ) {
            popMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The window close button takes the same path as Exit: the settings are stored and a
        // pending logon is ended.
        storeValuesToProperties();
        exit();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    // ----- the dialog windows (used in menus etc.) ---------------------------
    // OPTIONS dialog

    private class Tester2Options extends Tester2Dialog implements ActionListener,
                                                                 FocusListener,
                                                                 ItemListener,
                                                                 MouseListener,
                                                                 MouseWheelListener,
                                                                 WindowListener {
        /**
         * Modal options dialog. Edits stay in its own controls and the two temp fields until OK
         * calls save(), which copies them to the tester. Cancel or Escape calls discardChanges(),
         * which copies the tester's values back.
         */
        private static final long serialVersionUID = 1L;
        private final String WINDOWTITLE          = TesterMessages.getString("window.title");
        private final String USERPASSWORD         = TesterMessages.getString("Tester2.user.password.title");
        private final String NATURALTITLE         = TesterMessages.getString("natural.title");
        private final String NATURALLIBRARY       = TesterMessages.getString("Tester2.naturallibrary");
        private final String NATURALLOGON         = TesterMessages.getString("Tester2.naturallogon");
        private final String RPCUSERID            = TesterMessages.getString("Tester2.rpcuserid");
        private final String RPCPASSWORD          = TesterMessages.getString("Tester2.rpcpassword");
        private final String TRACETITLE           = TesterMessages.getString("trace.title");
        private final String TRACELEVEL           = TesterMessages.getString("Tester2.tracelevel");
        /**
         * The selected index equals the trace level, so the four entries cover levels 0 to 3, the
         * same range the mouse wheel clamps to.
         */
        private final String[] TRACEVALUES        = {" 0 "," 1 "," 2 "," 3 "};
        private final String OK                   = TesterMessages.getString("ok");
        private final String CANCEL               = TesterMessages.getString("cancel");

        private final String KEY_USER              = TesterMessages.getString("Tester2.user.mnemonic");
        private final String KEY_PASSWORD          = TesterMessages.getString("Tester2.password.mnemonic");
        private final String KEY_NATURALLIBRARY    = TesterMessages.getString("Tester2.naturallibrary.mnemonic");
        private final String KEY_NATURALLOGON      = TesterMessages.getString("Tester2.naturallogon.mnemonic");
        private final String KEY_RPCUSERID         = TesterMessages.getString("Tester2.rpcuserid.mnemonic");
        private final String KEY_RPCPASSWORD       = TesterMessages.getString("Tester2.rpcpassword.mnemonic");
        private final String KEY_TRACELEVEL        = TesterMessages.getString("Tester2.tracelevel.mnemonic");

        private final JPanel pFrame;
        private final JPanel pUserPassword;
        private final JPanel pNatural;
        private final JPanel pTrace;
        private final TitledBorder tbUserPassword;
        private final TitledBorder tbNatural;
        private final TitledBorder tbTrace;
        private JCheckBox cbEnableNaturalLogon;
        private final JLabel lblUser;
        private final JLabel lblPassword;
        private JTextField txtUser;
        private JPasswordField txtPassword;
        private final JLabel lblNaturalLibrary;
        private final JLabel lblRPCUserID;
        private final JLabel lblRPCPassword;
        private final JLabel lblTracelevel;
        private JTextField txtNaturalLibrary;
        private JTextField txtRPCUserID;
        private JPasswordField txtRPCPassword;
        private JComboBox<String> combTracelevel;
        private final JButton btnOK;
        private final JButton btnCancel;
        /**
         * Pending choices for the logon checkbox and the trace level; only save() applies them.
         */
        private boolean tempNaturalLogonEnabled = false;
        private int tempTracelevel;

        // Constructor
        public Tester2Options(JFrame owner) {
            super(owner);
            this.setResizable(false);
            this.setTitle(WINDOWTITLE);
            try {
              UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e1) {
            }

            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            pFrame = new JPanel();
            pUserPassword = new JPanel();
            pNatural = new JPanel();
            pTrace = new JPanel();
            tbUserPassword = new TitledBorder(USERPASSWORD);
            tbNatural = new TitledBorder(NATURALTITLE);
            tbTrace = new TitledBorder(TRACETITLE);
            cbEnableNaturalLogon = new JCheckBox(NATURALLOGON);
            lblUser = new JLabel(TesterMessages.getString("Tester2.user"));
            lblPassword = new JLabel(TesterMessages.getString("Tester2.password"));
            // Starts with the system user name; update() and discardChanges() replace it with the
            // tester's current user.
            txtUser = new JTextField(USERNAME);
            txtPassword = new JPasswordField();

            lblNaturalLibrary = new JLabel(NATURALLIBRARY);
            lblRPCUserID = new JLabel(RPCUSERID);
            lblRPCPassword = new JLabel(RPCPASSWORD);
            lblTracelevel = new JLabel(TRACELEVEL);
            txtNaturalLibrary = new JTextField();
            txtRPCUserID = new JTextField();
            txtRPCPassword = new JPasswordField();

            lblUser.setDisplayedMnemonic(KEY_USER.charAt(0));
            lblPassword.setDisplayedMnemonic(KEY_PASSWORD.charAt(0));
            lblNaturalLibrary.setDisplayedMnemonic(KEY_NATURALLIBRARY.charAt(0));
            lblRPCUserID.setDisplayedMnemonic(KEY_RPCUSERID.charAt(0));
            lblRPCPassword.setDisplayedMnemonic(KEY_RPCPASSWORD.charAt(0));
            lblTracelevel.setDisplayedMnemonic(KEY_TRACELEVEL.charAt(0));

            combTracelevel = new JComboBox<String>();
            for (String traceValue : TRACEVALUES) {
                combTracelevel.addItem(traceValue);
            }

            combTracelevel.addItemListener(this);
            combTracelevel.addMouseWheelListener(this);
            btnOK = new JButton(OK);
            btnCancel = new JButton(CANCEL);
            GridBagLayout gridBagLayout = new GridBagLayout();

            cbEnableNaturalLogon.addItemListener(this);
            cbEnableNaturalLogon.setMnemonic(KEY_NATURALLOGON.charAt(0));
            if (naturalLogonEnabled) {
                cbEnableNaturalLogon.setSelected(true);
            } else {
                cbEnableNaturalLogon.setSelected(false);
            }
            txtUser.addFocusListener(this);
            txtUser.addMouseListener(this);
            txtPassword.addFocusListener(this);
            txtPassword.addMouseListener(this);
            txtNaturalLibrary.addFocusListener(this);
            txtNaturalLibrary.addMouseListener(this);
            // The RPC credential fields are editable and focusable only while the logon checkbox
            // is ticked, and itemStateChanged keeps them in step with it.
            txtRPCUserID.setEditable(naturalLogonEnabled);
            txtRPCUserID.setFocusable(false);
            txtRPCUserID.addFocusListener(this);
            txtRPCUserID.addMouseListener(this);
            txtRPCPassword.setEditable(naturalLogonEnabled);
            txtRPCPassword.setFocusable(false);
            txtRPCPassword.addFocusListener(this);
            txtRPCPassword.addMouseListener(this);
            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);

            pUserPassword.setBorder(tbUserPassword);
            pUserPassword.setLayout(gridBagLayout);
            pUserPassword.add(lblUser           , buildConstraints(0         , 0         , 1         , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 6, 2, 2)      , null));
            pUserPassword.add(txtUser           , buildConstraints(1         , 0         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 2, 2, 2)      , null));
            pUserPassword.add(lblPassword       , buildConstraints(0         , 1         , 1         , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 6, 2, 2)      , null));
            pUserPassword.add(txtPassword       , buildConstraints(1         , 1         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 2, 2, 2)      , null));
            pNatural.setBorder(tbNatural);
            pNatural.setLayout(gridBagLayout);
            pNatural.add(lblNaturalLibrary      , buildConstraints(0         , 0         , 1         , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 6, 2, 2)      , new Integer(GridBagConstraints.HORIZONTAL)));
            pNatural.add(txtNaturalLibrary      , buildConstraints(1         , 0         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 0, 2, 4)      , null));
            pNatural.add(cbEnableNaturalLogon   , buildConstraints(0         , 1         , 2         , 1         , 1.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 2, 2, 2)      , null));
            pNatural.add(lblRPCUserID           , buildConstraints(0         , 2         , 1         , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 6, 2, 4)      , null));
            pNatural.add(txtRPCUserID           , buildConstraints(1         , 2         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 0, 2, 4)      , null));
            pNatural.add(lblRPCPassword         , buildConstraints(0         , 3         , 1         , 1         , 0.0          , 0.0         , new Integer(GridBagConstraints.WEST)  , new Insets(2, 6, 2, 4)      , null));
            pNatural.add(txtRPCPassword         , buildConstraints(1         , 3         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 0, 2, 4)      , null));
            pTrace.setBorder(tbTrace);
            pTrace.setLayout(gridBagLayout);
            pTrace.add(lblTracelevel            , buildConstraints(0         , 0         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(2, 6, 2, 4)      , null));
            pTrace.add(combTracelevel           , buildConstraints(1         , 0         , 1         , 1         , 0.0          , 0.0         , null                                  , new Insets(2, 6, 2, 4)      , null));
            pFrame.setLayout(gridBagLayout);
            pFrame.add(pUserPassword            , buildConstraints(0         , 0         , 2         , 1         , 1.0          , 1.0         , null                                  , new Insets(2, 2, 2, 2)      , null));
            pFrame.add(pNatural                 , buildConstraints(0         , 1         , 2         , 1         , 1.0          , 1.0         , null                                  , new Insets(2, 2, 2, 2)      , null));
            pFrame.add(pTrace                   , buildConstraints(0         , 2         , 2         , 1         , 1.0          , 1.0         , null                                  , new Insets(2, 2, 4, 2)      , null));
            pFrame.add(btnOK                    , buildConstraints(0         , 3         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(10, 20, 10, 10)  , null));
            pFrame.add(btnCancel                , buildConstraints(1         , 3         , 1         , 1         , 1.0          , 0.0         , null                                  , new Insets(10, 10, 10, 20)  , null));

            // Enter saves and closes, and Escape discards and closes, from anywhere in the dialog.
            // The Alt shortcuts move focus to the matching control.
            KeyStroke ksOK = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            KeyStroke ksCANCEL = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            KeyStroke ksUSER = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksPASSWORD = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksNATURALLIBRARY = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksNATURALLOGON = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksRPCUSERID = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksRPCPASSWORD = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_DOWN_MASK, false);
            KeyStroke ksTRACELEVEL = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_DOWN_MASK, false);

            Action actionOK = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    save();
                    setVisible(false);
                }
            };
            Action actionCANCEL = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    discardChanges();
                    setVisible(false);
                }
            };
            Action actionUSER = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    txtUser.requestFocus();
                }
            };
            Action actionPASSWORD = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    txtPassword.requestFocus();
                }
            };
            Action actionNATURALLIBRARY = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    txtNaturalLibrary.requestFocus();
                }
            };
            Action actionNATURALLOGON = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Toggling the box through setSelected also fires itemStateChanged, which sets
                    // the same flag and switches whether the credential fields can be edited.
                    if (cbEnableNaturalLogon.isSelected()) {
                        cbEnableNaturalLogon.setSelected(false);
                        tempNaturalLogonEnabled = false;
                    } else {
                        cbEnableNaturalLogon.setSelected(true);
                        tempNaturalLogonEnabled = true;
                    }
                }
            };
            Action actionRPCUSERID = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The RPC fields receive focus only while the logon box is ticked.
                    if (cbEnableNaturalLogon.isSelected())
                        txtRPCUserID.requestFocus();
                }
            };
            Action actionRPCPASSWORD = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (cbEnableNaturalLogon.isSelected())
                        txtRPCPassword.requestFocus();
                }
            };
            Action actionTRACELEVEL = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    combTracelevel.requestFocus();
                }
            };
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksOK, "OK");
            this.getRootPane().getActionMap().put("OK", actionOK);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksCANCEL, "CANCEL");
            this.getRootPane().getActionMap().put("CANCEL", actionCANCEL);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksUSER, "USER");
            this.getRootPane().getActionMap().put("USER", actionUSER);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksPASSWORD, "PASSWORD");
            this.getRootPane().getActionMap().put("PASSWORD", actionPASSWORD);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksNATURALLIBRARY, "NATURALLIBRARY");
            this.getRootPane().getActionMap().put("NATURALLIBRARY", actionNATURALLIBRARY);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksNATURALLOGON, "NATURALLOGON");
            this.getRootPane().getActionMap().put("NATURALLOGON", actionNATURALLOGON);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksRPCUSERID, "RPCUSERID");
            this.getRootPane().getActionMap().put("RPCUSERID", actionRPCUSERID);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksRPCPASSWORD, "RPCPASSWORD");
            this.getRootPane().getActionMap().put("RPCPASSWORD", actionRPCPASSWORD);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksTRACELEVEL, "TRACELEVEL");
            this.getRootPane().getActionMap().put("TRACELEVEL", actionTRACELEVEL);
            this.getContentPane().add(pFrame);
            this.addWindowListener(this);

            this.pack();
        }

// Helper method to create GridBagConstraints object for layout
        private GridBagConstraints buildConstraints(
        int x,
        int y,
        int width,
        int height,
        double weightx,
        double weighty,
        Integer anchor,
        Insets insets,
        Integer fill) {
            // Same defaults as the tester's own buildConstraints: a null anchor means CENTER, null
            // insets mean zero and a null fill means BOTH.
            GridBagConstraints gbc =
            new GridBagConstraints();
            if (anchor != null) {
                gbc.anchor = anchor.intValue();
            } else {
               gbc.anchor = GridBagConstraints.CENTER;
            }
            if (insets != null) {
                gbc.insets = insets;
            } else {
                gbc.insets = new Insets(0,0,0,0);
            }
            if (fill != null) {
                gbc.fill = fill.intValue();
            } else {
               gbc.fill = GridBagConstraints.BOTH;
            }
            gbc.gridx = x;
            gbc.gridy = y;
            gbc.gridwidth = width;
            gbc.gridheight = height;
            gbc.weightx = weightx;
            gbc.weighty = weighty;
            return gbc;
        }

        /**
         * Copies the dialog into the tester and persists it. The RPC user and password are taken
         * only while logon is enabled, so unticking keeps the previous values in the tester. The
         * trace level is applied at once, and storeValuesToProperties writes the position, the
         * user and the encrypted password.
         */
        private void save() {
            user = txtUser.getText();
            password = new String(txtPassword.getPassword());
            naturalLogonEnabled = tempNaturalLogonEnabled;
            naturalLibrary = txtNaturalLibrary.getText();
            if (naturalLogonEnabled) {
                rpcUserID = txtRPCUserID.getText();
                rpcPassword = new String(txtRPCPassword.getPassword());
            }
            processTrace(tempTracelevel);
            storeValuesToProperties();
        }

        /**
         * Called by init after a property file was loaded, to show the loaded values in the
         * dialog.
         */
        private void update() {
            discardChanges();
        }

        /**
         * Restores every control from the tester's current values. The trace combo index comes
         * from Broker.getTrace(), which must be within 0 to 3.
         */
        private void discardChanges() {
            txtUser.setText(user);
            txtPassword.setText(password);
            txtNaturalLibrary.setText(naturalLibrary);
            cbEnableNaturalLogon.setSelected(naturalLogonEnabled);
            txtRPCUserID.setText(rpcUserID);
            txtRPCPassword.setText(rpcPassword);
            combTracelevel.setSelectedIndex(Broker.getTrace());
        }

        // ----- the methods to handle standard dialog actions -------------------------

        @Override
        public void actionPerformed(ActionEvent e) {
            // The OK and Cancel buttons behave like the Enter and Escape key bindings.
            Object source = e.getSource();
            if (source == btnOK) {
                save();
                setVisible(false);
            } else if (source == btnCancel) {
                discardChanges();
                setVisible(false);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Checkbox changes update the temp flag and whether the RPC credential fields can be
            // edited; a combo change records the new index as the pending trace level.
            Object source = e.getItemSelectable();
            if (source == cbEnableNaturalLogon) {
               if (cbEnableNaturalLogon.isSelected()) {
                   tempNaturalLogonEnabled = true;
                   txtRPCUserID.setEditable(true);
                   txtRPCUserID.setFocusable(true);
                   txtRPCPassword.setEditable(true);
                   txtRPCPassword.setFocusable(true);
               } else {
                   tempNaturalLogonEnabled = false;
                   txtRPCUserID.setEditable(false);
                   txtRPCUserID.setFocusable(false);
                   txtRPCPassword.setEditable(false);
                   txtRPCPassword.setFocusable(false);
               }
            } else if (source == combTracelevel) {
                tempTracelevel = combTracelevel.getSelectedIndex();
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            Object source = e.getSource();
            if(source instanceof JTextField) {
                ((JTextField)source).selectAll();
            }
        }

        @Override
        public void focusLost(FocusEvent arg0) {
        }

        @Override
        public void windowActivated(WindowEvent arg0) {
        }

        @Override
        public void windowClosed(WindowEvent arg0) {
        }

        /**
         * Closing with the window button only hides the dialog; nothing is applied or discarded.
         */
        @Override
        public void windowClosing(WindowEvent arg0) {
            setVisible(false);
        }

        @Override
        public void windowDeactivated(WindowEvent arg0) {
        }

        @Override
        public void windowDeiconified(WindowEvent arg0) {
        }

        @Override
        public void windowIconified(WindowEvent arg0) {
        }

        @Override
        public void windowOpened(WindowEvent arg0) {
        }

        @Override
        public void mouseClicked(MouseEvent arg0) {
        }

        /**
         * Shows a text cursor over text fields and restores the default cursor when the mouse
         * leaves them.
         */
        @Override
        public void mouseEntered(MouseEvent e) {
            if(e.getSource() instanceof JTextField) {
               setCursor(new Cursor(Cursor.TEXT_CURSOR));
            }
        }

        @Override
        public void mouseExited(MouseEvent e){
            if(e.getSource() instanceof JTextField) {
               setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }

        @Override
        public void mousePressed(MouseEvent arg0) {
        }

        @Override
        public void mouseReleased(MouseEvent arg0) {
        }

        /**
         * Moves the trace selection one step per wheel event, down for a positive rotation and up
         * for a negative one, clamped to indices 0 and 3.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.getSource() == combTracelevel) {
                int iWheelAction = e.getWheelRotation();
                int iIndex = combTracelevel.getSelectedIndex();
                if (iWheelAction > 0) { // Mouse Wheel down
                    if (iIndex < 3) {
                        combTracelevel.setSelectedIndex(iIndex + 1);
                    } else if (iIndex == 3) {
                        combTracelevel.setSelectedIndex(3);
                    }
                } else if (iWheelAction < 0) { // Mouse Wheel up
                    if (iIndex > 0) {
                        combTracelevel.setSelectedIndex(iIndex - 1);
                    } else if (iIndex == 0) {
                        combTracelevel.setSelectedIndex(0);
                    }
                }
            }
        }
    }

    // ABOUT dialog

    private class AboutDialog extends Tester2Dialog implements ActionListener
    {
        private static final long serialVersionUID = 1L;
        private final String TITLE                = TesterMessages.getString("about.java.tester");
        private final String OK                   = TesterMessages.getString("ok");
        private final String KEY_OK               = TesterMessages.getString("Tester2.ok.mnemonic");
        private final String VERSION              = EntireXVersion.getVersionString();
        private final String COPYRIGHT            = TesterMessages.getString("Tester2.copyright") + EntireXVersion.getYear() + TesterMessages.getString("Tester2.zallador");
        private final String RIGHTSRESERVED       = TesterMessages.getString("Tester2.rightsreserved");
        /**
         * The line separator is passed as the argument of the information message.
         */
        private String info                       = TesterMessages.getString("Tester2.info", LINE_SEPERATOR);

        private JPanel pMain = null;
        private JPanel pTop = null;
        private JPanel pMiddle = null;
        private JPanel pBottom = null;

        private JLabel lblVersion = null;
        private JLabel lblCopyright = null;
        private JLabel lblRightsReserved = null;
        private JTextArea txtArea = null;
        private JScrollPane spArea = null;
        private JScrollBar verticalScrollBar = null;
        private JButton btnOK = null;

        // Constructor
        public AboutDialog(JFrame owner) {
            super(owner);
            init();
        }

        private void init() {
            GridBagLayout gridBagLayout = new GridBagLayout();

            pMain = new JPanel();
            pTop = new JPanel();
            pMiddle = new JPanel();
            pBottom = new JPanel();

            lblVersion = new JLabel(VERSION, SwingConstants.CENTER);
            lblCopyright = new JLabel(COPYRIGHT, SwingConstants.CENTER);
            lblRightsReserved = new JLabel(RIGHTSRESERVED, SwingConstants.CENTER);

            txtArea = new JTextArea ();
            verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
            // The text area borrows a label's font and background, so the information text looks
            // like plain label text.
            txtArea.setFont(new JLabel().getFont());
            txtArea.setLineWrap(true);
            txtArea.setWrapStyleWord(true);
            txtArea.setEditable(false);
            txtArea.setColumns(60);                         // Number of columns
            txtArea.setRows(12);                            // Number of lines
            txtArea.setBackground(new JLabel().getBackground());    //Background same background as JLabel
            txtArea.setText(info);

            spArea = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            spArea.setVerticalScrollBar(verticalScrollBar);
            spArea.setViewportView(txtArea);
            spArea.setBorder(BorderFactory.createEmptyBorder());

            btnOK = new JButton(OK);
            btnOK.setMnemonic(KEY_OK.charAt(0));
            btnOK.addActionListener(this);

            pTop.setLayout(gridBagLayout);
            pTop.add(lblVersion, buildConstraints(0, 1, 1, 1, 0.0, 0.0, null, null, null));
            pTop.add(lblCopyright, buildConstraints(0, 2, 1, 1, 0.0, 0.0, null, null, null));
            pTop.add(lblRightsReserved, buildConstraints(0, 3, 1, 1, 0.0, 0.0, null, new Insets(0, 0, 10, 0), null));
            pMiddle.setLayout(gridBagLayout);
            pMiddle.add(spArea, buildConstraints(0, 0, 1, 1, 1.0, 1.0, null, null, null));
            pBottom.setLayout(gridBagLayout);
            pBottom.add(btnOK, buildConstraints(0, 0, 1, 1, 0.0, 0.0, new Integer(GridBagConstraints.CENTER), null, new Integer(GridBagConstraints.NONE)));
            pMain.setLayout(gridBagLayout);
            pMain.add(pTop, buildConstraints(0, 0, 1, 1, 0.0, 0.0, null, null, null));
            pMain.add(pMiddle, buildConstraints(0, 1, 1, 1, 1.0, 1.0, null, new Insets(10, 0, 10, 0), null));
            pMain.add(pBottom, buildConstraints(0, 2, 1, 1, 0.0, 0.0, null, null, null));

            this.setTitle(TITLE);
            // Closing only hides the dialog; the tester creates a new one for each opening.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.setResizable(false);
            this.getContentPane().setLayout(gridBagLayout);
            this.getContentPane().add(pMain, buildConstraints(0, 1, 1, 1, 1.0, 1.0, null, new Insets(15, 15, 10, 15), null));

            this.pack();
            // The scroll increments are set after pack, once sizes are known: a page is the
            // visible height and a line is one font size.
            verticalScrollBar.setBlockIncrement(txtArea.getPreferredScrollableViewportSize().height);
            verticalScrollBar.setUnitIncrement(txtArea.getFont().getSize());

            KeyStroke ksOK = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            KeyStroke ksCANCEL = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

            Action actionOK = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            };
            Action actionCANCEL = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            };
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksOK, "OK");
            this.getRootPane().getActionMap().put("OK", actionOK);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksCANCEL, "CANCEL");
            this.getRootPane().getActionMap().put("CANCEL", actionCANCEL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == btnOK) {
                setVisible(false);
            }
        }

        // Helper method to create GridBagConstraints object for layout
        private GridBagConstraints buildConstraints(
        int x,
        int y,
        int width,
        int height,
        double weightx,
        double weighty,
        Integer anchor,
        Insets insets,
        Integer fill) {
            // Same defaults as the other two buildConstraints helpers.
            GridBagConstraints gbc =
            new GridBagConstraints();
            if (anchor != null) {
                gbc.anchor = anchor.intValue();
            } else {
               gbc.anchor = GridBagConstraints.CENTER;
            }
            if (insets != null) {
                gbc.insets = insets;
            } else {
                gbc.insets = new Insets(0,0,0,0);
            }
            if (fill != null) {
                gbc.fill = fill.intValue();
            } else {
               gbc.fill = GridBagConstraints.BOTH;
            }
            gbc.gridx = x;
            gbc.gridy = y;
            gbc.gridwidth = width;
            gbc.gridheight = height;
            gbc.weightx = weightx;
            gbc.weighty = weighty;
            return gbc;
        }
    }

    /**
     * Right-click menu shared by all text components of the main window. show() records the
     * invoking component and enables each item for its current state, and actionPerformed applies
     * the chosen item to that recorded component.
     */
    private static class BasicPopupMenu extends JPopupMenu implements ActionListener {
    	private static final long serialVersionUID = 1L;
    	private JMenuItem cut, copy, paste, selectAll, clear;
        private Clipboard clipboard;
        private JTextComponent lastInvoker;

        public BasicPopupMenu() {
            super();
            init();
        }

        public void init() {
            cut = new JMenuItem(TesterMessages.getString("Tester2.cut"));
            cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
            cut.addActionListener(this);
            copy = new JMenuItem(TesterMessages.getString("Tester2.copy"));
            copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
            copy.addActionListener(this);
            paste = new JMenuItem(TesterMessages.getString("Tester2.paste"));
            paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
            paste.addActionListener(this);
            selectAll = new JMenuItem(TesterMessages.getString("Tester2.selectall"));
            selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
            selectAll.addActionListener(this);
            clear = new JMenuItem(TesterMessages.getString("Tester2.clear"));
            clear.addActionListener(this);
            add(cut);
            add(copy);
            add(paste);
            addSeparator();
            add(selectAll);
            add(clear);

            // The system clipboard is read only to decide whether Paste should be enabled.
            clipboard = getToolkit().getSystemClipboard();
            lastInvoker = null;
        }

        public void show(Component invoker, int x, int y) {
            if(invoker != null) {
                if(invoker instanceof JTextComponent) {
                    lastInvoker = (JTextComponent)invoker;
                    // Cut needs selected text in an editable component that is not a password
                    // field; Copy needs selected text in a component that is not a password field.
                    if(lastInvoker.getSelectedText() != null && lastInvoker.getSelectedText().length() >0 && !(invoker instanceof JPasswordField)) {
                        cut.setEnabled(lastInvoker.isEditable()?true:false);
                        copy.setEnabled(true);
                    } else {
                        cut.setEnabled(false);
                        copy.setEnabled(false);
                    }
                    // Paste is enabled only when the clipboard offers a plain-text String flavor
                    // with non-empty content and the component is editable. The content's lines
                    // are joined only for this check, and read errors leave Paste disabled.
                    Transferable content = clipboard.getContents(lastInvoker);
                    String s = null;
                    if(content != null) {
                        DataFlavor[] flavor = content.getTransferDataFlavors();
                        if (flavor != null) {
                            int len = flavor.length;
                            for(int i = 0; i<len; i++) {
                                if ((flavor[i].getMimeType().indexOf("text/plain") != -1) && (flavor[i].getRepresentationClass().equals(String.class))) {
                                    BufferedReader bur = null;
                                    try {
                                        bur = new BufferedReader(flavor[i].getReaderForText(content));
                                        String line = null; StringBuffer sb = new StringBuffer();
                                        while((line = bur.readLine()) != null) {

                                            sb.append(line);
                                        }
                                        s = sb.toString();
                                    } catch (UnsupportedFlavorException e) {
                                    } catch (IOException e) {
                                    } finally {
                                        if(bur != null) {
                                            try { bur.close(); } catch (IOException e) { }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(s != null && s.length() > 0) {
                        paste.setEnabled(lastInvoker.isEditable()?true:false);
                    } else {
                        paste.setEnabled(false);
                    }
                    // Select All needs some text; Clear needs text in an editable component.
                    if(lastInvoker.getText().length() > 0) {
                        selectAll.setEnabled(true);
                        clear.setEnabled(lastInvoker.isEditable()?true:false);
                    } else {
                        selectAll.setEnabled(false);
                        clear.setEnabled(false);
                    }
                } else {
                    // A non-text invoker clears the recorded component, and the menu items then do
                    // nothing.
                    lastInvoker = null;
                }
            }
            super.show(invoker,x,y);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if(obj != null && lastInvoker != null) {
                if(obj.equals(cut))
                    lastInvoker.cut();
                else if(obj.equals(copy))
                    lastInvoker.copy();
                else if(obj.equals(paste))
                    lastInvoker.paste();
                else if(obj.equals(selectAll))
                    lastInvoker.selectAll();
                else if(obj.equals(clear))
                    lastInvoker.setText("");
                // When the action leaves the whole text selected, as Select All does, focus goes
                // back to the component.
                if(lastInvoker.getText().equals(lastInvoker.getSelectedText())) {
                    lastInvoker.requestFocus();
                }
            }
        }
    }

    /**
     * Enables or disables Commit and Rollback together; their visibility is set separately by the
     * reliable-mode methods.
     */
    private void enableReliableRPCButtons(boolean enable) {
        btnReliableRpcCommit.setEnabled(enable);
        btnReliableRpcRollback.setEnabled(enable);
    }

    /**
     * Strips the service name prefix and lower-cases the next character: with progName calc,
     * calcResult becomes result. Names that do not start with progName are returned unchanged.
     */
    String getShortNameFor(String longName) {
        if (longName.startsWith(progName)) {
            String nm = longName.substring(progName.length());
            char[] n = new char[nm.length()];
            nm.getChars(0, nm.length(), n, 0);
            n[0] = Character.toLowerCase(n[0]);
            return new String(n);
        }
        return longName;
    }
}
