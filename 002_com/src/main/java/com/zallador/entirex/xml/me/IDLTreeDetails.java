/*
 * Shows a small dialog that describes one IDL parameter: name, level, direction, type, format,
 * length, number of dimensions and array bounds, laid out as caption and value pairs. Construction
 * builds the layout with question-mark placeholders and greys out the dimension and bounds rows.
 * setValues must then be called to fill the value labels from an RPCParam. The OK button and the
 * window close box both dispose the dialog through small adapter classes that call back into
 * package-private handlers.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class is used to show the details of an IDL parameter.
 *
 **/
public class IDLTreeDetails extends PortableDialog {

   private JPanel jpMain = new JPanel();
   private JPanel jpDetails = new JPanel();
   private JButton jbOK = new JButton();
   private JPanel jpButtons = new JPanel();
   private GridBagLayout gblMain = new GridBagLayout();
   private GridLayout glButtons = new GridLayout();
   private GridLayout jglDetails = new GridLayout();
   /**
    * Each jl label holds a fixed caption and the jlo label after it holds the value. setValues
    * fills the jlo labels, which show a question mark until then.
    */
   private JLabel jlName = new JLabel();
   private JLabel jloName = new JLabel();
   private JLabel jlLevel = new JLabel();
   private JLabel jloLevel = new JLabel();
   private JLabel jlDirection = new JLabel();
   private JLabel jloDirection = new JLabel();

                                      // Note, 'type' does not correspond necessarily to
                                      // the format (e.g. Arrays)
   private JLabel jlType = new JLabel();
   private JLabel jloType = new JLabel();
   private JLabel jlFormat = new JLabel();
   private JLabel jloFormat = new JLabel();
   private JLabel jlLength = new JLabel();
   private JLabel jloLength = new JLabel();
   /**
    * The dimension and array-bounds rows start greyed out, and setValues enables them only when
    * the parameter has dimensions.
    */
   private JLabel jlDimension = new JLabel();
   private JLabel jloDimension = new JLabel();
   private JLabel jlArraybounds = new JLabel();
   private JLabel jloArraybounds = new JLabel();


  /**
   * Creates Dialog object
   * @param parent Main frame 
   */

   public IDLTreeDetails(Frame parent) {
      // Delegates with an empty title and a non-modal dialog; setValues later supplies the title
      // through setTitle.
      this(parent, "", false);
   }

  /**
   * Creates Dialog object
   * @param parent Main frame 
   * @param title dialog title
   */

   public IDLTreeDetails(Frame parent, String title) {
      this(parent, title, false);
   }

   public IDLTreeDetails(Frame parent, String title, boolean modal) {
      super(parent, title, modal);
      // The components are built and added before the PortableDialog pack call, so the content
      // pane is complete when the dialog is sized.
      jbInit();
      super.pack(300,201);
   }

   private void jbInit() {

      jpDetails.setLayout(jglDetails);
      // Because the row count is nonzero, GridLayout derives the columns from the component count,
      // so the 16 labels added below fill 8 rows of 2.
      jglDetails.setColumns(3);
      jglDetails.setRows(8);
      jpButtons.setLayout(glButtons);

      jbOK.setToolTipText("Close box");
      jbOK.setText("OK");
      // The OK button and the window close box (below) both end in dispose, through adapter
      // objects that call back into this dialog.
      jbOK.addActionListener(new IDLTreeDetails_jbOK_actionAdapter(this));

      glButtons.setHgap(4);

      addWindowListener(new IDLTreeDetails_this_windowAdapter(this));
      jpMain.setLayout(gblMain);

      jlName.setFont(new java.awt.Font("Dialog",Font.BOLD,15));
      jlName.setMinimumSize(new Dimension(200, 21));
      jlName.setPreferredSize(new Dimension(200, 21));
      jlName.setText("Parameter:");
      jlLevel.setText("Level:");
      jlDirection.setText("Direction:");
      jlType.setText("Type:");
      jlFormat.setText("Format:");
      jlLength.setText("Length:");
      jlDimension.setText("Dimension:");
      jlArraybounds.setText("Array bounds:");
      jlDimension.setEnabled(false);
      jlArraybounds.setEnabled(false);

      jloName.setFont(new java.awt.Font("Dialog",Font.BOLD,15));
      jloName.setHorizontalAlignment(SwingConstants.RIGHT);
      jloName.setText("?");
      jloLevel.setHorizontalAlignment(SwingConstants.RIGHT);
      jloLevel.setText("?");
      jloDirection.setHorizontalAlignment(SwingConstants.RIGHT);
      jloDirection.setText("?");
      jloType.setHorizontalAlignment(SwingConstants.RIGHT);
      jloType.setText("?");
      jloFormat.setHorizontalAlignment(SwingConstants.RIGHT);
      jloFormat.setText("?");
      jloLength.setHorizontalAlignment(SwingConstants.RIGHT);
      jloLength.setText("?");
      jloDimension.setText("?");
      jloArraybounds.setText("?");
      jloDimension.setEnabled(false);
      jloDimension.setHorizontalAlignment(SwingConstants.RIGHT);
      jloArraybounds.setEnabled(false);
      jloArraybounds.setHorizontalAlignment(SwingConstants.RIGHT);

      jpMain.setMinimumSize(new Dimension(250,201));
      jpMain.setPreferredSize(new Dimension(300, 201));
      // The details grid sits at row 0 with both weights at 1.0, so it takes all extra space. The
      // button row below has zero vertical weight and keeps its natural height.
      jpMain.add(jpDetails,    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 15, 15, 15), 0, 0));
      // GridLayout fills left to right, row by row, so adding each caption just before its value
      // keeps every pair on one row.
      jpDetails.add(jlName, null);
      jpDetails.add(jloName, null);
      jpDetails.add(jlLevel, null);
      jpDetails.add(jloLevel, null);
      jpDetails.add(jlDirection, null);
      jpDetails.add(jloDirection, null);
      jpDetails.add(jlType, null);
      jpDetails.add(jloType, null);
      jpDetails.add(jlFormat, null);
      jpDetails.add(jloFormat, null);
      jpDetails.add(jlLength, null);
      jpDetails.add(jloLength, null);
      jpDetails.add(jlDimension, null);
      jpDetails.add(jloDimension, null);
      jpDetails.add(jlArraybounds, null);
      jpDetails.add(jloArraybounds, null);

      jpMain.add(jpButtons,   new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
      jpButtons.add(jbOK, null);

      getContentPane().add(jpMain);
      jbOK.requestFocus();
   }

   /**
    * Called by the OK button's adapter; dispose closes the dialog and releases its window
    * resources.
    */
   void jbOK_actionPerformed(ActionEvent e) {
      dispose();
   }

  /**
   * Sets a parameter field.
   * @param param parameter as an object of the class RPCParam, from which
   * a description, which is displayed in the window, becomes.
   */

    public void setValues(RPCParam param) {
      String strbounds;
      String strlen;
      int dim;
    
      setTitle("Detail view for IDL parameter");
      jloName.setText(param.getIdlName());
      switch (param.getDirection()) {
         case 'I':
         case 'i':
            jloDirection.setText("--> In");
            break;
         case 'O':
         case 'o':
            jloDirection.setText("<-- Out");
            break;
         default:
            jloDirection.setText("<--> In Out");
            break;
      }

      jloLevel.setText(String.valueOf(param.level));
                                         // Type will be turned into 'Array' or 'Group'
                                         // different from Parameter!
      jloType.setText("Parameter");

      // Format letters match in either case. G also sets the type to Group, and an unknown letter
      // is shown as itself, so X reads "X (custom)".
      switch (param.getType()) {
         case 'A':
         case 'a':
            jloFormat.setText("A (alphanumeric)");
            break;
         case 'B':
         case 'b':
            jloFormat.setText("B (binary)");
            break;
         case 'D':
         case 'd':
            jloFormat.setText("D (date)");
            break;
         case 'F':
         case 'f':
            jloFormat.setText("F (floating point)");
            break;
         case 'G':
         case 'g':
            jloFormat.setText("G (group)");
            jloType.setText("Group");
            break;
         case 'I':
         case 'i':
            jloFormat.setText("I (integer)");
            break;
         case 'K':
         case 'k':
            jloFormat.setText("K (kanji)");
            break;
         case 'L':
         case 'l':
            jloFormat.setText("L (logical)");
            break;
         case 'N':
         case 'n':
            jloFormat.setText("N (numeric unpacked)");
            break;
         case 'P':
         case 'p':
            jloFormat.setText("P (packed numeric)");
            break;
         case 'T':
         case 't':
            jloFormat.setText("T (time)");
            break;
         default:
            jloFormat.setText(param.getType() + " (custom)");
            break;
      }

      // Length shows len1, with a decimal part added only when len2 is positive: len1 7 and len2 2
      // give 7.2, while len2 0 gives just 7.
      strlen = String.valueOf(param.len1);
      if (param.len2 > 0) strlen += "." + param.len2;

      jloLength.setText(strlen);
    
                                 // set dim = number of dimensions
                                 // set strbounds, to describe array bounds
      dim = param.getNumberOfDimensions();
      jloDimension.setText(String.valueOf(dim));
      strbounds = "";
      String temp = "1:";

      // Dimensions are indexed from 1 and each one renders as 1:upper, separated by commas: two
      // dimensions of 10 and 5 give 1:10,1:5, and zero dimensions leave the text empty.
      for (int i=1; i<=dim; i ++) {
         strbounds += temp + param.getDim(i);
         temp = ",1:";
      }
      jloArraybounds.setText(strbounds);
    
                                 // if the object is an array, then set information about
                                 // Array
      if (dim > 0) {
         // Any dimension count replaces the type text set earlier, so an array of groups shows
         // Array rather than Group.
         jloType.setText("Array");     
         jlDimension.setEnabled(true);
         jloDimension.setEnabled(true);
         jlArraybounds.setEnabled(true);
         jloArraybounds.setEnabled(true);
      }
   }

   /**
    * Called by the window adapter when the close box is used, closing the dialog the same way OK
    * does.
    */
   void this_windowClosing(WindowEvent e) {
      dispose();
   }
}
