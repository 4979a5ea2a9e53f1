package com.zallador.entirex.tools;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model in sorted order: a click on a column header sorts by that
 * column ascending, a shift-click descending. The wrapped model's data is never changed; only the
 * order of the row indexes kept here.
 */
public class ExxTraceTableSorter extends AbstractTableModel implements TableModelListener {
    private static final long serialVersionUID = 1L;

    private TableModel model;
    /**
     * indexes[row] is the row of the wrapped model shown at that position.
     */
    private Integer[] indexes = new Integer[0];

    public ExxTraceTableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    /**
     * Any change of the wrapped model shows its rows in their own order again.
     */
    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    private void reallocateIndexes() {
        int rowCount = model.getRowCount();
        indexes = new Integer[rowCount];
        for (int row = 0; row < rowCount; row++) {
            indexes[row] = row;
        }
    }

    /**
     * Stable sort of the rows by the given column. Two values that are both whole numbers, such as
     * line numbers or lengths, compare as numbers, and two other values as text. Whole numbers sort
     * before other text.
     */
    public void sortByColumn(final int column, boolean ascending) {
        Comparator<Integer> byValue = new Comparator<Integer>() {
            public int compare(Integer row1, Integer row2) {
                String s1 = String.valueOf(model.getValueAt(row1, column)).trim();
                String s2 = String.valueOf(model.getValueAt(row2, column)).trim();
                Long n1 = toLong(s1);
                Long n2 = toLong(s2);
                if (n1 != null && n2 != null) {
                    return Long.compare(n1, n2);
                }
                if (n1 != null || n2 != null) {
                    return n1 != null ? -1 : 1;
                }
                return s1.compareTo(s2);
            }
        };
        Arrays.sort(indexes, ascending ? byValue : byValue.reversed());
        fireTableDataChanged();
    }

    private static Long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                boolean ascending = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0;
                sortByColumn(column, ascending);
            }
        });
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }
}
