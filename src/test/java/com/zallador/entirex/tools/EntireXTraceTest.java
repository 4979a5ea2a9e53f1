package com.zallador.entirex.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntireXTraceTest {

    @TempDir
    Path dir;

    @Test
    void versionProgramPrintsTheVersionLine() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            EntireXVersion.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().matches("EntireX Java Package, Version: \\S.*, Date: \\S.*\\R"), out.toString());
    }

    private static void click(JTable table, int x, int modifiers) {
        JTableHeader header = table.getTableHeader();
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 5, 1, false));
    }

    private static String column(JTable table, int column) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            sb.append(table.getValueAt(row, column)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void headerClickSortsRowsAndShiftClickSortsThemDescending() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"9", "b"}, {"10", "a"}, {"2", "c"}},
                new Object[] {"Req", "User"});
        ExxTraceTableSorter sorter = new ExxTraceTableSorter(model);
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(table);

        click(table, 10, 0);
        assertEquals("2 9 10", column(table, 0));   // numbers compare as numbers
        click(table, 10, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("10 9 2", column(table, 0));
        click(table, 100, 0);                          // second column, 75 pixels wide each
        assertEquals("a b c", column(table, 1));
        model.addRow(new Object[] {"1", "d"});
        assertEquals("9 10 2 1", column(table, 0));    // new data shows in file order
    }

    @Test
    void headerClickSortsColumnOfNumbersAndText() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"100"}, {"30s"}, {"5"}}, new Object[] {"Wait"});
        ExxTraceTableSorter sorter = new ExxTraceTableSorter(model);
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(table);

        click(table, 10, 0);
        assertEquals("5 100 30s", column(table, 0));   // whole numbers first, in numeric order
    }

    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The wizard window: runs the trace through the wizard and shows the table (needs a display). */
    @Test
    void wizardProcessesTraceAndShowsTable() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Path trace = dir.resolve("kernel.log");
        try (InputStream in = getClass().getResourceAsStream("/brokerlog/kernel.log")) {
            Files.copy(in, trace);
        }
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        Frame[] frame = new Frame[1];
        JTable[] table = new JTable[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                EntireXTrace.main(new String[] {trace.toString()});
                for (Frame f : Frame.getFrames()) {
                    if ("EntireX Trace Utility".equals(f.getTitle()) && f.isVisible()) {
                        frame[0] = f;
                    }
                }
                find(frame[0], AbstractButton.class, b -> "Finish".equals(b.getText())).doClick();
                find(frame[0], AbstractButton.class, b -> "Show".equals(b.getText())).doClick();
                table[0] = find(frame[0], JTable.class, t -> true);
            });
            assertTrue(Files.exists(dir.resolve("kernel.log.csv")));
            assertEquals(3, table[0].getRowCount());
            assertEquals("Function", table[0].getColumnName(7));
            assertEquals("send w=30s", table[0].getValueAt(1, 7));
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
            if (frame[0] != null) {
                frame[0].dispose();
            }
        }
    }
}
