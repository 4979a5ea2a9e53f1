/*
 * Loads a separator-delimited text file into a Swing table and writes it back out as delimited
 * lines. setTable clears the shared header and row vectors, then readAll takes the column names
 * from the first line and passes each later line to tokVector. tokVector splits the line into
 * exactly numOfColumns cells and appends it through the model. The model, the sorter built on it
 * and the JTable are created once and reused for every load, and getAllInfo reads back through the
 * sorter, so its output follows the order the sorter presents.
 */
package com.zallador.entirex.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class ExxTraceBuildTable {
    /**
     * Set by readAll from the header line; tokVector and getAllInfo cut or pad every row to this
     * width.
     */
    private int numOfColumns;
    private int numOfRows;

    private String sepChar = ",";
    /**
     * Supplies the separator, which is read again at the start of each load, split and export.
     */
    private EntireXTrace steFrame;
    private MyTableModel myModel;
    private JTable        STEFrameTable;
    private ExxTraceTableSorter sorter;

    private Vector<String> vecHeader;
    private Vector<Vector<String>> vecRows;
    
    /**
     * The model gets the same vector objects that readAll later fills, so after a load setTable
     * only re-points the model at them.
     */
    public ExxTraceBuildTable(EntireXTrace owner) {
        steFrame  = owner;

        sepChar = owner.getSepChar();
        
        vecHeader = new Vector<String>();
        vecRows   = new Vector<Vector<String>>();

        myModel = new MyTableModel(vecRows, vecHeader);
        sorter = new ExxTraceTableSorter(myModel);
        STEFrameTable = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(STEFrameTable);
    }
        
    /**
     * Returns the header line, then one line per row, with fields joined by the current separator;
     * for headers id and name with a comma separator, the first entry is "id,name". Column zero is
     * read before the loop, so at least one column must be loaded.
     */
    Vector<String> getAllInfo() {
        sepChar = steFrame.getSepChar();
        
        Vector<String> allInfo = new Vector<String>();
        String  s = "";
        int i = 0;
        int j = 0;
        
        s = sorter.getColumnName(i);
        StringBuilder sBuffer = new StringBuilder(s);
        for (i = 1; i < numOfColumns; i++)
            sBuffer.append(sepChar + sorter.getColumnName(i));
        
        s = sBuffer.toString();
        allInfo.add(s);
        
        for (j = 0; j < sorter.getRowCount(); j++) {
            s = "";
            s = sorter.getValueAt(j,0).toString();
            sBuffer = new StringBuilder(s);
            for (i = 1; i < numOfColumns; i++) 
                sBuffer.append(sepChar + sorter.getValueAt(j,i).toString());
            s = sBuffer.toString();
            allInfo.add(s);
        }

        return allInfo;
    }

    JTable getSTEFrameTable() {
        return this.STEFrameTable;
    }

    public int getRowCount() {
        return this.myModel.getRowCount();

    }
    
    /**
     * The tokenizer returns delimiters, so empty fields can be told apart from separators that
     * follow a value. For "a,,b" with three columns, "a" fills cell 0. The first comma follows a
     * value, so iCtr is stepped back and no cell is used. The second comma follows a comma and
     * becomes a blank cell, and "b" fills cell 2.
     */
    void tokVector(int lineNumber, String lineIn, String tokenSearched) {
        sepChar = steFrame.getSepChar();
        
        Vector<String> thisRow = new Vector<String>();
        String nextToken = "";
        // Because this starts as the separator, a leading separator yields a blank first cell.
        String holdToken = sepChar;

        StringTokenizer tok = new StringTokenizer(lineIn, tokenSearched, true);
        for (int iCtr = 0; iCtr < numOfColumns; iCtr++) {
            if (tok.hasMoreElements()) {
                nextToken = tok.nextToken();
                if (nextToken.equals(sepChar)) {
                    if (holdToken.equals(sepChar)) {
                        thisRow.addElement(" ");
                    } else {
                        iCtr--;
                    }
                } else {
                    thisRow.addElement(nextToken);
                }
                holdToken = nextToken;
            } else {
                // Short lines are padded with single blanks, and tokens past numOfColumns are
                // dropped.
                thisRow.addElement(" ");
            }
        }
        myModel.addRow(thisRow);
    }

    /**
     * The header is split without returned delimiters, so an empty header field is skipped and
     * "a,,b" gives two columns. An empty file returns before any header or row is added.
     */
    void readAll(BufferedReader inStream) throws IOException {
        sepChar = steFrame.getSepChar();
        
        String line = inStream.readLine();

        if (line == null)
            return;

        // Get number of columns and column names
        StringTokenizer tok = new StringTokenizer(line, sepChar);
        numOfColumns = tok.countTokens();

        for (int iCtr = 0; iCtr < numOfColumns; iCtr++) {
            String nextToken = tok.nextToken();
            vecHeader.addElement(nextToken);
        }

        // Preprocess data records for further processing below
        numOfRows = 0;
        Vector <String> holdRow = new Vector<String>();
        line = inStream.readLine();
        while (line != null) {
            holdRow.addElement(line);
            numOfRows++;
            line = inStream.readLine();
        }

        // Get rows
        for (int iCtr = 0; iCtr < numOfRows; iCtr++) {
            String passRowToTok = holdRow.get(iCtr);
            tokVector(iCtr, passRowToTok, sepChar);
        }
    }

    void setTable(String filename)
    {
        try {
            try (BufferedReader inStream = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
                // Empties the shared vectors and nulls the model's own references, so the table
                // reports zero rows and columns while readAll fills them.
                myModel.clearTable();       
                readAll(inStream);
                // Until this call the model's references are null, so the change events fired by
                // addRow still report zero rows.
                myModel.setData(vecRows, vecHeader);
                // The column count and names may differ from the previous file, so the structure
                // is announced, not just the data.
                sorter.fireTableStructureChanged();
                STEFrameTable.setModel(sorter);
                STEFrameTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
        } catch (IOException e) {
            // A failed open or read is only printed, and the table keeps whatever state it had
            // reached, which may be cleared.
            System.out.println("Error: "+e);
        }
    }

    /**
     * clearTable and addRow change the outer class's vectors directly, so they reach this model
     * only while its fields point at those same objects.
     */
    class MyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        Vector<Vector<String>> rowData;
        Vector<String> columnNames;
        
        public MyTableModel(Vector<Vector<String>> rowData, Vector<String> columnNames) {
            this.rowData = rowData;
            this.columnNames = columnNames;
        }

        public void setData(Vector<Vector<String>> rowData, Vector<String> columnNames) {
            this.rowData = rowData;
            this.columnNames = columnNames;
            fireTableDataChanged();
        }
        
        public void clearTable() {
            vecRows.removeAllElements(); 
            vecHeader.removeAllElements();
            rowData = null;
            columnNames = null;
            fireTableDataChanged();
        }

        public void addRow(Vector<String> newRow) {
            vecRows.add(newRow);
            fireTableDataChanged();
        }

        @Override
        public int getColumnCount() {
            // These counts are zero while the references are null, which is the state between
            // clearTable and setData.
            if (columnNames == null)
                return 0;
            return columnNames.size();
        }

        @Override
        public int getRowCount() {
            if (rowData == null)
                return 0;
            return rowData.size();
        }

        @Override
        public String getColumnName(int idx) {
            return (columnNames.elementAt(idx));
        }

        public Vector<String> getColumnNames() {
            return columnNames;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return (rowData.elementAt(row).elementAt(col));
        }

        /**
         * Passes an outside event on to this model's listeners unchanged.
         */
        public void tableChanged(TableModelEvent e)
        {
            fireTableChanged(e);
        }
    }
}
