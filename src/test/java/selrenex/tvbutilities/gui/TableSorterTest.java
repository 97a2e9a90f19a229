package selrenex.tvbutilities.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.Test;

public class TableSorterTest {

    /** Column 0 numbers, column 1 words; a row is 10 pixels per unit of its number. */
    static class Model extends AbstractTableModel implements TableSorter.ResizedRowTableModel {
        Vector rows = new Vector();
        JTable table;
        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return 2; }
        public Class getColumnClass(int c) { return c == 0 ? Integer.class : String.class; }
        public Object getValueAt(int r, int c) { return ((Object[]) rows.get(r))[c]; }
        public void setValueAt(Object v, int r, int c) { ((Object[]) rows.get(r))[c] = v; }
        public int getRowHeight(int r) { return 10 * ((Integer) getValueAt(r, 0)).intValue(); }
        public JTable getTable() { return table; }
        void add(int n, String s) { rows.add(new Object[] {Integer.valueOf(n), s}); }
    }

    Model model = new Model();
    TableSorter sorter = new TableSorter(model);

    private JTable table() {
        model.add(3, "ccc");
        model.add(1, "a");
        model.add(2, "zz");
        JTable table = model.table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        return table;
    }

    private void click(JTable table, int x) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.getTableHeader().dispatchEvent(new MouseEvent(
            table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1)));
    }

    private String column(JTable table, int c) {
        String s = "";
        for (int i = 0; i < table.getRowCount(); i++) s += table.getValueAt(i, c) + " ";
        return s.trim();
    }

    @Test
    public void headerClicksSortAndMapRowsAndHeights() throws Exception {
        JTable table = table();
        assertEquals("model order before any click", "3 1 2", column(table, 0));
        assertEquals(30, table.getRowHeight(0));
        click(table, 10);
        assertEquals("1 2 3", column(table, 0));
        assertEquals(1, sorter.modelIndex(0));
        assertEquals(0, sorter.modelIndex(2));
        assertEquals("row heights follow the rows", 10, table.getRowHeight(0));
        assertEquals(30, table.getRowHeight(2));
        click(table, 10);
        assertEquals("second click reverses", "3 2 1", column(table, 0));
        assertEquals(0, sorter.modelIndex(0));
        assertEquals("no row stays negative", -1, sorter.modelIndex(-1));
        table.setValueAt("x", 2, 1);
        assertEquals("edits reach the model row", "x", ((Object[]) model.rows.get(1))[1]);
    }

    @Test
    public void columnComparatorAndModelChangesKeepOrder() throws Exception {
        JTable table = table();
        sorter.setColumnComparator(String.class, new Comparator() {
            public int compare(Object a, Object b) {
                return ((String) a).length() - ((String) b).length();
            }
        });
        click(table, 80);
        assertEquals("by length, not alphabet", "a zz ccc", column(table, 1));
        model.add(4, "bb");
        model.fireTableRowsInserted(3, 3);
        assertEquals("a zz bb ccc", column(table, 1));
        assertEquals(40, table.getRowHeight(2));
        assertEquals(3, sorter.modelIndex(2));
    }
}
